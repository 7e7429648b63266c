/*
 * Default hooks that tag HTTP requests with platform headers, wire dual-camera encoders onto a
 * DeviceCameraPlayer, and route raw preview frames into frame queues. The encoder methods choose
 * the frame compositor from the device profile's dual-camera layout and write compositors and
 * encoders straight into the player's fields, so the player's queues and buffers must already
 * exist. The frame methods stamp frame numbers and offer the same RawFrame object to every queue
 * they are given.
 */
package dalladex.lib;

import android.os.Build;

import java.net.HttpURLConnection;

interface CameraPipelineHooks {
  default void populateAllHeaders(RequestBuilder request, HttpURLConnection connection) {
    connection.setRequestProperty("X-LM-SDK-Name", "android");
    connection.setRequestProperty("X-LM-Android-Version", String.valueOf(Build.VERSION.SDK_INT));
    connection.setRequestProperty("X-LM-Device-Model", Build.MODEL);
  }

  default void createEncoderForDualCamera(DeviceCameraPlayer p, FramePool fq, int encoder) {
    if (SystemUtil.getDeviceProfile().getDualCameraLayout() == 1) {
      p.encodingBuffer = new PipEncoderInput(
          p.context, p.frameRate, p.bitrate, p.frameQueue, fq);
    } else {
      p.encodingBuffer = new SideBySideEncoder(
          p.context, p.frameRate, p.bitrate, p.frameQueue, fq);
    }

    // Encoder code 1 selects H.265; every other value, including 0, uses H.264.
    if (encoder == 1) {
      p.encoder = new YuvToH265Encoder(p.context, p.encodingBuffer, p.encodedBuffer);
    } else {
      p.encoder = new YuvToH264Encoder(p.context, p.encodingBuffer, p.encodedBuffer);
    }
  }

  // Preview for dual camera
  default void createPreviewEncoderForDualCamera(DeviceCameraPlayer p, FramePool fq, int previewBits) {
    if (SystemUtil.getDeviceProfile().getDualCameraLayout() == 1) {
      p.liveEncodingBuffer = new PipEncoderInput(
              p.context, p.frameRate, previewBits,p.liveFrameQueue, fq);
    } else {
      p.liveEncodingBuffer = new SideBySideEncoder(
              p.context, p.frameRate, previewBits, p.liveFrameQueue, fq);
    }
    // Unlike the recording path, the live preview is always H.264 and takes its bitrate from
    // previewBits instead of the player's bitrate.
    p.liveEncoder = new YuvToH264Encoder(p.context,
            p.liveEncodingBuffer, p.liveEncodedBuffer);
  }

  default void onPreviewFrameWithOutDataIntoEncBuffer(DeviceCameraPlayer p, RawFrame frame) {
    // This path only counts, numbers and hands the frame to the listener; it puts nothing into any
    // queue.
    p.framesReceived++;
    frame.info.frameNum = p.framesReceived;

    if (p.decodedFrameListener != null) {
      p.decodedFrameListener.onFrameDecoded(frame);
    }
  }

  default void onRoadFacing1080pPreviewFrameToEncoder(DeviceCameraPlayer p, RawFrame frame, int framesReceived) {
    frame.info.frameNum = framesReceived;

    if (p.liveFrameQueue != null) {
      p.liveFrameQueue.offer(frame);
    }
    if (p.frameQueue != null) {
      // framesAddedToEncoder counts only frames the recording queue accepted, so a rejected offer
      // leaves it unchanged.
      if (p.frameQueue.offer(frame)) {
        p.framesAddedToEncoder++;
      }
    }
  }

  // For Front camera preview
  default void onFrontCameraPreviewDualCam(RawFrame frame, int framesReceived, FramePool<RawFrame> fq, FramePool<RawFrame> fq2) {
    frame.info.frameNum = framesReceived;
    // fq must be non-null here, while fq2 is optional.
    fq.offer(frame);

    if (fq2 != null) {
      fq2.offer(frame);
    }
  }
}
