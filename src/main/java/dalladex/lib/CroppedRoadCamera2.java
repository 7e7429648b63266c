/*
 * Road camera variant that delivers preview frames in the semi-planar YUV 4:2:0 layout through an
 * ImagePlayer.
 */
package dalladex.lib;

final class CroppedRoadCamera2 extends CroppedRoadCamera {

  CroppedRoadCamera2(SdkInstance di, String cameraId, LocationTracker locationTracker) {
    super(di, cameraId, locationTracker);
    logTag = "CroppedRoadCamera2";
    pixelFormat = YuvEncoderInputGenerator.YuvFormat.YUV420SemiPlanar;
  }

  @Override
  final RawCameraPlayer createRawCameraPlayer() {

    // Stops any earlier player first, so at most one player per camera streams at a time.
    if (rawCameraPlayer != null) {
      rawCameraPlayer.stop();
      rawCameraPlayer = null;
    }

    rawCameraPlayer =
        new ImagePlayer(
            context,
            cameraId,
            logTag,
            frameDelay,
            device,
            this::onPreviewFrame,
            this::forwardPreviewFrame,
            frameRate,
            "rawCameraPlayer." + logTag + "." + rawCameraPlayerCount++,
            getPreviewFps());
    rawCameraPlayer.startPreviewAsync();
    return rawCameraPlayer;
  }
}
