package com.jalnedex.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's networks as a phone reports them (Robolectric's default ones carry no type name,
 * which a phone always gives): here one connected Wi-Fi or mobile-data network.
 */
public final class Networks {

    private Networks() {
    }

    public static void wifi(Context context) {
        only(context, ConnectivityManager.TYPE_WIFI);
    }

    /** One connected mobile-data network and no Wi-Fi. */
    public static void mobile(Context context) {
        only(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static void only(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager cm = shadowOf(manager);
        cm.clearAllNetworks();
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        cm.addNetwork(ShadowNetwork.newInstance(1), network);
        cm.setActiveNetworkInfo(network);
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", ConnectivityManager.getNetworkTypeName(info.getType()));
        }
    }
}
