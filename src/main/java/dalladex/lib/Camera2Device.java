/*
 * Camera2 variant of CameraDevice2 that finds its camera by a string Camera2 id instead of a
 * Camera1 index. It uses that id to compute stream parameters and to build the player. The base
 * constructor calls awaitDisconnect before loadStreamParam, so the id is resolved before the
 * parameters need it.
 */
package dalladex.lib;

import android.annotation.TargetApi;

@TargetApi(21)
class Camera2Device extends CameraDevice2 {
    /**
     * Has no field initializer, so the value set by awaitDisconnect during the super constructor
     * is kept once this subclass finishes initialising.
     */
    String cameraId;

    Camera2Device(final SdkInstance sdkInstance) {
        super(sdkInstance);
    }

    @Override
    final void loadStreamParam() {
        this.streamParam = StreamParamCalculator.calculateCamera2Param(this.context, this.cameraId);
    }

    @Override
    void createPlayer() {
        if (SystemUtil.getDeviceProfile().isCamera2Enabled()) {
            this.player = new CroppedRoadCamera2(this.environment, this.cameraId, this.locationTracker);
        }
        else {
            this.player = new RoadCameraPlayer(this.environment, this.cameraId, this.locationTracker);
        }
        this.player.setUp();
    }

    @Override
    final void awaitDisconnect() {
        this.cameraId = CameraSelector.getBackCamera2Id(this.context);
    }
}
