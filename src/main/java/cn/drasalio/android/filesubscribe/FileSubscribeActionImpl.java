/*
 * Queues file-subscription requests from binder callers and runs them one by one on the service's
 * common thread. Each public call builds a Message and hands it to addAction, which gives it a
 * rising id, stores it in mActionMap and posts an MSG_NEXT tick. Each tick takes the lowest
 * waiting id through nextAction, sends that request message to the same handler, and queues
 * another tick. doAction then runs the request against the account's API and reports a Result
 * through the callback. cancelAction can pull a request out of mActionMap only while it is still
 * waiting.
 */
package cn.drasalio.android.filesubscribe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.SparseArray;

import cn.drasalio.DrasalioAPI;
import cn.drasalio.android.ICallback;
import cn.drasalio.android.IDrasalioService;
import cn.drasalio.android.Result;
import cn.drasalio.android.DrasalioService;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.user.UserServiceImpl;

import com.drasalio.client.exception.DrasalioException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FileSubscribeActionImpl extends IFileSubscribeActionService.Stub implements IDrasalioService {

    private static final String TAG = "FileSubscribeActionImpl";
    /**
     * MSG_NEXT is only an internal tick. The other codes name the request kinds and are the what
     * values that doAction switches on.
     */
    private static final int MSG_NEXT = 1;
    private static final int MSG_SUBSCRIBE_FILE = 2;
    private static final int MSG_CANCEL_SUBSCRIBE = 3;
    private static final int MSG_UPDATE_SUBSCRIBE = 4;
    private static final int MSG_LIST_SUBSCRIBE = 5;
    private static final int MSG_GET_FILE_SUBSCRIBE = 6;
    private static final String EXTRA_FID = "extra_fid";
    private static final String EXTRA_FIDS = "extra_fids";
    private static final String EXTRA_ACCOUNT = "extra_account";
    private static final String EXTRA_ACTION = "extra_action";
    private static final String EXTRA_CHILD_ONLY = "extra_child_only";
    private DrasalioService mContext;

    private ActionHandler mActionHandler;
    /**
     * Last id handed out by addAction. It is pre-incremented from 0, so the first id is 1.
     */
    private int mLastId;
    /**
     * Id of the request most recently taken by nextAction. Every id up to it has already been
     * removed from mActionMap.
     */
    private int mCurrentId;
    /**
     * Requests waiting to run, keyed by action id. An entry leaves through nextAction or
     * cancelAction.
     */
    private SparseArray<Message> mActionMap;
    /**
     * Holds ids passed to cancelAction that were no longer in mActionMap and were not below
     * mCurrentId. doAction removes the entry for mCurrentId after each request.
     */
    private HashSet<Integer> mCanceledIDs;

    public FileSubscribeActionImpl(DrasalioService context) {
        mContext = context;
        mActionMap = new SparseArray<>();
        mCanceledIDs = new HashSet<>();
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
    public void onClearUserData(String account, boolean clearFileSubscribe){

    }

    @Override
    public long computeUserDataSize(String account){
        return 0;
    }

    @Override
    public long needKeepService(){
        return 0;
    }

    @Override
    public synchronized int subscribeFile(String account, long[] fids, int action, boolean childOnly, ICallback callback)
            throws RemoteException {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putString(EXTRA_ACCOUNT, account);
        data.putLongArray(EXTRA_FIDS, fids);
        data.putInt(EXTRA_ACTION, action);
        data.putBoolean(EXTRA_CHILD_ONLY, childOnly);
        message.setData(data);
        message.obj = callback;
        message.what = MSG_SUBSCRIBE_FILE;
        // The returned id is what the caller passes to cancelAction to drop the request before it
        // starts.
        return addAction(message);
    }


    /**
     * Returns null when the user service has no API for the account; doAction treats that as an
     * expired login.
     */
    private DrasalioAPI getApi(String account) {
        return mContext.getSubService(UserServiceImpl.class).getApi(account);
    }

    private void _doSubscribeFile(DrasalioAPI api, Bundle data, Result result) throws DrasalioException {
        long[] fids = data.getLongArray(EXTRA_FIDS);
        int action = data.getInt(EXTRA_ACTION);
        boolean childOnly = data.getBoolean(EXTRA_CHILD_ONLY);
        // result is left untouched, so success reaches the callback only as the absence of an
        // error.
        api.subscribeFile(fids, action, childOnly);
    }

    private void _doCancelSubscribe(DrasalioAPI api, Bundle data, Result result) throws DrasalioException {
        long fid = data.getLong(EXTRA_FID);
        int action = data.getInt(EXTRA_ACTION);
        api.cancelSubscribe(fid, action);
    }

    private void _doUpdateSubscribe(DrasalioAPI api, Bundle data, Result result) throws DrasalioException {
        long fid = data.getLong(EXTRA_FID);
        int action = data.getInt(EXTRA_ACTION);
        boolean childOnly = data.getBoolean(EXTRA_CHILD_ONLY);
        api.updateSubscribe(fid, action, childOnly);
    }

    private void _doListSubscribe(DrasalioAPI api, Bundle data, Result result) throws DrasalioException {
        // The list goes under the key "files" as a Parcelable list. FileInfo must therefore be
        // Parcelable for the Bundle to cross the binder.
        ArrayList<FileInfo> fileInfos = api.listSubscribe();
        Bundle resultData = new Bundle();
        resultData.putParcelableArrayList("files", fileInfos);
        result.setResult(resultData);
    }

    private void _doGetFileSubscribe(DrasalioAPI api, Bundle data, Result result) throws DrasalioException {
        long fid = data.getLong(EXTRA_FID);
        FileSubscribeInfo info = api.getFileSubscribe(fid);
        Bundle resultData = new Bundle();
        // The single subscription record is stored under "file" and is rebuilt on the other side
        // through FileSubscribeInfo.CREATOR.
        resultData.putParcelable("file", info);
        result.setResult(resultData);
    }

    @Override
    public synchronized int getFileSubscribe(String account, long fid, ICallback callback)
            throws RemoteException {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putString(EXTRA_ACCOUNT, account);
        data.putLong(EXTRA_FID, fid);
        message.setData(data);
        message.obj = callback;
        message.what = MSG_GET_FILE_SUBSCRIBE;
        return addAction(message);
    }

    @Override
    public synchronized int cancelSubscribe(String account, long fid, int action, ICallback callback)
            throws RemoteException {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putString(EXTRA_ACCOUNT, account);
        data.putLong(EXTRA_FID, fid);
        data.putInt(EXTRA_ACTION, action);
        message.setData(data);
        message.obj = callback;
        message.what = MSG_CANCEL_SUBSCRIBE;
        return addAction(message);
    }

    @Override
    public synchronized int updateSubscribe(String account, long fid, int action, boolean childOnly, ICallback callback)
            throws RemoteException {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putString(EXTRA_ACCOUNT, account);
        data.putLong(EXTRA_FID, fid);
        data.putInt(EXTRA_ACTION, action);
        data.putBoolean(EXTRA_CHILD_ONLY, childOnly);
        message.setData(data);
        message.obj = callback;
        message.what = MSG_UPDATE_SUBSCRIBE;
        return addAction(message);
    }

    @Override
    public synchronized int listSubscribe(String account, ICallback callback)
            throws RemoteException {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putString(EXTRA_ACCOUNT, account);
        message.setData(data);
        message.obj = callback;
        message.what = MSG_LIST_SUBSCRIBE;
        return addAction(message);
    }

    /**
     * The method runs under the object's lock, so the synchronized entry points such as
     * subscribeFile wait until the current request and its callback finish.
     */
    private synchronized void doAction(Message message) {
        Result result = new Result();
        Bundle data = message.getData();
        // With no Bundle the callback is never called.
        if (data == null)
            return;
        ICallback callback = null;
        if (message.obj instanceof ICallback)
            callback = (ICallback) message.obj;
        String account = data.getString(EXTRA_ACCOUNT);
        DrasalioAPI api = getApi(account);
        try {
            // With no API the account is marked expired, and the exception is thrown only so that
            // the catch below turns it into the Result error sent to the callback.
            if (api == null) {
                accountExpired(account);
                throw new DrasalioException(DrasalioException.AUTHORIZATION_EXPIRED_CODE,
                        "Token expired, please login again!");
            }
            switch (message.what) {
                case MSG_SUBSCRIBE_FILE:
                    _doSubscribeFile(api, data, result);
                    break;
                case MSG_CANCEL_SUBSCRIBE:
                    _doCancelSubscribe(api, data, result);
                    break;
                case MSG_UPDATE_SUBSCRIBE:
                    _doUpdateSubscribe(api, data, result);
                    break;
                case MSG_LIST_SUBSCRIBE:
                    _doListSubscribe(api, data, result);
                    break;
                case MSG_GET_FILE_SUBSCRIBE:
                    _doGetFileSubscribe(api, data, result);
                    break;
            }
        } catch (DrasalioException e) {
            Log.e(TAG, "meet exception when do action ", e);
            result.setError(e);
            e.printStackTrace();
        }
        try {
            // Clears any cancel record for the request that just ran, so the set does not keep ids
            // that are already done.
            mCanceledIDs.remove(mCurrentId);
            if (callback != null) {
                callback.done(result);
            }

        } catch (RemoteException e) {
            Log.e(TAG, "meet exception when done action ", e);
            e.printStackTrace();
        }
    }

    private void accountExpired(String account) {
        mContext.getSubService(UserServiceImpl.class).authExpired(account);
    }

    /**
     * Ids rise by one per call. Removing any pending MSG_NEXT before sending one keeps this method
     * from piling up ticks: three calls made before the looper runs give ids 1, 2 and 3 but only
     * one tick from here. The handler's own re-sent ticks then drain the rest.
     */
    private synchronized int addAction(Message msg) {
        int actionId = ++mLastId;
        mActionMap.put(actionId, msg);
        Handler handler = getHandler();
        handler.removeMessages(MSG_NEXT);
        handler.sendEmptyMessage(MSG_NEXT);
        return actionId;
    }

    /**
     * Advances mCurrentId one step at a time, removing each id, until it finds a stored message or
     * the map is empty. Gaps left by cancelled ids are skipped: with 1, 2 and 3 queued and 2
     * cancelled, successive calls return 1 and then 3, leaving mCurrentId at 3. The size check
     * ends the loop, because every id still in the map is above mCurrentId and at most mLastId.
     */
    private synchronized Message nextAction() {
        Message msg = null;
        while (msg == null && mActionMap.size() > 0) {
            msg = mActionMap.get(++mCurrentId);
            mActionMap.remove(mCurrentId);
        }
        return msg;
    }

    /**
     * Returns true only when the request was still waiting. In that case it is removed and its
     * Message recycled, so it never runs. A false return means the id was unknown or had already
     * been taken by nextAction.
     */
    @Override
    public synchronized boolean cancelAction(int actionId) throws RemoteException {
        boolean ret;
        Message msg = mActionMap.get(actionId);
        if (msg == null) {
            ret = false;
        } else {
            ret = true;
        }
        if (ret) {
            mActionMap.remove(actionId);
            msg.recycle();
        } else if (actionId >= mCurrentId) {
            mCanceledIDs.add(actionId);
        }
        return ret;
    }

    /**
     * Lazily binds the handler to the common thread's looper. It is synchronized because addAction
     * reaches it from binder threads.
     */
    private synchronized Handler getHandler() {
        if (mActionHandler == null)
            mActionHandler = new ActionHandler(mContext.getCommonThread().getLooper());
        return mActionHandler;
    }


    class ActionHandler extends Handler {
        public ActionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Each tick forwards one waiting request and queues the next tick behind it. When
            // nextAction returns null no new tick is sent, and the chain stops until addAction
            // posts one.
            switch (msg.what) {
                case MSG_NEXT:
                    Message message = nextAction();
                    if (message != null) {
                        // This is the Message stored by addAction and never sent before, so it can
                        // be enqueued as is. Its what then routes it to doAction.
                        sendMessage(message);
                        sendEmptyMessage(MSG_NEXT);
                    }
                    break;
                case MSG_SUBSCRIBE_FILE:
                case MSG_CANCEL_SUBSCRIBE:
                case MSG_UPDATE_SUBSCRIBE:
                case MSG_LIST_SUBSCRIBE:
                case MSG_GET_FILE_SUBSCRIBE:
                    doAction(msg);
                    break;

            }

        }
    }
}
