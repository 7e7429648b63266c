/*
 * Feeds camera frames to a video encoder, converting each queued RawFrame through AdasEngine into
 * the layout of the encoder's chosen colour format instead of copying it as the parent class does.
 * Both methods read the head of the shared frameQueue. getCurrentFrame only peeks under the queue
 * lock and returns a converted copy. fillBuffer writes into the encoder input and then pops the
 * frame, so each frame is encoded once.
 */
package dalladex.lib;

import android.content.Context;
import android.media.MediaCodecInfo;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

final class ConvertingInputGenerator extends YuvEncoderInputGenerator {
  /**
   * Scratch space reused by fillBuffer for every frame, sized as one 1280x720 YUV 4:2:0 frame
   * (1280*720*3/2 = 1382400 bytes).
   */
  private byte[] convertBuffer = new byte[1280 * 720 * 3 / 2];

  ConvertingInputGenerator(Context context, YuvFormat format, int frameRate, int bitRate,
      FramePool<RawFrame> frameQueue) {
    super(context, format, frameRate, bitRate, frameQueue);
  }

  @Override
  @Nullable
  final CameraPlayer.GetFrameResult getCurrentFrame() throws InterruptedException {
    synchronized (frameQueue.getLock()) {
      RawFrame frame = frameQueue.awaitHeadWithTimeout(300);
      if (frame == null) {
        return null;
      }

      FrameInfo info = new FrameInfo();
      info.copyFrom(frame.info);

      // A fresh array is made on each call, so the returned frame is not overwritten by later
      // conversions into convertBuffer.
      byte[] bufferCopy = new byte[1280 * 720 * 3 / 2];
      AdasEngine.rearrangeFrame(frame.data, bufferCopy, false);
      return new CameraPlayer.GetFrameResult(bufferCopy, info);
    }
  }

  @Override
  final void fillBuffer(ByteBuffer inputBuffer, FrameInfo outputInfo) throws InterruptedException {
    RawFrame frame = frameQueue.awaitHead();
    outputInfo.copyFrom(frame.info);
    if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
      AdasEngine.rearrangeFrame(frame.data, convertBuffer, outputInfo.colorMode == 0);
      // After conversion the frame info records colorMode 1, whatever mode the source frame had.
      outputInfo.colorMode = 1;
      inputBuffer.put(convertBuffer);
    } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
      AdasEngine.rearrangeChromaFrame(frame.data, convertBuffer);
      inputBuffer.put(convertBuffer);
    } else {
      new StringBuilder("encoder input format not supported:").append(colorFormat);
    }

    // The frame is popped only after its bytes have been converted and copied, so the head stays
    // valid for the whole conversion.
    frameQueue.pop();
  }
}
