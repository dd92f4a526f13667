/*
 * Runs thumbnail and web-document-URL requests that arrive over Binder, one at a time, on the
 * service's common thread. Each request method packs its arguments into a Message data Bundle,
 * stores it in mActionMap under the next id from mLatestId, and posts a MSG_ID_NEXT wake-up.
 * ActionHandler then takes the lowest remaining id through nextAction, runs doAction, which calls
 * the per-account API and reports through the caller's ICallback, and posts MSG_ID_NEXT again. The
 * ids, the map, mRunning and mCanceledIDs are shared between Binder threads and the handler
 * thread, and are read and changed under the object's lock. The class also reports the size of a
 * per-account cache directory and deletes it when user data is cleared.
 */
package cn.drasalio.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.drasalio.DrasalioAPI;
import cn.drasalio.android.ICallback;
import cn.drasalio.android.IProgressListener;
import cn.drasalio.android.IDrasalioService;
import cn.drasalio.android.Result;
import cn.drasalio.android.DrasalioService;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.user.UserServiceImpl;
import cn.drasalio.android.utils.CacheUtils;
import cn.drasalio.android.utils.FileUtils;

import com.drasalio.client.exception.DrasalioException;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class ViewActionServiceImpl extends IViewActionService.Stub implements IDrasalioService {
    private static final String TAG = "ImplActionService";

    private static final String DOCUMENT_SUB_PATH = "view_cache";

    /**
     * Bundle keys written by the request methods and read back in doAction; if only one side is
     * renamed, the lookup quietly yields null or 0.
     */
    private static final class EXTRA {
        private static final String ACCOUNT = "account";
        private static final String GID = "gid";
        private static final String FID = "fid";

        private static final String CONV_VIEW = "view";
        private static final String CONV_TYPE = "type";
        private static final String CONV_SOURCE = "source";

        private static final String CONV_WIDTH = "width";
        private static final String CONV_HEIGHT = "height";

        private static final String LOCAL_PATH = "local_path";
    }

    /**
     * Message codes: MSG_ID_NEXT is a data-less wake-up, and the other two carry a request.
     */
    private static final class MSG_ID {
        private static final int MSG_ID_NEXT = 0;
        private static final int MSG_ID_GET_WEBDOC_URL = 1;
        private static final int MSG_ID_GET_FIX_THUMB = 2;
    }

    private final DrasalioService mContext;

    /**
     * Pending requests keyed by id; an entry is removed when nextAction dequeues it or when
     * cancelAction drops it.
     */
    private final SparseArray<Message> mActionMap;
    /**
     * Id most recently issued by addAction; mCurrentId is the id most recently dequeued, which is
     * the running one while an action runs.
     */
    private int mLatestId;
    private int mCurrentId;

    private Handler mHandler;
    /**
     * Ids cancelled after they had already left mActionMap; doAction removes the current id once
     * it finishes.
     */
    private HashSet<Integer> mCanceledIDs = new HashSet<Integer>();
    /**
     * True while nextAction last handed out a message; it is cleared only when nextAction finds
     * nothing left to run.
     */
    private boolean mRunning;

    public ViewActionServiceImpl(final DrasalioService context) {
        mContext = context;
        mActionMap = new SparseArray<Message>();
    }

    @Override
    public long computeUserDataSize(String account) {
        return FileUtils.getSize(getDocumentPath(account).getAbsolutePath());
    }

    @Override
    public long needKeepService() {
        // Reports 0 only when isEmpty finds no queued or running work, and -1 otherwise.
        return isEmpty() ? 0 : -1;
    }

    @Override
    public void getNeedHandleAction(Set<String> actionSet) {
        // do nothing.
    }

    @Override
    public void onCreate() {
        // Both counters are pre-incremented, so starting at -1 makes the first issued id 0 and the
        // first id nextAction looks up 0.
        mCurrentId = -1;
        mLatestId = -1;
    }

    @Override
    public void onReceiveAction(final Intent intent) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNetChanged() {
    }

    @Override
    public void onLogined(final String account) {
    }

    @Override
    public void onLogout(final String account) {
    }

    @Override
    public void onCurrentAccountChanged(final String oldAccount, final String newAccount) {
    }

    @Override
    public void onDataCleared(final String account) {
        cleanDocument(account);
    }

    @Override
    public void onClearUserData(final String account, final boolean includingLoginRecord) {
        cleanDocument(account);
    }

    /**
     * Returns f when it is an existing writable directory or a missing path that mkdirs can
     * create. It returns null when f is null, is an existing non-directory, is unwritable, cannot
     * be created, or throws. Example: a regular file at the path fails the outer test and yields
     * null.
     */
    private static File getDir(final File f) {
        if (f == null) {
            return null;
        }
        try {
            if (!f.exists() || f.isDirectory()) {
                if (f.isDirectory()) {
                    if (!f.canWrite()) {
                        return null;
                    }
                } else {
                    if (!f.mkdirs()) {
                        return null;
                    }
                }

                return f;
            }
        } catch (Exception e) {
            // Ignore.
        }
        return null;
    }

    private File getDocumentPath(final String account) {
        // Prefers the external cache and falls back to the internal cache directory when the
        // external one cannot be created or written.
        File file = getDir(new File(CacheUtils.getExternalCacheDir(mContext, true), DOCUMENT_SUB_PATH));
        if (file == null) {
            file = getDir(new File(mContext.getCacheDir(), DOCUMENT_SUB_PATH));
        }

        if (file != null) {
            // Octal 0775 means read, write and execute for owner and group, and read and execute
            // for others.
            FileUtils.setPermissions(file.getAbsolutePath(), 0775, -1, -1);
        }

        // Only a non-empty account gets its own subfolder; with an empty account, the shared
        // view_cache folder itself is returned, so sizing or clearing covers every account.
        if (file != null && !TextUtils.isEmpty(account)) {
            file = getDir(new File(file, account));
            FileUtils.setPermissions(file.getAbsolutePath(), 0775, -1, -1);
        }
        return file;
    }

    /**
     * Holding the lock keeps a delete from overlapping another delete or any queue bookkeeping on
     * this object.
     */
    private synchronized void cleanDocument(final String account) {
        FileUtils.delete(getDocumentPath(account).getAbsolutePath());
    }

    /**
     * Rejects any null or empty element, while a null or empty argument list passes.
     */
    private static void assertParams(final String... params) {
        if (params == null || params.length <= 0) {
            return;
        }

        for (final String param : params) {
            if (TextUtils.isEmpty(param)) {
                throw new IllegalArgumentException("Invalid params.");
            }
        }
    }

    /**
     * Rejects negative values and accepts zero: gid 0 passes, while -1 throws.
     */
    private static void assertParams(final Long... params) {
        if (params == null || params.length <= 0) {
            return;
        }

        for (final Long param : params) {
            if (param < 0) {
                throw new IllegalArgumentException("Invalid params.");
            }
        }
    }

    /**
     * Created lazily under the lock, so concurrent Binder calls share one handler, which is bound
     * to the common thread's looper where every action runs.
     */
    private Handler getHandler() {
        synchronized (this) {
            if (mHandler == null) {
                mHandler = new ActionHandler(mContext.getCommonThread().getLooper());
            }
        }
        return mHandler;
    }

    private class ActionHandler extends Handler {

        public ActionHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // Dequeues at most one action and dispatches it to this same handler; when the
                // queue is empty nothing is posted, and the handler stays idle until addAction
                // posts another wake-up.
                case MSG_ID.MSG_ID_NEXT: {
                    final Message nextAction = nextAction();
                    if (nextAction != null) {
                        this.sendMessage(nextAction);
                    }
                    break;
                }

                case MSG_ID.MSG_ID_GET_WEBDOC_URL:
                case MSG_ID.MSG_ID_GET_FIX_THUMB: {
                    try {
                        // Exceptions are logged and swallowed so the queue keeps advancing. A
                        // missing Bundle or an empty account throws before doAction reaches its
                        // callback, so no callback is made in those cases.
                        doAction(msg, false);
                    } catch (Exception e) {
                        Log.e(TAG, "Meet excrption", e);
                    }
                    // Removing before sending keeps at most one pending wake-up in the looper
                    // queue.
                    this.removeMessages(MSG_ID.MSG_ID_NEXT);
                    this.sendEmptyMessage(MSG_ID.MSG_ID_NEXT);
                    break;
                }

                default: {
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    }

    /**
     * Walks ids upward from mCurrentId + 1, removing each slot and skipping gaps left by cancelled
     * entries. Example: with ids 0, 1 and 2 queued and 1 cancelled, after 0 runs the loop finds
     * nothing at 1, continues because 2 is still mapped, and returns 2. When nothing is found,
     * mCurrentId catches up to mLatestId so that isEmpty can report idle.
     */
    private synchronized Message nextAction() {
        Message msg = null;
        while (msg == null && mActionMap.size() > 0) {
            msg = mActionMap.get(++mCurrentId);
            mActionMap.remove(mCurrentId);
        }
        if (msg == null) {
            mCurrentId = mLatestId;
        }
        mRunning = msg != null;
        return msg;
    }

    /**
     * A null result is treated by doAction as an expired authorization.
     */
    private DrasalioAPI getApi(final String account) {
        final UserServiceImpl userService = mContext.getSubService(UserServiceImpl.class);
        return userService.getApi(account);
    }

    private void accountExpired(final String account) {
        mContext.getSubService(UserServiceImpl.class).authExpired(account);
    }

    private void _doGetFixThumb(DrasalioAPI api, long gid, long fid, int width, int height, String source, String localPath, IProgressListener progressListener, Result result) throws DrasalioException {
        api.getFixThumbnail(gid, fid, width, height, source, localPath, progressListener);
    }

    private void _doGetWebDocUrl(DrasalioAPI api, long gid, long fid, IProgressListener progressListener, Result result) throws DrasalioException {
        String webDocUrl = api.getWebDocUrl(gid, fid);
        Bundle output = new Bundle();
        output.putString("url", webDocUrl);
        result.setResult(output);
    }

    /**
     * Throws IllegalArgumentException when the message has no data Bundle or the account is empty;
     * other failures are folded into the Result and passed to the callback.
     */
    private Result doAction(final Message msg, final boolean needUpload) {
        final Result result = new Result();
        Bundle input = msg == null ? null : msg.peekData();

        if (input == null) {
            throw new IllegalArgumentException("Invalid params.");
        }

        String account = input.getString(EXTRA.ACCOUNT);
        long fid = input.getLong(EXTRA.FID);
        long gid = input.getLong(EXTRA.GID);

        if (TextUtils.isEmpty(account)) {
            throw new IllegalArgumentException("account should not be empty.");
        }

        ICallback callback = null;
        IProgressListener progressListener = null;
        // Thumbnail requests carry a CallbackHolder holding the callback and the listener, while
        // web-doc requests put the ICallback directly in obj, so both shapes are checked.
        if (msg.obj instanceof CallbackHolder) {
            callback = ((CallbackHolder) msg.obj).mCallback;
            progressListener = ((CallbackHolder) msg.obj).mProgressListener;
        } else if (msg.obj instanceof ICallback) {
            callback = (ICallback) msg.obj;
        }

        final DrasalioAPI api = getApi(account);
        try {
            if (api != null) {
                switch (msg.what) {
                    case MSG_ID.MSG_ID_GET_FIX_THUMB: {
                        int width = input.getInt(EXTRA.CONV_WIDTH);
                        int height = input.getInt(EXTRA.CONV_HEIGHT);
                        // Non-positive sizes fall back to 70 independently: width 0 with height
                        // 120 becomes 70 by 120.
                        if (width <= 0) {
                            width = 70;
                        }
                        if (height <= 0) {
                            height = 70;
                        }
                        String source = input.getString(EXTRA.CONV_SOURCE);
                        String localPath = input.getString(EXTRA.LOCAL_PATH);
                        _doGetFixThumb(api, gid, fid, width, height, source, localPath, progressListener, result);
                        break;
                    }
                    case MSG_ID.MSG_ID_GET_WEBDOC_URL: {
                        String type = input.getString(EXTRA.CONV_TYPE);
                        String view = input.getString(EXTRA.CONV_VIEW);

                        // Only the web-doc path validates its inputs: gid and fid must be at least
                        // 0, and type and view must be non-empty.
                        assertParams(gid, fid);
                        assertParams(type, view);

                        _doGetWebDocUrl(api, gid, fid, progressListener, result);
                        break;
                    }
                }
            } else {
                // A missing API object is raised as an authorization-expired error so that the
                // catch below marks the account expired.
                throw new DrasalioException(DrasalioException.AUTHORIZATION_EXPIRED_CODE, "Token expired, please login again!");
            }
        } catch (Throwable e) {
            Log.e(TAG, "Meet exception when handle action.", e);
            result.setError(e);
            // Only the authorization-expired code triggers accountExpired; other errors are just
            // reported.
            if (e instanceof DrasalioException && ((DrasalioException)e).getErrorCode() == DrasalioException.AUTHORIZATION_EXPIRED_CODE) {
                accountExpired(account);
            }
        }

        synchronized (this) {
            // mCurrentId still holds this action's id here, because nextAction changes it only on
            // the next wake-up.
            mCanceledIDs.remove(mCurrentId);
        }

        // The callback runs on the handler thread; a RemoteException here is logged so the queue
        // keeps moving.
        if (callback != null) {
            try {
                callback.done(result);
            } catch (RemoteException e) {
                Log.e(TAG, "Unscheduled exception.", e);
            }
        }
        return result;
    }

    /**
     * Bundles the callback and the progress listener so that both fit in the single Message.obj
     * slot.
     */
    private class CallbackHolder {
        private ICallback mCallback;
        private IProgressListener mProgressListener;
    }

    private synchronized boolean isEmpty() {
        // Idle only when every issued id has been dequeued, nothing is left in the map and no
        // action is running.
        return mCurrentId == mLatestId && mActionMap.size() <= 0 && !mRunning;
    }

    /**
     * The id is assigned and stored under the lock, so ids are unique and increase; any pending
     * wake-up is then replaced by one fresh MSG_ID_NEXT.
     */
    private int addAction(final Message msg) {
        final int id;
        synchronized (this) {
            mLatestId++;
            id = mLatestId;
            mActionMap.put(id, msg);
        }

        final Handler handler = getHandler();
        handler.removeMessages(MSG_ID.MSG_ID_NEXT);
        handler.sendEmptyMessage(MSG_ID.MSG_ID_NEXT);
        return id;
    }

    /**
     * Returns true only when the request was still waiting, and then drops and recycles its
     * message. Otherwise it records the id in mCanceledIDs if it is at or after mCurrentId and
     * returns false. Example: cancelling running id 3 finds no entry, and since 3 is at least 3,
     * records it.
     */
    @Override
    public synchronized boolean cancelAction(int actionId) {
        final Message msg = mActionMap.get(actionId);
        final boolean canceled = msg != null;
        if (canceled) {
            mActionMap.remove(actionId);
            msg.recycle();
        } else if (actionId >= mCurrentId){
            this.mCanceledIDs.add(actionId);
        }
        return canceled;
    }

    @Override
    public synchronized int getFixedThumbnail(String account, long gid, long fid, int width, int height, String source, String localPath, IProgressListener progressListener, ICallback callback) {
        CallbackHolder cbHolder = new CallbackHolder();
        cbHolder.mCallback = callback;
        cbHolder.mProgressListener = progressListener;

        // obtainMessage ties the message to the action handler; getData creates the Bundle that
        // doAction later reads with peekData.
        Message msg = getHandler().obtainMessage(MSG_ID.MSG_ID_GET_FIX_THUMB, cbHolder);
        Bundle input = msg.getData();
        input.putString(EXTRA.ACCOUNT, account);
        input.putLong(EXTRA.GID, gid);
        input.putLong(EXTRA.FID, fid);
        input.putString(EXTRA.LOCAL_PATH, localPath);
        input.putInt(EXTRA.CONV_WIDTH, width);
        input.putInt(EXTRA.CONV_HEIGHT, height);
        input.putString(EXTRA.CONV_SOURCE, source);
        return addAction(msg);
    }

    @Override
    public synchronized int getWebDocUrl(String account, long gid, long fid, String type, String view, ICallback callback, IProgressListener progressListener) {
        // The callback itself, not a CallbackHolder, goes into obj, which is why doAction checks
        // for a bare ICallback.
        Message msg = getHandler().obtainMessage(MSG_ID.MSG_ID_GET_WEBDOC_URL, callback);
        Bundle input = msg.getData();
        input.putString(EXTRA.ACCOUNT, account);
        input.putLong(EXTRA.GID, gid);
        input.putLong(EXTRA.FID, fid);
        input.putString(EXTRA.CONV_TYPE, type);
        input.putString(EXTRA.CONV_VIEW, view);
        return addAction(msg);
    }
}
