package com.huawei.anyoffice.sdk.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.ui.SDKStrings;
import com.huawei.anyoffice.sdk.ui.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application management class, manage the application by the SDK, for example,
 * registration, get the application, install, check for updates or uninstall
 * 
 */
public class AppManager {

	/**
	 * The type of  apps , The doc read apps
	 */
	public static final int SDK_APP_TYPE_DOC_READER = 0;

	/**
	 * The type of Apps , The image read apps
	 */
	public static final int SDK_APP_TYPE_IMAGE_READER = 0;

	/**
	 * The type of Apps , The audio player apps
	 */
	public static final int SDK_APP_TYPE_AUDIO_PLAYER = 0;

	/**
	 * The type of Apps , The video player apps
	 */
	public static final int SDK_APP_TYPE_VIDEO_PLAYER = 0;

	/**
	 * The type of Apps , The im apps such as wechat
	 */
	public static final int SDK_APP_TYPE_IM = 1;

	/**
	 * The type of Apps , The compress read apps
	 */
	public static final int SDK_APP_TYPE_COMPRESS_READER = 0;

	/**
	 * The type of Apps , The doc manager apps
	 */
	public static final int SDK_APP_TYPE_DOC_MANAGER = 0;

	private PackageInstaller mIaidlData = null;
	private boolean shouldInstallPackage = false;

	/**
	 * Binds only when no installer interface is held yet; returns true without binding again if
	 * one is already connected.
	 */
	private boolean bindService(Context context) {
		if (mIaidlData == null) {
			try {
				if (!context.bindService(new Intent(PackageInstaller.class
						.getName()), mInstallPackageConnection,
						Context.BIND_AUTO_CREATE)) {
					Utils.showToast(context, SDKStrings.getInstance()
							.get_anyoffice_msg_installer_bindfailed(),
							Toast.LENGTH_SHORT);
					// Clears the pending flag so a later connection does not install a stale
					// request.
					shouldInstallPackage = false;
					return false;
				}

			} catch (SecurityException e) {
				Log.i("AppManager", "bind app store failed:" + e.toString());
				Utils.showToast(context, SDKStrings.getInstance()
						.get_anyoffice_msg_installer_bindfailed(),
						Toast.LENGTH_SHORT);
				shouldInstallPackage = false;
				return false;
			} catch (IllegalArgumentException e) {
				Log.i("AppManager", "bind app store failed:" + e.toString());
				Utils.showToast(context, SDKStrings.getInstance()
						.get_anyoffice_msg_installer_bindfailed(),
						Toast.LENGTH_SHORT);
				shouldInstallPackage = false;
				return false;
			}
		}

		findAndInstallPackage();
		return true;
	}

	private static native String nativeCheckUpdateWithAppid(
			java.lang.String packageID, java.lang.String version, int currType);

	/**
	 * Check application updates.
	 * 
	 * @param packageID
	 *            Application package identifier
	 * @param version
	 *            Application version
	 * @param currType
	 *            Application type
	 * @return If you want to update the application, return the latest version
	 *         of the relevant information
	 */
	public AppInfo checkUpdateWithAppid(String packageID, String version,
			int currType) {
		// A null native result means no update information, which is reported as null.
		String resultJson = AppManager
				.nativeCheckUpdateWithAppid(packageID, version, currType);
		if (null == resultJson) {
			return null;
		}
		AppInfo appInfo = null;
		try {
			JSONObject json = new JSONObject(resultJson);
			// getInt throws JSONException when "canUpdate" is missing; that is logged and null is
			// returned.
			int canUpdate = json.getInt("canUpdate");
			if (canUpdate == 0) {
				return null;
			}
			JSONArray items = json.getJSONArray("items");
			if (null == items || items.length() < 1) {
				return null;
			}

			// Only the first item is used; opt returns null if it is missing, leaving appInfo
			// null.
			JSONObject content = (JSONObject) items.opt(0);// get first
			if (null != content) {
				Gson gson = new Gson();
				appInfo = gson.fromJson(
						content.toString(),
						AppInfo.class);

			}

		} catch (JSONException e) {
			Log.e("AppManager", Arrays.toString(e.getStackTrace()));
		}
		return appInfo;
	}

	/**
	 * Runs only when a list exists, the installer is connected and a request is pending; otherwise
	 * it waits for the next connection.
	 */
	private void findAndInstallPackage() {
		if (null == packageList) {
			return;
		}
		if (null == mIaidlData) {
			return;
		}

		if (!shouldInstallPackage) {
			return;
		}

		// Only the first non-empty package is handed to the installer
		for (String packageName : packageList) {
			// A null entry in a caller-supplied list would throw here, since equals is called on
			// the element.
			if (packageName.equals("")) {
				continue;
			}
			try {
				Log.i("AppManager", "install " + packageName);
				mIaidlData.installPackage(packageName);
			} catch (RemoteException e) {
				Log.e("AppManager", Arrays.toString(e.getStackTrace()));
			}
			// Cleared even after a RemoteException, so a failed install is not retried on
			// reconnect.
			shouldInstallPackage = false;
			break;
		}
	}

	/**
	 * Gets registered applications.
	 * 
	 * @return Type mapping application list
	 */
	public HashMap<Integer, List<AppInfo>> getRegisteredApps() {
		return null;
	}

	/**
	 * Obtaining the type of application.
	 * 
	 * @param type
	 *            Application type
	 * @return Application list of the type
	 */
	public List<AppInfo> getRegisteredApps(int type) {
		return null;
	}

	/**
	 * Install the application
	 * 
	 * @param context
	 *            Installation context
	 * @param packageName
	 *            Applications in the device save path
	 * @return Whether the installer service could be bound
	 */
	public boolean installPackage(Context context, String packageName) {
		if (null == context || TextUtils.isEmpty(packageName)) {
			return false;
		}

		// Each call starts a new list, since the loop above installs only the first
		// non-empty entry.
		packageList = new ArrayList<String>();
		packageList.add(packageName);
		shouldInstallPackage = true;
		return bindService(context);

	}

	/**
	 * Install the application
	 * 
	 * @param context
	 *            Installation context
	 * @param packageName
	 *            Application list in the device save path
	 * @return Whether the installer service could be bound
	 */
	public boolean installPackage(Context context, List<String> packageName) {
		if (null == context || null == packageName) {
			return false;
		}

		// Replaces any list built earlier and keeps the caller's list by reference, so later
		// changes to it are seen.
		packageList = packageName;

		shouldInstallPackage = true;
		return bindService(context);
	}

	/**
	 * Register application
	 * 
	 * @param appType
	 *            Application type
	 * @return The registration is successful
	 */
	public boolean registerApp(int appType) {
		return true;
	}

	/**
	 * Deregister the application
	 */
	public void unregisterApp() {
	}

	private List<String> packageList = null;

	private final ServiceConnection mInstallPackageConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i("AppManager", "installservice connected");
			// Connection callbacks arrive after bindService returns, so the queued install starts
			// here and not in installPackage.
			mIaidlData = PackageInstaller.Stub.asInterface(service);
			findAndInstallPackage();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i("AppManager", "installservice disconnected");
			// Clearing the interface makes the next installPackage call bind again.
			mIaidlData = null;
		}
	};

}
