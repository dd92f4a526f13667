package com.huawei.svn.sdk.webview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.huawei.anyoffice.sdk.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Locale;

/**
 * This is a minimal standalone HTTP services proxy server. A proxy server is used to redirect HTTP requests. The proxy makes its own request,
 * then passes the response back to the original requestor.
 * 
 * SvnProxyServer listens for a TCP/IP connection on a given port number, and spawns SvnProxySession and SvnProxyRedirector threads.
 * SvnProxySession is the actual processor of a request. It may spawn a SvnProxyRedirector if read or write must be processed in a separate thread.
 * After initialization, the server.serve() method must be invoked.
 */
public class SvnProxyServer implements Runnable {
    private static final String HTTP_VERSION = "HTTP/1.1";
    private static final String LOG_TAG = "ProxyServer";

    private String errorMessage;
    private boolean isInitError;
    private int numConnections;
    private int port = 0;
    private ServerSocket serverSocket;
    private boolean serverRunning = false;
    private boolean isDebug = true;
    private int uid = 0;

    public SvnProxyServer(boolean isDebug, Context context) {
        init(isDebug, context);
    }

    /**
     * Splits on single spaces and collapses runs of spaces. A field is added only when a space
     * follows it, so "a  b c" gives ["a", "b"] and the last field is dropped.
     */
    private ArrayList<String> parseValue(String traffic_strline) {
        ArrayList<String> result = new ArrayList<String>(15);
        StringBuffer innerBuilder = null;
        boolean findNewBegin = true;
        char cursorChar;
        int length = traffic_strline.length();

        for (int i = 0; i < length; i++) {

            cursorChar = traffic_strline.charAt(i);

            if (cursorChar != ' ') {

                if (findNewBegin) {
                    innerBuilder = new StringBuffer();
                }

                innerBuilder.append(cursorChar);
                findNewBegin = false;

            } else {
                if (!findNewBegin) {
                    result.add(innerBuilder.toString());
                }
                findNewBegin = true;
            }
        }

        return result;
    }

    public void closeLog() {
        try {
            // Only writes a debug entry; nothing is released here.
            writeLog("close log.");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "close log Exception");
        }
    }

    /**
     * Decrease server active thread number
     */
    public void decreaseNumConnections() {
        // Called by each session when it ends, and paired with increaseNumConnections.
        numConnections--;
    }

    /**
     * Get error message
     * 
     * @return errorMessage Error message
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Get HTTP version
     * 
     * @return HTTP version
     */
    public String getHttpVersion() {
        return HTTP_VERSION;
    }

    /**
     * Get current server port
     * 
     * @return port
     */
    public int getPort() {
        return port;
    }

    /**
     * Get current server active thread number
     * 
     * @return active thread number
     */
    public int getServerConnections() {
        return numConnections;
    }

    /**
     * Get the server name or id
     * 
     * @return the server name or id
     */
    public String getServerIdentification() {
        return "SvnHttpProxy";
    }

    /**
     * Looks up the uid owning the local TCP connection on the given port in /proc/net/tcp
     * 
     * @param localPort
     *            local port of the connection
     * @return uid, or 0 if it could not be determined
     */
    public int getUID(int localPort) {
        String NET_STATISTIC_PATH = "cat /proc/net/tcp";
        String LOCAL_HOST_ADDR = "0100007F";
        // Builds the fixed address prefix plus the port as four upper-case hex digits, the same
        // form as the local_address column. For example, port 8080 gives "0100007F:1F90".
        String localAddress = LOCAL_HOST_ADDR + ":" + String.format(Locale.US, "%04X", localPort);
        int ownerUid = 0;
        // index of the "uid" column in the header line, 0 while the header is not parsed yet
        int uidIndex = 0;
        BufferedReader reader = null;
        String line = "";

        try {
            // Runs an external "cat" process and parses its standard output. Any IOException
            // leaves the result at 0.
            Process process = Runtime.getRuntime().exec(NET_STATISTIC_PATH);
            InputStream isr = process.getInputStream();
            reader = new BufferedReader(new InputStreamReader(isr, "UTF-8"));

            while ((line = reader.readLine()) != null) {
                // The first line read is the header. It is used only to find the uid column, and
                // later lines are matched against the connection address.
                if (uidIndex == 0) {
                    ArrayList<String> value = parseValue(line);
                    int size = value.size();

                    if (size < 2) {
                        Log.e(LOG_TAG, "getuid failed, can not read 'tcp'");
                        break;
                    }

                    for (; uidIndex < size; uidIndex++) {
                        if (value.get(uidIndex).equalsIgnoreCase("uid")) {
                            break;
                        }
                    }

                    size--;
                    if (uidIndex != size) {
                        continue;
                    } else {
                        Log.e(LOG_TAG, "getuid failed, can not find 'uid'");
                        break;
                    }
                } else {

                    line = line.toLowerCase(Locale.US);
                    // A cheap substring test runs before splitting the line. Both sides are
                    // lower-cased because the hex digits may appear in either case.
                    if (-1 != line.indexOf(localAddress.toLowerCase(Locale.US))) {
                        ArrayList<String> value = parseValue(line);

                        if (value.size() >= 2) {
                            // only the line whose local_address is the given port belongs to the connecting side
                            if (value.get(1).equalsIgnoreCase(localAddress)) {
                                // data lines split into two fewer fields than the header line before the uid column
                                ownerUid = Integer.parseInt(value.get(uidIndex - 2).trim());
                            }
                        } else {
                            Log.e(LOG_TAG, "getuid failed, can not read 'tcp'");
                            break;
                        }
                    }
                }
            } // while

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // 0 when no line matched, when parsing stopped early, or on IOException.
        return ownerUid;
    }

    /**
     * Increase server active thread number
     */
    public void increaseNumConnections() {
        // Called by each session after its streams are obtained, and paired with
        // decreaseNumConnections.
        numConnections++;
    }

    /**
     * Server initialization, if error occurs, logs the error string
     * 
     * @param context
     *            application context
     * @param isDebug
     *            boolean which decide if print debug log parameter list
     */
    void init(boolean isDebug, Context context) {
        setDebug(isDebug);
        writeLog("proxy server startup...");

        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            // This uid is what serve compares every connecting socket against. If the lookup
            // fails, it stays 0.
            uid = appInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, e.toString());
        }

        try {
            // Port 0 lets the system choose a free port. getPort reports the port that was
            // actually bound, and stays 0 if binding failed.
            serverSocket = new ServerSocket(0); // any free port
            port = serverSocket.getLocalPort();
        } catch (IOException e) {
            isInitError = true;
            // port is still 0 here when the socket could not be created.
            setErrorMsg("init failed:IO Exception occured while creating server socket on port " + port + ". " + e.getMessage());
        }

        if (isInitError) {
            writeLog(errorMessage);
        }
    }

    /**
     * Returns boolean with debug flag
     * 
     * @return Debug flag
     */
    public boolean isDebug() {
        return isDebug;
    }

    /**
     * Returns boolean with init error flag
     * 
     * @return isInitError
     */
    public boolean isInitError() {
        return isInitError;
    }

    /**
     * Runs the server loop
     */
    @Override
    public void run() {
        serve();
    }

    /**
     * Creates new session with a client who accepted the server through ServerSocket.accept. The server will be running as long as serverRunning flag is true
     * and its port is open.
     */
    void serve() {
        // The flag is tested only between accepts; shutdownServer also closes the server socket,
        // which ends an accept that is already blocked.
        serverRunning = true;

        try {
            while (serverRunning) {
                Socket clientSocket = serverSocket.accept();
                // The peer's port is the local port of the connecting side on this device. That is
                // the port whose owner is looked up.
                int clientUID = getUID(clientSocket.getPort());
                // Connections owned by any other uid are closed without a response. This includes
                // connections whose lookup returned 0 while this app's uid is not 0.
                if (clientUID != uid) {
                    Log.d(LOG_TAG, "uid is not matched");
                    clientSocket.close();
                    continue;
                }
                SvnProxySession session = new SvnProxySession(this, clientSocket);
                // Each accepted connection gets its own session thread. The accept loop does not
                // wait for it.
                session.start();
            }
        } catch (Exception e) {
            // Any exception ends the accept loop for good. After that, no new sessions are
            // created.
            writeLog("Exception in Proxy Server.serve(): " + e.toString());
            closeServerSocket();
        }
    }

    private void closeServerSocket() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                Log.e(LOG_TAG, "close server socket IOException");
            }
        }
    }

    /**
     * Set the debug flag.
     * 
     * @param flag
     *            true to print debug logs
     */
    public void setDebug(boolean flag) {
        isDebug = flag;
    }

    /**
     * Set error message
     * 
     * @param error
     *            set the error message to the given string.
     */
    public void setErrorMsg(String error) {
        this.errorMessage = error;
    }

    /**
     * Shutdown proxy server thread by setting falg and closing the server socket
     */
    public void shutdownServer() {
        serverRunning = false;
        closeServerSocket();
        closeLog();
    }

    /**
     * Print string to log if debugging is true
     * 
     * @param message
     *            String to print
     */
    public void writeLog(String message) {
        if (isDebug) {
            Log.d(LOG_TAG, message);
        }
    }
}
