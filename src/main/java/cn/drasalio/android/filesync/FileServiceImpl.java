/*
 * Runs the file-sync sub-service. It answers the refresh action by building a FileSyncTask for the
 * target account and queueing it on a SyncTaskHandler that runs on the sub-service's handler
 * thread. The account that handler syncs for is kept in the "synced_account" preference. Account
 * changes, logins and data clearing compare against that value to stop the handler's tasks, ask
 * the provider to rebuild, or replace the handler with one for the new account. Tasks report back
 * through taskComplete, which forwards to whichever handler is current. needKeepService returns -1
 * instead of the base value while that handler is syncing.
 */
package cn.drasalio.android.filesync;

import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.drasalio.DrasalioAPI;
import cn.drasalio.android.AbsSubService;
import cn.drasalio.android.MidConstants;
import cn.drasalio.android.DrasalioProvider;
import cn.drasalio.android.DrasalioService;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.task.AbsScSyncTask;
import cn.drasalio.android.task.OnTaskCompleteListener;
import cn.drasalio.android.task.SyncTaskHandler;
import cn.drasalio.android.user.UserServiceImpl;
import cn.drasalio.android.utils.LangUtils;

import com.drasalio.client.exception.DrasalioException;

import java.util.Set;

public class FileServiceImpl extends AbsSubService implements OnTaskCompleteListener {

    public static final String ACTION_REFRESH = MidConstants.ACTION_REFRESH;

    public static final String EXTRA_ACCOUNT = "account";

    private static final String LOG_TAG = "FileServiceImpl";
    private static final boolean LOGV = false;

    /**
     * Filled lazily by getAccountService; it is not set in the constructor.
     */
    private UserServiceImpl mAccountService;

    public FileServiceImpl(DrasalioService service){
        // PREF_NAME is declared at the bottom of the class. It is a static constant, so it is
        // already available to this super call.
        super(service, PREF_NAME, true);
    }

    private static final String PREF_KEY_ACCOUNT = "synced_account";

    private void addTask(AbsScSyncTask task){
        mHandler.addTask(task);
    }

    /**
     * Looks the user sub-service up on first use and caches it, so later calls reuse the same
     * reference.
     */
    private UserServiceImpl getAccountService(){
        if(mAccountService == null){
            mAccountService = mService.getSubService(UserServiceImpl.class);
        }
        return mAccountService;
    }

    @Override
    protected Handler generateHandler(Looper looper) {

        // The first handler is built for the account saved at the last account change, or for null
        // when nothing has been saved yet.
        String account = mPreferences.getString(PREF_KEY_ACCOUNT, null);
        mHandler = new SyncTaskHandler(looper , mService, account);
        return mHandler;
    }

    @Override
    public DrasalioAPI getApi(String account) {
        return getAccountService().getApi(account);
    }

    @Override
    public void getNeedHandleAction(Set<String> actions) {
        actions.add(ACTION_REFRESH);
    }

    @Override
    public synchronized long needKeepService() {
        // Returns -1 while the current handler is syncing. Otherwise, including before any handler
        // exists, it defers to the base class.
        return (mHandler == null || !mHandler.isInSyncing()) ? super.needKeepService()
                : -1 ;
    }

    @Override
    public void onClearUserData(String account, boolean forever) {
        super.onClearUserData(account, forever);

        // A permanent clear ends here. Only a non-forever clear of the synced account stops the
        // handler's tasks and calls the provider's "rebuild".
        if(forever){
            return;
        }

        String syncAccount = mPreferences.getString(PREF_KEY_ACCOUNT, null);
        if(!TextUtils.equals(account, syncAccount)){
            return ;
        }
        mHandler.stopAll();
        DrasalioProvider.call(mResolver,  DrasalioProvider.getCallUri(), "rebuild", null, null);
    }

    @Override
    public void onComplete(AbsScSyncTask task, boolean success) {
        if(!success){
            return;
        }

        // Bits 4 and 2 of the sync mode decide whether a stop of that kind counts against success.
        // For example, mode 1 has neither bit, so only task.isSuccess() decides.
        int mode = task.getSyncMode();
        boolean stopByNet = (mode & 4) != 0 ;
        boolean stopByFloat = (mode & 2) != 0 ;
        if(task.isSuccess() && (!stopByNet || !task.isStopedByNet(4))
                && (!stopByFloat || !task.isStopedByNet(2))){
            Editor ed = mPreferences.edit();
            ed.apply();
        }
    }

    @Override
    public void onCurrentAccountChanged(String oldOne, String newOne) {
        super.onCurrentAccountChanged(oldOne, newOne);

        // An empty new account leaves both the stored synced account and the handler untouched.
        if(TextUtils.isEmpty(newOne)){
            return;
        }

        String syncAccount = mPreferences.getString(PREF_KEY_ACCOUNT, null);
        // The current account is read from the user service rather than taken from newOne.
        String nowAccount = getAccountService().getCurrentAccount();

        // When both a synced account and a different current account exist, the old account's sync
        // state is cleared first. That clear stops the handler and triggers the provider's
        // rebuild.
        if(!TextUtils.isEmpty(nowAccount) && !TextUtils.isEmpty(syncAccount)
                && !TextUtils.equals(nowAccount, syncAccount)){

            onClearUserData(syncAccount, false);

        }
        // The current account is stored even when it is empty. The comparison below still uses
        // syncAccount as it was read before this write.
        Editor ed = mPreferences.edit() ;
        ed.putString(PREF_KEY_ACCOUNT, nowAccount);
        ed.apply();

        Log.i(LOG_TAG, "onCurrentAccountChanged ");
        // A new handler takes the place of the old one on the same thread only when the account
        // changed; a synced account's handler has then been stopped above. For the same account
        // the handler stays, so its running tasks still report to it through taskComplete.
        if(!TextUtils.equals(nowAccount, syncAccount)){
            mHandler = new SyncTaskHandler(mHandlerThread.getLooper(), mService, nowAccount);
        }

    }

    @Override
    public void onDataCleared(String account) {
        super.onDataCleared(account);

        String syncAccount = mPreferences.getString(PREF_KEY_ACCOUNT, null);
        // An empty account is treated as a clear of everything, so the handler stops whichever
        // account it syncs.
        if(TextUtils.isEmpty(account)
                || TextUtils.equals(account, syncAccount)){
            mHandler.stopAll();
            Log.i(LOG_TAG, "onDataCleared ");
        }
    }

    @Override
    public void onLogined(String account) {
        super.onLogined(account);

        Log.i(LOG_TAG, "onLogined ");
        // A handler for a different account replaces the current one without stopping it. The
        // synced-account preference is not updated here.
        if(!TextUtils.equals(account, mPreferences.getString(PREF_KEY_ACCOUNT, null))){
            mHandler = new SyncTaskHandler(mHandlerThread.getLooper(), mService, account);
        }
    }

    @Override
    public void onReceiveAction(Intent intent) {

        if(intent == null){
            return;
        }
        Uri uri = intent.getData();
        String account = intent.getStringExtra(EXTRA_ACCOUNT);

        UserServiceImpl serv = getAccountService();
        String curAccount = serv.getCurrentAccount();

        // Without an account extra, the request targets the current account. If the user service
        // gives no API for the account, the request is dropped without a task.
        if(TextUtils.isEmpty(account)){
            account = curAccount;
        }
        if(serv.getApi(account) == null){
            return;
        }
        // The task gets no listener and sync mode 1, which sets neither bit 2 nor bit 4.
        FileSyncTask task = new FileSyncTask(this, account, uri, null, 1);
        // A request for an account other than the current one fails at once with an
        // authorization-expired error and is never queued. tryStop is then called on the service.
        if(!LangUtils.equals(account ,curAccount)) {
            task.startFailed(new DrasalioException(DrasalioException.AUTHORIZATION_EXPIRED_CODE,
                    "SyncInfo can't work for account " + account + " expected " + curAccount));
            Log.w(LOG_TAG, "The request target account isn't logined or current. Stop sync task.");
            mService.tryStop();
        }else{
            addTask(task);
        }
    }


    @Override
    public void taskComplete(AbsScSyncTask task, boolean sucess) {

        // Completion goes to the handler that is current at completion time. After an account
        // change, that can differ from the handler that queued the task.
        mHandler.taskCompleted(task, sucess);
    }

    private static final String PREF_NAME = "file_serv" ;
    private SyncTaskHandler mHandler;
}
