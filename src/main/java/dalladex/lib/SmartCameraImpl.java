/*
 * Runs one SmartCam session: a WifiConnector finds the camera and calls joined(), which logs in,
 * checks the camera's API level and publishes the SmartCamConnection that later requests read.
 * Work is split over two HandlerThreads. The connect thread builds the components and performs
 * disconnects. The monitor thread carries status reports, trip start and stop, captures, GPS,
 * configuration and preview. Public calls return at once and post their work, often through
 * SampleQueue first, and results reach callbacks on the main thread. onInit must run first because
 * it creates both Handlers, and stopRecorder drains both threads and quits them.
 */
package dalladex.lib;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

/**
 * Connects to a SmartCam and forwards trip, capture and configuration requests to it.
 */
final class SmartCameraImpl extends BaseCamera implements SmartCamera, SmartCamApiServer.CurrentStatusListener,
        WifiDirectConnector.JoinListener, WifiDirectConnector.DisconnectListener {

    private WifiConnector client;
    private SmartCamEventReporter statusTracker;
    private Context appContext;
    private SdkInstance sdk;
    /**
     * Id returned by startMonitoring2 for the trip the camera accepted, also sent with each login.
     * It is cleared when a status report names a different running request or the trip is stopped,
     * and while it is null setPendingTrip may send the pending trip again.
     */
    private String tripRequestId = null;
    private Handler monitorHandler;
    private Handler connectHandler;
    private PowerManager.WakeLock wakeLock;
    /**
     * Written only through setConnection; readers copy it into a local once. It is null while no
     * camera is logged in.
     */
    @Nullable
    private volatile SmartCamConnection connection;
    /**
     * Created only on devices selected by the device check in initComponents; while it is
     * resetting the link, a rejoin is handled as a silent verification.
     */
    @Nullable
    private volatile SmartCamConnectionResetter tripMonitor;
    /**
     * Parameters of the trip the caller wants running. They are kept after being sent, so the trip
     * can be requested again if the camera drops it, and are cleared only by a stop or by closing.
     */
    private volatile TripStartParametersBuilder pendingTripParams;
    private VpnServer vpnServer;
    /**
     * Records that calibration preview is wanted, so status reports with a running trip restart
     * the preview on the current connection.
     */
    private volatile boolean previewEnabled;
    private SurfaceView previewView;
    @Nullable
    private LivePreviewCallback previewCallback;
    private AnalyticsReporter configStore;
    private final SmartCamConnectParameters connectParams;

    SmartCameraImpl(@NonNull final SdkInstance sdk,
                    SmartCamConnectParameters connectParameters) {
        super(sdk);
        this.appContext = sdk.getContext().getApplicationContext();
        this.sdk = sdk;
        this.statusTracker = new SmartCamEventReporter(sdk);
        SystemUtil.disableWifiSleep(appContext.getApplicationContext());
        AppDatabase.getLMFileDao(appContext);
        this.connectParams = connectParameters;
        this.configStore = new AnalyticsReporter(appContext);
    }

    @Override
    final void onInit() {
        // The two looper threads are separate so that connect and disconnect work does not queue
        // behind status and request traffic on the monitor thread, and the reverse.
        HandlerThread thread = new HandlerThread("SCC_Monitor");
        thread.start();
        this.monitorHandler = new Handler(thread.getLooper());
        HandlerThread connectThread = new HandlerThread("ConnectHandler");
        connectThread.start();
        this.connectHandler = new Handler(connectThread.getLooper());
        // A failed VPN server is logged and left null; joined then sends hasVPNServer false, and
        // stopRecorder skips closing it.
        try {
            this.vpnServer = new VpnServer();
        } catch (IOException e) {
            AppLogger.logStackTrace(
                "SmartCameraImpl", "handlerInit",
                "Failed to start VPN server, stacktrace="+ SystemUtil.getStackTrace(e));
        }
        connectHandler.post(this::initComponents);
    }

    private void initComponents() {
        // Runs on the connect thread. The wake lock is held until releaseResources, and the
        // WifiConnector receives this object as both its join listener and its disconnect
        // listener.
        this.wakeLock = SystemUtil.acquireWakeLock(appContext,
                "SmartCameraClientConnection");
        this.client = new WifiConnector(appContext,
                connectParams, this, this,
                configStore);
        client.start();
        if (SystemUtil.isCalAmpDevice()) {
            this.tripMonitor = new SmartCamConnectionResetter(this, client,
                    statusTracker, monitorHandler, connectHandler);
        }
    }

    private boolean isTripMonitorActive() {
        return tripMonitor != null && tripMonitor.isResetInProgress();
    }

    @Override
    public final void joined(DeviceInfo deviceInfo, String bindToNetworkInterface) {
        if (connection != null) {
            // Already connected
            return;
        }
        // The camera id is parsed from the advertised device name, and ids below 2000 count as old
        // API. An old-API camera with no bundled APK to offer is reported unsupported, ignored by
        // the connector and disconnected. For example, id 1500 with no bundled APK stops here,
        // while id 1500 with the APK continues.
        int smartCamId = SmartCamConnection.parseCameraId(deviceInfo.deviceName);
        boolean isOldApi = smartCamId < 2000;
        boolean apkExists = SmartCamAssetInstaller.hasBundledApk(appContext);
        boolean legacyCam = isOldApi && !apkExists;
        if (legacyCam) {
            EventReporter.reportEvent(
                    new Callback.SmartCamUnsupportedEvent(deviceInfo.deviceName));
            client.ignoreDevice(deviceInfo.deviceName);
            scheduleDisconnect();
            return;
        }
        // Event -2002 is reported only for a normal join; while the resetter is re-establishing
        // the link, the join is only logged as a silent verification.
        if (!isTripMonitorActive()) {
            EventReporter.reportEvent(-2002);
        }
        if (isTripMonitorActive()) {
            AppLogger.logError("SmartCameraImpl", "joined", "Silently verifying!!");
        }
        final SmartCamConnection connection = new SmartCamConnection(
                sdk,
                deviceInfo,
                bindToNetworkInterface,
                this,
                this::onConnectionLost);
        // The login carries the stored credentials, the region, the client clock and time zone,
        // and the current tripRequestId, which is null when no trip was accepted.
        final Connect.Request request = new Connect.Request(
                PrefsStore.getUsername(appContext),
                PrefsStore.getPassword(appContext),
                PrefsStore.getInt(appContext, "region_id"),
                SystemUtil.getAdjustedTime(),
                TimeZone.getDefault().getID(),
                "4.0.0(70021)",
                tripRequestId,
                2000,
                Build.MODEL,
                Build.VERSION.RELEASE
        );
        request.hasVPNServer = vpnServer != null;
        if (apkExists) {
            request.bundledSmartCamVersion = 2000;
        }
        // A null response is treated as failure: the new connection is closed and this.connection
        // stays null, so a later join can try again.
        final Connect.Response response = connection.connect(request);
        if (response == null) {
            connection.close();
            return;
        }
        // An old-API camera that reports no name, an empty name or a name containing MSCAM is sent
        // the bundled APK from assets and then disconnected, without being published.
        if (isOldApi) {
            boolean legacyApk = response.deviceName == null || response.deviceName.isEmpty() || response.deviceName.contains("MSCAM");
            if (legacyApk) {
                // Force an install, do not honour phone's configuration.
                new SmartCamAssetInstaller(appContext).installFromAssets(connection);
                connection.close();
                scheduleDisconnect();
                return;
            }
        }
        // The connection must be published before the status handling is posted, because
        // handleCurrentStatus returns early while this.connection is null.
        connection.applyConnectResponse(response, monitorHandler);
        setConnection(connection);
        statusTracker.reportConnected(connection, isTripMonitorActive());
        // Checks clock skew: a skew above 120000 ms (two minutes) is logged, and one above 3600000
        // ms (one hour) logs a second warning. For example, a camera 90 minutes behind gives a
        // timeDiff of 5400000 and both messages. Nothing is corrected.
        final long timeDiff = SystemUtil.getAdjustedTime() - response.currentTimeMillis;
        if (Math.abs(timeDiff) > 120000) {
            AppLogger.getInstance(appContext).logErrorToFile(
                    "SmartCameraImpl",
                    "checkTime", "SmartCam seems to have Incorrect time:" + response.currentTimeMillis);
            if (Math.abs(timeDiff) > 3600000) {
                AppLogger.getInstance(appContext).logErrorToFile(
                        "SmartCameraImpl",
                        "checkTime", "This SmartCam and client have a time difference of:" + timeDiff + "ms,  This " +
                                "might cause unknown issues, Please verify this!!!");
            }
        }
        if (tripMonitor != null) {
            tripMonitor.scheduleReset();
        }
        // The initial status from the login response goes through the same handler as later
        // reports, on the monitor thread.
        monitorHandler.post(() -> applyConnectResponse(response));
    }

    /**
     * err and errMessage are not used. The disconnect is queued on the connect thread and is
     * skipped once the camera is closed.
     */
    private void onConnectionLost(int err, String errMessage) {
        // Treat connection loss as a disconnect.
        scheduleDisconnect();
    }

    private void applyConnectResponse(@NonNull Connect.Response response) {
        handleCurrentStatus(response.currentStatus);
    }

    /**
     * Only writes are synchronized. Readers copy the volatile field into a local once, so each
     * task works with a single connection even if the field changes while it runs.
     */
    private synchronized void setConnection(SmartCamConnection connection) {
        this.connection = connection;
    }

    @Override
    public final CurrentStatus.Response onCurrentStatusChanged(CurrentStatus.Request report) {
        ResultHolder<CurrentStatus.Response> holder = new ResultHolder<>();
        monitorHandler.post(() -> publishCurrentStatus(report, holder));
        return holder.get();
    }

    private void publishCurrentStatus(CurrentStatus.Request report,
                                      ResultHolder<CurrentStatus.Response> holder) {
        CurrentStatus.Response response = handleCurrentStatus(report);
        holder.set(response);
    }

    private CurrentStatus.Response handleCurrentStatus(CurrentStatus.Request report) {
        final SmartCamConnection conn = this.connection;
        if (conn == null) {
            return null;
        }
        conn.setCurrentStatus(report);
        AppLogger.getInstance(appContext).logToFile(
                "SmartCameraImpl",
                "handlerOnCurrentStatusChanged",
                "CurrentStatus:" + report
        );
        statusTracker.reportStatus(report);
        // If the camera's running trip request differs from ours, ours is forgotten. For example,
        // if ours is A and the camera reports none, tripRequestId becomes null and the
        // pendingTripParams still held are sent again below once canRunTrip is set.
        if (!Objects.equals(tripRequestId, report.runningTripRequestId)) {
            tripRequestId = null;
        }
        if (report.canRunTrip && pendingTripParams != null && tripRequestId == null) {
            setPendingTrip(connection);
        }
        // Each report with a running trip reapplies the live preview while calibration is on, so a
        // new connection picks the preview up.
        if (report.runningTripId != null) {
            if (previewEnabled) {
                applyPreview();
            }
        }
        // Once a connection exists, every report is acknowledged with true.
        return new CurrentStatus.Response(true);
    }

    @Override
    public final void left() {
        statusTracker.reportDisconnectedIfNeeded(connection);
        awaitDisconnect();
    }

    private void scheduleDisconnect() {
        // closed is checked here and again on the connect thread, since the camera may be closed
        // between posting and running.
        if (closed) {
            return;
        }
        connectHandler.post(this::disconnectNow);
    }

    private void disconnectNow() {
        if (closed) {
            return;
        }
        statusTracker.reportDisconnectedIfNeeded(connection);
        awaitDisconnect();
        if (client != null) {
            client.resetConnection();
        }
    }

    final void awaitDisconnect() {
        // Closes and drops any current connection and cancels any scheduled reset; with no
        // connection, only the reset is cancelled.
        final SmartCamConnection temp = this.connection;
        if (temp != null) {
            temp.close();
        }
        setConnection(null);
        SmartCamConnectionResetter resetter = this.tripMonitor;
        if (resetter != null) {
            resetter.cancelReset();
        }
    }

    @Override
    final StartMonitoringResponse startTripInternal(@NonNull final TripStartParametersBuilder params) {
        // Answers at once with the caller's request id and 0. The trip is handed to SampleQueue
        // and then to the monitor thread, so the camera starts it only when a status allows.
        StartMonitoringResponse response = new StartMonitoringResponse(params.getRequestId(), 0);
        SampleQueue.post(() -> postStartTrip(params));
        return response;
    }

    private void postStartTrip(@NonNull final TripStartParametersBuilder params) {
        monitorHandler.post(() -> setPendingTrip(params));
    }

    private void setPendingTrip(TripStartParametersBuilder params) {
        // The params are stored first, so if there is no connection or the camera cannot run a
        // trip yet, a later status report with canRunTrip retries them.
        pendingTripParams = params;
        setPendingTrip(connection);
    }

    private void setPendingTrip(SmartCamConnection connection) {
        // The request is sent only when the camera is open, params are pending, a connection
        // exists, no trip request is already accepted and the last status allows a trip; each
        // failed check leaves the params pending.
        if (closed) {
            // prevent from calling here, when already closed.
            return;
        }
        if (pendingTripParams == null) {
            return;
        }
        if (connection == null) {
            return;
        }
        if (tripRequestId != null) {
            return;
        }
        if (!connection.getStatus().canRunTrip) {
            return;
        }
        StartMonitoring2.Request req = new StartMonitoring2.Request(pendingTripParams);
        AppLogger.getInstance(appContext).logToFile(
                "SmartCameraImpl",
                "requestStartMonitoring",
                "Requesting start monitoring:" + req.tripStartParametersBuilder.getRequestId()
        );
        StartMonitoring2.Response response = connection.startMonitoring2(req);
        AppLogger.getInstance(appContext).logToFile(
                "SmartCameraImpl",
                "requestStartMonitoring",
                "StartMonitoring response:" + response
        );
        // A null response leaves tripRequestId null, so the next qualifying status report sends
        // the request again.
        if (response != null) {
            if (tripRequestId == null || !tripRequestId.equals(response.tripRequestId)) {
                tripRequestId = response.tripRequestId;
            }
        }
    }

    @Override
    public final long captureEventVideo(@NonNull final CaptureEventVideoRequest request,
                                        @Nullable final RequestToSmartCamCallback callback) {
        SystemUtil.requireNonNull(request, "request cannot be null");
        // The id comes from the elapsed-time clock in nanoseconds, becomes the request id sent to
        // the camera and is returned before anything is sent; the send runs later through
        // SampleQueue and then the monitor thread.
        final long id = SystemUtil.getElapsedNanos();
        SampleQueue.post(() -> runCaptureEventVideo(id, request, callback));
        return id;
    }

    private void runCaptureEventVideo(long id,
                                      @NonNull CaptureEventVideoRequest request,
                                      @Nullable RequestToSmartCamCallback callback) {
        sendCaptureEventVideo(id, request, callback);
    }

    @Override
    final void captureEventVideoInternal(long id, @NonNull final CaptureEventVideoRequest request) {
        sendCaptureEventVideo(id, request, null);
    }

    private void sendCaptureEventVideo(long id, @NonNull final CaptureEventVideoRequest captureEventVideoRequest,
                                       @Nullable final RequestToSmartCamCallback callback) {
        CaptureVideo2.Request req = new CaptureVideo2.Request();
        req.captureEventVideoRequest = captureEventVideoRequest;
        req.requestId = id;
        monitorHandler.post(() -> deliverCaptureVideo(callback, req));
    }

    private void deliverCaptureVideo(@Nullable RequestToSmartCamCallback callback,
                                     CaptureVideo2.Request req) {
        final SmartCamConnection conn = this.connection;
        // only try to trigger event video if we have a running trip id
        if (conn == null || conn.getStatus().runningTripId == null) {
            notifyCallback(callback, false);
            return;
        }
        CaptureVideo2.Response response = conn.captureVideo2(req);
        // Success means only that the camera returned a non-null response.
        notifyCallback(callback, response != null);
    }

    @Override
    public final long generateEventVideo(@NonNull final CaptureEventVideoRequest request,
                                          @Nullable final RequestToSmartCamCallback callback) {
        SystemUtil.requireNonNull(request, "request cannot be null");
        // Uses the same id and queueing scheme as captureEventVideo but ends in a GenerateVideo
        // request.
        final long id = SystemUtil.getElapsedNanos();
        SampleQueue.post(() -> runGenerateEventVideo(id, request, callback));
        return id;
    }

    private void runGenerateEventVideo(long id,
                                        @NonNull CaptureEventVideoRequest request,
                                        @Nullable RequestToSmartCamCallback callback) {
        sendGenerateEventVideo(id, request, callback);
    }

    @Override
    final void generateEventVideoInternal(long id,
                                          @NonNull final CaptureEventVideoRequest request) {
        sendGenerateEventVideo(id, request, null);
    }

    private void sendGenerateEventVideo(long id,
                                         @NonNull final CaptureEventVideoRequest captureEventVideoRequest,
                                         @Nullable final RequestToSmartCamCallback callback) {
        GenerateVideo.Request req = new GenerateVideo.Request();
        req.captureEventVideoRequest = captureEventVideoRequest;
        req.requestId = id;
        monitorHandler.post(() -> deliverGenerateVideo(callback, req));
    }

    private void deliverGenerateVideo(@Nullable RequestToSmartCamCallback callback,
                                       GenerateVideo.Request req) {
        final SmartCamConnection conn = this.connection;
        // only try to trigger event video if we have a running trip id
        if (conn == null || conn.getStatus().runningTripId == null) {
            notifyCallback(callback, false);
            return;
        }
        GenerateVideo.Response response = conn.generateVideo(req);
        notifyCallback(callback, response != null);
    }

    @Override
    public final long captureImage(@NonNull final CaptureImageRequest request,
                                   @Nullable final RequestToSmartCamCallback callback) {
        // Uses the same id and queueing scheme as the video calls, ending in a CaptureImage
        // request on the monitor thread.
        final long id = SystemUtil.getElapsedNanos();
        SampleQueue.post(() -> runCaptureImage(request, id, callback));
        return id;
    }

    private void runCaptureImage(@NonNull final CaptureImageRequest request,
                                 long id, @Nullable final RequestToSmartCamCallback callback) {
        sendCaptureImage(request, id, callback);
    }

    @Override
    final void captureImageInternal(@NonNull final CaptureImageRequest request, long id) {
        sendCaptureImage(request, id, null);
    }

    private void sendCaptureImage(@NonNull final CaptureImageRequest captureImageRequest, long id,
                                  @Nullable final RequestToSmartCamCallback callback) {
        CaptureImage.Request req = new CaptureImage.Request();
        req.captureImageRequest = captureImageRequest;
        req.requestId = id;
        monitorHandler.post(() -> deliverCaptureImage(callback, req));
    }

    private void deliverCaptureImage(@Nullable RequestToSmartCamCallback callback,
                                     CaptureImage.Request req) {
        final SmartCamConnection conn = this.connection;
        // only try to trigger an image if we have a running trip id
        if (conn == null || conn.getStatus().runningTripId == null) {
            notifyCallback(callback, false);
            return;
        }
        final CaptureImage.Response response = conn.captureImage(req);
        notifyCallback(callback, response != null);
    }

    private static void notifyCallback(@Nullable final RequestToSmartCamCallback callback, boolean status) {
        // Results are delivered on the main thread; with a null callback the result is dropped.
        if (callback == null) {
            return;
        }
        SystemUtil.postToMain(() -> invokeCallback(callback, status));
    }

    private static void invokeCallback(RequestToSmartCamCallback callback, boolean status) {
        callback.onFinished(status);
    }

    @Override
    final void stopMonitoringInternal() {
        monitorHandler.post(this::stopTripNow);
    }

    private void stopTripNow() {
        // The pending params are cleared first so that later status reports do not restart the
        // trip; StopMonitoring is sent only if the camera had accepted a trip request.
        pendingTripParams = null;
        final SmartCamConnection conn = this.connection;
        if (conn != null && tripRequestId != null) {
            conn.stopMonitoring(new StopMonitoring.Request(tripRequestId));
            tripRequestId = null;
        }
    }

    @Override
    final void onSignModuleSet() {
        monitorHandler.post(this::updateVehicleConfig);
    }

    @Override
    final void setVehicleMovingInternal(boolean vehicleMoving) {
        // Both a sign module change and a vehicle-moving change resend the full vehicle
        // configuration; the vehicleMoving value itself is not sent.
        monitorHandler.post(this::updateVehicleConfig);
    }

    private void updateVehicleConfig() {
        final SmartCamConnection conn = this.connection;
        if (conn == null) {
            return;
        }
        conn.updateVehicleConfiguration(new UpdateVehicleConfiguration.Request(
                PrefsStore.getSignModule(appContext),
                PrefsStore.getMetrics(appContext),
                SdkInstance.isAnalyticsEnabled()));
    }

    @Override
    final void applyExternalGps(byte type, double latitude, double longitude, double altitude,
                                float accuracy, float bearing, int satellites) {
        // Coordinates are clamped before queueing: latitude to ±89, longitude to ±180 and altitude
        // to 0..360. For example, latitude 95 becomes 89 and altitude 500 becomes 360.
        latitude = Math.max(-89, Math.min(89, latitude));
        longitude = Math.max(-180, Math.min(180, longitude));
        altitude = Math.max(0, Math.min(360.0, altitude));
        // Copies are needed because the lambda can capture only effectively final locals.
        double finalLatitude = latitude;
        double finalLongitude = longitude;
        double finalAltitude = altitude;
        monitorHandler.post(() -> sendGpsUpdate(finalLatitude, finalLongitude, type,
                finalAltitude, accuracy, bearing, satellites));
    }

    private void sendGpsUpdate(double latitude, double longitude, byte type, double altitude, float accuracy, float bearing, int satellites) {
        final SmartCamConnection conn = this.connection;
        if (conn == null) {
            return;
        }
        // A fix with latitude or longitude exactly 0 is dropped, as is any update while
        // disconnected.
        if (latitude == 0 || longitude == 0) {
            return;
        }
        UpdateGPS.Request req = new UpdateGPS.Request(type, latitude, longitude,
                altitude, accuracy, bearing, satellites);
        conn.updateGPS(req);
    }

    @Override
    public final void refreshAssetConfig(final RefreshConfigSmartCamCallback callback) {
        monitorHandler.post(() -> refreshAssetConfigNow(callback));
    }

    private void refreshAssetConfigNow(final RefreshConfigSmartCamCallback callback) {
        SmartCamConnection conn = this.connection;
        AppLogger.getInstance(appContext).logToFile(
                "SmartCameraImpl",
                "refreshAssetConfig",
                "API called"
        );

        // Fails with code 0 when there is no connection, no running trip or no response; otherwise
        // the camera's isConfigUpdated selects success or its errorCode.
        if (conn == null || conn.getStatus().runningTripId == null) {
            AppLogger.getInstance(appContext).logToFile(
                    "SmartCameraImpl",
                    "refreshAssetConfig",
                    "SMART_CAM_NOT_CONNECTED"
            );
            if (callback != null) {
                callback.onConfigUpdateFailed(0);
            }
            return;
        }

        String assetId = PrefsStore.getAssetId(appContext);
        String fleetId = PrefsStore.getFleetId(appContext);
        RefreshAssetConfig.Response response =
                conn.refreshAssetConfig(new RefreshAssetConfig.Request(assetId, fleetId));

        new StringBuilder("updateConfig: $response is ")
            .append(response);

        if (response == null) {
            AppLogger.getInstance(appContext).logToFile(
                    "SmartCameraImpl",
                    "refreshAssetConfig",
                    "SMART_CAM_NOT_CONNECTED"
            );
            if (callback != null) {
                callback.onConfigUpdateFailed(0);
            }
            return;
        }

        AppLogger.getInstance(appContext).logToFile(
                "SmartCameraImpl",
                "refreshAssetConfig",
                "refresh complete, isConfigUpdated: " + response.isConfigUpdated +
                        ", errorCode: " + response.errorCode
        );

        if (callback != null) {
            if (response.isConfigUpdated) {
                callback.onConfigUpdated();
            } else {
                callback.onConfigUpdateFailed(response.errorCode);
            }
        }
    }

    @Override
    public final void sendData(final JSONObject data, final @Nullable Consumer<DeviceCamTransferData.Response> consumer) {
        monitorHandler.post(() -> sendDataNow(data, consumer));
    }

    private void sendDataNow(final JSONObject data, final Consumer<DeviceCamTransferData.Response> consumer) {
        final SmartCamConnection conn = this.connection;
        // Failure is reported only for a missing connection or null data. Otherwise success is
        // reported as soon as dataTransfer returns, stamped with the client's adjusted time.
        if (conn == null || data == null) {
            if (consumer != null) {
                consumer.accept(new DeviceCamTransferData.Response(SystemUtil.getAdjustedTime(), false));
            }
            return;
        }
        conn.dataTransfer(new JsonRecords.JsonEventRecord(data, SystemUtil.getAdjustedTime()));
        if (consumer != null) {
            consumer.accept(new DeviceCamTransferData.Response(SystemUtil.getAdjustedTime(), true));
        }
    }

    @Override
    final void startCalibrationInternal(@NonNull SurfaceView view, @Nullable LivePreviewCallback callback) {
        monitorHandler.post(() -> dispatchStartCalibration(view, callback));
    }

    private void dispatchStartCalibration(SurfaceView surfaceView, @Nullable LivePreviewCallback livePreviewCallback) {
        // The surface and callback are stored so applyPreview can restart the preview on later
        // status reports; the preview starts now if a connection exists.
        previewEnabled = true;
        previewView = surfaceView;
        previewCallback = livePreviewCallback;
        applyPreview();
    }

    private void applyPreview() {
        final SmartCamConnection conn = this.connection;
        if (conn != null) {
            conn.startLivePreview(previewView, previewCallback, configStore);
        }
    }

    @Override
    final void stopCalibrationInternal() {
        monitorHandler.post(this::clearPreview);
    }

    private void clearPreview() {
        // The stored state is cleared before stopping, so status reports no longer restart the
        // preview.
        previewEnabled = false;
        previewView = null;
        previewCallback = null;
        final SmartCamConnection conn = this.connection;
        if (conn != null) {
            conn.stopLivePreview();
        }
    }

    @Override
    public final String assetCameraType() {
        return "RIDECAM_PLUS";
    }

    final boolean isConnected() {
        // True from the moment joined() publishes a logged-in connection until a disconnect clears
        // it.
        return connection != null;
    }

    @Override
    final void stopRecorder() throws InterruptedException {
        final long startTime = SystemUtil.getAdjustedTime();
        final VpnServer vpnServer = this.vpnServer;
        if (vpnServer != null) {
            vpnServer.close();
        }
        //noinspection EmptyCatchBlock
        try {
            // Interrupting both looper threads is aimed at unblocking a task waiting
            // interruptibly, so the cleanup posted below can run.
            connectHandler.getLooper().getThread().interrupt();
        } catch (Exception e) {
        }
        //noinspection EmptyCatchBlock
        try {
            monitorHandler.getLooper().getThread().interrupt();
        } catch (Exception e) {
        }
        monitorHandler.post(this::onConnectionClosed);
        connectHandler.post(this::releaseResources);
        // Each thread releases one permit after running the cleanup task posted before it, so
        // acquire(2) returns only once onConnectionClosed and releaseResources have both run.
        // quitSafely then ends each looper after its already-due messages.
        Semaphore semaphore = new Semaphore(0);
        monitorHandler.post(semaphore::release);
        connectHandler.post(semaphore::release);
        semaphore.acquire(2);
        monitorHandler.getLooper().quitSafely();
        connectHandler.getLooper().quitSafely();
        AppLogger.getInstance(appContext).logToFile(
                "SmartCameraImpl",
                "handlerClose", "LMHandler blocked for:" + (SystemUtil.getAdjustedTime() - startTime)
        );
    }

    private void onConnectionClosed() {
        // Clearing the pending params and preview state keeps any task still queued from
        // restarting a trip or a preview.
        pendingTripParams = null;
        previewEnabled = false;
        EventReporter.reportEvent(new Callback.SmartCamConnectionClosedEvent());
    }

    private void releaseResources() {
        // Runs on the connect thread after initComponents, which was posted there earlier, so
        // client and wakeLock are set when onInit has run.
        client.shutdown();
        SystemUtil.releaseWakeLock(wakeLock);
        SmartCamConnection temp = connection;
        if (temp != null) {
            temp.close();
        }
        final SmartCamConnectionResetter tripMonitor = this.tripMonitor;
        if (tripMonitor != null) {
            tripMonitor.stop();
        }
    }
}
