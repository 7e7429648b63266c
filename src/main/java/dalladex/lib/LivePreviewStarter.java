/*
 * Single-method contract to start a preview, reporting through LiveStreamCallback.
 */
package dalladex.lib;

import android.content.Context;

interface LivePreviewStarter {
    void startLivePreview(Context context, boolean enabled, LiveStreamCallback callback);
}
