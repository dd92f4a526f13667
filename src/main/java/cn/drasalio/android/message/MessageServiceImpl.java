/*
 * Queues message requests that arrive through IMessageActionService and runs them one at a time on
 * the service's common thread. Each request method packs its arguments into a Bundle inside a
 * Message, stores it in mActionMap under a fresh id from addAction, and returns that id; addAction
 * also posts MSG_NEXT. ActionHandler answers MSG_NEXT by taking the next stored Message through
 * nextAction and sending it to itself. When that action Message is handled, doAction resolves the
 * account's API, runs the matching call, passes the Result to the callback, and MSG_NEXT is posted
 * again. onCreate sets both id counters to -1, so the first id handed out is 0 and the first
 * nextAction lookup is also 0.
 */
package cn.drasalio.android.message;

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
import cn.drasalio.android.log.Log;
import cn.drasalio.android.user.UserServiceImpl;

import com.drasalio.client.exception.DrasalioException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MessageServiceImpl extends IMessageActionService.Stub implements IDrasalioService {

    /**
     * MSG_NEXT asks the handler to pull the next queued action. The other codes are the what
     * values of queued Messages and select the API call in doAction.
     */
    private static final int MSG_NEXT = 1;

    private static final int MSG_GETUNREADCNT = 2;
    private static final int MSG_LISTMESSAGE = 3;
    private static final int MSG_GETMESSAGE = 4;
    private static final int MSG_SETREAD = 5;
    private static final int MSG_REMOVEMESSAGE = 6;

    private static final String EXTRA_ACCOUNT = "extra_account";

    private static final String EXTRA_MSGID = "extra_msgid";
    private static final String EXTRA_IS_READ = "extra_is_read";
    private static final String EXTRA_PAGEINDEX = "extra_pageindex";
    private static final String EXTRA_PAGESIZE = "extra_pagesize";
    private static final String EXTRA_MSGIDS = "extra_msgids";
    private static final String TAG = MessageServiceImpl.class.getSimpleName();
    private DrasalioService mContext;
    private ActionHandler mActionHandler;
    /**
     * Pending actions keyed by id. An entry leaves the map when nextAction takes it or
     * cancelAction removes it.
     */
    private SparseArray<Message> mActionMap;
    /**
     * Records ids that cancelAction was asked about while they were no longer pending and not
     * below mCurrentId. doAction removes mCurrentId from this set when it finishes.
     */
    private HashSet<Integer> mCanceldIDs = new HashSet();
    /**
     * Id of the action most recently taken by nextAction; mLatestId is the id most recently
     * assigned by addAction.
     */
    private int mCurrentId;
    private int mLatestId;

    public MessageServiceImpl(DrasalioService context) {
        mContext = context;
        mActionMap = new SparseArray();
    }

    private void _doGetMessage(DrasalioAPI api, Bundle data, Result result) throws DrasalioException {
        // -1 marks a missing id. The method returns without setting anything, and the callback
        // still receives the untouched Result.
        long msgid = data.getLong(EXTRA_MSGID, -1);
        if (msgid == -1) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("file", api.getMessage(msgid));
        result.setResult(bundle);
    }

    private void _doGetUnreadCnt(DrasalioAPI api, Bundle data, Result result) throws DrasalioException {
        int cnt = api.getUnreadCnt();
        Bundle bundle = new Bundle();
        bundle.putInt("file", cnt);
        result.setResult(bundle);
    }

    private void _doListMessage(DrasalioAPI api, Bundle data, Result result) throws DrasalioException {
        boolean isRead = data.getBoolean(EXTRA_IS_READ, false);
        // These defaults, page size 20 and index 1, apply only when a key is absent from the
        // Bundle.
        int pageSize = data.getInt(EXTRA_PAGESIZE, 20);
        int pageIndex = data.getInt(EXTRA_PAGEINDEX, 1);
        Bundle bundle = new Bundle();
        ArrayList<MessageInfo> lst = api.listMessage(isRead, pageIndex, pageSize);
        bundle.putParcelableArrayList("files", lst);
        result.setResult(bundle);
    }

    private void _doRemoveMessage(DrasalioAPI api, Bundle data, Result result)
            throws DrasalioException {
        // A null array makes no server call; the same rule holds in _doSetRead.
        long[] msgids = data.getLongArray(EXTRA_MSGIDS);
        if (msgids == null) {
            return;
        }
        api.removeMessage(msgids);
    }

    private void _doSetRead(DrasalioAPI api, Bundle data, Result result) throws DrasalioException {
        long[] msgids = data.getLongArray(EXTRA_MSGIDS);
        if (msgids == null) {
            return;
        }
        api.setRead(msgids);
    }

    private void accountExpired(String account) {
        UserServiceImpl userService = mContext.getSubService(UserServiceImpl.class);
        userService.authExpired(account);
    }

    private int addAction(Message message) {
        int next;
        // The id increment and map insert happen under one lock, so concurrent callers get
        // distinct ids. Removing MSG_NEXT before sending it keeps at most one queued from here:
        // three quick calls leave ids 0, 1 and 2 in the map and one MSG_NEXT.
        synchronized (this) {
            next = mLatestId + 1;
            mLatestId = next;
            mActionMap.put(next, message);
            getHandler().removeMessages(MSG_NEXT);
            getHandler().sendEmptyMessage(MSG_NEXT);
        }
        return next;
    }

    private void doAction(Message actionMsg, boolean isFileAction) {
        Result result = new Result();
        Bundle data = actionMsg.getData();
        // Without data the method returns early, and the callback is never called for this action.
        if (data == null) {
            return;
        }
        ICallback cb = null;
        if (actionMsg.obj instanceof ICallback) {
            cb = (ICallback) actionMsg.obj;
        }
        String account = data.getString(EXTRA_ACCOUNT);
        DrasalioAPI api = getApi(account);
        try {
            // With no API for the account, the user service is told the authorization expired. The
            // thrown exception then becomes the callback's error result.
            if (api == null) {
                accountExpired(account);
                throw new DrasalioException(DrasalioException.AUTHORIZATION_EXPIRED_CODE, "Token expired, please login again!");
            }
            // A what value that matches no case leaves the Result unchanged.
            switch (actionMsg.what) {
                case MSG_GETUNREADCNT:
                    _doGetUnreadCnt(api, data, result);
                    break;
                case MSG_LISTMESSAGE:
                    _doListMessage(api, data, result);
                    break;
                case MSG_GETMESSAGE:
                    _doGetMessage(api, data, result);
                    break;
                case MSG_SETREAD:
                    _doSetRead(api, data, result);
                    break;
                case MSG_REMOVEMESSAGE:
                    _doRemoveMessage(api, data, result);
                    break;
            }
        } catch (DrasalioException e) {
            Log.e(TAG, "meet exception when do action ", e);
            result.setError(e);
            e.printStackTrace();
        }
        try {
            mCanceldIDs.remove(mCurrentId);
            // With no callback the Result is simply dropped. A RemoteException from the client is
            // only logged.
            if (cb != null) {
                cb.done(result);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "meet exception when done action ", e);
            e.printStackTrace();
        }
    }

    private DrasalioAPI getApi(String account) {
        UserServiceImpl userService = mContext.getSubService(UserServiceImpl.class);
        return userService.getApi(account);
    }

    /**
     * Synchronized so only one handler is created, bound to the common thread's looper. Every
     * action therefore runs on that single thread.
     */
    private synchronized Handler getHandler() {
        if (mActionHandler == null) {
            mActionHandler = new ActionHandler(mContext.getCommonThread().getLooper());
        }
        return mActionHandler;
    }

    private synchronized Message nextAction() {
        Message message = null;
        // Advances mCurrentId and takes that id's entry, skipping ids with no entry, until a
        // Message is found or the map is empty. For example, with ids 0, 1 and 2 queued and 1
        // cancelled, the call after 0 reads 1 as null and returns 2.
        while (message == null && mActionMap.size() > 0) {
            message = mActionMap.get(++mCurrentId);
            mActionMap.remove(mCurrentId);
        }
        return message;
    }

    /**
     * A pending action is removed, its Message recycled, and true is returned. Otherwise the id is
     * recorded in mCanceldIDs only if it is at or past mCurrentId, and false is returned. With
     * mCurrentId at 3, cancelAction(3) is recorded while cancelAction(1) is not.
     */
    public synchronized boolean cancelAction(int actionId) {
        Message message = mActionMap.get(actionId);
        boolean exist = false;
        if (message != null) {
            exist = true;
        }
        if (exist) {
            mActionMap.remove(actionId);
            message.recycle();
        } else {
            if (actionId >= mCurrentId) {
                mCanceldIDs.add(actionId);
            }
        }
        return exist;
    }

    public long computeUserDataSize(String account) {
        return 0;
    }

    public synchronized int getMessage(String account, long msgid, ICallback callback) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACCOUNT, account);
        bundle.putLong(EXTRA_MSGID, msgid);
        message.what = MSG_GETMESSAGE;
        message.setData(bundle);
        message.obj = callback;
        return addAction(message);
    }

    public void getNeedHandleAction(Set<String> actions) {
    }

    /**
     * Each request method follows this shape: account and arguments go into the Bundle, what
     * selects the call, obj carries the callback, and the id from addAction is returned to the
     * client.
     */
    public int getUnreadCnt(String account, ICallback callback) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACCOUNT, account);
        message.what = MSG_GETUNREADCNT;
        message.setData(bundle);
        message.obj = callback;
        return addAction(message);
    }

    public int listMessage(String account, boolean isRead, int pageIndex, int pageSize, ICallback callback) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACCOUNT, account);
        bundle.putBoolean(EXTRA_IS_READ, isRead);
        bundle.putInt(EXTRA_PAGEINDEX, pageIndex);
        bundle.putInt(EXTRA_PAGESIZE, pageSize);
        message.what = MSG_LISTMESSAGE;
        message.setData(bundle);
        message.obj = callback;
        return addAction(message);
    }

    public long needKeepService() {
        return 0;
    }

    public void onClearUserData(String account, boolean removeAllData) {
    }

    public void onCreate() {

        // Both counters start at -1, so the first addAction yields 0, the same id nextAction reads
        // first.
        mCurrentId = -1;
        mLatestId = -1;
    }

    public void onCurrentAccountChanged(String newAccount, String oldAccount) {
    }

    public void onDataCleared(String account) {
    }

    public void onDestroy() {

    }

    public void onLogined(String account) {
    }

    public void onLogout(String account) {
    }

    public void onNetChanged() {
    }

    public void onReceiveAction(Intent intent) {
    }

    public synchronized int removeMessage(String account, long[] msgids, ICallback callback) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACCOUNT, account);
        bundle.putLongArray(EXTRA_MSGIDS, msgids);
        message.what = MSG_REMOVEMESSAGE;
        message.setData(bundle);
        message.obj = callback;
        return addAction(message);
    }

    public synchronized int setRead(String account, long[] msgids, ICallback callback) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACCOUNT, account);
        bundle.putLongArray(EXTRA_MSGIDS, msgids);
        message.what = MSG_SETREAD;
        message.setData(bundle);
        message.obj = callback;
        return addAction(message);
    }

    /**
     * Runs on the common thread's looper, so MSG_NEXT handling and every action execute serially
     * there.
     */
    class ActionHandler extends Handler {

        public ActionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NEXT:
                    Message message = nextAction();
                    if (message != null) {
                        // Sends the stored Message itself to this handler, so it arrives here
                        // again under its action code.
                        sendMessage(message);
                    }
                    break;
                case MSG_GETUNREADCNT:
                case MSG_LISTMESSAGE:
                case MSG_GETMESSAGE:
                case MSG_SETREAD:
                case MSG_REMOVEMESSAGE:
                    doAction(msg, false);
                    // Schedules the next action only after this one has finished, which keeps
                    // execution strictly one at a time.
                    removeMessages(MSG_NEXT);
                    sendEmptyMessage(MSG_NEXT);
                    break;
            }
        }
    }
}
