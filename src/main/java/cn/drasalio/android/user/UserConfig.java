/*
 * Keeps the current account in a static field set by init, and reads and writes that account's
 * wifi-only transfer preference, which defaults to false. Calls made before init look up
 * preferences with a null account.
 */
package cn.drasalio.android.user;

import android.content.Context;

import cn.drasalio.android.utils.Preferences;

public class UserConfig {
    public static final String CONFIG_WIFI_ONLY = "wifi_only";
    static String ACCOUNT;

    public static void init(String account) {
        ACCOUNT = account;
    }

    public static boolean isTransWifiOnly(Context context) {
        return Preferences.getById(context, ACCOUNT).getBoolean(CONFIG_WIFI_ONLY, false);
    }

    public static void setTransWifiOnly(Context context, boolean value) {
        Preferences.getById(context, ACCOUNT).edit().putBoolean(CONFIG_WIFI_ONLY, value).apply();
    }
}
