/*
 * Accepts media requests from clients over a binder interface and queues the work as messages to
 * one ActionHandler on the service's common thread. The handler calls the API for the stored
 * account and sends a Result to the ICallback carried in each message. URL requests work
 * differently: getUrl stores the fid, extension and callback in shared fields, and the answer
 * comes back through onTranscodeCompleted, which uses that stored callback. Playback info comes
 * from an avvod call followed by a query. It is cached per fid once index urls exist and is
 * requested again every 2 seconds until then. Thumbnails are written to a path the caller chooses,
 * either downloaded from a cached video's thumbnail url or fetched through the API.
 */
package cn.drasalio.android.media;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.LruCache;

import cn.drasalio.DrasalioAPI;
import cn.drasalio.android.ICallback;
import cn.drasalio.android.IDrasalioService;
import cn.drasalio.android.Result;
import cn.drasalio.android.DrasalioService;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.user.UserServiceImpl;
import cn.drasalio.feature.Features;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.ApiResponse;
import com.drasalio.client.exception.DrasalioException;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import okhttp3.Response;

public class MediaServiceImpl extends IMediaService.Stub implements
        IDrasalioService, ITranscodeCompleteListener {
    private static final String TAG = "MediaServiceImpl";
    /**
     * Message ids read in ActionHandler.handleMessage; each public entry point queues exactly one
     * of them.
     */
    private static final int MSG_ID_GET_URL = 1;
    private static final int MSG_ID_SUPPORTED = 2;
    private static final int MSG_ID_LOAD_THUMB = 3;
    private static final int MSG_ID_AVVOD = 4;

    /**
     * Every entry point overwrites this, and the handler reads it when a message runs, so each
     * queued message uses the account of the most recent caller.
     */
    private String mCurrentAccount;
    /**
     * Fid of the pending URL request; -1 means none. getUrl compares against it to fold repeat
     * requests together, and it is reset to -1 on completion or on a handled error.
     */
    private long mCurrentFid = -1;
    private String mCurrentFileExt;
    private ICallback mCurrentCallback;
    private DrasalioService mContext;
    /**
     * Set by cancel(); cleared when a delayed getUrl request starts and when avvod queues a
     * request. The avvod handler and onTranscodeCompleted both check it.
     */
    private boolean mIsCanceled = false;
    private Handler mHandler;
    /**
     * The LruCache below does not override sizeOf, so each entry counts as 1 and this limit is a
     * number of VideoInfo entries, not bytes.
     */
    private final static int MAX_CACHE_SIZE = 4 * 1024 * 1024;
    private LruCache<Long, VideoInfo> mCache;

    /**
     * Runs on the common thread's looper, so queued actions run one at a time in the order they
     * were sent.
     */
    private class ActionHandler extends Handler {

        ActionHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            Result ret = new Result();
            // The API is looked up for each message; null means the account has no session and is
            // treated as an expired token, which also triggers accountExpired below.
            DrasalioAPI api = getApi(mCurrentAccount);
            try {
                if (api == null) {
                    throw new DrasalioException(DrasalioException.AUTHORIZATION_EXPIRED_CODE,
                            "Token expired, please login again!");
                }
                switch (msg.what) {
                    case MSG_ID_GET_URL:
                        // The URL result is not put into ret; it arrives through
                        // onTranscodeCompleted because this class is passed as the listener.
                        api.getUrl(mCurrentFid, mCurrentFileExt,
                                MediaServiceImpl.this);
                        break;
                    case MSG_ID_AVVOD: {
                        // A cancel() made after avvod queued this message turns it into an error
                        // result, which also ends the retry loop below.
                        if (isCanceled()) {
                            throw new DrasalioException(1, "Canceled");
                        }
                        long fid = msg.getData().getLong("fid");
                        // A cached entry is returned without any network call; entries are stored
                        // only once they have index urls.
                        VideoInfo localCacheObj = mCache.get(fid);
                        if (localCacheObj != null) {

                            ret.getBundle().putParcelable("file", localCacheObj);
                            break;
                        }
                        long gid = msg.getData().getLong("gid");
                        ApiResponse ret1 = api.avvod(fid, gid);
                        Log.d(TAG, "handleMessage: ret" + ret1.body.toJSONString());
                        if (!ret1.isOk()) {
                            // A non-OK avvod response becomes an error whose message is the
                            // response body.
                            throw new DrasalioException(1, ret1.body);
                        }
                        String vaddr = ret1.body.getString("vaddr");
                        ApiResponse query_ret = api.query(vaddr, ret1.body.getString("vid"));
                        Log.d(TAG, "query: ret" + query_ret.body.toJSONString());
                        String vstat = query_ret.body.getString("vstat");
                        // The status must be the string "200", and vstat must be one of the states
                        // accepted by canDoQuery; anything else, including a missing vstat, is
                        // reported as an error.
                        if (!isQueryOk(query_ret.getStatus())) {
                            throw new DrasalioException(1, query_ret.body);
                        }
                        if (!canDoQuery(vstat)) {
                            throw new DrasalioException(1, vstat);
                        }
                        VideoInfo video = new VideoInfo();
                        video.setVaddr(vaddr);
                        video.setTitle(query_ret.body.getString("title"));
                        video.setUrl(query_ret.body.getString("url"));
                        video.setVdownProgress(query_ret.body.getFloatValue("vdown_progress"));
                        // Each index url is made absolute by prefixing vaddr and a slash; for
                        // example, vaddr "V" and entry "seg/idx" give "V/seg/idx". An entry with
                        // an empty url keeps a null url but still takes its slot.
                        JSONArray jsonArray = query_ret.body.getJSONArray("vindex_urls");
                        if (jsonArray != null && jsonArray.size() > 0) {
                            VideoInfo.VideoUrl[] urls = new VideoInfo.VideoUrl[jsonArray.size()];
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                VideoInfo.VideoUrl url = new VideoInfo.VideoUrl();
                                if (!TextUtils.isEmpty(jsonObject.getString("url"))) {
                                    url.setUrl(vaddr + "/" + jsonObject.getString("url"));
                                }
                                url.setTitle(jsonObject.getString("title"));

                                urls[i] = url;
                            }

                            video.setVindexUrls(urls);
                            // Rotation is read only when index urls are present; otherwise it
                            // stays at 0.
                            video.setRotateDegrees(query_ret.body.getFloatValue("rotate_degrees"));

                        }
                        video.setVthumbUrl(query_ret.body.getString("vthumb_url"));
                        // The caller receives the info even when it is incomplete, so it can show
                        // progress such as vdown_progress.
                        ret.getBundle().putParcelable("file", video);
                        if (video.getVindexUrls() != null && video.getVindexUrls().length > 0) {
                            mCache.put(fid, video);
                        } else {
                            // No index urls yet: query again later with the same callback
                            Message retryMsg = getHandler().obtainMessage(MSG_ID_AVVOD, msg.obj);
                            Bundle bundle = new Bundle();
                            bundle.putLong("fid", fid);
                            bundle.putLong("gid", gid);
                            retryMsg.setData(bundle);
                            // The retry carries the same callback in obj, so done() runs once per
                            // attempt. The loop ends only when index urls appear, an error is
                            // thrown, or cancel() takes effect.
                            getHandler().sendMessageDelayed(retryMsg, 2000);
                        }
                    }
                    break;
                    case MSG_ID_SUPPORTED:
                        JSONObject supported = api.supported();
                        // The supported-types JSON is passed back as a string under the same
                        // "file" key the other actions use.
                        ret.getBundle().putString("file", supported.toJSONString());
                        break;
                    case MSG_ID_LOAD_THUMB:
                        long fid = msg.getData().getLong("fid");
                        final String file = msg.getData().getString("file");
                        final String path = msg.getData().getString("path");
                        // With an empty path nothing is fetched, and the callback still gets an
                        // empty Result.
                        if (!TextUtils.isEmpty(path)) {
                            {
                                // A cached VideoInfo is used only when the avvod feature is on and
                                // this fid has been cached by an earlier avvod call; otherwise the
                                // API writes the thumbnail.
                                VideoInfo local = mContext.getFeatures().contains(Features.avvod)
                                        ? mCache.get(fid) : null;
                                if (local != null) {
                                    InputStream tc = null;
                                    Response response = null;
                                    FileOutputStream tout = null;
                                    // The thumbnail url is built like the index urls: vaddr, a
                                    // slash, then vthumb_url.
                                    String url = local.getVaddr() + "/" + local.getVthumbUrl();
                                    try {
                                        response = OkHttpUtils.get().url(url).build().execute();
                                        // A non-2xx response goes to the catch below, so no file
                                        // is created for it.
                                        if (!response.isSuccessful()) {
                                            throw new IOException("HTTP " + response.code());
                                        }
                                        tout = new FileOutputStream(path);
                                        tc = response.body().byteStream();
                                        // Copies the body in 1 MiB chunks until read returns -1.
                                        byte[] buf = new byte[1024 * 1024];
                                        int len = 0;
                                        while ((len = tc.read(buf)) > 0) {
                                            tout.write(buf, 0, len);
                                        }
                                        tout.flush();
                                        tout.close();
                                        tc.close();
                                        response.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        ret.setError(e);
                                        // Removing the partial file keeps getThumb's exists()
                                        // check from later treating it as a finished thumbnail.
                                        new File(path).delete();
                                    } finally {
                                        if(tout != null){
                                            tout.close();
                                        }
                                        if(tc != null){
                                            tc.close();
                                        }
                                        if(response != null){
                                            response.close();
                                        }

                                    }

                                } else {
                                    api.getMediaThumbnail(fid, file, path, null);
                                }
                                // The path is reported in both branches; after a failed download
                                // the Result carries the error alongside it.
                                ret.getBundle().putString("file", path);
                            }
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            } catch (Throwable e) {
                Log.e(TAG, "Meet exception when handle action.", e);
                ret.setError(e);
                // GET_URL messages have no callback in obj, so their errors go to the stored
                // callback. mCurrentFid is reset so that the same fid can be requested again.
                if (mCurrentCallback != null && msg.what == MSG_ID_GET_URL) {
                    mCurrentFid = -1;
                    try {
                        mCurrentCallback.done(ret);
                    } catch (RemoteException remoteException) {
                        remoteException.printStackTrace();
                    }
                }

                if (e instanceof DrasalioException) {
                    if (((DrasalioException) e).getErrorCode() == DrasalioException.AUTHORIZATION_EXPIRED_CODE) {
                        accountExpired(mCurrentAccount);
                    }
                }
            }
            // Every action except GET_URL delivers ret here, whether it succeeded or failed.
            if (msg.obj instanceof ICallback) {
                ICallback callback = (ICallback) msg.obj;
                try {
                    callback.done(ret);
                } catch (RemoteException e) {
                    Log.e(TAG, "Unscheduled exception.", e);
                }
            }
        }
    }

    /**
     * The handler is not created here; getHandler builds it on first use from the service's common
     * thread.
     */
    public MediaServiceImpl(DrasalioService context) {
        mContext = context;
        mCache = new LruCache<>(MAX_CACHE_SIZE);
        
    }

    @Override
    public void onLogined(String account) {

    }
    @Override
    public void onLogout(String account) {

    }

    @Override
    public void onNetChanged() {

    }

    @Override
    public void onReceiveAction(Intent action) {

    }

    @Override
    public void getNeedHandleAction(Set<String> filter) {

    }

    @Override
    public long needKeepService() {
        // Returns 0 for keep-service.
        return 0;
    }

    @Override
    public synchronized void getSupportedType(String account, ICallback callback) {
        mCurrentAccount = account;
        getHandler().obtainMessage(MSG_ID_SUPPORTED, callback).sendToTarget();
    }

    @Override
    public synchronized void getUrl(String account, long fid, String file, ICallback callback) {
        // A repeat request for the pending fid only replaces the callback, so the single answer
        // goes to the latest caller.
        if (mCurrentFid != fid) {
            // Marks the previous request as canceled, so its completion is dropped in
            // onTranscodeCompleted if it arrives during the delay below.
            cancel();
            mCurrentFid = fid;
            mCurrentAccount = account;
            mCurrentFileExt = file;
            mCurrentCallback = callback;
            // Start the request after a short delay so a pending one sees the cancel first
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared only when the delayed request starts, so the cancel
                    // stays visible for the 1000 ms delay.
                    mIsCanceled = false;
                    getHandler().sendEmptyMessage(MSG_ID_GET_URL);
                }
            }, 1000);
        } else {
            mCurrentCallback = callback;
        }
    }

    @Override
    public synchronized void avvod(String account, long fid, long gid, ICallback callback) {
        Message msg = getHandler().obtainMessage(MSG_ID_AVVOD, callback);
        mCurrentAccount = account;
        Bundle bundle = new Bundle();
        bundle.putLong("fid", fid);
        bundle.putLong("gid", gid);
        msg.setData(bundle);
        // Clearing the flag here lets a new avvod request run after an earlier cancel().
        mIsCanceled = false;
        getHandler().sendMessage(msg);
    }

    @Override
    public synchronized void getThumb(String account, long fid, String fileName, String cachePath,
                         ICallback callback) throws RemoteException {
        // Without a callback there is nobody to send the result to, so the request is dropped.
        if (callback == null) {
            return;
        }
        mCurrentAccount = account;
        File file = new File(cachePath);
        Result result = new Result();
        // An existing file at cachePath counts as the thumbnail and is returned at once on the
        // calling thread, without using the handler.
        if (file.exists()) {
            result.getBundle().putString("file", cachePath);
            callback.done(result);
        } else {
            Message msg = getHandler().obtainMessage(MSG_ID_LOAD_THUMB, callback);
            Bundle bundle = new Bundle();
            bundle.putLong("fid", fid);
            bundle.putString("file", fileName);
            bundle.putString("path", cachePath);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    @Override
    public void onCurrentAccountChanged(String lastUsed, String newCustom) {

    }

    private boolean isQueryOk(String status) {
        // The query status is compared as a string, so only "200" passes.
        return "200".equals(status);
    }

    /**
     * States treated as finished; canDoQuery also accepts these.
     */
    private boolean isCompleteStat(String stat_type) {
        return "VIDEO_SEGMENT_FINISH".equals(stat_type)
                || "VIDEO_DOWNLOAD_FINISH".equals(stat_type)
                || "VIDEO_RESOURCES_READY".equals(stat_type);
    }

    /**
     * States in which the query result is usable, finished or still in progress; any other value,
     * including null, makes the avvod handler report an error.
     */
    private boolean canDoQuery(String stat_type) {
        return "VIDEO_SEGMENT_ING".equals(stat_type)
                || "VIDEO_RESOURCES_WAITING".equals(stat_type)
                || "VIDEO_DOWNLOAD_ING".equals(stat_type)
                || isCompleteStat(stat_type);
    }


    @Override
    public synchronized void cancel() {
        mIsCanceled = true;
    }

    @Override
    public boolean isCanceled() {
        return mIsCanceled;
    }

    @Override
    public void onDestroy() {
        // Empties the video info cache; the handler and the shared fields stay as they are.
        mCache.evictAll();
    }

    /**
     * Synchronized lazy creation, so every caller gets the same ActionHandler and messages stay in
     * one queue.
     */
    private synchronized Handler getHandler() {
        if (mHandler == null) {
            mHandler = new ActionHandler(mContext.getCommonThread().getLooper());
        }
        return mHandler;
    }

    @Override
    public long computeUserDataSize(String account) {
        return 0;
    }

    @Override
    public void onDataCleared(String account) {

    }

    /**
     * mCurrentFid is reset before the cancel check, so even a dropped result frees the fid for a
     * new getUrl call.
     */
    @Override
    public void onTranscodeCompleted(int errCode, String obj) {
        mCurrentFid = -1;
        if (mIsCanceled) {
            return;
        }
        Result ret = new Result();
        // errCode 0 turns obj into an error message, and 1 passes obj back under "file". Any other
        // code sends an empty Result.
        switch (errCode) {
            case 0:
                ret.setError(new Exception(obj));
                break;
            case 1:
                ret.getBundle().putString("file", obj);
                break;
        }

        if (mCurrentCallback != null) {
            try {
                mCurrentCallback.done(ret);
            } catch (RemoteException e) {
                Log.e(TAG, "Unscheduled exception.", e);
            }
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onClearUserData(String account, boolean clearCache){

    }

    /**
     * Passes an expired-token error on to the user service for the account.
     */
    private void accountExpired(String account) {
        mContext.getSubService(UserServiceImpl.class).authExpired(account);
    }

    /**
     * Returns the user service's API for the account; ActionHandler treats null as an expired
     * token.
     */
    private DrasalioAPI getApi(String account) {
        return mContext.getSubService(UserServiceImpl.class).getApi(account);
    }
}
