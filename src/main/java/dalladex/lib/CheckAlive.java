/*
 * Packs location and motion samples into fixed 52-byte binary records in an in-memory buffer, and
 * deflates the buffer into a numbered route file that is handed to the TripDataRecorder.
 * recordSample appends a record and calls writeRouteFile once the buffer is within 100 bytes of
 * its capacity; finish flushes what remains and blocks further samples. The writer and both entry
 * points are synchronized on the instance, so size, buffer and fileIndex change under one monitor.
 * The nested Request and Response don't touch the buffer.
 */
package dalladex.lib;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

final class CheckAlive {

    private final Object lock = new Object();
    private Context context;
    private TripDataRecorder recorder;
    private byte[] buffer = null;
    private int size = 0;
    /**
     * 5120 bytes with the flush threshold at 5020: 96 records fill 4992 bytes and the 97th brings
     * size to 5044, triggering a write, so a file normally holds 97 records.
     */
    private int capacity = 1024 * 5;
    private boolean finished = false;
    /**
     * Counter used in each file name; it goes up on every write attempt, including attempts with
     * nothing to write.
     */
    private int fileIndex = 0;

    CheckAlive(Context applicationContext, TripDataRecorder recorder) {
        this.context = applicationContext;
        this.recorder = recorder;
        buffer = new byte[capacity];
        size = 0;
    }

    /**
     * Returns the written file name, or an empty string when the buffer is empty or the file can't
     * be opened. It runs reentrantly under the monitor already held by recordSample or finish.
     */
    private synchronized String writeRouteFile() {

        this.fileIndex++;
        if (size == 0)
            return "";

        final String tripUniqId = recorder.getTripId();
        final String filename = "routeInfo_" + tripUniqId + "_" + fileIndex + "_" + SystemUtil.getAdjustedTime() + "_v4.bin";

        final String filePath = SystemUtil.getExternalDir(context) + File.separator + filename;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        File file = new File(filePath);
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fos != null) {
            bos = new BufferedOutputStream(fos);
        }

        // Size is reset on this path, so the buffered samples are dropped.
        if (bos == null) {
            size = 0;
            return "";
        }

        try {
            // Copies only the filled part, so the deflater sees just the recorded bytes and not
            // the stale tail of the buffer.
            byte[] dst = new byte[size];
            System.arraycopy(buffer, 0, dst, 0, size);
            final Deflater deflater = new Deflater();
            deflater.setLevel(Deflater.BEST_COMPRESSION);
            deflater.setStrategy(Deflater.FILTERED);

            deflater.setInput(dst);
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(dst.length);
            deflater.finish();
            final byte[] buffer = new byte[1024];
            // The deflater is drained in 1024-byte chunks until finished, because each deflate
            // call writes only what fits in the chunk.
            while (!deflater.finished()) {
                final int count = deflater.deflate(buffer);
                outputStream.write(buffer, 0, count);
            }
            final byte[] output = outputStream.toByteArray();
            bos.write(output, 0, output.length);
            deflater.end();
            outputStream.close();
        } catch (IOException e) {
            final String sTrace = SystemUtil.getStackTrace(e);
            AppLogger.getInstance(context).logErrorToFile("BinDataWrite", "writeDataToFile", "Route file compression Failed : " + filename + ", callstack: " + sTrace);
        }
        try {
            bos.close();
        } catch (IOException e) {
            final String sTrace = SystemUtil.getStackTrace(e);
            AppLogger.getInstance(context).logErrorToFile("BinDataWrite", "writeDataToFile", "Route file buffer close failed : " + filename + ", callstack: " + sTrace);
        }
        try {
            fos.close();
        } catch (IOException e) {
            final String sTrace = SystemUtil.getStackTrace(e);
            AppLogger.getInstance(context).logErrorToFile("BinDataWrite", "writeDataToFile", "Route file close failed : " + filename + ", callstack: " + sTrace);
        }

        if (file.exists() == false)
            AppLogger.getInstance(context).logErrorToFile("BinDataWrite", "writeDataToFile", "Route file doesn't exist!!! : " + filename);

        // Also reached when compression failed, so the buffered samples are dropped and the file,
        // possibly empty, is still registered with the recorder.
        size = 0;
        recorder.addRouteFile(file);
        return filename;
    }

    /**
     * Appends one 52-byte record to the buffer and writes the buffer to a route file when it is nearly full.
     */
    final synchronized void recordSample(double latitude, double longitude, float speed, float bearing,
                                         float accuracy, float sat, float hdop, float[] linearAccArray,
                                         float[] rotationVectorArray, byte heading, boolean isAdasDataReady, int detectedSpeedSign) {
        if (finished) return;
        float ax = 0.0f;
        float ay = 0.0f;
        float az = 0.0f;
        // A null sensor array records zeros; a non-null linear acceleration array needs at least
        // three values.
        if (linearAccArray != null) {
            ax = linearAccArray[0];
            ay = linearAccArray[1];
            az = linearAccArray[2];
        }
        float ra = 0.0f;
        float rb = 0.0f;
        float rc = 0.0f;
        float rd = 0.0f;
        // Only elements 4 to 7 of the rotation array are stored, so a non-null array must hold at
        // least eight values.
        if (rotationVectorArray != null) {
            ra = rotationVectorArray[4];
            rb = rotationVectorArray[5];
            rc = rotationVectorArray[6];
            rd = rotationVectorArray[7];
        }
        // Record layout: 8-byte time, 4-byte latitude and longitude, 2-byte speed, bearing and
        // accuracy, 1-byte sat and hdop, three 2-byte accelerations, four 4-byte rotation values,
        // a 4-byte packet word, then 1-byte heading and speed sign.
        int offset = size;
        byte[] dst;

        final long ts = SystemUtil.getAdjustedTime();
        dst = AdasEngine.longToBytes(ts);
        for (int i = 0; i < 8; ++i)
            buffer[offset++] = dst[i];

        // Scaled to millionths of a degree and truncated, so 37.1234567 is stored as 37123456.
        int latInMicroDeg = (int) (latitude * 1000000);
        dst = AdasEngine.intToBytes(latInMicroDeg);
        for (int i = 0; i < 4; ++i)
            buffer[offset++] = dst[i];

        int longInMicroDeg = (int) (longitude * 1000000);
        dst = AdasEngine.intToBytes(longInMicroDeg);
        for (int i = 0; i < 4; ++i)
            buffer[offset++] = dst[i];

        // Stored in hundredths and truncated, so a speed of 12.345 becomes 1234.
        int speedInMS = (int) (speed * 100);
        dst = AdasEngine.shortToBytes((short) speedInMS);
        for (int i = 0; i < 2; ++i)
            buffer[offset++] = dst[i];

        int bearingInDeg = (int) bearing;
        dst = AdasEngine.shortToBytes((short) bearingInDeg);
        for (int i = 0; i < 2; ++i)
            buffer[offset++] = dst[i];

        int accuracyInCm = (int) accuracy;
        // Values above 32767 are clamped to 32766 so the short cast doesn't wrap.
        if (accuracy > Short.MAX_VALUE) accuracyInCm = Short.MAX_VALUE - 1;
        dst = AdasEngine.shortToBytes((short) accuracyInCm);
        for (int i = 0; i < 2; ++i)
            buffer[offset++] = dst[i];

        byte temp;
        temp = (byte) sat;
        buffer[offset++] = temp;

        temp = (byte) hdop;
        buffer[offset++] = temp;

        // Linear acceleration is capped at 5.0f
        if (ax > 5.0f) ax = 5.0f;
        if (ay > 5.0f) ay = 5.0f;
        if (az > 5.0f) az = 5.0f;
        // With the cap, the largest stored value is 5.0 × 6400 = 32000, which still fits in a
        // short.
        int axInSensor = (int) (ax * 6400);
        dst = AdasEngine.shortToBytes((short) axInSensor);
        for (int i = 0; i < 2; ++i)
            buffer[offset++] = dst[i];

        int ayInSensor = (int) (ay * 6400);
        dst = AdasEngine.shortToBytes((short) ayInSensor);
        for (int i = 0; i < 2; ++i)
            buffer[offset++] = dst[i];

        int azInSensor = (int) (az * 6400);
        dst = AdasEngine.shortToBytes((short) azInSensor);
        for (int i = 0; i < 2; ++i)
            buffer[offset++] = dst[i];

        int raInSensor = (int) ra;
        dst = AdasEngine.intToBytes(raInSensor);
        for (int i = 0; i < 4; ++i)
            buffer[offset++] = dst[i];

        int rbInSensor = (int) rb;
        dst = AdasEngine.intToBytes(rbInSensor);
        for (int i = 0; i < 4; ++i)
            buffer[offset++] = dst[i];

        int rcInSensor = (int) rc;
        dst = AdasEngine.intToBytes(rcInSensor);
        for (int i = 0; i < 4; ++i)
            buffer[offset++] = dst[i];

        int rdInSensor = (int) rd;
        dst = AdasEngine.intToBytes(rdInSensor);
        for (int i = 0; i < 4; ++i)
            buffer[offset++] = dst[i];

        // value is 4 without the ready flag and 6 with it, so the packet is 0xfffffc18 or
        // 0xfffffe18; only the 0x200 bit depends on isAdasDataReady.
        byte value = (byte) ((0xff & (1 << 2)) | ((isAdasDataReady ? 1 : 0) << 1));//00000100 = 4
        int packet = ((0xfffffc18) | (int) value << 8);//1111 11 00 = 252 00011000 =24
        dst = AdasEngine.intToBytes(packet);
        for (int i = 0; i < 4; ++i)
            buffer[offset++] = dst[i];

        temp = heading;
        buffer[offset++] = temp;

        temp = (byte) detectedSpeedSign;
        buffer[offset++] = temp;

        size = offset;
        // Checked after the record is written, so no record crosses the end of the buffer: at most
        // 5019 + 52 = 5071 of 5120 bytes are used.
        if (size >= capacity - 100) {
            writeRouteFile();
        }
    }

    /**
     * Flushes the remaining records and then sets finished; a second call only increments
     * fileIndex and returns, because size is already 0.
     */
    final synchronized void finish() {
        writeRouteFile();
        finished = true;
    }

    static class Response {
        boolean alive;

        private Response() {
        }

        Response(boolean alive) {
            this.alive = alive;
        }
    }

    static class Request extends HeaderHolder {
        boolean value = true;

        @JsonCreator
        Request() {
        }

    }
}
