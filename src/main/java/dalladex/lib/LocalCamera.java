/*
 * Implements BaseCamera's hooks for a camera whose trips are recorded in this process by a
 * RideMonitor. startTripInternal checks the fleet details and free space on the caller's thread,
 * then posts the recorder's creation. In this class, every hook that reads or replaces
 * tripRecorder is reached through SampleQueue.post, so the recorder is touched only on that queue
 * thread. While no recorder exists, requests for image capture, event video, sign-module settings
 * and vehicle motion are dropped, and calibration preview is refused while one exists.
 */
package dalladex.lib;

import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

abstract class LocalCamera extends BaseCamera implements RideMonitor.UnexpectedErrorListener, TripSource {

    @Nullable
    CalibrationPreview calibrationPlayer;

    @Nullable
    private LivePreviewCallback previewCallback;

    @NonNull
    LocationTracker locationTracker;

    /**
     * Null between trips; set by startRecorder and cleared by stopRecording.
     */
    @Nullable
    private RideMonitor tripRecorder;

    LocalCamera(SdkInstance sdkInstance) {
        super(sdkInstance);
        this.locationTracker = new LocationTracker(context);
    }

    @Override
    @Nullable
    public LocationTracker getLocationTracker() {
        return locationTracker;
    }

    RideMonitor createRecorder(TripStartParameters parameters) {
        return new RideMonitor(this.environment, this, parameters);
    }

    @Override
    final StartMonitoringResponse startTripInternal(TripStartParametersBuilder builder) {
        String fleetId = PrefsStore.getString(context, "fleet_id");
        String assetId = PrefsStore.getString(context, "asset_id");
        SystemUtil.requireNotEmpty(fleetId, "setFleetDetails first");
        SystemUtil.requireNotEmpty(assetId, "setFleetDetails first");
        // 524288000 bytes is 500 MiB of usable space under the base directory; below that, a
        // low-storage event is reported and code 1 is returned with no request id, so no recorder
        // is created.
        if (SystemUtil.getBaseDirFile(context).getUsableSpace() < 524288000L) {
            // do not start a trip as device is low on space
            AppLogger.getInstance(context).logWarningToFile("LMCameraLocalImpl", "startMonitoring",
                    "Insufficient storage to start a trip, storage space should be greater than 524288000 in bytes");
            EventReporter.reportEvent(new Callback.LowStorageSpaceEvent());
            return new StartMonitoringResponse(null, 1);
        }

        builder.setDriverId(PrefsStore.getDriverId(context));
        builder.setDriverName(PrefsStore.getDriverName(context));
        builder.setFleetId(fleetId);
        builder.setAssetId(assetId);
        final TripStartParameters params = builder.build(context);
        // The response with code 0 goes back to the caller before the posted recorder start has
        // run.
        SampleQueue.post(() -> startRecorder(params));
        StartMonitoringResponse startResp =
                new StartMonitoringResponse(params.getRequestId(), 0);
        AppLogger.getInstance(context).logToFile("LMCameraLocalImpl", "startMonitoring", "StartMonitoring response="+ startResp);
        return startResp;
    }

    @Override
    final void applyExternalGps(final byte dataMode, double latitude, double longitude, double altitude, float speed, float orientationAngle, int calcAccuracy) {
        // Latitude is clamped to -89..89 and longitude to -180..180; e.g. a latitude of 95.0
        // becomes 89.0.
        latitude = Math.max(-89.0, Math.min(89.0, latitude));
        longitude = Math.max(-180.0, Math.min(180.0, longitude));
        altitude = Math.max(0.0, Math.min(360.0, altitude));
        // The point is skipped when either coordinate is exactly 0 after clamping.
        if (latitude != 0 && longitude != 0) {
            locationTracker.postLocationUpdate(
                    dataMode,
                    latitude,
                    longitude,
                    altitude,
                    speed,
                    orientationAngle,
                    calcAccuracy);
        }
        if (this.tripRecorder != null && (dataMode == 3 || dataMode == 4)) {
            this.tripRecorder.dataRecorder.incrementTripDistance(orientationAngle);
        }
    }

    @Override
    final void captureImageInternal(CaptureImageRequest request, long uniqueID) {
        // A request that arrives between trips is dropped; the id already returned by captureImage
        // gets no result from this path.
        if (tripRecorder == null) {
            return;
        }
        try {
            tripRecorder.externalCaptureImage(request, uniqueID);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    final void captureEventVideoInternal(long uniqueID, CaptureEventVideoRequest request) {
        if (tripRecorder == null) {
            return;
        }
        tripRecorder.externalEventCapture(uniqueID,
                request.getEventName(),
                request.getEventViolationConfig(),
                request.getSeverity(),
                request.isForcePushToCloud());
    }

    @Override
    final void generateEventVideoInternal(long uniqueID, CaptureEventVideoRequest request) {
        if (tripRecorder == null) {
            return;
        }
        tripRecorder.dataRecorder.generateEventVideo(uniqueID, request);
    }

    @Override
    public void onUnexpectedError(RideMonitor unexpectedTripRecorder) {
        // Posted to the queue thread so that the check and stopRecording run in order with the
        // other hooks, not on the reporting thread.
        SampleQueue.post(() -> onRecorderError(unexpectedTripRecorder));
    }

    private void onRecorderError(RideMonitor unexpectedTripRecorder) {
        // Identity check: an error from a recorder that has already been stopped or replaced does
        // not stop the current trip.
        if (tripRecorder == unexpectedTripRecorder) {
            stopRecording();
        }
    }

    @Override
    void onSignModuleSet() {
        if (tripRecorder != null) tripRecorder.applySignModuleSettings();
    }

    @Override
    final void setVehicleMovingInternal(boolean moving) {
        if (tripRecorder != null) tripRecorder.setSensorPaused(moving);
    }

    @Override
    void stopMonitoringInternal() {
        stopRecording();
    }

    private void stopRecording() {
        if (tripRecorder == null) {
            return;
        }
        try {
            tripRecorder.stopTrip();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Cleared even if stopTrip was interrupted, so the next startMonitoring creates a new
        // recorder.
        tripRecorder = null;
        // Runs after each stop that had a recorder, whether it came from stopMonitoring or from a
        // recorder error.
        environment.getListener().checkForPendingTasks(null);
    }

    @Override
    final void onCleanup() {
        super.onCleanup();
        try {
            locationTracker.stop();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    void startCalibrationInternal(@NonNull SurfaceView surfaceView, @Nullable LivePreviewCallback callback) {
        if (tripRecorder != null) {
            // This exception is thrown on the queue thread, not to the caller of startCalibration,
            // which has already returned.
            throw new RuntimeException("This camera doesn't support live preview while trip is on going");
        }
        // A new player replaces any earlier one, which is stopped first.
        if (calibrationPlayer != null) stopCalibrationInternal();
        calibrationPlayer = createCalibrationPlayer();
        calibrationPlayer.startCalibration(surfaceView);
        previewCallback = callback;
        StreamParam param = getStreamParam();
        // The callback runs on the main thread with the stream's width and height.
        if (callback != null) SystemUtil.postToMain(() -> callback.onPreviewStart(param.width, param.height, null, null));
    }

    @Override
    void stopCalibrationInternal() {
        if (calibrationPlayer != null) {
            try {
                calibrationPlayer.stopPreview();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            calibrationPlayer = null;
            LivePreviewCallback callback = previewCallback;
            // onPreviewEnded fires only if a player was running; the stored callback itself is not
            // cleared.
            if (callback != null) SystemUtil.postToMain(callback::onPreviewEnded);
        }
    }

    @Override
    @Nullable
    public abstract String getId();

    @Override
    public abstract int numberOfSources();

    @Override
    public abstract CalibrationPreview createCalibrationPlayer();

    @Override
    public abstract CameraPlayer getPlayer();

    @Override
    public abstract StreamParam getStreamParam();

    private void startRecorder(TripStartParameters params) {
        tripRecorder = createRecorder(params);
        tripRecorder.start(this);
    }

    @Override
    void onInit() {
    }
}
