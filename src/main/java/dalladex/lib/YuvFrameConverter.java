/*
 * Copies one decoded YUV 4:2:0 frame out of a MediaCodec output buffer into a caller's byte array,
 * laid out as a full luma plane followed by interleaved chroma pairs at a fixed 1280x720 size.
 * readFormat must run first to capture the color format, stride and slice height.
 * selectOutputFormat then confirms that the format maps to semi-planar output or throws. fillFrame
 * picks a copy routine by color format, and the non-semi-planar routines reuse one scratch array
 * created on first need.
 */
package dalladex.lib;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

final class YuvFrameConverter {

    /**
     * Set to 1280 by 720 in the constructor and not reassigned in this class, so the caller's
     * frame must hold 1280*720*3/2 = 1,382,400 bytes.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Scratch array of one full 4:2:0 frame, allocated lazily and kept across calls.
     */
    private byte[] conversionBuffer;
    private boolean layoutChanged;
    private int colorFormat;
    private int outputColorFormat;
    private int stride;
    private int sliceHeight;
    /**
     * Maps an input color format to the output formats it can be converted into; only planar to
     * semi-planar is registered.
     */
    private static final SparseArray<List<Integer>> supportedFormats = new SparseArray<>();

    static {
        List<Integer> formats = new ArrayList<>();
        formats.add(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        supportedFormats.put(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, formats);
    }


    YuvFrameConverter() {
        this.frameWidth = 1280;
        this.frameHeight = 720;
        layoutChanged = false;
    }

    /**
     * Must run before fillFrame, because layoutChanged chooses between a bulk copy and a
     * row-by-row copy that drops stride and slice-height padding. A stride or slice height that
     * the decoder does not report reads as 0; below API 23 they keep their earlier values. Either
     * falls back to width and height while it is zero or less.
     */
    final void readFormat(MediaFormat mediaFormat) {
        colorFormat = mediaFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            stride = mediaFormat.containsKey(MediaFormat.KEY_STRIDE) ? mediaFormat.getInteger(MediaFormat.KEY_STRIDE) : 0;
            sliceHeight = mediaFormat.containsKey(MediaFormat.KEY_SLICE_HEIGHT) ? mediaFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT) : 0;

        }
        if (stride <= 0) {
            // guess!!!
            stride = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
        }
        if (sliceHeight <= 0) {
            // guess!!!
            sliceHeight = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
        }
        // Example: stride 1280 with slice height 736 sets the flag since 736 differs from 720, so
        // the padded rows between the luma and chroma planes are skipped.
        layoutChanged = frameWidth != stride || frameHeight != sliceHeight;
    }

    final int getStride() {
        return stride;
    }

    final int getSliceHeight() {
        return sliceHeight;
    }

    final int getColorFormat() {
        return colorFormat;
    }

    public final int getOutputColorFormat() {
        return outputColorFormat;
    }

    /**
     * Semi-planar input passes through unchanged; any other input must list semi-planar in
     * supportedFormats. Any other input, PackedPlanar included, throws, even though fillFrame has
     * a routine for it.
     */
    final void selectOutputFormat() {
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            outputColorFormat = colorFormat;
            return;
        }
        List<Integer> formats = supportedFormats.get(colorFormat);
        if (formats != null && formats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)) {
            outputColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
            return;
        }
        throw new RuntimeException("Unsupported format");
    }

    /**
     * At 12 bits per pixel, 1280*720*12/8 = 1,382,400 bytes, room for luma plus both quarter-size
     * chroma planes.
     */
    private void allocateBuffer() {
        if (conversionBuffer == null) {
            conversionBuffer = new byte[frameWidth * frameHeight * 12 / 8];
        }
    }


    /**
     * @param data The ByteBuffer filled by the MediaCodec decoder, laid out in the decoder's color format
     * @param frame Buffer to be filled with the result as YYYY.....UVUVUV
     */
     final void fillFrame(ByteBuffer data, byte[] frame) {
        // We are interested in color format 21
         if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            // Luma rows are read at stride offsets and packed to frameWidth bytes. The chroma
            // plane begins after sliceHeight padded rows, and each of its frameHeight/2 rows holds
            // frameWidth bytes of interleaved pairs. Example: stride 1536 and slice height 736 put
            // chroma at 1536*736 = 1,130,496.
            if (layoutChanged) {
                int yIndex = 0;
                int generalIndex = 0;

                // PHASE I
                for (int y = 0; y < frameHeight; y++) {
                    data.position(y * stride);
                    data.get(frame, yIndex, frameWidth);
                    yIndex += frameWidth;
                }
                // phase II
                int startYIndex = stride * sliceHeight;

                generalIndex = frameWidth * frameHeight;
                for (int y = 0; y < frameHeight / 2; y++) {
                    data.position(startYIndex + y * stride);
                    data.get(frame, generalIndex, frameWidth);
                    generalIndex += frameWidth;
                }
            } else {
                // The bulk get reads frame.length bytes from the current position and throws
                // BufferUnderflowException if fewer remain.
                data.get(frame);
            }
        } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {

            if (conversionBuffer == null) {
                allocateBuffer();
            }

            if (layoutChanged) {
                // Each chroma plane has half the luma stride and a quarter of the padded luma
                // area, so V starts at sliceStart + sliceStart/4. U rows of 640 bytes land in
                // conversionBuffer at 921,600 and V rows at 1,152,000, where they would sit in an
                // unpadded planar frame.
                int s4 = (stride >> 1);
                int sliceStart = stride * sliceHeight;
                int offsetY = 0;

                for (int i = 0; i < frameHeight; i++) {
                    data.position(i * stride);
                    data.get(frame, offsetY, frameWidth);
                    offsetY += frameWidth;
                }

                data.position(sliceStart);
                int offsetUV = frameWidth * frameHeight;
                for (int i = 0; i < frameHeight / 2; i++) {
                    data.position(sliceStart + s4 * i);
                    data.get(conversionBuffer, offsetUV, frameWidth / 2);
                    offsetUV += frameWidth / 2;
                }

                int sliceStart2 = sliceStart + sliceStart / 4;
                offsetUV = (frameWidth * frameHeight) * 5 / 4;
                data.position(sliceStart2);
                for (int i = 0; i < frameHeight >> 1; i++) {
                    data.position(sliceStart2 + s4 * i);
                    data.get(conversionBuffer, offsetUV, frameWidth >> 1);
                    offsetUV += frameWidth >> 1;
                }
                int framePlaneEnd = (frameWidth * frameHeight) >> 1;
                offsetUV = frameWidth * frameHeight;
                int finalIndex = 0;
                // Interleaves the two planes into the frame's chroma area. Each step writes a U
                // byte and then the V byte 230,400 (offsetUV/4) further along, for 230,400 steps
                // in all.
                for (int index = 0;index < framePlaneEnd; index += 2) {
                    frame[index + offsetUV] = conversionBuffer[finalIndex + offsetUV];
                    frame[index + offsetUV + 1] = conversionBuffer[finalIndex + offsetUV + offsetUV / 4];
                    finalIndex++;
                }
            } else {
                // Luma is copied straight, then both chroma planes (460,800 bytes) go to the
                // scratch array with U first and V at 230,400, and the loop below interleaves
                // them.
                data.get(frame, 0, frameWidth * frameHeight);
                data.position(frameWidth * frameHeight);
                data.get(conversionBuffer, 0, frameWidth *  frameHeight >> 1);
                int frameUVStart = frameWidth * frameHeight;
                int conversionBufferSubtractor = (frameHeight >> 1) * (frameWidth >> 1);
                int framePlaneEnd = (frameWidth * frameHeight) >> 1;
                int finalIndex = 0;
                for (int index = 0;index < framePlaneEnd; index += 2) {
                    frame[index + frameUVStart] = conversionBuffer[finalIndex];
                    frame[index + frameUVStart + 1] = conversionBuffer[finalIndex + conversionBufferSubtractor];
                    finalIndex++;
                }
            }

        } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar) {
            if (conversionBuffer == null) {
                allocateBuffer();
            }

            // Each 6-byte group holds four Y bytes followed by a U/V pair
             int bytesToCopy = stride + (stride >> 1);
             // Each of the frameHeight reads takes stride*3/2 bytes in sequence from data's
             // current position and stores the first frameWidth*3/2 of them in slots that far apart,
             // 1920 bytes at width 1280.
             int padding2 = frameWidth + (frameWidth >> 1);
             int con = 0;
             int genericIndex = 0;
            byte[] outputFrame = frame;

             for (int j = 0; j < frameHeight; j++) {
                data.get(conversionBuffer, j * padding2, padding2);
                // When stride is 1280 this skip is zero and rows are read back to back; a larger
                // stride skips each row's padding.
                data.position(data.position() + bytesToCopy - padding2);
            }
            // 1,382,400 / 6 = 230,400 groups, giving 921,600 luma bytes and 460,800 chroma bytes,
            // which fill the frame exactly.
            bytesToCopy = frameHeight * frameWidth * 3 >> 1;
            int afterYFrame = frameHeight * frameWidth;
            for (int j = 0; j < bytesToCopy; j+=6) {
                 outputFrame[con] = conversionBuffer[j];
                 outputFrame[con + 1] = conversionBuffer[j + 1];
                 outputFrame[con + 2] = conversionBuffer[j + 2];
                 outputFrame[con + 3] = conversionBuffer[j + 3];

                 outputFrame[afterYFrame + genericIndex] = conversionBuffer[j + 4];
                 outputFrame[afterYFrame + genericIndex + 1] = conversionBuffer[j + 5];
                 con += 4;
                 genericIndex += 2;
            }

        } else {
            // Any other format is read like the packed layout above and logs an error on every
            // call, but the two chroma bytes of each group are written in swapped order.
            AppLogger.logErrorLine("Unknown hardware decoder format, most of the SDK features might not work");
            if (conversionBuffer == null) {
                allocateBuffer();
            }
             int bytesToCopy = stride + (stride >> 1);
             int padding2 = frameWidth + (frameWidth >> 1);
             int con = 0;
             int genericIndex = 0;
             byte[] outputFrame = frame;

             for (int j = 0; j < frameHeight; j++) {
                data.get(conversionBuffer, j * padding2, padding2);
                data.position(data.position() + bytesToCopy - padding2);
            }
            bytesToCopy = frameHeight * frameWidth * 3 >> 1;
            int afterYFrame = frameHeight * frameWidth;
            for (int j = 0; j < bytesToCopy; j+=6) {
                 outputFrame[con] = conversionBuffer[j];
                 outputFrame[con + 1] = conversionBuffer[j + 1];
                 outputFrame[con + 2] = conversionBuffer[j + 2];
                 outputFrame[con + 3] = conversionBuffer[j + 3];

                 // Byte 5 goes first and byte 4 second, the reverse of the packed-planar branch.
                 outputFrame[afterYFrame + genericIndex] = conversionBuffer[j + 5];
                 outputFrame[afterYFrame + genericIndex + 1] = conversionBuffer[j + 4];
                 con += 4;
                 genericIndex += 2;
            }

        }

    }
}
