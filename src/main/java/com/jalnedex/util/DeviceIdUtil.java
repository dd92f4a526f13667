package com.jalnedex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Identity of this device as the account server sees it: a stable device id (the Android id, or
 * an id made once and kept when the system has none), the model, the IMEI when readable and the
 * push token.
 */
public class DeviceIdUtil {

	public static String getDeviceId(Context context) {
		String id = getAndroidId(context);
		if (TextUtils.isEmpty(id)) {
			SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
			id = prefs.getString("device_id", null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString("device_id", id).apply();
			}
		}
		return id;
	}

	public static String getAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** Maker and model, e.g. "Google Pixel 4". */
	public static String getDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/** The IMEI, or "" when the system does not give it (no permission, no phone). */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Token of the push service; the app has no push service, so there is none and this is "".
	 */
	public static String getPhoneToken() {
		return "";
	}
}
