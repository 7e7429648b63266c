/*
 * Declares the per-device camera capability queries that concrete profiles such as
 * DefaultCameraConfig answer: feature flags, default modes, frame format, camera count, camera id
 * and priority. It also declares a configure hook that reports camera attachment through a
 * CameraAttachmentListener.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

abstract class CameraConfig extends DeviceProfile {
    abstract boolean isCamera2Enabled();
    abstract boolean isRearCamera();
    abstract boolean isDriverCamera();
    abstract boolean isSpeedEnabled();

    abstract boolean isFrontCamera();
    @NonNull abstract int[] getDefaultModes();
    abstract void configure(Context context, CameraAttachmentListener listener);
    abstract boolean isDashcamSupported();
    /**
     * May be null, so callers must handle a profile that has no default stream parameters.
     */
    @Nullable abstract StreamParam getDefaultStreamParam();
    abstract boolean isGpsEnabled();
    abstract boolean isStabilized();
    abstract boolean isAudioEnabled();
    abstract boolean isCalibrated();
    abstract boolean isLowLight();
    abstract int getFormat();
    abstract boolean isHdr();
    abstract int getCameraCount();
    abstract boolean isRecordingEnabled();
    abstract boolean isPreviewEnabled();
    abstract boolean isMirrored();
    abstract boolean isFlipped();
    abstract boolean isNightMode();
    /**
     * May be null when the profile does not name a camera.
     */
    @Nullable abstract String getCameraId();
    abstract int getPriority();
}
