package com.jalnedex.host;

import com.huawei.anyoffice.sdk.network.NetStatusManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native half of NetStatusManager (the VPN tunnel, not here): not the vendor's
 * code. The tunnel is offline (status 0) and never changes, so no change is ever reported.
 */
@Implements(NetStatusManager.class)
public class ShadowGatewayNetStatusManager {

    @Implementation
    protected int nativeGetNetStatus() {
        return NetStatusManager.NET_STATUS_OFFLINE;
    }

    @Implementation
    protected void nativeSetNetChangeCallback() {
    }

    @Implementation
    protected void nativeTunnelReconnectIfUnavailable() {
    }
}
