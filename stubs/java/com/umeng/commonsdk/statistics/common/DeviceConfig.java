/*
 * Stand-in for Umeng's DeviceConfig: not the vendor's code. It answers from the platform only:
 * the device id is Settings.Secure.ANDROID_ID; the MAC address is not given to apps, so it is null.
 */
package com.umeng.commonsdk.statistics.common;

import android.content.Context;
import android.provider.Settings;

public class DeviceConfig {

    public static String getDeviceIdForGeneral(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMac(Context context) {
        return null;
    }
}
