/*
 * Collects 34-byte motion samples into a 25500-byte ring buffer, which holds the most recent 750
 * samples once it is full. appendSample packs a timestamp, clamped acceleration, gyro, rotation,
 * bearing, pitch and score into sampleBytes, then copies the record into the ring under the lock.
 * writeTo streams the bytes added since its previous call. dumpEventFile unrolls the whole ring
 * oldest-first and writes it deflated to a numbered file. All three share writePos and the ring
 * through the lock object, so a stream or dump never sees a half-copied sample.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class EventAccumulator {
    /**
     * Index up to which writeTo has already streamed; it chases writePos and wraps to 0.
     */
    private int readMark = 0;
    /**
     * Next byte to write. It stays a multiple of 34 because 25500 = 750 × 34, so no sample ever
     * straddles the end of the ring.
     */
    private short writePos;

    /**
     * Capacity of the ring buffer (in bytes)
     */
    private short bufferSize = (short) 255 * 100;
    /**
     * A ring buffer for event data
     */
    private byte[] ringBuffer = null;

    /**
     * Copy buffer the ring buffer is unrolled into before it is dumped to a file
     */
    private byte[] copyBuffer = null;

    private final Object lock = new Object();
    /**
     * Scratch record reused for every sample: 8 bytes of time, then 13 two-byte values, 34 bytes
     * in total.
     */
    private byte[] sampleBytes = new byte[34];

    /**
     * Counts dumps, so successive files for one trip get distinct names.
     */
    private int fileCounter = 0;

    private Context context;

    EventAccumulator(Context context) {
        this.context = context;
        if (ringBuffer == null) {
            ringBuffer = new byte[bufferSize];
        }

        if (copyBuffer == null) {
            copyBuffer = new byte[bufferSize];
        }

        writePos = 0;
        readMark = 0;
    }

    /**
     * Restarts writing at index 0; existing bytes stay until they are overwritten.
     */
    final void reset() {
        writePos = (short) 0;
    }

    final void appendSample(float[] accel, float[] gyro, float[] deviceRotation,
                            float detectionScore) {

        // clamp outliers to +/-80
        if (accel[0] > 80 || accel[0] < -80)
            accel[0] = (accel[0] > 80) ? 80 : -80;
        if (accel[1] > 80 || accel[1] < -80)
            accel[1] = (accel[1] > 80) ? 80 : -80;
        if (accel[2] > 80 || accel[2] < -80)
            accel[2] = (accel[2] > 80) ? 80 : -80;

        // The adjusted clock time fills the first 8 bytes of the record.
        byte[] longToBytes = AdasEngine.longToBytes(SystemUtil.getAdjustedTime());
        short samplePos = 0;
        for(int bPos = 0; bPos < 8; bPos++)
            sampleBytes[samplePos++] = longToBytes[bPos];

        // Offset and scale: 9.81 becomes 16383 + 2009.088 = 18392 after truncation. The ±80 clamp
        // keeps the result between 16383 − 16384 = −1 and 16383 + 16384 = 32767, inside short
        // range.
        byte[] shortToBytes = AdasEngine.shortToBytes((short)(16383 + accel[0] * 204.8f));
        for(int bPos = 0; bPos < 2; bPos++)
            sampleBytes[samplePos++] = shortToBytes[bPos];

        shortToBytes = AdasEngine.shortToBytes((short)(16383 + accel[1] * 204.8f));
        for(int bPos = 0; bPos < 2; bPos++)
            sampleBytes[samplePos++] = shortToBytes[bPos];

        shortToBytes = AdasEngine.shortToBytes((short)(16383 + accel[2] * 204.8f));
        for(int bPos = 0; bPos < 2; bPos++)
            sampleBytes[samplePos++] = shortToBytes[bPos];

        // The gyro value and rotation elements 6 to 8 are stored as truncated raw values, with no
        // scaling.
        shortToBytes = AdasEngine.shortToBytes((short)(gyro[3]));
        for(int bPos = 0; bPos < 2; bPos++)
            sampleBytes[samplePos++] = shortToBytes[bPos];

        shortToBytes = AdasEngine.shortToBytes((short) deviceRotation[6]);
        for(int bPos = 0; bPos < 2; bPos++)
            sampleBytes[samplePos++] = shortToBytes[bPos];

        shortToBytes = AdasEngine.shortToBytes((short) deviceRotation[7]);
        for(int bPos = 0; bPos < 2; bPos++)
            sampleBytes[samplePos++] = shortToBytes[bPos];

        shortToBytes = AdasEngine.shortToBytes((short) deviceRotation[8]);
        for(int bPos = 0; bPos < 2; bPos++)
            sampleBytes[samplePos++] = shortToBytes[bPos];

        // Elements 12 to 14 use the same offset and 204.8 scale as acceleration.
        shortToBytes = AdasEngine.shortToBytes((short)(16383 + deviceRotation[12] * 204.8f));
        for(int bPos = 0; bPos < 2; bPos++)
            sampleBytes[samplePos++] = shortToBytes[bPos];

        shortToBytes = AdasEngine.shortToBytes((short)(16383 + deviceRotation[13] * 204.8f));
        for(int bPos = 0; bPos < 2; bPos++)
            sampleBytes[samplePos++] = shortToBytes[bPos];

        shortToBytes = AdasEngine.shortToBytes((short)(16383 + deviceRotation[14] * 204.8f));
        for(int bPos = 0; bPos < 2; bPos++)
            sampleBytes[samplePos++] = shortToBytes[bPos];

        // Converts radians to tenths of a degree, using 3.142 for pi: 1.571 rad × 1800 / 3.142 =
        // 900, which is 90.0 degrees.
        int deviceBearing = (int) (deviceRotation[10] *180 * 10/3.142);
        shortToBytes = AdasEngine.shortToBytes((short)deviceBearing);
        for(int bPos = 0; bPos < 2; bPos++)
            sampleBytes[samplePos++] = shortToBytes[bPos];

        int devicePitch =  (int) (deviceRotation[11] *180 * 10/3.142);
        shortToBytes = AdasEngine.shortToBytes((short)devicePitch);
        for(int bPos = 0; bPos < 2; bPos++)
            sampleBytes[samplePos++] = shortToBytes[bPos];

        // The score keeps two decimals: 0.87 becomes 87.
        shortToBytes = AdasEngine.shortToBytes((short) (100 * detectionScore));
        for(int bPos = 0; bPos < 2; bPos++)
            sampleBytes[samplePos++] = shortToBytes[bPos];

        // Only the copy into the ring is locked, so the packing above does not hold up readers.
        synchronized (lock) {
            for(int bPos = 0; bPos < samplePos; bPos++) {
                ringBuffer[writePos++] = sampleBytes[bPos];
            }

            // After the 750th sample, writePos reaches exactly 25500 inside the loop and wraps to
            // 0 here.
            writePos %= bufferSize;
        }
    }

    /**
     * Streams the bytes appended since the previous call and returns how many were written. With
     * isFirstInTrip the whole ring goes out oldest-first. For writePos 340 it writes byte 340,
     * then 341 to 25499 (25159 bytes), then 0 to 339: 25500 bytes in total. Later calls write
     * readMark to the end and then 0 to writePos when the writer has wrapped, and readMark to
     * writePos otherwise. This assumes fewer than 25500 bytes arrived since the last call, because
     * readMark equal to writePos writes nothing.
     */
    final int writeTo(BufferedOutputStream bos, boolean isFirstInTrip) throws IOException {
        synchronized (lock) {
            int written = 0;
            if (isFirstInTrip) {
                readMark = writePos + 1;
                bos.write(ringBuffer[writePos]);
                written++;
            }

            if (readMark > writePos) {
                written += bufferSize - readMark;
                bos.write(ringBuffer, readMark, bufferSize - readMark);
                readMark = 0;
            }

            if (writePos - readMark > 0) {
                written += writePos - readMark;
                bos.write(ringBuffer, readMark, writePos - readMark);
                readMark = writePos;
            }

            return written;
        }
    }

    /**
     * Snapshots the ring oldest-first into copyBuffer, then deflates it to
     * eventAcc_<n>_<tripId>_v5.bin in the external directory, for example eventAcc_1_abc_v5.bin
     * for the first dump. The method monitor serialises dumps, which share copyBuffer and
     * fileCounter. The lock is held only for the copy, so appendSample is not blocked during
     * compression and file output. Returns null when deflation fails, after closing both streams.
     */
    @Nullable
    final synchronized File dumpEventFile(String tripId) {
        synchronized (lock) {
            // Bytes from writePos to the end are the oldest, so they go first; the segment before
            // writePos follows.
            System.arraycopy(ringBuffer, writePos, copyBuffer, 0, bufferSize - writePos);
            System.arraycopy(ringBuffer, 0, copyBuffer, bufferSize - writePos, writePos);
        }

        fileCounter++;
        String fileName = "eventAcc_" + fileCounter + "_" + tripId + "_v5.bin";
        String filePath = SystemUtil.getExternalDir(context) + File.separator + fileName;
        File file = new File(filePath);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        BufferedOutputStream bos = null;
        if (fos != null) {
            bos = new BufferedOutputStream(fos);
        }

        if (bos != null) {
            try {
                SystemUtil.deflateTo(copyBuffer, copyBuffer.length, bos);
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    bos.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                return null;
            }

            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }
}
