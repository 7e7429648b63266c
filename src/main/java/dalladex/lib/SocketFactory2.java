/*
 * Creates new sockets on demand; creation may fail with an IOException.
 */
package dalladex.lib;

import java.io.IOException;
import java.net.Socket;

interface SocketFactory2 {
    Socket createSocket() throws IOException;
}
