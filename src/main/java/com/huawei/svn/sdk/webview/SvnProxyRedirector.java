package com.huawei.svn.sdk.webview;

import com.huawei.anyoffice.sdk.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A SvnProxyRedirector is a read/write thread. It reads data from an input stream and directly redirects the input to its output stream.
 */
public class SvnProxyRedirector extends Thread {
    private static final int BUFFER_SIZE = 8192;
    private static final String LOG_TAG = "ProxyServer";

    private SvnProxySession connection;
    private byte[] buffer = new byte[BUFFER_SIZE];
    private InputStream in;
    private OutputStream out;

    /**
     * SvnProxyRedirector Constructor
     * 
     * @param server
     *            Proxy server
     * @param connection
     *            Connection
     * @param in
     *            Input stream
     * @param out
     *            Output stream
     */
    public SvnProxyRedirector(SvnProxyServer server, SvnProxySession connection, InputStream in, OutputStream out) {
        this.connection = connection;
        this.in = in;
        this.out = out;

        // Runs at minimum priority. The session thread handles the client-to-remote direction, and
        // this thread handles the opposite one.
        setPriority(MIN_PRIORITY);

    }

    /**
     * Redirect input to output, then close the local socket of the connection
     */
    private void redirectResponse() {
        int read = 0;

        try {
            while (true) {

                // Blocks until data arrives, the stream ends, or close() makes the read fail. A
                // return of -1 means the source has finished.
                read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
                // Flushes after every chunk so the receiver gets partial data without waiting for
                // the buffer to fill.
                out.flush();
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "redirectResponse Error:" + e.getMessage());
        }

        // Once copying stops, for any reason, the client socket is closed. This also makes the
        // session's own blocked read on that socket end.
        try {
            Socket clientSocket = connection.getLocalSocket();
            if (clientSocket != null) {
                clientSocket.close();
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error:" + e.getMessage());
        }
    }

    /**
     * Close the input stream
     */
    public void close() {

        try {
            // Closing the input stream ends a read blocked in redirectResponse, which lets this
            // thread finish.
            in.close();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error:" + e.getMessage());
        }
    }

    /**
     * Runs the redirection and releases the references afterwards
     */
    @Override
    public void run() {
        redirectResponse();

        // Drops the references so the session and streams can be collected while the Thread object
        // is still referenced.
        connection = null;
        in = null;
        out = null;
    }
}
