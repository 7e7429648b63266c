/*
 * SocketFactory that hands only the unconnected createSocket() call to an optional SocketFactory2.
 * Every overload that connects builds a plain java.net.Socket directly and ignores the delegate.
 * After clearDelegate, the no-argument call falls back to the base SocketFactory implementation.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

final class ProxySocketFactory extends SocketFactory {
    @Nullable private SocketFactory2 delegate;

    ProxySocketFactory(SocketFactory2 factory) {
        delegate = factory;
    }

    @Override
    public final Socket createSocket(final String host, final int port) throws IOException, UnknownHostException {
        return new Socket(host, port);
    }

    @Override
    public final Socket createSocket(final String host, final int port, final InetAddress localAddress, final int localPort) throws IOException, UnknownHostException {
        return new Socket(host, port, localAddress, localPort);
    }

    @Override
    public final Socket createSocket(final InetAddress address, final int port) throws IOException {
        return new Socket(address, port);
    }

    @Override
    public final Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
        return new Socket(address, port, localAddress, localPort);
    }

    @Override
    public final Socket createSocket() throws IOException {
        // The field is read once into a local, so clearing it between the null check and the call
        // cannot cause a NullPointerException.
        final SocketFactory2 delegate = this.delegate;
        if (delegate != null) {
            return delegate.createSocket();
        }
        return super.createSocket();
    }

    final void clearDelegate() {
        this.delegate = null;
    }
}
