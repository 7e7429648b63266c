/*
 * Byte-level helpers for YUV 4:2:0 frames laid out as a full Y plane followed by interleaved
 * chroma pairs. interleaveUv packs camera Image planes into that layout without stride padding.
 * swapChromaBytes swaps the order within each chroma pair. cropAndRepack cuts the centered
 * 1280x720 area out of a 1920x1080 frame. Each method writes into an output array supplied by the
 * caller, sized width*height*3/2.
 */
package dalladex.lib;

import android.media.Image;

final class YuvConverter {

    static void interleaveUv(final Image.Plane pixelsY,
                                     final Image.Plane pixelsUv,
                                     final byte[] bytesY,
                                     final byte[] bytesU,
                                     final byte[] bytesV,
                                     final byte[] yuvBytes,
                                     final int width,
                                     final int height) {
        final int rowStrideY = pixelsY.getRowStride();

        // With no row padding the Y plane is one bulk copy. Otherwise each row skips its stride:
        // width 1280 with stride 1408 drops 128 bytes per row.
        final boolean isIntYEquals = rowStrideY - width == 0;
        int lengthRequired = width * height;
        if (isIntYEquals) {
            System.arraycopy(bytesY, 0, yuvBytes, 0, lengthRequired);
        } else {
            int bytePosY = 0;
            for (int row = 0; row < height; ++row) {
                System.arraycopy(bytesY, bytePosY, yuvBytes, row * width, width);
                bytePosY += rowStrideY;
            }
        }

        // Holds the pixel stride, the step between consecutive samples in bytesU and bytesV.
        final int rowStrideU = pixelsUv.getPixelStride();
        final int rowStrideUv = pixelsUv.getRowStride();

        int posY = lengthRequired;

        // Output ends at width*height*3/2; for example, 1280x720 gives 921600 Y bytes followed by
        // 460800 chroma bytes.
        lengthRequired += (lengthRequired >> 1);

        // Bytes to skip at the end of each chroma row
        final int paddingUv = rowStrideUv - width / 2 * rowStrideU;

        // Unrolled to eight U,V pairs (16 bytes) per pass. The row-end check runs every 16 bytes,
        // so it lands on chroma row ends when width is a multiple of 16. Example: width 1280,
        // pixel stride 2 and row stride 1408 give paddingUv 1408 - 640*2 = 128.
        for (int bytePosU = 0; posY < lengthRequired; ) {
            yuvBytes[posY] = bytesU[bytePosU];
            yuvBytes[posY + 1] = bytesV[bytePosU];
            bytePosU += rowStrideU;
            yuvBytes[posY + 2] = bytesU[bytePosU];
            yuvBytes[posY + 3] = bytesV[bytePosU];
            bytePosU += rowStrideU;
            yuvBytes[posY + 4] = bytesU[bytePosU];
            yuvBytes[posY + 5] = bytesV[bytePosU];
            bytePosU += rowStrideU;
            yuvBytes[posY + 6] = bytesU[bytePosU];
            yuvBytes[posY + 7] = bytesV[bytePosU];
            bytePosU += rowStrideU;
            yuvBytes[posY + 8] = bytesU[bytePosU];
            yuvBytes[posY + 9] = bytesV[bytePosU];
            bytePosU += rowStrideU;
            yuvBytes[posY + 10] = bytesU[bytePosU];
            yuvBytes[posY + 11] = bytesV[bytePosU];
            bytePosU += rowStrideU;
            yuvBytes[posY + 12] = bytesU[bytePosU];
            yuvBytes[posY + 13] = bytesV[bytePosU];
            bytePosU += rowStrideU;
            yuvBytes[posY + 14] = bytesU[bytePosU];
            yuvBytes[posY + 15] = bytesV[bytePosU];
            bytePosU += rowStrideU;
            posY += 16;
            if (paddingUv != 0 && posY % width == 0) {
                bytePosU += paddingUv;
            }
        }
    }

    static void swapChromaBytes(byte[] srcBytes, byte[] yuvBytes, int width, int height) {
        final int totalPixels = width * height;
        int limit = totalPixels / 4;
        // The Y copy is skipped when converting in place; the temp byte keeps the swap correct
        // when both arrays are the same.
        if (srcBytes != yuvBytes) {
            System.arraycopy(srcBytes, 0, yuvBytes, 0, totalPixels);
        }
        for (int i = 0; i < limit; ++i) {
            // Pair i sits at totalPixels + 2i; in a 4x4 frame the 4 pairs occupy offsets 16 to 23.
            int index = totalPixels + i * 2;
            byte temp = srcBytes[index];
            yuvBytes[index] = srcBytes[index + 1];
            yuvBytes[index + 1] = temp;
        }
    }

    // Applicable for 1920 x 1080 image.
    static void cropAndRepack(byte[] bytes, byte[] yuvBytes) {
        // Crop and repack the Y plane
        // Crop 320 columns from the left and 180 rows from top
        int srcOffset = 1920 * 180 + 320;
        // 720 rows taken from row 180 end at row 900, leaving 180 rows below; 1280 columns taken
        // from column 320 leave 320 on the right.
        for (int r = 0; r < 720; r += 4) {
            System.arraycopy(bytes, srcOffset + r * 1920, yuvBytes, r * 1280, 1280);
            System.arraycopy(bytes, srcOffset + (r + 1) * 1920, yuvBytes, (r + 1) * 1280, 1280);
            System.arraycopy(bytes, srcOffset + (r + 2) * 1920, yuvBytes, (r + 2) * 1280, 1280);
            System.arraycopy(bytes, srcOffset + (r + 3) * 1920, yuvBytes, (r + 3) * 1280, 1280);
        }
        // Crop and repack the UV plane
        srcOffset = 1920 * 1080 + ((180 * 1920) / 2) + 320;
        // Chroma starts after the 1920*1080 Y bytes, and 90 chroma rows (half of 180) are skipped.
        // The 320 bytes are 160 pairs, which match the 320 luma columns. The 360 rows of 1280
        // bytes land after the 1280*720 Y output.
        for (int r = 0; r < 360; r += 4) {
            System.arraycopy(bytes, srcOffset + r * 1920, yuvBytes, 1280 * 720 + r * 1280, 1280);
            System.arraycopy(bytes, srcOffset + (r + 1) * 1920, yuvBytes, 1280 * 720 + (r + 1) * 1280, 1280);
            System.arraycopy(bytes, srcOffset + (r + 2) * 1920, yuvBytes, 1280 * 720 + (r + 2) * 1280, 1280);
            System.arraycopy(bytes, srcOffset + (r + 3) * 1920, yuvBytes, 1280 * 720 + (r + 3) * 1280, 1280);
        }
    }
}
