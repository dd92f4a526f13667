/*
 * On each broadcast it logs the action and replaces the call-state listener on the
 * TelephonyManager. The new listener writes a debug line when the phone goes idle or starts
 * ringing. The listener is kept in a static field so that a later broadcast can unregister it.
 */
package com.jalnedex.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneBroadcastReceiver extends BroadcastReceiver {

    private static boolean initialized = false;
    private static String lastNumber = null;

    /**
     * Static because Android creates a new receiver object for each broadcast, so an instance
     * field would not survive to the next one.
     */
    private static PhoneStateListener sListener = null;

    @Override
    public void onReceive(final Context context, Intent intent) {
        logMessage("PhoneBroadcastReceiver onReceive intent.getAction() :"
                + intent.getAction());
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Every broadcast registers a new PhoneStateListener; the earlier one is removed first,
        // so only one listener logs each state change.
        if (sListener != null) {
            tm.listen(sListener, PhoneStateListener.LISTEN_NONE);
        }
        sListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        Log.e("hl_debug", "空闲");
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        Log.e("hl_debug", "响铃中");
                        break;
                }
            }
        };
        // Only call-state changes are delivered, and the offhook state matches neither case, so it
        // logs nothing.
        tm.listen(sListener, PhoneStateListener.LISTEN_CALL_STATE);
    }


    private static void logMessage(String message) {
        logException(message, null);
    }

    /**
     * Both helpers log at debug level under one tag; with a null exception only the message is
     * written.
     */
    private static void logException(String message, Exception exception) {
        Log.d("PhoneBroadcastReceiver", message, exception);
    }

}
