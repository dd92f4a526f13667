package com.huawei.anyoffice.sdk.socket;

import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Client socket through the SVN (L4VPN) tunnel; names are resolved by the gateway's DNS.
 */
public class SvnSocket extends Socket
{
    public SvnSocket() throws SocketException
    {
        super(new SvnPlainSocketImpl());
    }

    public static InetAddress getHostbyName(String host) throws UnknownHostException
    {
        String ip = nativeGetHostByName(host);
        if (ip == null || ip.length() == 0)
        {
            throw new UnknownHostException(host);
        }
        return InetAddress.getByAddress(host, InetAddress.getByName(ip).getAddress());
    }

    private static native String nativeGetHostByName(String host);
}
