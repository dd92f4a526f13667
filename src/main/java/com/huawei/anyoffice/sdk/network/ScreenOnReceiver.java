/*
 * Whenever it receives a broadcast, it starts a new thread that asks native code to force a tunnel
 * reconnect, and onReceive returns without waiting for that call.
 */
package com.huawei.anyoffice.sdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.anyoffice.sdk.log.Log;

public class ScreenOnReceiver extends BroadcastReceiver
{
    private static final String LOG_TAG = "ScreenOn";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i("SDK", "proc user present event!");

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Log.i("SDK", "begin nativeForceTunnelReconnect");
                    nativeForceTunnelReconnect();
                    Log.i("SDK", "end nativeForceTunnelReconnect");
                }
                catch (Exception e)
                {
                    Log.e(LOG_TAG, e.toString());
                }
                catch (UnsatisfiedLinkError e)
                {
                    // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own
                    // catch; either failure is only logged and the thread ends.
                    Log.i(LOG_TAG, e.toString());
                }
            }

        }).start();

        // Logged right after start, so it can appear before the native call finishes.
        Log.i("SDK", "end proc user present event!");
    }

    private native void nativeForceTunnelReconnect();
}
