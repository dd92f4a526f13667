/*
 * Loads two native libraries once per process and wraps a native environment that one of the init
 * methods must set up before the native SDK is used. Each Context-taking init overload checks the
 * API level. When the app's versionName differs from the one stored in the "sdkdata" preferences,
 * it wipes the "bids" and "WIFI_MAC_ID" preference files and records the new version. It then
 * stores the application context and calls nativeInitEnv, whose zero result sets the flag read by
 * sdkInitComplete. init(SDKContextOption) first feeds certificates and path lists to the trust
 * manager and native layer, then delegates to one of those overloads.
 */
package com.huawei.anyoffice.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;

import com.huawei.anyoffice.sdk.cert.AnyOfficeTrustManager;
import com.huawei.anyoffice.sdk.log.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

/**
 * Entry point for initializing the native SDK environment.
 */
public class SDKContext {
	private static final String SDK_TAG = "SDK";

	/**
	 * Created lazily by getInstance; the class declares no private constructor, so new can still
	 * make further instances.
	 */
	private static SDKContext instance = null;

	private Observable observable = null;

	private ISDKMessageHandler sdkMessageHandler = null;

	private Context appContext = null;

	private native static int nativeCleanEnv();

	private native static String nativeGetVersion();

	private native static int nativeInitEnv(String userName,
			String workPath, String packageName);

	private native static int nativeInitSdkeyCtx(String userName,
			String path, String packageName);

	private native static int nativeResetEnv();

	private native static int nativeSetClearPath(String temp);

	private native static int nativeSetUpgradeExcludePath(String excludePath);

	private native static boolean nativeupgradeData(String upath);

	/**
	 * Static and instance-free: it only needs the libraries loaded and returns the native boolean
	 * unchanged.
	 */
	public static boolean upgradeData(String upath) {
		return nativeupgradeData(upath);
	}

	static {
		// svnapi is loaded before anyofficesdk; a failed load is only logged, so the class still
		// initializes and a later native call throws UnsatisfiedLinkError instead.
		try {
			System.loadLibrary("svnapi");
			Log.i(SDK_TAG, "loadLibrary  libsvnapi ok.");
			System.loadLibrary("anyofficesdk");
			Log.i(SDK_TAG, "loadLibrary  libanyofficesdk ok.");
		} catch (UnsatisfiedLinkError le) {
			Log.e(SDK_TAG, "static block: java.lang.UnsatisfiedLinkError");
		}
	}

	public static SDKContext getInstance() {
		if (instance == null) {
			instance = new SDKContext();
		}
		return instance;
	}

	/**
	 * No separator is inserted, so release "9" yields "Android9".
	 */
	public static String getOSVersion() {
		return "Android" + Build.VERSION.RELEASE;
	}

	/**
	 * Holds one Observable only; each call replaces the previous one returned by getObserver.
	 */
	public void addObserver(Observable observable) {
		this.observable = observable;
	}

	/**
	 * Stays null until a Context-taking init passes its API-level check, even if the native init
	 * then fails.
	 */
	public Context getAppContext() {
		return this.appContext;
	}

	/**
	 * Reads the current Application through reflection on ActivityThread.currentApplication, so it
	 * works before init; any reflection failure is logged and yields null.
	 */
	public Context getContext() {
		try {
			Context application = (Application) Class
					.forName("android.app.ActivityThread")
					.getMethod("currentApplication")
					.invoke(null, (Object[]) null);
			return application;
		} catch (ClassNotFoundException e) {
			Log.e(SDK_TAG, "getContext ClassNotFoundException:"
					+ e.getMessage());
		} catch (NoSuchMethodException e) {
			Log.e(SDK_TAG, "getContext NoSuchMethodException:"
					+ e.getMessage());
		} catch (IllegalAccessException e) {
			Log.e(SDK_TAG,
					"getContext IllegalAccessException:"
							+ e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.e(SDK_TAG,
					"getContext IllegalArgumentException:"
							+ e.getMessage());
		} catch (InvocationTargetException e) {
			Log.e(SDK_TAG,
					"getContext InvocationTargetException:"
							+ e.getMessage());
		}
		return null;
	}

	public String getCurVersion(Context context) {
		PackageManager packageManager = context.getPackageManager();
		try {
			String versionName = packageManager.getPackageInfo(
					context.getPackageName(), 0).versionName;
			return versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(SDK_TAG,
					Arrays.toString(e.getStackTrace()));
		}
		return null;
	}

	public ISDKMessageHandler getMessageHandler() {
		return this.sdkMessageHandler;
	}

	public Observable getObserver() {
		return this.observable;
	}

	/**
	 * Returns "-1" when nothing is stored, so the first init after install always sees a mismatch.
	 */
	public String getSavedVersion(Context context) {
		return context.getSharedPreferences("sdkdata", Context.MODE_PRIVATE).getString("version",
				"-1");
	}

	public String getVersion() {
		return nativeGetVersion();
	}

	public boolean init(Context context, String packageName) {
		Log.i(SDK_TAG, "SDKContext init enter");
		// Called for its side effect: Android creates the app's external files directory if
		// needed; the returned File is discarded.
		context.getExternalFilesDir(null);
		// Below API 14 it returns false before touching preferences or native code, leaving
		// sdkInitCompleted unchanged.
		if (Build.VERSION.SDK_INT < 14) {
			Log.e(SDK_TAG, "init failed for Android api version is "
					+ Build.VERSION.SDK_INT + ", the lowest is 14.");
			return false;
		}

		String curVersion = getCurVersion(context);
		String savedVersion = getSavedVersion(context);
		// Example: stored "1.0" and current "1.1" differ, so both preference files are wiped and
		// "1.1" is stored; the next init with "1.1" skips this block.
		if (!savedVersion.equals(curVersion)) {
			// Clearing through the editor empties the cached preferences object; the XML file is
			// then deleted so nothing remains on disk.
			context.getSharedPreferences("bids", Context.MODE_PRIVATE).edit().clear().commit();
			File bidsFile = new File("/data/data/" + context.getPackageName()
					+ "/shared_prefs/bids.xml");
			// delete also returns false when the file was already absent; the failure is only
			// logged and init goes on.
			if (!bidsFile.delete()) {
				Log.e(SDK_TAG, "init failed for Android api version is "
						+ Build.VERSION.SDK_INT + ", delete error.");
			}

			// remove WIFI_MAC_ID.xml
			context.getSharedPreferences("WIFI_MAC_ID", Context.MODE_PRIVATE).edit().clear()
					.commit();
			File mac = new File("/data/data/" + context.getPackageName()
					+ "/shared_prefs/WIFI_MAC_ID.xml");
			if (!mac.delete()) {
				Log.e(SDK_TAG, "init failed for Android api version is "
						+ Build.VERSION.SDK_INT + ", delete error.");
			}

			updateSavedVersion(context, curVersion);
		}
		this.appContext = context.getApplicationContext();
		Log.i(SDK_TAG, "SDKContext begin to invoke native function");
		// This overload has no user name, so null is passed; packageName fills the work-path
		// position and the real package name comes from the context.
		int err = nativeInitEnv(null, packageName, context.getPackageName());
		// Any nonzero native code counts as failure and clears the flag, so a failed re-init after
		// a success makes sdkInitComplete return false.
		if (err != 0) {
			Log.e(SDK_TAG,
					"SDKContext failed to invoke native function with error code "
							+ err);
			this.sdkInitCompleted = false;
			return false;
		} else {
			Log.i(SDK_TAG,
					"SDKContext succeed in invoking native function");
			this.sdkInitCompleted = true;
		}

		return true;
	}

	public boolean init(Context context, String userName, String packageName) {
		Log.i(SDK_TAG, "SDKContext init get externalfiledir");
		context.getExternalFilesDir(null);
		if (Build.VERSION.SDK_INT < 14) {
			Log.e(SDK_TAG, "init failed for Android api version is "
					+ Build.VERSION.SDK_INT + ", the lowest is 14.");
			return false;
		}

		String curVersion = getCurVersion(context);
		String savedVersion = getSavedVersion(context);
		if (!savedVersion.equals(curVersion)) {
			context.getSharedPreferences("bids", Context.MODE_PRIVATE).edit().clear().commit();
			File bidsFile = new File("/data/data/" + context.getPackageName()
					+ "/shared_prefs/bids.xml");
			if (!bidsFile.delete()) {
				Log.e(SDK_TAG, "init failed for Android api version is "
						+ Build.VERSION.SDK_INT + ", delete error.");
			}

			// remove WIFI_MAC_ID.xml
			context.getSharedPreferences("WIFI_MAC_ID", Context.MODE_PRIVATE).edit().clear()
					.commit();
			File mac = new File("/data/data/" + context.getPackageName()
					+ "/shared_prefs/WIFI_MAC_ID.xml");
			if (!mac.delete()) {
				Log.e(SDK_TAG, "init failed for Android api version is "
						+ Build.VERSION.SDK_INT + ", delete error.");
			}

			updateSavedVersion(context, curVersion);
		}
		this.appContext = context.getApplicationContext();

		int err = nativeInitEnv(userName, packageName, context.getPackageName());
		if (err != 0) {
			this.sdkInitCompleted = false;
			return false;
		} else {
			this.sdkInitCompleted = true;
		}

		return true;
	}

	public boolean init(SDKContextOption option) {
		// May be null when no certificate was added to the option; it is passed to addTrustCAs as
		// is.
		List<X509Certificate> caList = option.getCerts();
		AnyOfficeTrustManager.addTrustCAs(caList);
		// With a null or empty user name the exclude and clear paths are never sent to native
		// code, and workPath is passed as the two-argument overload's packageName.
		if (option.getUserName() == null || option.getUserName().length() <= 0) {
			return init(option.getContext(), option.workPath);
		}

		// Each path gets its own native call before nativeInitEnv runs; the native return codes
		// are ignored.
		if (option.getupgradeExcludePath() != null) {
			for (int i = 0; i < option.getupgradeExcludePath().size(); ++i) {
				String path = option.getupgradeExcludePath().get(i);
				Log.i(SDK_TAG, "SDK init begin getupgradeExcludePath path :"
						+ path);
				nativeSetUpgradeExcludePath(path);
			}
		}

		if (option.getclearPath() != null) {
			for (int i = 0; i < option.getclearPath().size(); ++i) {
				String path = option.getclearPath().get(i);
				Log.i(SDK_TAG, "SDK init begin nativeSetClearPath temp path :"
						+ path);
				nativeSetClearPath(path);
			}
		}

		return init(option.getContext(), option.getUserName(),
				option.getWorkPath());
	}

	/**
	 * Unlike init, it skips the API check, version cleanup, context storage and sdkInitCompleted;
	 * it returns whether nativeInitSdkeyCtx returned zero.
	 */
	public boolean initsdkeyCtx(Context context, String userName,
			String packageName) {
		int err;
		String ver = Build.VERSION.RELEASE;
		Log.i("HT", "************ver=" + ver);
		Log.i("HT", "4.2 4.3:" + "4.2".compareTo("4.3"));
		Log.i("HT", "4.3 4.3:" + "4.3".compareTo("4.3"));
		Log.i("HT", "4.4 4.3:" + "4.4".compareTo("4.3"));
		// compare the API level, since release strings such as "10" are shorter than three characters
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			context.getExternalFilesDir(null);
		}

		err = nativeInitSdkeyCtx(userName, packageName, context.getPackageName());
		if (err != 0) {
			return false;
		}

		return true;
	}

	/**
	 * True only when the native reset returns zero; sdkInitCompleted is left as it was.
	 */
	public boolean reset() {
		int err;
		err = nativeResetEnv();
		if (err != 0) {
			return false;
		}
		return true;
	}

	/**
	 * Without a handler set through setMessageHandler, messages are dropped.
	 */
	public void sdkHandlerMessage(Message msg) {
		if (this.sdkMessageHandler != null)
			this.sdkMessageHandler.handleMessage(msg);
	}

	public boolean sdkInitComplete() {
		return this.sdkInitCompleted;
	}

	public boolean setLogParam(String param, int level) {
		return Log.init(param, level);
	}

	public void setMessageHandler(ISDKMessageHandler handler) {
		this.sdkMessageHandler = handler;
	}

	public boolean uninit() {
		return true;
	}

	public void updateSavedVersion(Context context, String version) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"sdkdata", Context.MODE_PRIVATE).edit();
		editor.putString("version", version);
		editor.commit();
	}

	/**
	 * Written only by the two init overloads that call nativeInitEnv; false until one of them
	 * succeeds.
	 */
	private boolean sdkInitCompleted = false;
}
