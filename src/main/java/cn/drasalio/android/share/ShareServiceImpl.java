/*
 * Runs share requests (create, update, delete, fetch one, list) one at a time on the service's
 * shared background thread and reports each result to the caller's ICallback. Each public request
 * method packs its arguments into a Message bundle and hands it to addAction, which gives it the
 * next id, stores it in mActionMap and posts a single MSG_ID_NEXT. ActionHandler then pulls
 * actions out in id order through nextAction, runs each through doAction and posts MSG_ID_NEXT
 * again. mActionMap, mCurrentId, mLatestId and mCanceldIDs are shared between binder threads and
 * the handler thread, so every access to them is guarded by synchronized(this).
 */
package cn.drasalio.android.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.drasalio.DrasalioAPI;
import cn.drasalio.android.ICallback;
import cn.drasalio.android.IDrasalioService;
import cn.drasalio.android.Result;
import cn.drasalio.android.DrasalioService;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.user.UserServiceImpl;

import com.drasalio.client.exception.DrasalioException;
import com.drasalio.client.model.ShareInfo2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ShareServiceImpl extends IShareService.Stub implements IDrasalioService {

	private static final String TAG = "ShareServiceImpl";

	private static final int MSG_ID_NEXT = 0;
	private static final int MSG_ID_CREATE_SHARE = 1;
	private static final int MSG_ID_UPDATE_SHARE = 2;
	private static final int MSG_ID_DELETE_SHARE = 3;
	private static final int MSG_ID_GET_SHARE_INFO = 4;
	private static final int MSG_ID_GET_SHARE_LIST = 5;

	private static final String EXTRA_ACCOUNT = "account";
	private static final String EXTRA_GID = "gid";
	private static final String EXTRA_FID = "fid";
	private static final String EXTRA_FIDS = "fids";
	private static final String EXTRA_SHARE_AUTH = "share_auth";
	private static final String EXTRA_SHARE_ID = "share_id";
	private static final String EXTRA_SHARE_PWD = "share_pwd";
	private static final String EXTRA_PAGE_INDEX = "pageIndex";
	private static final String EXTRA_PAGE_SIZE = "pageSize";

	/**
	 * Actions that have been queued but not yet taken, keyed by their id; an action leaves the map
	 * when it is picked to run or when it is canceled.
	 */
	private final SparseArray<Message> mActionMap;
	/**
	 * Id of the action taken most recently; nextAction advances it one step at a time through the
	 * ids.
	 */
	private int mCurrentId;
	/**
	 * Id given to the most recently queued action; ids rise by one from this value, so the first
	 * id after onCreate is 0.
	 */
	private int mLatestId;
	private Handler mHandler;
	private final DrasalioService mContext;
	/**
	 * Ids passed to cancelAction after their action was already taken from the map; doAction
	 * removes the id of the action it has just run.
	 */
	private HashSet<Integer> mCanceldIDs = new HashSet<Integer>();

	private class CallbackHolder {
		private ICallback mCallback;
	}

	public ShareServiceImpl(DrasalioService context) {
		mContext = context;
		mActionMap = new SparseArray<Message>();
	}

	@Override
	public void onReceiveAction(Intent action) {
		// do nothing;
	}

	@Override
	public void getNeedHandleAction(Set<String> outActions) {
	}

	@Override
	public void onCurrentAccountChanged(String oldAccount, String newAccount) {
		// do nothing.
	}

	@Override
	public void onLogined(String account) {
		// do nothing.
	}

	@Override
	public void onLogout(String account) {
		// do nothing.
	}

	@Override
	public void onNetChanged() {
		// do nothing.
	}

	@Override
	public long needKeepService() {
		// Returns 0 when no action is pending and -1 while work remains.
		return isEmpty() ? 0 : -1;
	}

	@Override
	public void onCreate() {
		// Both counters start at -1 so that isEmpty holds and nextAction's first increment reaches
		// id 0.
		mCurrentId = -1;
		mLatestId = -1;
	}

	@Override
	public void onDestroy() {
		// do nothing.
	}

	@Override
	public long computeUserDataSize(String account) {
		return 0;
	}

	@Override
	public void onDataCleared(String account) {
	}

	@Override
	public void onClearUserData(String account, boolean clear) {
	}

	@Override
	public boolean cancelAction(int actionId) {
		// If the action is still in the map it is dropped and recycled and true is returned.
		// Otherwise it is already running or done (or was never issued), so false is returned and,
		// when the id is not below mCurrentId, the id is recorded in mCanceldIDs.
		synchronized (this) {
			Message action = mActionMap.get(actionId);
			boolean canceled = action != null;
			if (canceled) {
				mActionMap.remove(actionId);
				action.recycle();
			} else {
				if (actionId >= mCurrentId) { // record the canceled action id.
					mCanceldIDs.add(actionId);
				}
			}
			return canceled;
		}
	}

	private int addAction(Message action) {
		int result = -1;
		synchronized (this) {
			// Pre-increment under the lock keeps ids unique and contiguous across binder threads.
			result = ++mLatestId;
			mActionMap.put(result, action);
		}
		final Handler handler = getHandler();
		// Removing any pending MSG_ID_NEXT before sending keeps at most one in the queue, so
		// several requests arriving together still produce only one scheduling step.
		handler.removeMessages(MSG_ID_NEXT);
		handler.sendEmptyMessage(MSG_ID_NEXT);
		return result;
	}

	private synchronized boolean isEmpty() {
		// Empty only when the last id handed out has been taken and nothing is left in the map.
		return mCurrentId == mLatestId && mActionMap.size() <= 0;
	}

	private Message nextAction() {
		Message nextAction = null;
		synchronized (this) {
			// Steps past ids whose actions were canceled. Example: ids 0, 1 and 2 are queued and 1
			// is canceled; with mCurrentId at 0 the next call tries 1, finds nothing, then returns
			// 2. The loop ends because ids are contiguous and every entry left in the map lies
			// above mCurrentId.
			while (nextAction == null && (mActionMap.size() > 0)) {
				mCurrentId++;
				nextAction = mActionMap.get(mCurrentId);
				mActionMap.remove(mCurrentId);
			}
		}
		return nextAction;
	}

	private Result doAction(Message action, boolean forFront) {
		final Result result = new Result();
		final Bundle data = action == null ? null : action.peekData();
		// These IllegalArgumentExceptions are thrown before the try block, so the callback is not
		// called; ActionHandler catches and logs them.
		if (data == null) {
			throw new IllegalArgumentException("Invalid params.");
		}
		long gid = data.getLong(EXTRA_GID);
		long fid = data.getLong(EXTRA_FID);
		long[] fids = data.getLongArray(EXTRA_FIDS);
		String account = data.getString(EXTRA_ACCOUNT);
		String shareId = data.getString(EXTRA_SHARE_ID);
		String sharePwd = data.getString(EXTRA_SHARE_PWD);
		ShareAuth auth = data.getParcelable(EXTRA_SHARE_AUTH);

		ICallback cb = null;
		if (TextUtils.isEmpty(account)) {
			throw new IllegalArgumentException("account should not be empty.");
		}
		// The callback travels in Message.obj, either bare, as the public methods store it, or
		// wrapped in a CallbackHolder.
		if (action.obj instanceof CallbackHolder) {
			cb = ((CallbackHolder) action.obj).mCallback;
		} else if (action.obj instanceof ICallback) {
			cb = (ICallback) action.obj;
		}

		DrasalioAPI api = getApi(account);

		try {
			// A missing API object for the account is treated like an expired token, so the catch
			// below marks the account expired.
			if (api == null) {
				throw new DrasalioException(DrasalioException.AUTHORIZATION_EXPIRED_CODE,
						"Token expired, please login again!");
			}
			switch (action.what) {
			case MSG_ID_CREATE_SHARE:
				// createShare never stores EXTRA_FID, so fid reads as the bundle default of 0 and
				// passes this check; gid must be non-negative.
				assertParams(gid, fid);
				_doCreateShare(api, gid, fids, data.getString("sharename"),
						auth, result);
				break;
			case MSG_ID_UPDATE_SHARE:
				assertParams(shareId);
				_doUpdateShare(api, shareId, auth, result);
				break;
			case MSG_ID_DELETE_SHARE:
				assertParams(shareId);
				_doDeleteShare(api, shareId, result);
				break;
			case MSG_ID_GET_SHARE_INFO:
				assertParams(shareId);
				_doGetShareInfo(api, shareId, sharePwd, result);
				break;
			case MSG_ID_GET_SHARE_LIST:
				assertParams(gid, fid);
				_doGetShareList(api, gid, fid, result);
				break;
			}
		} catch (Throwable t) {
			Log.e(TAG, "Meet exception when handle action.", t);
			t.printStackTrace();
			result.setError(t);
			// error code 5: token expired
			if (t instanceof DrasalioException
					&& ((DrasalioException) t).getErrorCode() == DrasalioException.AUTHORIZATION_EXPIRED_CODE) {
				accountExpired(account);
			}
		}
		synchronized (this) {
			// mCurrentId still holds this action's id here, because nextAction set it before the
			// message was sent.
			mCanceldIDs.remove(mCurrentId);
		}
		if (cb != null) {
			try {
				// RemoteException means the calling process could not be reached; it is logged and
				// the result is still returned.
				cb.done(result);
			} catch (RemoteException e) {
				Log.e(TAG, "Unscheduled exception.", e);
			}
		}
		return result;
	}

	private void _doCreateShare(DrasalioAPI api, long gid, long[] fids, String sharename,
			ShareAuth auth, Result result) throws DrasalioException {
		ShareInfo shareInfo = api.createShare(gid, fids, sharename, auth.toMap());
		shareInfo.mShareAuth = auth;
		// For a non-zero auth type, the password the server returned is copied into the auth
		// object attached to the result.
		if (shareInfo.mShareAuth.type != 0)
			shareInfo.mShareAuth.password = shareInfo.mSharePass;
		result.setResult(shareInfo);
	}

	private void _doUpdateShare(DrasalioAPI api, String shareId, ShareAuth auth, Result result)
			throws DrasalioException {
		// Update and delete leave the result without a payload; the caller learns only whether an
		// error was set.
		api.updateShare(shareId, auth.toMap());
	}

	private void _doDeleteShare(DrasalioAPI api, String shareId, Result result) throws DrasalioException {
		api.deleteShare(shareId);
	}

	private void _doGetShareInfo(DrasalioAPI api, String shareId, String pwd, Result result)
			throws DrasalioException {
		ShareInfo2 share = api.getShareInfo(shareId, pwd);
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.mFid = share.fileId;
		shareInfo.mGid = share.groupId;
		shareInfo.mShareAuth = share.auth;
		shareInfo.mShareId = share.shareId;
		shareInfo.mSharePass = share.auth.password;
		shareInfo.mShareUrl = share.url;
		shareInfo.mShareName = share.fileName;
		// A single share is returned in the result's bundle under "file", while the list is
		// returned as a bundle set as the result under "files".
		result.getBundle().putParcelable("file", shareInfo);
	}

	private void _doGetShareList(DrasalioAPI api, long gid, long fid, Result result) throws DrasalioException {
		ArrayList<ShareInfo2> shares = api.getShareList(gid, fid, 0, 0);
		ArrayList<ShareInfo> sfiles = new ArrayList<ShareInfo>();
		ShareInfo share;
		ShareInfo2 sf;
		// Each server record is copied field by field into a ShareInfo; the password comes from
		// the record's auth object.
		for (int i = 0; i < shares.size(); i++) {
			share = new ShareInfo();
			sf = shares.get(i);
			share.mFid = sf.fileId;
			share.mGid = sf.groupId;
			share.mShareAuth = sf.auth;
			share.mShareId = sf.shareId;
			share.mSharePass = sf.auth.password;
			share.mShareUrl = sf.url;
			share.mShareName = sf.fileName;
			sfiles.add(share);
		}
		Bundle b = new Bundle();
		b.putParcelableArrayList("files", sfiles);
		result.setResult(b);
	}

	private Handler getHandler() {
		synchronized (this) {
			if (mHandler == null) {
				// The handler is created lazily on the service's common thread, so every action
				// runs on that one looper in sequence.
				mHandler = new ActionHandler(mContext.getCommonThread().getLooper());
			}
			return mHandler;
		}
	}

	private class ActionHandler extends Handler {

		public ActionHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_NEXT:
				Message nextAction = nextAction();
				if (nextAction != null) {
					// The picked message was obtained from this handler, so sending it delivers it
					// back here under its operation case.
					sendMessage(nextAction);
				}
				break;
			case MSG_ID_CREATE_SHARE:
			case MSG_ID_UPDATE_SHARE:
			case MSG_ID_DELETE_SHARE:
			case MSG_ID_GET_SHARE_INFO:
			case MSG_ID_GET_SHARE_LIST:
				try {
					doAction(msg, false);
				} catch (Exception e) {
					Log.e(TAG, "Meet excrption", e);
				}
				// After each action the next one is scheduled, keeping the chain going until
				// nextAction finds the map empty.
				removeMessages(MSG_ID_NEXT);
				sendEmptyMessage(MSG_ID_NEXT);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	private void accountExpired(String account) {
		UserServiceImpl service = mContext.getSubService(UserServiceImpl.class);
		service.authExpired(account);
	}

	private DrasalioAPI getApi(String account) {
		UserServiceImpl service = mContext.getSubService(UserServiceImpl.class);
		return service.getApi(account);
	}

	/**
	 * Fails on any negative id; callers pass longs that are boxed into this varargs form. A null
	 * or empty argument list passes.
	 */
	private static void assertParams(Long... params) {
		if (params != null && params.length > 0) {
			for (long param : params) {
				if (param < 0) {
					throw new IllegalArgumentException("Invalid params.");
				}
			}
		}
	}

	/**
	 * Fails on any null or empty string.
	 */
	private static void assertParams(String... params) {
		if (params != null && params.length > 0) {
			for (String param : params) {
				if (TextUtils.isEmpty(param)) {
					throw new IllegalArgumentException("Invalid params.");
				}
			}
		}
	}

	@Override
	public int createShare(String account, long gid, long[] fids, String sharename,
			ShareAuth auth, ICallback callback) {
		// The callback is stored as Message.obj and the arguments in the message's data bundle,
		// which doAction reads back under the same keys.
		Message msg = getHandler().obtainMessage(MSG_ID_CREATE_SHARE, callback);
		Bundle data = msg.getData();
		data.putString(EXTRA_ACCOUNT, account);
		data.putLong(EXTRA_GID, gid);
		data.putString("sharename", sharename);
		data.putLongArray(EXTRA_FIDS, fids);
		data.putParcelable(EXTRA_SHARE_AUTH, auth);
		return addAction(msg);
	}

	@Override
	public int updateShare(String account, String shareId, ShareAuth auth, ICallback callback) {
		Message msg = getHandler().obtainMessage(MSG_ID_UPDATE_SHARE, callback);
		Bundle data = msg.getData();
		data.putString(EXTRA_ACCOUNT, account);
		data.putString(EXTRA_SHARE_ID, shareId);
		data.putParcelable(EXTRA_SHARE_AUTH, auth);
		return addAction(msg);
	}

	@Override
	public int deleteShare(String account, String shareId, ICallback callback) {
		Message msg = getHandler().obtainMessage(MSG_ID_DELETE_SHARE, callback);
		Bundle data = msg.getData();
		data.putString(EXTRA_ACCOUNT, account);
		data.putString(EXTRA_SHARE_ID, shareId);
		return addAction(msg);
	}

	@Override
	public int getShareInfo(String account, String shareId, String pwd, ICallback callback) {
		Message msg = getHandler().obtainMessage(MSG_ID_GET_SHARE_INFO, callback);
		Bundle data = msg.getData();
		data.putString(EXTRA_ACCOUNT, account);
		data.putString(EXTRA_SHARE_ID, shareId);
		data.putString(EXTRA_SHARE_PWD, pwd);
		return addAction(msg);
	}

	@Override
	public int getShareList(String account, long gid, long fid, int pageIndex, int pageSize,
			ICallback callback) {
		Message msg = getHandler().obtainMessage(MSG_ID_GET_SHARE_LIST, callback);
		Bundle data = msg.getData();
		data.putString(EXTRA_ACCOUNT, account);
		data.putLong(EXTRA_GID, gid);
		data.putLong(EXTRA_FID, fid);
		// Page index and size are stored in the bundle, but doAction never reads them;
		// _doGetShareList always asks the API for page 0 with size 0.
		data.putInt(EXTRA_PAGE_INDEX, pageIndex);
		data.putInt(EXTRA_PAGE_SIZE, pageSize);
		return addAction(msg);
	}
}
