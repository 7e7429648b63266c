/*
 * Closes the channel of the cache entry it is handed, ignoring any IOException so that the cache's
 * cleanup never fails on close.
 */
package dalladex.lib;

import java.io.IOException;
import java.nio.channels.DatagramChannel;
import java.util.Map;

final class UDPOutput$1 implements LRUCache.CleanupCallback<String, DatagramChannel> {
    @Override
    public final void cleanup(Map.Entry<String, DatagramChannel> eldest) {
        try {
            eldest.getValue().close();
        } catch (IOException e) {
            // ignore
        }
    }
}
