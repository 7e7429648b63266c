package dalladex.lib;

import android.content.Context;

/**
 * Captures at 640x360, where sensors bin pixels and see better in low light; frames are scaled
 * up to the usual 1280x720.
 */
final class LowResCamera2Player extends RawCamera2Player {
    LowResCamera2Player(Context context, String cameraId, String cameraName, int poolSize, LocationTracker locationTracker,
                        FrameListener listener, String statsPrefix, int previewFps) {
        super(context, cameraId, cameraName, poolSize, locationTracker, listener, statsPrefix, previewFps);
    }

    @Override
    void startPreview() {
        previewWidth = 640;
        previewHeight = 360;
    }
}
