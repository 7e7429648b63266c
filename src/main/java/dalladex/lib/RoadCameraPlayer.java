/*
 * DeviceCameraPlayer variant tagged RoadCamera2 that builds its raw frame source with
 * RawCamera2Player.
 */
package dalladex.lib;

class RoadCameraPlayer extends DeviceCameraPlayer {
    RoadCameraPlayer(SdkInstance environment, String cameraId, LocationTracker locationTracker) {
        super(environment, cameraId, locationTracker);
        logTag = "RoadCamera2";
    }

    @Override
    RawCameraPlayer createRawCameraPlayer() {
        // Any existing raw player is stopped and dropped first, so only one raw preview runs at a
        // time.
        if (rawCameraPlayer != null) {
            rawCameraPlayer.stop();
            rawCameraPlayer = null;
        }
        // Each raw player is named with the current value of the counter, which is then
        // incremented so the names differ; its frames go to onPreviewFrame.
        rawCameraPlayer = new RawCamera2Player(context, cameraId, logTag, frameDelay, device, this::onPreviewFrame, "rawCameraPlayer." + logTag + "." + rawCameraPlayerCount++, 10);
        rawCameraPlayer.startPreviewAsync();
        return rawCameraPlayer;
    }
}
