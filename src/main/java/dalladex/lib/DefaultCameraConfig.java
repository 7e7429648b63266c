/*
 * Fallback CameraConfig that turns on no optional feature. Every boolean query returns false
 * except isDriverCamera, which returns true. The camera count is 1, format and priority are 0, and
 * there is no default stream parameter or camera id. configure tells the listener right away, on
 * the calling thread, that no driver camera is attached.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class DefaultCameraConfig extends CameraConfig {
    @Override
    final boolean isCamera2Enabled() {
        return false;
    }

    @Override
    final boolean isRearCamera() {
        return false;
    }

    @Override
    final boolean isDriverCamera() {
        return true;
    }

    @Override
    final boolean isSpeedEnabled() {
        return false;
    }

    @Override
    final boolean isFrontCamera() {
        return false;
    }

    @Override
    @NonNull
    int[] getDefaultModes() {
        // A new array is returned on each call, so callers can change it without affecting each
        // other.
        return new int[]{1, 1, 1};
    }

    @Override
    void configure(final Context context, final CameraAttachmentListener cameraAttachmentListener) {
        // Reports false even though isDriverCamera returns true.
        cameraAttachmentListener.isDriverCameraAttached(false);
    }

    @Override
    final boolean isDashcamSupported() {
        return false;
    }

    @Override
    @Nullable
    final StreamParam getDefaultStreamParam() {
        // Null tells callers that no default stream parameters exist for this profile.
        return null;
    }

    @Override
    final boolean isGpsEnabled() {
        return false;
    }

    @Override
    boolean isStabilized() {
        return false;
    }

    @Override
    final boolean isAudioEnabled() {
        return false;
    }

    @Override
    final boolean isCalibrated() {
        return false;
    }

    @Override
    boolean isLowLight() {
        return false;
    }

    @Override
    final int getFormat() {
        return 0;
    }

    @Override
    boolean isHdr() {
        return false;
    }

    @Override
    int getCameraCount() {
        return 1;
    }

    @Override
    boolean isRecordingEnabled() {
        return false;
    }

    @Override
    boolean isPreviewEnabled() {
        return false;
    }

    @Override
    boolean isMirrored() {
        return false;
    }

    @Override
    boolean isFlipped() {
        return false;
    }

    @Override
    boolean isNightMode() {
        return false;
    }

    @Override
    @Nullable
    String getCameraId() {
        return null;
    }

    @Override
    int getPriority() {
        return 0;
    }
}
