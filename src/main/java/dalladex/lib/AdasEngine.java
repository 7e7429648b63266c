/*
 * Fans each camera frame out to up to two background workers, one for sign-based checks and one
 * for lane and following-distance checks, and reports their queue statistics. start decides from
 * the trip's ADAS settings which workers exist, and every later call is a no-op for a worker that
 * was not created; stop waits until both threads have ended. The rest is static support code:
 * native encrypt and decrypt wrappers, zlib compression, byte rearrangement of raw frames into
 * planar layouts, one shared background Handler, local broadcasts, location source selection,
 * storage limit accounting, marker drawing and big-endian number packing.
 */
package dalladex.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.Deflater;

/**
 * Instance state is set up once by start; after that, addFrame, flushData and the toggles read
 * only the fields start filled in, and each null worker or queue field means that feature group is
 * off.
 */
final class AdasEngine implements FrameProcessor {

    /**
     * Queue owned by the sign worker; stays null when neither speeding nor stop-sign checks are
     * enabled, which makes addFrame skip it.
     */
    private FramePool<RawFrame> signFilter;
    /**
     * Sum of the capacities of the queues created in start, reported by requiredBufferSize.
     */
    private int bufferSize;

    private Context context;
    @Nullable
    private TrafficAllSignProcess signWorker;
    /**
     * Per-queue accepted and rejected frame counts, incremented in addFrame and reported by
     * flushData; they are never reset.
     */
    private int framesAddedToSign, framesSkippedBySign;
    private int framesSkippedByTG, framesAddedToTG;

    private FramePool<RawFrame> tgFilter;
    @Nullable
    private TgAndLaneProcessor laneWorker;

    AdasEngine(Context context) {
        this.context = context;
    }

    @Override
    public void start(StreamParam param, LocationTracker locationTracker, TripDataRecorder tripRecorder) {
        ADASParameters parameters = tripRecorder.getADASParamaters();
        if (parameters.getSpeedingViolationConfig().isEnabled()
                || parameters.getStopSignViolationConfig().isEnabled()) {

            // The sign worker is built before the lane worker because the lane worker constructor
            // receives signWorker, which is still null when the sign features are off.
            signWorker = new TrafficAllSignProcess(context, locationTracker, tripRecorder);
            signWorker.start();
            signFilter = signWorker.packetQueue;
            bufferSize += signFilter.capacity();
        }

        if (parameters.getLaneDriftViolationConfig().isEnabled()
                || parameters.getTailGatingViolationConfig().isEnabled()
                || parameters.getLaneDepartureViolationConfig().isEnabled()) {

            laneWorker = new TgAndLaneProcessor(context, locationTracker, param, signWorker, tripRecorder);
            laneWorker.start();
            tgFilter = laneWorker.packetQueue;
            bufferSize += tgFilter.capacity();
        }
    }

    @Override
    public int requiredBufferSize() {
        // 0 until start creates a worker; with both feature groups enabled it is the capacity of
        // the sign queue plus that of the lane queue.
        return bufferSize;
    }

    @Override
    public void setSignModule(int regionCode, int modeFlag) {
        // Calling this before start, or with the sign features disabled, changes nothing.
        if (signWorker != null) {
            signWorker.regionCode = regionCode;
            signWorker.modeFlag = modeFlag;
        }
    }

    @Override
    public void addFrame(RawFrame frame) {
        // Each frame is offered to both queues independently, so a full sign queue does not keep a
        // frame from the lane queue; a false from offer is only counted, and the frame is not
        // retried.
        if (signFilter != null) {
            if (signFilter.offer(frame)) {
                framesAddedToSign++;
            } else {
                framesSkippedBySign++;
            }
        }

        if (tgFilter != null) {
            if (tgFilter.offer(frame)) {
                framesAddedToTG++;
            } else {
                framesSkippedByTG++;
            }
        }
    }

    @Override
    public void setTGNotif(boolean active) {
        // Without a lane worker the flag is dropped.
        if (laneWorker != null) {
            laneWorker.setForceEnabled(active);
        }
    }

    @Override
    public void stop() throws InterruptedException {
        // shutdown is requested first, then the thread is interrupted and joined for up to one
        // second at a time until it ends; the sign worker is fully stopped before the lane worker.
        // An interrupt of the calling thread during join surfaces as InterruptedException.
        if (signWorker != null) {
            signWorker.shutdown();
            while (signWorker.isAlive()) {
                signWorker.interrupt();
                signWorker.join(1000);
            }
        }
        if (laneWorker != null) {
            laneWorker.shutdown();
            while (laneWorker.isAlive()) {
                laneWorker.interrupt();
                laneWorker.join(1000);
            }
        }
    }

    @Override
    public void flushData(MetricsRecorder metricsRecorder) {
        // Worker metrics are written first, then the engine's own four counters.
        if (signWorker != null) {
            signWorker.flushData(metricsRecorder);
        }
        if (laneWorker != null) {
            laneWorker.flushData(metricsRecorder);
        }

        metricsRecorder.setAttribute("adasEngine.framesAddedToAllSign", framesAddedToSign);
        metricsRecorder.setAttribute("adasEngine.framesSkippedByAllSign", framesSkippedBySign);
        metricsRecorder.setAttribute("adasEngine.framesSkippedByTG", framesSkippedByTG);
        metricsRecorder.setAttribute("adasEngine.framesAddedToTG", framesAddedToTG);
    }

    @Override
    public boolean isConditionDark() {
        // Reports false when no sign worker exists.
        return signWorker != null && signWorker.isDarkFrame();
    }

    static void saveEncrypted(String content, File file) throws IOException {
        // Uses the platform default charset, the same one readEncrypted uses when it rebuilds the
        // String.
        byte[] data = content.getBytes();
        // The native side reports the ciphertext size up front; performEncrypt must fill exactly
        // that many bytes, and any other count raises an IOException with no message.
        int size = NativeLMLibFunc.getEncryptFileSize(data.length);
        byte[] encryptedData = new byte[size];
        size = NativeLMLibFunc.performEncrypt(data, data.length, encryptedData, encryptedData.length);
        if (size != encryptedData.length) {
            throw new IOException();
        }
        // FileOutputStream in its default mode replaces any existing file content.
        FileOutputStream stream = new FileOutputStream(file);
        try {
            stream.write(encryptedData);
            stream.flush();
        } finally {
            stream.close();
        }
    }

    @Nullable
    static String readEncrypted(File file) throws IOException {
        FileInputStream stream = new FileInputStream(file);
        try {
        int totalRead = 0;
        // The buffer is sized from available(), which is taken as the whole remaining file length,
        // and the loop reads until that many bytes are in.
        byte[] buffer = new byte[stream.available()];
        while (totalRead != buffer.length) {
            totalRead += stream.read(buffer, totalRead, buffer.length - totalRead);
        }
        int decryptSize = NativeLMLibFunc.getDecryptFileSize(buffer);
        // Accepts a plaintext size from 0 up to 50 << 20 = 52,428,800 bytes; a negative or larger
        // size returns null without allocating.
        if (decryptSize >= 0 && decryptSize <= 50 << 20) {
            byte[] decryptedBuffer = new byte[decryptSize];
            int desize = NativeLMLibFunc.performDecrypt(buffer, buffer.length, decryptedBuffer, decryptedBuffer.length);
            if (desize != decryptedBuffer.length) {
                throw new IOException();
            }
            // Closed here and again in the finally block; a second close of a FileInputStream has
            // no effect.
            stream.close();
            return new String(decryptedBuffer);
        }
        return null;
        } finally {
            stream.close();
        }
    }

    static String encryptString(String data) throws CryptoException {
        // A null input returns an empty string without reaching the native library; decryptString
        // does the same.
        if (data == null)
            return "";

        byte[] bytes = data.getBytes(Charset.defaultCharset());
        bytes = encryptBytes(bytes);
        // Base64.DEFAULT inserts line breaks into long output, and decryptString decodes with the
        // same flag, so the two round-trip.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    static String decryptString(String dataBase64) throws CryptoException {
        if (dataBase64 == null)
            return "";

        byte[] bytes = Base64.decode(dataBase64, Base64.DEFAULT);
        bytes = decryptBytes(bytes);
        return new String(bytes, Charset.defaultCharset());
    }

    /**
     * Same size contract as saveEncrypted, but a mismatch raises CryptoException.
     */
    static byte[] encryptBytes(byte[] data) throws CryptoException {
        int size = NativeLMLibFunc.getEncryptFileSize(data.length);
        byte[] encryptedData = new byte[size];
        size = NativeLMLibFunc.performEncrypt(data, data.length, encryptedData, encryptedData.length);
        if (size != encryptedData.length) {
            throw new CryptoException("failed to encrypt data");
        }

        return encryptedData;
    }

    static byte[] decryptBytes(byte[] data) throws CryptoException {
        int size = NativeLMLibFunc.getDecryptFileSize(data);
        // The output buffer is sized from the length the native library reports for this
        // ciphertext, and the decrypted count must match it exactly.
        byte[] decryptedData = new byte[size];
        size = NativeLMLibFunc.performDecrypt(data, data.length, decryptedData, decryptedData.length);
        if (size != decryptedData.length) {
            throw new CryptoException("failed to decrypt data");
        }
        return decryptedData;
    }

    static byte[] deflateFile(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        // Reads at most 20 * 1024 * 1024 = 20,971,520 bytes; anything past that cap is not
        // compressed.
        byte rawBytes[] = new byte[Math.min(fis.available(), 20 * 1024 * 1024)];
        int total = 0;
        try {
            // Stops once the stream reports nothing left or the cap is reached.
            while (fis.available() > 0 && total < 20 * 1024 * 1024) {
                int read = fis.read(rawBytes, total, rawBytes.length - total);
                total += read;
            }
        } finally {
            fis.close();
        }

        // Output is zlib-wrapped deflate data at the highest level with the FILTERED strategy;
        // finish() is called before the loop so deflate drains all input, and end() releases the
        // native compressor memory.
        Deflater deflator = new Deflater();
        deflator.setLevel(Deflater.BEST_COMPRESSION);
        deflator.setStrategy(Deflater.FILTERED);
        deflator.setInput(rawBytes);
        deflator.finish();

        byte[] tmpbuf = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while (!deflator.finished()) {
            int count = deflator.deflate(tmpbuf);
            baos.write(tmpbuf, 0, count);
        }
        deflator.end();
        return baos.toByteArray();
    }

    static String getFileExtension(String filePath) {
        // lastIndexOf must be above 0, so a name starting with its only dot, such as ".log",
        // yields ""; "clip.mp4" yields "mp4", and "name." yields "".
        if (!SystemUtil.isNullOrEmpty(filePath) && filePath.lastIndexOf(".") > 0) {
            return filePath.substring(filePath.lastIndexOf(".") + 1);
        }
        return "";
    }

    // Copies 20 of every 30 source bytes into the first plane, reading two of every three source rows.
    private static void rearrangeFirstPlane(byte[] dataRaw, byte[] dataNew) {
        // Number of output bytes written for the first plane.
        int fd = 921600;
        int bc = 0;
        int rowWidth = 1920;
        int skip = rowWidth;
        int factor = 2;
        int block = 30;
        // Each pass writes 20 bytes from a 30-byte source block, dropping the bytes at block
        // offsets 2, 5, 8 and so on; 921600 / 20 = 46080 passes fill the plane.
        for (int i = 0, j = 0; j < fd; j += 20) {
            dataNew[j + 0] = (byte) (dataRaw[i + 0]);
            dataNew[j + 1] = (byte) (dataRaw[i + 1]);
            dataNew[j + 2] = (byte) (dataRaw[i + 3]);
            dataNew[j + 3] = (byte) (dataRaw[i + 4]);
            dataNew[j + 4] = (byte) (dataRaw[i + 6]);

            dataNew[j + 5] = (byte) (dataRaw[i + 7]);
            dataNew[j + 6] = (byte) (dataRaw[i + 9]);
            dataNew[j + 7] = (byte) (dataRaw[i + 10]);
            dataNew[j + 8] = (byte) (dataRaw[i + 12]);
            dataNew[j + 9] = (byte) (dataRaw[i + 13]);

            dataNew[j + 10] = (byte) (dataRaw[i + 15]);
            dataNew[j + 11] = (byte) (dataRaw[i + 16]);
            dataNew[j + 12] = (byte) (dataRaw[i + 18]);
            dataNew[j + 13] = (byte) (dataRaw[i + 19]);
            dataNew[j + 14] = (byte) (dataRaw[i + 21]);

            dataNew[j + 15] = (byte) (dataRaw[i + 22]);
            dataNew[j + 16] = (byte) (dataRaw[i + 24]);
            dataNew[j + 17] = (byte) (dataRaw[i + 25]);
            dataNew[j + 18] = (byte) (dataRaw[i + 27]);
            dataNew[j + 19] = (byte) (dataRaw[i + 28]);

            i += block;
            bc += block;
            // Because 1920 is a multiple of 30, bc lands exactly on every row boundary. At bc =
            // 1920, (1 - 2) % 3 is -1, so no skip; at 3840 it is 0, so one row is skipped and bc
            // becomes 5760; the next skip is at 9600. This drops every third source row.
            if (bc % skip == 0) {
                if ((bc / skip - factor) % 3 == 0) {
                    i += skip;
                    bc += skip;
                }
            }
        }
    }

    // Fills the first plane and one interleaved chroma plane, optionally swapping each byte pair.
    static void rearrangeFrame(byte[] dataRaw, byte[] dataNew, boolean isCh1stCh3rd) {
        // The chroma source starts at byte 2073600 of dataRaw, and the output starts right after
        // the first plane and runs fd / 2 = 460800 bytes.
        int fd = 921600;
        rearrangeFirstPlane(dataRaw, dataNew);
        int bc = 0;
        int rowWidth = 1920;
        int skip = rowWidth;
        int factor = 2;
        int block = 30;
        for (int i = 2073600, j = fd; j < fd + fd / 2; j += 20) {
            // Both branches keep the first four bytes of each six-byte group and drop the last two
            // (offsets 4, 5, 10, 11 and so on); the true branch also swaps the two bytes of each
            // kept pair, so output j+0 takes source i+1.
            if (isCh1stCh3rd) {
                dataNew[j + 0] = (byte) (dataRaw[i + 1]);
                dataNew[j + 1] = (byte) (dataRaw[i + 0]);
                dataNew[j + 2] = (byte) (dataRaw[i + 3]);
                dataNew[j + 3] = (byte) (dataRaw[i + 2]);
                dataNew[j + 4] = (byte) (dataRaw[i + 7]);

                dataNew[j + 5] = (byte) (dataRaw[i + 6]);
                dataNew[j + 6] = (byte) (dataRaw[i + 9]);
                dataNew[j + 7] = (byte) (dataRaw[i + 8]);
                dataNew[j + 8] = (byte) (dataRaw[i + 13]);
                dataNew[j + 9] = (byte) (dataRaw[i + 12]);

                dataNew[j + 10] = (byte) (dataRaw[i + 15]);
                dataNew[j + 11] = (byte) (dataRaw[i + 14]);
                dataNew[j + 12] = (byte) (dataRaw[i + 19]);
                dataNew[j + 13] = (byte) (dataRaw[i + 18]);
                dataNew[j + 14] = (byte) (dataRaw[i + 21]);

                dataNew[j + 15] = (byte) (dataRaw[i + 20]);
                dataNew[j + 16] = (byte) (dataRaw[i + 25]);
                dataNew[j + 17] = (byte) (dataRaw[i + 24]);
                dataNew[j + 18] = (byte) (dataRaw[i + 27]);
                dataNew[j + 19] = (byte) (dataRaw[i + 26]);
            } else {
                dataNew[j + 0] = (byte) (dataRaw[i + 0]);
                dataNew[j + 1] = (byte) (dataRaw[i + 1]);
                dataNew[j + 2] = (byte) (dataRaw[i + 2]);
                dataNew[j + 3] = (byte) (dataRaw[i + 3]);
                dataNew[j + 4] = (byte) (dataRaw[i + 6]);

                dataNew[j + 5] = (byte) (dataRaw[i + 7]);
                dataNew[j + 6] = (byte) (dataRaw[i + 8]);
                dataNew[j + 7] = (byte) (dataRaw[i + 9]);
                dataNew[j + 8] = (byte) (dataRaw[i + 12]);
                dataNew[j + 9] = (byte) (dataRaw[i + 13]);

                dataNew[j + 10] = (byte) (dataRaw[i + 14]);
                dataNew[j + 11] = (byte) (dataRaw[i + 15]);
                dataNew[j + 12] = (byte) (dataRaw[i + 18]);
                dataNew[j + 13] = (byte) (dataRaw[i + 19]);
                dataNew[j + 14] = (byte) (dataRaw[i + 20]);

                dataNew[j + 15] = (byte) (dataRaw[i + 21]);
                dataNew[j + 16] = (byte) (dataRaw[i + 24]);
                dataNew[j + 17] = (byte) (dataRaw[i + 25]);
                dataNew[j + 18] = (byte) (dataRaw[i + 26]);
                dataNew[j + 19] = (byte) (dataRaw[i + 27]);
            }
            // Same row-skipping rule as rearrangeFirstPlane, so the chroma rows are thinned the
            // same way as the first plane.
            i += block;
            bc += block;
            if (bc % skip == 0) {
                if ((bc / skip - factor) % 3 == 0) {
                    i += skip;
                    bc += skip;
                }
            }
        }
    }

    // Fills the first plane and splits the interleaved chroma bytes into two separate planes.
    static void rearrangeChromaFrame(byte[] dataRaw, byte[] dataNew) {
        int fd = 921600;
        rearrangeFirstPlane(dataRaw, dataNew);
        int bc = 0;
        int rowWidth = 1920;
        int skip = rowWidth;
        int factor = 2;
        int block = 30;
        // j fills fd to fd + fd/4 and k fills the next fd/4 = 230400 bytes; from each kept byte
        // pair the even source byte goes to the k plane and the odd one to the j plane, 10 bytes
        // per plane per 30-byte block.
        for (int i = 2073600, j = fd, k = fd + fd / 4; j < fd + fd / 4; j += 10, k += 10) {
            dataNew[k + 0] = (byte) (dataRaw[i + 0]);
            dataNew[j + 0] = (byte) (dataRaw[i + 1]);
            dataNew[k + 1] = (byte) (dataRaw[i + 2]);
            dataNew[j + 1] = (byte) (dataRaw[i + 3]);
            dataNew[k + 2] = (byte) (dataRaw[i + 6]);

            dataNew[j + 2] = (byte) (dataRaw[i + 7]);
            dataNew[k + 3] = (byte) (dataRaw[i + 8]);
            dataNew[j + 3] = (byte) (dataRaw[i + 9]);
            dataNew[k + 4] = (byte) (dataRaw[i + 12]);
            dataNew[j + 4] = (byte) (dataRaw[i + 13]);

            dataNew[k + 5] = (byte) (dataRaw[i + 14]);
            dataNew[j + 5] = (byte) (dataRaw[i + 15]);
            dataNew[k + 6] = (byte) (dataRaw[i + 18]);
            dataNew[j + 6] = (byte) (dataRaw[i + 19]);
            dataNew[k + 7] = (byte) (dataRaw[i + 20]);

            dataNew[j + 7] = (byte) (dataRaw[i + 21]);
            dataNew[k + 8] = (byte) (dataRaw[i + 24]);
            dataNew[j + 8] = (byte) (dataRaw[i + 25]);
            dataNew[k + 9] = (byte) (dataRaw[i + 26]);
            dataNew[j + 9] = (byte) (dataRaw[i + 27]);


            i += block;
            bc += block;
            if (bc % skip == 0) {
                if ((bc / skip - factor) % 3 == 0) {
                    i += skip;
                    bc += skip;
                }
            }
        }
    }

    /**
     * One lazily started background thread serves every post and postDelayed call, so those
     * tasks never run concurrently with each other.
     */
    private static Handler handler;

    /**
     * Static synchronized, so lazy creation in getHandler and the post are serialized across
     * threads.
     */
    static synchronized void post(Runnable task) {
        getHandler().post(task);
    }

    static synchronized void postDelayed(Runnable task, long delayMs) {
        getHandler().postDelayed(task, delayMs);
    }

    static synchronized void removeCallbacks(Runnable task) {
        // Never creates the Handler just to cancel; with no handler yet there is nothing queued to
        // remove.
        if (task != null && handler != null) {
            handler.removeCallbacks(task);
        }
    }

    private static synchronized Handler getHandler() {
        if (handler == null) {
            // Create a HandlerThread with its own Looper
            HandlerThread handlerThread = LmThreadFactory.getInstance().createHandlerThread("DallaDexAsyncHandler");
            // The thread must be started before getLooper, which waits for the looper to be ready;
            // the thread is never quit.
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }

    private static String getMediaCategoryName(int code) {
        // Codes 0 to 3 each have a category; any other code falls back to the same category as 0.
        switch (code) {
            case 0:
                return "event_data_item";

            case 1:
                return "dvr_data_item";

            case 2:
                return "raw_dvr_data_item";

            case 3:
                return "time_lapse_data_item";

            default:
                return "event_data_item";
        }
    }

    static void broadcastDvrRequest(Context context, String filePath) {
        // The file path goes under "extra_video_filename", the key shared by the DVR, image
        // capture, upload and generation broadcasts.
        Intent intent = new Intent("dvr_request_accepted");
        intent.putExtra("extra_video_filename", filePath);
        sendBroadcast(context, intent);
    }

    static void broadcastImageCaptureRequest(Context context, String filePath) {
        Intent intent = new Intent("action_image_capture_request");
        intent.putExtra("extra_video_filename", filePath);
        sendBroadcast(context, intent);
    }

    static void broadcastUploadComplete(Context context, LMFileInfo fileInfo, int result) {
        Intent intent = new Intent("file_upload_complete");
        // The media category becomes an Intent category, so receivers can filter upload results by
        // media type.
        intent.addCategory(AdasEngine.getMediaCategoryName(fileInfo.mediaCategory));
        intent.putExtra("UPLOAD_RESULT", result);
        intent.putExtra("extra_video_filename", fileInfo.fileName);
        sendBroadcast(context, intent);
    }

    static void broadcastFirstLocation(Context context, LMLocation location) {
        Intent intent = new Intent("obtained_first_location");
        intent.putExtra("extra_first_location", location);
        sendBroadcast(context, intent);
    }

    static void broadcastAssetConfigSuccess(Context context) {
        sendBroadcast(context, new Intent("asset_config_success"));
    }

    static void broadcastVideoGenerationComplete(Context context, MediaGenerationStatus generationStatus) {
        Intent intent = new Intent("video_generation_complete");
        intent.addCategory(AdasEngine.getMediaCategoryName(generationStatus.mediaCategory));
        intent.putExtra("extra_media_generate_result", generationStatus);
        intent.putExtra("extra_video_filename", generationStatus.fileName);
        sendBroadcast(context, intent);
    }

    /**
     * Every broadcast helper goes through this single call to LMLocalBroadcast.sendBroadcastSync.
     */
    private static void sendBroadcast(Context context, Intent intent) {
        LMLocalBroadcast.getInstance(context).sendBroadcastSync(intent);
    }

    static LocationSource createLocationReceiver(Context context, LocationCallback2 callback) {
        // Uses the Play Services location updater when available, otherwise the framework location
        // provider receiver.
        if (isPlayServicesAvailable(context)) {
            AppLogger.getInstance(context).logDebug("LocationReceiverCreator", "createLocationReceiver", "Using com.google.android.gms.location.LocationServices for Location");
            return new LocationUpdater(context, callback);
        } else {
            AppLogger.getInstance(context).logDebug("LocationReceiverCreator", "createLocationReceiver", "Using android.location.LocationProvider for Location, Since GooglePlay services are not found!");
            return new DirectLocationReceiver(context, callback);
        }
    }

    private static boolean isPlayServicesAvailable(Context context) {
        int code;
        // Any Throwable from the availability check counts as unavailable, and only
        // ConnectionResult.SUCCESS counts as available.
        try {
            code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }

        return (code == ConnectionResult.SUCCESS);
    }

    static LMConfig loadConfig(Context context, String appKey, String assetId) {
        // Returns null when no value is stored for this app key and asset pair or it is empty;
        // otherwise the stored string is parsed.
        String key = PrefsStore.configKey(appKey, assetId);
        String value = PrefsStore.getString(context, key);
        if (SystemUtil.isNullOrEmpty(value))
            return null;

        return LMConfig.parse(value);
    }

    static long calculateAvailableSpace(Context context, String filePath, String storagePath, long storageLimit) {
        // A null path or storage id yields 0 available bytes.
        if (filePath == null || storagePath == null) {
            return 0;
        }

        File sdcard = new File(filePath);
        long totalStorageSpace = sdcard.getTotalSpace();
        long totalFreeSpace = sdcard.getFreeSpace();
        // Example: 64 GB total, 10 GB limit, 4 GB recorded, 3 GB free gives allowed 10, available
        // 6, and the result min(3, 6) = 3. The result goes negative when recorded files exceed the
        // allowed space.
        long allowedSpace = Math.min(totalStorageSpace, storageLimit);
        long usedSpace = AppDatabase.getRecordedFileAccessObject(context).getStorageSize(storagePath);
        long availableSpace = allowedSpace - usedSpace;

        String message = "calculateAvailableSpace: dvr files size: " + usedSpace
                + " totalStorageSpace: " + totalStorageSpace
                + " totalFreeSpace: " + totalFreeSpace
                + " allowedSpace: " + allowedSpace
                + " availableSpace " + availableSpace
                + " filePath: " + filePath;

        return Math.min(totalFreeSpace, availableSpace);
    }

    static String[] getStoragePaths(Context context) {
        // Index 0 is the internal storage id and index 1 the external one, the same order as the
        // array applyStorageLimits returns.
        return new String[] { SystemUtil.getStorageId(SystemUtil.getRawRecordingDir(context))
                , SystemUtil.getStorageId(SystemUtil.getExternalRawRecordingDir(context))};
    }

    static long[] applyStorageLimits(Context context, long internalStorageLimit, long externalStorageLimit) {
        // Index 0 holds the internal excess and index 1 the external excess; 0 means within the
        // limit.
        long[] exceededStorage = new long[] { 0, 0 };
        long totalStorageLimit = internalStorageLimit + externalStorageLimit;
        // Example: internal 2 GB plus external 3 GB is 5 GB, so internal is raised by 5 GB to 7
        // GB; the external limit is never adjusted.
        if (totalStorageLimit < 10737418240L) {
            // top up the internal limit so the total reaches 10 GB
            long adjustment = 10737418240L - totalStorageLimit;
            internalStorageLimit += adjustment;
        }

        // store the limits and return how far each storage exceeds its limit
        PrefsStore.putLong(context, "dvr_storage_limit_internal", internalStorageLimit);
        PrefsStore.putLong(context, "dvr_storage_limit_external", externalStorageLimit);

        // Usage is compared against the adjusted limits just stored, not against the values passed
        // in.
        long internalUsedSpace = getInternalUsedSpace(context);
        long externalUsedSpace = getExternalUsedSpace(context);
        if (internalUsedSpace > internalStorageLimit) {
            exceededStorage[0] = internalUsedSpace - internalStorageLimit;
        }

        if (externalUsedSpace > externalStorageLimit) {
            exceededStorage[1] = externalUsedSpace - externalStorageLimit;
        }

        return exceededStorage;
    }

    private static long getUsedSpace(String storagePath, Context context) {
        String storageId = SystemUtil.getStorageId(storagePath);
        // A path with no resolvable storage id counts as 0 bytes used.
        if (storageId == null) {
            return 0;
        }

        // Excludes time-lapse files, while calculateAvailableSpace counts the full storage size
        // from getStorageSize.
        return AppDatabase.getRecordedFileAccessObject(context).getNonTimelapseSizeByStorageId(storageId);
    }

    static long getInternalUsedSpace(Context context) {
        return getUsedSpace(SystemUtil.getRawRecordingDir(context), context);
    }

    static long getExternalUsedSpace(Context context) {
        return getUsedSpace(SystemUtil.getExternalRawRecordingDir(context), context);
    }

    static long getInternalAvailableSpace(Context context) {
        String internalStorgaePath = SystemUtil.getRawRecordingDir(context);
        // The recording directory is passed as the path to measure, and its storage id selects the
        // database rows.
        return AdasEngine.calculateAvailableSpace(context, internalStorgaePath, SystemUtil.getStorageId(internalStorgaePath), getInternalStorageLimit(context));
    }

    static long getExternalAvailableSpace(Context context) {
        String externalStorageId = SystemUtil.getExternalRawRecordingDir(context);
        return AdasEngine.calculateAvailableSpace(context, externalStorageId, SystemUtil.getStorageId(externalStorageId), getExternalStorageLimit(context));
    }

    static long getInternalStorageLimit(Context context) {
        // A stored value always wins; otherwise the default is 10737418240 when no external limit
        // is set, and 0 when one is.
        return PrefsStore.getLong(context, "dvr_storage_limit_internal"
                , getExternalStorageLimit(context) == 0 ? 10737418240L : 0);
    }

    static long getExternalStorageLimit(Context context) {
        return PrefsStore.getLong(context, "dvr_storage_limit_external", 0);
    }

    /**
     * Deletes only empty immediate subdirectories of the file's parent directory, that is,
     * siblings of the file; nothing is recursive, and the parent itself is kept.
     */
    static void deleteEmptyDirectories(String filePath) {
        if (filePath == null) {
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }

        File parentDirectory = file.getParentFile();
        if (parentDirectory == null || !parentDirectory.exists() || !parentDirectory.isDirectory()) {
            return;
        }

        File[] files = parentDirectory.listFiles();
        if (files == null) {
            return;
        }

        for (File item : files) {
            if (item.isDirectory()) {
                File[] dirFiles = item.listFiles();
                // A null listing means the entry could not be read and it is left alone; a failed
                // delete is ignored.
                if (dirFiles != null && dirFiles.length == 0) {
                    item.delete();
                }
            }
        }
    }

    /**
     * Paints two straight lines (row = slope * column + intercept, parameters divided by 100) plus
     * a three-row horizon band into the first width*height bytes, in place, and returns the same
     * array. The first loop draws white (255) with parameters 10 to 13, the second black (0) with
     * 5 to 8.
     */
    static byte[] paintMarkers(byte[] imageData, int[] scaleParams, int width, int height, int imageHorizonLineY) {
        int size = width * height;

        float rsa = scaleParams[10] / 100f;
        float rca = scaleParams[11] / 100f;
        float rsb = scaleParams[12] / 100f;
        float rcb = scaleParams[13] / 100f;
        for (int i = 0; i < width; i++) {
            // The cast truncates the whole row value before multiplying by width. Example:
            // scaleParams[10]=50 and [11]=10000 give rsa 0.5 and rca 100; at column 200 the row is
            // 200, and five bytes centred on 200*width+200 are painted.
            int ca1 = (int) (rsa * i + rca) * width + i;
            // A five-byte run that would start at or before index 0 or reach past size is skipped
            // whole, not clipped.
            if (ca1 - 2 > 0 && ca1 + 2 < size) {
                imageData[ca1 - 2] = (byte) 255;
                imageData[ca1 - 1] = (byte) 255;
                imageData[ca1] = (byte) 255;
                imageData[ca1 + 1] = (byte) 255;
                imageData[ca1 + 2] = (byte) 255;
            }

            ca1 = (int) (rsb * i + rcb) * width + i;
            if (ca1 - 2 > 0 && ca1 + 2 < size) {
                imageData[ca1 - 2] = (byte) 255;
                imageData[ca1 - 1] = (byte) 255;
                imageData[ca1] = (byte) 255;
                imageData[ca1 + 1] = (byte) 255;
                imageData[ca1 + 2] = (byte) 255;
            }

            // The rows just above and below the horizon are painted too, each checked separately
            // against the buffer.
            int row1 = imageHorizonLineY * width + i;
            int row2 = (imageHorizonLineY - 1) * width + i;
            int row3 = (imageHorizonLineY + 1) * width + i;
            if (row1 > 0 && row1 < size) {
                imageData[row1] = (byte) 255;
            }

            if (row2 > 0 && row2 < size) {
                imageData[row2] = (byte) 255;
            }

            if (row3 > 0 && row3 < size) {
                imageData[row3] = (byte) 255;
            }
        }

        // Slopes come from indices 5 and 7 and intercepts from 6 and 8, an interleaved order
        // unlike the 10 to 13 block.
        float csa = scaleParams[5] / 100f;
        float csb = scaleParams[7] / 100f;
        float cca = scaleParams[6] / 100f;
        float ccb = scaleParams[8] / 100f;
        for (int i = 0; i < width; i++) {
            int ca1 = (int) (csa * i + cca) * width + i;
            if (ca1 - 2 > 0 && ca1 + 2 < size) {
                imageData[ca1 - 2] = (byte) 0;
                imageData[ca1 - 1] = (byte) 0;
                imageData[ca1] = (byte) 0;
                imageData[ca1 + 1] = (byte) 0;
                imageData[ca1 + 2] = (byte) 0;
            }

            ca1 = (int) (csb * i + ccb) * width + i;
            if (ca1 - 2 > 0 && ca1 + 2 < size) {
                imageData[ca1 - 2] = (byte) 0;
                imageData[ca1 - 1] = (byte) 0;
                imageData[ca1] = (byte) 0;
                imageData[ca1 + 1] = (byte) 0;
                imageData[ca1 + 2] = (byte) 0;
            }

            // This pass repaints the same horizon rows black, so the band ends up black.
            int row1 = imageHorizonLineY * width + i;
            int row2 = (imageHorizonLineY - 1) * width + i;
            int row3 = (imageHorizonLineY + 1) * width + i;
            if (row1 > 0 && row1 < size) {
                imageData[row1] = (byte) 0;
            }

            if (row2 > 0 && row2 < size) {
                imageData[row2] = (byte) 0;
            }

            if (row3 > 0 && row3 < size) {
                imageData[row3] = (byte) 0;
            }
        }

        return imageData;
    }

    /**
     * Big-endian: the last byte gets the lowest 8 bits, so 0x0102030405060708L becomes 01 02 03 04
     * 05 06 07 08. Only the low byte is taken each step, so the sign-extending shift does not
     * matter.
     */
    static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        int i = bytes.length - 1;
        while (i >= 0) {
            bytes[i] = (byte) (value & 0xFF);
            value >>= 8;
            i--;
        }
        return bytes;
    }

    static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        int i = bytes.length - 1;
        while (i >= 0) {
            bytes[i] = (byte) (value & 0xFF);
            value >>= 8;
            i--;
        }
        return bytes;
    }

    static byte[] shortToBytes(short value) {
        byte[] bytes = new byte[2];
        int i = bytes.length - 1;
        while (i >= 0) {
            bytes[i] = (byte) (value & 0xFF);
            value >>= 8;
            i--;
        }
        return bytes;
    }

    /**
     * pos is a one-element in-out cursor advanced by 8, so successive reads walk the array; it
     * reads big-endian to match longToBytes, and at least 8 bytes must remain from pos[0].
     */
    static long readLong(byte[] bytes, int[] pos) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value <<= 8;
            value |= (bytes[pos[0]] & 0xFF);
            pos[0]++;
        }

        return value;
    }

    /**
     * The compound shift and OR narrow back to short, so bytes FF FE read as -2, the value
     * shortToBytes(-2) writes.
     */
    static short readShort(byte[] bytes, int[] pos) {
        short value = 0;
        for (int i = 0; i < 2; i++) {
            value <<= 8;
            value |= (bytes[pos[0]] & 0xFF);
            pos[0]++;
        }

        return value;
    }
}
