/*
 * Trip recorder that streams from a dual-camera source, using the player that source provides in
 * place of the single-camera player. initPlayer must run before startStreaming, because streaming
 * calls the player it stored.
 */
package dalladex.lib;

final class DualCameraRecorder extends RideMonitor implements RideMonitor.DriverCameraListener {

  private final DualCameraProvider source2;

  private DualCameraPlayer dualCameraPlayer;

  DualCameraRecorder(
      SdkInstance sdkInstance,
      DualCameraProvider source2,
      TripStartParameters params) {
    super(sdkInstance, source2, params);
    this.source2 = source2;
  }

  @Override
  final void initPlayer()
  {
    dualCameraPlayer = source2.getDualCameraPlayer();
    player = dualCameraPlayer;
  }

  @Override
  final void startSensors() {
    super.startSensors();
  }

  @Override
  final void startStreaming() {

    // One extra buffer is always kept, plus however many the ADAS module reports needing when one
    // is present.
    int extraBuffersFromLast  = 1;
    if (adasModule != null) {
      extraBuffersFromLast += adasModule.requiredBufferSize();
    }

    dualCameraPlayer.startDualCameraStreaming(dataRecorder, frameForwarder, extraBuffersFromLast, this);
  }

  @Override
  final public void flushData(MetricsRecorder recorder) {
    super.flushData(recorder);
  }

  @Override
  final void stopTrip() throws InterruptedException {
    // Live streaming is stopped before the base trip shutdown; an interruption is only printed, so
    // the base stop still runs.
    if (dualCameraPlayer != null) {
      try {
        dualCameraPlayer.stopLiveStreaming();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    super.stopTrip();
  }

  @Override
  public void onDriverCameraFramePreview(RawFrame frame) {

  }

}
