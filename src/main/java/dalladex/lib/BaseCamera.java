/*
 * Public camera front end that checks a lifecycle held in two volatile flags, closed and
 * monitoring, then hands each request to an abstract hook run on the SampleQueue thread. Every
 * hook is posted to one HandlerThread, so hooks run one at a time in the order the public calls
 * were made. The order the checks enforce is init, then startMonitoring and stopMonitoring pairs,
 * then disconnect; after disconnect every call that checks closed throws. The capture and
 * event-video calls return a new id at once, before the posted work runs.
 */
package dalladex.lib;

import android.content.Context;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Camera requests are validated on the calling thread and then posted to the
 * shared "DriverMonitor" handler thread, where the subclass does the work.
 */
abstract class BaseCamera implements LMCamera {

    /**
     * Set only by disconnect and never cleared in this class, so a disconnected camera cannot be
     * used again.
     */
    volatile boolean closed;
    /**
     * True from a successful startMonitoring until stopMonitoring; disconnect refuses to run while
     * it is set.
     */
    private volatile boolean monitoring;

    @NonNull
    protected Context context;

    @NonNull
    protected SdkInstance environment;

    BaseCamera(@NonNull SdkInstance sdkInstance) {
        this.context = sdkInstance.getContext();
        this.environment = sdkInstance;
    }

    /**
     * Starts the ride monitoring service on the calling thread, then runs the subclass's onInit on
     * the queue thread.
     */
    final void init() {
        if (closed) {
            throw new RuntimeException("calling init on a closed Camera");
        }
        RideMonitorService.startTripMonitoring(context);
        SampleQueue.post(this::onInit);
    }

    // another trip cannot take place
    // until a trip is terminated
    @Override
    public final synchronized StartMonitoringResponse startMonitoring(TripStartParametersBuilder builder) {
        AppLogger.getInstance(context).logDebug("LMCamera", "startMonitoring", "Requested To Start Monitoring");
        if (closed) {
            throw new RuntimeException("calling startTrip on a closed Camera");
        }
        if (monitoring) {
            throw new RuntimeException("Already Monitoring trip, stop the previous trip first");
        }
        SystemUtil.requireNonNull(builder, "TripStartParametersBuilder cannot be null");
        builder.setCameraType(assetCameraType());
        // The request id joins "request_", a compact timestamp, the device id and ten random
        // alphanumeric characters, upper-cased, with underscores:
        // request_<time>_<device>_AB12CD34EF.
        builder.setRequestId(new StringBuilder("request_")
                .append(TimeFormats.nowCompact())
                .append("_")
                .append(SystemUtil.getDeviceId(context))
                .append("_")
                .append(SystemUtil.randomAlphanumeric(10).toUpperCase())
                .toString());
        // Unlike the other hooks, startTripInternal runs at once on the caller's thread, while
        // this object's lock is held.
        StartMonitoringResponse resp = startTripInternal(builder);
        // Only code 0 marks a trip as running; any other code, such as the low-storage response
        // with code 1, leaves monitoring false, so startMonitoring can be called again.
        monitoring = resp.getCode() == 0;
        return resp;
    }

    abstract StartMonitoringResponse startTripInternal(TripStartParametersBuilder builder);

    @Override
    public synchronized boolean inTripMode() {
        // Reports the flag set by startMonitoring, which can already be true before the recorder
        // has started on the queue thread.
        return monitoring;
    }

    @Override
    public final synchronized void setExternalGPS(byte dataMode, double latitude, double longitude, double altitude, float speed, float orientationAngle, int calcAccuracy) {
        if (closed) {
            throw new RuntimeException("can't setExternalGPS on a closed Camera");
        }
        // Accepts modes 1 to 4 only; 0, 5 or any negative byte throws.
        if (dataMode <= 0 || dataMode > 4) {
            throw new RuntimeException("Invalid dataMode:"+ dataMode +" refer docs");
        }
        SampleQueue.post(() ->
                dispatchExternalGps(dataMode, latitude, longitude, altitude, speed, orientationAngle, calcAccuracy));
    }

    private void dispatchExternalGps(byte dataMode, double latitude, double longitude, double altitude, float speed, float orientationAngle, int calcAccuracy) {
        applyExternalGps(dataMode, latitude, longitude, altitude, speed, orientationAngle, calcAccuracy);
    }
    abstract void applyExternalGps(byte dataMode, double latitude, double longitude, double altitude, float speed, float orientationAngle, int calcAccuracy);

    @Override
    public final synchronized long captureImage(String name, int severity) {
        SystemUtil.requireNonNull(name, "eventName cannot be null");
        // The request overload takes this same monitor again; Java monitors are reentrant, so this
        // does not block.
        return captureImage(new CaptureImageRequest.Builder(name).setSeverity(severity).build());
    }

    @Override
    public final synchronized long captureImage(CaptureImageRequest request) {
        SystemUtil.requireNonNull(request, "request cannot be null");
        if (closed) {
            throw new RuntimeException("can't captureImage on a closed Camera");
        }
        // The id is returned before the posted capture runs; the same id is passed to
        // captureImageInternal.
        long uniqueID = SystemUtil.nextUniqueId();
        SampleQueue.post(() -> dispatchCaptureImage(request, uniqueID));
        return uniqueID;
    }

    private void dispatchCaptureImage(CaptureImageRequest request, long uniqueID) {
        captureImageInternal(request, uniqueID);
    }

    abstract void captureImageInternal(CaptureImageRequest request, long uniqueID);

    @Override
    public long captureEventVideo(CaptureEventVideoRequest request) {
        SystemUtil.requireNonNull(request, "request cannot be null");
        if (closed) {
            throw new RuntimeException("can't captureEventVideo on a closed Camera");
        }
        long uniqueID = SystemUtil.nextUniqueId();
        SampleQueue.post(() -> dispatchEventCapture(uniqueID, request));
        return uniqueID;
    }

    private void dispatchEventCapture(long uniqueID, CaptureEventVideoRequest request) {
        captureEventVideoInternal(uniqueID, request);
    }

    abstract void captureEventVideoInternal(long uniqueID, CaptureEventVideoRequest request);

    @Override
    public long generateEventVideo(CaptureEventVideoRequest request) {
        SystemUtil.requireNonNull(request, "request cannot be null");
        if (closed) {
            throw new RuntimeException("can't captureEventVideo on a closed Camera");
        }
        long uniqueID = SystemUtil.nextUniqueId();
        SampleQueue.post(() -> dispatchGenerateEventVideo(uniqueID, request));
        return uniqueID;
    }

    private void dispatchGenerateEventVideo(long uniqueID, CaptureEventVideoRequest request) {
        generateEventVideoInternal(uniqueID, request);
    }

    abstract void generateEventVideoInternal(long uniqueID, CaptureEventVideoRequest request);

    @Override
    public final void setVehicleMoving(boolean moving) {
        if (closed) {
            throw new RuntimeException("calling setVehicle moving on a closed camera");
        }
        SampleQueue.post(() -> dispatchVehicleMoving(moving));
    }

    private void dispatchVehicleMoving(boolean moving) {
        setVehicleMovingInternal(moving);
    }

    abstract void setVehicleMovingInternal(boolean moving);

    @Override
    public final synchronized void stopMonitoring() {
        AppLogger.getInstance(context).logDebug("LMCamera", "stopMonitoring", "Request to stop monitoring");
        if (closed) {
            throw new RuntimeException("calling stopMonitoring on a closed Camera");
        }
        // Cleared at once, before stopMonitoringInternal runs, so disconnect can follow straight
        // away; the queue runs tasks in order, so the stop still runs before the disconnect work.
        monitoring = false;
        SampleQueue.post(this::stopMonitoringInternal);
    }

    abstract void stopMonitoringInternal();

    @Override
    public final synchronized void startCalibration(@NonNull SurfaceView surfaceView, @Nullable LivePreviewCallback callback) {
        // The log line is written before validation, so a rejected call still leaves a file entry.
        AppLogger.getInstance(context).logToFile("LMCamera", "startCalibration", "");
        SystemUtil.requireNonNull(surfaceView, "surfaceView cannot be null");
        if (closed) {
            throw new RuntimeException("calling startCalibration on a closed Camera");
        }
        SampleQueue.post(() -> dispatchStartCalibration(surfaceView, callback));
    }

    private void dispatchStartCalibration(@NonNull SurfaceView surfaceView, @Nullable LivePreviewCallback callback) {
        startCalibrationInternal(surfaceView, callback);
    }

    abstract void startCalibrationInternal(@NonNull SurfaceView surfaceView, @Nullable LivePreviewCallback callback);

    @Override
    public final synchronized void stopCalibration() {
        AppLogger.getInstance(context).logToFile("LMCamera", "stopCalibration", "");
        if (closed) {
            throw new RuntimeException("calling stopCalibration on a closed Camera");
        }
        SampleQueue.post(this::stopCalibrationInternal);
    }

    abstract void stopCalibrationInternal();

    final synchronized void setSignModule() {
        if (closed) {
            throw new RuntimeException("calling setSignModule on a closed Camera");
        }
        SampleQueue.post(this::onSignModuleSet);
    }

    abstract void onSignModuleSet();

    abstract void onInit();

    void onCleanup() {
    }

    @Override
    public final synchronized void disconnect() {
        AppLogger.getInstance(context).logDebug("LMCamera", "disconnect", "Request to disconnect from camera");
        if (monitoring) {
            throw new RuntimeException("cannot close now, call stopMonitoring first");
        }
        // Set before posting, so any checked call made after this returns throws, even while
        // cleanup is still queued.
        closed = true;
        RideMonitorService.stopTripMonitoring(context);
        SampleQueue.post(this::awaitDisconnect);
    }

    /**
     * onCleanup runs even if stopRecorder is interrupted, so subclass cleanup is not skipped.
     */
    private void awaitDisconnect() {
        try {
            stopRecorder();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        onCleanup();
    }

    abstract void stopRecorder() throws InterruptedException;
}
