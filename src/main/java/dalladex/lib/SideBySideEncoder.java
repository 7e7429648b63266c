/*
 * Builds each encoder input frame by placing two 1280 by 720 YUV420 semi-planar images side by
 * side in one 2560 by 720 frame. The left image comes from the inherited frame queue, waiting up
 * to the timeout, and may be rearranged first. The right image is peeked from frameBuffers, or is
 * a zero-filled frame when none is there. readFrame writes the merged rows straight into the
 * caller's buffer. It returns false when no left frame arrives in time or the encoder's color
 * format is not semi-planar.
 */
package dalladex.lib;

import android.content.Context;
import android.media.MediaCodecInfo.CodecCapabilities;

import java.nio.ByteBuffer;

final class SideBySideEncoder extends BufferedFrameSource {
    /**
     * 1280 × 1080 is 1,382,400 bytes, exactly one 1280 by 720 frame at 1.5 bytes per pixel:
     * 921,600 luma bytes plus 460,800 chroma bytes.
     */
    private byte[] mergeBuffer = new byte[1280 * 1080];
    private byte[] emptyFrame = new byte[1280 * 1080];
    private final boolean convertInput;

    SideBySideEncoder(Context context, int width, int height, FramePool<RawFrame> frameBuffers, boolean convertInput, FramePool<RawFrame> elementFrameBufferQueue) {
        super(context, YuvEncoderInputGenerator.YuvFormat.YUV420SemiPlanar, width, height, frameBuffers, elementFrameBufferQueue);
        this.convertInput = convertInput;
    }

    SideBySideEncoder(Context context, int width, int height, FramePool<RawFrame> frameBuffers, FramePool<RawFrame> elementFrameBufferQueue) {
        this(context, width, height, frameBuffers, true, elementFrameBufferQueue);
    }

    @Override
    final void useDefaultSize() {
        width = 1280 * 2;
        height = 720;
        computeFrameSize();
    }

    @Override
    final int getBitRate() {
        // Shifting left by one doubles the base rate to match the doubled width.
        return super.getBitRate() << 1;
    }

    @Override
    final boolean readFrame(ByteBuffer mergeVideoBuffer, FrameInfo info, int timeoutMs) throws InterruptedException {
        RawFrame newFrame = frameQueue.awaitHeadWithTimeout(timeoutMs);
        if (newFrame == null) {
            AppLogger.getInstance(context).logToFile("SideBySideEncoderInpGen", "mergeCurrentBuffers",
                    "no frame available :  # of unconsumed: " + frameQueue.size() + " # of total count: " + frameQueue.capacity());
            return false;
        }

        info.copyFrom(newFrame.info);
        info.width = 1280 * 2;
        info.height = 720;
        if (colorFormat == CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            byte[] left = newFrame.data;
            if (convertInput) {
                AdasEngine.rearrangeFrame(newFrame.data, mergeBuffer, info.colorMode == 0);
                info.colorMode = 1;
                left = mergeBuffer;
            }

            byte[] right = emptyFrame;

            RawFrame currentFrontFrame = null;
            if (frameBuffers != null) {
                // peek leaves the frame in the pool, so the same right frame can be merged again
                // on later calls.
                currentFrontFrame = frameBuffers.peek();
            }
            if (currentFrontFrame != null) {
                right = currentFrontFrame.data;
            }
            if (right == null) {
                AppLogger.log("element data was null, writing empty frame for this frame");
                right = emptyFrame;
            }

            // Before Android Q, the right frame's chroma byte pairs are swapped in place. Setting
            // its colorMode to 1 keeps a frame that is peeked again from being swapped back.
            if (currentFrontFrame != null && !SystemUtil.getDeviceProfile().isAtLeastQ()) {
                if (currentFrontFrame.info.colorMode == 0) {
                    swapChromaRows(right);
                    currentFrontFrame.info.colorMode = 1;
                }
            }

            writeInterleaved(mergeVideoBuffer, left, right);
            return true;
        }

        new StringBuilder("encoder input format not supported:").append(colorFormat);
        return false;
    }

    // each row is written left, then right
    private void writeInterleaved(ByteBuffer mergeVideoBuffer, byte[] left, byte[] right) {
        int i = 0;
        // With inputWidth 1280 and inputHeight 720, each output row is 2,560 bytes. 720 luma rows
        // and then 360 chroma rows give 2,764,800 bytes, so the buffer needs that much remaining
        // space.
        for (i = 0; i < 720; i++) {
            mergeVideoBuffer.put(left, i * 1280, 1280);
            mergeVideoBuffer.put(right, i * inputWidth, inputWidth);
        }

        i = inputWidth * inputHeight;
        for (int k = 0; k < inputHeight / 2; k++) {
            mergeVideoBuffer.put(left, inputWidth * k + i, inputWidth);
            mergeVideoBuffer.put(right, inputWidth * k + i, inputWidth);
        }
    }

    /**
     * swaps each pair of bytes in the chroma plane
     */
    private void swapChromaRows(byte[] data) {
        int i = inputWidth * inputHeight;
        int length = data.length;
        // In data[i++] = data[i] the left index is taken before the increment, so byte i gets byte
        // i+1 and the saved byte goes to i+1. Each pass makes eight such swaps over 16 bytes.
        while (i < length) {
            byte b = data[i];
            data[i++] = data[i];
            data[i++] = b;

            b = data[i];
            data[i++] = data[i];
            data[i++] = b;

            b = data[i];
            data[i++] = data[i];
            data[i++] = b;

            b = data[i];
            data[i++] = data[i];
            data[i++] = b;

            b = data[i];
            data[i++] = data[i];
            data[i++] = b;

            b = data[i];
            data[i++] = data[i];
            data[i++] = b;

            b = data[i];
            data[i++] = data[i];
            data[i++] = b;

            b = data[i];
            data[i++] = data[i];
            data[i++] = b;
        }
    }
}
