/*
 * Callback handed an InputStream through its single live method.
 */
package dalladex.lib;

import java.io.InputStream;

interface LiveStreamCallback {
    void live(InputStream inputStream);
}
