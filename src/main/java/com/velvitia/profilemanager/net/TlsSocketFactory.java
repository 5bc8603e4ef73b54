/*
 * Wraps another SSLSocketFactory and restricts every socket it creates to TLSv1.2. Each
 * createSocket overload lets the delegate create the socket unchanged, then passes the result
 * through enableTlsProtocols. Cipher suite queries go straight to the delegate.
 */
package com.velvitia.profilemanager.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    public final SSLSocketFactory delegate;

    /**
     * Shared by all instances. It holds a single protocol name, so a socket's enabled protocols
     * are replaced by it rather than extended.
     */
    public static final String[] tlsProtocols;


    static {
        tlsProtocols = new String[] {"TLSv1.2"};
    }


    public TlsSocketFactory(SSLSocketFactory socketFactory) {
        this.delegate = socketFactory;
    }

    /**
     * Sockets that are not SSLSocket are returned as they are. SSL sockets have their whole
     * enabled-protocol list replaced with tlsProtocols.
     */
    public final Socket enableTlsProtocols(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(tlsProtocols);
        }
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        final Socket socket = delegate.createSocket(host, port);
        return enableTlsProtocols(socket);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        final Socket socket = delegate.createSocket(host, port, localHost, localPort);
        return enableTlsProtocols(socket);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        final Socket socket = delegate.createSocket(host, port);
        return enableTlsProtocols(socket);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        final Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        return enableTlsProtocols(socket);
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the already connected socket s; per the SSLSocketFactory contract,
        // autoClose decides whether closing the returned socket also closes s.
        final Socket socket = delegate.createSocket(s, host, port, autoClose);
        return enableTlsProtocols(socket);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher suites are left as the delegate reports them; only protocols are restricted.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}
