/*
 * Opens an android.hardware.Camera on a worker HandlerThread, receives 1280x720 NV21 preview
 * frames into callback buffers, thins them to about maxFps, and hands each surviving frame to the
 * FrameListener inside a pooled ReleaseNotifyingBuffer. The camera's byte arrays circulate: the
 * camera fills one, the frame path wraps it, and returnBufferToCamera queues it back, or a dropped
 * frame returns it directly. Gap histograms and skip counters feed flushData, and lastFrameTime is
 * read by CameraMonitor. startPreviewAsync begins preview; stop closes the camera and ends the
 * worker thread.
 */
package dalladex.lib;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

class RawCameraPlayer implements DataFlusher {

    protected volatile Camera camera;
    private FrameListener frameListener;
    String statsPrefix;
    protected Handler workerHandler;
    SurfaceView surfaceView;
    protected String logTag;
    int poolSize;
    private int cameraId;

    private LocationTracker locationTracker;
    /**
     * Nine gap buckets for every camera frame, in the order written by updateFrameStat and named
     * by statsToJson.
     */
    protected int[] cameraFrameStats = new int[9];
    /**
     * One-element array so updateFrameStat can store the previous frame time in place.
     */
    protected long[] cameraFrameStatsTimes = new long[1];
    int framesPreviewed;

    @Override
    public String toString() {
        return cameraName;
    }

    protected Context context;

    /**
     * Volatile because CameraMonitor reads it from its own thread to detect stalls; 0 until the
     * first frame arrives.
     */
    volatile long lastFrameTime = 0;
    private HandlerThread workerThread;
    private int framesSkippedByFPSCap;
    private String cameraName;
    FrameQueue<ReleaseNotifyingBuffer> framePool;
    /**
     * maxFps 10 gives intervalMs 100, the slot length shouldSkipByFpsCap works in.
     */
    private int maxFps = 10;
    int targetFps = maxFps;
    private int intervalMs = 1000 / maxFps;
    /**
     * Saved allowance that lets a frame through in an interval already used; capped at maxFps / 2.
     */
    private int frameTokens;
    int framesSkippedDueToPoolEmpty;
    private int framesConsidered;
    private long lastIntervalIndex;
    private long lastSecondIndex;

    RawCameraPlayer(Context context, String cameraIdStr, String cameraName, int poolSize,
                    LocationTracker locationTracker, FrameListener frameListener, String statsPrefix) {
        logTag = "RawCamPlayer:".concat(String.valueOf(cameraName));
        this.context = context;
        this.cameraName = cameraName;
        try {
            // If cameraIdStr is not a number, the exception is printed and cameraId keeps 0.
            cameraId = Integer.valueOf(cameraIdStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        this.statsPrefix = statsPrefix;
        this.poolSize = poolSize;
        this.locationTracker = locationTracker;
        this.frameListener = frameListener;
        framePool = new FrameQueue<ReleaseNotifyingBuffer>();
        // do camera preview on separate thread
        LmThreadFactory threadFactory = LmThreadFactory.getInstance();
        // Camera.open runs on this thread, so the camera posts its preview callbacks to this
        // looper.
        workerThread = threadFactory.createHandlerThread(logTag);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * Posts surface creation to the main thread and blocks until the semaphore is released, which
     * is left to SystemUtil.createPreviewSurface; called on the main thread it would block before
     * the posted task could run.
     */
    final void runOnMainThreadAndWait(final int width, final int height) {
        final Semaphore sema = new Semaphore(0);
        new Handler(Looper.getMainLooper()).post(() -> createSurfaceView(sema, width, height));
        try {
            sema.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void createSurfaceView(Semaphore sema, int width, int height) {
        surfaceView = SystemUtil.createPreviewSurface(context, sema, width, height);
    }

    void ensureSurface(final int width, final int height){
        runOnMainThreadAndWait(width, height);
    }

    void startPreviewAsync() {
        workerHandler.post(() -> startPreview());
    }

    private void startPreview() {
        boolean status = false;
        try {
            ensureSurface(1280, 720);
            // An id of -1 leaves the camera unopened.
            if (cameraId == -1) {
                return;
            }
            if (camera == null)
                camera = Camera.open(cameraId);
            Camera c = camera;
            Camera.Parameters params = c.getParameters();
            // Supported ranges are fps times 1000, so 10 fps needs a range containing 10000, such
            // as [7000, 30000]; if none does, 15 is used without a further check.
            int frameRate = 10;
            {
                List<int[]> fpsList = params.getSupportedPreviewFpsRange();
                boolean supported = false;
                for (int[] range : fpsList) {
                    if (frameRate * 1000 >= range[0] && frameRate * 1000 <= range[1]) {
                        supported = true;
                        break;
                    }
                }
                if (!supported)
                    frameRate = 15;
            }
            // If setParameters rejects the frame rate, a fixed range of frameRate*1000 at both
            // ends is tried; if both fail, the IOException reaches the outer catch and preview
            // never starts.
            try {
                params.setPreviewFrameRate(frameRate);
                c.setParameters(params);
                status = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!status) {
                int fps = frameRate * 1000;
                try {
                    params.setPreviewFpsRange(fps, fps);
                    c.setParameters(params);
                    status = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!status) {
                throw new IOException();
            }

            // setFocusToInfinity applies its own parameters, so they are read again before format
            // and size change.
            setFocusToInfinity(camera);
            params = camera.getParameters();
            params.setPreviewFormat(ImageFormat.NV21);

            applyPreviewSize(params);
            camera.setParameters(params);
            try {
                camera.setPreviewDisplay(surfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // With buffered callbacks the camera fills only arrays given by addCallbackBuffer, so
            // they are added before startPreview and each must be handed back after use.
            camera.setPreviewCallbackWithBuffer(this::onRawPreviewFrameCamera);
            addCallbackBuffers(camera);
            initFramePool();
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logErrorLine("Unable to start preview from camera");
        }
    }

    void applyPreviewSize(Camera.Parameters params) {
        params.setPreviewSize(1280,720);
    }

    /**
     * One ReleaseNotifyingBuffer wrapper per camera array, each given returnBufferToCamera, linked
     * into framePool.
     */
    void initFramePool() {
        ReleaseNotifyingBuffer[] buffers = new ReleaseNotifyingBuffer[poolSize];
        for(int i=0; i<poolSize; i++) {
            buffers[i] = new ReleaseNotifyingBuffer(context, framePool, this::returnBufferToCamera);
            new StringBuilder("DynamicDataFrame - RawCameraPlayer - initPool: ").append(poolSize);
        }
        framePool.link(buffers);
    }

    /**
     * Attribute names join statsPrefix and the counter, so prefix cam1 gives cam1.framesPreviewed.
     */
    @Override
    public void flushData(MetricsRecorder recorder) {
        recorder.setAttribute(statsPrefix + ".framesPreviewed" , framesPreviewed);
        recorder.setAttribute(statsPrefix + ".framesSkippedByFPSCap", framesSkippedByFPSCap);
        recorder.setAttribute(statsPrefix + ".framesSkippedDueToPoolEmpty", framesSkippedDueToPoolEmpty);
        recorder.setAttribute(statsPrefix + ".framesConsidered", framesConsidered);

        recorder.setAttribute(statsPrefix + ".frameFromCameraStats", statsToJson(cameraFrameStats));
        recorder.setAttribute(statsPrefix + ".frameFromCameraAfterFPSCapStats", statsToJson(filteredFrameStats));
    }

    /**
     * Surface removal goes to the main thread without waiting; camera stop and release are queued
     * on the worker, then its looper is quit safely and joined, so the camera is closed when stop
     * returns unless the join is interrupted.
     */
    void stop() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                if (wm == null || surfaceView == null)
                    return;
                wm.removeView(surfaceView);
                surfaceView = null;
            }
        });
        if (workerHandler != null) {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(camera == null) {
                        return;
                    }
                    int timeToStopPreview = 0;
                    try {
                        long startTimeStamp = SystemUtil.getAdjustedTime();
                        camera.stopPreview();
                        timeToStopPreview = (int) (SystemUtil.getAdjustedTime() - startTimeStamp);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AppLogger.getInstance(context).logToFile(logTag,
                                "stopCameraPreview", "Exception when stopping preview-" +
                                        ex.getMessage());
                    }

                    int timeToRelease = 0;
                    // The field is cleared before release so returnBufferToCamera stops handing
                    // arrays to a closed camera.
                    Camera releasedCamera = camera;
                    camera = null;
                    try {
                        long startTimeStamp = SystemUtil.getAdjustedTime();
                        releasedCamera.release();
                        timeToRelease = (int) (SystemUtil.getAdjustedTime() - startTimeStamp);
                    } catch (Exception releaseEx) {
                        releaseEx.printStackTrace();
                        AppLogger.getInstance(context).logToFile(logTag,
                                "stopCameraPreview",
                                "Exception when releasing Camera-" +
                                        releaseEx.getMessage());
                    }
                    AppLogger.getInstance(context).logToFile(logTag,
                            "stopCameraPreview", "Camera closed " +
                                    "timeToStopPreview=" + timeToStopPreview + ", " +
                                    "timeToRelease=" + timeToRelease);
                }
            });
        }
        if (workerHandler != null) {
            /* quit things in proper order,
            anything put in the workerThread's message queue, before this will still be processed
            Anything after this will be lost*/
            if(workerHandler.getLooper() != null) {
                workerHandler.getLooper().quitSafely();
            }

            try {
                workerThread.join();
                workerThread = null;
                workerHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stamps lastFrameTime and counts the frame before any filtering.
     */
    protected void onRawPreviewFrameCamera(byte[] data, Camera camera) {
        if(data==null) {
            AppLogger.logErrorLine("onPreviewFrame: data given by camera was NULL!!!!!!!!!");
        }
        long now = SystemUtil.getAdjustedTime();
        lastFrameTime = now;
        framesPreviewed++;
        onPreviewFrame(data, camera, now);
    }




    /**
     * Keys follow the millisecond bucket edges of updateFrameStat; T2000 holds gaps of 2000 ms or
     * more. The array must have at least 9 entries.
     */
    static JSONObject statsToJson(int[] frameStats) {
        JSONObject json = new JSONObject();
        try {
            json.put("T0_100", frameStats[0]);
            json.put("T100_200", frameStats[1]);
            json.put("T200_300", frameStats[2]);
            json.put("T300_400", frameStats[3]);
            json.put("T400_500", frameStats[4]);
            json.put("T500_700", frameStats[5]);
            json.put("T700_1000", frameStats[6]);
            json.put("T1000_2000", frameStats[7]);
            json.put("T2000", frameStats[8]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Adds one to the bucket for the gap since the previous call, then stores now. Example:
     * previous 1000, now 1250, gap 250 goes to frameStats[2]. On the first call the stored time is
     * 0, so the gap is now itself.
     */
    protected void updateFrameStat(long now, int[] frameStats, long[] lastFrameTime) {
        // measure frame gap in playing rate
        long timeDur = now - lastFrameTime[0];
        if (timeDur < 100) {
            frameStats[0]++;
        } else if (timeDur < 200) {
            frameStats[1]++;
        } else if (timeDur < 300) {
            frameStats[2]++;
        } else if (timeDur < 400) {
            frameStats[3]++;
        } else if (timeDur < 500) {
            frameStats[4]++;
        } else if (timeDur < 700) {
            frameStats[5]++;
        } else if (timeDur < 1000) {
            frameStats[6]++;
        } else if (timeDur < 2000) {
            frameStats[7]++;
        } else {
            frameStats[8]++;
        }
        lastFrameTime[0] = now;
    }

    /**
     * A frame skipped by the fps cap returns its array to the camera at once; survivors enter the
     * filtered histogram and are offered a pooled wrapper.
     */
    protected void onPreviewFrame(byte[] data, Camera camera,long now) {
        updateFrameStat(now, cameraFrameStats, cameraFrameStatsTimes);
        if (shouldSkipByFpsCap(now)) {
            camera.addCallbackBuffer(data);
            return;
        }
        updateFrameStat(now, filteredFrameStats, filteredFrameStatsTimes);
        framesAfterFpsCap++;

        // consume supplies null when no wrapper is free; the frame is then dropped and its array
        // returned, otherwise the wrapper carries the array to dispatchFrame.
        framePool.consume((buffer) -> {
                    if (buffer == null) {
                        camera.addCallbackBuffer(data);
                        framesSkippedDueToPoolEmpty++;
                        return;
                    }
                    buffer.data = data;
                    dispatchFrame(buffer, now);
                });
    }

    /**
     * Frames that pass the fps cap, counted before the pool check.
     */
    int framesAfterFpsCap;

    final void dispatchFrame(ReleaseNotifyingBuffer buffer, long now) {
        framesConsidered++;
        fillFrameInfo(buffer, now);
        frameListener.onPreviewFrame(buffer, this);
    }

    /**
     * timestamp is now times 1000, so 1500 becomes 1500000; location is reset first so, without a
     * tracker, a reused wrapper keeps no earlier location.
     */
    final void fillFrameInfo(ReleaseNotifyingBuffer buffer, long now) {
        buffer.info.processTimestamp = now;
        buffer.info.timestamp = now * 1000;
        buffer.info.colorMode = getColorMode();
        buffer.info.location.reset();
        if(locationTracker != null) {
            locationTracker.fillLatestLocation(buffer.info.location);
        }
    }

    protected int getColorMode() {
        return 0;
    }

    /**
     * Same bucket layout as the camera histogram, but only for frames that pass the fps cap.
     */
    protected long[] filteredFrameStatsTimes = new long[1];
    protected int[] filteredFrameStats = new int[9];

    /**
     * Drops frames arriving within the same 1/fps interval as the previous one, unless a
     * frame token saved from earlier seconds is available, to keep fps in check.
     * @param now
     * @return skip status (true if frame should be skipped, else false)
     */
    final boolean shouldSkipByFpsCap(long now) {
        // use both interval-based and per-second checks
        long intervalIndex = now / intervalMs;
        // Example at maxFps 10: now 12345 gives intervalIndex 123 and sec 12; a frame at 12390
        // falls in interval 123 again, so it passes only by spending a token.
        long intervalDiff = intervalIndex - lastIntervalIndex;
        long sec = (now / 1000);
        long secDiff = sec - lastSecondIndex;

        // Time that moved backwards counts as the same interval, and the new index is adopted.
        if (intervalDiff < 0) {
            intervalDiff = 0;
            lastIntervalIndex = intervalIndex;
        }
        boolean tokenUsed = false;
        if (intervalDiff == 0) {
            if (frameTokens > 0) {
                frameTokens--;
                tokenUsed = true;
            } else {
                framesSkippedByFPSCap++;
                return true;
            }
        }

        // On the first passing frame of a new second, the unused part of the last second's
        // allowance becomes tokens: 7 frames adds 3, and the total is capped at 5.
        if (secDiff != 0) {
            int tokensGiven = maxFps - framesInCurrentInterval;
            if(tokensGiven<0) {
                tokensGiven = 0;
            }
            frameTokens += tokensGiven;
            if (frameTokens > maxFps / 2) {
                frameTokens = maxFps / 2;
            }
            framesInCurrentInterval = 0;
            lastSecondIndex = sec;
        }

        // Token frames don't count toward the per-second tally, so they don't shrink the next
        // second's tokens.
        if (!tokenUsed) {
            framesInCurrentInterval++;
        }
        lastIntervalIndex = intervalIndex;
        return false;
    }

    /**
     * The array is queued back only while the camera is open, and data is cleared so the wrapper
     * no longer holds it.
     */
    void returnBufferToCamera(ReleaseNotifyingBuffer buffer) {
        Camera cam = this.camera;
        if(cam!=null) {
            cam.addCallbackBuffer(buffer.data);
        }
        buffer.data = null;
    }

    /**
     * Frames passed without a token since the last second change.
     */
    private int framesInCurrentInterval;


    /**
     * Receives each dispatched frame with the player that produced it.
     */
    interface FrameListener {
        void onPreviewFrame(RawFrame data, RawCameraPlayer player);
    }


    /**
     * Prefers infinity focus, then fixed, and sets video stabilization per the device profile; any
     * exception from an unsupported parameter abandons the settings not yet applied.
     */
    protected void setFocusToInfinity(Camera camera) {
        Camera.Parameters params = camera.getParameters();
        try {
            // we want to keep focus at infinity
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                camera.setParameters(params);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                camera.setParameters(params);
            }
            if (SystemUtil.getDeviceProfile().shouldDisableVideoStabilization()) {
                params.setVideoStabilization(false);
            } else {
                params.setVideoStabilization(true);
            }
            camera.setParameters(params);
        } catch (Exception e) {
            // unsupported parameters are ignored
            return;
        }
    }

    /**
     * Each array fits one 1280x720 NV21 frame at 12 bits per pixel: 1280*720*3/2 = 1382400 bytes.
     */
    protected void addCallbackBuffers(Camera camera) {
        for(int i=0; i<poolSize; i++) {
            camera.addCallbackBuffer(new byte[1280*720*3/2]);
        }
    }
}
