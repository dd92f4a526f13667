/*
 * Runs group refreshes for the signed-in account as queued sync tasks. onReceiveAction() turns
 * each GROUP_REFRESH intent into a GroupSyncTask and queues it on a SyncTaskHandler, but only for
 * the current account with a usable API. Otherwise the task is failed and the service is asked to
 * stop. The handler is rebuilt for the new account on login and on an account change. The last
 * synced account is kept in preferences, so switching to another account first wipes the previous
 * account's group data through the provider's rebuild_db call.
 */
package cn.drasalio.android.group;

import android.content.Intent;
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
import cn.drasalio.android.task.SyncTaskHandler;
import cn.drasalio.android.user.UserServiceImpl;
import cn.drasalio.android.utils.LangUtils;

import com.drasalio.client.exception.DrasalioException;

import java.util.Set;

public class GroupServiceImpl extends AbsSubService {
	public static final String EXTRA_ACCOUNT = "account";
	private static final boolean LOGV = false;
	private static final String LOG_TAG = "GroupServiceImpl";
	private static final String PREF_NAME = "group_serv";
	private static final String PREF_KEY_SYNCED_ACCOUNT = "synced_account";
	public static final String GROUP_REFRESH = MidConstants.ACTION_GROUP_REFRESH;

	private SyncTaskHandler mHandler;
	private UserServiceImpl mUserService;

	public GroupServiceImpl(DrasalioService service) {
		super(service, PREF_NAME, true);
	}

	private void addTask(GroupSyncTask task) {
		mHandler.addTask(task);
	}

	@Override
	protected Handler generateHandler(Looper looper) {
		// Starts with a handler tied to the account recorded by the last sync, or to null when
		// nothing has been synced yet.
		String account = mPreferences.getString(PREF_KEY_SYNCED_ACCOUNT, null);
		mHandler = new SyncTaskHandler(looper, mService, account);
		return mHandler;
	}

	@Override
	public DrasalioAPI getApi(String callingUserId) {
		return getmUserService().getApi(callingUserId);
	}

	@Override
	public void getNeedHandleAction(Set<String> nameSet) {
		nameSet.add(GROUP_REFRESH);
	}

	UserServiceImpl getmUserService() {
		if (mUserService == null) {
			mUserService = mService.getSubService(UserServiceImpl.class);
		}
		return mUserService;
	}

	@Override
	public synchronized long needKeepService() {
		// Returns -1 while a sync is running; with no handler yet, or an idle one, the base class
		// decides.
		boolean keep = mHandler == null || (!mHandler.isInSyncing());
		return keep ? super.needKeepService() : -1L;
	}

	@Override
	public void onClearUserData(String user, boolean keepServiceRunning) {
		super.onClearUserData(user, keepServiceRunning);
		if (keepServiceRunning) {
			return;
		}

		// Data is cleared only when the service is not being kept running and the user is the one
		// whose groups were last synced; then the queued tasks are stopped and the table is
		// rebuilt.
		String account = mPreferences.getString(PREF_KEY_SYNCED_ACCOUNT, null);
		if (!TextUtils.equals(user, account)) {
			return;
		}
		mHandler.stopAll();
		DrasalioProvider.call(mResolver, DrasalioProvider.getCallUri(), GroupProvider.CALL_REBUILD_DB, null, null);
	}

	@Override
	public void onCurrentAccountChanged(String preUser, String user) {
		super.onCurrentAccountChanged(preUser, user);
		if (!TextUtils.isEmpty(user)) {
			String lastSyncedAccount = mPreferences.getString(PREF_KEY_SYNCED_ACCOUNT, null);
			UserServiceImpl userService = getmUserService();
			// The account comes from the user service rather than the user argument. For example,
			// with "A" last synced and "B" current, A's data is cleared first; with no account
			// recorded yet, nothing is cleared.
			String curAccount = userService.getCurrentAccount();
			if (!TextUtils.isEmpty(curAccount) && !TextUtils.isEmpty(lastSyncedAccount) && !TextUtils.equals(curAccount, lastSyncedAccount)) {
				// clear user data
				onClearUserData(lastSyncedAccount, false);
			}
			mPreferences.edit().putString(PREF_KEY_SYNCED_ACCOUNT, curAccount).apply();
			mHandler = new SyncTaskHandler(mHandlerThread.getLooper(), mService, curAccount);
		}
	}

	@Override
	public void onLogined(String user) {
		super.onLogined(user);
		mHandler = new SyncTaskHandler(mHandlerThread.getLooper(), mService, user);
	}

	@Override
	public void onReceiveAction(Intent intent) {
		if (intent == null) {
			return;
		}

		Uri uri = intent.getData();
		String reqAccount = intent.getStringExtra(EXTRA_ACCOUNT);
		UserServiceImpl userService = getmUserService();
		String curAccount = userService.getCurrentAccount();
		// An intent without EXTRA_ACCOUNT refreshes for the current account.
		if (TextUtils.isEmpty(reqAccount)) {
			reqAccount = curAccount;
		}

		GroupSyncTask task = new GroupSyncTask(this, reqAccount, uri, null, 1);
		// first check the requested account is logined, or is current account
		if (LangUtils.equals(reqAccount, curAccount) && userService.getApi(reqAccount) != null) {
			addTask(task);
		} else {
			task.startFailed(new DrasalioException(DrasalioException.AUTHORIZATION_EXPIRED_CODE, new StringBuilder("SyncInfo can't work for account ").append(reqAccount)
					.toString()));
			Log.w(LOG_TAG, "The request target account isn't logined or current. Stop sync task.");
			mService.tryStop();
		}
	}

	@Override
	public void taskComplete(AbsScSyncTask task, boolean success) {
		mHandler.taskCompleted(task, success);
	}
}
