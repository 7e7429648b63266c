/*
 * Camera device that takes stream parameters from the device profile and creates a
 * DriverCameraPlayer. The profile's default parameters are used only when it reports a front
 * camera and supplies them; otherwise a fixed 1280x720 set is built. createPlayer passes
 * cameraIndex as the first camera and the id found at construction as the second, then calls
 * setUp.
 */
package dalladex.lib;

final class DriverCameraSource extends CameraDevice2 {
    private int streamId = -1;

    DriverCameraSource(SdkInstance sdkInstance) {
        super(sdkInstance);
        // If the lookup returns -1, the player created later skips its second camera.
        streamId = CameraSelector.findFrontCameraId();
    }

    @Override
    final void loadStreamParam() {
        StreamParam frontCamParam;
        DeviceProfile profile = SystemUtil.getDeviceProfile();
        frontCamParam = profile.getDefaultStreamParam();
        if (profile.isFrontCamera()  && frontCamParam != null) {
            streamParam = frontCamParam;
        }else {
            streamParam = new StreamParam(
                    3.05f,
                    2.97f,
                    1280, 720,
                    3.05f,
                    0f,
                    1.0f);
        }
    }

    @Override
    final void createPlayer() {
        player = new DriverCameraPlayer(environment, Integer.toString(cameraIndex),
                Integer.toString(streamId), locationTracker);
        player.setUp();
    }

    @Override
    public final int numberOfSources() {
        return SystemUtil.getDeviceProfile().getCameraCount();
    }

    @Override
    public final DriverCameraPlayer getPlayer() {
        return (DriverCameraPlayer)player;
    }
}
