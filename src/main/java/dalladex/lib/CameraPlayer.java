/*
 * Contract for a camera source. It returns the current frame with its metadata, streams encoded
 * preview video to an output stream, exposes its encoded-frame ring buffer, and pushes decoded
 * frames to a listener between the start and stop calls. Extra streams and stopping them are
 * optional: by default addStream returns null and stopStream does nothing.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.OutputStream;

interface CameraPlayer extends DataFlusher {
  /**
   * Pairs the raw frame bytes with their FrameInfo, so getCurrentFrame can return both at once.
   */
  class GetFrameResult {
    final byte[] frameBytes;
    final FrameInfo frameInfo;

    GetFrameResult(byte[] frameBytes, FrameInfo frameInfo) {
      this.frameBytes = frameBytes;
      this.frameInfo = frameInfo;
    }
  }

  @Nullable
  GetFrameResult getCurrentFrame() throws InterruptedException;


  default VideoStreamer addStream(OutputStream outStream, int startFrameNumber) {
    new StringBuilder("addStream: " + "addStream not supported for").append(this.getClass());
    return null;
  }

  VideoStreamer startPreviewStreaming(OutputStream outStream, boolean cameraAudioNeeded,
                                                 @Nullable VideoStreamer.StreamListener streamListener);


  default void stopStream(VideoStreamer videoStreamer) {
    new StringBuilder("stopStream: stopStream not supported for").append(this.getClass());
  }

  void stopPreview() throws InterruptedException;

  FrameRingBuffer getEncodedVideoBuffer();

  void startStreamingDecodedFrames(@Nullable MetricsRecorder metricsRecorder,
                                   @Nullable SensorFusion sensorFusion,
                                   int cameraFir,
                                   @NonNull CameraEventListener cameraEventListener);

  void stopStreamingDecodedFrames();

  int getRecorderFrameRate();
}
