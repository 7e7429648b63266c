/*
 * Live preview set up for a 2560 by 720 image, the same side-by-side size that SideBySideEncoder
 * produces, with a 21,250 ms timeout.
 */
package dalladex.lib;

import android.content.Context;
import android.view.SurfaceView;

import androidx.annotation.Nullable;

final class LivePreviewConnector extends LivePreviewBase {
    LivePreviewConnector(Context context, SurfaceView dataSurface, @Nullable LivePreviewCallback callback, PreviewStateListener listener, MetricsRecorder mr) {
        super(context, dataSurface, callback, listener, mr);
        logTag = "SCC_LivePreview";

        width = 1280 * 2;
        height = 720;
        previewWidth = 1280 * 2;
        previewHeight = 720;
        timeoutMs = 21250;
    }
}
