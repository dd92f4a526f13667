package com.huawei.svn.sdk.server;

/**
 * Queries on the SVN (L4VPN) tunnel kept by the native SDK (libsvnapi, loaded by SDKContext).
 */
public class SvnApiService
{
    /**
     * @return the virtual IP address the gateway gave this device on the tunnel
     */
    public static String getIpAddress()
    {
        return nativeGetIpAddress();
    }

    private static native String nativeGetIpAddress();
}
