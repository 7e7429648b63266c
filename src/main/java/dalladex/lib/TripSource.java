/*
 * Supplies a trip's location tracker, stream parameters, camera player and id. By default stream
 * flipping does nothing, the connection status is 1 and the source is not simulated.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

interface TripSource {
    LocationTracker getLocationTracker();

    StreamParam getStreamParam();

    CameraPlayer getPlayer();

    void disconnect() throws InterruptedException;

    @Nullable
    String getId();

    CalibrationPreview createCalibrationPlayer();

    String assetCameraType();

    default void flipStream() {
    }

    default int getConnectionStatus() {
        return 1;
    }

    default boolean isSimulation() {
        return false;
    }

    int numberOfSources();

}
