/*
 * Runs file-history requests that arrive through the binder interface on the service's common
 * thread. listFileHistory and restoreHistoryVersion pack their arguments into a Bundle, attach the
 * caller's ICallback as the message object and post the message to a lazily created ActionHandler.
 * The handler looks up the account's DrasalioAPI, runs the matching _do helper and hands the
 * Result to the callback. The IDrasalioService lifecycle hooks have empty bodies here.
 */
package cn.drasalio.android.filehistory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import cn.drasalio.DrasalioAPI;
import cn.drasalio.android.ICallback;
import cn.drasalio.android.IDrasalioService;
import cn.drasalio.android.Result;
import cn.drasalio.android.DrasalioService;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.user.UserServiceImpl;

import com.drasalio.client.exception.DrasalioException;

import java.util.ArrayList;
import java.util.Set;

public class FileHistoryActionImpl extends IFileHistoryActionService.Stub implements IDrasalioService {

    private static final String TAG = "FileHistoryActionImpl";
    private static final String EXTRA_ACCOUNT = "extra_account";
    private static final String EXTRA_FID = "extra_fid";
    private static final String EXTRA_GID = "extra_gid";
    private static final String EXTRA_MTIME = "extra_mtime";

    private static final int MSG_LIST_HISTORY = 1;
    private static final int MSG_RESTORE_HISTORY = 3;
    /**
     * Owning service; it supplies the common thread whose looper runs every request and the
     * UserServiceImpl sub-service that maps an account to its API.
     */
    private DrasalioService mContext;
    /**
     * Created on the first getHandler call, not in the constructor.
     */
    private ActionHandler mActionHandler;

    public FileHistoryActionImpl(DrasalioService context) {
        this.mContext = context;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onLogined(String account) {

    }

    @Override
    public void onLogout(String account) {

    }

    @Override
    public void onCurrentAccountChanged(String preAccount, String curAccount) {

    }

    @Override
    public void onNetChanged() {

    }

    @Override
    public void onReceiveAction(Intent intent) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onDataCleared(String account) {

    }

    @Override
    public void getNeedHandleAction(Set<String> actions){

    }

    @Override
    public void onClearUserData(String account, boolean clearFileHistory){

    }

    @Override
    public synchronized void listFileHistory(String account, long fid, long gid, ICallback callback)
            throws RemoteException {
        // Both entry points are synchronized, so two binder threads cannot both see mActionHandler
        // as null in getHandler and build two handlers.
        Message message = new Message();
        Bundle data = new Bundle();
        data.putString(EXTRA_ACCOUNT, account);
        data.putLong(EXTRA_FID, fid);
        data.putLong(EXTRA_GID, gid);
        message.setData(data);
        // The callback travels as msg.obj. handleMessage casts it back only if it is an ICallback,
        // so a null callback means the work runs but nobody is told.
        message.obj = callback;
        message.what = MSG_LIST_HISTORY;
        // Returns at once. The work and the callback happen later on the looper thread, in the
        // order the messages were queued.
        getHandler().sendMessage(message);
    }

    @Override
    public synchronized void restoreHistoryVersion(String account, long fid, long gid, long mtime, ICallback callback)
            throws RemoteException {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putString(EXTRA_ACCOUNT, account);
        data.putLong(EXTRA_FID, fid);
        data.putLong(EXTRA_GID, gid);
        data.putLong(EXTRA_MTIME, mtime);
        message.setData(data);
        message.obj = callback;
        message.what = MSG_RESTORE_HISTORY;
        getHandler().sendMessage(message);
    }

    private void _doListHistory(DrasalioAPI api, Bundle data, Result result) throws DrasalioException{
        long fid = data.getLong(EXTRA_FID);
        long gid = data.getLong(EXTRA_GID);
        ArrayList<FileHistoryInfo> historyInfoArrayList = api.listFileHistory(fid, gid);

        Bundle resultData = new Bundle();
        // The list is stored under the key "files" with putSerializable, so a reader must fetch it
        // with getSerializable under the same key.
        resultData.putSerializable("files", historyInfoArrayList);
        result.setResult(resultData);
    }

    /**
     * Nothing is written into result here, so on success the callback receives a Result that
     * carries no data, and failure shows up only as the error set in handleMessage.
     */
    private void _doRestoreHistory(DrasalioAPI api, Bundle bundle, Result result) throws DrasalioException {
        long fid = bundle.getLong(EXTRA_FID);
        long gid = bundle.getLong(EXTRA_GID);
        long mtime = bundle.getLong(EXTRA_MTIME);
        api.restoreFileHistory(fid, gid, mtime);
    }

    @Override
    public long computeUserDataSize(String account){
        return 0;
    }

    @Override
    public long needKeepService(){
        return 0;
    }

    /**
     * A null api is read as a lost login. The account is first marked expired through the user
     * service, then an AUTHORIZATION_EXPIRED_CODE exception is thrown, which handleMessage turns
     * into the error of the Result.
     */
    private void checkApi(UserServiceImpl userService, DrasalioAPI api, String account) throws DrasalioException {
        if (api == null) {
            userService.authExpired(account);
            throw new DrasalioException(DrasalioException.AUTHORIZATION_EXPIRED_CODE,
                    "Token expired, please login again!");
        }
    }

    private ActionHandler getHandler() {
        if (mActionHandler == null) {
            // Because the handler is bound to the common thread's looper, requests from this class
            // run one at a time on that thread.
            mActionHandler = new ActionHandler(mContext.getCommonThread().getLooper());
        }
        return mActionHandler;
    }

    class ActionHandler extends Handler {
        public ActionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Created before the try so that the same object reaches the callback on both the
            // success and the error path.
            Result result = new Result();
            Bundle data = msg.getData();
            String account = data.getString(EXTRA_ACCOUNT);
            ICallback callback = null;
            if (msg.obj instanceof ICallback)
                callback = (ICallback) msg.obj;
            UserServiceImpl userService = mContext.getSubService(UserServiceImpl.class);
            DrasalioAPI api = userService.getApi(account);
            try {

                checkApi(userService, api, account);
                // A message whose what matches neither case leaves result untouched, and the
                // callback is still called.
                switch (msg.what) {

                    case MSG_LIST_HISTORY:
                        _doListHistory(api, data, result);
                        break;
                    case MSG_RESTORE_HISTORY:
                        _doRestoreHistory(api, data, result);
                        break;
                }
            } catch (DrasalioException e) {
                Log.e(TAG, "meet exception when do action ", e);
                result.setError(e);
                e.printStackTrace();
            }
            // done fails with RemoteException when the caller's process or binder is gone. The
            // error is printed and the result is dropped.
            try {
                if (callback != null) {
                    callback.done(result);

                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
