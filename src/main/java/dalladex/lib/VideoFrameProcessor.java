/*
 * Replays a recording through a decode pipeline. The constructor builds a pool of 30 YuvFrames
 * linked into a FrameQueue and a CircularPacketBuffer that routes location and sensor callbacks to
 * the tracker and to SensorFusion. It also creates a WifiStreamDecoder that is given the buffer
 * and this object as listener. start() spawns a worker running runDecodeLoop, which walks the
 * records of the secondary stream and pushes matching byte counts of the primary stream into the
 * buffer. The worker paces itself by capture time and posts locations and sensor samples as it
 * goes. The decode callbacks fill frameBuffer and hand pooled frames to the FrameListener.
 * stopDecoding clears the shared running flag and interrupts the worker.
 */
package dalladex.lib;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Replays a recorded camera stream: feeds the video data to a {@link CircularPacketBuffer},
 * dispatches the recorded location and sensor samples, and hands the decoded frames to a
 * {@link FrameListener}, split into road- and driver-facing halves for a dual camera.
 */
final class VideoFrameProcessor implements FrameDecodeListener {

    private Context context;
    /**
     * Assigned by the worker itself once it runs. If stopDecoding is called before then, it clears
     * running without interrupting anything.
     */
    private Thread workerThread;
    /**
     * Volatile because stopDecoding writes it from the caller's thread while the worker reads it
     * in runDecodeLoop and advanceSensors.
     */
    private volatile boolean running = true;
    private int frameWidth;
    private int frameHeight;
    private CircularPacketBuffer videoRecorder;

    /**
     * Holds one whole decoded picture in YUV 4:2:0 layout and is allocated on the first decode. A
     * dual camera at 2560x720 gives 2,764,800 bytes.
     */
    private byte[] frameBuffer;
    private byte[] chromaBuffer;
    private int colorFormat;
    /**
     * Shared by road and driver frames, so in dual mode one decoded picture can advance it by two.
     */
    private int frameCounter = 0;

    @Nullable
    private List<LMLocation> locations;
    private final boolean dualCamera;
    /**
     * Pool that emitRoadFrame and emitDriverFrame draw from. Both return early when handed null,
     * so that output is skipped rather than failing.
     */
    private FrameQueue<YuvFrame> bufferFrames = new FrameQueue<>();

    interface FrameListener {
        void onRoadFacingFrameDecoded(YuvFrame frame);

        void onDriverFacingFrameDecoded(YuvFrame frame);
    }

    private final FrameListener listener;
    private final Uri primaryUri;
    private final Uri secondaryUri;

    @Nullable
    private final String outputPath;
    private LocationTracker locationMapper;

    VideoFrameProcessor(Context context,
                        FrameListener listener,
                        Uri primaryUri,
                        Uri secondaryUri,
                        @Nullable String outputPath,
                        @Nullable List<LMLocation> locations,
                        LocationTracker locationMapper,
                        SensorFusion sensorFusion,
                        boolean isDualCamera) throws IOException {

        this.context = context;
        this.listener = listener;
        this.primaryUri = primaryUri;
        this.secondaryUri = secondaryUri;
        this.outputPath = outputPath;

        YuvFrame[] frames = new YuvFrame[30];
        for (int i = 0; i < frames.length; i++)
            frames[i] = new YuvFrame(context, bufferFrames);
        bufferFrames.link(frames);
        this.locationMapper = locationMapper;
        this.dualCamera = isDualCamera;
        videoRecorder = new CircularPacketBuffer(
                context,
                1700000,
                (latestLocation) -> mapLocation(locationMapper, latestLocation),
                false,
                (values, timestamp, speed, lastTimestamp) -> dispatchSensor(sensorFusion, values, timestamp, speed, lastTimestamp), null, 1, 21250);

        // Dual streams carry both cameras side by side in one 2560x720 picture. The crop offsets
        // below take the left half as road-facing and the right half as driver-facing.
        frameWidth = 1280;
        frameHeight = 720;
        if (isDualCamera) frameWidth *= 2;
        // No reference to the decoder is kept here.
        new WifiStreamDecoder(context, frameWidth, frameHeight, videoRecorder, VideoFrameProcessor.this, null, null);
        this.locations = locations;
    }

    private static LMLocation mapLocation(LocationTracker locationMapper, LMLocation l) {
        if (locationMapper == null)
            return null;
        return locationMapper.fillLatestLocation(l);
    }

    /**
     * Only values and the timestamp reach SensorFusion; speed and lastTimestampNanos are dropped.
     */
    private static void dispatchSensor(SensorFusion sensorFusion, float[] values, long timestampNanos, float speed, float lastTimestampNanos) {
        if (sensorFusion == null)
            return;
        sensorFusion.processSample(values, timestampNanos);
    }

    /**
     * Clearing running stops both the replay loop and advanceSensors, and the interrupt wakes the
     * worker out of Thread.sleep.
     */
    final void stopDecoding() {
        running = false;
        if (workerThread != null && workerThread.isAlive()) {
            workerThread.interrupt();
        }
    }

    @Override
    public final void onOutputFormatChanged(MediaFormat mediaFormat) {
        // Both onFrameDecoded and copyCropYuv choose their chroma handling from this value. Before
        // this callback it stays 0, which copyCropYuv rejects.
        colorFormat = mediaFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
    }

    @Override
    public final void onFrameDecoded(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo, NalUnit nalUnit) {
        if (frameBuffer == null) {
            frameBuffer = new byte[(int) (frameWidth * frameHeight * 1.5f)];
        }
        // The codec's data starts at bufferInfo.offset, and get fills all of frameBuffer from
        // there.
        outputBuffer.position(bufferInfo.offset);
        outputBuffer.get(frameBuffer);

        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) { // 19 (0x13)
            int ySize = frameWidth * frameHeight;

            // Interleave Cb and Cr planes
            if (chromaBuffer == null)
                chromaBuffer = new byte[frameWidth * frameHeight / 2];
            // chromaBuffer receives the U plane followed by the V plane, each w*h/4 bytes. The
            // loop writes V then U pairs. For 1280x720, byte 921600 takes chromaBuffer[230400] and
            // byte 921601 takes chromaBuffer[0], giving VU-interleaved semi-planar data that
            // copyCropYuv handles like format 21.
            System.arraycopy(frameBuffer, ySize, chromaBuffer, 0, frameWidth * frameHeight / 2);

            int ySizeAfterCb = frameWidth * frameHeight / 4;
            for (int width = 0; width < frameWidth * frameHeight / 2; width += 2) {
                frameBuffer[ySize + width] = chromaBuffer[width / 2 + ySizeAfterCb];
                frameBuffer[ySize + width + 1] = chromaBuffer[width / 2];
            }
        }

        // The driver frame is cut from the same frameBuffer as the road frame, so both emits must
        // finish before the next decode refills it.
        bufferFrames.consume((frame) -> emitRoadFrame(nalUnit, frame));
        if (!dualCamera) return;
        bufferFrames.consume((frame) -> emitDriverFrame(nalUnit, frame));
    }

    private void emitRoadFrame(NalUnit nalUnit, YuvFrame frame) {
        if (frame == null)
            return;

        frameCounter++;
        frame.copyMetadata(nalUnit, frameCounter);
        frame.info.colorMode = 3;
        // Single-camera frames are copied whole, with the length set by the pooled frame's buffer.
        if (dualCamera)
            copyCropYuv(frameBuffer, colorFormat, frameWidth, frameHeight, /*left*/0, frameWidth / 2, frameHeight, frame.pixelBuffer);
        else
            System.arraycopy(frameBuffer, 0, frame.pixelBuffer, 0, frame.pixelBuffer.length);
        listener.onRoadFacingFrameDecoded(frame);
    }

    private void emitDriverFrame(NalUnit nalUnit, YuvFrame frame) {
        if (frame == null)
            return;
        frameCounter++;
        frame.copyMetadata(nalUnit, frameCounter);
        frame.info.colorMode = 3;
        copyCropYuv(frameBuffer, colorFormat, frameWidth, frameHeight,
                /*topH*/frameWidth / 2, /*width*/frameWidth / 2, /*bottomH*/frameHeight, frame.pixelBuffer);
        listener.onDriverFacingFrameDecoded(frame);
    }

    /**
     * Copies a vertical strip of a semi-planar YUV frame into a smaller frame
     *
     * @param src     YUV frame that needs to be cropped
     * @param topH    column offset of the strip within each row
     * @param width   width of the strip
     * @param bottomH number of luma rows to copy
     * @param dst     Output frame
     */
    private static void copyCropYuv(byte[] src, int colorFmt, int w, int h,
                                    int topH, int width, int bottomH, byte[] dst) {
        // For luma, each of bottomH rows copies width bytes starting topH into the source row. For
        // example, a driver crop with w=2560 and topH=1280 copies bytes 1280..2559 of row 0 into
        // dst 0..1279.
        int rowSkip = w;
        int sPos = rowSkip * 0 + topH;

        for (int i = 0; i < bottomH; i++) {
            System.arraycopy(src, i * rowSkip + sPos, dst, i * width, width);
        }

        // Each chroma row holds w bytes of interleaved pairs covering two pixel rows, so the same
        // column offset topH selects the matching half, and bottomH/2 rows are copied. For a
        // 1280x720 crop the chroma starts at dst 921600 and the total is 1,382,400 bytes. Any
        // other format, including 0, throws.
        if (colorFmt == 21 || colorFmt == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) { // COLOR_FormatYUV420SemiPlanar, or planar already interleaved by onFrameDecoded
            int ySize = w * h;
            int dPosYCrCb = rowSkip * 0 + ySize + topH;
            int destYSize = width * bottomH;
            for (int i = 0, l = bottomH / 2; i < l; i++) {
                try {
                    System.arraycopy(src, i * rowSkip + dPosYCrCb, dst, i * width + destYSize, width);
                } catch (Exception e) {
                    e.printStackTrace();
                    StringBuilder errMsg = new StringBuilder();
                    errMsg.append("crop: i=").append(i).append(", ySize=").append(ySize).append(", fullFramW=").append(w).append(", fullFramH=").append(h)
                            .append(", topSkip=").append(dPosYCrCb).append(", rowSkip=").append(rowSkip).append(", destYSize=").append(destYSize);
                    throw e;
                }
            }
        } else throw new RuntimeException("Unsupported src format=" + colorFmt);
    }

    /**
     * Each call starts a new worker thread. running is never set back to true, so a worker started
     * after stopDecoding exits at once.
     */
    final void start() {
        new Thread(this::runDecodeLoop).start();
    }

    private void runDecodeLoop() {
        workerThread = Thread.currentThread();
        // Each pass reopens both inputs and replays from record 0, so playback repeats until
        // stopDecoding.
        while (running) {
            {
                try {
                    BufferedInputStream videoStream = new BufferedInputStream(context.getContentResolver().openInputStream(primaryUri));
                    InputStream accUri = null;
                    DeviceCamTransferData accTransfer = null;
                    DeviceCamCheckAlive alive = null;
                    try {
                        // If opening the secondary stream or the optional DeviceCamCheckAlive
                        // fails, everything opened so far is closed and the error is rethrown. An
                        // IOException is then logged by the outer catch, and the pass is retried.
                        accUri = context.getContentResolver().openInputStream(this.secondaryUri);
                        accTransfer = new DeviceCamTransferData(accUri);
                        if (outputPath != null) {
                            alive = new DeviceCamCheckAlive(context, outputPath);
                        }
                    } catch (Throwable t) {
                        if (accTransfer != null) accTransfer.close();
                        else if (accUri != null) accUri.close();
                        videoStream.close();
                        throw t;
                    }
                    long lastLocTime = -1;
                    try {
                        NalUnit nalUnit = accTransfer.getRecord(0);
                        // An empty record list ends the worker outright, not just this pass. The
                        // finally block still closes the inputs.
                        if (nalUnit == null) return;

                        LMLocation loc;
                        advanceSensors(alive, nalUnit.captureTimeMs);
                        for (int i = 0; running; ++i) {
                            long N_mCurCachedSec = nalUnit.captureTimeMs;
                            // Location work runs at most once per whole second of capture time.
                            // lastLocTime starts at -1, so the first record qualifies. With
                            // lastLocTime at 5000, a capture at 5999 is skipped while one at 6000
                            // runs.
                            if (((nalUnit.captureTimeMs - lastLocTime) / 1_000L) >= 1) {
                                if (locations != null) {

                                    // Picks the nearer of the first two recorded locations and
                                    // copies its bearing and accuracy only when it is within 15 s.
                                    // The list must hold at least two entries.
                                    LMLocation locFirst = locations.get(0);
                                    LMLocation locSecond = locations.get(1);
                                    long timeFirst = Math.abs(locFirst.timestamp - nalUnit.captureTimeMs);
                                    long timeSecond = Math.abs(locSecond.timestamp - nalUnit.captureTimeMs);
                                    if (timeFirst < timeSecond) {
                                        if (timeFirst < 15_000) {
                                            nalUnit.location.bearing = locFirst.bearing;
                                            nalUnit.location.accuracy = locFirst.accuracy;
                                        }
                                    } else {
                                        if (timeSecond < 15_000) {
                                            nalUnit.location.bearing = locSecond.bearing;
                                            nalUnit.location.accuracy = locSecond.accuracy;
                                        }
                                    }
                                }
                                loc = nalUnit.location;
                                if (locationMapper != null && loc != null)
                                    locationMapper.postLocationUpdate((byte) 1, loc.latitude, loc.longitude, loc.bearing, loc.speed, 0.0f, 0);

                                lastLocTime = nalUnit.captureTimeMs;
                            }
                            // Pushes at most this record's size in video bytes, or fewer if the
                            // stream has less available.
                            videoRecorder.addFromSocket(videoStream,
                                    Math.min(videoStream.available(), nalUnit.size));

                            nalUnit = accTransfer.getRecord(i + 1);
                            if (nalUnit == null)
                                break;
                            // Pacing follows capture times: a 33 ms gap sleeps 33 ms, while any
                            // gap over 10 s sleeps only 1000 ms. Sensors are advanced to the next
                            // record's time before the sleep.
                            long delta = nalUnit.captureTimeMs - N_mCurCachedSec;
                            advanceSensors(alive, nalUnit.captureTimeMs);
                            if (delta > 0) {
                                Thread.sleep(delta > 10_000 ? 1000 : delta);
                            }

                            // Running out of video bytes ends the pass even if records remain.
                            if (videoStream.available() <= 0)
                                break;

                        }
                    } catch (IOException e) {
                        // Any read failure becomes a RuntimeException, which ends the worker
                        // thread.
                        throw new RuntimeException("Failed to close stream");
                    } catch (InterruptedException e) {
                        // The interrupt from stopDecoding lands here. After the finally block, the
                        // outer loop sees running false.
                        e.printStackTrace();
                    } finally {
                        if (alive != null) alive.close();
                        accTransfer.close();
                        try {
                            videoStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The file at outputPath is deleted only after the loop exits through running, not when
        // the worker ends by return or exception.
        if (outputPath != null)
            new File(outputPath).delete();
    }

    /**
     * Sends every sensor sample that starts before timestampMS to the packet buffer as
     * {pastSeconds, futureSeconds, speed}. It keeps reading forward until a sample reaches that
     * time or stopDecoding clears running.
     */
    private void advanceSensors(DeviceCamCheckAlive alive, long timestampMS) throws IOException {
        if (alive != null) {
            CaptureVideo2 sample = alive.getCurrentSample();
            if (sample.startTimestamp < timestampMS) {
                while (running && sample != null && sample.startTimestamp < timestampMS) {
                    if (videoRecorder != null)
                        videoRecorder.dispatchAccSample(new float[]{sample.pastSeconds, sample.futureSeconds, sample.speed}, sample.startTimestamp);
                    sample = alive.readSample();
                }
            }
        }

        // Walks the location list forward to the first entry not earlier than timestampMS,
        // stopping at the last entry.
        if (locations != null) {
            LMLocation loc = locations.get(0);
            if (loc.timestamp < timestampMS) {
                for (int i = 0; running && loc != null && loc.timestamp < timestampMS && i + 1 < locations.size(); ++i) {
                    loc = locations.get(i + 1);
                }
            }
        }
    }
}
