/*
 * Pairs one local socket with a native tunnel. The constructor wraps the socket's descriptor,
 * creates and starts a native context, and runs its blocking loop on a dedicated thread. stop
 * tears these down in reverse order and then notifies the listener.
 */
package dalladex.lib;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.net.Socket;

/**
 * Represents Java portion of one-to-one connection between local Socket and VPN Tunnel.
 */
class NativeVpnConnection {
    static {
        System.loadLibrary("android-vpn-resolver-lib");
    }

    private final Socket socket;
    private final ConnectionClosedListener connectionListener;
    /**
     * Native context returned by jni_init and passed to every later native call; it stays valid
     * until jni_done.
     */
    private long nativeHandle = 0;
    private volatile boolean stopped = false;
    private Thread tunnelThread;
    private ParcelFileDescriptor tunnelFd;

    NativeVpnConnection(Socket socket, ConnectionClosedListener connectionListener) {
        this.socket = socket;
        this.connectionListener = connectionListener;

        // fromSocket gives a descriptor holding its own duplicate, so both it and the socket are
        // closed in stop.
        tunnelFd = ParcelFileDescriptor.fromSocket(socket);
        nativeHandle = jni_init();
        jni_start(nativeHandle, /*verbosity=*/2);
        tunnelThread = new Thread(() -> runTunnel());
        tunnelThread.start();
    }

    private void runTunnel() {
        jni_run(nativeHandle, tunnelFd.getFd());
    }

    synchronized final void stop() {
        // The flag makes stop run once; later calls return at once, so the listener is notified
        // only one time.
        if (stopped) {
            return;
        }
        stopped = true;
        // Signals the native loop before joining, so the tunnel thread can finish.
        jni_stop(nativeHandle);
        // An interrupt during join is swallowed, and the loop joins again until the thread has
        // ended.
        while (tunnelThread != null && tunnelThread.isAlive()) {
            try {
                new StringBuilder("Joining tunnel thread context=").append(nativeHandle);
                tunnelThread.join();
            } catch (InterruptedException e) {
                // ignored
            }
        }
        tunnelThread = null;
        // The native context is released only after the tunnel thread has ended, so that thread is
        // no longer using it.
        jni_done(nativeHandle);

        if (tunnelFd != null) {
            try {
                tunnelFd.close();
            } catch (IOException e) {
                AppLogger.logThrowable(e);
            }
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                AppLogger.logThrowable(e);
            }
        }

        connectionListener.onConnectionClosed(this);
    }

    interface ConnectionClosedListener {

        void onConnectionClosed(NativeVpnConnection connection);
    }

    // Native code
    private native long jni_init();

    private native void jni_start(long context, int loglevel);

    private native void jni_run(long context, int tun);

    private native void jni_stop(long context);

    private native void jni_done(long context);
}
