/*
 * Uploads local files into one fixed top-level folder of the current account's storage, and
 * creates that folder first when it cannot be found. upload looks the folder up by path. If the
 * lookup succeeds, the folder's gid and fid go to doAddUploadTask; if it fails, createFolder makes
 * the folder and its callback queues the same upload. Both service calls are asynchronous, so
 * their results arrive in BasicCallback.updateUI rather than as return values.
 */
package cn.drasalio.android.offline;

import android.os.Bundle;
import android.os.RemoteException;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.log.Log;

import java.io.File;

/**
 * 离线文件帮助类
 */
public class OfflineFileHelper {
    private final String mRootName = "来自：Android";
    /**
     * The path form of the root folder is a separator followed by the name and is used for the
     * lookup by path, while createFolder passes the bare name.
     */
    private final String mRootPath = File.separator + mRootName;

    private BasicActivity mContext;

    public OfflineFileHelper(BasicActivity context) {
        mContext = context;
    }

    /**
     * Returns the FileInfo stored under the "files" key of the callback bundle, or null when the
     * result carries no bundle.
     */
    private FileInfo parseCallbackResult(Result result) {
        Bundle data = result.getBundle();
        FileInfo fileInfo = null;
        if (data != null)
            fileInfo = data.getParcelable("files");

        return fileInfo;
    }

    public void createFolder(final String[] filePaths) {
        try {
            // The folder is created with 0 for both numeric arguments. Files are uploaded into the
            // new folder only when the callback reports success; if creation fails, nothing is
            // uploaded.
            mContext.mActionService.createDir(mContext.getCurrentAccount(), 0, 0, mRootName, new BasicCallback(mContext) {
                @Override
                protected void updateUI(Result result) {
                    if (result.isSuccess()) {
                        FileInfo fileInfo = parseCallbackResult(result);
                        doAddUploadTask(fileInfo.gid, fileInfo.fid, filePaths, true);
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    protected void doAddUploadTask(long gid, long fid, String[] filePaths, boolean needOverwrite) {
        try {
            // The three booleans after the paths are passed as true, false and needOverwrite. Any
            // exception, a RemoteException included, is only logged.
            mContext.mTransService.addUploadTask(mContext.getCurrentAccount(),
                    gid, fid, filePaths, true, false, needOverwrite, null);
        } catch (Exception e) {
            Log.e(mContext.getClass().getName(), "add file upload operation failed", e);
        }
    }

    public void upload(String path, final String[] filePaths) {
        try {
            mContext.mActionService.getFileInfoByPath(path, 0, mRootPath, new BasicCallback(mContext) {
                @Override
                protected void updateUI(Result result) {
                    // Any error from the lookup, not only a missing folder, leads to createFolder.
                    boolean success = result.getError() == null;
                    if (success) {
                        FileInfo fileInfo = parseCallbackResult(result);
                        doAddUploadTask(fileInfo.gid, fileInfo.fid, filePaths, true);
                    } else
                        createFolder(filePaths);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
