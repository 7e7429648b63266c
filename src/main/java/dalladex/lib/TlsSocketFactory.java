/*
 * Wraps the default socket factory of a fresh TLS SSLContext and limits every SSL socket it
 * creates to TLSv1.1 and TLSv1.2. Each createSocket overload delegates to the wrapped factory and
 * then passes the result through enableTls. The cipher suite queries are answered by the delegate
 * unchanged.
 */
package dalladex.lib;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

// *** NOTE: This class is used to disable older TLS protocols ***
final class TlsSocketFactory extends SSLSocketFactory {
  /**
   * Set once in the constructor; all socket creation and cipher queries go through it.
   */
  private SSLSocketFactory delegate;

  TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
    SSLContext context = SSLContext.getInstance("TLS");
    // Null key managers, trust managers and random source make the context use the platform
    // defaults.
    context.init(null, null, null);
    delegate = context.getSocketFactory();
  }

  @Override public final String[] getDefaultCipherSuites() {
    return delegate.getDefaultCipherSuites();
  }

  @Override public final String[] getSupportedCipherSuites() {
    return delegate.getSupportedCipherSuites();
  }

  /**
   * Returns an unconnected socket, so the protocol list is set before any connect or handshake.
   */
  @Override public final Socket createSocket() throws IOException {
    Socket socket = delegate.createSocket();
    socket = enableTls(socket);
    return socket;
  }

  /**
   * Layers TLS over the existing socket s; autoClose decides whether closing the TLS socket also
   * closes s.
   */
  @Override public final Socket createSocket(Socket s, String host, int port, boolean autoClose)
      throws IOException {
    Socket socket = delegate.createSocket(s, host, port, autoClose);
    socket = enableTls(socket);
    return socket;
  }

  @Override public final Socket createSocket(String host, int port)
      throws IOException, UnknownHostException {
    Socket socket = delegate.createSocket(host, port);
    socket = enableTls(socket);
    return socket;
  }

  @Override public final Socket createSocket(String host, int port,
      InetAddress localHost, int localPort) throws IOException, UnknownHostException {
    Socket socket = delegate.createSocket(host, port, localHost, localPort);
    socket = enableTls(socket);
    return socket;
  }

  @Override public final Socket createSocket(InetAddress host, int port) throws IOException {
    Socket socket = delegate.createSocket(host, port);
    socket = enableTls(socket);
    return socket;
  }

  @Override public final Socket createSocket(InetAddress address, int port,
      InetAddress localAddress, int localPort) throws IOException {
    Socket socket = delegate.createSocket(address, port, localAddress, localPort);
    socket = enableTls(socket);
    return socket;
  }

  private static Socket enableTls(Socket socket) {
    // Sockets that are not SSL are returned as they are; for SSL sockets, the list replaces
    // whatever protocols the delegate enabled.
    if (socket != null && (socket instanceof SSLSocket)) {
      ((SSLSocket) socket).setEnabledProtocols(new String[] { "TLSv1.1", "TLSv1.2" });
    }
    return socket;
  }
}
