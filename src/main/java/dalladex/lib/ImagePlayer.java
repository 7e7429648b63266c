/*
 * Receives Camera2 frames, given either as an Image or as a byte array, and feeds two separate
 * pools. Frames that pass the inherited FPS cap are cropped to their central 1280x720 region, put
 * into framePool and dispatched. On its own, a slot-and-budget limiter at dvrRate picks frames to
 * copy at full 1920x1080 into a five-frame pool, framePool2, and hands them to the preview
 * listener. Each Image is closed after both hand-offs. flushData adds this limiter's counters to
 * the inherited statistics.
 */
package dalladex.lib;

import android.content.Context;
import android.media.Image;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

final class ImagePlayer extends RawCamera2Player {

    interface PreviewFrameListener {
        void onPreviewFrame(RawFrame frame, RawCameraPlayer player);
    }

    /**
     * Length of one DVR slot; for example, dvrRate 4 gives 250 ms slots.
     */
    private final int frameIntervalMs;

    // FPS cap state of the DVR pool
    private long lastFrameSlot;
    private long lastSecond;
    private int framesInCurrentSecond;
    /**
     * Extra frames allowed in a slot that already has a frame; it is kept between 0 and 5.
     */
    private int fpsCapBudget;
    private int[] dvrStats = new int[10];
    private long[] dvrStatsTime = new long[1];

    // Counters reported by flushData
    private int framesConsidered2;
    private int framesTaken;
    private int framesSkippedByFpsCap;
    private int framesSkippedPoolEmpty;

    /**
     * Five buffers of 3,110,400 bytes each (1920*1080*3/2: the luma plane plus half as much
     * chroma).
     */
    private FrameQueue<ReleaseNotifyingBuffer>  framePool2;


    private final int fps;
    private final PreviewFrameListener previewListener;


    ImagePlayer(Context context, String cameraId, String cameraName, int fps, LocationTracker locationTracker,
                RawCameraPlayer.FrameListener listener, PreviewFrameListener previewListener, int dvrRate, String statsPrefix,
                int dvrPoolSize) {
        super(context, cameraId, cameraName, fps, locationTracker, listener, statsPrefix, dvrPoolSize);
        new YuvConverter();
        new YuvConverter();
        new YuvConverter();

        // For example, dvrRate 1 becomes 2 and dvrRate 30 becomes 10, so frameIntervalMs ranges
        // from 500 ms down to 100 ms.
        this.fps = SystemUtil.clampInt(dvrRate, 2, 10);
        this.frameIntervalMs = 1000/this.fps;
        this.previewListener = previewListener;

        // Pool of frames for 1920x1080 images.
        framePool2 = new FrameQueue<>();
        ReleaseNotifyingBuffer[] frames = new ReleaseNotifyingBuffer[5];
        for (int i=0; i < frames.length; i++) {
            frames[i] = new ReleaseNotifyingBuffer(context, framePool2, null);
            frames[i].data = new byte[(1920*1080*3)/2];
        }
        framePool2.link(frames);
    }


    @Override
    final void startPreview() {
        // Only the expected size is recorded here; both delivery paths size their copies from
        // these fields.
        previewWidth = 1920;
        previewHeight = 1080;
    }

    @Override
    final void processFrameData(@Nullable Image image, @Nullable byte[] data, long currentTimeMs) throws IllegalStateException {
        updateFrameStat(currentTimeMs, cameraFrameStats, cameraFrameStatsTimes);

        // Frames passing the FPS cap are copied into the FPS pool, independent of the DVR pool.
        if (!shouldSkipByFpsCap(currentTimeMs)) {
            framesAfterFpsCap++;
            updateFrameStat(currentTimeMs, filteredFrameStats, filteredFrameStatsTimes);
            final ImagePlayer self = this;
            framePool.consume(flightCrumb -> self.copyImageToFrame(image, data, currentTimeMs, flightCrumb));
        }

        // Example: with 200 ms slots, a frame at 10,450 ms falls in slot 52. Another frame at
        // 10,520 ms is also in slot 52, so it is taken only if budget is left.
        long slot = currentTimeMs / frameIntervalMs;
        boolean takeFrameForDvrBuffer = false;
        boolean usedBudget = false;
        long slotDiff = slot - lastFrameSlot;
        long timeMs = currentTimeMs / 1000;
        long timeDiff = timeMs - lastSecond;
        // After a backward clock jump, the frame is treated as being in the current slot and so
        // needs budget.
        if (slotDiff < 0) {
            // Clock jumped backward: reset
            lastFrameSlot = slot;
            slotDiff = 0;
        }
        if (slotDiff == 0) {
            // Same slot as last frame: skip if no budget left
            if (fpsCapBudget > 0) {
                fpsCapBudget--;
                usedBudget = true;
                takeFrameForDvrBuffer = true;
            } else {
                framesSkippedByFpsCap++;
            }
        } else {
            takeFrameForDvrBuffer = true;
        }
        if (takeFrameForDvrBuffer) {
            // The per-second refill runs only when a frame is taken. Example: with targetFps 5 and
            // 3 frames counted in the last second, the budget grows by 2. Any surplus is capped at
            // 5.
            if (timeDiff != 0) {
                // New second: add the frames missing from the target rate to the budget, at most 5
                int rawSurplus = (targetFps - framesInCurrentSecond);
                int surplus = rawSurplus < 0 ? 0 : rawSurplus;
                fpsCapBudget += surplus;
                if (fpsCapBudget > 5) {
                    fpsCapBudget = 5;
                }
                framesInCurrentSecond = 0;
                lastSecond = timeMs;
            }
            // Frames paid for from the budget do not count toward the second's total, so they do
            // not reduce the next refill.
            if (!usedBudget) {
                ++framesInCurrentSecond;
            }
            lastFrameSlot = slot;
        }

        if (takeFrameForDvrBuffer) {
            ++framesTaken;
            updateFrameStat(currentTimeMs, dvrStats, dvrStatsTime);
            final ImagePlayer self = this;
            framePool2.consume(flightCrumb -> self.deliverFrame(image, data, currentTimeMs, flightCrumb));
        }
        // Closing returns the Image to its producer; it comes after both consume calls that read
        // from it.
        if (image != null) {
            image.close();
        }
    }

    /**
     * Crops the center 1280x720 region of the frame into a frame of the FPS pool and dispatches it.
     */
    private void copyImageToFrame(Image image, byte[] data, long timestamp, ReleaseNotifyingBuffer dataFrame) {
        if (dataFrame == null) {
            framesSkippedDueToPoolEmpty++;
            return;
        }
        // The byte-array path uses the shared crop routine instead of reading the planes.
        if (image == null) {
            YuvConverter.cropAndRepack(data, dataFrame.data);
            dispatchFrame(dataFrame, timestamp);
            return;
        }
        Image.Plane[] planes = image.getPlanes();
        Image.Plane planeY = planes[0];
        ByteBuffer y = planeY.getBuffer();
        // Scratch arrays are sized from the first Image's planes and reused; later frames are
        // expected to have planes of the same size.
        if (yBuffer == null) {
            yBuffer = new byte[y.remaining()];
        }
        y.get(yBuffer);

        ByteBuffer v = planes[1].getBuffer();
        if (vBuffer == null) {
            vBuffer = new byte[v.remaining()];
        }
        v.get(vBuffer);

        ByteBuffer u = planes[2].getBuffer();
        if (uBuffer == null) {
            uBuffer = new byte[u.remaining()];
        }
        u.get(uBuffer);

        // (1920-1280)/2 = 320 and (1080-720)/2 = 180, which centres the crop.
        int x = 320;
        int y1 = 180;
        int xSkip = planeY.getRowStride();
        // Uses the row stride, not the width, to allow for padding; for a stride of 1920, the
        // start is 180*1920+320 = 345,920.
        int buffIdx = ((y1 * xSkip) + x);
        byte[] yPlane = yBuffer;
        byte[] camFrame = dataFrame.data;
        // Four rows per pass; 720/4 = 180 passes copy all the rows.
        for (int i = 0; i < 720; i += 4) {
            System.arraycopy(yPlane, buffIdx+(xSkip * (i)), camFrame, (i) * 1280, 1280);
            System.arraycopy(yPlane, buffIdx + (xSkip * (i+1)), camFrame, (i+1) * 1280, 1280);
            System.arraycopy(yPlane, buffIdx + (xSkip * (i+2)), camFrame, (i+2) * 1280, 1280);
            System.arraycopy(yPlane, buffIdx + (xSkip * (i+3)), camFrame, (i+3) * 1280, 1280);
        }

        Image.Plane planeUV = planes[1];
        // Chroma is half resolution, so the crop offsets are halved: 160 and 90.
        int xOffset = 160;
        int yOffset = 90;
        // The source step between chroma samples; a stride of 2 skips the interleaved partner
        // byte.
        int xSkipUV = planeUV.getPixelStride();
        int rowStrideUV = planeUV.getRowStride();

        int yCropOffset = yOffset * rowStrideUV;
        int xCropOffset = xOffset * xSkipUV;

        int sourceIndex = yCropOffset + xCropOffset;

        // source bytes to skip after each cropped row
        int rowSkip = (rowStrideUV - 1280) / 2 * xSkipUV;

        // 921,600 = 1280*720 luma bytes; the chroma area ends at 1,382,400, which is 1.5 times
        // that.
        int destinationIndex = 921600; //Index of first UV pixel
        while (destinationIndex < 1382400) {
            // Writes one byte from vBuffer, then one from uBuffer, both from the same source
            // index; each pass writes 8 pairs.
            camFrame[destinationIndex++] = vBuffer[sourceIndex];
            camFrame[destinationIndex++] = uBuffer[sourceIndex];
            sourceIndex += xSkipUV;
            camFrame[destinationIndex++] = vBuffer[sourceIndex];
            camFrame[destinationIndex++] = uBuffer[sourceIndex];
            sourceIndex += xSkipUV;
            camFrame[destinationIndex++] = vBuffer[sourceIndex];
            camFrame[destinationIndex++] = uBuffer[sourceIndex];
            sourceIndex += xSkipUV;
            camFrame[destinationIndex++] = vBuffer[sourceIndex];
            camFrame[destinationIndex++] = uBuffer[sourceIndex];
            sourceIndex += xSkipUV;
            camFrame[destinationIndex++] = vBuffer[sourceIndex];
            camFrame[destinationIndex++] = uBuffer[sourceIndex];
            sourceIndex += xSkipUV;
            camFrame[destinationIndex++] = vBuffer[sourceIndex];
            camFrame[destinationIndex++] = uBuffer[sourceIndex];
            sourceIndex += xSkipUV;
            camFrame[destinationIndex++] = vBuffer[sourceIndex];
            camFrame[destinationIndex++] = uBuffer[sourceIndex];
            sourceIndex += xSkipUV;
            camFrame[destinationIndex++] = vBuffer[sourceIndex];
            camFrame[destinationIndex++] = uBuffer[sourceIndex];
            sourceIndex += xSkipUV;

            // move to the next source row at the end of every cropped row
            if (destinationIndex % 1280 == 0) {
                sourceIndex += rowSkip;
            }
        }
        dispatchFrame(dataFrame, timestamp);
    }

    /**
     * Fills a frame of the DVR pool with the full-resolution image, counting a skip when the pool is empty.
     * */
    private void deliverFrame(Image image, byte[] data, long timestamp, ReleaseNotifyingBuffer dataFrame) {
        if (dataFrame == null) {
            framesSkippedPoolEmpty++;
            return;
        }
        // The Image path gives the conversion planes 0 and 2 and the scratch arrays filled by
        // copyImageToFrame.
        if (image != null) {
            Image.Plane[] planes = image.getPlanes();
            YuvConverter.interleaveUv(planes[0], planes[2], yBuffer, vBuffer, uBuffer, dataFrame.data, previewWidth, previewHeight);
        } else if (data != null) {
            // Copies 1920*1080*3/2 = 3,110,400 bytes, which is exactly one pool buffer.
            System.arraycopy(data, 0, dataFrame.data, 0, (previewWidth * previewHeight * 3) / 2);
        }
        framesConsidered2++;
        fillFrameInfo(dataFrame, timestamp);
        previewListener.onPreviewFrame(dataFrame, this);
    }


    @Override
    public final void flushData(MetricsRecorder recorder) {
        super.flushData(recorder);
        // The counters grow for the life of the object and are reported as they stand.
        recorder.setAttribute(this.statsPrefix + ".raw1080pFramesSkippedDueToPoolEmpty", this.framesSkippedPoolEmpty);
        recorder.setAttribute(this.statsPrefix + ".raw1080pFramesConsidered", this.framesConsidered2);
        recorder.setAttribute(this.statsPrefix + ".raw1080pFramesTaken", this.framesTaken);
        recorder.setAttribute(this.statsPrefix + ".raw1080pFramesSkippedByFPSCap", this.framesSkippedByFpsCap);
        recorder.setAttribute(this.statsPrefix + ".raw1080pFramesFromCameraForDVRStats", statsToJson(dvrStats));
    }

    @Override
    protected final int getColorMode() {
        return 1;
    }
}
