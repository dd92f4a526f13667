package cn.drasalio.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import cn.drasalio.android.BasicApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The application context for code that has none (static initialisers, helpers).
 */
public class ContextUtils {

    public static Context getContext() {
        return BasicApplication.getInstance();
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static String getAppVersionName() {
        Context context = getContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * MD5 (hex, upper case) of the device's ANDROID_ID.
     */
    public static String getDeviceIdMD5() {
        String id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            id = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return id;
        }
    }
}
