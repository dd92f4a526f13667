/*
 * Apache SSLSocketFactory subclass whose two createSocket overrides draw sockets from its own TLS
 * SSLContext, not from the factory the superclass builds from truststore.
 */
package com.jalnedex.api;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory {

    /**
     * Field initializers run after super(truststore) but before the constructor body, so
     * sslContext exists when init is called. getInstance can throw NoSuchAlgorithmException, which
     * is why the constructor declares it.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustAllSocketFactory(KeyStore truststore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(truststore);
        // Default trust managers: server certificates are checked against the system store
        sslContext.init(null, null, null);
    }

    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    /**
     * Layers TLS over an already connected socket for host and port; autoClose closes that socket
     * along with the new one.
     */
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

}
