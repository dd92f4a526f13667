/*
 * Base class for a background service that binds the app's own account, file-action, transport and
 * view services, chosen by a bit mask that subclasses supply through getEventMask. onCreate first
 * copies the signed-in user's server address, port, name and token into the common preferences and
 * builds the static server URL, then binds. Each connection stores its binder proxy and posts
 * onServiceConnected, which reaches onEvent on the handler's thread. The proxies stay null until
 * their connection arrives, so calls such as getCurrentAccount belong after onEvent has reported
 * that service. onDestroy unbinds by the same mask.
 */
package com.jalnedex.AutoSynCloud.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.MidConstants;
import cn.drasalio.android.Result;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.file.IFileActionService;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.trans.ITransService;
import cn.drasalio.android.user.IAccountService;
import cn.drasalio.android.utils.Preferences;
import cn.drasalio.android.utils.StringUtil;
import cn.drasalio.android.view.IViewActionService;

import com.jalnedex.R;

import java.util.List;

public abstract class ScService extends Service{

	/**
	 * Static, so every instance shares the URL last built by setPrefContent.
	 */
	protected static String mServerUrl;

	public ITransService mTransService;
	public IFileActionService mActionService;
	public IAccountService mAccountService;
	public IViewActionService mViewService;

	public static final String ACCOUNT = "account";

	/**
	 * Powers of two, so they combine in one mask: 5 means account plus transport, and 15 means all
	 * four.
	 */
	public static final int ACCOUNT_SERVICE = 1;
	public static final int ACTION_SERVICE = 2;
	public static final int TRANSPORT_SERVICE = 4;
	public static final int VIEW_SERVICE = 8;

	public boolean mIsAccountOutOfDate;

	/**
	 * bindService and unbindService both take this fresh from getNeedServiceType, so each acts on
	 * the mask as it is at that moment.
	 */
	private int mServiceType;

	/**
	 * Created with the service object on the main thread, so every connect and disconnect hook is
	 * posted to the main looper.
	 */
	private Handler mHandler = new Handler();

	public String   mCurrentAccount = null;

	public SharedPreferences pref = null;
	public SharedPreferences UserPref = null;

	public int getNeedServiceType() {
		return getType();
	}

	/**
	 * Other names the sync services use for the same things: getType and getEventMask for
	 * getNeedServiceType, onStep and onEvent for onServiceConnected, connectService and
	 * bindDrasalioService for bindService, prepareService and unbindDrasalioService for
	 * unbindService, getAccount and getSessionId for getCurrentAccount; fileService is
	 * mActionService, transferService and uploadService are mTransService. getUserNumber gives
	 * the device name that names the sync folders.
	 */
	public IFileActionService fileService;
	public ITransService transferService;
	public ITransService uploadService;

	public int getType() {
		return getEventMask();
	}

	/**
	 * The default mask 0 binds nothing. getNeedServiceType and getType both end here unless a
	 * subclass overrides them, so overriding this one method selects the services.
	 */
	public int getEventMask() {
		return 0;
	}

	protected void onStep(int step) {
		onEvent(step);
	}

	protected void onEvent(int event) {
	}

	public void connectService() {
		bindService();
	}

	public void bindDrasalioService() {
		bindService();
	}

	/**
	 * Unbinds what bindService bound; a connection that is not bound (any more) is skipped.
	 */
	public void prepareService() {
		try {
			unbindService();
		} catch (IllegalArgumentException e) {
			Log.i("TAG", "unbind: " + e.getMessage());
		}
	}

	public void unbindDrasalioService() {
		prepareService();
	}

	public String getAccount() throws RemoteException {
		return getCurrentAccount();
	}

	public String getSessionId() throws RemoteException {
		return getCurrentAccount();
	}

	/**
	 * Names the sync folders (ysx_root_path*); the device model, as in AutoSynItemActivity's view
	 * path.
	 */
	public String getUserNumber() {
		return GetDeviceName();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		setPrefContent();

		bindService();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		 unbindService();

	}

	public void setPrefContent() {
		mIsAccountOutOfDate = false;
		// This local variable hides the pref field, which is left untouched here. The values are
		// the user's own, in the file named by chivalrous_num, where the cloud token request
		// writes them.
		SharedPreferences pref = getSharedPreferences(getSharedPreferences("preferences", Context.MODE_PRIVATE)
				.getString("chivalrous_num", ""), Context.MODE_PRIVATE);
		String defUserName = pref.getString("user_name", "");
		String serverIp = pref.getString("cloud_domain", "");
		String serverPort = pref.getString("cloud_port", "");
		String userToken = pref.getString("cloud_token", "");
		// The scheme setting comes from the common preferences, while host and port come from the
		// user's own file.
		mServerUrl = StringUtil.getServerUri(Preferences.getCommon(this).getString("server_https", ""), serverIp, serverPort);

		setAccountValidity(pref);
		// Each put is committed on its own. The token is stored under the user name as its key,
		// next to that name under ACCOUNT.
		SharedPreferences.Editor editor = Preferences.getCommon(this).edit();

		editor.putString("server_ip", serverIp).commit();
		editor.putString("server_port", serverPort).commit();

		editor.putString(ACCOUNT, defUserName).commit();
		editor.putString(defUserName, userToken).commit();

	}

	protected void onServiceConnected(int serviceType) {
		onStep(serviceType);
	}

	protected void onServiceDisConnected(int serviceType) {
	}

	/**
	 * 设置账户有效性
	 * @param pref
	 */
	public void setAccountValidity(SharedPreferences pref) {
		// Both values are parsed as decimal seconds. With no timestamp, the current time is used;
		// with no vip_time, the end is 0, so the account counts as out of date. Example: timestamp
		// "500" and vip_time "400" give true, while equal values give false. A non-numeric value
		// makes Long.valueOf throw NumberFormatException.
		String curTime = pref.getString("timestamp", ""+(System.currentTimeMillis()/1000));
		String endTime = pref.getString("vip_time", "0");
		mIsAccountOutOfDate = Long.valueOf(curTime)> Long.valueOf(endTime);

	}

	public String getCurrentAccount() throws android.os.RemoteException {
		// Needs the account service connected, since mAccountService is null before that. The
		// answer is also kept in mCurrentAccount.
		mCurrentAccount = mAccountService.getCurrentAccount();
		return mCurrentAccount;

	}

	public void bindService() {

		mServiceType = getNeedServiceType();

		Log.i("TAG", "====mServiceType==" + mServiceType);
		// setPackage limits each intent to this app's own services. Binding goes through the
		// application context, and unbindService uses that same context with the same connection
		// objects.
		if ((mServiceType & ACCOUNT_SERVICE) > 0) {
			Intent intent=new Intent();
			intent.setAction(MidConstants.ACTION_SERV_ACCOUNT);
			intent.setPackage(getPackageName());
			getApplicationContext().bindService(intent, mAccountServiceConnection, Service.BIND_AUTO_CREATE);
		}

		if ((mServiceType & ACTION_SERVICE) > 0) {
			Intent intent=new Intent();
			intent.setAction(MidConstants.ACTION_SERV_ACTION);
			intent.setPackage(getPackageName());
			getApplicationContext().bindService(intent, mActionServiceConnection, Service.BIND_AUTO_CREATE);
		}

		if ((mServiceType & TRANSPORT_SERVICE) > 0) {
			Intent intent=new Intent();
			intent.setAction(MidConstants.ACTION_SERV_TRANS);
			intent.setPackage(getPackageName());
			getApplicationContext().bindService(intent, mTransServiceConnection, Service.BIND_AUTO_CREATE);
		}

		if ((mServiceType & VIEW_SERVICE) > 0) {
			Intent intent=new Intent();
			intent.setAction(MidConstants.ACTION_SERV_VIEW);
			intent.setPackage(getPackageName());
			getApplicationContext().bindService(intent, mViewServiceConnection, Service.BIND_AUTO_CREATE);
		}

	}

	public void unbindService() {

		mServiceType = getNeedServiceType();

		// Unbinding a connection that is not bound makes the system throw
		// IllegalArgumentException, which prepareService catches.
		if ((mServiceType & ACCOUNT_SERVICE) > 0) {
			getApplicationContext().unbindService(mAccountServiceConnection);
		}

		if ((mServiceType & ACTION_SERVICE) > 0) {
			getApplicationContext().unbindService(mActionServiceConnection);
		}

		if ((mServiceType & TRANSPORT_SERVICE) > 0) {
			getApplicationContext().unbindService(mTransServiceConnection);
		}

		if ((mServiceType & VIEW_SERVICE) > 0) {
			getApplicationContext().unbindService(mViewServiceConnection);
		}
	}

	public void CreateDir(FileInfo fileInfo) {
		try {
			// Creates a folder named by the ysx_encryption_cloud string inside the folder given by
			// fileInfo's gid and fid, for the current account. The callback ignores the result,
			// and a RemoteException is only printed.
			mActionService.createDir(getCurrentAccount(),fileInfo.gid, fileInfo.fid, getString(R.string.ysx_encryption_cloud), new ICallback.Stub() {
				
				@Override
				public void done(Result result) throws RemoteException {
					
				}
			});
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each connection stores its proxy at once and posts the hook, so subclass code runs on the
	 * handler thread after the binding callback returns. On disconnect, the field is set to null
	 * before the hook runs.
	 */
	ServiceConnection mAccountServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			mAccountService = IAccountService.Stub.asInterface(service);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ScService.this.onServiceConnected(ACCOUNT_SERVICE);
				}
			});
		}

		public void onServiceDisconnected(ComponentName name) {
			mAccountService = null;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ScService.this.onServiceDisConnected(ACCOUNT_SERVICE);
				}
			});
		}
	};

	ServiceConnection mActionServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			mActionService = IFileActionService.Stub.asInterface(service);
			fileService = mActionService;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ScService.this.onServiceConnected(ACTION_SERVICE);
				}
			});
		}

		public void onServiceDisconnected(ComponentName name) {
			mActionService = null;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ScService.this.onServiceDisConnected(ACTION_SERVICE);
				}
			});
		}
	};

	ServiceConnection mTransServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			mTransService = ITransService.Stub.asInterface(service);
			// Both aliases point at the same transport proxy.
			transferService = uploadService = mTransService;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ScService.this.onServiceConnected(TRANSPORT_SERVICE);
				}
			});
		}

		public void onServiceDisconnected(ComponentName name) {
			mTransService = null;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ScService.this.onServiceDisConnected(TRANSPORT_SERVICE);
				}
			});

		}
	};

	ServiceConnection mViewServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			mViewService = IViewActionService.Stub.asInterface(service);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ScService.this.onServiceConnected(VIEW_SERVICE);
				}
			});
		}

		public void onServiceDisconnected(ComponentName name) {
			mViewService = null;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ScService.this.onServiceDisConnected(VIEW_SERVICE);
				}
			});
		}
	};

	public static boolean isWiFiEnable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		if (manager != null) {
			NetworkInfo[] networkinfo = manager.getAllNetworkInfo();

			if (networkinfo != null) {
				for (int i = 0; i < networkinfo.length; i++) {
					// A network counts only if its type name is exactly "WIFI" and it is
					// connected.
					if (networkinfo[i].getTypeName().equals("WIFI")
							&& networkinfo[i].isConnected())
						return true;
				}
			}
		}
		return false;
	}

	public static String GetDeviceName() {
		// MODEL is a static field of Build, so the instance only serves to reach it.
		Build b = new Build();
		return b.MODEL;
	}

	public static boolean isServiceRunning(Context context, String serviceName) {
		ActivityManager myManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 100 running services are examined. serviceName must be the fully qualified class
		// name.
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(100);
		// Returns true at the first running service whose class name equals serviceName exactly.
		for (int i = 0; i < runningService.size(); i++) {

			if (runningService.get(i).service.getClassName().toString()
					.equals(serviceName)) {
				return true;
			}
		}
		return false;
	}

}
