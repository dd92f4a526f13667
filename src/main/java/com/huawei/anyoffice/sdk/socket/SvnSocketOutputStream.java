package com.huawei.anyoffice.sdk.socket;

import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketImpl;

/**
 * Adapts a SvnPlainSocketImpl to OutputStream, forwarding to the same socket as the input stream.
 */
public class SvnSocketOutputStream extends OutputStream
{
    private SvnPlainSocketImpl socket;
    
    public SvnSocketOutputStream(final SocketImpl socketImpl)
    {
        this.socket = (SvnPlainSocketImpl)socketImpl;
    }
    
    @Override
    public void close() {
        this.socket.close();
    }
    
    @Override
    public void write(final int n) throws IOException {
        this.socket.write(new byte[] { (byte)(n & 0xFF) }, 0, 1);
    }
    
    @Override
    public void write(final byte[] array) throws IOException {
        // This overload passes the array without the null and bounds checks of the three-argument
        // form.
        this.socket.write(array, 0, array.length);
    }
    
    @Override
    public void write(final byte[] array, final int n, final int n2) throws IOException {
        if (array == null) {
            throw new IOException("buffer == null");
        }
        // The end of the range is not checked against the array length, so the socket sees offset
        // plus length as given.
        if (n < 0 || n > array.length || n2 < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int n3;
        // The socket may accept fewer bytes than asked, so writing repeats from the next offset
        // until all are sent.
        for (int i = 0; i < n2; i += n3) {
            n3 = this.socket.write(array, n + i, n2 - i);
        }
    }
}
