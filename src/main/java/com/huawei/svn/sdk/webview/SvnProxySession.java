package com.huawei.svn.sdk.webview;

import android.annotation.SuppressLint;

import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.socket.SvnSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Currently only support http
 * 
 * GET uri HTTP 1.1 HOST:....
 * 
 * POST uri HTTP 1.1 HOST:....
 * 
 * CONNECT uri HTTP 1.1 HOST...
 * 
 */
@SuppressLint("UseSparseArrays") public class SvnProxySession extends Thread {
    private static final int BUFFER_SIZE = 8192;
    private static final int CONNECT_TIMEOUT = 30000;

    public static final int DEFAULT_HTTP_PORT = 80;

    private static final int HTTP_METHOD_INDEX_CONNECT = 2;
    private static final int HTTP_METHOD_INDEX_GET = 0;
    private static final int HTTP_METHOD_INDEX_OPTIONS = 3;
    private static final int HTTP_METHOD_INDEX_OTHER = -1;
    private static final int HTTP_METHOD_INDEX_POST = 1;
    public static final String LOG_TAG = "ProxyServer";
    private static final int SESSION_CLIENT_ERROR = 2;
    private static final int SESSION_CLOSED = 5;
    public static final int SESSION_HOST_NOT_FOUND = 1;
    private static final int SESSION_INTERNAL_SERVER_ERROR = 3;
    /**
     * Method not supported
     */
    private static final int SESSION_NOT_SUPPORTED = 4;
    public static final int SESSION_OK = 0;
    private static final int WEBAPP_SEND_PACKET_SIZE = 1024;

    /**
     * Associate response code with a status message for html response
     */
    private static final HashMap<Integer, String> httpResponseMap = new HashMap<Integer, String>();
    /**
     * A start line must be at least this many characters long, counting its newline, to be
     * processed.
     */
    private static final int seprateLenth = 3;

    static {
        httpResponseMap.put(200, "200 OK");
        httpResponseMap.put(202, "202 Accepted");
        httpResponseMap.put(300, "300 Ambiguous");
        httpResponseMap.put(301, "301 Moved Permanently");
        httpResponseMap.put(400, "400 Bad Request");
        httpResponseMap.put(401, "401 Denied");
        httpResponseMap.put(403, "403 Forbidden");
        httpResponseMap.put(404, "404 Not Found");
        httpResponseMap.put(405, "405 Bad Method");
        httpResponseMap.put(413, "413 Request Entity Too Large");
        httpResponseMap.put(415, "415 Unsupported Media");
        httpResponseMap.put(500, "500 Internal Server Error");
        httpResponseMap.put(501, "501 Not Implemented");
        httpResponseMap.put(502, "502 Bad Gateway");
        httpResponseMap.put(504, "504 Gateway Timeout");
        httpResponseMap.put(505, "505 HTTP Version Not Supported");
    }

    private Socket clientSocket;
    private long contentLength;
    private boolean hasBody;

    private String headerLine;

    private int remotePort = 0;
    private int connectedPort = 0;
    private String httpMethod;
    private String httpURL;

    private InputStream in;
    private OutputStream out;

    private InetAddress remoteHostAddress;
    private String remoteHostName;

    private InputStream remoteIn;
    private OutputStream remoteOut;
    private SvnProxyRedirector remoteRead;
    private Socket remoteSocket;

    private SvnProxyServer server;

    private int statusCode;
    private boolean isHttps = false;

    private byte[] buffer = new byte[BUFFER_SIZE];

    /**
     * SvnProxySession constructor
     * @param server proxy server
     * @param clientSocket socket which have Connection
     */
    public SvnProxySession(SvnProxyServer server, Socket clientSocket) {
        headerLine = "";
        this.server = server;
        this.clientSocket = clientSocket;
    }

    /**
     * Start socket to transmit data
     * 
     * @param remoteHostAddress
     *            remote host address
     * @param remotePort
     *            remote host port
     * @throws IOException
     */
    private void connect(InetAddress remoteHostAddress, int remotePort) throws IOException {
        // Only one remote connection is kept per session, so the previous one is closed first.
        // Errors while closing it are ignored.
        if (!notConnected()) {
            try {
                remoteSocket.close();
            } catch (IOException e) {
            }
        }

        // Hosts routed through the VPN use SvnSocket; all others use a plain Socket. Name
        // resolution in parseRequest makes the same choice.
        remoteSocket = SvnWebViewProxy.getInstance().isVpnAccess(remoteHostName) ? (new SvnSocket()) : (new Socket());

        SocketAddress sockaddr = new InetSocketAddress(remoteHostAddress, remotePort);
        // Waits at most CONNECT_TIMEOUT milliseconds (30 s). A timeout arrives here as an
        // IOException.
        remoteSocket.connect(sockaddr, CONNECT_TIMEOUT);
        remoteIn = remoteSocket.getInputStream();
        remoteOut = remoteSocket.getOutputStream();

        if (remoteRead != null) {
            // Stops the redirector of the old connection before the new one starts.
            remoteRead.close();
        }
        // Remote data is written straight to the client's output stream. This thread only carries
        // data from the client to the remote host.
        remoteRead = new SvnProxyRedirector(server, this, remoteIn, out);
        remoteRead.start();
    }

    /**
     * Ends header by sending extra newline character
     * 
     * @throws IOException
     */
    private void endHeader() throws IOException {
        write(out, "\r\n");
    }

    /**
     * Get HTTP method
     * 
     * @param requestStr
     *            Http Method
     * @return result
     */
    private int getHttpMethod(String requestStr) {
        int result = 0;

        if (requestStr != null && requestStr.length() != 0) {
            // Matching is by prefix, so HEAD is grouped with GET and PUT with POST. Any other
            // method, or an empty or null line, gives -1.
            if (requestStr.startsWith("GET") || requestStr.startsWith("HEAD")) {
                result = HTTP_METHOD_INDEX_GET;
            } else if (requestStr.startsWith("POST") || requestStr.startsWith("PUT")) {
                result = HTTP_METHOD_INDEX_POST;
            } else if (requestStr.startsWith("CONNECT")) {
                result = HTTP_METHOD_INDEX_CONNECT;
            } else if (requestStr.startsWith("OPTIONS")) {
                result = HTTP_METHOD_INDEX_OPTIONS;
            } else {
                result = HTTP_METHOD_INDEX_OTHER;
            }
        } else {
            result = HTTP_METHOD_INDEX_OTHER;
        }

        return result;
    }

    /**
     * Processes requests from the client in a loop:
     * <ul>
     * <li>Reads the request header and establishes the remote connection</li>
     * <li>For https, tunnels all further client data to the remote host</li>
     * <li>For http with a body, forwards the body to the remote host</li>
     * </ul>
     * 
     * @throws IOException
     * @throws InterruptedException
     */
    private void handleRequest() throws IOException, InterruptedException {
        if ((in == null) || (out == null)) {
            return;
        }

        while (true) {
            // Reset for every request, because each step below reports failure only through
            // statusCode.
            statusCode = SESSION_OK;
            processRequestHeader();// get header

            if (statusCode != SESSION_OK) {
                server.writeLog("handle request end with status: " + statusCode);
                out.flush();

                if (!notConnected()) {
                    if (remoteRead != null) {
                        remoteRead.close();
                    }
                }
                break;
            }

            // After CONNECT, everything the client sends is copied to the remote host until the
            // client's end of stream. The next header read then returns 0, which ends the session.
            if (isHttps) {
                // deal with https
                int count;
                while (true) {
                    count = in.read(buffer);

                    if (count == -1) {
                        break;
                    }

                    remoteOut.write(buffer, 0, count);
                    remoteOut.flush();
                }
            } else if (hasBody) {
                // deal with body
                processRequestBody();
            }

            // Short pause between requests on the same client connection.
            Thread.sleep(10);
        } // end while
    }

    /**
     * Checks if the most recent connection attempt was successful
     * 
     * @return true if not connected, false if successfully connected
     */
    private boolean notConnected() {
        return (remoteSocket == null || !remoteSocket.isConnected());
    }

    /**
     * Look for host name, get hostname, port_number and resource if any.
     * 
     * @param requestURL
     *            URL of request
     * @param methodIndex
     *            index method
     * @return remote host ip address, null if get host network address failed
     */
    private InetAddress parseRequest(String requestURL, int methodIndex) {
        String restStr;
        httpURL = "";
        InetAddress remoteHostAddress = null;
        if (isHttps) {
            int methodLen = "CONNECT".length();
            // Skips "CONNECT ", so "CONNECT host:443 HTTP/1.1" leaves "host:443 HTTP/1.1".
            restStr = requestURL.substring(methodLen + 1);
            httpMethod = "CONNECT";
        } else { // http
            // The method is everything before the first space, so the start line must contain a
            // space.
            httpMethod = requestURL.substring(0, requestURL.indexOf(" "));
            int begin_index = requestURL.indexOf(":");
            if (-1 == begin_index) { // not support
                statusCode = SESSION_INTERNAL_SERVER_ERROR;
                return null;
            }

            restStr = requestURL.substring(begin_index + 3);
        }

        restStr = restStr.replace("\r", "").replace("\n", "");

        int httpMethodIndex = restStr.indexOf("HTTP/");
        // The version and the space before it are removed only when they end the line and are
        // exactly eight characters long, like "HTTP/1.1".
        if (httpMethodIndex == (restStr.length() - "HTTP/1.1".length())) {
            restStr = restStr.substring(0, httpMethodIndex - 1);
        }
        int _begin_index_of_host_and_port = restStr.indexOf("/");

        String hostAndPort;
        
        if (_begin_index_of_host_and_port != -1) {
            // Continuing the example: httpURL is "/p" and hostAndPort is "h:8080". Without a path,
            // the URL becomes "/".
            httpURL = restStr.substring(_begin_index_of_host_and_port);
            hostAndPort = restStr.substring(0, _begin_index_of_host_and_port);
        } else {
            hostAndPort = restStr;
            httpURL = "/";
        }

        int begin_index_of_port = hostAndPort.indexOf(":");
        String portNumber = null;
        if (begin_index_of_port != -1) {
            portNumber = hostAndPort.substring(begin_index_of_port + 1);
            hostAndPort = hostAndPort.substring(0, begin_index_of_port);
        }

        // A missing, empty or unparsable port falls back to 80. The same fallback also applies to
        // CONNECT.
        if (null == portNumber || portNumber.equals("")) {
            remotePort = DEFAULT_HTTP_PORT;
        } else {
            try {
                remotePort = Integer.parseInt(portNumber);
            } catch (NumberFormatException e) {
                remotePort = DEFAULT_HTTP_PORT;
                server.writeLog("get_Host :" + e + " Failed to parse remote port numer!");
            }
        }

        this.remoteHostName = hostAndPort;

        try {
            remoteHostAddress = SvnWebViewProxy.getInstance().isVpnAccess(remoteHostName) ? SvnSocket.getHostbyName(remoteHostName) : InetAddress
                    .getByName(remoteHostName);
        } catch (UnknownHostException e) {
            remoteHostAddress = null;
            // Callers treat a null address together with this status as "host not found".
            statusCode = SESSION_HOST_NOT_FOUND;
        }

        return remoteHostAddress;
    }

    /**
     * Parse general data in header line
     * 
     * @param line
     *            header line
     * @return the header line, or null for a Proxy-Connection header line.
     */
    private String processHeaderLine(String line) {
        String result = null;

        if (line.toUpperCase(Locale.US).startsWith("CONTENT-LENGTH")) {
            // Skips the name, the colon and one space. For example, "Content-Length: 42\r\n"
            // yields "42".
            int beginIndex = "CONTENT-LENGTH".length() + 2;
            result = line.substring(beginIndex);

            String endChar = null;
            if (result.indexOf("\r") != -1) {
                endChar = "\r";
            } else if (result.indexOf("\n") != -1) {
                endChar = "\n";
            }

            if (endChar != null) {
                int endCharIndex = result.indexOf(endChar);
                result = result.substring(0, endCharIndex);
            }
            try {
                contentLength = Integer.parseInt(result);
            } catch (NumberFormatException e) {
                statusCode = SESSION_CLIENT_ERROR;
            }
            //only if the length of the content is larger than 0, can take as there is a body in the http
            if (!this.isHttps && contentLength > 0) {
                hasBody = true;
            }

            result = line;
        } else if (line.startsWith("Proxy-Connection:")) {
            result = null;
        } else {
            result = line;
        }

        return result;
    }

    /**
     * Reads the rest of the header up to the empty line that ends it, parses the content length and removes the Proxy-Connection header line.
     * @return the remaining header data, or null if there is no input stream.
     * @throws IOException
     */
    private String processLeftHeader() throws IOException {
        if (in == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        
        // Reads one byte at a time up to and including the empty line that ends the header, so a
        // body that follows stays in the stream. Each byte maps to one char.
        int b;
        int lineLen = 0;
        while ((b = in.read()) != -1) {
            builder.append((char) b);
            if (b == '\n') {
                if (lineLen == 0) {
                    break;
                }
                lineLen = 0;
            } else if (b != '\r') {
                lineLen++;
            }
        }

        String result = builder.toString();
        // Lines still end in "\r", because only "\n" is split on. The Content-Length parsing below
        // strips that "\r".
        String[] headerLines = result.split("\n");
        
        for (String headerLine : headerLines) {
            if (headerLine.toUpperCase(Locale.US).startsWith("CONTENT-LENGTH:")) {
                int beginIndex = "CONTENT-LENGTH".length() + 2;
                String lengthStr = headerLine.substring(beginIndex);

                String endChar = null;
                if (lengthStr.indexOf("\r") != -1) {
                    endChar = "\r";
                } else if (lengthStr.indexOf("\n") != -1) {
                    endChar = "\n";
                }

                if (endChar != null) {
                    int endCharIndex = lengthStr.indexOf(endChar);
                    lengthStr = lengthStr.substring(0, endCharIndex);
                }
                try {
                    contentLength = Integer.parseInt(lengthStr);
                } catch (NumberFormatException e) {
                    statusCode = SESSION_CLIENT_ERROR;
                }
                //only if the length of the content is larger than 0, can take as there is a body in the http
                if (!this.isHttps && contentLength > 0) {
                    hasBody = true;
                }
            } else if (headerLine.startsWith("Proxy-Connection:")) {
                // A line is removed only when it has "\n" on both sides in the collected text. A
                // matching first line or last line is kept.
                result = result.replace("\n" + headerLine + "\n", "\n");
            }
        }
        
        return result;
    }

    /**
     * Read request body from the input stream and write it to remote host
     * 
     * @throws IOException
     */
    private void processRequestBody() throws IOException {
        if (in == null) {
            return;
        }

        int bytesRead = 0;
        long total = 0L;
        // Stops once contentLength bytes have been read, or at end of stream. One read can take
        // more than the remaining length, and the extra bytes are forwarded too.
        while (total < contentLength) {
            bytesRead = in.read(buffer);
            if (bytesRead == -1) {
                break;
            } else if (bytesRead > 0) {
                total += bytesRead;
                remoteOut.write(buffer, 0, bytesRead);
                remoteOut.flush();
            }
        }
    }

    /**
     * Read the start line of the request and take out domain, http method and url, connect to the remote host, then read the rest of the header.
     * For http the modified header is sent to the remote host; for https the client is told that the connection is established.
     * 
     * @throws IOException
     */
    private void processRequestHeader() throws IOException {
        if ((in == null) || (out == null)) {
            return;
        }

        // Cleared for each request. Only a positive Content-Length sets it again.
        hasBody = false;
        int lineSize = readHeaderLine();
        StringBuffer modifiedHeaderBuffer = new StringBuffer();
        boolean isEOF = false;

        // A line of -1 or a line shorter than three characters, such as a bare "\r\n" or an empty
        // read at end of stream, is treated as end of input.
        if ((lineSize != -1) && (lineSize > seprateLenth - 1)) {
            String headerPart = processStartLine(headerLine);
            if (statusCode != SESSION_OK) {
                return;
            }

            if ((headerPart != null) && (headerPart.length() > 0)) {
                if (!isHttps) {
                    modifiedHeaderBuffer.append(headerPart);
                }
            }

            headerPart = processLeftHeader();

            // For http, headerLine becomes the remaining header. The append below then sends the
            // rewritten start line followed by that text.
            if ((headerPart != null) && (!isHttps)) {
                lineSize = headerPart.length();
                headerLine = headerPart;
            }

        } else {
            isEOF = true;
        }

        if (lineSize == -1) {
            return;
        }

        // An empty read means the client closed its side. SESSION_CLOSED ends the loop in
        // handleRequest.
        if (lineSize == 0 && isEOF) {
            statusCode = SESSION_CLOSED;
            return;
        }

        if (!isHttps) {
            modifiedHeaderBuffer.append(headerLine);
            // Sent in chunks of WEBAPP_SEND_PACKET_SIZE bytes. The request body follows later in
            // processRequestBody.
            write(this.remoteOut, modifiedHeaderBuffer.toString(), WEBAPP_SEND_PACKET_SIZE);// modified header
            this.remoteOut.flush();
        } else {
            // For CONNECT, nothing from the header is sent to the remote host. Only the client
            // gets the "200 Connection established" reply.
            modifiedHeaderBuffer.append(
                    server.getHttpVersion() + " 200 Connection established\r\n")
                    .append("Proxy-Agent: " + server.getServerIdentification() + "\r\n")
                    .append("\r\n");
            write(this.out, modifiedHeaderBuffer.toString());
            this.out.flush();
        }
    }

    /**
     * Deal with the start line of the request and connect to the remote host if needed.
     * 
     * @param requestURL
     *            url requested
     * @return the rewritten start line for http, an empty string for https, or null on error.
     * @throws IOException
     */
    private String processStartLine(String requestURL) throws IOException {
        String log_string = "";
        String result = "";
        int methodIndex = getHttpMethod(requestURL);

        if (-1 == methodIndex) {
            statusCode = SESSION_NOT_SUPPORTED;
            server.writeLog("process startline method not supported");
            return null;
        }
        
        if (HTTP_METHOD_INDEX_CONNECT == methodIndex) {
            // isHttps is never cleared. Once a session sees CONNECT, every later request on it is
            // handled as a tunnel.
            isHttps = true;
        }

        // Do some parsing
        InetAddress inetAddr = parseRequest(requestURL, methodIndex);

        if (statusCode != SESSION_OK) {
            server.writeLog("error occurred, go on with the next line,statusCode=" + statusCode);
            return null;
        }

        if (!isHttps) {
            // Rewrites the request target to a path, such as "GET /p HTTP/1.1\r\n", and always
            // sends the server's HTTP version.
            result = httpMethod + " " + this.httpURL + " " + server.getHttpVersion() + "\r\n";
        }

        log_string = "new request is:";
        Log.i(LOG_TAG, log_string + result);

        // A new connection is made only when the resolved address or the port changes.
        if (notConnected() || !inetAddr.equals(remoteHostAddress) || remotePort != connectedPort) {
            remoteHostAddress = inetAddr;
            connectedPort = remotePort;
            Log.i(LOG_TAG, "connect to host:" + remoteHostAddress);

            try {
                connect(remoteHostAddress, remotePort);
            } catch (IOException e) {
                server.writeLog("connect remote:" + e.toString());
                statusCode = SESSION_HOST_NOT_FOUND;
                // Any connect IOException, including a timeout, is reported to the client as 404.
                sendResponse(404); // not found basic information

                return null;
            } catch (Exception e) {
                server.writeLog("connect remote:" + e.toString());
                statusCode = SESSION_INTERNAL_SERVER_ERROR;
                sendResponse(500); // internal server error

                return null;
            }
        }

        return result;
    }

    /**
     * Read header line, including its newline, from input stream
     * 
     * @return number of characters that make up the header line
     * @throws IOException
     */
    private int readHeaderLine() throws IOException {
        if (in == null) {
            return -1;
        }

        headerLine = "";
        int numbers = 0; // number of character in the header line
        int b = 0;

        // Reads one byte at a time so nothing after the newline is consumed. Each byte maps to one
        // char.
        while (b != '\n') {
            b = in.read();
            if (b == -1) {
                break;
            }

            headerLine += (char) b;
            numbers++;
        }

        return numbers;
    }

    /**
     * Send HTTP header plus server information using the key value pairs in httpResponseMap
     * 
     * @param code
     *            HTTP status code
     * @throws IOException
     */
    private void sendHeader(int code) throws IOException {
        String status = httpResponseMap.get(code);

        // Codes not in httpResponseMap are sent with the 500 status line.
        if (status == null) {
            status = httpResponseMap.get(500);
        }

        sendLine(server.getHttpVersion() + " " + status);
        sendLine("Server", server.getServerIdentification());

        if (code == 501) {
            sendLine("Allow", "GET, HEAD, POST, PUT, DELETE, CONNECT");
        }

        sendLine("Cache-Control", "no-cache, must-revalidate");
        sendLine("Connection", "close");
    }

    /**
     * Write response line to outgoing stream
     * 
     * @param line
     *            Line to send
     * @throws IOException
     */
    private void sendLine(String line) throws IOException {
        write(out, line + "\r\n");
    }

    /**
     * Write response line to outgoing stream using concatinated key value with colon
     * 
     * @param key
     *            key of key value pair
     * @param value
     *            the value for the given key
     * @throws IOException
     */
    private void sendLine(String key, String value) throws IOException {
        write(out, key + ": " + value + "\r\n");
    }

    /**
     * Using the HTTP response status code, sends a corresponding response header to the client
     * 
     * @param code
     *            status code for http response
     * @throws IOException
     */
    private void sendResponse(int code) throws IOException {
        if (out != null) {
            sendHeader(code);
            endHeader();
            out.flush();
        }
    }

    /**
     * Writes string as ISO-8859-1 out to stream
     * 
     * @param output
     *            Output stream to be written to
     * @param text
     *            Text to write
     * @throws IOException
     */
    private void write(OutputStream output, String text) throws IOException {
        // text.length() equals the byte count because ISO-8859-1 encodes each char as one byte.
        output.write(text.getBytes("ISO_8859_1"), 0, text.length());
    }

    /**
     * Writes string as ISO-8859-1 out to stream
     * 
     * @param output Output stream to be written to
     * @param text Text to write
     * @param bufferSize Size of each buffer portion to be written
     * @throws IOException
     */
    private void write(OutputStream output, String text, int bufferSize) throws IOException {

        byte[] bytes = text.getBytes("ISO_8859_1");

        int total = bytes.length;
        int start = 0;
        int size = 0;

        // Writes in pieces of bufferSize. For example, 2500 bytes at 1024 are written as 1024,
        // 1024 and 452.
        while (total > 0) {
            if (total > bufferSize) {
                size = bufferSize;
            } else {
                size = total;
            }

            output.write(bytes, start, size);
            start += size;
            total -= size;
        }
    }

    /**
     * Get local socket associated with this connection
     * 
     * @return local socket
     */
    public Socket getLocalSocket() {
        return clientSocket;
    }

    /**
     * Get remote host name
     * 
     * @return remote host name
     */
    public String getRemoteHostName() {
        return remoteHostName;
    }

    /**
     * Get remote socket
     * 
     * @return remote socket
     */
    public Socket getRemoteSocket() {
        return remoteSocket;
    }

    /**
     * Gets status of the http session
     * 
     * @return status of request session
     */
    public int getStatus() {
        return statusCode;
    }

    /**
     * Runs the http session and closes all streams and sockets afterwards
     */
    @Override
    public void run() {
        server.writeLog("begin http session");

        try {
            in = clientSocket.getInputStream();
            out = clientSocket.getOutputStream();
        } catch (IOException e) {

            try {
                clientSocket.close();
            } catch (IOException e1) {
                Log.e(LOG_TAG, e1.getMessage());
            }

            server.writeLog("clientSocket:Error while creating IO-Streams: " + e);

            return;
        }

        // The count goes up only after the streams exist, so every increase has a matching
        // decrease below.
        server.increaseNumConnections();

        try {
            handleRequest();
        } catch (IOException e) {
            server.writeLog("handleRequest: " + e.toString());
        } catch (Exception e) {
            server.writeLog("handleRequest: " + e.getMessage());
        }

        try {
            in.close();
            out.close();
            clientSocket.close();

            // Closing the remote socket also ends the redirector's read, and the redirector then
            // closes the client socket.
            if (!notConnected()) {
                if (remoteSocket != null) {
                    remoteSocket.close();
                }

                if (remoteOut != null) {
                    remoteOut.close();
                }

                if (remoteIn != null) {
                    remoteIn.close();
                }
            }
        } catch (IOException e2) {
            server.writeLog("run2: " + e2.getMessage());
        }

        server.decreaseNumConnections();

        server.writeLog("end http session");
    }
}
