/*
 * Syncs one folder listing for an account. The task is built from a FileReq parsed from the
 * request URI. When run, it fetches the folder's files through the account's API and hands them to
 * FileSyncHelper to write into the provider. Merging, sameness, hashing and the task key all
 * derive from the account and the request's fid, gid, parent and depth fields. Server errors lead
 * to deleting the local entry, marking the account expired, or keeping the exception in mError.
 */
package cn.drasalio.android.filesync;

import android.net.Uri;

import cn.drasalio.DrasalioAPI;
import cn.drasalio.android.AbsSubService;
import cn.drasalio.android.FileReq;
import cn.drasalio.android.DrasalioProvider;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.task.AbsScSyncTask;
import cn.drasalio.android.task.DBTaskModel;
import cn.drasalio.android.task.OnTaskCompleteListener;
import cn.drasalio.android.user.UserServiceImpl;
import cn.drasalio.android.utils.LangUtils;

import com.drasalio.client.exception.DrasalioException;

import java.util.ArrayList;
import java.util.Collection;

public class FileSyncTask extends AbsScSyncTask {

    private static final String LOG_TAG = "FileSyncTask" ;
    public FileSyncTask(AbsSubService service, String account, Uri uri,
                        OnTaskCompleteListener listener, int syncMode) {
        // generateDBTask is static because it runs inside the super call, before this instance's
        // fields exist.
        super(service, account, uri, listener, generateDBTask(new FileReq(uri)), syncMode);
        mHelper = new FileSyncHelper(mContext);
    }

    private void accountExpired(String account){
        UserServiceImpl userService = mSyncService.mService.getSubService(UserServiceImpl.class);
        userService.authExpired(account);
    }

    private static DBTaskModel generateDBTask(FileReq req){
        long fid = req.fid;
        return new DBTaskModel(fid, 1, null);
    }

    @Override
    protected boolean canMerge(AbsScSyncTask task) {

        boolean can = super.canMerge(task);
        if(!can){
            return false;
        }
        // Beyond the base check, merging needs another FileSyncTask with the same fid and the same
        // starting depth. The ending depths may differ.
        if(task ==null || !(task instanceof FileSyncTask)){
            return false;
        }
        FileReq targetReq = task.mReq;
        return LangUtils.equals(mReq.fid , targetReq.fid) && (mReq.depthFrom == targetReq.depthFrom);
    }

    @Override
    public String getTaskKey() {
        // The key joins account, fid, gid and parent. For example, account "a" with fid 12, gid 3
        // and parent 4 gives "a@12_3_4". The depths are not part of it.
        return mAccount + "@" + mReq.fid + "_" + mReq.gid + "_" + mReq.parent ;
    }

    @Override
    public int hashCode() {

        // The hash starts from 17 and mixes in account, fid and depthFrom only. gid, parent and
        // depthTo are left out.
        int hc = 17;

        hc = LangUtils.hashCode(hc, mAccount);
        hc = LangUtils.hashCode(hc, mReq.fid);
        hc = LangUtils.hashCode(hc, mReq.depthFrom);

        return hc ;
    }

    @Override
    protected boolean isSame(AbsScSyncTask task) {
        if(task ==null){
            return false;
        }
        if( !(task instanceof FileSyncTask)){
            return false;
        }
        FileReq targetReq = task.mReq;
        // Same means mergeable and also equal in depthTo. The depthFrom test repeats what canMerge
        // already checked.
        return canMerge(task) && (mReq.depthFrom == targetReq.depthFrom)
                && (mReq.depthTo == targetReq.depthTo) ;
    }

    @Override
    protected Collection<AbsScSyncTask> onExpand() {

        // A cancelled task yields null. Otherwise the result is an empty list, so this method adds
        // no subtasks.
        if(isCanceled()){
            return null;
        }
        return new ArrayList<AbsScSyncTask>() ;
    }

    @Override
    protected void onPrepareExpand(AbsScSyncTask task) {
        super.onPrepareExpand(task);
    }

    @Override
    public void run() {
        super.run();

        DrasalioAPI api = onPrepare();
        // Without an API from onPrepare, the task returns before the try. In that case neither the
        // state change nor setFuture(null) in finally runs.
        if(api == null){
            return;
        }
        try {
            int type = mDBTask.getInt("type");
            boolean result = false;
            // Only type 1 fetches anything; any other type leaves result false. The list is
            // written under a FileInfo that carries only the request's fid, gid and parent, so
            // handleDrasalioFile compares it against that folder's local children.
            if(type == 1){

                ArrayList<FileInfo> list = api.getAllFilesList(mReq.gid, mReq.fid, 0, 0);
                // A cancel after the fetch, or a null list, skips the write, and mSuccess stays
                // false.
                if(!isCanceled() && list != null){
                    FileInfo my = new FileInfo();
                    my.fid = mReq.fid;
                    my.gid = mReq.gid;
                    my.parent = mReq.parent;
                    result = mHelper.handleDrasalioFile(FileSyncHelper.createRequest(my, list));
                }

            }
            mSuccess = result ;
        } catch (Exception e) {
            // Not-found and forbidden errors both make the provider's "delete" call remove the
            // local entry by fid. An expired authorization marks the account expired. In neither
            // case is mError set; only other exceptions are kept there.
            if( e instanceof DrasalioException
                    && (((DrasalioException) e).getErrorCode() == DrasalioException.FILE_NOT_EXIST_CODE
                    || ((DrasalioException) e).getErrorCode() == DrasalioException.FORBIDDEN_CODE ) ){
                Log.w(LOG_TAG, "Target file/folder not exist.", e);
                DrasalioProvider.call(mContext.getContentResolver(), DrasalioProvider.getCallUri(),
                        "delete", ""+mReq.fid, null);
            }else if(e instanceof DrasalioException
                    && ((DrasalioException) e).getErrorCode() == DrasalioException.AUTHORIZATION_EXPIRED_CODE){
                accountExpired(mAccount);
            }else{
                mError = e;
                Log.w(LOG_TAG, "Meet exception when sync file info ", e);
            }
        }finally {
            // Once the try has been entered, the state always changes to 7 and the future is
            // cleared, whatever the outcome.
            changeState( 7, this );
            setFuture(null);
        }
    }

    private FileSyncHelper mHelper;
}
