/*
 * Two methods, each given an OutputStream, to stream or stop.
 */
package dalladex.lib;

import java.io.OutputStream;

interface LiveStreamer {
    void stopLiveStream(OutputStream outputStream);

    void streamLivePreview(OutputStream outputStream);
}
