/*
 * Listens on TCP port 4242 with a background accept thread and keeps at most one
 * NativeVpnConnection, since each accepted socket stops and replaces the current one. The
 * connection clears itself through onConnectionClosed. close() stops accepting, ends the thread
 * and stops any live connection. The connection field is guarded by the instance lock.
 */
package dalladex.lib;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

final class VpnServer implements NativeVpnConnection.ConnectionClosedListener {
  private volatile boolean running = true;
  private volatile ServerSocket serverSocket;
  private NativeVpnConnection connection;
  private Thread acceptThread;

  VpnServer() throws IOException {
    serverSocket = new ServerSocket(4242);
    acceptThread = new Thread(this::acceptLoop);
    acceptThread.start();
  }

  private void acceptLoop() {
    while (running) {
      try {
        AppLogger.logError("VpnServer", "start", "Waiting for new connection!");
        // Blocks here; when close() closes the server socket, accept throws, so the loop can check
        // running again.
        Socket socket = serverSocket.accept();

        synchronized (this) {
          if (connection != null) {
            connection.stop();
          }

          connection = null;
          try {
            connection = new NativeVpnConnection(socket, this);
          } catch (Exception e) {
            // If the connection cannot be built, nothing else owns the socket, so it is closed
            // here before the outer catch logs the error.
            socket.close();
            throw e;
          }
        }
      } catch (Exception e) {
        AppLogger.logStackTrace("VpnServer", "start",
            "stacktrace=" + SystemUtil.getStackTrace(e));
      }
    }
  }

  @Override
  public final synchronized void onConnectionClosed(NativeVpnConnection source) {
    connection = null;
  }

  final void close() throws InterruptedException {
    // Once running is false, later calls return at once.
    if (!running) {
      return;
    }

    AppLogger.logError("VpnServer", "close", "Closing");
    running = false;

    try {
      serverSocket.close();
    } catch (IOException e) {
      AppLogger.logThrowable(e);
    }

    // Closing the server socket first unblocks accept, so join can finish.
    acceptThread.interrupt();
    acceptThread.join();
    acceptThread = null;
    NativeVpnConnection conn;
    synchronized (this) {
      conn = connection;
      if (conn != null) {
        conn.stop();
      }
    }

    try {
      if (serverSocket != null) {
        serverSocket.close();
      }
    } catch (IOException e) {
      AppLogger.logThrowable(e);
    }

    AppLogger.logError("VpnServer", "close", "Closed!");
  }
}
