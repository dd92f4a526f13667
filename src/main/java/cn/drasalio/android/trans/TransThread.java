/*
 * Runs one upload or download task for a TransModel row on its own background thread, calling a
 * DrasalioAPI transfer method and turning its outcome into a status change, a ContentResolver
 * commit and a broadcast. While the transfer runs, the API calls back into onTransData for
 * progress and to ask whether to go on, and into onPassData for values such as the new file id or
 * resumable upload state. pause() and remove() clear mIsRunning under the object lock, so the next
 * onTransData returns false. When the API call returns, run maps the result to onSuccess, onFail
 * or onCancel and then calls onEnd, which tells the TransHandler the task is over. Downloads are
 * written to temp_path and renamed into local_path only on success.
 */
package cn.drasalio.android.trans;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import cn.drasalio.DrasalioAPI;
import cn.drasalio.android.FileReq;
import cn.drasalio.android.DrasalioService;
import cn.drasalio.android.filesync.FileServiceImpl;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.user.UserServiceImpl;
import cn.drasalio.ufa.api.DrasalioLilacUfaAPI;

import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.exception.DrasalioException;
import com.drasalio.trans.DrasalioDef;
import com.drasalio.trans.DrasalioDef.DrasalioAPIResult;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

class TransThread extends Thread implements DrasalioDef.TransDataListener {

    private static final String TAG = "TransThread";

    /**
     * Progress is saved and broadcast only after at least this many bytes (10 KiB) beyond the last
     * saved value, and only when REFRESH_TIME has also passed.
     */
    private static final long NOTIFY_SIZE = 10 * 1024;

    /**
     * Minimum gap in milliseconds between two progress saves; with NOTIFY_SIZE it limits database
     * writes and broadcasts during fast transfers.
     */
    private static final long REFRESH_TIME = 400;

    /**
     * onTransFail allows another try while the count is below this, so counts 0, 1 and 2 retry and
     * 3 stops.
     */
    private static final int MAX_TRY_COUNT = 3;

    private final TransModel mTransItem;

    /**
     * True from construction until pause, remove or a failed network check in onTransData clears
     * it; every read and write happens under the lock on this object.
     */
    private boolean mIsRunning;

    /**
     * Set only by remove; it makes onCancel delete the task's leftovers and makes onFail do
     * nothing.
     */
    private boolean mIsRemoved;

    private long mLastRefreshTime = 0;

    private long mLastNotifySize = 0;

    /**
     * Taken from direct_task; it only decides whether onFail broadcasts the failure, while other
     * states broadcast regardless.
     */
    private boolean mNeedSendBroadcast;

    private final ContentResolver mResolver;

    private DrasalioAPI mAPI;

    private TransHandler mTransHandler;

    private final DrasalioService mContext;

    /**
     * Links the item back to this thread and looks up the API client for the item's account before
     * the thread starts.
     */
    TransThread(final TransModel item, final DrasalioService service, TransHandler handler) {
        mTransHandler = handler;
        this.mTransItem = item;
        item.mTransThread = this;
        mIsRunning = true;
        mIsRemoved = false;
        this.mContext = service;
        mResolver = mContext.getContentResolver();
        mAPI = service.getSubService(UserServiceImpl.class).getApi(mTransItem.getString("account"));
        mNeedSendBroadcast = mTransItem.getBoolean("direct_task");
    }

    /**
     * Called from remove when no transfer is running, or from run when the API reports Cancel. The
     * lock keeps it from overlapping with remove or onTransData.
     */
    private void onCancel() {
        synchronized (this) {
            if (mIsRemoved) {
                // A removed download leaves only its temp file to delete; a removed upload clears
                // its saved resumable state, stored under local_path as an empty string, which run
                // treats as no saved state.
                if (mTransItem.getInt("task_type") == TransModel.TASK_DOWNLOAD) {
                    // 删除临时文件
                    final File dst = new File(mTransItem.getString("temp_path"));
                    if (!dst.delete()) {
                        Log.e(TAG, "delete file [" + dst.getAbsolutePath() + "] failed");
                    }
                } else {
                    final String key = mTransItem.getString("local_path");
                    mContext.getSharedPreferences("ufa_task_pref_name", Context.MODE_PRIVATE)
                            .edit().putString(key, "").apply();
                }
                sendBroadCast(TransModel.STATUS_DELETED);
            } else if (!TransUtil.isNetWorkReadyForTrans(mContext, mTransItem.getInt("network_state"))) {
                onWaitingNetwork();
            } else {
                sendBroadCast(TransModel.STATUS_PAUSED);
            }
        }
    }

    /**
     * Final step of run for every existing item, whatever the result: clears is_running, commits
     * the row and frees the task's slot in the handler.
     */
    private void onEnd() {
        mTransItem.setBoolean("is_running", false);
        updateDB();
        mTransHandler.onTaskEnd(mTransItem.getId());
    }

    /**
     * Does nothing once the task has been removed, so a removed task is never written as failed.
     */
    private void onFail(int type) {
        if (mIsRemoved) {
            return;
        }
        mTransItem.setInt("status", TransModel.STATUS_FAILED);
        mTransItem.setInt("fail_reason", type);
        updateDB();
        if (mNeedSendBroadcast) {
            sendBroadCast(TransModel.STATUS_FAILED);
        }
    }

    /**
     * Both limits must hold. Example: last saved at 0 bytes, a call with 8192 bytes is skipped; a
     * call with 12288 bytes more than 400 ms after the last save commits cursize and broadcasts.
     * If the time limit fails, mLastNotifySize is kept, so the next call tries again.
     */
    private void onProgress(long cursize, long size) {
        if (cursize - mLastNotifySize >= NOTIFY_SIZE) {
            if (System.currentTimeMillis() - mLastRefreshTime > REFRESH_TIME) {
                mLastRefreshTime = System.currentTimeMillis();
                mTransItem.setLong("cursize", cursize);
                mLastNotifySize = cursize;
                updateDB();
                sendBroadCast(TransModel.STATUS_RUNNING, cursize, size);
            }
        }
    }

    /**
     * Synchronized so that a pause or remove made before the thread got here is seen; when it
     * returns false, run skips the API call and result stays Error.
     */
    private synchronized boolean onStart() {
        if (mIsRunning) {
            mTransItem.setBoolean("is_running", true);
            mTransItem.setInt("status", TransModel.STATUS_RUNNING);
            updateDB();
        }
        return mIsRunning;
    }

    private void onSuccess() {
        final StringBuilder sb = new StringBuilder();
        // 根据任务类型确认保存路径
        final int type = mTransItem.getInt("task_type");
        switch (type) {
            case TransModel.TASK_UPLOAD: {
                // 上传完成后刷新目录
                final long remoteId = mTransItem.getLong("fid");
                final Uri serviceUri = FileReq.generateUri(mTransItem.getLong("gid"),
                        remoteId, mTransItem.getLong("parent"), 0, 0, 1, FileReq.ActionRule.FORCE);
                // 启动服务刷新
                final Intent it = new Intent(mContext, DrasalioService.class);
                it.setAction(FileServiceImpl.ACTION_REFRESH);
                it.putExtra("account", mTransItem.getString("account"));
                it.setData(serviceUri);
                // From Android 8.0 a service started while the app is in the background must be
                // started with startForegroundService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mContext.startForegroundService(it);
                } else {
                    mContext.startService(it);
                }
            }
            break;
            case TransModel.TASK_DOWNLOAD: {
                final File src = new File(mTransItem.getString("temp_path"));
                if (src.exists()) {
                    final String dstPath = mTransItem.getString("local_path");
                    final String fileName = mTransItem.getString("file_name");
                    File dst = new File(dstPath, fileName);
                    // The destination folder may have been removed during the download; a failed
                    // mkdirs marks the task failed before the rename is tried.
                    if (!dst.getParentFile().exists()) {
                        if (!dst.getParentFile().mkdirs()) {
                            Log.e(TAG, "make dir [" + dstPath + "] failed");
                            onFail(TransModel.FAIL_ERROR);
                            return;
                        }
                    }
                    // An existing file with the same name is deleted first, so solveConflictFile
                    // normally returns dst itself; only a directory with that name makes it pick a
                    // numbered name such as "a-1.txt".
                    if (dst.isFile()) {
                        if (dst.exists() && !dst.delete()) {
                            Log.e(TAG, "delete file [" + dst.getAbsolutePath() + "] failed");
                            onFail(TransModel.FAIL_ERROR);
                            return;
                        }
                    }
                    // 移动至保存地址
                    if (!src.renameTo(solveConflictFile(dst))) {
                        Log.e(TAG, "renameTo file [" + src.getAbsolutePath() + "] to [" + dst.getAbsolutePath() + "] failed");
                        onFail(TransModel.FAIL_ERROR);
                        return;
                    }
                    // The .info file goes into the same folder as the moved file, since dst and
                    // the renamed target share a parent.
                    saveInfo(dst);
                }
            }
            break;
            default:
                break;
        }

        final long fileId = mTransItem.getLong("fid");
        final String localPath = mTransItem.getString("local_path");
        // The hash mixes type, fid, local path and the current time, so two completions of the
        // same file usually get different values.
        final int conflictPath = sb.append(type).append("|").append(fileId)
                .append("|").append(localPath).append("|").append(System.currentTimeMillis()).toString().hashCode();

        mTransItem.setLong("finished_time", System.currentTimeMillis());
        mTransItem.setInt("status", TransModel.STATUS_SUCCEED);
        mTransItem.setInt("conflict_path", conflictPath);
        updateDB();
        sendBroadCast(TransModel.STATUS_SUCCEED);
    }

    /**
     * Marks the task paused without a broadcast, so it can be picked up again once the network
     * allows.
     */
    private void onWaitingNetwork() {
        mTransItem.setInt("status", TransModel.STATUS_PAUSED);
        updateDB();
    }

    /**
     * Writes a small JSON file named .info into the download folder holding the remote folder id
     * (as fid) and gid, overwriting any earlier content. If createNewFile throws, the write below
     * is still attempted.
     */
    private void saveInfo(File file) {
        final File info = new File(file.getParent(), ".info");
        if (!info.exists()) {
            try {
                if (!info.createNewFile()) {
                    Log.e(TAG, "createNewFile dir [" + info.getAbsolutePath() + "] failed");
                    return;
                }
            } catch (final IOException e) {
                Log.e(TAG, "meet IOException when saveInfo", e);
                e.printStackTrace();
            }
        }

        try {
            final FileWriter infoWriter = new FileWriter(info, false);
            final JSONObject infoObj = new JSONObject();
            infoObj.put("fid", mTransItem.getLong("parent"));
            infoObj.put("gid", mTransItem.getLong("gid"));
            infoWriter.write(infoObj.toJSONString());
            infoWriter.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 sizes mean no progress extras are added to the broadcast.
     */
    private void sendBroadCast(int state) {
        sendBroadCast(state, -1, -1);
    }

    private void sendBroadCast(int state, long cursize, long size) {
        final Intent intent = new Intent();
        intent.setAction(TransServiceImpl.ACTION_TRANS);
        intent.putExtra("_id", mTransItem.getInt("_id"));
        intent.putExtra("fid", mTransItem.getLong("fid"));
        intent.putExtra("gid", mTransItem.getLong("gid"));
        intent.putExtra("parent", mTransItem.getLong("parent"));
        intent.putExtra("local_path", mTransItem.getString("local_path"));
        intent.putExtra("task_type", mTransItem.getInt("task_type"));
        intent.putExtra("file_name", mTransItem.getString("file_name"));
        intent.putExtra("status", state);
        intent.putExtra("remote_path", mTransItem.getString("remote_path"));
        // Progress extras are added only for a positive size, so plain state broadcasts carry no
        // cursize or size.
        if (cursize > 0) {
            intent.putExtra("cursize", cursize);
            intent.putExtra("size", size);
        }
        mContext.sendBroadcast(intent);
    }

    /**
     * Picks a name that does not yet exist by inserting -N before the last dot. Example: if
     * "a.txt" and "a-1.txt" exist, it returns "a-2.txt"; "readme" becomes "readme-1"; ".info"
     * becomes "-1.info", since the dot at index 0 leaves an empty base name.
     */
    private File solveConflictFile(File file) {
        String total = file.getName();
        int index = total.lastIndexOf(".");
        String suf = "";
        if (index >= 0) {
            suf = total.substring(index);
        }
        if (index >= 0) {
            total = total.substring(0, index);
        }
        String parent = file.getParent();
        int copyTimes = 1;
        File des = file;
        while (des.exists()) {
            File tmp = new File(parent, total + "-" + copyTimes + suf);
            des = tmp;
            copyTimes++;
        }
        return des;

    }

    /**
     * Writes the item's pending field changes to its row through the ContentResolver.
     */
    private void updateDB() {
        mTransItem.commitChange(mResolver);
    }

    @Override
    public void onPassData(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("fid")) {
                // 上传接口
                final long fileId = bundle.getLong("fid");
                mTransItem.setLong("fid", fileId);
                updateDB();
            }
            // Resumable upload state is saved under the local path as JSON, so that the next run
            // of this upload can hand it back to the API from "ufa_task_pref_name".
            if (bundle.containsKey("type") && "ufaUpload".equalsIgnoreCase(bundle.getString("type"))) {
                // 更新数据
                final String fileUploadId = bundle.getString("fileUploadId");
                final String[] cis = bundle.getStringArray("cis");
                final String prefName = bundle.getString("prefName");
                final SharedPreferences sp = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                final JSONObject json = new JSONObject();
                json.put("fileUploadId", fileUploadId);
                json.put("cis", cis);
                final String key = mTransItem.getString("local_path");
                sp.edit().putString(key, json.toJSONString()).apply();
            }
        }
    }

    @Override
    public boolean onTransData(long curSize, long size) {
        synchronized (this) {
            if (mIsRunning) {
                if (mTransItem.getInt("task_type") == TransModel.TASK_DOWNLOAD) {
                    // Only downloads take the total size from the transfer, since the local file
                    // size is already known for uploads.
                    mTransItem.setLong("size", size);
                }
                onProgress(curSize, size);
            }
        }
        synchronized (this) {
            if (mIsRunning) {
                final boolean directTask = mTransItem.getBoolean("direct_task");
                // Direct tasks ignore the network rule; others stop as soon as the current
                // connection no longer fits their network_state.
                mIsRunning = (directTask || TransUtil.isNetWorkReadyForTrans(mContext, mTransItem.getInt("network_state"))) ? true : false;
            }
            return mIsRunning;
        }
    }

    /**
     * Retry rule for failed attempts: true while trycount is below MAX_TRY_COUNT.
     */
    public boolean onTransFail(int trycount) {
        return (trycount < MAX_TRY_COUNT) ? true : false;
    }

    /**
     * Only clears the flag; the running transfer sees it at its next onTransData call, and
     * onCancel later records the pause.
     */
    synchronized void pause() {
        mIsRunning = false;
    }

    /**
     * If nothing is running the cleanup happens here at once; otherwise clearing mIsRunning makes
     * onTransData return false, and cleanup runs when the API result reaches onCancel.
     */
    synchronized void remove() {
        mIsRemoved = true;
        if (!mIsRunning) {
            onCancel();
        } else {
            mIsRunning = false;
        }
    }

    @Override
    public void run() {
        Thread.currentThread().setName("transthread");
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Stays Error when the type is unknown, onStart returns false, or the download folder
        // cannot be made, so these end as generic failures.
        DrasalioAPIResult result = DrasalioAPIResult.Error;
        if (mTransItem != null) {
            try {
                switch (mTransItem.getInt("task_type")) {
                    case TransModel.TASK_UPLOAD:
                        if (onStart()) {
                            final long gid = mTransItem.getLong("gid");
                            final long fid = mTransItem.getLong("parent");
                            final String file_path = mTransItem.getString("local_path");
                            final File local_file = new File(file_path);
                            final boolean isOverWrite = mTransItem.getBoolean("over_write");
                            final String fileName = mTransItem.getString("file_name");
                            final String remote_path = mTransItem.getString("remote_path");
                            // Without a remote path the upload goes to the parent folder id and
                            // resumes from the saved cursize; with one, it uploads by path from
                            // offset 0.
                            if (TextUtils.isEmpty(remote_path)) {
                                final long cur_size = mTransItem.getLong("cursize");
                                final Bundle bundle = new Bundle();
                                if (mAPI instanceof DrasalioLilacUfaAPI) {
                                    // 用于上传的若存在UfaUpload相关缓存信息，则在这里取出使用
                                    final SharedPreferences sp = mContext.getSharedPreferences("ufa_task_pref_name", Context.MODE_PRIVATE);
                                    final String key = file_path;
                                    final String value = sp.getString(key, "");
                                    // 至此，数据已取出，置空先前保存的数据
                                    sp.edit().putString(key, "").apply();
                                    if (!TextUtils.isEmpty(value)) {
                                        // The bundle entry is keyed by the local file path, the
                                        // same key the state was saved under.
                                        bundle.putString(file_path, value);
                                    }
                                }
                                result = mAPI.uploadSSS(gid, fid, cur_size, file_path, fileName, isOverWrite, this, bundle);
                            } else {
                                result = mAPI.uploadByPath(gid, remote_path,
                                        0, file_path, fileName, isOverWrite, this);
                            }
                        }
                        break;
                    case TransModel.TASK_DOWNLOAD:
                        if (onStart()) {
                            final String localFilePath = mTransItem.getString("local_path");
                            final long gid = mTransItem.getLong("gid");
                            final long fid = mTransItem.getLong("fid");
                            final long pid = mTransItem.getLong("parent");
                            final String file_path = mTransItem.getString("temp_path");
                            // 创建目录
                            final File file = new File(localFilePath);
                            // local_path is a directory for downloads, and the file is first
                            // written to temp_path. Leaving the switch here keeps the Error result,
                            // so the task ends as a generic failure.
                            if (!file.exists() && !file.mkdirs()) {
                                Log.e(TAG, "mkdirs = " + file.getAbsolutePath() + " failed");
                                break;
                            }
                            // 下载到临时文件
                            final File local_file = new File(file_path);
                            Log.i(TAG, "name=" + local_file.getName() + "|size=" + local_file.length());
                            // 有远程路径时按路径下载，mtime大于0时下载历史版本
                            final String remote_path = mTransItem.getString("remote_path");
                            final long mtime = mTransItem.getLong("mtime");
                            // A positive mtime picks an older version of the file, which takes
                            // priority over both the path-based and the id-based download.
                            if (mtime > 0) {
                                result = mAPI.downloadFileHistory(local_file, gid, fid, mtime, true, this);
                            } else if (TextUtils.isEmpty(remote_path)) {
                                result = mAPI.downloadSSS(local_file, gid,
                                        fid, pid, true, this);
                            } else {
                                result = mAPI.downloadByPath(local_file, gid,
                                        remote_path, true, this);
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (final Exception e) {
                Log.e(TAG, "meet exception when file trans ", e);
                // Only DrasalioException codes are mapped; any other exception leaves result as it
                // was, normally Error.
                if (e instanceof DrasalioException) {
                    if (((DrasalioException) e).getErrorCode() == DrasalioException.AUTHORIZATION_EXPIRED_CODE) {
                        // An expired login is reported to the user service for the account, but
                        // the task still ends with the generic failure unless a later check
                        // changes result.
                        mContext.getSubService(UserServiceImpl.class).authExpired(mTransItem.getString("account"));
                    }
                    if (((DrasalioException) e).getErrorCode() == DrasalioException.SERVER_LOGICAL_EXCEPTION) {
                        // 逻辑问题
                        final String err = ((DrasalioException) e).getMessage();
                        if ("ERR_NOT_ENOUGH_QUOTA".equalsIgnoreCase(err)) {
                            result = DrasalioAPIResult.SpaceOver;
                        }
                        if ("ERR_FILE_ALREADY_EXIST".equalsIgnoreCase(err)) {
                            result = DrasalioAPIResult.FileAlreadyExsit;
                        }
                        if ("ERR_FORBIDDEN".equalsIgnoreCase(err)) {
                            result = DrasalioAPIResult.WriteNotPermited;
                        }
                        if ("ERR_NOT_ENOUGH_QUOTA".equalsIgnoreCase(err)) {
                            result = DrasalioAPIResult.SpaceOver;
                        }
                        if ("ERR_FILE_ALREADY_LOCKED".equalsIgnoreCase(err)) {
                            result = DrasalioAPIResult.FileBeenlocked;
                        }
                        if ("ERR_FILE_NOT_FOUND".equalsIgnoreCase(err)) {
                            result = DrasalioAPIResult.FileNotFound;
                        }
                    } else if (((DrasalioException) e).getErrorCode() == DrasalioException.NET_ERROR_CODE) {
                        // 网络问题
                        result = DrasalioAPIResult.NetTimeout;
                    } else if (((DrasalioException) e).getErrorCode() == DrasalioException.IO_ERROR_CODE) {
                        // 数据不一致
                        result = DrasalioAPIResult.DataCorrupted;
                    }
                }
            }

            // Each API result maps to one fail reason stored on the row; Cancel goes to onCancel,
            // OK to onSuccess, and any other value is a generic failure.
            if (result == DrasalioAPIResult.Error) {
                onFail(TransModel.FAIL_ERROR);
            } else if (result == DrasalioAPIResult.NeedRequest) {
                onFail(TransModel.FAIL_NEED_REQUEST);
            } else if (result == DrasalioAPIResult.NetTimeout) {
                onFail(TransModel.FAIL_NET_TIME_OUT);
            } else if (result == DrasalioAPIResult.DataCorrupted) {
                onFail(TransModel.FAIL_DATA_CORRUPTED);
            } else if (result == DrasalioAPIResult.SpaceOver) {
                onFail(TransModel.FAIL_SPACE_OVER);
            } else if (result == DrasalioAPIResult.WriteNotPermited) {
                onFail(TransModel.FAIL_WRITE_NOT_PERMITED);
            } else if (result == DrasalioAPIResult.FileBeenlocked) {
                onFail(TransModel.FAIL_FILE_LOCKED);
            } else if (result == DrasalioAPIResult.FileAlreadyExsit) {
                onFail(TransModel.FAIL_FILE_ALREADY_EXSIT);
            } else if (result == DrasalioAPIResult.FileNotFound) {
                onFail(TransModel.FAIL_FILE_NOT_FOUND);
            } else if (result == DrasalioAPIResult.Cancel) {
                onCancel();
            } else if (result == DrasalioAPIResult.OK) {
                onSuccess();
            } else {
                onFail(TransModel.FAIL_ERROR);
            }
            // Runs after success, failure or cancel alike, so the handler always learns this
            // item's thread is done.
            onEnd();
        } else {
            // A null item skips the transfer and onEnd, so the handler is not told about this
            // thread.
            Log.i("remote", "no item");
        }
    }
}
