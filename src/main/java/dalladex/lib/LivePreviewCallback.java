package dalladex.lib;

import android.graphics.Rect;

import androidx.annotation.Nullable;

/**
 * Both rectangles may be null, so implementations must accept a preview with no region set.
 */
public interface LivePreviewCallback {

    /**
     * Set the parameters of the previewed image
     */
    void onPreviewStart(int width, int height,
                        @Nullable Rect region,
                        @Nullable Rect originalImageRegionWhereAdasAppliedWasResized);

    /**
     * Mark the preview as being stopped.
     */
    void onPreviewEnded();
}
