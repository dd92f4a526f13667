/*
 * Serves favorites and file-tag requests arriving through the binder stub. Each public request
 * only queues work on a Handler tied to the service's common thread, so calls return at once and
 * all DrasalioAPI work runs one request at a time on that thread. There are two queuing styles.
 * Some requests send a coded Message with their arguments in its Bundle, and handleMessage decodes
 * it and calls mContext.accountExpired when it sees the expiry code. Others post a Runnable that
 * captures the arguments and reports through safeCallback. Both styles build a Result and pass it
 * to the caller's ICallback.
 */
package cn.drasalio.android.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import cn.drasalio.DrasalioAPI;
import cn.drasalio.android.ICallback;
import cn.drasalio.android.IDrasalioService;
import cn.drasalio.android.Result;
import cn.drasalio.android.DrasalioService;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.log.Log;

import com.alibaba.fastjson.JSONArray;
import com.drasalio.client.exception.DrasalioException;

import java.util.ArrayList;
import java.util.Set;

public class FavoritesActionServiceImpl extends IFavoritesActionService.Stub implements IDrasalioService {
    private static final String TAG = "FavoritesActionServiceImpl";
    private static final String EXTRA_FID = "fid";
    private static final String EXTRA_FIDS = "fids";
    private static final String EXTRA_TID = "tid";
    private static final String EXTRA_ACCOUNT = "account";
    /**
     * Owning service: supplies the worker thread, the per-account DrasalioAPI and the
     * account-expiry notification.
     */
    private DrasalioService mContext;
    /**
     * Single queue that carries every request, so requests run in the order they were sent.
     */
    private Handler mHandler;
    /**
     * Message codes that handleMessage switches on. Each message-based request method sends
     * exactly one of them.
     */
    private final int MSG_ADD_TO_FAVORITES = 1;
    private final int MSG_CANCEL_FAVORITES = 2;
    private final int MSG_LIST_FAVORITES = 3;
    private final int MSG_HAS_COLLECT = 4;
    private final int MSG_LIST_USER_TAGS = 5;
    private final int MSG_LIST_TAG_FILES = 6;

    public FavoritesActionServiceImpl(DrasalioService context) {
        mContext = context;
        // Bound to the common thread's Looper, so handleMessage and every posted Runnable run
        // there and not on the binder thread that called in.
        mHandler = new Handler(mContext.getCommonThread().getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A new Result is made for each message. When the call succeeds, it carries no
                // error and holds only what the matching case puts into its bundle.
                final Result result = new Result();
                Bundle data = msg.getData();
                if (data == null) {
                    return;
                }
                // Every sender stores the user name under EXTRA_ACCOUNT. It chooses the API
                // instance and is also the account reported as expired.
                String account = data.getString(EXTRA_ACCOUNT);
                try {
                    DrasalioAPI api = mContext.getApi(account);
                    // Add and cancel leave the result bundle empty, so the caller can tell success
                    // only by the absence of an error.
                    switch (msg.what) {
                        case MSG_ADD_TO_FAVORITES:
                            api.addToFavorites(data.getLong(EXTRA_FID));
                            break;
                        case MSG_CANCEL_FAVORITES:
                            api.cancelFromFavorites(data.getLong(EXTRA_FID));
                            break;
                        case MSG_LIST_FAVORITES:
                            ArrayList<FileInfo> favorites = api.listFromFavorites();
                            result.getBundle().putParcelableArrayList("files", favorites);
                            break;
                        case MSG_LIST_TAG_FILES:
                            ArrayList<FileInfo> fileInfos = api.getFilesByTid(data.getLong(EXTRA_TID));
                            result.getBundle().putParcelableArrayList("files", fileInfos);
                            break;
                        case MSG_HAS_COLLECT:
                            // Unlike the other cases, this one stores a fastjson JSONArray as a
                            // Serializable under "files" rather than a Parcelable list.
                            JSONArray collectFile = api.hasCollect(data.getLongArray(EXTRA_FIDS));
                            result.getBundle().putSerializable("files", collectFile);
                            break;
                        case MSG_LIST_USER_TAGS:
                            ArrayList<FileTag> userTag = api.getUserTag();
                            result.getBundle().putParcelableArrayList("files", userTag);
                            break;
                        default:
                            // An unknown code still reaches the callback below, with an empty
                            // Result.
                            super.handleMessage(msg);
                    }

                } catch (DrasalioException e) {
                    e.printStackTrace();
                    Log.e(TAG, "ERROR", e);
                    // Error code 5 is also handled as an expired account.
                    if (e.getErrorCode() == DrasalioException.AUTHORIZATION_EXPIRED_CODE) {
                        // Notifies the service about that account before the error goes back to
                        // the caller.
                        mContext.accountExpired(account);
                    }
                    result.setError(e);
                }
                try {
                    Object obj = msg.obj;
                    // Senders put the caller's ICallback in msg.obj. A null callback is skipped,
                    // and any failure while delivering the result, such as a RemoteException from
                    // a dead client, is printed and dropped so the handler thread keeps running.
                    ICallback cb = (ICallback) obj;
                    if (cb != null) {
                        cb.done(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        };
    }

    /**
     * The IDrasalioService lifecycle, account and network hooks in this class have empty bodies.
     * needKeepService and computeUserDataSize return 0.
     */
    @Override
    public void onReceiveAction(Intent intent) {

    }

    @Override
    public void getNeedHandleAction(Set<String> actions) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onCurrentAccountChanged(String oldUname, String newUname) {

    }

    @Override
    public void onLogout(String uname) {

    }

    @Override
    public void onNetChanged() {

    }

    @Override
    public void onClearUserData(String uname, boolean isCurrentAccount) {

    }

    @Override
    public void onDataCleared(String uname) {

    }

    @Override
    public long needKeepService() {
        return 0;
    }

    @Override
    public void onLogined(String username) {

    }

    @Override
    public long computeUserDataSize(String uname) {
        return 0;
    }

    /**
     * The synchronized block covers only building and sending the message. The API call happens
     * later on the handler thread, and the result arrives through the callback.
     */
    @Override
    public synchronized void listFromFavorites(String uname, ICallback callback) {
        Message msg = mHandler.obtainMessage(MSG_LIST_FAVORITES);
        msg.obj = callback;
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACCOUNT, uname);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    @Override
    public synchronized void addToFavorites(String uname, long fid, ICallback callback) {
        Message msg = mHandler.obtainMessage(MSG_ADD_TO_FAVORITES);
        msg.obj = callback;
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACCOUNT, uname);
        // Add and cancel read the file id back from the same EXTRA_FID key.
        bundle.putLong(EXTRA_FID, fid);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    @Override
    public synchronized void cancelFromFavorites(String uname, long fid, ICallback callback) {
        Message msg = mHandler.obtainMessage(MSG_CANCEL_FAVORITES);
        msg.obj = callback;
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACCOUNT, uname);
        bundle.putLong(EXTRA_FID, fid);
        msg.setData(bundle);
        msg.sendToTarget();
    }


    @Override
    public synchronized void hasCollect(String uname, long[] fids, ICallback callback) {
        Message msg = mHandler.obtainMessage(MSG_HAS_COLLECT);
        msg.obj = callback;
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACCOUNT, uname);
        // The id array goes into the bundle, and the handler reads it back with getLongArray
        // before calling hasCollect.
        bundle.putLongArray(EXTRA_FIDS, fids);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Used by the Runnable-based requests. A null callback is ignored, and a RemoteException while
     * delivering is printed and not rethrown.
     */
    private void safeCallback(ICallback callback, Result result) {
        if (callback != null) {
            try {
                callback.done(result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void getUserTag(String uname, ICallback callback) {
        Message msg = mHandler.obtainMessage(MSG_LIST_USER_TAGS);
        msg.obj = callback;
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACCOUNT, uname);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    @Override
    public synchronized void renameUserTag(final String uname, final long tid,
                                           final String newName, final ICallback callback) {
        // Runnable-based requests do not check for an expired account. Every DrasalioException, code
        // 5 included, is reported as an error.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each run creates its own Result. Here a success sends back an empty bundle, and
                // a failure carries the DrasalioException.
                final Result result = new Result();
                try {
                    DrasalioAPI api = mContext.getApi(uname);
                    api.renameUserTag(tid, newName);
                } catch (DrasalioException e) {
                    result.setError(e);
                    e.printStackTrace();
                }
                safeCallback(callback, result);
            }
        });
    }

    @Override
    public synchronized void getFilesByTid(String uname, long tid, ICallback callback) {
        // Goes through handleMessage, so an expiry error here also calls accountExpired. The files
        // come back as a Parcelable list under "files".
        Message msg = mHandler.obtainMessage(MSG_LIST_TAG_FILES);
        msg.obj = callback;
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACCOUNT, uname);
        bundle.putLong(EXTRA_TID, tid);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    @Override
    public synchronized void deleteUserTag(final String uname, final long[] tids, final ICallback callback) {
        // The id array is captured by the Runnable and passed unchanged to deleteUserTag when the
        // Runnable runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final Result result = new Result();
                try {
                    DrasalioAPI api = mContext.getApi(uname);
                    api.deleteUserTag(tids);
                } catch (DrasalioException e) {
                    result.setError(e);
                    e.printStackTrace();
                }
                safeCallback(callback, result);
            }
        });
    }

    @Override
    public synchronized void setFileTagByTid(final String uname, final long[] fids, final long[] tids,
                                             final ICallback callback) {
        // Both arrays go to the API together, and this class does not define how file ids pair
        // with tag ids.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final Result result = new Result();
                try {
                    DrasalioAPI api = mContext.getApi(uname);
                    api.setFileTagByTid(fids, tids);
                } catch (DrasalioException e) {
                    result.setError(e);
                    e.printStackTrace();
                }
                safeCallback(callback, result);
            }
        });
    }

    @Override
    public synchronized void addFileTag(final String uname, final long fid, final String name,
                                        final ICallback callback) {
        // Sends the file id and the tag name to addFileTag. On success the result bundle is empty.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final Result result = new Result();
                try {
                    DrasalioAPI api = mContext.getApi(uname);
                    api.addFileTag(fid, name);
                } catch (DrasalioException e) {
                    result.setError(e);
                    e.printStackTrace();
                }
                safeCallback(callback, result);
            }
        });
    }

    @Override
    public synchronized void getFileTag(final String uname, final long fid, final ICallback callback) {
        // On success the file's tags come back under "files" as a Parcelable FileTag list.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final Result result = new Result();
                try {
                    DrasalioAPI api = mContext.getApi(uname);
                    ArrayList<FileTag> tags = api.getFileTag(fid);
                    result.getBundle().putParcelableArrayList("files", tags);
                } catch (DrasalioException e) {
                    result.setError(e);
                    e.printStackTrace();
                }
                safeCallback(callback, result);
            }
        });
    }

    @Override
    public synchronized void removeFileTagByTid(final String uname, final long fid, final long[] tids,
                                                final ICallback callback) {
        // Removes the given tag ids from a single file. Success returns an empty bundle.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final Result result = new Result();
                try {
                    DrasalioAPI api = mContext.getApi(uname);
                    api.removeFileTagByTid(fid, tids);
                } catch (DrasalioException e) {
                    result.setError(e);
                    e.printStackTrace();
                }
                safeCallback(callback, result);
            }
        });
    }

    @Override
    public synchronized void addToTagFavorites(final String uname, final long[] fids, final ICallback callback) {
        // Adds several file ids in one API call. Success is reported only by the absence of an
        // error.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final Result result = new Result();
                try {
                    DrasalioAPI api = mContext.getApi(uname);
                    api.addToTagFavorites(fids);
                } catch (DrasalioException e) {
                    result.setError(e);
                    e.printStackTrace();
                }
                safeCallback(callback, result);
            }
        });
    }

    @Override
    public synchronized void getTagFavoritesFiles(final String uname, final ICallback callback) {
        // On success the listed files come back under "files", the same key the other list
        // requests use.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final Result result = new Result();
                try {
                    DrasalioAPI api = mContext.getApi(uname);
                    ArrayList<FileInfo> favoritesFiles = api.getTagFavoritesFiles();
                    result.getBundle().putParcelableArrayList("files", favoritesFiles);
                } catch (DrasalioException e) {
                    result.setError(e);
                    e.printStackTrace();
                }
                safeCallback(callback, result);
            }
        });
    }

    @Override
    public synchronized void removeFromTagFavorites(final String uname, final long fid, final ICallback callback) {
        // Removes one file by id. The caller learns only whether an error was set.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final Result result = new Result();
                try {
                    DrasalioAPI api = mContext.getApi(uname);
                    api.removeFromTagFavorites(fid);
                } catch (DrasalioException e) {
                    result.setError(e);
                    e.printStackTrace();
                }
                safeCallback(callback, result);
            }
        });
    }

    @Override
    public synchronized void isFileInTagFavorites(final String uname, final long fid, final ICallback callback) {
        // Only this request uses the key "result", holding a boolean. After an error that key is
        // absent from the bundle.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final Result result = new Result();
                try {
                    DrasalioAPI api = mContext.getApi(uname);
                    boolean in = api.isFileInTagFavorites(fid);
                    result.getBundle().putBoolean("result", in);
                } catch (DrasalioException e) {
                    result.setError(e);
                    e.printStackTrace();
                }
                safeCallback(callback, result);
            }
        });
    }
}
