/*
 * Abstract base for camera players that keeps the LocationTracker passed in at construction for
 * subclasses.
 */
package dalladex.lib;

import androidx.annotation.NonNull;

abstract class CameraPlayerBase implements CameraPlayer {
  @NonNull
  LocationTracker device;

  CameraPlayerBase(@NonNull final LocationTracker device) {
    this.device = device;
  }
}
