/*
 * Receives the outcome of one remote file operation through done and turns it into a toast and a
 * task-finished notice on the activity. done calls postResult with the callbackType fixed at
 * construction. postResult packs success into arg1, the error into obj and the callback name into
 * the message bundle, then sends the message to handler. That Handler is built without an explicit
 * Looper, so it delivers on the thread that constructed this object, and it picks one result
 * method by type: 1 make folder, 2 delete, 3 move, 4 rename, 5 upload, 6 download. Each result
 * method builds its text, calls onTaskFinished with its type, then shows the toast.
 */
package com.jalnedex.cloud.browser;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;
import cn.drasalio.android.log.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.exception.DrasalioException;
import com.jalnedex.R;
import com.jalnedex.fragment.main.FileBrowserActivity;

public class FileOperationCallback extends ICallback.Stub {

    private final String TAG = "FileOptCallback";
    private FileBrowserBasicActivity activity;
    private String callbackName;
    /**
     * Selects which result method handles done; a value outside 1 to 6 leaves arg1 at 0 and
     * matches no case in handleMessage, so nothing is shown.
     */
    private int callbackType;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onMakeFolderResult(msg);
                    break;
                case 2:
                    onDeleteResult(msg);
                    break;
                case 3:
                    onMoveResult(msg);
                    break;
                case 4:
                    onRenameResult(msg);
                    break;
                case 5:
                    onUploadResult(msg);
                    break;
                case 6:
                    onDownloadResult(msg);
                    break;
            }
            // Returning false lets Handler.handleMessage run afterwards, which does nothing for
            // this plain Handler.
            return false;
        }
    });

    public FileOperationCallback(FileBrowserBasicActivity activity, String callbackName, int callbackType) {
        this.activity = activity;
        this.callbackName = callbackName;
        this.callbackType = callbackType;
    }

    private void postResult(int what, String callbackName, Result result) {
        // Success needs a non-null result with no error; a null result counts as failure and, in
        // sendResultMessage, leaves obj unset.
        boolean success = result != null && result.getError() == null;
        Bundle bundle = new Bundle();
        bundle.putString("extra_call_back_name", callbackName);
        sendResultMessage(what, success, bundle, result);
    }

    private void sendResultMessage(int what, boolean success, Bundle bundle, Result result) {
        // obtainMessage ties the message to handler, so sendToTarget below queues it there; every
        // listed type gets arg1 1 on success and 0 on failure.
        Message msg = handler.obtainMessage(what);
        switch (what) {
            case 1:
                msg.arg1 = success ? 1 : 0;
                break;
            case 2:
                msg.arg1 = success ? 1 : 0;
                break;
            case 3:
                msg.arg1 = success ? 1 : 0;
                break;
            case 4:
                msg.arg1 = success ? 1 : 0;
                break;
            case 6:
                msg.arg1 = success ? 1 : 0;
                break;
            case 5:
                msg.arg1 = success ? 1 : 0;
                break;
        }

        if (result != null) {
            // The result methods read this as the cause; on success getError() is null, so obj is
            // null too.
            msg.obj = result.getError();
        }
        // The bundle carries the callback name (the file's name) under "extra_call_back_name";
        // the rename failure names it.
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * 上传操作结果
     *
     * @param msg 收到的结果信息
     */
    public void onUploadResult(Message msg) {

        // obj holds the Result's error and is only read in the failure branch.
        Throwable cause = (Throwable) msg.obj;

        String warningMessage = "";
        switch (msg.arg1) {
            case 0:
                // The failure text is the localized message, a newline, then the cause's own
                // message.
                warningMessage = activity.getString(R.string.upload_task_added_failed)
                        + " \n" + cause.getMessage();
                Log.e(TAG, cause.getMessage());
                break;
            case 1:
                warningMessage = activity.getString(R.string.upload_task_added_success);
                // The transfer red dot is only shown when the activity is a FileBrowserActivity;
                // other activities get just the toast.
                if (activity instanceof FileBrowserActivity) {
                    ((FileBrowserActivity) activity).showTransRedDot();
                }
                break;
        }
        // onTaskFinished runs before the toast; for type 5 a subclass may close the activity here,
        // as FileRemoteActivity does.
        activity.onTaskFinished(5);
        activity.showToast(warningMessage);
    }

    /**
     * 下载操作结果
     *
     * @param msg 收到的结果信息
     */
    public void onDownloadResult(Message msg) {

        Throwable cause = (Throwable) msg.obj;
        String result = "";
        switch (msg.arg1) {
            case 0:
                result = activity.getString(R.string.download_task_added_failed) +
                        " \n" + cause.getMessage();
                Log.e(TAG, cause.getMessage());
                break;
            case 1:
                result = activity.getString(R.string.download_task_added_success);
                // A download success marks both the transfer and the download red dots.
                if (activity instanceof FileBrowserActivity) {
                    ((FileBrowserActivity) activity).showTransRedDot();
                    ((FileBrowserActivity) activity).showDownRedDot();
                }
                break;
        }

        activity.onTaskFinished(6);
        activity.showToast(result);
    }

    /**
     * 新建文件夹结果
     *
     * @param msg 收到的结果信息
     */
    public void onMakeFolderResult(Message msg) {

        Throwable cause = (Throwable) msg.obj;

        String warningMessage = "";
        switch (msg.arg1) {
            case 0:
                // The failure text is read as JSON. When the "result" field is "ERR_READ_ONLY",
                // the server's "errText" is shown in place of the local message. If the text is
                // not JSON or "result" is missing, the local message is shown.
                JSONObject json = null;
                try {
                    json = JSON.parseObject(DrasalioException.getJsonText(cause));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String result = json == null ? null : json.getString("result");
                if ("ERR_READ_ONLY".equals(result)) {
                    warningMessage = json.getString("errText");
                } else {
                    // Unlike the rename, move and delete failures, no cause message is appended
                    // here.
                    warningMessage = activity.getString(R.string.make_new_folder_failed);
                }
                Log.e(TAG, cause.getMessage());
                break;
            case 1:
                warningMessage = activity.getString(R.string.make_new_folder_success);
                break;
        }
        activity.onTaskFinished(1);
        activity.showToast(warningMessage);
    }

    /**
     * 重命名结果
     *
     * @param msg 收到的结果信息
     */
    public void onRenameResult(Message msg) {

        Throwable cause = (Throwable) msg.obj;
        String warningMessage = "";

        switch (msg.arg1) {
            case 0:
                // Same read-only check as the make-folder failure: a JSON result of ERR_READ_ONLY
                // shows the server's errText.
                JSONObject json = null;
                try {
                    json = JSON.parseObject(DrasalioException.getJsonText(cause));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String result = json == null ? null : json.getString("result");
                if ("ERR_READ_ONLY".equals(result)) {
                    warningMessage = json.getString("errText");
                } else {
                    // Otherwise rename_failed is formatted with the callback name from the message
                    // bundle; for a callback name a.txt the toast is that formatted line, a
                    // newline and the cause's message.
                    warningMessage = activity.getString(R.string.rename_failed, msg.getData().getString("extra_call_back_name"))
                            + " \n" + cause.getMessage();
                }
                Log.e(TAG, cause.getMessage());

                break;
            case 1:
                warningMessage = activity.getString(R.string.rename_success);
                break;
        }
        activity.onTaskFinished(4);
        activity.showToast(warningMessage);
    }

    @Override
    public void done(Result result) {
        // Called through the ICallback binder interface, so it may run off the UI thread; the work
        // goes to handler instead of touching the activity here.
        postResult(callbackType, callbackName, result);
    }

    /**
     * 移动文件结果
     *
     * @param msg 收到的结果信息
     */
    public void onMoveResult(Message msg) {

        Throwable cause = (Throwable) msg.obj;
        String warningMessage = "";
        switch (msg.arg1) {
            case 0:
                warningMessage = activity.getString(R.string.move_file_failed) + " \n"
                        + cause.getMessage();
                Log.e(TAG, cause.getMessage());
                break;
            case 1:
                warningMessage = activity.getString(R.string.move_file_success);
                break;
        }
        // Each result method passes its own type, the same number the handler switched on.
        activity.onTaskFinished(3);
        activity.showToast(warningMessage);
    }

    /**
     * 删除文件夹结果
     *
     * @param msg 收到的结果信息
     */
    public void onDeleteResult(Message msg) {

        Throwable cause = (Throwable) msg.obj;
        String warningMessage = "";

        switch (msg.arg1) {
            case 0:
                warningMessage = activity.getString(R.string.delete_failed) + " \n" + cause.getMessage();
                Log.e(TAG, cause.getMessage());
                break;
            case 1:
                warningMessage = activity.getString(R.string.delete_success);
                break;
        }

        activity.onTaskFinished(2);
        activity.showToast(warningMessage);
    }
}
