/*
 * Runs one trip. The constructor builds a trip id, takes a wake lock, chooses the video codec, and
 * creates the recorder, location writer, sensor thread and violation detectors; the ADAS and
 * speeding parts are built only when their settings allow. start wires these into the
 * TripDataRecorder, starts the sensors, records camera and codec attributes, and last starts
 * streaming, after which decoded frames arrive in onFrameDecoded. Locations arriving in
 * onNewLMLocation go to the writer, the recorder and the speed checkers, while frames feed the
 * preview, the calibration capture and the ADAS engine. stopTrip stops the player first, tears
 * down the rest and then releases the wake lock.
 */
package dalladex.lib;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

class RideMonitor implements LMLocationCallback, AmbientConditionSource, DataFlusher, CameraEventListener, CameraControl {
    /**
     * -1 until the constructor stores the 0 or 1 returned by selectCodecType.
     */
    private int codecType = -1;
    /**
     * Frames seen since streaming last started; reset in onStreamingStopped.
     */
    private int frameCount = 0;
    private boolean recordingEnabled = false;
    private boolean calibrationDone = false;
    /**
     * Set on the first frame and never cleared, so EventVideoAnalysisStarted is reported once per
     * monitor.
     */
    private boolean analysisStarted = false;
    private int signModule = 1;
    private int metricsModule = 1;
    /**
     * -1 until the first frame seen before calibration. Long.MAX_VALUE after a time-triggered
     * calibration capture, which turns the time trigger off.
     */
    private long firstFrameTime = -1;
    CameraPlayer player;
    TripDataRecorder dataRecorder;
    SensorFusion frameForwarder;
    private Context context;
    private TripSource source;
    private TripStartParameters startParameters;
    @Nullable
    private CameraPreviewWindow preview;
    @Nullable
    private PowerManager.WakeLock wakeLock;
    private String tripId;
    private LowStorageReceiver storageMonitor;
    @Nullable
    private SpeedSignViolationCheck speedSignDetector;
    @Nullable
    private UpperSpeedLimitChecker speedLimitViolationDetector;
    @Nullable
    private LoceeTileManager speedingViolationDetector;
    @Nullable
    FrameProcessor adasModule;
    private TripLocationWriter locationWriter;
    private EventAccumulator accDataStore;
    private SensorProcessingThread worker;
    private UnexpectedErrorListener listener;
    private SdkInstance appHost;
    @NonNull
    private LocationTracker locationTracker;
    /**
     * Camera id from the previous onStreamingStarted, used to detect a camera change.
     */
    private String previousId;
    RideMonitor(SdkInstance sdkInstance, TripSource tripSource, TripStartParameters startParameters) {
        appHost = sdkInstance;
        this.context = sdkInstance.getContext();
        this.source = tripSource;
        this.locationTracker = tripSource.getLocationTracker();
        this.startParameters = startParameters;

        // A simulated source with tag "a" gives "tripsim_a_<time>_<device id>_<5 random
        // characters>"; a real source without a tag gives "trip_<time>_<device id>_<5 random
        // characters>".
        StringBuilder sb = new StringBuilder("trip");
        if (source.isSimulation()) {
            sb.append("sim");
        }
        sb.append("_");
        String tag = startParameters.getTag();
        if (tag != null) {
            sb.append(tag).append("_");
        }
        sb.append(TimeFormats.nowCompact()).append("_").append(SystemUtil.getDeviceId(this.context)).append("_").append(SystemUtil.randomAlphanumeric(5));
        tripId = sb.toString();
        AppLogger.getInstance(this.context).logToFile("RideMonitor", "RideMonitor", "TripId created=" + tripId + " for request=" + startParameters.getRequestId());
        PrefsStore.putString(this.context, "trip_id", tripId);
        TripStatus.getInstance().tripStarted(tripId);
        wakeLock = SystemUtil.acquireWakeLock(this.context, "RideMonitor:TripMonitoring");

        if (CaptureUtils.canRecordDuringTrip(this.context)) {
            EventVideoGenerationService.notifyCurrentInstance(this.context);
        } else {
            EventVideoGenerationService.stopCurrentInstance(context);
        }

        if (startParameters.isShowPreview()) {
            preview = new CameraPreviewWindow(context);
        }
        codecType = selectCodecType(startParameters);

        // Built before the location writer, sensor thread and detectors, which all take it as a
        // dependency.
        dataRecorder = new TripDataRecorder(tripId, startParameters, this, source.numberOfSources(), appHost, source::getConnectionStatus, codecType, this);
        dataRecorder.setSimulation(source.isSimulation());

        storageMonitor = new LowStorageReceiver(this.context, timestamp -> onLowStorage(timestamp));

        locationWriter = new TripLocationWriter(appHost, locationTracker.getHandler(), source::getConnectionStatus, dataRecorder);
        accDataStore = new EventAccumulator(context);
        frameForwarder = new SensorFusion(appHost);
        worker = new SensorProcessingThread(dataRecorder, frameForwarder, accDataStore, locationTracker, this);
        speedSignDetector = new SpeedSignViolationCheck(locationTracker, dataRecorder, context);

        if (dataRecorder.getADASParamaters().getUpperSpeedLimitViolationConfig().isEnabled()) {
            speedLimitViolationDetector = new UpperSpeedLimitChecker(appHost, dataRecorder);
        }

        // The speeding detector needs its config enabled and both the ADAS and LOCEE start flags
        // set.
        if (dataRecorder.getADASParamaters().getSpeedingViolationConfig().isEnabled()) {
            if (startParameters.isEnableADAS() && startParameters.isEnableLOCEE()) {
                speedingViolationDetector = new LoceeTileManager(context, dataRecorder, locationTracker.getHandler());
            }
        }

        if (startParameters.isEnableADAS()) {
            adasModule = new AdasEngine(this.context);
        } else {
            AppLogger.logError("RideMonitor", "RideMonitor", "ADAS Disabled");
        }
    }

    @Override
    public boolean isAmbientConditionDark() {
        FrameProcessor processor = adasModule;
        return processor != null ? processor.isConditionDark() : false;
    }

    // Returns 1 when a usable hardware HEVC encoder is available, otherwise 0.
    private static int selectCodecType(TripStartParameters params) {
        // A device profile that rules HEVC out wins over the request.
        if (SystemUtil.getDeviceProfile().isH265Unsupported()) {
            return 0;
        }
        if (params.isEnableH265Encoding()) {
            MediaCodec codec = null;
            // Below API 21, or when HEVC encoding is not requested, the result is 0.
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
                    MediaCodecInfo codecInfo = codec.getCodecInfo();
                    // On API 29 and up only the hardware and software-only flags decide. The size
                    // and name checks below apply only to API 21 to 28.
                    if (Build.VERSION.SDK_INT >= 29) {
                        if (!codecInfo.isHardwareAccelerated()) {
                            return 0;
                        } else if (codecInfo.isSoftwareOnly()) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                    MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_HEVC);
                    MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                    // On these older APIs the encoder qualifies only if it supports 1280x720 and
                    // its name has neither of the prefixes checked below.
                    if (!videoCapabilities.isSizeSupported(1280, 720)) {
                        return 0;
                    }
                    if (codecInfo.getName().contains("OMX.google.") || codecInfo.getName().contains("c2.android.")) {
                        return 0;
                    }
                    return 1;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, the early returns included, so the probe encoder is
                    // released once the check is done.
                    if (codec != null) {
                        codec.release();
                    }
                }
            }
        }
        return 0;
    }

    final void start(UnexpectedErrorListener errorListener) {
        AppLogger.getInstance(context).logToFile("RideMonitor", "start", "Starting RideMonitor for tripId=" + tripId);
        // The player is fetched before setCameraPlayer, so the recorder gets this source's player.
        initPlayer();
        dataRecorder.setCameraPlayer(player);
        dataRecorder.setAccDataStore(accDataStore);
        dataRecorder.setSpeedSignViolationDetector(speedSignDetector);
        dataRecorder.setLocationTracker(locationTracker);
        this.listener = errorListener;
        dataRecorder.tripStarted();
        startSensors();
        dataRecorder.setAttribute("cameraStreamParam.focalLength", source.getStreamParam().focalLength);
        dataRecorder.setAttribute("cameraStreamParam.focalLengthIntercept", source.getStreamParam().focalLengthIntercept);
        dataRecorder.setAttribute("cameraStreamParam.focalLengthMultiple", source.getStreamParam().focalLengthMultiple);
        dataRecorder.setAttribute("cameraStreamParam.focalLengthSlope", source.getStreamParam().focalLengthSlope);
        dataRecorder.setAttribute("cameraStreamParam.pixelPitch", source.getStreamParam().pixelPitch);
        dataRecorder.setAttribute("cameraStreamParam.height", source.getStreamParam().height);
        dataRecorder.setAttribute("cameraStreamParam.width", source.getStreamParam().width);
        applySignModuleSettings();
        dataRecorder.setAttribute("codec_type", SystemUtil.codecName(codecType));
        // Called last, after the sensors, attributes and sign settings are in place, because
        // frames then start arriving in onFrameDecoded.
        startStreaming();
    }

    void startSensors() {
        locationTracker.addCallback(this);
        worker.start();
        storageMonitor.register();
        if (adasModule != null) {
            adasModule.start(source.getStreamParam(), locationTracker, dataRecorder);
        }
    }

    void initPlayer() {
        player = source.getPlayer();
    }

    void startStreaming() {
        // One pooled frame plus the number ADAS requires; for example, an ADAS need of 3 gives 4.
        int queueSize = 1;
        if (adasModule != null) {
            queueSize += adasModule.requiredBufferSize();
        }
        player.startStreamingDecodedFrames(dataRecorder, frameForwarder, queueSize, this);
    }

    private void onLowStorage(long freeSpace) {
        dataRecorder.setAttribute("didReachLowStorageSpace", true);
        EventReporter.reportEvent(new Callback.LowStorageSpaceEvent());
        listener.onUnexpectedError(this);
    }

    final void applySignModuleSettings() {
        signModule = PrefsStore.getSignModule(context);
        final int metricsVal = PrefsStore.getInt(context, "metrics", 1);
        metricsModule = metricsVal;
        if (adasModule != null) {
            adasModule.setSignModule(signModule, metricsModule);
        }
        if (speedSignDetector != null) {
            speedSignDetector.zoneMode = signModule;
        }
        // Reading "metrics" again with a fallback of -1 shows whether a value is stored; "default"
        // is true only when none is.
        boolean useDefault = PrefsStore.getInt(context, "metrics", -1) == -1;
        dataRecorder.recordEvent(new Event.EventBuilder(context, "SignModuleSet")
                .addAttribute("sign", signModule)
                .addAttribute("metrics", metricsModule)
                .addAttribute("default", useDefault));
    }

    public void externalEventCapture(long referenceTime, String reason, EventViolationConfig violationConf, int videoDurationMs, boolean enableLowMemoryWarning) {
        LMLocation location = new LMLocation();
        LocationTracker tracker = locationTracker;
        // A fresh LMLocation is filled with the latest fix; with no tracker, the empty location is
        // sent.
        LMLocation latest = tracker != null ? tracker.fillLatestLocation(location) : location;
        dataRecorder.sendExternalCaptureVideo(referenceTime, reason, latest, violationConf, videoDurationMs, enableLowMemoryWarning);
    }

    public void externalCaptureImage(CaptureImageRequest imageRequest, long timestamp) throws InterruptedException {
        LMLocation location = new LMLocation();
        LocationTracker tracker = locationTracker;
        LMLocation latest = tracker != null ? tracker.fillLatestLocation(location) : location;
        dataRecorder.sendExternalCaptureImage(timestamp, imageRequest, latest);
    }

    @Override
    public void onNewLMLocation(LMLocation location) {
        locationWriter.writeLocation(location);
        dataRecorder.onNewLocation(location);
        if (speedLimitViolationDetector != null) {
            speedLimitViolationDetector.checkSpeed(location);
        }
        if (speedingViolationDetector != null) {
            speedingViolationDetector.onLocation(location);
        }
    }

    @Override
    public void onFrameDecoded(RawFrame frame) {
        CameraPreviewWindow window = preview;
        if (window != null) {
            window.renderFrame(frame);
        }
        // frameCount is checked before the increment at the end, so recording is enabled on the
        // 102nd frame after streaming starts.
        if (!recordingEnabled && frameCount > 100) {
            recordingEnabled = true;
            dataRecorder.insertAndReportEvent(-350, "EventRecordingEnabled");
        }
        if (!analysisStarted) {
            analysisStarted = true;
            dataRecorder.insertAndReportEvent(-78, "EventVideoAnalysisStarted");
        }
        if (!calibrationDone) {
            FrameInfo frameInfo = frame.frameInfo;
            // Until calibration is done, the first frame's timestamp anchors the ten-minute timer.
            if (firstFrameTime == -1) {
                firstFrameTime = frameInfo.getTimestampSeconds();
            }
            boolean highSpeed = frameInfo.location.speed > 9.0f;
            // Capture a calibration video once moving fast, or after 10 minutes without that.
            if ((highSpeed || (frameInfo.getTimestampSeconds() - firstFrameTime) > 10 * 60)) {
                // A null result means the capture was not sent, and the check runs again on the
                // next frame.
                if (dataRecorder.sendCalibrationVideoCaptured(frameInfo.location) != null) {
                    if (!highSpeed) {
                        // A time-triggered capture moves the anchor to Long.MAX_VALUE, which makes
                        // the elapsed time negative, so only a later high-speed capture can set
                        // calibrationDone.
                        firstFrameTime = Long.MAX_VALUE;
                    } else {
                        calibrationDone = true;
                    }
                }
            }
        }
        if (adasModule != null) {
            adasModule.addFrame(frame);
        }
        ++frameCount;
    }

    @Override
    public void onStreamingStopped() {
        // After a restart, frameCount must again pass 100 before EventRecordingEnabled is
        // reported.
        frameCount = 0;
        recordingEnabled = false;
        dataRecorder.recordEvent("EventRecordingDisabled");
        EventReporter.reportEvent(-351);
    }

    @Override
    public void onCameraNotWorking() {
        SampleQueue.post(() -> handleCameraNotWorking());
    }

    @Override
    public void onStreamingStarted() {
        String newId = source.getId();
        if (newId != null) {
            dataRecorder.streamingStarted(newId);
        }
        // A change of camera id, compared ignoring case, makes the sensor thread reset; the first
        // start, with no previous id, does not.
        if (previousId != null && previousId.length() > 0 && !previousId.equalsIgnoreCase(newId)) {
            SensorProcessingThread th = worker;
            if (th != null) {
                th.requestReset();
            }
            new StringBuilder("****************Mounting reset : ").append(previousId).append(" ").append(newId);
        }
        previousId = newId;
    }

    final void setSensorPaused(boolean flag) {
        SensorProcessingThread th = worker;
        if (th != null) {
            th.setSensorFlag(flag);
        }
    }

    @Override
    public void flip() {
        this.source.flipStream();
    }

    @Override
    public void setTGNotif(boolean enabled) {
        FrameProcessor processor = adasModule;
        if (processor != null) {
            processor.setTGNotif(enabled);
        }
    }

    @Override
    public void onCalculatedSensorData(PendingDVRRequests pendingDVRRequests) {
        locationWriter.writeLocationAndSensorToFile(pendingDVRRequests);
    }

    @Override
    public void flushData(MetricsRecorder recorder) {
        CameraPlayer pl = player;
        if (pl != null) {
            pl.flushData(recorder);
        }
        locationTracker.flushData(recorder);
        locationWriter.flushData(recorder);
        FrameProcessor processor = adasModule;
        if (processor != null) {
            processor.flushData(recorder);
        }
    }

    void stopTrip() throws InterruptedException {
        EventReporter.reportEvent(-351);
        long startTime = SystemUtil.getAdjustedTime();
        // The player is stopped first, so no more frames reach the preview or the ADAS engine
        // while they are released.
        player.stopStreamingDecodedFrames();
        if (preview != null) {
            preview.release();
        }
        if (adasModule != null) {
            adasModule.stop();
        }
        if (speedSignDetector != null) {
            speedSignDetector.stop();
        }
        if (worker != null) {
            worker.shutdown();
            // The worker is interrupted and waited on in 1-second steps, and the loop ends only
            // once the thread has exited.
            while (worker.isAlive()) {
                worker.interrupt();
                worker.join(1000);
            }
        }
        if (speedingViolationDetector != null) {
            speedingViolationDetector.shutdown();
        }
        locationWriter.close();
        locationTracker.removeCallback(this);
        if (accDataStore != null) {
            accDataStore.reset();
        }
        if (frameForwarder != null) {
            frameForwarder.release();
        }
        if (storageMonitor != null) {
            storageMonitor.unregister();
        }
        // Nulled, so a later stopTrip skips unregistering the receiver again.
        storageMonitor = null;
        dataRecorder.tripEnded(startTime);
        TripStatus.getInstance().tripEnded(tripId);
        AppLogger.getInstance(context).logToFile("RideMonitor", "destroy", "TripEnd took time=" + (SystemUtil.getAdjustedTime() - startTime) + "ms, tripId=" + tripId);
        SystemUtil.releaseWakeLock(wakeLock);
    }

    private void handleCameraNotWorking() {
    }

    /**
     * Called by onLowStorage with this monitor; the listener is the one passed to start.
     */
    interface UnexpectedErrorListener {
        void onUnexpectedError(RideMonitor obj);
    }

    /**
     * A CameraEventListener that also receives preview frames from a driver camera.
     */
    interface DriverCameraListener extends CameraEventListener {
        void onDriverCameraFramePreview(RawFrame frame);

        @Override
        void onCameraNotWorking();
    }
}
