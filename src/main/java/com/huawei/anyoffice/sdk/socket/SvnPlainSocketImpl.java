package com.huawei.anyoffice.sdk.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;

/**
 * SocketImpl whose connection runs through the SVN (L4VPN) tunnel of the native SDK
 * (libsvnapi, loaded by SDKContext); the handle is the tunnel socket's descriptor. Streams are
 * SvnSocketInputStream and SvnSocketOutputStream. Only client sockets are supported.
 */
public class SvnPlainSocketImpl extends SocketImpl
{
    /**
     * Tunnel socket descriptor; -1 while none is open.
     */
    private int fd = -1;

    private int timeout = 0;

    private InputStream inputStream;

    private OutputStream outputStream;

    @Override
    protected void create(boolean stream) throws IOException
    {
        if (!stream)
        {
            throw new SocketException("datagram sockets are not supported by the tunnel");
        }
        fd = nativeCreate();
        if (fd < 0)
        {
            throw new SocketException("tunnel socket create failed: " + fd);
        }
    }

    @Override
    protected void connect(String host, int port) throws IOException
    {
        connect(SvnSocket.getHostbyName(host), port);
    }

    @Override
    protected void connect(InetAddress address, int port) throws IOException
    {
        connect(new InetSocketAddress(address, port), timeout);
    }

    @Override
    protected void connect(SocketAddress address, int timeout) throws IOException
    {
        InetSocketAddress inetAddress = (InetSocketAddress) address;
        int result = nativeConnect(fd, inetAddress.getAddress().getHostAddress(), inetAddress.getPort(), timeout);
        if (result != 0)
        {
            throw new SocketException("tunnel connect to " + inetAddress + " failed: " + result);
        }
        this.address = inetAddress.getAddress();
        this.port = inetAddress.getPort();
    }

    @Override
    protected void bind(InetAddress host, int port) throws IOException
    {
        throw new SocketException("bind is not supported by the tunnel");
    }

    @Override
    protected void listen(int backlog) throws IOException
    {
        throw new SocketException("listen is not supported by the tunnel");
    }

    @Override
    protected void accept(SocketImpl s) throws IOException
    {
        throw new SocketException("accept is not supported by the tunnel");
    }

    @Override
    protected synchronized InputStream getInputStream() throws IOException
    {
        if (inputStream == null)
        {
            inputStream = new SvnSocketInputStream(this);
        }
        return inputStream;
    }

    @Override
    protected synchronized OutputStream getOutputStream() throws IOException
    {
        if (outputStream == null)
        {
            outputStream = new SvnSocketOutputStream(this);
        }
        return outputStream;
    }

    @Override
    public int available() throws SocketException
    {
        int result = nativeAvailable(fd);
        if (result < 0)
        {
            throw new SocketException("tunnel socket available failed: " + result);
        }
        return result;
    }

    @Override
    public synchronized void close()
    {
        if (fd >= 0)
        {
            nativeClose(fd);
            fd = -1;
        }
    }

    /**
     * @return the number of bytes read, or -1 at the end of the stream or on an error
     */
    public int read(byte[] buffer, int offset, int length)
    {
        int result = nativeRead(fd, buffer, offset, length);
        return result < 0 ? -1 : result;
    }

    /**
     * @return the number of bytes written, at least 1
     */
    public int write(byte[] buffer, int offset, int length) throws SocketException
    {
        int result = nativeWrite(fd, buffer, offset, length);
        if (result <= 0)
        {
            throw new SocketException("tunnel socket write failed: " + result);
        }
        return result;
    }

    @Override
    protected void sendUrgentData(int data) throws IOException
    {
        throw new SocketException("urgent data is not supported by the tunnel");
    }

    @Override
    public void setOption(int optID, Object value) throws SocketException
    {
        if (optID == SO_TIMEOUT)
        {
            timeout = (Integer) value;
        }
    }

    @Override
    public Object getOption(int optID) throws SocketException
    {
        if (optID == SO_TIMEOUT)
        {
            return timeout;
        }
        return null;
    }

    private static native int nativeCreate();

    private static native int nativeConnect(int fd, String ip, int port, int timeout);

    private static native int nativeRead(int fd, byte[] buffer, int offset, int length);

    private static native int nativeWrite(int fd, byte[] buffer, int offset, int length);

    private static native int nativeAvailable(int fd);

    private static native void nativeClose(int fd);
}
