package com.jalnedex.common;

import android.content.Context;
import android.os.Environment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * App-wide state and settings shared by the screens: the lock/background flags that decide when
 * the unlock screen shows again, the current user's safebox identity, and the safebox password.
 * The password is a deployer's setting read from the app.properties asset by load().
 */
public class AppConstants {

	/** Name of the asset that ships the app's keys. */
	public static final String SETTINGS_ASSET = "app.properties";

	// 锁屏/后台状态
	public static boolean isInnerJump = false;
	public static boolean isBackground = false;
	public static long backgroundTime = 0L;
	public static boolean isLockShown = false;
	public static long pauseTime = 0L;
	public static boolean resumeFlag = false;
	public static boolean resumePendingFlag = false;
	public static boolean sessionFlag = false;
	public static boolean sessionExtraFlag = false;
	public static boolean sessionInitialized = false;
	public static boolean sessionVerified = false;
	public static boolean needGestureLock = false;
	public static boolean gestureLockShowing = false;
	public static boolean isGesturePasswordCreate = false;
	public static boolean isGesturePasswordVerify = false;

	/** Set by the application's lifecycle callbacks when the last started activity stops. */
	public static boolean background = false;
	public static boolean screenOff = false;
	public static long backgroundSince = 0L;

	/** True while files are encrypted or decrypted in the background. */
	public static boolean runInBackground = false;
	/** Paths being encrypted or decrypted right now. */
	public static List<String> processingFiles = new ArrayList<String>();

	// 当前用户
	public static String rootKey;
	public static String userGuid;
	public static String binding_phone;
	public static String phone_bind;

	/** Root of the phone's storage. */
	public static String ROOT_PATH = Environment.getExternalStorageDirectory().getPath();
	public static String sdcardPath;
	/** Key of the cached photo list in its preferences file. */
	public static final String PHOTO_CACHE_KEY = "photo_cache";

	/** Password of the safebox files (7z archives and SM4); from the "safeboxkey" setting. */
	public static String zipPassword;

	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * Reads the shipped settings; called once when the application starts.
	 */
	public static void load(Context context) {
		Properties props = loadSettings(context);
		zipPassword = props.getProperty("safeboxkey");
	}

	/**
	 * The app.properties asset; empty when it cannot be read.
	 */
	public static Properties loadSettings(Context context) {
		Properties props = new Properties();
		try {
			InputStream in = context.getAssets().open(SETTINGS_ASSET);
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return props;
	}

	/** Mainland mobile number: 11 digits starting with 1. */
	public static boolean isValidPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean isValidEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
