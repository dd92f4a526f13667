/*
 * Callback passed to the remote action service for one path check or folder creation. It remembers
 * the parent fid, the path or name, and the action, so the activity can tell which step of its
 * folder walk has finished.
 */
package cn.drasalio.backup;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;
import cn.drasalio.android.file.FileInfo;

/**
 * Description: 备份|恢复中，文件操作的CallBack.
 */
public class BackupFileActionCallback extends ICallback.Stub {
    //检查文件路径
    public final static int ACTION_CHECK_PATH = 1;
    //创建文件夹
    public final static int ACTION_CREATE_DIR = 2;
    public final static int ACTION_UPLOAD = 3;
    public final static int ACTION_DOWNLOAD = 4;

    private BackupBasicActivity mContext;
    private long mDirFid;
    private String mPathOrName;
    private int mAction;

    public BackupFileActionCallback(BackupBasicActivity context, long dirFid, String pathOrName, int action){
        mContext = context;
        mDirFid = dirFid;
        mPathOrName = pathOrName;
        mAction = action;
    }

    @Override
    public void done(Result result) {
        // Success means only that the result carries no error object. A missing FileInfo is judged
        // separately below.
        boolean isSuccess = (result.getError() == null) ? true : false;
        switch (mAction){
            case ACTION_CHECK_PATH:
                FileInfo fi = mContext.parseCallbackResult(result);
                boolean isExists = isSuccess && fi != null;
                // A miss passes the original parent fid so onCheckPathDone can create the folder
                // under it.
                mContext.onCheckPathDone(isExists ? fi.fid : mDirFid, mPathOrName, isExists);
                break;
            case ACTION_CREATE_DIR:
                FileInfo fa = mContext.parseCallbackResult(result);
                mContext.onCreateFolderDone(mDirFid, mPathOrName, fa, isSuccess);
                break;
            default:
                break;
        }
    }
}
