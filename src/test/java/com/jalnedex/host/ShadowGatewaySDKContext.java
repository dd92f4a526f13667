package com.jalnedex.host;

import com.huawei.anyoffice.sdk.SDKContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native half of SDKContext (libsvnapi/libanyofficesdk, a VPN gateway client that
 * is not here): not the vendor's code. Setting up the local work environment succeeds; no gateway
 * is behind it (see ShadowGatewayLoginAgent).
 */
@Implements(SDKContext.class)
public class ShadowGatewaySDKContext {

    @Implementation
    protected static int nativeInitEnv(String userName, String workPath, String packageName) {
        return 0;
    }
}
