/*
 * Fixed camera profile in which every method returns a constant. It describes one front-facing
 * driver camera with recording enabled, and preview, audio, GPS, HDR, night mode, stabilisation
 * and the other feature flags off. It has no camera id, format 0 and priority 1, and configure
 * does no setup beyond reporting to its listener.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class DefaultCameraConfig3 extends CameraConfig {

  @Override
  final StreamParam getDefaultStreamParam() {
    // Builds a new StreamParam with 1280x720 dimensions on every call, so a change a caller makes
    // to one result never reaches later calls.
    return new StreamParam(2.3f, 2.2f,
        1280, 720, 1.13f, 1.17f, 1.0f);
  }

  @NonNull
  @Override
  final int[] getDefaultModes() {
    // Returns a fresh array each time for the same reason, so a caller may modify it freely.
    return new int[]{1, 1, 1};
  }

  @Override
  final void configure(Context context, CameraAttachmentListener listener) {
    // Reports "not attached" synchronously, before configure returns, whatever context is passed.
    listener.isDriverCameraAttached(false);
  }

  @Override
  final int getCameraCount() {
    return 1;
  }

  @Nullable
  @Override
  final String getCameraId() {
    return null;
  }

  @Override
  final int getFormat() {
    return 0;
  }

  @Override
  final boolean isAudioEnabled() {
    return false;
  }

  @Override
  final boolean isGpsEnabled() {
    return false;
  }

  @Override
  final boolean isLowLight() {
    return false;
  }

  @Override
  final boolean isSpeedEnabled() {
    return false;
  }

  @Override
  final boolean isNightMode() {
    return false;
  }

  @Override
  final boolean isFlipped() {
    return false;
  }

  @Override
  final boolean isMirrored() {
    return false;
  }

  @Override
  final boolean isCalibrated() {
    return false;
  }

  @Override
  final boolean isStabilized() {
    return false;
  }

  @Override
  final boolean isCamera2Enabled() {
    return false;
  }

  @Override
  final boolean isHdr() {
    return false;
  }

  @Override
  final boolean isDashcamSupported() {
    return false;
  }

  @Override
  final boolean isPreviewEnabled() {
    return false;
  }

  @Override
  final boolean isRecordingEnabled() {
    return true;
  }

  @Override
  final boolean isDriverCamera() {
    return true;
  }

  @Override
  final boolean isRearCamera() {
    return false;
  }

  @Override
  final boolean isFrontCamera() {
    return true;
  }

  @Override
  final int getPriority() {
    return 1;
  }
}
