/*
 * Adapts a SvnPlainSocketImpl to the InputStream API by forwarding read, available and close calls
 * to the wrapped socket implementation. Arguments are checked here before a ranged read is passed
 * on, and a single-byte read goes through a one-byte buffer.
 */
package com.huawei.anyoffice.sdk.socket;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketImpl;

public class SvnSocketInputStream extends InputStream
{
    private final SvnPlainSocketImpl socket;
    
    public SvnSocketInputStream(final SocketImpl socketImpl)
    {
        // The cast throws ClassCastException unless the given SocketImpl is a SvnPlainSocketImpl.
        this.socket = (SvnPlainSocketImpl)socketImpl;
    }
    
    @Override
    public int available() throws SocketException {
        return this.socket.available();
    }
    
    @Override
    public void close() {
        this.socket.close();
    }
    
    @Override
    public int read() {
        final byte[] buffer = new byte[1];
        final int read = this.socket.read(buffer, 0, 1);
        if (read == -1) {
            return read;
        }
        // Masking maps the signed byte to 0..255, so a data byte 0xFF, which is -1 as a Java byte,
        // is not mistaken for end of stream.
        return buffer[0] & 0xFF;
    }
    
    @Override
    public int read(final byte[] buffer) throws IOException {
        return this.read(buffer, 0, buffer.length);
    }
    
    @Override
    public int read(final byte[] buffer, final int offset, final int length) throws IOException {
        if (buffer == null) {
            throw new IOException("buffer == null");
        }
        // A zero length returns before the offset check, so even an offset past the end is
        // accepted when nothing is requested.
        if (length == 0) {
            return 0;
        }
        if (offset < 0 || offset >= buffer.length) {
            throw new ArrayIndexOutOfBoundsException("Offset out of bounds: " + offset);
        }
        if (length < 0 || offset + length > buffer.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return this.socket.read(buffer, offset, length);
    }
    
    @Override
    public long skip(final long byteCount) throws IOException {
        long skip = 0L;
        if (0L != byteCount) {
            // InputStream.skip reads and discards bytes through this class's read methods, and it
            // returns 0 for a negative count.
            skip = super.skip(byteCount);
        }
        return skip;
    }
}
