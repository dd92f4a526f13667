/*
 * Adapts a SvnPlainSocketImpl to the OutputStream API by forwarding writes and close to the
 * wrapped socket implementation. The ranged write keeps calling the socket until it reports the
 * whole range written.
 */
package com.huawei.anyoffice.sdk.socket;

import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketImpl;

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
    public void write(final int oneByte) throws IOException {
        this.socket.write(new byte[] { (byte)(oneByte & 0xFF) }, 0, 1);
    }
    
    @Override
    public void write(final byte[] buffer) throws IOException {
        // Unlike the ranged overload, this passes the array straight to the socket with no null
        // check and no loop, so a partial write is not resumed.
        this.socket.write(buffer, 0, buffer.length);
    }
    
    @Override
    public void write(final byte[] buffer, final int offset, final int length) throws IOException {
        if (buffer == null) {
            throw new IOException("buffer == null");
        }
        if (offset < 0 || offset > buffer.length || length < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int written;
        // Each pass advances by the count the socket returned. For example, length 10 with returns
        // of 4 and then 6 ends after two calls.
        for (int i = 0; i < length; i += written) {
            written = this.socket.write(buffer, offset + i, length - i);
        }
    }
}
