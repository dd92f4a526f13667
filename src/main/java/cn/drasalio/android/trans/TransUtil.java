/*
 * Decides whether the current connection may be used for a transfer, combining the connection
 * type, the user's wifi-only setting and the task's own network preference. NetworkStatus maps the
 * stored integer preference to an enum.
 */
package cn.drasalio.android.trans;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.drasalio.android.user.UserConfig;
import cn.drasalio.android.utils.NetworkHelpers;

public class TransUtil {
    public enum NetworkStatus {
        NETWORK_WIFI_ONLY(1), // 只支持WIFI下载
        NETWORK_SHARE(2), // 使用共享网络
        NETWORK_GPRS(3), // 使用GPRS网络
        NETWORK_ALL(4); // 使用全部网络

        int value() {
            return value;
        }

        private int value;

        private NetworkStatus(int val) {
            value = val;
        }

        /**
         * Any value outside 1 to 4 returns null, which isNetWorkReadyForTrans treats like any rule
         * other than wifi-only.
         */
        public static NetworkStatus valueOf(int val) {
            switch (val) {
                case 1:
                    return NETWORK_WIFI_ONLY;
                case 2:
                    return NETWORK_SHARE;
                case 3:
                    return NETWORK_GPRS;
                case 4:
                    return NETWORK_ALL;
                default:
                    return null;
            }
        }
    }

    /**
     * Wifi always passes. Mobile passes unless the user setting is wifi-only or the task's value
     * is 1; for example, mobile with value 3 passes, with 1 fails.
     */
    public static boolean isNetWorkReadyForTrans(Context ctx, int actionNetWorkState) {
        final int type = NetworkHelpers.getCurrentNetType(ctx);
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                return true;
            case ConnectivityManager.TYPE_MOBILE:
                if (UserConfig.isTransWifiOnly(ctx))
                    return false;
                NetworkStatus status = NetworkStatus.valueOf(actionNetWorkState);
                if (status == NetworkStatus.NETWORK_WIFI_ONLY)
                    return false;
                return true;
            // Any other connection type, including -1, blocks the transfer.
            case -1:
            default:
                return false;
        }
    }
}
