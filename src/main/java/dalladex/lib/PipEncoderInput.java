/*
 * Builds 1280x720 NV12 encoder input frames with a 320x180 picture-in-picture window. readFrame
 * takes the head frame from the queue and copies it into frameBuffer through
 * AdasEngine.rearrangeFrame. It then takes the overlay from frameBuffers.peek(). Overlays of
 * 1280x720 or 640x360 NV12 size are shrunk by deinterleaveChroma into a 320x180 NV12 buffer of
 * 57600 Y and 28800 UV bytes. writeFrame pastes that buffer into frameBuffer and copies the result
 * into the codec buffer. Any other color format is rejected.
 */
package dalladex.lib;

import android.content.Context;
import android.media.MediaCodecInfo;

import java.nio.ByteBuffer;
import java.util.Arrays;

final class PipEncoderInput extends BufferedFrameSource {

  private byte[] frameBuffer;
  private byte[] defaultChromaBuffer;
  private byte[] chromaBuffer;
  private byte[] scaledChromaBuffer;
  private int leftOffset, topOffset;

  PipEncoderInput(Context context, int width, int height, FramePool<RawFrame> framePool, FramePool<RawFrame> frameBuffers) {
    super(context, YuvEncoderInputGenerator.YuvFormat.YUV420SemiPlanar, width, height, framePool, frameBuffers);
    // One 1280x720 NV12 frame, 921600 Y plus 460800 UV bytes; writeFrame addresses it with a
    // stride of 1280.
    frameBuffer = new byte[1382400];
    defaultChromaBuffer = new byte[86400];
    chromaBuffer = new byte[86400];
    // With a 320x180 window, these offsets put its right edge at x=1200 and its bottom at y=260;
    // topOffset is even, so topOffset / 2 gives an exact UV row.
    leftOffset = 880;
    topOffset = 80;
    Arrays.fill(chromaBuffer, (byte) 127);
    Arrays.fill(defaultChromaBuffer, (byte) 127);
    // Both fields start on the same array; chromaBuffer is later pointed at the overlay or the
    // default, while scaledChromaBuffer keeps this array, so scaled output always lands here.
    scaledChromaBuffer = chromaBuffer;
  }

  @Override
  boolean readFrame(ByteBuffer inputBuffer, FrameInfo frameInfo, int availableBuffers) throws InterruptedException {
    RawFrame frame = frameQueue.awaitHeadWithTimeout(availableBuffers);
    // No frame in time: the codec buffer is left untouched and false is returned.
    if (frame == null) {
      AppLogger.getInstance(context).logToFile("PIPEncoderInputGen", "mergeCurrentBuffers", "no frame available :  # of unconsumed: " + frameQueue.size() + " # of total count: " + frameQueue.capacity());
      return false;
    }

    frameInfo.copyFrom(frame.info);
    RawFrame overlayFrame = frameBuffers != null ? frameBuffers.peek() : null;
    byte[] overlayData = overlayFrame != null ? overlayFrame.data : null;
    boolean overlayUnavailable = overlayData == null;
    if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
      boolean isOddColorMode = frameInfo.colorMode == 0;
      AdasEngine.rearrangeFrame(frame.data, frameBuffer, isOddColorMode);
      // Set after rearrangeFrame, which uses the incoming colorMode through isOddColorMode.
      frameInfo.colorMode = 1;
      if (overlayData != null) {
        // 1382400 bytes: 1280x720 NV12 overlay, 345600 bytes: 640x360 NV12 overlay
        if (overlayData.length == 1382400 || overlayData.length == 345600) {
          int chromaOffset, step, skipBy, rowLength;
          // For 640x360: UV starts at 640*360=230400, every 2nd byte and every 2nd row are taken,
          // skipping 640 bytes. For 1280x720: UV starts at 921600, every 4th byte and every 4th
          // row are taken, skipping 3 rows of 3840 bytes. Both give 320x180.
          if (overlayData.length < 1382400) {
            chromaOffset = 230400;
            step = 2;
            skipBy = 640;
            rowLength = 640;
          } else {
            chromaOffset = 921600;
            step = 4;
            skipBy = 3840;
            rowLength = 1280;
          }
          deinterleaveChroma(overlayData, scaledChromaBuffer, !SystemUtil.getDeviceProfile().usesNativeUvOrder(), chromaOffset, step, skipBy, rowLength);
          chromaBuffer = scaledChromaBuffer;
        } else {
          // Any other length is used as is; writeFrame reads 86400 bytes from it.
          chromaBuffer = overlayData;
        }
      } else {
        chromaBuffer = defaultChromaBuffer;
      }

      writeFrame(inputBuffer, frameBuffer, chromaBuffer, overlayUnavailable);
      return true;
    } else {
      AppLogger.logErrorLine("Encoder input format not supported:" + colorFormat);
      return false;
    }
  }

  private void writeFrame(ByteBuffer inputBuffer, byte[] frameBuffer, byte[] chromaBuffer, boolean skipChroma) {
    // With no overlay, the frame goes out with no window pasted.
    if (!skipChroma) {
      int pipWidth = 320;
      int pipHeight = 180;
      int pipSize = pipWidth * pipHeight;
      int frameIndex;
      frameIndex = topOffset * 1280 + leftOffset;
      for (int i = 0; i < pipHeight; i++) {
        System.arraycopy(chromaBuffer, pipWidth * i, frameBuffer, frameIndex + i * 1280, pipWidth);
      }
      // The UV plane starts at 1280*720. For the default offsets, its first row begins at
      // 40*1280+921600+880=973680, and 90 rows of 320 bytes cover the 160 UV pairs of each window
      // row.
      frameIndex = topOffset / 2 * 1280 + 1280 * 720 + leftOffset;
      for (int i = 0; i < pipHeight / 2; i++) {
        System.arraycopy(chromaBuffer, pipSize + pipWidth * i, frameBuffer, frameIndex + i * 1280, pipWidth);
      }
    }
    // Fills the codec buffer with all 1382400 bytes, so the buffer needs that much room left.
    inputBuffer.put(frameBuffer);
  }

  private static void deinterleaveChroma(byte[] inputBytes, byte[] outputBytes, boolean swapUV, int chromaOffset, int jumpBy1, int skipBy, int jumpBy12) {
    /* Scales an NV12 overlay down to 320x180 NV12.
     * chromaOffset = start of the UV plane in the input
     * jumpBy1 = input step between two sampled bytes
     * skipBy = number of input bytes skipped after each sampled row
     * jumpBy12 = input row length
     * swapUV = exchange the U and V bytes of each pair
     * */
    int i = 0, j = 0;
    // Takes 16 Y samples per pass. A sampled row gives 320 samples in exactly 20 passes, so i
    // lands on a row end only at the end of a pass, where the modulo check adds skipBy. 57600
    // bytes are 180 rows.
    while (j < 57600) {
      outputBytes[j] = inputBytes[i];
      outputBytes[j + 1] = inputBytes[i += jumpBy1];
      outputBytes[j + 2] = inputBytes[i += jumpBy1];
      outputBytes[j + 3] = inputBytes[i += jumpBy1];
      outputBytes[j + 4] = inputBytes[i += jumpBy1];
      outputBytes[j + 5] = inputBytes[i += jumpBy1];
      outputBytes[j + 6] = inputBytes[i += jumpBy1];
      outputBytes[j + 7] = inputBytes[i += jumpBy1];
      outputBytes[j + 8] = inputBytes[i += jumpBy1];
      outputBytes[j + 9] = inputBytes[i += jumpBy1];
      outputBytes[j + 10] = inputBytes[i += jumpBy1];
      outputBytes[j + 11] = inputBytes[i += jumpBy1];
      outputBytes[j + 12] = inputBytes[i += jumpBy1];
      outputBytes[j + 13] = inputBytes[i += jumpBy1];
      outputBytes[j + 14] = inputBytes[i += jumpBy1];
      outputBytes[j + 15] = inputBytes[i += jumpBy1];
      i += jumpBy1;
      // at the end of a sampled input row, skip the rows that are not sampled
      if (i % jumpBy12 == 0) {
        i += skipBy;
      }
      j += 16;
    }

    // Both UV starts are whole multiples of the row length, 921600 % 1280 = 0 and 230400 % 640 =
    // 0, so the row-end test still lines up.
    i = chromaOffset;
    // Doubled so each step moves one full UV pair: for 640x360 that is 4 bytes, 160 pairs per row;
    // one row is skipped after each, giving 90 rows.
    jumpBy1 = jumpBy1 << 1;
    if (swapUV) {
      for (; j < 86400; j += 8) {
        // V is written before U for each sampled pair.
        outputBytes[j] = inputBytes[i + 1];
        outputBytes[j + 1] = inputBytes[i];
        outputBytes[j + 2] = inputBytes[(i += jumpBy1) + 1];
        outputBytes[j + 3] = inputBytes[i];
        outputBytes[j + 4] = inputBytes[(i += jumpBy1) + 1];
        outputBytes[j + 5] = inputBytes[i];
        outputBytes[j + 6] = inputBytes[(i += jumpBy1) + 1];
        outputBytes[j + 7] = inputBytes[i];
        i += jumpBy1;
        if (i % jumpBy12 == 0) {
          i += skipBy;
        }
      }
    } else {
      for (; j < 86400; j += 8) {
        outputBytes[j] = inputBytes[i];
        outputBytes[j + 1] = inputBytes[i + 1];
        outputBytes[j + 2] = inputBytes[i += jumpBy1];
        outputBytes[j + 3] = inputBytes[i + 1];
        outputBytes[j + 4] = inputBytes[i += jumpBy1];
        outputBytes[j + 5] = inputBytes[i + 1];
        outputBytes[j + 6] = inputBytes[i += jumpBy1];
        outputBytes[j + 7] = inputBytes[i + 1];
        i += jumpBy1;
        if (i % jumpBy12 == 0) {
          i += skipBy;
        }
      }
    }
  }
}
