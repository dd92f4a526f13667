package cn.drasalio.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the active network.
 */
public class NetworkHelpers {

    /**
     * Any connected network, mobile data and roaming included.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isNetworkAvailable(context, true, true);
    }

    /**
     * @param mobile  whether a mobile data connection counts; false means Wi-Fi (or another
     *                non-mobile network) only
     * @param roaming whether a roaming mobile connection counts
     */
    public static boolean isNetworkAvailable(Context context, boolean mobile, boolean roaming) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            if (!mobile) {
                return false;
            }
            if (info.isRoaming() && !roaming) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the ConnectivityManager type of the connected network (TYPE_MOBILE 0, TYPE_WIFI 1
     * ...), or -1 when there is none
     */
    public static int getCurrentNetType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
