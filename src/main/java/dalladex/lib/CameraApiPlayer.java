package dalladex.lib;

import android.content.Context;
import android.hardware.Camera;

import org.jetbrains.annotations.NotNull;

/**
 * Camera1 player with 1920x1080 preview. The FPS pool gets cropped 1280x720 copies. DVR pool
 * frames borrow the camera callback buffers directly and return them through recycleFrame.
 */
final class CameraApiPlayer extends RawCameraPlayer {

    interface PreviewFrameListener {
        void onPreviewFrame(RawFrame frame, RawCameraPlayer player);
    }

    private final int frameIntervalMs;

    // FPS cap state of the DVR pool
    private long lastFrameSlot;
    private long lastSecond;
    private int framesInCurrentSecond;
    private int fpsCapBudget;
    private int[] dvrStats = new int[10];
    private long[] dvrStatsTime = new long[1];

    // Counters reported by flushData
    private int framesConsidered3;
    private int framesTaken;
    private int framesSkippedByFpsCap;
    private int framesSkippedPoolEmpty;

    private FrameQueue<ReleaseNotifyingBuffer> framePool3;

    private final int fps;
    private final PreviewFrameListener previewListener;


    CameraApiPlayer(Context context, String cameraId, String cameraName, int fps, LocationTracker locationTracker,
                    RawCameraPlayer.FrameListener listener, PreviewFrameListener previewListener, int dvrRate, String statsPrefix) {
        super(context, cameraId, cameraName, fps, locationTracker, listener, statsPrefix);
        new YuvConverter();
        new YuvConverter();
        new YuvConverter();
        this.fps = SystemUtil.clampInt(dvrRate, 2, 10);
        this.frameIntervalMs = 1000 / this.fps;

        this.previewListener = previewListener;

        // Pool of frames that take the camera buffers; released buffers go back to the camera.
        framePool3 = new FrameQueue<>();
        // These frames get no array of their own; deliverFrame gives each one the camera buffer.
        // Five frames match the five buffers queued in addCallbackBuffers.
        ReleaseNotifyingBuffer[] frames = new ReleaseNotifyingBuffer[5];
        for (int i=0; i < frames.length; i++) {
            frames[i] = new ReleaseNotifyingBuffer(context, framePool3, this::recycleFrame);
        }
        framePool3.link(frames);
    }


    @Override
    final void applyPreviewSize(Camera.Parameters parameters) {
        parameters.setPreviewSize(1920, 1080);
    }

    @Override
    final void initFramePool() {
        // poolSize is inherited; each frame holds 1280*720*3/2 = 1,382,400 bytes.
        ReleaseNotifyingBuffer[] frames = new ReleaseNotifyingBuffer[poolSize];
        for (int i=0; i < frames.length; i++) {
            frames[i] = new ReleaseNotifyingBuffer(context, framePool, null);
            new StringBuilder("DynamicDataFrame - RoadCameraPlayer - initPool: 1280x720 : ").append(poolSize);
            frames[i].data = new byte[(1280*720*3)/2];
        }
        framePool.link(frames);
    }

    final void recycleFrame(@NotNull ReleaseNotifyingBuffer frame) {
        Camera cam = this.camera;
        if (cam != null) {
            cam.addCallbackBuffer(frame.data);
        }
    }

    @Override
    protected final void addCallbackBuffers(Camera camera) {
        // add 1920x1080 buffers to accommodate every frame
        for (int i=0; i < 5; ++i) {
            camera.addCallbackBuffer(new byte[(1920*1080*3)/2]);
        }
    }

    @Override
    protected final int getColorMode() {
        return 0;
    }

    @Override
    protected final void onPreviewFrame(byte[] data, Camera camera, long currentTimeMs) {
        updateFrameStat(currentTimeMs, cameraFrameStats, cameraFrameStatsTimes);

        // Frames passing the FPS cap are copied into the FPS pool, independent of the DVR pool.
        if (!shouldSkipByFpsCap(currentTimeMs)) {
            framesAfterFpsCap++;
            updateFrameStat(currentTimeMs, filteredFrameStats, filteredFrameStatsTimes);
            final CameraApiPlayer self = this;
            framePool.consume(flightCrumb -> self.deliverCopiedFrame(data, currentTimeMs, flightCrumb));
        }

        // Same slot and budget scheme as ImagePlayer: one frame per 1000/fps ms slot, plus up to 5
        // budget frames refilled each second from targetFps.
        long slot = currentTimeMs / frameIntervalMs;
        boolean takeFrameFordvrBuffer = false;
        boolean usedBudget = false;
        long slotDiff = slot - lastFrameSlot;
        long timeMs = currentTimeMs / 1000;
        long timeDiff = timeMs - lastSecond;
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
                takeFrameFordvrBuffer = true;
            } else {
                framesSkippedByFpsCap++;
            }
        } else {
            takeFrameFordvrBuffer = true;
        }
        if (takeFrameFordvrBuffer) {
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
            if (!usedBudget) {
                ++framesInCurrentSecond;
            }
            lastFrameSlot = slot;
        }

        if (takeFrameFordvrBuffer) {
            ++framesTaken;
            updateFrameStat(currentTimeMs, dvrStats, dvrStatsTime);
            final CameraApiPlayer self = this;
            framePool3.consume(flightCrumb -> self.deliverFrame(data, currentTimeMs, flightCrumb));
        } else {
            // Didn't take frame at all: return native buffer to Camera queue
            camera.addCallbackBuffer(data);
        }
    }

    /**
     * Crops the camera frame into a 1280x720 frame of the FPS pool and dispatches it.
     */
    private void deliverCopiedFrame(byte[] data, long timestamp, ReleaseNotifyingBuffer dataFrame) {
        if (dataFrame == null) {
            framesSkippedDueToPoolEmpty++;
            return;
        }
        YuvConverter.cropAndRepack(data, dataFrame.data);
        dispatchFrame(dataFrame, timestamp);
    }

    /**
     * Hands the camera buffer to a frame of the DVR pool; returns the buffer to the camera when the pool is empty.
     * */
    private void deliverFrame(byte[] data, long timestamp, ReleaseNotifyingBuffer dataFrame) {
        if (dataFrame == null) {
            this.framesSkippedPoolEmpty++;
            // Keeps the buffer circulating when no DVR frame is free.
            this.camera.addCallbackBuffer(data);
            return;
        }
        // use the camera array directly
        dataFrame.data = data;
        this.framesConsidered3++;
        fillFrameInfo(dataFrame, timestamp);
        previewListener.onPreviewFrame(dataFrame, this);
    }


    @Override
    public final void flushData(MetricsRecorder recorder) {
        super.flushData(recorder);
        // Same keys as ImagePlayer.
        recorder.setAttribute(this.statsPrefix + ".raw1080pFramesSkippedDueToPoolEmpty", this.framesSkippedPoolEmpty);
        recorder.setAttribute(this.statsPrefix + ".raw1080pFramesConsidered", this.framesConsidered3);
        recorder.setAttribute(this.statsPrefix + ".raw1080pFramesTaken", this.framesTaken);
        recorder.setAttribute(this.statsPrefix + ".raw1080pFramesSkippedByFPSCap", this.framesSkippedByFpsCap);
        recorder.setAttribute(this.statsPrefix + ".raw1080pFramesFromCameraForDVRStats", statsToJson(dvrStats));
    }

}
