/*
 * Base activity for backup and recovery screens: it makes sure a three-level remote folder chain
 * exists, then hands the last folder's fid to the subclass. It also relays task-stage messages to
 * subclass hooks on the main thread. Walking the chain alternates between checkPath and
 * createFolder. Each request returns through BackupFileActionCallback into onCheckPathDone or
 * onCreateFolderDone, which starts the next request. A failed folder creation posts
 * MSG_ACTION_END. A failed remote call posts MSG_ACTION_ERROR with the exception in obj.
 */
package cn.drasalio.backup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.log.Log;

import java.io.File;

/*
 * Description: 文件备份恢复操作的Root类
 */
public abstract class BackupBasicActivity extends BasicActivity{
    /**
     * 备份|恢复 任务的模式：Backup备份；Recovery恢复。
     * 默认为Backup
     */
    public enum BackupModel {
        Backup,
        Recovery
    }

    private static final String TAG = "BackupBasicActivity";

    //备份|恢复 任务准备
    public static final int MSG_ACTION_PREPARE = 1;
    //备份|恢复 开始
    public static final int MSG_ACTION_START = 2;
    //备份|恢复 取消
    public static final int MSG_ACTION_CANCEL = 3;
    //备份|恢复 完成
    public static final int MSG_ACTION_DONE = 4;
    //备份|恢复 结束
    public static final int MSG_ACTION_END = 5;
    //备份|恢复 过程中发生错误
    public static final int MSG_ACTION_ERROR = 6;

    /**
     * These two names form the top two folder levels. The paths below are built from them and
     * compared by equals with callback arguments, so changing one changes which branch the chain
     * walk takes.
     */
    protected final String mRootName = "隐身侠轻加密云盘";
    protected final String mRootName1 = "来自：Android";
    protected final String mRootPath = File.separator + mRootName;
    protected final String mRootPath1 = mRootPath + File.separator + mRootName1;

    /**
     * Stays empty until onCreate fills it from getBackupFolderName.
     */
    protected String mParentName = "";
    protected String mParentPath = "";

    protected BackupModel mCurrentModel = BackupModel.Backup;
    protected boolean mIsTasKRunning = false;
    /**
     * Created in onCreate on the main looper, so the on*Action hooks run on the UI thread
     * whichever thread posts the message.
     */
    protected BackupActionHandler mBackupHanlder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs inside the subclass's super.onCreate call, so getBackupFolderName must answer
        // before the subclass's own onCreate body has run. For example, a name of "Photos" with
        // "/" as separator gives a parent path of the root path, then "/", the second name, "/",
        // then "Photos".
        mParentName = getBackupFolderName();
        mParentPath = mRootPath1 + File.separator + mParentName;
        mBackupHanlder = new BackupActionHandler(this);
    }

    /**
     * 得到当前任务 模式
     * @return 返回备份|恢复模式
     */
    public BackupModel getCurrentModel(){
        return mCurrentModel;
    }

    /**
     * 设置当前任务 模式
     */
    public void setCurrentModel(BackupModel model){
        mCurrentModel = model;
    }

    /**
     * The subclass names the third-level folder and receives that folder's fid once it is found or
     * created.
     */
    protected abstract String getBackupFolderName();
    protected abstract void onBackupFolderReady(long folderFid);

    /**
     * Each hook matches one MSG_ACTION_* code and is called from
     * BackupActionHandler.handleMessage.
     */
    protected abstract void onPrepareAction(Message msg);
    protected abstract void onStartAction(Message msg);
    protected abstract void onCancelAction(Message msg);
    protected abstract void onActionDone(Message msg);
    protected abstract void onActionEnd(Message msg);
    protected abstract void onActionError(Message msg);

    /**
     * On a hit, fid is the found folder's fid and becomes the parent for checking the next level.
     * On a miss, fid is the parent fid the check was made with, and the folder is created there.
     * For example, a miss on mRootPath creates mRootName, and onCreateFolderDone then checks
     * mRootPath1 under the new fid. Paths matching none of the three levels are ignored.
     */
    protected void onCheckPathDone(long fid, String filePath, boolean isExists) {
        Log.i(TAG, "onCheckPathDone " + fid+"|"+filePath+"|"+isExists);
        if (filePath.equals(mRootPath)) {
            if (isExists) {
                checkPath(fid, mRootPath1);
            } else {
                createFolder(fid, mRootName);
            }
        } else if (filePath.equals(mRootPath1)) {
            if (isExists) {
                checkPath(fid, mParentPath);
            } else {
                createFolder(fid, mRootName1);
            }
        } else if (filePath.equals(mParentPath)) {
            if (isExists) {
                onBackupFolderReady(fid);
            } else {
                createFolder(fid, mParentName);
            }
        }
    }

    /**
     * Created folders are matched by name, not path. A subclass folder name equal to one of the
     * two root names would therefore be taken as that higher level.
     */
    protected void onCreateFolderDone(long dirFid, String fileName, FileInfo info, boolean isSuccess) {
        Log.i(TAG, "onCreateFolderDone " + dirFid+"|"+fileName+"|"+isSuccess);
        if (fileName.equals(mRootName1)) {
            if (isSuccess) {
                checkPath(info.fid, mParentPath);
            } else {
                // Removing any queued MSG_ACTION_END before sending keeps at most one such message
                // pending.
                mBackupHanlder.removeMessages(MSG_ACTION_END);
                mBackupHanlder.sendEmptyMessage(MSG_ACTION_END);
            }
        } else if (fileName.equals(mRootName)) {
            if (isSuccess) {
                checkPath(info.fid, mRootPath1);
            } else {
                mBackupHanlder.removeMessages(MSG_ACTION_END);
                mBackupHanlder.sendEmptyMessage(MSG_ACTION_END);
            }
        } else if (fileName.equals(mParentName)) {
            if (isSuccess) {
                onBackupFolderReady(info.fid);
            } else {
                mBackupHanlder.removeMessages(MSG_ACTION_END);
                mBackupHanlder.sendEmptyMessage(MSG_ACTION_END);
            }
        } else {
            onOtherFileCreateDone(dirFid, fileName, info, isSuccess);
        }
    }

    /**
     * Empty by default. Subclasses override it to react to folders they create with names outside
     * the chain.
     */
    protected void onOtherFileCreateDone(long dirFid, String fileName, FileInfo info, boolean isSuccess){

    }

    /**
     * Reads the FileInfo stored under "files". A null bundle is replaced by an empty one, so the
     * result is null instead of a NullPointerException.
     */
    public FileInfo parseCallbackResult(Result result){
        Bundle bundle = result.getBundle();
        if(bundle == null)
            bundle = new Bundle();
        return (FileInfo) bundle.getParcelable("files");
    }

    /**
     * The answer comes back through BackupFileActionCallback to onCreateFolderDone with the same
     * dirFid and name.
     */
    protected void createFolder(long dirFid, String folderName){
        Log.i(TAG, "createFolder "+dirFid+"|"+folderName);
        try {
            BackupFileActionCallback createFolderCallback = new BackupFileActionCallback(this, dirFid,
                    folderName, BackupFileActionCallback.ACTION_CREATE_DIR);
            mActionService.createDir(getCurrentAccount(), 0, dirFid, folderName, createFolderCallback);
        } catch (RemoteException e) {
            Message msg = new Message();
            msg.obj = e;
            msg.what = MSG_ACTION_ERROR;
            mBackupHanlder.sendMessage(msg);
            Log.e(TAG, "meet exception when createFolder ", e);
            e.printStackTrace();
        }
    }

    /**
     * Any exception here, not only RemoteException, becomes MSG_ACTION_ERROR. dirFid travels with
     * the callback so that a miss can report the parent under which to create the folder.
     */
    protected void checkPath(long dirFid, String path){
        Log.i(TAG, "checkPath "+path);
        try{
            // Ensures a leading separator, so "Photos" is sent as "/Photos". That prefixed form is
            // what onCheckPathDone later compares.
            if (!path.startsWith(File.separator)) {
                path = File.separator + path;
            }
            BackupFileActionCallback checkPathCallback = new BackupFileActionCallback(this, dirFid,
                    path, BackupFileActionCallback.ACTION_CHECK_PATH);
            mActionService.getFileInfoByPath(getCurrentAccount(), 0, path, checkPathCallback);
        } catch (Exception e) {
            Message msg = new Message();
            msg.obj = e;
            msg.what = MSG_ACTION_ERROR;
            mBackupHanlder.sendMessage(msg);
            Log.e(TAG, "meet exception when checkPath ", e);
            e.printStackTrace();
        }
    }
    
    /**
     * Posting through runOnUiThread lets any thread, such as a service callback, show a toast.
     */
    protected void showMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMsgToast(msg);
            }
        });
    }

    public class BackupActionHandler extends Handler {
        private BackupBasicActivity mContext;

        private BackupActionHandler(Looper looper) {
            super(looper);
        }

        public BackupActionHandler(BackupBasicActivity context) {
            this(context.getMainLooper());
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes outside the six MSG_ACTION_* values fall through to default and trigger no
            // hook.
            switch (msg.what) {
                case MSG_ACTION_PREPARE :
                    mContext.onPrepareAction(msg);
                    break;
                case MSG_ACTION_START :
                    mContext.onStartAction(msg);
                    break;
                case MSG_ACTION_CANCEL :
                    mContext.onCancelAction(msg);
                    break;
                case MSG_ACTION_DONE :
                    mContext.onActionDone(msg);
                    break;
                case MSG_ACTION_END :
                    mContext.onActionEnd(msg);
                    break;
                case MSG_ACTION_ERROR :
                    mContext.onActionError(msg);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
