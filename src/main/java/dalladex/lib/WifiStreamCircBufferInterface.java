/*
 * Declares one operation that reads from an InputStream given a length and returns an int.
 */
package dalladex.lib;

import java.io.IOException;
import java.io.InputStream;

public interface WifiStreamCircBufferInterface {
    int addFromSocket(InputStream inputStream, int length) throws IOException;
}
