/*
 * Reacts only to connectivity-change broadcasts by starting DrasalioService with ACTION_MAIN and a
 * "net_changed" flag, and adds "try_stop" when the broadcast reports no connectivity. Any other
 * action is logged and ignored.
 */
package cn.drasalio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import cn.drasalio.android.log.Log;

import java.util.ArrayList;

public class NetChangeReceiver extends BroadcastReceiver {
    private final static String LOG_TAG = "NetChangeReceiver";

    /**
     * The only accepted action is CONNECTIVITY_ACTION.
     */
    private static ArrayList<String> ACTION_MAP = new ArrayList<String>();

    static {
        ACTION_MAP.add(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Log.i(LOG_TAG, "action=" + action);
        if (!ACTION_MAP.contains(action)) {
            return;
        }

        // Explicit component plus setPackage keeps the intent inside this app.
        Intent serviceIntent = new Intent(context, DrasalioService.class);
        serviceIntent.setAction(DrasalioService.ACTION_MAIN);

        serviceIntent.setPackage(context.getPackageName());
        serviceIntent.putExtra("net_changed", true);

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // A missing extra reads as false, so it is treated as still connected and "try_stop"
            // is not added.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (noConnectivity) {
                serviceIntent.putExtra("try_stop", true);
            }
        }

        // From API 26 a background app must use startForegroundService, and the service must then
        // call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }

    }

}
