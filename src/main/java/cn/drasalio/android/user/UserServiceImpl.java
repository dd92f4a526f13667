/*
 * Implements the account Binder service: it logs accounts in by password, SMS, SSO token or phone
 * code, keeps one API client per account, tracks expired authorisation and broadcasts account
 * events to remote listeners. Most public calls post their network work to the owning service's
 * handler. On that handler, initFeatures reads the server's feature list and picks a client class.
 * The outcome is then posted to mHandler, which updates the UserModel row, mApis, mExpiredAccounts
 * and the current account before notifying the service and the caller's ICallback. The current
 * account lives in private SharedPreferences, and ApiUris holds the server address.
 */
package cn.drasalio.android.user;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.drasalio.DrasalioAPI;
import cn.drasalio.android.ICallback;
import cn.drasalio.android.IDrasalioService;
import cn.drasalio.android.MidConstants;
import cn.drasalio.android.Result;
import cn.drasalio.android.DrasalioService;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.utils.LangUtils;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.android.utils.StringUtil;
import cn.drasalio.feature.Features;
import cn.drasalio.ufa.api.DrasalioLilacUfaAPI;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.ApiUris;
import com.drasalio.client.ResultCallback;
import com.drasalio.client.DrasalioRemoteClient;
import com.drasalio.client.UserService;
import com.drasalio.client.exception.DrasalioException;
import com.drasalio.client.model.UserInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/** 账号服务实现类 */
public class UserServiceImpl extends IAccountService.Stub implements IDrasalioService {

	/**
	 * Name of the private SharedPreferences file that holds only the current account.
	 */
	private static final String PREF_NAME = "sc_account_serv";

	private static final String PREF_KEY_CURRENT_ACCOUNT = "sc_current_account";

	/**
	 * Bundle key under which getAccountList returns the account names.
	 */
	private static final String EXTRA_ACCOUNT_LIST = "extra_account_list";

	private static final String TAG = "UserServiceImpl";

	private static final String ACTION_ACCOUNT_LOGIN = MidConstants.ACTION_ACCOUNT_LOGIN;

	private static final String DATA_KEY_ACCOUNT = "account";

	/**
	 * Message codes handled by mHandler: expiry handling, listener-only expiry notice and a queued
	 * user-info refresh.
	 */
	private static final int MSG_AUTH_EXPIRED = 1;

	private static final int MSG_AUTH_EXPIRED_NOTIFY = 2;

	private static final int MSG_UPDATE_USERINFO = 3;

	/**
	 * Owning service; it supplies the work handler and the shared feature list, and receives the
	 * login, logout and current-account callbacks.
	 */
	private final DrasalioService mContext;

	private final ContentResolver mResolver;

	private final SharedPreferences mPreferences;

	/**
	 * Account to API client. Login paths fill it from mHandler runnables; logout and expiry
	 * handling remove entries, so a missing entry means no usable session.
	 */
	private final HashMap<String, DrasalioAPI> mApis;

	/**
	 * Expiry state per account. A missing entry means not reported, false means reported but not
	 * yet handled, and true means handled. Guarded by its own monitor; every successful login
	 * removes the entry.
	 */
	private final HashMap<String, Boolean> mExpiredAccounts;

	private final RemoteCallbackList<IAuthExpiredListener> mExpiredListeners;

	private final RemoteCallbackList<IAccountListener> mAccountListeners;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so
	 * messages and posted runnables run one at a time in order on that thread.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_AUTH_EXPIRED:
				if (msg.obj != null && msg.obj instanceof String) {
					String account = (String) msg.obj;
					synchronized (mExpiredAccounts) {
						Boolean isExpired = mExpiredAccounts.get(account);
						// For example, authExpired("a") stores false, so the first message passes
						// and sets true. A second message for "a" sees true and returns, so the
						// work runs once per expiry until a login clears the entry. With no entry
						// the message is ignored.
						if (isExpired != null) {
							if (isExpired) {
								return;
							}
						} else {
							// not auth wrong
							return;
						}
						mExpiredAccounts.put(account, true);
					}
					DrasalioAPI api = getApi(account);
					// Removing the client makes getApi return null for this account from now on.
					mApis.remove(account);
					// With no client or an empty token there is no session to reset, so only the
					// listeners are told, through a separate message.
					if (api == null || TextUtils.isEmpty(api.getToken())) {
						// token not exist,user already logout
						obtainMessage(MSG_AUTH_EXPIRED_NOTIFY, account)
								.sendToTarget();
						return;
					}
					// update current token
					UserModel user = UserModel.getUser(mResolver, account);
					// The row's token is replaced with its CToken value and written through the
					// resolver before the fall-through notifies listeners.
					user.setToken(user.getCToken());
					user.commitChange(mResolver);
				}
				// fall through: notify the listeners right away

			case MSG_AUTH_EXPIRED_NOTIFY:
				if (msg.obj != null && msg.obj instanceof String) {
					String account = (String) msg.obj;
					// beginBroadcast must always be paired with finishBroadcast. A RemoteException
					// from a dead listener is swallowed so the remaining listeners still hear the
					// event.
					int listenerSize = mExpiredListeners.beginBroadcast();
					for (int i = 0; i < listenerSize; i++) {
						try {
							mExpiredListeners.getBroadcastItem(i).onAuthExpired(
									account);
						} catch (RemoteException e) {
						}
					}
					mExpiredListeners.finishBroadcast();
				}
				break;

			// updateUserInfo puts the callback, which may be null, in obj and the account in the
			// data bundle.
			case MSG_UPDATE_USERINFO:
				ICallback callback = (ICallback) msg.obj;
				String account = msg.getData().getString(DATA_KEY_ACCOUNT);
				doUpdateUserInfo(account, callback);
				break;

			default:
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Only wires up collaborators; mHandler binds to the calling thread here, so construct on the
	 * thread meant to own account state.
	 */
	public UserServiceImpl(DrasalioService context) {
		mContext = context;
		mResolver = context.getContentResolver();
		mPreferences = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		mApis = new HashMap<String, DrasalioAPI>();
		mExpiredAccounts = new HashMap<String, Boolean>();
		mExpiredListeners = new RemoteCallbackList<IAuthExpiredListener>();
		mAccountListeners = new RemoteCallbackList<IAccountListener>();
	}

	/**
	 * Without a client the callback gets error code 11 at once. Otherwise it fetches the user
	 * info: success stores it in the UserModel row and returns the stored copy, a null reply
	 * returns the cached info plus an error, and a failure passes the error through.
	 */
	private void doUpdateUserInfo(final String account,
			final ICallback callback) {
		DrasalioAPI api = getApi(account);
		if (api == null) {
			if (callback != null) {
				Result result = new Result();
				result.setError(new DrasalioException(
						11,
						"Account not login"));
				try {
					callback.done(result);
				} catch (RemoteException e) {
				}
			}
			return;
		}
		UserService mService = new UserService(api);
		mService.fetchUserInfo(new ResultCallback<UserInfo2>() {

			@Override
			public void onSuccess(UserInfo2 res) {
				UserModel user = UserModel.getUser(mResolver, account);
				if (res != null) {
					Result result = new Result();
					user.setInfo(res);
					user.commitChange(mResolver);
					result.setResult(user.getInfo());
					if (callback != null) {
			        	try {
			        		callback.done(result);
			        	} catch (RemoteException e) {
			        	}
		        	}
			    } else {
			    	if (callback != null) {
						Result result = new Result();
			    		// A null row leaves the Result with neither value nor error.
			    		if (user != null) {
							result.setResult(user.getInfo());
			    			result.setError(new RuntimeException("Unknow why data not return."));
			    		}
			        	try {
			        		callback.done(result);
			        	} catch (RemoteException e) {
			        	}
		        	}
			    }
			}

			@Override
			public void onFailed(Throwable error) {
				if (callback != null) {
					Result result = new Result();
					result.setError(error);
		        	try {
		        		callback.done(result);
		        	} catch (RemoteException e) {
		        	}
	        	}
			}
		});
	}

	/**
	 * Asks the server which features it supports and rebuilds the service's shared feature list in
	 * place from the reply. It then returns a UFA client if ufa is listed, or a remote client
	 * otherwise, both built with the given token. New logins pass null. For example, supportedStor
	 * ["ufa","reifs"] adds ufa and reifs and yields DrasalioLilacUfaAPI.
	 */
	private DrasalioAPI initFeatures(String token) {
		ArrayList<Features> fs = mContext.getFeatures();
		try {
			Log.i(TAG, ApiUris.URI_FEATURES);
			com.drasalio.client.ApiResponse apiResponse=DrasalioRemoteClient.requestServer(ApiUris.URI_FEATURES,new JSONObject(), null);
			JSONObject jsonObject=apiResponse.body;
			Log.i(TAG,jsonObject.toJSONString());
			String status=apiResponse.getStatus();
			// The list is cleared only on an OK status; any other status leaves the previous
			// features in place.
			if(status.equalsIgnoreCase("OK")){
				fs.clear();
				jsonObject = jsonObject.getJSONObject("features");
				if (jsonObject.containsKey("supportedStor")) {
					JSONArray jsonArray=jsonObject.getJSONArray("supportedStor");
					if(jsonArray.contains(Features.ufa.name())){
						fs.add(Features.ufa);
					}
					if(jsonArray.contains(Features.reifs.name())){
						fs.add(Features.reifs);
					}
				}
				if (jsonObject.containsKey("serviceType")) {
					String serviceType =jsonObject.getString("serviceType");
					// Matched case-insensitively, so "SAAS" also adds saas.
					if (serviceType.equalsIgnoreCase(Features.saas.name())) {
						fs.add(Features.saas);
					}
				}
				if(jsonObject.containsKey("supportedFeatures")){
					JSONArray jsonArray=jsonObject.getJSONArray("supportedFeatures");
					if(jsonArray.contains(Features.messageCenter.name())){
						fs.add(Features.messageCenter);
					}
					if(jsonArray.contains(Features.webShare.name())){
						fs.add(Features.webShare);
					}
					if(jsonArray.contains(Features.favorites.name())){
						fs.add(Features.favorites);
					}
					if(jsonArray.contains(Features.notice.name())){
						fs.add(Features.notice);
					}
					if(jsonArray.contains(Features.avvod.name())){
						fs.add(Features.avvod);
					}
					if(jsonArray.contains(Features.fssearch.name())){
						fs.add(Features.fssearch);
					}
				}
				// saasLoginType is added whenever the key exists. Only "nameLogin" or "emailLogin"
				// also adds a specific variant, and any other value leaves just the generic flag.
				if(jsonObject.containsKey("saasLoginType")){
					fs.add(Features.saasLoginType);
					String name = jsonObject.getString("saasLoginType");
					if(name.equalsIgnoreCase("nameLogin")){//用户名登录
						fs.add(Features.saasLoginTypeName);
					}else if(name.equalsIgnoreCase("emailLogin")){//邮箱登录
						fs.add(Features.saasLoginTypeEmail);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing "features" object or a null body, leaves exactly
			// reifs, so the remote client is returned below.
			fs.clear();
			fs.add(Features.reifs);
			Log.e(TAG,
					"meet exception when get features, may be is old version server",
					e);
			e.printStackTrace();
		}
		if (fs.contains(Features.ufa)) {
			return new DrasalioLilacUfaAPI(token);
		} else {
			return new DrasalioRemoteClient(token);
		}
	}

	private void setCurrentAccount(String account) {
		if (account == null) {
			account = null;
		}
		// The old value is read before the write so the change callback can pass both; apply()
		// stores it asynchronously, but getCurrentAccount reads the updated value at once.
		String oldAccount = getCurrentAccount();
		mPreferences.edit().putString(PREF_KEY_CURRENT_ACCOUNT, account)
				.apply();
		mContext.onCurrentAccountChanged(oldAccount, account);
	}

	//
	// auth
	//

	public void authExpired(String account) {
		// Stores false only when no entry exists, so an account already handled (true) stays true
		// and the queued message returns early.
		synchronized (mExpiredAccounts) {
			if (!mExpiredAccounts.containsKey(account)) {
				mExpiredAccounts.put(account, false);
			}
		}
		mHandler.obtainMessage(MSG_AUTH_EXPIRED, account).sendToTarget();
	}

	/**
	 * True for any entry, including one reported but not yet handled by mHandler.
	 */
	public boolean isAuthExpired(String account) {
		synchronized (mExpiredAccounts) {
			return mExpiredAccounts.containsKey(account);
		}
	}

	/**
	 * Returns null for accounts that never logged in or whose session was dropped by logout or
	 * expiry.
	 */
	public synchronized DrasalioAPI getApi(String account) {
		return mApis.get(account);
	}

	//
	// account manage
	//

	@Override
	public synchronized String getCurrentAccount() {
		// Returns an empty string when no current account has been stored.
		return mPreferences.getString(PREF_KEY_CURRENT_ACCOUNT, "");
	}

	@Override
	public synchronized UserInfo getUserInfo(String account) {
		return UserModel.getUser(mResolver, account).getInfo();
	}

	/**
	 * When there are no users the list key is absent and callers get an empty Bundle.
	 */
	@Override
	public synchronized Bundle getAccountList() {
		Bundle result = new Bundle();
		List<UserModel> users = UserModel.getUserList(mResolver);
		if (users.size() > 0) {
			ArrayList<String> accounts = new ArrayList<String>();
			for (UserModel u : users) {
				accounts.add(u.getAccount());
			}
			result.putStringArrayList(EXTRA_ACCOUNT_LIST, accounts);
		}
		return result;
	}

	/**
	 * The client is captured now, so the server logout can still use it after mHandler removes it.
	 * The local cleanup is posted to mHandler before the server call, so the row is cleaned and
	 * the callback gets null even if the server logout throws.
	 */
	@Override
	public synchronized void logout(final String account, final ICallback callback) {
		final DrasalioAPI api = mApis.get(account);
		mContext.getHandler().post(new Runnable() {

			@Override
			public void run() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mApis.remove(account);
						mContext.onLogout(account);
						UserModel user = UserModel.getUser(mResolver,
								account);
				        user.clean();
				        user.commitChange(mResolver);
						if (callback != null) {
							try {
								callback.done(null);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				});
				try {
					if (api != null) {
						api.logout();
					}
				} catch (Exception e) {
					Log.e(TAG, "meet execption on logout ", e);
					e.printStackTrace();
				}
			}
		});
	}

	//
	// listener manage
	//

	@Override
	public synchronized void registAuthExpiredListener(IAuthExpiredListener listener) {
		// RemoteCallbackList drops listeners whose process dies, so no explicit unregister is
		// needed then.
		mExpiredListeners.register(listener);
	}

	@Override
	public synchronized void unregistAuthExpiredListener(IAuthExpiredListener listener) {
		mExpiredListeners.unregister(listener);
	}

	@Override
	public synchronized void registAccountListener(IAccountListener listener) {
		mAccountListeners.register(listener);
	}

	@Override
	public synchronized void unregistAccountListener(IAccountListener listener) {
		mAccountListeners.unregister(listener);
	}

	/**
	 * Changes the global server URI before any work, then runs feature detection and the login on
	 * the service handler. Unlike sendCode, this path calls the callback without a null check, so
	 * callers must pass one.
	 */
	@Override
	public synchronized void login(final String account, final String pwd,
			final String token, String serverUri,
			final boolean asCurrentUser, final boolean needSmsVerify,
			final ICallback callback) {
		ApiUris.changeUri(serverUri);
		mContext.getHandler().post(new Runnable() {

			@Override
			public void run() {
				final Result result = new Result();
				final DrasalioAPI supportApi = initFeatures(null);
				// Login type: no saas gives "name"; saas alone gives "email"; saas with
				// saasLoginType and saasLoginTypeName goes back to "name"; saas with the email
				// variant stays "email".
				String type="name";
				if(mContext.getFeatures().contains(Features.saas)){
					type = "email";
					if(mContext.getFeatures().contains(Features.saasLoginType)){
						if (mContext.getFeatures().contains(
								Features.saasLoginTypeName)) {
							type = "name";
						}
					}
				}
				String loginMessage;
				try {
					// The SMS path returns the response body minus its token as the message; the
					// plain path returns the message string from login.
					if (needSmsVerify) {
						JSONObject smsLogin= supportApi.smsLogin(account,
								pwd,type).body;
						//去掉token，其余信息作为消息返回
						smsLogin.remove("token");
						loginMessage = smsLogin.toJSONString();
					} else {
						loginMessage = supportApi.login(account, pwd,type);
					}
				} catch (DrasalioException e) {
					result.setError(e);
					e.printStackTrace();
					// exception when login
					try {
						callback.done(result);
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}
					return;
				}
				final String message = loginMessage;
				// The client holds the session token after a successful login; it is stored as the
				// row's CToken below.
				final String token = supportApi.getToken();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// Row update, client registration and expiry reset all run on mHandler, so
						// they are ordered with expiry messages for the same account.
						result.getBundle().putString("message", message);
						UserModel user = UserModel.getUser(mResolver,
								account);
				        user.setCToken(token);
				        user.updateLoginDate();
				        user.commitChange(mResolver);
						mApis.put(account, supportApi);
						mExpiredAccounts.remove(account);
						if (asCurrentUser) {
							setCurrentAccount(account);
						}
						mContext.onLogined(account);
						try {
							callback.done(result);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				});
				// Runs on the service handler right after posting, so it may run before the
				// mHandler runnable above.
				ConfsManager.defaultManager.init(token);
			}
		});
	}

	/**
	 * Sends no password request: the given token goes straight into feature detection and the
	 * stored row, and the callback always gets an empty Result.
	 */
	@Override
	public synchronized void ssoLogin(final String account, final String token, String serverUri,
			final boolean asCurrentUser, final ICallback callback) {
		ApiUris.changeUri(serverUri);
		final Result result = new Result();
		mContext.getHandler().post(new Runnable() {

			@Override
			public void run() {
				final DrasalioAPI supportApi = initFeatures(token);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						UserModel user = UserModel.getUser(mResolver, account);
				        user.setCToken(token);
				        user.updateLoginDate();
				        user.commitChange(mResolver);
						mApis.put(account, supportApi);
						mExpiredAccounts.remove(account);
						if (asCurrentUser) {
							setCurrentAccount(account);
						}
						mContext.onLogined(account);
						try {
							callback.done(result);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				});
				ConfsManager.defaultManager.init(token);
			}
		});
	}

	/**
	 * Two local checks fail fast with CLIENT_NOT_LOGIN_CODE: no row, or an empty CToken. A
	 * RemoteException from those callbacks reaches the caller. Otherwise the token is checked and
	 * refreshed on the server.
	 */
	@Override
	public synchronized void isLogined(String account, final ICallback callback) throws RemoteException {
		final UserModel user = UserModel.getUser(mContext.getContentResolver(), account);
		final Result result = new Result();
        if (user == null) {
        	result.setError(new DrasalioException(DrasalioException.CLIENT_NOT_LOGIN_CODE, "user no logined"));
        	mContext.onLogout(account);
        	if (callback != null) {
            	callback.done(result);
        	}
            return;
        }
        final String token = user.getCToken();
        if (TextUtils.isEmpty(token)){
        	result.setError(new DrasalioException(DrasalioException.CLIENT_NOT_LOGIN_CODE, "user is null"));
        	mContext.onLogout(account);
        	if (callback != null) {
            	callback.done(result);
        	}
        	return;
        }
        mContext.getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				String newToken = DrasalioRemoteClient.checkLoginAndRefreshTokenSync(token);
				// An empty refreshed token is reported as AUTHORIZATION_EXPIRED_CODE and the
				// service is told about a logout.
				if (TextUtils.isEmpty(newToken)) {
					mContext.onLogout(account);
		        	result.setError(new DrasalioException(DrasalioException.AUTHORIZATION_EXPIRED_CODE, "user expired"));
		        	if (callback != null) {
		            	try {
							callback.done(result);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
		        	}
		            return;
				}
				final String nt = newToken;
				final DrasalioAPI supportApi = initFeatures(newToken);
				mHandler.post(new Runnable() {
			        @Override
					public void run() {
			        	mApis.put(account, supportApi);
						UserModel user = UserModel.getUser(mResolver,
								account);
				        user.setCToken(nt);
				        user.commitChange(mResolver);
			        	// A successful check always makes this account current, unlike login,
			        	// where asCurrentUser decides.
			        	setCurrentAccount(account);
			        	mContext.onLogined(account);
			        	if (callback != null) {
			            	try {
								callback.done(result);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
			        	}
			        }
			    });
				ConfsManager.defaultManager.init(nt);
			}
		});
	}

	// user config
	// ----------------------------------------------------
	@Override
	public synchronized void setTransWifiOnly(boolean wifiOnly) {
		UserConfig.setTransWifiOnly(mContext, wifiOnly);
	}

	@Override
	public synchronized boolean isTransWifiOnly() {
		return UserConfig.isTransWifiOnly(mContext);
	}

	// user data clean
	// ----------------------------------------------------
	@Override
	public void cleanUserData(String account, boolean clearAll) {
		// Do nothing
	}

	/**
	 * Always reports zero; getUserDataSize asks the service instead.
	 */
	@Override
	public long computeUserDataSize(String account) {
		return 0L;
	}

	@Override
	public void onClearUserData(String account, boolean clearAll) {
		// Do nothing
	}

	@Override
	public void onDataCleared(String account) {
	    // Do nothing
	}

	@Override
	public long getUserDataSize(String account) {
		return mContext.computeUserDataSize(account);
	}

	// implements IDrasalioService
	// ----------------------------------------------------
	@Override
	public void onCreate() {
	    // Rebuilds the server URI from stored common preferences at start. The protocol defaults
	    // to "http" when none is saved.
	    Preferences prefs = Preferences.getCommon(mContext);
		String ip = prefs.getString("server_ip", "");
		String port = prefs.getString("server_port", "");
		String protocol = prefs.getString("server_https", "http");
		String uri = StringUtil.getServerUri(protocol, ip, port);
		ApiUris.changeUri(uri);
	}

	@Override
	public void onDestroy() {
		// kill() unregisters every listener and stops further callbacks.
		mExpiredListeners.kill();
		mAccountListeners.kill();
	}

	@Override
	public void getNeedHandleAction(Set<String> needHandleActions) {
		needHandleActions.add(ACTION_ACCOUNT_LOGIN);
	}

	@Override
	public void onReceiveAction(Intent intent) {
		LangUtils.equals(intent.getAction(), ACTION_ACCOUNT_LOGIN);
	}

	@Override
	public void onLogined(String account) {
		// Queues a user-info refresh with no callback, prepares the user config, then tells every
		// account listener.
		updateUserInfo(account, null);
		UserConfig.init(account);
		int accountObserverCount = mAccountListeners.beginBroadcast();
		for(int i=0; i<accountObserverCount; i++) {
			try {
				mAccountListeners.getBroadcastItem(i).onLogined(account);
			} catch (RemoteException e) {
			}
		}
		mAccountListeners.finishBroadcast();
	}

	@Override
	public void onLogout(String account) {
		int accountObserverCount = mAccountListeners.beginBroadcast();
		for(int i=0; i<accountObserverCount; i++) {
			try {
				mAccountListeners.getBroadcastItem(i).onLogout(account);
			} catch (RemoteException e) {
			}
		}
		mAccountListeners.finishBroadcast();
	}

	@Override
	public void onCurrentAccountChanged(String from, String to) {
		// TextUtils.equals treats two nulls as equal, so clearing an already empty account sends
		// nothing.
		if (TextUtils.equals(from, to)) {
			return;
		}

		int accountObserverCount = mAccountListeners.beginBroadcast();
		for(int i=0; i<accountObserverCount; i++) {
			try {
				mAccountListeners.getBroadcastItem(i).onCurrentAccountChanged(from, to);
			} catch (RemoteException e) {
			}
		}
		mAccountListeners.finishBroadcast();
	}

	@Override
	public long needKeepService() {
		return 0;
	}

	@Override
	public void onNetChanged() {
		// Do nothing
	}

	@Override
	public synchronized void sendCode(final String phone,final int type,final  ICallback callback) {
		mContext.getHandler().post(new Runnable() {

			@Override
			public void run() {
				// Uses a fresh client with a null token from initFeatures, so this also refreshes
				// the shared feature list.
				final DrasalioAPI api = initFeatures(null);
				Result result = new Result();
				try{
					com.drasalio.client.ApiResponse apiResponse=api.sendCode(phone, type);
					JSONObject jsonObject=apiResponse.body;
					// The server's "interval" value goes back under the "result" key. A reply
					// without it leaves that key unset.
					Integer code = jsonObject.getInteger("interval");
					if (code != null) {
						result.getBundle().putInt("result", code);
					}
				}catch(DrasalioException e){
					result.setError(e);
					e.printStackTrace();
				}
				if(callback!=null){
					try{
						callback.done(result);
					}catch(RemoteException e){
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public synchronized void checkPhoneCode(final String account,final String phone,
			final String code, final ICallback callback) {
		// The callback is sent from the service handler right after the mHandler update is posted,
		// so a caller may get success before this account is registered or made current.
		mContext.getHandler().post(new Runnable() {

			@Override
			public void run() {
				final DrasalioAPI supportApi = initFeatures(null);
				Result result = new Result();
				try{
					supportApi.checkPhoneCode(phone, code);
					String token = supportApi.getToken();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							UserModel user = UserModel.getUser(mResolver,
									account);
					        user.setCToken(token);
					        user.updateLoginDate();
					        user.commitChange(mResolver);
							mApis.put(account, supportApi);
							mExpiredAccounts.remove(account);
							setCurrentAccount(account);
							mContext.onLogined(account);
						}
					});
					ConfsManager.defaultManager.init(token);
				}catch(DrasalioException e){
					result.setError(e);
					e.printStackTrace();
				}
				if(callback!=null){
					try{
						callback.done(result);
					}catch(RemoteException e){
						e.printStackTrace();
					}
				}
			}
		});

	}
	/**
	 * Uses a fresh tokenless client; the result carries only an error or nothing.
	 */
	@Override
	public synchronized void bindPhone(final String account,final String phone, final String code,final  ICallback callback) {
		mContext.getHandler().post(new Runnable() {

			@Override
			public void run() {
				final DrasalioAPI api = initFeatures(null);
				Result result = new Result();
				try{
					api.bindPhone(account, phone, code);
				}catch(DrasalioException e){
					result.setError(e);
					e.printStackTrace();
				}
				if(callback!=null){
					try{
						callback.done(result);
					}catch(RemoteException e){
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * With no stored client or token, expired-listeners are notified instead of calling the
	 * server. Otherwise the checkLogin body, minus its token, is returned as "message".
	 */
	@Override
	public synchronized void checkAccountVIPExpiration(
			final String account, final ICallback callback) {
		Log.i(TAG, "checkAccountVIPExpiration");
		mContext.getHandler().post(new Runnable() {
			
			@Override
			public void run(){
				Log.i(TAG,"run");
				DrasalioAPI api = getApi(account);
				Result result = new Result();
				if(api == null || TextUtils.isEmpty(api.getToken())){
					//no user logined
					mHandler.obtainMessage(MSG_AUTH_EXPIRED_NOTIFY, account).sendToTarget();
				}else{
					try{
						//checkingLogin
						JSONObject jsonObject = api.checkLogin();
						jsonObject.remove("token");
						Log.i(TAG,jsonObject.toJSONString());
						result.getBundle().putString("message", jsonObject.toJSONString());;
					}catch(DrasalioException e){
						result.setError(e);
						e.printStackTrace();
					}
					if(callback!=null){
						try{
							callback.done(result);
						}catch(RemoteException e){
							e.printStackTrace();
						}
					}
				}
					
			}
		});
	}

	/**
	 * Hands the refresh to mHandler so doUpdateUserInfo reads mApis and writes the row on the
	 * thread that owns account state.
	 */
	@Override
	public synchronized void updateUserInfo(String account, ICallback callback) {
		Message message = mHandler.obtainMessage(MSG_UPDATE_USERINFO, callback);
		Bundle data = new Bundle();
		data.putString(DATA_KEY_ACCOUNT, account);
		message.setData(data);
		message.sendToTarget();
	}
}
