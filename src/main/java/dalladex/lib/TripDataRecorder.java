/*
 * Records one driving trip. The constructor inserts the trip row, and the methods then turn
 * vision, sensor, location and external-request detections into trip events, optionally attaching
 * JPEG images, event videos and sensor bin files registered as file records. Each event builder
 * takes the next trip-wide index from eventCounter, and recordEvent stores it. Names in
 * violationEvents get extra handling: data is flushed first, priority is raised and an upload is
 * requested. Trip-level attributes are buffered in the inherited map and written to the database
 * in batches by commitTripAttributes. The camera player, location tracker and speed sign checker
 * come through setters and must be set before tripStarted and the event methods that dereference
 * them; tripEnded then closes the video recorder, writes final attributes and marks the trip row
 * finished.
 */
package dalladex.lib;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.dalladex.locee.PollResult;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripDataRecorder extends BaseDataRecorder {

    /**
     * Trip identifier stamped on every event index, generated file name, file record and trip
     * attribute row written by this recorder.
     */
    @NonNull
    private final String tripId;
    /**
     * Start parameters for the whole trip; media capture, EDVR, DVR and per-violation configs are
     * all read from here on each call rather than cached, except for the few values copied into
     * final fields below.
     */
    private final TripStartParameters parameters;
    private SdkInstance dallaDex;
    private ConnectionStatusProvider connectionStatus;
    private TripDistanceCalculator tripDistanceCalculator;
    /**
     * Source of per-trip event indices; getNextEventIndex increments before returning, so the
     * first event of a trip gets index 1 and indices are never reused, even when an event is later
     * dropped.
     */
    private AtomicInteger eventCounter;
    /**
     * Counter used only to make image file names unique within the trip; it is incremented when a
     * name is generated, so a failed save still consumes a number.
     */
    private AtomicInteger imageCounter;
    /**
     * Counter shared by addSensorData and captureEventVideo for sensor bin file names, so the two
     * paths never produce the same sensor file name in one trip.
     */
    private AtomicInteger sensorFileCounter;
    /**
     * Counter for event video file names; captureEventVideo takes one number for the primary video
     * and, for separate media, a second for the driver video, and generateEventVideo takes one for
     * its base name.
     */
    private AtomicInteger captureVideoCounter;
    DataAccessObject dao;
    TripDAO tripDao;
    LMFileDAO fileDAO;
    private RouteFileDAO routeFileDAO;
    /**
     * Copied from the ADAS parameters at construction; when true, image metadata reports half the
     * frame width and height, matching the JPEG writer built with the same flag.
     */
    private final boolean downscaleEventImage;
    /**
     * JPEG quality passed to the image writer and echoed as imageQuality in every image metadata
     * block.
     */
    private final int eventImageQuality;
    private FrameJpegWriter imageCreator;

    private int numOfSources;

    /**
     * Guards lastSpeedSignDetectionTimestamp inside shouldAnnounceSpeedSignDetection so two
     * detection threads cannot both pass the six-second check.
     */
    private final Object speedSignDetectionLock = new Object();
    private long lastSpeedSignDetectionTimestamp;
    private VideoRecorder videoRecorder;
    /**
     * When 1, the bitrate reported in event video metadata is halved; the value is also handed to
     * the video recorder and used to name the codec.
     */
    private int encodingFormat = 0;
    private EventAccumulator accDataStore;
    /**
     * Camera validation helper created in the constructor; while it reports usage not allowed, the
     * image, sensor file, event video and frame capture paths return without writing anything.
     */
    private @Nullable FleetCameraValidation assetManager;
    /**
     * Caps exception events per trip: writeExceptionEvent records only the first 10 and silently
     * drops the rest.
     */
    private final AtomicInteger exceptionCounter = new AtomicInteger(0);
    private final Trip trip;
    private SpeedSignViolationCheck speedSignViolationDetector;
    private CameraPlayer cameraPlayer;
    private LocationTracker locationTracker;
    /**
     * Last recorded stop sign detection event; sendStopSignViolated embeds its JSON in the
     * violation.
     */
    private Event stopSignEvent;
    /**
     * Starts at 0 and is incremented before use, so the first route file gets index 1; its final
     * value is reported as maxRouteFileIndex in the TripEnded event.
     */
    private AtomicInteger routeFileIndex = new AtomicInteger(0);
    private boolean isRightHandDriving;
    private boolean isSimulation;
    private String vehicleDutyType;
    /**
     * Receives stop sign and speed sign detections and decides whether an image will be captured
     * for them; the terminate methods below and tripEnded pass through to it.
     */
    private ConnectDeviceCam delayedImageCaptureExecutor;
    /**
     * Set by sendCalibrationVideoCaptured; once present, sendMountingStatusEvent attaches this
     * video record to the mountingStatus attribute.
     */
    private LMFileInfo calibrationFileInfo;

    /**
     * Event names for vision-based sign detections; the LOCEE variants below name detections
     * produced by sendLOCEESpeedSignDetectedEvent.
     */
    static final String TRAFFIC_STOP_SIGN_STRING = "Traffic-STOP-Sign";
    static final String TRAFFIC_SPEED_SIGN_STRING = "Traffic-Speed-Sign";

    static final String LOCEE_STOP_SIGN_STRING = "LOCEE-Traffic-STOP-Sign";
    static final String LOCEE_SPEED_SIGN_STRING = "LOCEE-Traffic-Speed-Sign";

    /**
     * Recording details captured ahead of time by stopSignViolationIncoming and consumed by
     * sendStopSignViolated; null until the first capture request.
     */
    private RecordedDetails lastStopSignDetails = null;
    /**
     * First speed sign events recorded since the last reset; sendSpeedSignViolationEvent embeds
     * one of them and then clears both, and captureImageForDetectedSpeedSign(false) also clears
     * both.
     */
    private Event adasDetectedSpeedSignEvent = null;
    private Event loceeDetectedSpeedSignEvent = null;

    /**
     * Builds the recorder and immediately inserts the trip row and its metadata row, so the trip
     * exists in the database before any event is recorded. The row starts unfinished with zero
     * distance and event count, the current adjusted time as start time and empty first and last
     * locations. All counters start at zero, so the first event index, image, sensor and video
     * numbers are each 1.
     */
    TripDataRecorder(@NonNull final String tripId, @NonNull final TripStartParameters parameters,
                     @NonNull DataFlusher recorderHost, final int numOfSources,
                     @NonNull SdkInstance dallaDex,
                     @NonNull ConnectionStatusProvider connectionStatus,
                     final int encodingFormat, AmbientConditionSource conditionSource) {
        super(dallaDex.getContext(), recorderHost);
        TAG = "TripDataRecorder";
        this.parameters = parameters;
        this.tripId = tripId;
        this.dallaDex = dallaDex;
        this.connectionStatus = connectionStatus;
        dao = AppDatabase.getDataAccessObject(context);
        tripDao = AppDatabase.getTripDao(context);
        fileDAO = AppDatabase.getLMFileDao(context);
        this.routeFileDAO = AppDatabase.getInstance(context).routeFileDao();
        this.eventCounter = new AtomicInteger(0);
        this.imageCounter = new AtomicInteger(0);
        this.sensorFileCounter = new AtomicInteger(0);
        this.captureVideoCounter = new AtomicInteger(0);
        this.numOfSources = numOfSources;
        this.encodingFormat = encodingFormat;
        this.tripDistanceCalculator = new TripDistanceCalculator();
        // The downscale flag and image quality are read here once and shared by the JPEG writer
        // and by getEventImageDetails, so the metadata always matches how images are written.
        this.downscaleEventImage = parameters.getAdasParameters().isDownscaleEventImage();
        this.eventImageQuality = parameters.getAdasParameters().getEventImageInternalQuality();
        this.imageCreator = new FrameJpegWriter(context,
                downscaleEventImage,
                parameters.getMediaInscriptionTimeZoneId(),
                eventImageQuality);
        this.delayedImageCaptureExecutor = new ConnectDeviceCam(context, this, conditionSource);
        // The stored preference is read with the asset configuration value as its default, and the
        // result is fixed for the rest of the trip.
        this.isRightHandDriving = PrefsStore.isRightHandDrive(context, parameters.getAssetConfiguration().isRightHandDrive());
        this.trip = new Trip.Builder().setTripId(tripId)
                .setRequestId(parameters.getRequestId())
                .setUpdateIndex(0)
                .setDeviceId(SystemUtil.getDeviceId(context))
                .setClientDeviceId(parameters.getClientDeviceId())
                .setAssetId(parameters.getAssetId())
                .setFleetId(parameters.getFleetId())
                .setCameraType(parameters.getCameraType())
                .setDriverId(parameters.getDriverId())
                .setTripDistance(0)
                .setTripStartTime(SystemUtil.getAdjustedTime())
                .setTripStopTime(null)
                .setDvr(parameters.isEnableDVR())
                .setEventCount(0)
                .setIgnitionId(parameters.getIgnitionId())
                .setIgnitionTripIndex(parameters.getIgnitionTripIndex())
                .setEdvr(parameters.isEnableEDVR())
                .setFinished(false)
                .setTimeZoneOffset(parameters.getTimeZoneOffset())
                .setSourceCount(numOfSources)
                .setCollageMode(SystemUtil.resolveMode(numOfSources))
                .setRecorderFrameRate(getADASParamaters().getRecorderFrameRate())
                .setVersionName("4.0.0")
                .setVersionCode(70021)
                .setTimeLapse(parameters.isEnableTimeLapseVideo())
                .setDutyType(getADASParamaters().getVehicleDutyTypeString())
                .setPackages(parameters.getPackageJSONArrayString())
                .setMetadata(parameters.getAssetMetadataJSONObjectString())
                .setDidStartTripAutomatically(parameters.isDidStartTripAutomatically())
                .setFirstLocation(new LMLocation())
                .setLastLocation(new LMLocation())
                .setTimeZoneID(parameters.getTimeZoneId())
                .setNotificationToken(PushyTokenManager.resetDevTokenAndGetToken(context))
                .setRidecamPlusPlan(parameters.getRidecamPlusPlan())
                .createTrip();
        // The trip row is inserted before its metadata row and before linking starts, so the trip
        // exists when anything later refers to it by id.
        tripDao.insert(trip);
        tripDao.insertTripMetadata(new TripMetadata(trip.tripId, true, parameters.isEnableContinuousUpdate()));
        this.vehicleDutyType = parameters.getAdasParameters().getVehicleDutyTypeString();

        assetManager = new FleetCameraValidation(context, this);
        this.videoRecorder = new VideoRecorder(context, this, encodingFormat);

        // Paired with EventReporter.stopLinking in tripEnded.
        EventReporter.startLinking(trip);
    }

    /**
     * Must be called before tripStarted to take effect, because isSimulation is written as a trip
     * attribute only in setTripStartAttributes.
     */
    void setSimulation(boolean simulation) {
        this.isSimulation = simulation;
    }

    int getNumberOfSources() {
        return numOfSources;
    }

    boolean isRightHandDriving() {
        return isRightHandDriving;
    }

    EventAccumulator getAccDataStore() {
        return accDataStore;
    }

    void setAccDataStore(EventAccumulator dataStore) {
        this.accDataStore = dataStore;
    }

    void setCameraPlayer(CameraPlayer cameraPlayer) {
        this.cameraPlayer = cameraPlayer;
    }

    void setSpeedSignViolationDetector(SpeedSignViolationCheck speedSignViolationDetector) {
        this.speedSignViolationDetector = speedSignViolationDetector;
    }

    void setLocationTracker(LocationTracker locationTracker) {
        this.locationTracker = locationTracker;
    }

    String getTripId() {
        return tripId;
    }

    Trip getTrip() { return trip; }

    float getTripDistance() {
        return tripDistanceCalculator.getTripDistance();
    }

    ADASParameters getADASParamaters() {
        return parameters.getAdasParameters();
    }

    TripStartParameters getTripStartParameters() {
        return parameters;
    }

    /**
     * Starts the video recorder on the camera player's encoded buffer, so setCameraPlayer must
     * have been called first. Start attributes are committed before the TripStarted event is
     * recorded, and an upload is requested afterwards so the start event and attributes go out
     * together.
     */
    void tripStarted() {
        videoRecorder.start(cameraPlayer.getEncodedVideoBuffer(), cameraPlayer.getRecorderFrameRate());
        if (assetManager != null) {
            assetManager.startValidation();
        }
        setTripStartAttributes();
        recordEvent(getNextTripEventBuilder("TripStarted")
                .makePublic(Callback.TripStartedEvent.class)
                .addAttribute("packages", parameters.getPackages())
                .addAttribute("requestId", parameters.getRequestId())
                .addAttribute("params", parameters.toJsonNode())
                .addAttribute("internalSpaceUsedByDVR", AdasEngine.getInternalUsedSpace(context))
                .addAttribute("externalSpaceUsedByDVR", AdasEngine.getExternalUsedSpace(context))
                .addAttribute("internalSpaceAvailableForDVR", AdasEngine.getInternalAvailableSpace(context))
                .addAttribute("externalSpaceAvailableForDVR", AdasEngine.getExternalAvailableSpace(context))
        );
        pushTripDataToCloud();
    }

    /**
     * Gathers all start-of-trip attributes into the attribute map and writes them in one batch
     * with commitTripAttributes at the end, instead of waiting for checkSize to decide.
     */
    private void setTripStartAttributes() {
        setAttribute("closed", false);
        setAttribute("driverName", parameters.getDriverName());
        setAttribute("uploadAllDVRData", parameters.shouldUploadAllDVRData());
        setAttribute("timeLapseConsent", parameters.isEnableTimeLapseVideo());
        setAttribute("backendBaseURL", SensorFusion.getApiBaseUrl(context));
        setAttribute("debugMediaDataTransfer", SystemUtil.transferLevelName(parameters.getDebugMediaDataTransfer()));
        setAttribute("staticIPForDVR", PrefsStore.getBoolean(context, "static_ip_for_dvr"));
        setAttribute("division", parameters.getHomeLocationId());
        setAttribute("isSimulation", isSimulation);
        setAttribute("mp4GenDuringTrip", CaptureUtils.canRecordDuringTrip(context));
        setAttribute("dataCaptureMode", PrefsStore.getInt(context, "connection_mode", 2));
        setAttribute("dataExpiryDays", PrefsStore.getInt(context, "data_expiry_days"));
        setAttribute("continuousUpdate", parameters.isEnableContinuousUpdate());
        setAttribute("isRightHandDrive", isRightHandDriving());
        Map<String, String> customTripAttributes = parameters.getCustomTripAttributes();
        for (Map.Entry<String, String> entry : customTripAttributes.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Both key and value must be 1 to 20 characters of letters, digits, underscore, space
            // or hyphen; for example key "route 7" with value "north" is kept as
            // customTripParams.route 7, while a value of "a.b" or an empty value skips that entry.
            if (!key.matches("[a-zA-Z0-9_ -]{1,20}") || !value.matches("[a-zA-Z0-9_ -]{1,20}")) {
                continue;
            }
            setAttribute("customTripParams." + key, value);
        }
        setAllDeviceAttributes();
        setAttribute("uploadLogic",
                PrefsStore.getBoolean(context, "upload_logic_enabled"));
        setAttribute("regionId", PrefsStore.getInt(context, "region_id", 0));
        // Estimates boot time as adjusted wall time minus time since boot; for example 1,000,000
        // ms minus 400,000 ms gives 600,000 ms. The max with 0 keeps a negative estimate from
        // being formatted.
        long lastBootTime = SystemUtil.getAdjustedTime() - SystemClock.elapsedRealtime();
        String lastBootTimeIso = TimeFormats.formatIso(Math.max(0, lastBootTime));
        setAttribute("lastRebootTime", lastBootTimeIso);
        // These format versions match the routeFileVersion metadata written in addRouteFile and
        // the accBinFileVersion metadata written in insertACCFile.
        setAttribute("routeFileVersion", 4);
        setAttribute("accBinFileVersion", 5);
        setAttribute("disableMediaInscription", PrefsStore.getBoolean(context, "disable_media_inscription"));
        setAttribute("inscriptionDateFormat", PrefsStore.getMediaInscriptionDateFormat(context));
        setSDKInfo();
        // The battery snapshot is taken with the start prefix here and with the end prefix in
        // tripEnded, so both readings land as separate attributes on the same trip.
        setBatteryStatus("device.battery.start");
        commitTripAttributes();
    }

    /**
     * Writes device identity and build fields as device.* attributes; device.imei uses the same
     * device id that the constructor stored on the trip row.
     */
    private void setAllDeviceAttributes(){
        String deviceValue = SystemUtil.getDeviceModel();
        setAttribute("device.os", "Android");
        setAttribute("device.imei", SystemUtil.getDeviceId(context));
        setAttribute("device.simSerialNumber", SystemUtil.getSimSerialHash(context));
        setAttribute("device.androidID", SystemUtil.getAndroidIdHash(context));
        setAttribute("device.osVersion", Build.VERSION.SDK_INT);
        setAttribute("device.model", deviceValue);
        setAttribute("device.name", Build.MODEL);
        setAttribute("device.manufacturer", Build.MANUFACTURER);
        setAttribute("device.board", Build.BOARD);
        setAttribute("device.brand", Build.BRAND);
        setAttribute("device.hardware", Build.HARDWARE);
        setAttribute("device.industrialDesign", Build.DEVICE);
        setAttribute("device.buildIdString", Build.DISPLAY);
        setAttribute("device.deviceSubVariant", SystemUtil.getDeviceProfile().getSubVariant());
        // Uptime since boot at trip start, as a long; commitTripAttributes stores longs with type
        // code 0.
        setAttribute("device.deviceUptime", SystemClock.uptimeMillis());
        setAdditionalParamsForSmartcam();
    }

    /**
     * Only for a device profile of type LteNetworkType, writes three device attributes with null
     * values; commitTripAttributes stores a null as an empty string with type code 0.
     */
    void setAdditionalParamsForSmartcam() {
        if(SystemUtil.getDeviceProfile() instanceof LteNetworkType) {
            SystemUtil.getDeviceProfile();
            setAttribute("device.mcuVersion", (String) null);
            setAttribute("device.wiggleValue", (String) null);
            setAttribute("device.fpgaVersion", (String) null);
        }
    }

    /**
     * Persists the current distance and adjusted time on the trip row, then flushes the video
     * recorder and the inherited flushable. The distance is cast to int, so 12.9 is stored as 12.
     * recordEvent calls this before each violation event and addRouteFile calls it before each
     * upload request.
     */
    @Override
    public void flushData(MetricsRecorder target) {
        long s = SystemUtil.getAdjustedTime();
        int distance = (int) tripDistanceCalculator.getTripDistance();
        tripDao.updateDistanceAndTime(tripId, distance, s);
        if (videoRecorder != null) {
            videoRecorder.flushData(this);
        }
        dataFlushable.flushData(target);
        long e = SystemUtil.getAdjustedTime();
        new StringBuilder().append("data flush took:").append(e - s).append("ms");
    }

    /**
     * Adds a known delta directly, while onNewLocation lets the calculator derive the delta from
     * consecutive locations; both feed the same total read by getTripDistance.
     */
    void incrementTripDistance(float deltaInKm) {
        tripDistanceCalculator.incrementTripDistance(deltaInKm);
    }

    void onNewLocation(LMLocation location) {
        tripDistanceCalculator.updateDistanceBasedOnNewLocation(location);
    }

    /**
     * Account and camera validation results are reported with a debug code and recorded as events;
     * insertAndReportEvent assigns the trip index when the builder is not yet a trip event.
     */
    void sendAccountValidatedEvent() {
        insertAndReportEvent(-9005, "AccountValidated");
    }

    /**
     * Resets the recorder's event state for the new stream, records the camera serial as a trip
     * attribute and hands it to the validation helper when present.
     */
    void streamingStarted(String cameraSerialId) {
        videoRecorder.resetEventState();
        setAttribute("cameraSerialId", cameraSerialId);
        if (assetManager != null) {
            assetManager.setCameraId(cameraSerialId);
        }
    }

    /**
     * This builder is not made a trip event here, so recordEvent assigns the next trip index when
     * it stores it.
     */
    void sendInvalidUsageEvent(int code) {
        Event.EventBuilder b = new Event.EventBuilder(context, "AccountInvalidated")
                .addAttribute("HTTPStatus", code);
        insertAndReportEvent(-9003, b);
    }

    void sendUnableToValidateEvent(int code) {
        Event.EventBuilder b = new Event.EventBuilder(context, "UnableToValidateAccount")
                .addAttribute("HTTPStatus", code);
        insertAndReportEvent(-9001, b);
    }

    void sendValidCameraEvent(String cameraId) {
        Event.EventBuilder b = new Event.EventBuilder(context, "ValidatedCamera")
                .addAttribute("cameraSerialId", cameraId);
        insertAndReportEvent(-9006, b);
    }

    void sendUnableToValidateCameraEvent(int code) {
        insertAndReportEvent(-9002, "UnableToValidateCamera");
    }

    void sendInvalidCameraEvent(int code, String cameraSerialId) {
        Event.EventBuilder builder = new Event.EventBuilder(context, "InvalidCamera")
                .addAttribute("cameraSerialId", cameraSerialId)
                .addAttribute("HTTPStatus", code);
        insertAndReportEvent(-9004, builder);
    }

    /**
     * Unwraps the raw frame held by the config holder; when no frame is held, nulls are passed,
     * addImage stores no image and the event is still recorded without one.
     */
    void sendFRImageForTripCaptured(StreamConfigHolder configHolder, PoseDetector.Pose pose) {
        RawFrame frame = configHolder.getRawFrame();
        sendFRImageForTripCaptured(frame != null ? frame.data : null, frame != null ? frame.info : null,
                configHolder.config.blobDetails, pose);
    }

    /**
     * Returns null on interruption after restoring the thread's interrupt flag, so callers that
     * cannot throw InterruptedException can still let the interrupt be seen further up.
     */
    @Nullable
    private CameraPlayer.GetFrameResult getDriverFrameOrNull() {
        try {
            return getCurrentFrame("driver", "road");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * Records an FR-Driver-Image event with the given frame and, when an image file was stored,
     * publishes it as the sampleDriverImage trip attribute. The event's priority follows the
     * force-push setting for violations.
     */
    void sendFRImageForTripCaptured(byte[] image, FrameInfo frameInfo, @Nullable int[] faceCoordinates, PoseDetector.Pose pose){
        Event.EventBuilder eventBuilder = getNextTripEventBuilder("FR-Driver-Image");
        eventBuilder.setPriority(getADASParamaters().getForcePushViolationsToCloud());
        LMFileInfo mediaFile = addImage(eventBuilder, "fr_driver_image", image,
                frameInfo, "driver", null, 0, "");

        // A non-null coordinate array means a face was found; in that case pose is dereferenced,
        // so callers must pass a pose along with coordinates.
        if (faceCoordinates != null) {
            eventBuilder.addAttribute("pose", pose.toString());
            eventBuilder.addAttribute("isFaceDetected", true);
        } else {
            eventBuilder.addAttribute("isFaceDetected", false);
        }
        if (frameInfo != null) {
            eventBuilder.setLocation(frameInfo.location);
        }
        // The sample image attributes are set only when an image record exists, so a trip keeps
        // its previous sample when capture is disabled or the frame is missing.
        if(mediaFile != null){
            JSONObject object = new JSONObject();
            try {
                object.put("fileName", mediaFile.fileName);
                object.put("fileType", "violationMedia");
                object.put("regionId",  PrefsStore.getInt(context, "region_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (faceCoordinates != null) {
                setAttribute("sampleDriverImageFaceCoordinates", getFaceCoordinatesObject(faceCoordinates));
            }
            setAttribute("sampleDriverImage", object);
        }

        recordEvent(eventBuilder);
    }


    /**
     * Expects at least four entries ordered top-left x, top-left y, bottom-right x, bottom-right
     * y.
     */
    private JSONObject getFaceCoordinatesObject(int [] coordinates) {
        JSONObject attributeObject = new JSONObject();
        try {
            attributeObject.put("topLeftX", coordinates[0]);
            attributeObject.put("topLeftY", coordinates[1]);
            attributeObject.put("bottomRightX", coordinates[2]);
            attributeObject.put("bottomRightY", coordinates[3]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attributeObject;
    }

    /**
     * Requests a short side-by-side clip spanning one second before and one second after now, then
     * records a Calibration event for it. Returns null without recording anything when media
     * capture is enabled but no video name came back; otherwise returns the recorded event.
     */
    Event sendCalibrationVideoCaptured(LMLocation location) {
        EventViolationConfig config = EventViolationConfig
                .builder()
                .setViolationMediaFlag(true)
                .setPastDuration(1.0f)
                .setFutureDuration(1.0f)
                .setResolutionId(1)
                .setQuality(10)
                .setMediaType("sideBySide")
                .setEnableForEDVR(false)
                .build();
        RecordedDetails recordedDetails = new RecordedDetails();
        captureEventVideo(recordedDetails, "calibration", config, null, -1);
        String videoFileName = recordedDetails.primaryVideoFileName;
        if (parameters.isMediaCaptureEnabled()
                && SystemUtil.isNullOrEmpty(videoFileName)) {
            return null;
        }

        Event.EventBuilder eventBuilder = getNextTripEventBuilder("Calibration")
                .makePublic(Callback.DummyVideoCapturedEvent.class)
                .setLocation(location);

        if (videoFileName != null) {
            // Maps the config's media type to a file source label; for separate media the primary
            // file is labelled as the road camera because getSourceType returns null for separate.
            String type = SystemUtil.resolveLabel(config.getMediaType(), numOfSources);
            String altType = SystemUtil.resolveLabelAlt(config.getPictureInPictureType(), numOfSources);
            String mediaSourceType = getSourceType(type, altType);
            if (type.equals("separate")) {
                mediaSourceType = getSourceType("road", null);
            }
            // Kept so sendMountingStatusEvent can link this calibration video to the mounting
            // result later in the trip.
            calibrationFileInfo = insertNewVideoFileInfo(eventBuilder, videoFileName, 0, mediaSourceType, config);
        }
        if (!SystemUtil.isNullOrEmpty(recordedDetails.accFileName)) {
            insertACCFile(eventBuilder, recordedDetails.accFileName, null);
        }
        // Rewrites the recorder's row for this capture with the event's index, so the produced
        // video is tied to the Calibration event.
        AppDatabase.getDataAccessObject(context).updateEventIndex(eventBuilder.getIndex(), recordedDetails.eventRowIds[0]);
        return recordEvent(eventBuilder);
    }

    /**
     * Computes mounting pitch and roll from averaged accelerometer values and stores them as the
     * mountingStatus attribute. acc[0] is the sample count, and fewer than 30,000 samples means
     * nothing is written. Example: acc = {30000, -9.8, 0, 0} gives roll atan2(9.8, 0) = 90 degrees
     * and pitch atan2(0, 9.8) = 0, so mounting is good. acc = {30000, 0, 0, 9.8} gives roll 0,
     * which is 90 away from 90 and is flagged.
     */
    void sendMountingStatusEvent(float[] acc) {
        if (acc[0] < 30*1000) {
            return;
        }
        float xyMagnitude = (float) Math.sqrt(acc[1]*acc[1]+acc[3]*acc[3]);
        float pitch = -1.0f*acc[2];
        float roll = -1.0f*acc[1];
        float pitchDegrees = Math.round(Math.toDegrees(Math.atan2(pitch, xyMagnitude)));
        float rollDegrees = Math.round(Math.toDegrees(Math.atan2(roll, acc[3])));

        // High mounting means pitch beyond 15 degrees either way; the roll check flags any roll
        // more than 15 degrees away from plus or minus 90.
        boolean highMountingDetected = Math.abs(pitchDegrees) > 15;
        boolean leftHandDrivingDetected = Math.abs(90 - Math.abs(rollDegrees)) > 15;
        // When roll is below -90 and the profile allows slack, the tolerance widens to 65; for
        // example a roll of -140 is 50 away from 90, so it is flagged normally but not with slack.
        if (rollDegrees < -90) {
            if (SystemUtil.getDeviceProfile().isAdditionalSlackEnabled()) {
                leftHandDrivingDetected = Math.abs(90 - Math.abs(rollDegrees)) > 65;
            }
        }
        boolean badMountingDetected = highMountingDetected || leftHandDrivingDetected;
        if (badMountingDetected) {
            EventReporter.reportEvent(-201);
        }
        JSONObject mountingStatus = new JSONObject();
        try {
            mountingStatus.put("pitch", pitchDegrees);
            mountingStatus.put("roll", rollDegrees);
            mountingStatus.put("enableAdditionalSlackForBadMounting", SystemUtil.getDeviceProfile().isAdditionalSlackEnabled());
            mountingStatus.put("isBadMounting", badMountingDetected);
            mountingStatus.put("numOfSamples", acc[0]);
            if (calibrationFileInfo != null) {
                JSONArray mediaFiles = new JSONArray();
                JSONObject object = new JSONObject();
                object.put("source", calibrationFileInfo.sourceType);
                object.put("mediaFileIndex", calibrationFileInfo.fileIndex);

                JSONObject file = new JSONObject();
                file.put("fileName", calibrationFileInfo.fileName);
                file.put("fileType", "violationMedia");
                file.put("regionId",  PrefsStore.getInt(context, "region_id"));

                object.put("mediaFile", file);
                mediaFiles.put(object);
                mountingStatus.put("mediaFiles", mediaFiles);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAttribute("mountingStatus", mountingStatus);
    }

    /**
     * Passes the terminate flag through to the delayed capture executor and returns its result.
     */
    String captureImageForDetectedSTOPSign(boolean terminate) {
        return delayedImageCaptureExecutor.terminateStopSign(terminate);
    }

    /**
     * A call with terminate false also clears both remembered speed sign events, so the next
     * detection becomes the one embedded in a later violation.
     */
    String captureImageForDetectedSpeedSign(boolean terminate) {
        if (!terminate) {
            this.adasDetectedSpeedSignEvent = null;
            this.loceeDetectedSpeedSignEvent = null;
        }
        return delayedImageCaptureExecutor.terminateSpeedSign(terminate);
    }

    /**
     * Convenience overload that stores the image without a watermark and ignores the returned
     * record.
     */
    void addImage(Event.EventBuilder eventBuilder, String imageType,
                  byte[] frame, FrameInfo frameInfo, String source, String altType, int index) {
        addImage(eventBuilder, imageType, frame, frameInfo, source, altType, index, "");
    }

    /**
     * Writes the frame as a JPEG named by getImageFileName and registers it on the event. Returns
     * null, with no file kept, when media capture is off, usage is not allowed, the frame or its
     * info is missing, or registration fails. If registration fails after the file was written,
     * the file is deleted so no unregistered image stays on disk.
     */
    @Nullable
    LMFileInfo addImage(Event.EventBuilder eventBuilder, String imageType,
                  @Nullable byte[] frame, @Nullable FrameInfo frameInfo,
                        String source, String altType, int index, String watermarkText) {
        if (!parameters.isMediaCaptureEnabled()) {
            return null;
        }
        if (assetManager != null && assetManager.isUsageAllowed() == false) {
            return null;
        }
        if (frame == null || frameInfo == null) {
            return null;
        }
        String imageName = getImageFileName(imageType);
        File file = imageCreator.saveFrame(imageName, frame, frameInfo, watermarkText);
        LMFileInfo mediaFile = addImage(eventBuilder, file, frameInfo, source, altType, index);
        if (mediaFile == null) {
            if (file != null && file.exists()) {
                file.delete();
            }
            return null;
        } else {
            return mediaFile;
        }
    }

    /**
     * Registers an already written image as a media file of the event and stores the record. Media
     * capture and usage are checked again because this path can be reached with a file produced
     * elsewhere.
     */
    @Nullable
    private LMFileInfo addImage(Event.EventBuilder eventBuilder, File file, @Nullable FrameInfo frameInfo,
                      String source, String altType, int index) {
        if (!parameters.isMediaCaptureEnabled()) {
            return null;
        }
        if (assetManager != null && assetManager.isUsageAllowed() == false) {
            return null;
        }
        if (file == null || frameInfo == null) {
            return null;
        }
        // Images on events named in violationEvents are typed violationMedia and all others
        // debugMedia; this typing is repeated for videos and delayed captures.
        String type = violationEvents.contains(eventBuilder.getName()) ?
                "violationMedia" : "debugMedia";
        String mediaSourceType = getSourceType(source, altType);
        ObjectNode metadata = getEventImageDetails(frameInfo, source, altType, true);
        LMFileInfo finfo = new LMFileInfo.Builder(context)
                .setTrip(trip, eventBuilder.getIndex(), "mediaFiles")
                .setFile(file, "image/jpeg", type)
                .setFileSource(mediaSourceType)
                .setFileIndex(index)
                .setAllToMetadata(metadata)
                .build();
        eventBuilder.setImageFile(finfo, metadata);
        new StringBuilder().append("addImage: inserting image for event - ").append(eventBuilder.getName());
        fileDAO.insertOrReplaceFileInfo(finfo);
        return finfo;
    }

    /**
     * Builds a unique image name from type, trip, image counter and time, for example
     * eventImage_stop_sign_<tripId>_3_<time>. No extension is added here; the JPEG writer and
     * delayed capture add their own.
     */
    String getImageFileName(String imageType) {
        return "eventImage_" + imageType + "_"+ tripId + "_"
                + imageCounter.incrementAndGet() + "_" + SystemUtil.getAdjustedTime();
    }

    /**
     * Dumps the accumulated sensor data into a new bin file and attaches it to the event. Nothing
     * happens when media capture is off, usage is not allowed, no accumulator has been set or the
     * dump returns no file.
     */
    private void addSensorData(Event.EventBuilder eventBuilder, String sensorDataType) {
        if (!parameters.isMediaCaptureEnabled()) {
            return;
        }
        if (assetManager != null && assetManager.isUsageAllowed() == false) {
            return;
        }

        if (accDataStore == null) {
            return;
        }
        String fileName = "sensorData_" + sensorDataType + "_" + tripId +
                "_" + sensorFileCounter.incrementAndGet() + "_" + SystemUtil.getAdjustedTime();
        File sensorDataFile = accDataStore.dumpEventFile(fileName);
        if (sensorDataFile == null) {
            return;
        }
        insertACCFile(eventBuilder, sensorDataFile.getName(), sensorDataFile.getAbsolutePath());
    }

    /**
     * Convenience overload with an empty watermark.
     */
    String addEventVideo(Event.EventBuilder eventBuilder, String sourceId, EventViolationConfig violationConfig) {
        return addEventVideo(eventBuilder, sourceId, violationConfig, "");
    }

    /**
     * Asks the video recorder to capture an event clip and fills eventProps with the generated
     * sensor, primary and, for separate media, secondary video names. Capture happens only when
     * media capture is on, usage is allowed, a recorder exists and the config wants violation
     * media or the trip and config both enable EDVR. When skipped, eventProps keeps its names
     * unset, which callers use as the failure signal.
     */
    void captureEventVideo(RecordedDetails eventProps, String sourceId, EventViolationConfig violationConfig, String watermark, int indexRegID) {
        if (!parameters.isMediaCaptureEnabled()) {
            return;
        }
        if (assetManager != null && assetManager.isUsageAllowed() == false) {
            return;
        }
        boolean enableForEDVR = parameters.isEnableEDVR()
                && violationConfig.getEnableForEDVR();
        boolean violationMediaFlag = violationConfig.getViolationMediaFlag();
        boolean enableFlag = parameters.isMediaCaptureEnabled() && (violationMediaFlag || enableForEDVR);

        if (videoRecorder == null || enableFlag == false) {
            return;
        }
        // Both names are fixed before the recorder is asked, so callers can register file records
        // under them before the files exist.
        String accFileName = "sensorData_" + sourceId + "_" + tripId +
                "_" + sensorFileCounter.incrementAndGet() + "_" + SystemUtil.getAdjustedTime();
        String videoFileName = "eventVideo_" + sourceId + "_" + tripId +
                "_" + captureVideoCounter.incrementAndGet() + "_" + SystemUtil.getAdjustedTime();
        eventProps.accFileName = accFileName;
        eventProps.primaryVideoFileName = videoFileName;
        String mediaType = SystemUtil.resolveLabel(violationConfig.getMediaType(), numOfSources);
        // Separate media produces two files, so a second video counter value is taken for the
        // driver video name.
        if (mediaType.equals("separate")) {
            eventProps.secondaryVideoFileName = "eventVideo_" + sourceId + "_" + tripId +
                    "_" + captureVideoCounter.incrementAndGet() + "_" + SystemUtil.getAdjustedTime();
        }
        new StringBuilder().append("captureEventVideo: create event for ").append(eventProps.toString()).append(" : tag: ").append(sourceId);
        videoRecorder.captureEvent(eventProps, violationConfig, watermark, PrefsStore.getMetrics(context), indexRegID, numOfSources);
    }

    /**
     * Captures a clip for the event and returns the primary video name, or null when nothing was
     * captured. File records are attached only when the config's violation media flag is set; a
     * clip captured only for EDVR returns its name without any record on the event.
     */
    String addEventVideo(Event.EventBuilder eventBuilder, String sourceId,
                         EventViolationConfig violationConfig, String watermark) {
        RecordedDetails eventProps = new RecordedDetails();
        captureEventVideo(eventProps, sourceId, violationConfig, watermark, eventBuilder.getIndex());
        if (SystemUtil.isNullOrEmpty(eventProps.primaryVideoFileName)) {
            return null;
        }
        if (violationConfig.getViolationMediaFlag()) {
            String mediaType = SystemUtil.resolveLabel(violationConfig.getMediaType(), numOfSources);
            String altType = SystemUtil.resolveLabelAlt(violationConfig.getPictureInPictureType(), numOfSources);
            String mediaSourceType = getSourceType(mediaType, altType);
            // For separate media, index 0 is labelled as the road video and index 1 as the driver
            // video.
            if (mediaType.equals("separate")) {
                mediaSourceType = getSourceType("road", null);
            }
            insertNewVideoFileInfo(eventBuilder, eventProps.primaryVideoFileName, 0, mediaSourceType, violationConfig);
            if (mediaType.equals("separate")) {
                mediaSourceType = getSourceType("driver", null);
                insertNewVideoFileInfo(eventBuilder, eventProps.secondaryVideoFileName, 1, mediaSourceType, violationConfig);
            }
            if (!SystemUtil.isNullOrEmpty(eventProps.accFileName)) {
                insertACCFile(eventBuilder, eventProps.accFileName, null);
            }
        }
        return eventProps.primaryVideoFileName;
    }

    /**
     * Creates and stores an mp4 file record for the event under a name that may not be written
     * yet, and attaches it with the derived video metadata.
     */
    LMFileInfo insertNewVideoFileInfo(Event.EventBuilder eventBuilder, @NonNull String videoFileName,
                                  int videoIndex, String sourceType, EventViolationConfig violationConfig) {
        ObjectNode metadata = getEventVideoDetails(violationConfig);
        String type = violationEvents.contains(eventBuilder.getName()) ?
                "violationMedia" : "debugMedia";
        LMFileInfo finfo = new LMFileInfo.Builder(context)
                .setFile(videoFileName, "video/mp4", type)
                .setTrip(trip, eventBuilder.getIndex(), "mediaFiles")
                .setFileSource(sourceType)
                .setFileIndex(videoIndex)
                .setAllToMetadata(metadata)
                .build();
        eventBuilder.setVideoFile(finfo, metadata);
        fileDAO.insertOrReplaceFileInfo(finfo);
        return finfo;
    }

    /**
     * Derives the reported video size and bitrate from the config. Side by side doubles width and
     * bitrate, picture in picture raises bitrate by 20 percent and records the minor view, and
     * encoding format 1 halves the result rounding up. Example: 1,000,000 bps as picture in
     * picture gives 1,200,000, and with format 1 gives 600,000.
     */
    private ObjectNode getEventVideoDetails(EventViolationConfig violationConfig) {
        ObjectNode metadata = new ObjectNode(JsonNodeFactory.instance);
        String mediaType = SystemUtil.resolveLabel(violationConfig.getMediaType(), numOfSources);

        int bitrate = violationConfig.getBitrate();
        int[] dimensions = CaptureUtils.resolutionDimensions(violationConfig.getResolutionId());
        String pipType = null;
        boolean isSBS = mediaType.equals("sideBySide");
        boolean isPIP = mediaType.equals("pictureInPicture");
        if (isSBS) {
            dimensions[0] = 2 * dimensions[0];
            bitrate = 2 * bitrate;
        } else if (isPIP) {
            bitrate = (int) (1.2f * bitrate);
            pipType = SystemUtil.resolveLabelAlt(violationConfig.getPictureInPictureType(), numOfSources);
        }
        if (encodingFormat == 1) {
            bitrate = (int) Math.ceil(0.5f * bitrate);
        }
        metadata.put("videoWidth", dimensions[0]);
        metadata.put("videoHeight", dimensions[1]);
        metadata.put("videoBitrate", bitrate);
        metadata.put("videoQuality", violationConfig.getQuality());
        metadata.put("videoType", mediaType);
        if (pipType != null) {
            metadata.put("videoPiPType", pipType);
        }
        metadata.put("codec_type", SystemUtil.codecName(encodingFormat));
        return metadata;
    }

    /**
     * Reports the stored image size, halved when downscaling, so a 1920x1080 frame is reported as
     * 960x540. imageCaptureState FULL is added only when sentToCloud is true, which leaves delayed
     * captures without it.
     */
    private ObjectNode getEventImageDetails(@Nullable FrameInfo frameInfo, String source,
                                          @Nullable String altType, boolean sentToCloud) {
        ObjectNode metadata = new ObjectNode(JsonNodeFactory.instance);
        if (frameInfo != null) {
            int width = downscaleEventImage ? (frameInfo.width / 2) : frameInfo.width;
            int height = downscaleEventImage ? (frameInfo.height / 2) : frameInfo.height;
            metadata.put("imageWidth", width);
            metadata.put("imageHeight", height);
        }
        metadata.put("imageQuality", eventImageQuality);
        metadata.put("imageType", source);
        if (altType != null) {
            metadata.put("imagePiPType", altType);
        }
        if (sentToCloud) {
            metadata.put("imageCaptureState", "FULL");
        }
        return metadata;
    }

    /**
     * Registers a sensor bin file for the event and attaches it; the path may be null when the
     * file is named before it is written, as for captured event clips.
     */
    void insertACCFile(@NonNull Event.EventBuilder eventBuilder,
                               @NonNull String accFileName, @Nullable String accFilePath) {
        LMFileInfo finfo = new LMFileInfo.Builder(context)
                .setFile(accFileName, accFilePath, "dalladex/acc",
                        "eventBinFiles")
                .setTrip(trip, eventBuilder.getIndex(), "eventBinFilename")
                .addMetadata("accBinFileVersion", "5")
                .build();
        fileDAO.insertOrReplaceFileInfo(finfo);
        eventBuilder.setBinFile(finfo);
    }

    /**
     * True only when trip media capture is on, usage is allowed or no validation helper exists,
     * and the given violation flag is set; passed to the delayed capture executor so it knows
     * whether it may write an image.
     */
    boolean getCanCaptureMediaFlag(boolean violationMediaFlag) {
        boolean canCaptureMedia = parameters.isMediaCaptureEnabled()
                && (assetManager == null || assetManager.isUsageAllowed()) && violationMediaFlag;
        return canCaptureMedia;
    }

    /**
     * Records a stop sign detection and keeps it in stopSignEvent for the violation that may
     * follow. frameInfo and blobDetails are dereferenced directly, so neither may be null.
     */
    void sendStopSignDetected(String frameTimeStamp, byte[] frame,
                              FrameInfo frameInfo, float validSpeed,
                              int[] blobDetails, int[] coordinates,
                              boolean violationRunning) {
        Event.EventBuilder eventBuilder = getNextTripEventBuilder(TRAFFIC_STOP_SIGN_STRING)
                .makePublic(Callback.StopSignDetectedEvent.class)
                .setFrameTimestamp(frameTimeStamp)
                .setLocation(frameInfo.location)
                .addAttribute("validSpeed", validSpeed)
                .addAttribute("vehicleDutyType", vehicleDutyType)
                .addAttribute("metrics", PrefsStore.getSpeedUnit(context))
                .addAttribute("sign", PrefsStore.getRegionName(context))
                .addAttribute("isViolationRunning", violationRunning)
                .addAttribute("blobDetails", blobDetails, blobDetails.length);
        addPastLocations(eventBuilder, frameInfo.location);
        boolean violationMediaFlag = getADASParamaters().getStopSignViolationConfig().getViolationMediaFlag();
        // While a violation check is already running, no new image is requested for the repeated
        // sign.
        if (!violationRunning) {
            String imageFileName = getImageFileName("stop_sign");
            boolean captureRequested = delayedImageCaptureExecutor.onStopSignDetected(eventBuilder.getName(), imageFileName,
                    frame, frameInfo, coordinates, getCanCaptureMediaFlag(violationMediaFlag));
            // The image record is registered only when the executor accepted the capture, so the
            // event never points to an image that will not be written.
            if (captureRequested) {
                if (violationEvents.contains(eventBuilder.getName())) {
                    setMediaFileForDelayedCapture(eventBuilder, frameInfo, imageFileName, "violationMedia");
                } else {
                    setMediaFileForDelayedCapture(eventBuilder, frameInfo, imageFileName, "debugMedia");
                }
            }
        }

        if (violationMediaFlag) {
            addSensorData(eventBuilder, "stop_sign");
        }
        stopSignEvent = recordEvent(eventBuilder);
    }

    /**
     * Starts the stop sign clip before the violation is decided, so the footage covers the
     * approach; the details are kept for sendStopSignViolated.
     */
    void stopSignViolationIncoming() {
        RecordedDetails eventProps = new RecordedDetails();
        captureEventVideo(eventProps, "stop_sign",
                getADASParamaters().getStopSignViolationConfig(), null, -10);
        lastStopSignDetails = eventProps;
    }

    /**
     * Records a stop sign violation using media captured earlier by stopSignViolationIncoming.
     * When media capture and the stop sign media flag are on but no capture was requested, the
     * violation is cancelled and only logged.
     */
    void sendStopSignViolated(String frameTimestamp, int distance, float lowestMph,
                              LMLocation location, int[] blobDetails,
                              float violationThreshold, float lowestSpeedInKmph, String finalCaptureState) {
        ViolationConfiguration.StopSign stopSignViolationConfig = getADASParamaters().getStopSignViolationConfig();
        if (parameters.isMediaCaptureEnabled()
                && stopSignViolationConfig.getViolationMediaFlag()) {
            if (lastStopSignDetails == null) {
                AppLogger.getInstance(context).logErrorToFile(TAG, "sendStopSignViolated",
                        "Cancelling stop sign violation due to no media");
                return;
            }
        }
        Event.EventBuilder eventBuilder = getNextTripEventBuilder("Traffic-STOP-Sign-Violated")
                .makePublic(Callback.StopSignViolatedEvent.class)
                .setFrameTimestamp(frameTimestamp)
                .setLocation(location)
                .addAttribute("stopSignVLimit", distance)
                .addAttribute("lowestSpeedInMPH", lowestMph)
                .addAttribute("lowestSpeedInKMPH", lowestSpeedInKmph)
                .addAttribute("severity", lowestMph)
                .addAttribute("vehicleDutyType", vehicleDutyType)
                .addAttribute("violationThreshold", violationThreshold)
                .addAttribute("metrics", PrefsStore.getSpeedUnit(context))
                .addAttribute("sign", PrefsStore.getRegionName(context))
                .addAttribute("finalCaptureState", finalCaptureState)
                .addAttribute("blobDetails", blobDetails, blobDetails.length)
                .addAttribute("lastSpeedInstances", locationTracker.dumpSpeedSamples());
        eventBuilder.setPriority(getADASParamaters().getForcePushViolationsToCloud());

        boolean violationMediaFlag = stopSignViolationConfig.getViolationMediaFlag();

        // Media records are attached only when a primary video name exists, so a capture that was
        // skipped leaves the violation without media rather than pointing at missing files.
        if (lastStopSignDetails != null
                && !SystemUtil.isNullOrEmpty(lastStopSignDetails.primaryVideoFileName)
                && violationMediaFlag) {
            String mediaType = SystemUtil.resolveLabel(stopSignViolationConfig.getMediaType(), numOfSources);
            String altType = SystemUtil.resolveLabelAlt(stopSignViolationConfig.getPictureInPictureType(), numOfSources);
            String mediaSourceType = getSourceType(mediaType, altType);
            if (mediaType.equals("separate")) {
                mediaSourceType = getSourceType("road", null);
            }

            insertNewVideoFileInfo(eventBuilder, lastStopSignDetails.primaryVideoFileName, 0, mediaSourceType, stopSignViolationConfig);
            if (mediaType.equals("separate")) {
                mediaSourceType = getSourceType("driver", null);
                insertNewVideoFileInfo(eventBuilder, lastStopSignDetails.secondaryVideoFileName, 1, mediaSourceType, stopSignViolationConfig);
            }
            insertACCFile(eventBuilder, lastStopSignDetails.accFileName, null);
            // Reassigns the recorder rows for this capture to the violation's index; the second
            // row is updated only when a secondary video was named.
            dao.updateEventIndex(eventBuilder.getIndex(), lastStopSignDetails.eventRowIds[0]);
            if (lastStopSignDetails.secondaryVideoFileName != null) {
                dao.updateEventIndex(eventBuilder.getIndex(), lastStopSignDetails.eventRowIds[1]);
            }
        }

        // stopSignEvent is dereferenced here, so a stop sign detection must have been recorded
        // earlier in the trip.
        eventBuilder.addAttribute("stopSign", stopSignEvent.getJSONObject());
        recordEvent(eventBuilder);
    }

    /**
     * Asks the tracker to fill five earlier locations relative to the camera location and stores
     * the array as pastLocations.
     */
    private void addPastLocations(Event.EventBuilder eventBuilder, LMLocation cameraLocation) {
        LMLocation[] locations = new LMLocation[5];
        locationTracker.getPreviousLocations(cameraLocation, locations);
        eventBuilder.addAttribute("pastLocations", locations);
    }

    // Don't announce consecutive sign detection if interval is less than 6 sec
    private boolean shouldAnnounceSpeedSignDetection() {
        // Check and update happen under one lock. Example: last announcement at 10,000 ms, now
        // 15,500 ms gives 5,500, not above 6,000, so false; at 16,001 ms it returns true and the
        // stamp moves to 16,001.
        synchronized (speedSignDetectionLock) {
            long ms = SystemUtil.getAdjustedTime();
            if ((ms - lastSpeedSignDetectionTimestamp) > 6000) {
                lastSpeedSignDetectionTimestamp = ms;
                return true;
            }
            return false;
        }
    }

    /**
     * Records a vision-based speed sign detection, registers it for a violation check and,
     * depending on the check's result, requests a delayed image. The first such event since the
     * last reset is kept for a later violation.
     */
    void sendSpeedSignDetectedEvent(String frameTimeStamp, byte[] frame, FrameInfo frameInfo,
                                    boolean isSchoolZone, int maxSpeedKmph, int speedMph,
                                    int warningCode, int[] blobDetails,
                                    int signMeteringMask, boolean schoolzoneFiltered,
                                    int numOfSpeedSignsDetected,
                                    int maxSpeedKmphFromEngine1, int maxSpeedKmphFromEngine2,
                                    boolean capturePossibleSpeedingViolation,
                                    int[] coordinates) {
        Event.EventBuilder eventBuilder = getNextTripEventBuilder(TRAFFIC_SPEED_SIGN_STRING)
                .setFrameTimestamp(frameTimeStamp)
                .setLocation(frameInfo.location)
                .addAttribute("speedLimitReadByEngine", maxSpeedKmph)
                .addAttribute("maxAllowedSpeedInMPH", signMeteringMask/1.61f)
                .addAttribute("speedSignValue", speedMph)
                .addAttribute("isSchoolZone", isSchoolZone)
                .addAttribute("warningVal", warningCode)
                .addAttribute("numOfSignsDetected", numOfSpeedSignsDetected)
                .addAttribute("speedFromEngineAt0", maxSpeedKmphFromEngine1)
                .addAttribute("speedFromEngineAt1", maxSpeedKmphFromEngine2)
                .addAttribute("vehicleDutyType", vehicleDutyType)
                .addAttribute("metrics", PrefsStore.getSpeedUnit(context))
                .addAttribute("sign", PrefsStore.getRegionName(context))
                .addAttribute("blobDetails", blobDetails, blobDetails.length);
        addPastLocations(eventBuilder, frameInfo.location);
        // School zone filtered signs are never announced publicly; other signs are announced only
        // if six seconds have passed and no violation check is running.
        if (schoolzoneFiltered) {
            eventBuilder.addAttribute("minimumSpeed", schoolzoneFiltered);
        } else if (shouldAnnounceSpeedSignDetection()
                 && !speedSignViolationDetector.isChecking()) {
            eventBuilder.makePublic(Callback.SpeedSignDetectedEvent.class);
        }
        // The check result is stored on the event; 1 and 2 request an image below and 2 also
        // resets the remembered sign events once the capture is accepted.
        int detectCase = speedSignViolationDetector.markForViolationCheck(maxSpeedKmph, speedMph, isSchoolZone, true,
                numOfSpeedSignsDetected, capturePossibleSpeedingViolation, frameInfo.location);
        eventBuilder.addAttribute("violationCheckRegistered", detectCase);

        boolean violationMediaFlag = getADASParamaters().getSpeedingViolationConfig().getViolationMediaFlag();
        String logTag = "speed-sign:" + maxSpeedKmph;
        if (detectCase == 1 || detectCase == 2) {
            String imageFileName = getImageFileName("speed_sign");
            boolean captureRequested = delayedImageCaptureExecutor.onSpeedSignDetected(eventBuilder.getName(), maxSpeedKmph,
                    imageFileName, frame, frameInfo, logTag, coordinates,
                    getCanCaptureMediaFlag(violationMediaFlag));
            if (captureRequested) {
                if (violationEvents.contains(eventBuilder.getName())) {
                    setMediaFileForDelayedCapture(eventBuilder, frameInfo, imageFileName, "violationMedia");
                } else {
                    setMediaFileForDelayedCapture(eventBuilder, frameInfo, imageFileName, "debugMedia");
                }
                // Clearing both remembered events before recordEvent below means this new
                // detection becomes the one embedded in a later violation.
                if (detectCase == 2) {
                    captureImageForDetectedSpeedSign(false);
                }
            }
        } else if (getTripStartParameters().getDebugMediaDataTransfer() == 2) {
            getADASParamaters().getSpeedingViolationConfig();
            addImage(eventBuilder, "speed_sign", frame, frameInfo, "road", null, 0);
        }
        if (violationMediaFlag) {
            addSensorData(eventBuilder, "speed_sign");
        }
        Event event = recordEvent(eventBuilder);
        if (adasDetectedSpeedSignEvent == null) {
            adasDetectedSpeedSignEvent = event;
        }
        // The stamp is moved after every detection, not only announced ones, so announcements stay
        // suppressed until six seconds after the last detection.
        lastSpeedSignDetectionTimestamp = SystemUtil.getAdjustedTime();
    }

    /**
     * Accepts speed values that look like real sign values. With metrics 1 any value within one of
     * a multiple of five passes, so 34, 35 and 36 pass and 33 fails; otherwise only exact
     * multiples of five pass. The float is truncated first, so 54.66 is checked as 54.
     */
    private boolean validateLOCEESign(float speedMph) {
        int speed = (int) speedMph;
        int metrics = PrefsStore.getInt(context, "metrics", 1);
        boolean valid;
        if(metrics == 1) {
            // acceptable speed range around 5s
            valid = (((speed % 5) == 0)
                    || (((speed + 1) % 5) == 0)
                    || (((speed + -1) % 5) == 0));
        } else {
            valid = (speed % 5) == 0;
        }

        new StringBuilder().append("validateLOCEESign: ").append(valid).append(" : ").append(speed);
        return valid;
    }

    /**
     * Records a map-based speed sign from LOCEE with its poll result and position details,
     * registers it for a violation check when LOCEE is enabled and the sign is valid, and may
     * request a delayed road image.
     */
    void sendLOCEESpeedSignDetectedEvent(SpeedSignEvent signEvent, PollResult result,
                                         co.dalladex.locee.Event eeventObj, LMLocation location)
            throws InterruptedException {
        int maxAllowedSpeedKmph = signEvent.getSpeed();
        float tolerance = getADASParamaters().getSpeedingViolationConfig().getSpeedAllowance();
        float signSpeed = maxAllowedSpeedKmph;
        float mphFromKmph = signSpeed / 1.61f;
        float maxAllowedSpeedMph = tolerance + mphFromKmph;
        int metrics = PrefsStore.getInt(context, "metrics", 1);

        // With metrics 1 the limit is converted and rounded to the nearest five. Example: 88 km/h
        // becomes 54.66 mph, (2.5 + 54.66) / 5 = 11.43, truncated to 11, giving 55; the sign value
        // checked is 54.66, which passes as 54.
        if(metrics == 1) {
            maxAllowedSpeedKmph = ((int)((2.5f + mphFromKmph)/5.0f))*5; // rounding logic
            signSpeed = mphFromKmph;
        }
        boolean isSignValid = validateLOCEESign(signSpeed);
        Event.EventBuilder eventBuilder = getNextTripEventBuilder(LOCEE_SPEED_SIGN_STRING)
                .addAttribute("speedLimitReadByEngine", maxAllowedSpeedKmph)
                .addAttribute("isSignValid", isSignValid)
                .addAttribute("maxAllowedSpeedInMPH", maxAllowedSpeedMph)
                .addAttribute("warning", result.getWarning())
                .addAttribute("delayInMillis", result.getDelayMillis())
                .addAttribute("confidence", result.getConfidence())
                .addAttribute("matchDistance", result.getMatchDistance())
                .addAttribute("latitude", eeventObj.getLatitude())
                .addAttribute("longitude", eeventObj.getLongitude())
                .addAttribute("bearing", eeventObj.getBearing())
                .addAttribute("accuracy", eeventObj.getAccuracy())
                .addAttribute("isSchoolZone", signEvent.isEnabled())
                .addAttribute("clusterId", signEvent.getTimestamp())
                .addAttribute("override", signEvent.getLabel())
                .addAttribute("real", signEvent.isRepeated())
                .addAttribute("signValue", signEvent.getSpeed())
                .addAttribute("speedSignValue", signEvent.getSpeed())
                .addAttribute("detectedAtLatitude", location.latitude)
                .addAttribute("detectedAtLongitude", location.longitude)
                .addAttribute("detectedAtBearing", location.bearing)
                .addAttribute("detectedAtSpeed", location.speed)
                .addAttribute("vehicleDutyType", vehicleDutyType)
                .addAttribute("metrics", PrefsStore.getSpeedUnit(context))
                .addAttribute("sign", PrefsStore.getRegionName(context))
                .addAttribute("detectedAtAccuracy", location.accuracy);
        // Unlike vision detections, an invalid sign value is never announced.
        if (shouldAnnounceSpeedSignDetection()
                && !speedSignViolationDetector.isChecking()
                && isSignValid) { // validating for sign metrics and reporting speed sign.
            eventBuilder.makePublic(Callback.SpeedSignDetectedEvent.class);
        }

        int detectedCase = 0;
        if (parameters.isEnableLOCEE() && isSignValid) {
            detectedCase = speedSignViolationDetector.markForViolationCheck(maxAllowedSpeedKmph, signEvent.getSpeed(),
                    signEvent.isEnabled(), false, 1, false, location);
        }
        eventBuilder.addAttribute("violationCheckRegistered", detectedCase);

        final boolean violationMediaFlag = getADASParamaters().getSpeedingViolationConfig().getViolationMediaFlag();
        final String logTag = "speed-sign:" + maxAllowedSpeedKmph;
        boolean captureRequested;

        // A processed road frame is fetched for every LOCEE detection; it may be null, and each
        // use below guards against that.
        CameraPlayer.GetFrameResult getFrameResult = getCurrentFrame("road", "road");
        if (detectedCase == 1
                ||  detectedCase == 2) {
            String imageFileName = getImageFileName("locee_speedSign");
            captureRequested = delayedImageCaptureExecutor.onLoceeSpeedSignDetected(eventBuilder.getName(), maxAllowedSpeedKmph,
                    imageFileName, (getFrameResult != null ? getFrameResult.frameBytes : null),
                    (getFrameResult != null ? getFrameResult.frameInfo : null), logTag,
                    getCanCaptureMediaFlag(violationMediaFlag));
            if (captureRequested) {
                if (violationEvents.contains(eventBuilder.getName())) {
                    setMediaFileForDelayedCapture(eventBuilder,
                            (getFrameResult != null ? getFrameResult.frameInfo : null), imageFileName, "violationMedia");
                } else {
                    setMediaFileForDelayedCapture(eventBuilder,
                            (getFrameResult != null ? getFrameResult.frameInfo : null), imageFileName, "debugMedia");
                }
                if (detectedCase == 2) {
                    captureImageForDetectedSpeedSign(false);
                }
            } else {
                AppLogger.getInstance(context).logToFile(TAG, "sendLOCEESpeedSignDetectedEvent",
                        "not writing the image in event : " + " mediaCaptureRegistered: " + captureRequested
                                + " getFrameResult != null: " + (getFrameResult != null));
            }
        } else {
            // Without a registered check, debug transfer level 2 stores the current road image
            // with the log tag as watermark.
            if (getTripStartParameters().getDebugMediaDataTransfer() == 2) {
                addImage(eventBuilder, "locee_speedSign", (getFrameResult != null ? getFrameResult.frameBytes : null),
                        (getFrameResult != null ? getFrameResult.frameInfo : null), "road", null, 0, logTag);
            }
        }
        // Only the first LOCEE event since the last reset is remembered.
        Event event = recordEvent(eventBuilder);
        if (loceeDetectedSpeedSignEvent == null) {
            loceeDetectedSpeedSignEvent = event;
        }
    }

    /**
     * Records a speeding violation with either a still image or an event clip, depending on the
     * config, and embeds a remembered speed sign event. If media was required but not obtained,
     * the violation is only logged and nothing is recorded.
     */
    void sendSpeedSignViolationEvent(LMLocation location, int topSpeedLimit, float lowestMph,
                                     int detectedSpeedLimit, float exceedingSpeed, float recentSpeed,
                                     boolean algoSpeedSign, boolean isSchoolZone,
                                     float violationThresholdMPH, int numOfSpeedSignsDetected,
                                     float speedSignAllowanceMph, int enginesDetectedFrom,
                                     String finalCaptureState)
            throws InterruptedException {
        Event.EventBuilder eventBuilder = getNextTripEventBuilder("Traffic-Speed-Violated")
                .makePublic(Callback.SpeedSignViolatedEvent.class)
                .setLocation(location)
                .addAttribute("speedLimitReadByEngine", topSpeedLimit)
                .addAttribute("maxAllowedSpeedInMPH", lowestMph/1.61f)
                .addAttribute("detectedSpeedLimit", detectedSpeedLimit)
                .addAttribute("exceededSpeedInMPH", exceedingSpeed)
                .addAttribute("isSchoolZone", isSchoolZone)
                .addAttribute("severity", exceedingSpeed)
                .addAttribute("speedingValue", speedSignAllowanceMph)
                .addAttribute("isDetectionVisionBased", algoSpeedSign)
                .addAttribute("vehicleDutyType", vehicleDutyType)
                .addAttribute("violationThreshold", violationThresholdMPH)
                .addAttribute("numOfSpeedSignsDetected", numOfSpeedSignsDetected)
                .addAttribute("metrics", PrefsStore.getSpeedUnit(context))
                .addAttribute("sign", PrefsStore.getRegionName(context))
                .addAttribute("enginesDetectedFrom", enginesDetectedFrom)
                .addAttribute("finalCaptureState", finalCaptureState)
                .addAttribute("lastSpeedInstances", locationTracker.dumpSpeedSamples())
                .addAttribute("recentSpeed", recentSpeed);
        // Set the priority based on feature flags.
        eventBuilder.setPriority(getADASParamaters().getForcePushViolationsToCloud());

        final boolean enableForEDVR = parameters.isEnableEDVR()
                && getADASParamaters().getSpeedingViolationConfig().getEnableForEDVR();
        final boolean violationMediaFlag = getADASParamaters().getSpeedingViolationConfig().getViolationMediaFlag();
        final boolean enableFlag = parameters.isMediaCaptureEnabled() && (violationMediaFlag || enableForEDVR);

        final String logTag = "speed-sign:" + topSpeedLimit;
        String fileName = null;
        ViolationConfiguration.Speeding config = getADASParamaters().getSpeedingViolationConfig();
        boolean mediaCaptured = false;
        // Image mode grabs the current frame instead of a clip; separate media stores the road
        // frame at index 0 and the driver frame at index 1.
        if (config.isCaptureImageInsteadOfVideo()) {
            String type = SystemUtil.resolveLabel(config.getMediaType(), numOfSources);
            boolean sideBySide = type.equals("separate");
            if (sideBySide) {
                type = "road";
            }
            CameraPlayer.GetFrameResult getFrameResult = getCurrentFrame(type, "road");
            // mediaCaptured reflects only whether frame bytes were returned, not whether addImage
            // stored a file.
            if (getFrameResult != null) {
                mediaCaptured =  getFrameResult.frameBytes != null;
                addImage(eventBuilder, "speed_sign_violation", getFrameResult.frameBytes, getFrameResult.frameInfo,
                        type, SystemUtil.resolveLabelAlt(config.getPictureInPictureType(), numOfSources), 0, logTag);
            } else {
                AppLogger.getInstance(context).logToFile(TAG, "sendSpeedSignViolationEvent",
                        "not writing the image in event as getFrameResult is null: ");
            }
            if (sideBySide) {
                CameraPlayer.GetFrameResult getDriverFrameResult = getCurrentFrame("driver", "road");
                if (getDriverFrameResult != null) {
                    mediaCaptured &= (getDriverFrameResult != null); // Both files must be downloaded
                    addImage(eventBuilder, "speed_sign_violation", getDriverFrameResult.frameBytes, getDriverFrameResult.frameInfo,
                            "driver", "road", 1, logTag);
                } else {
                    // For separate media, a missing driver frame clears mediaCaptured, so the
                    // violation is cancelled even when the road image was stored.
                    mediaCaptured = false; // Both files must be downloaded
                    AppLogger.getInstance(context).logToFile(TAG, "sendUpperSpeedLimitViolationEvent",
                            "not writing the secondary image in event as getFrameResult is null: ");
                }
            }
        } else {
            if (!enableFlag) {
                fileName = null;
            } else {
                fileName = addEventVideo(eventBuilder, "speed_sign_violation", config,
                        logTag);
                if (fileName != null) {
                    mediaCaptured = true;
                }
            }
        }
        // The event is recorded when media was captured, or when video mode was chosen but capture
        // is disabled by configuration. Image mode with no frame, or video mode with capture
        // enabled but no clip, cancels it.
        if (!config.isCaptureImageInsteadOfVideo() && !enableFlag
                || mediaCaptured) {
            // In case of video file name != null means
            // videoCapture was successful
            // In case of image file name should be null
            // In case of enableFlag == false fileName should be null
            if (enginesDetectedFrom == 2 && loceeDetectedSpeedSignEvent != null) {
                eventBuilder.addAttribute("speedSign", loceeDetectedSpeedSignEvent.getJSONObject());
            } else if (adasDetectedSpeedSignEvent != null) {
                eventBuilder.addAttribute("speedSign", adasDetectedSpeedSignEvent.getJSONObject());
            } else if (loceeDetectedSpeedSignEvent != null) {
                eventBuilder.addAttribute("speedSign", loceeDetectedSpeedSignEvent.getJSONObject());
            }
            recordEvent(eventBuilder);
            // Both remembered signs are cleared after a recorded violation, so the next violation
            // needs a fresh detection.
            adasDetectedSpeedSignEvent  = null;
            loceeDetectedSpeedSignEvent = null;
        } else {
            AppLogger.getInstance(context).logErrorToFile(TAG, "sendSpeedSignViolationEvent",
                    "Cancelling speed sign violation since unable to capture media");
        }
    }

    /**
     * Publishes lane calibration progress as a public event with the given percent.
     */
    void sendTGCalibrationProgress(int percent) {
        Event.EventBuilder eventBuilder = getNextTripEventBuilder("CalibratingLane")
                .makePublic(Callback.TGCalibrationProgressEvent.class)
                .addAttribute("percent", percent);
        recordEvent(eventBuilder);
    }

    /**
     * Records a lane calibration result with lane and high-speed lane coordinates, four values
     * each. It becomes public only when finalized, and the optional writer can add its persisted
     * lane config to the same event.
     */
    void sendLaneCalibDone(byte[] frame, FrameInfo frameInfo, String timeStamp,
                           int detected, int[] laneCoordinates, int[] highSpeedCoordinates,
                           int bonnetPosition, LMLocation location,
                           boolean finalized, boolean defaultCoordinates,
                           boolean isHighSpeedLaneSet, @Nullable LanePersistWriter laneWriter) {
        Event.EventBuilder eventBuilder = getNextTripEventBuilder("TG-Lane-Calib")
                .setFrameTimestamp(timeStamp)
                .setLocation(location)
                .addAttribute("laneDetect", detected)
                .addAttribute("laneInf", laneCoordinates, 4)
                .addAttribute("highSpeedLaneInf", highSpeedCoordinates, 4)
                .addAttribute("bonnetPosition", bonnetPosition)
                .addAttribute("default", defaultCoordinates)
                .addAttribute("isHighSpeedLaneSet", isHighSpeedLaneSet);
        if (laneWriter != null) {
            laneWriter.writeLanePersistConfig(eventBuilder);
        }

        if (finalized) {
            eventBuilder.makePublic(Callback.TGCalibrationDoneEvent.class);
        }

        // Calibration image and sensor data are stored only when tailgating media is enabled and
        // debug transfer level is 2.
        boolean enableMediaCapture = getADASParamaters().getTailGatingViolationConfig().getViolationMediaFlag()
                && getTripStartParameters().getDebugMediaDataTransfer() == 2;
        if (enableMediaCapture) {
            addImage(eventBuilder,"tg_calib", frame, frameInfo,
                    "road", null, 0);
            addSensorData(eventBuilder, "tg_calib");
        }
        recordEvent(eventBuilder);
    }

    /**
     * Records a distraction violation with detected and calibrated pose at the latest known
     * location, attaching a clip when violation media or EDVR is enabled.
     */
    void recordDistractedViolationEvent(PoseHolder pose, DistractionDetector.Result result) {
        Event.EventBuilder eventBuilder = getNextTripEventBuilder("Distracted-Driving")
                .makePublic(Callback.DistractedDrivingEvent.class)
                .addObjAttribute("pose", result.pose)
                .addObjAttribute("calibratedPose", pose.pose)
                .addAttribute("distractionLevel", result.distractedCode.toString())
                .addAttribute("metrics", PrefsStore.getSpeedUnit(context))
                .addAttribute("sign", PrefsStore.getRegionName(context))
                .addAttribute("lastSpeedInstances", locationTracker.dumpSpeedSamples())
                .setLocation(locationTracker.fillLatestLocation(new LMLocation()))
                .addAttribute("severity", result.severity);
        eventBuilder.setPriority(getADASParamaters().getForcePushViolationsToCloud());

        final EventViolationConfig distractedConfig = getADASParamaters().getDistractedDrivingViolationConfig();
        final boolean enableForEDVR = parameters.isEnableEDVR()
                && distractedConfig.getEnableForEDVR();
        final boolean violationMediaFlag = distractedConfig.getViolationMediaFlag();
        final boolean enableFlag = parameters.isMediaCaptureEnabled() && (violationMediaFlag || enableForEDVR);

        if (enableFlag) {
            String fileName = addEventVideo(eventBuilder, "distracted",
                    distractedConfig);
        }
        recordEvent(eventBuilder);
    }

    /**
     * Records a non-public distraction warning; instead of a clip it stores a single driver-view
     * image when media is enabled.
     */
    void recordDistractionWarning(PoseHolder pose, DistractionDetector.Result result) {
        Event.EventBuilder eventBuilder = getNextTripEventBuilder("Distracted-Warning")
                .addObjAttribute("pose", result.pose)
                .addObjAttribute("calibratedPose", pose.pose)
                .setLocation(locationTracker.fillLatestLocation(new LMLocation()))
                .addAttribute("distractionLevel", result.distractedCode.toString())
                .addAttribute("severity", result.severity);

        final EventViolationConfig distractedConfig = getADASParamaters().getDistractedDrivingViolationConfig();
        final boolean enableForEDVR = parameters.isEnableEDVR()
                && distractedConfig.getEnableForEDVR();
        final boolean violationMediaFlag = distractedConfig.getViolationMediaFlag();
        final boolean enableFlag = parameters.isMediaCaptureEnabled() && (violationMediaFlag || enableForEDVR);

        if (enableFlag) {
            CameraPlayer.GetFrameResult frame = getDriverFrameOrNull();
            addImage(eventBuilder, "distractionWarning_",
                    frame != null ? frame.frameBytes : null, frame != null ? frame.frameInfo : null, "driver", null, 0);
        }
        recordEvent(eventBuilder);
    }

    /**
     * Records a lane drift violation and attaches a clip under the lane drift config when
     * violation media or EDVR is enabled.
     */
    void sendLaneDriftEvent(String frameTimestamp, LMLocation location, float currentSpeed, int laneDetect) {
        Event.EventBuilder eventBuilder = getNextTripEventBuilder("Lane-Drift-Found")
                .makePublic(Callback.LaneDriftEvent.class)
                .setFrameTimestamp(frameTimestamp)
                .setLocation(location)
                .addAttribute("metrics", PrefsStore.getSpeedUnit(context))
                .addAttribute("sign", PrefsStore.getRegionName(context))
                .addAttribute("validSpeed", currentSpeed)
                .addAttribute("lastSpeedInstances", locationTracker.dumpSpeedSamples())
                .addAttribute("vehicleDutyType", vehicleDutyType)
               .addAttribute("laneDetect", laneDetect);
        eventBuilder.setPriority(getADASParamaters().getForcePushViolationsToCloud());

        final boolean enableForEDVR = parameters.isEnableEDVR()
                && getADASParamaters().getLaneDriftViolationConfig().getEnableForEDVR();
        final boolean violationMediaFlag = getADASParamaters().getLaneDriftViolationConfig().getViolationMediaFlag();
        final boolean enableFlag = parameters.isMediaCaptureEnabled() && (violationMediaFlag || enableForEDVR);

        if (enableFlag) {
            String fileName = addEventVideo(eventBuilder, "lane_drift",
                    getADASParamaters().getLaneDriftViolationConfig());
        }
        recordEvent(eventBuilder);
    }

    /**
     * Same flow as lane drift, under the lane departure config and without speed samples.
     */
    void sendLaneDepartureEvent(String frameTimestamp, LMLocation location, float validSpeed, int laneDetect) {
        Event.EventBuilder eventBuilder = getNextTripEventBuilder("Lane-Departure-Found")
                .makePublic(Callback.LaneDepartureEvent.class)
                .setFrameTimestamp(frameTimestamp)
                .setLocation(location)
                .addAttribute("metrics", PrefsStore.getSpeedUnit(context))
                .addAttribute("sign", PrefsStore.getRegionName(context))
                .addAttribute("validSpeed", validSpeed)
                .addAttribute("vehicleDutyType", vehicleDutyType)
                .addAttribute("laneDetect", laneDetect);
        eventBuilder.setPriority(getADASParamaters().getForcePushViolationsToCloud());

        final boolean enableForEDVR = parameters.isEnableEDVR()
                && getADASParamaters().getLaneDepartureViolationConfig().getEnableForEDVR();
        final boolean violationMediaFlag = getADASParamaters().getLaneDepartureViolationConfig().getViolationMediaFlag();
        final boolean enableFlag = parameters.isMediaCaptureEnabled() && (violationMediaFlag || enableForEDVR);

        if (enableFlag) {
            String fileName = addEventVideo(eventBuilder, "lane_departure",
                    getADASParamaters().getLaneDepartureViolationConfig());
        }
        recordEvent(eventBuilder);
    }

    /**
     * Records a public tailgating warning with the engine metrics; when tailgating violation media
     * is on it stores a road image and sensor data rather than a clip. frameInfo and aBlobDetails
     * are dereferenced and must not be null.
     */
    void sendTailGatingWarning(String frameTimestamp,
                               byte[] frame, FrameInfo frameInfo,
                               float tailgatingMetricValue,
                               float tgTTC,
                               float currentSpeed,
                               int [] aBlobDetails,
                               float severity,
                               float severityFromEngine,
                               float focalLength,
                               float depthThreshold,
                               float ttcWithinEngine,
                               float ttcThresholdWithinEngine,
                               float speedAtSeverity,
                               int duration,
                               float tailGatedViolationThresholdInFeet,
                               float distanceToVehicle,
                               float vehicleDepth) {
        Event.EventBuilder eventBuilder = getNextTripEventBuilder("Tail-Gating-Warning");
        eventBuilder.setFrameTimestamp(frameTimestamp)
                .makePublic(Callback.TailGatingWarningEvent.class)
                .setLocation(frameInfo.location)
                .addAttribute("tailgatingMetricValue", tailgatingMetricValue)
                .addAttribute("vehicleDistance", distanceToVehicle)
                .addAttribute("vehicleDepth", vehicleDepth)
                .addAttribute("tailgatingTimeToCollision", tgTTC)
                .addAttribute("validSpeed", currentSpeed)
                .addAttribute("severity", severity)
                .addAttribute("blobDetail", aBlobDetails, aBlobDetails.length)
                .addAttribute("severityFromEngine", severityFromEngine)
                .addAttribute("focalLengthMultiple", focalLength)
                .addAttribute("depthThresholdWithinEngine", depthThreshold)
                .addAttribute("TTCWithinEngineX100", ttcWithinEngine)
                .addAttribute("TTCThresholdWithinEngineX100", ttcThresholdWithinEngine)
                .addAttribute("durationTailGatedInSecs", duration)
                .addAttribute("vehicleDutyType", vehicleDutyType)
                .addAttribute("lastSpeedInstances", locationTracker.dumpSpeedSamples())
                .addAttribute("violationThreshold", tailGatedViolationThresholdInFeet)
                .addAttribute("SpeedAtSeverity",speedAtSeverity);

        boolean enableMediaCapture = getADASParamaters().getTailGatingViolationConfig().getViolationMediaFlag();
        if (enableMediaCapture) {
            addImage(eventBuilder,"tail_gating_warning", frame, frameInfo,
                    "road", null, 0);
            addSensorData(eventBuilder, "tail_gating_warning");
        }
        recordEvent(eventBuilder);
    }

    /**
     * Records the tailgating violation itself with the same metrics as the warning, raised
     * priority and a clip when violation media or EDVR is enabled.
     */
    void sendTailGatingDetected(String frameTimestamp,
                                LMLocation location,
                                float tailgatingMetricValue,
                                float tgTTC,
                                float currentSpeed,
                                int [] aBlobDetails,
                                float severity,
                                float severityFromEngine,
                                float focalLength,
                                float depthThreshold,
                                float ttcWithinEngine,
                                float ttcThresholdWithinEngine,
                                float speedAtSeverity,
                                int duration,
                                float tailgatingViolationThresholdInFeet,
                                float distanceToVehicle,
                                float vehicleDepth) {
        Event.EventBuilder eventBuilder = getNextTripEventBuilder("Tail-Gating-Detected");
        eventBuilder.setFrameTimestamp(frameTimestamp)
                .makePublic(Callback.TailGatingDetectedEvent.class)
                .setLocation(location)
                .addAttribute("tailgatingMetricValue", tailgatingMetricValue)
                .addAttribute("vehicleDistance", distanceToVehicle)
                .addAttribute("vehicleDepth", vehicleDepth)
                .addAttribute("tailgatingTimeToCollision", tgTTC)
                .addAttribute("validSpeed", currentSpeed)
                .addAttribute("severity", severity)
                .addAttribute("blobDetail", aBlobDetails, aBlobDetails.length)
                .addAttribute("severityFromEngine", severityFromEngine)
                .addAttribute("focalLengthMultiple", focalLength)
                .addAttribute("depthThresholdWithinEngine", depthThreshold)
                .addAttribute("TTCWithinEngineX100", ttcWithinEngine)
                .addAttribute("TTCThresholdWithinEngineX100", ttcThresholdWithinEngine)
                .addAttribute("durationTailGatedInSecs", duration)
                .addAttribute("metrics", PrefsStore.getSpeedUnit(context))
                .addAttribute("sign", PrefsStore.getRegionName(context))
                .addAttribute("vehicleDutyType", vehicleDutyType)
                .addAttribute("lastSpeedInstances", locationTracker.dumpSpeedSamples())
                .addAttribute("violationThreshold", tailgatingViolationThresholdInFeet)
                .addAttribute("SpeedAtSeverity", speedAtSeverity);
        eventBuilder.setPriority(getADASParamaters().getForcePushViolationsToCloud());

        final boolean enableForEDVR = parameters.isEnableEDVR()
                                   && getADASParamaters().getTailGatingViolationConfig().getEnableForEDVR();
        final boolean violationMediaFlag = getADASParamaters().getTailGatingViolationConfig().getViolationMediaFlag();
        final boolean enableFlag = parameters.isMediaCaptureEnabled() && (violationMediaFlag || enableForEDVR);

        if (enableFlag) {
            String fileName = addEventVideo(eventBuilder, "tail_gating", getADASParamaters().getTailGatingViolationConfig());
        }
        recordEvent(eventBuilder);
    }


    /**
     * Records a tailgating case that was pruned, with the same metrics but no public announcement,
     * no priority change and no media.
     */
    void sendTailGatingPruned(String frameTimestamp,
                                LMLocation location,
                                float tailgatingMetricValue,
                                float tgTTC,
                                float currentSpeed,
                                int [] aBlobDetails,
                                float severity,
                                float severityFromEngine,
                                float focalLength,
                                float depthThreshold,
                                float ttcWithinEngine,
                                float ttcThresholdWithinEngine,
                                float speedAtSeverity,
                                int duration,
                                float tailgatingViolationThresholdInFeet,
                                float distanceToVehicle,
                                float vehicleDepth) {
        Event.EventBuilder eventBuilder = getNextTripEventBuilder("TAIL_GATING_PRUNED");
        eventBuilder.setFrameTimestamp(frameTimestamp)
                .setLocation(location)
                .addAttribute("tailgatingMetricValue", tailgatingMetricValue)
                .addAttribute("vehicleDistance", distanceToVehicle)
                .addAttribute("vehicleDepth", vehicleDepth)
                .addAttribute("tailgatingTimeToCollision", tgTTC)
                .addAttribute("validSpeed", currentSpeed)
                .addAttribute("severity", severity)
                .addAttribute("blobDetail", aBlobDetails, aBlobDetails.length)
                .addAttribute("severityFromEngine", severityFromEngine)
                .addAttribute("focalLengthMultiple", focalLength)
                .addAttribute("depthThresholdWithinEngine", depthThreshold)
                .addAttribute("TTCWithinEngineX100", ttcWithinEngine)
                .addAttribute("TTCThresholdWithinEngineX100", ttcThresholdWithinEngine)
                .addAttribute("durationTailGatedInSecs", duration)
                .addAttribute("vehicleDutyType", vehicleDutyType)
                .addAttribute("lastSpeedInstances", locationTracker.dumpSpeedSamples())
                .addAttribute("violationThreshold", tailgatingViolationThresholdInFeet)
                .addAttribute("SpeedAtSeverity", speedAtSeverity);
        recordEvent(eventBuilder);
    }

    /**
     * Overload for events that are not speed based.
     */
    void sendSensorEvent(String eventName, LMLocation location, int severity, int severityCode,
                         int speedBasedAcc, int duration, float violationThreshold) {
        sendSensorEvent(eventName, location, false, severity, severityCode, speedBasedAcc, duration, violationThreshold);
    }

    /**
     * Chooses the attribute name for the acceleration value; names not listed fall back to
     * accelerationValue.
     */
    private String getSensorAccKey(String eventName) {
        switch (eventName) {
            case "Harsh-Acceleration":
                return "harshAccelerationValue";
            case "Harsh-Braking":
                return "harshBrakingAccelerationValue";
            case "Cornering":
                return "corneringAccelerationValue";
            case "Anomaly":
                return "anomalyMetricValue";
            default:
                return "accelerationValue";
        }
    }

    /**
     * Idling and Speed-Bump get a config with violation media off, so they never capture a clip;
     * unknown names fall back to the harsh acceleration config.
     */
    private EventViolationConfig getViolationConfig(String eventName) {
        switch (eventName) {
            case "Harsh-Acceleration":
                return getADASParamaters().getHarshAccelerationViolationConfig();
            case "Harsh-Braking":
                return getADASParamaters().getHardBrakingViolationConfig();
            case "Cornering":
                return getADASParamaters().getCorneringViolationConfig();
            case "Anomaly":
                return getADASParamaters().getAnomalyViolationConfig();
            case "Idling":
            case "Speed-Bump":
                return EventViolationConfig.builder()
                        .setViolationMediaFlag(false)
                        .build();
            default:
                return getADASParamaters().getHarshAccelerationViolationConfig();
        }
    }

    /**
     * Records a sensor-based driving event with derived acceleration and may attach a clip under
     * the event's violation config.
     */
    void sendSensorEvent(String eventName, LMLocation location,
                        boolean isSpeedBased, int severity, int severityCode, int speedBasedAcc, int duration, float violationThreshold) {
        int acceleration = severity;
        switch (eventName) {
            case "Harsh-Acceleration":
            case "Harsh-Braking":
            case "Cornering":
                // For the three harsh events severity is divided by 2.24 and truncated; for
                // example 45 becomes 20.
                acceleration = (int) (severity/2.24f);
                break;
        }
        // Anomaly values are stored with the sign flipped.
        if (eventName.equals("Anomaly")) {
            acceleration = (-1)*acceleration;
        }

        Event.EventBuilder eventBuilder = getNextTripEventBuilder(eventName)
                .makePublic(Callback.SensorDetectionEvent.class)
                .setLocation(location)
                .addAttribute(getSensorAccKey(eventName), acceleration)
                .addAttribute("type", eventName)
                .addAttribute("isSpeedBased", isSpeedBased)
                .addAttribute("severity", severity)
                .addAttribute("severityFlag", severityCode)
                .addAttribute("vehicleDutyType", vehicleDutyType)
                .addAttribute("violationThreshold", violationThreshold)
                .addAttribute("metrics", PrefsStore.getSpeedUnit(context))
                .addAttribute("sign", PrefsStore.getRegionName(context))
                .addAttribute("lastSpeedInstances", locationTracker.dumpSpeedSamples())
                .addAttribute("speedBasedAcc", speedBasedAcc)
                .addAttribute("duration", duration);
        // Set the priority based on feature flags.
        eventBuilder.setPriority(getADASParamaters().getForcePushViolationsToCloud());

        final boolean enableForEDVR = parameters.isEnableEDVR()
                && getViolationConfig(eventName).getEnableForEDVR();
        final boolean violationMediaFlag = getViolationConfig(eventName).getViolationMediaFlag();
        final boolean enableFlag = parameters.isMediaCaptureEnabled() && (violationMediaFlag || enableForEDVR);
        String fileName = null;
        if (enableFlag) {
            fileName = addEventVideo(eventBuilder, "sensor_"+eventName, getViolationConfig(eventName));
            // Don't record event if video capture is enabled and captured failed
            if (eventName.equals("Harsh-Acceleration")
                    || eventName.equals("Harsh-Braking")
                    || eventName.equals("Cornering")) {
                if (fileName == null) {
                    return;
                }
            }
        }

        recordEvent(eventBuilder);
    }

    /**
     * Records a mounting problem with the given correlation value; the event name and debug code
     * depend on whether the device appears rotated by 180 degrees.
     */
    void sendInvalidMounting(float corrAvg, boolean isRotate180) {
        if (isRotate180) {
            Event.EventBuilder eventBuilder = getNextTripEventBuilder("InvalidMountingRotate180")
                    .addAttribute("dotProduct", corrAvg);
            insertAndReportEvent(-202, eventBuilder);
        } else {
            Event.EventBuilder eventBuilder = getNextTripEventBuilder("InvalidMounting")
                    .addAttribute("dotProduct", corrAvg);
            insertAndReportEvent(-200, eventBuilder);
        }
    }

    /**
     * Schedules video generation for a past time window from an external request and records a
     * Custom-Triggered event for it. Generation rows are inserted only when the window is valid,
     * media capture is on, usage is allowed, DVR is enabled and the config wants violation media
     * or EDVR. The event is recorded in every case.
     */
    void generateEventVideo(long requestId, CaptureEventVideoRequest eRequest) {
        EventViolationConfig eConfig = eRequest.getEventViolationConfig();
        long timestampFrom = eConfig.getStartTimestamp();
        long timestampTo = eConfig.getEndTimestamp();
        String type = SystemUtil.resolveLabel(eConfig.getMediaType(), numOfSources);
        Event.EventBuilder eventBuilder = getNextTripEventBuilder("Custom-Triggered")
                .makePublic(Callback.ExternalVideoCaptureStartedEvent.class)
                .setLocation(locationTracker.fillLatestLocation(new LMLocation()))
                .addAttribute("customEvent", true)
                .addAttribute("customName", eRequest.getEventName())
                .addAttribute("severity", eRequest.getSeverity())
                .addAttribute("requestId", requestId)
                .addAttribute("startTimestampUTC", TimeFormats.formatIso(timestampFrom))
                .addAttribute("endTimestampUTC", TimeFormats.formatIso(timestampTo))
                .addAttribute("resolutionId", eConfig.getResolutionId())
                .addAttribute("videoType", eConfig.getMediaType())
                .addAttribute("videoType_supported", type)
                .addAttribute("qualityId", eConfig.getQuality())
                .addAttribute("type", "delayedVideoCapture")
                .addAttribute("enableForEDVR", eConfig.getEnableForEDVR())
                .addAttribute("violationMediaFlag", eConfig.getViolationMediaFlag())
                .addAttribute("forcePushToCloud", eRequest.isForcePushToCloud());

        if (eRequest.isForcePushToCloud()) {
            eventBuilder.setPriority(100);
        }

        // Max duration -> 5min
        long duration = timestampTo - timestampFrom;
        boolean isValid = duration > 2000L
                && duration <= 300000L;
        if (isValid && parameters.isMediaCaptureEnabled() && (assetManager == null ||
                assetManager.isUsageAllowed()) && parameters.isEnableDVR()) {
            // The name adds the video counter, a compact timestamp and a random suffix, so
            // repeated requests in the same trip get distinct files.
            String baseName = "external_capture_dvr_" + tripId
                    + "_" + captureVideoCounter.incrementAndGet() + "_"
                    + TimeFormats.nowCompact() + "_" + SystemUtil.randomAlphanumeric(10);
            String primaryVideoFileName = "eventVideo_" + baseName + "primary.mp4";
            String secondaryVideoFileName = type.equals("separate") ?
                    "eventVideo_" + baseName + "secondary.mp4" : "";
            String accFileName = "eventAcc_" + baseName + "_v5.bin";

            boolean enableForEDVR = parameters.isEnableEDVR()
                    && eConfig.getEnableForEDVR();
            boolean violationMediaFlag = eConfig.getViolationMediaFlag();
            boolean enableFlag = parameters.isMediaCaptureEnabled() && (violationMediaFlag || enableForEDVR);

            if (enableFlag) {
                // Clips wanted only for EDVR are marked for deletion after upload.
                boolean deleteOnceUploadIsCompleted = !eConfig.getViolationMediaFlag();
                // if enableForEDVR expiryDate should be non zero else 0
                // expire time is set by starting timestamp rather than timestampTo
                long expiryDate = enableForEDVR ? timestampFrom +
                        (parameters.getAdasParameters().getNumOfDaysForEDVR() * 24 * 3600 * 1000L)
                        : 0L;
                EventVideo eventVideo = new EventVideo(tripId,
                        primaryVideoFileName,
                        accFileName,
                        null,
                        timestampFrom,
                        timestampTo,
                        eConfig.getResolutionId(),
                        SystemUtil.computeBitrate(eConfig.getResolutionId(), eConfig.getQuality()),
                        "",
                        PrefsStore.getMetrics(context),
                        parameters.getMediaInscriptionTimeZoneOffset(),
                        deleteOnceUploadIsCompleted,
                        expiryDate,
                        0,
                        eventBuilder.getIndex(),
                        SystemUtil.nextUniqueId(),
                        null,
                        parameters.getMediaInscriptionTimeZoneId(),
                        type.equals("separate") ? "road" : type,
                        SystemUtil.resolveLabelAlt(eConfig.getPictureInPictureType(), numOfSources));
                dao.insertEventVideo(eventVideo);

                // Separate media needs a second generation row for the driver camera with no
                // sensor file of its own.
                if (type.equals("separate")) {
                    EventVideo secondaryEventVideo = new EventVideo(tripId,
                            secondaryVideoFileName,
                            null,
                            null,
                            timestampFrom,
                            timestampTo,
                            eConfig.getResolutionId(),
                            SystemUtil.computeBitrate(eConfig.getResolutionId(), eConfig.getQuality()),
                            "",
                            PrefsStore.getMetrics(context),
                            parameters.getMediaInscriptionTimeZoneOffset(),
                            deleteOnceUploadIsCompleted,
                            expiryDate,
                            0,
                            eventBuilder.getIndex(),
                            SystemUtil.nextUniqueId(),
                            null,
                            parameters.getMediaInscriptionTimeZoneId(),
                            "driver",
                            SystemUtil.resolveLabelAlt(eConfig.getPictureInPictureType(), numOfSources));
                    dao.insertEventVideo(secondaryEventVideo);
                }
                // File records are attached only when the config asks for violation media,
                // matching addEventVideo.
                if (eConfig.getViolationMediaFlag()) {
                    String altType = SystemUtil.resolveLabelAlt(eConfig.getPictureInPictureType(), numOfSources);
                    String mediaSourceType = getSourceType(type, altType);
                    if (type.equals("separate")) {
                        mediaSourceType = getSourceType("road", null);
                    }
                    insertNewVideoFileInfo(eventBuilder, primaryVideoFileName, 0, mediaSourceType, eConfig);
                    if (type.equals("separate")) {
                        mediaSourceType = getSourceType("driver", null);
                        insertNewVideoFileInfo(eventBuilder, secondaryVideoFileName, 1, mediaSourceType, eConfig);
                    }
                    insertACCFile(eventBuilder, accFileName, null);
                    // The generation service is notified only when recording during a trip is
                    // allowed.
                    if (CaptureUtils.canRecordDuringTrip(context)) {
                        EventVideoGenerationService.notifyCurrentInstance(context);
                    }
                }
            }
        }

        recordEvent(eventBuilder);
    }

    /**
     * Records an externally requested clip around now, using the given config for past and future
     * durations, and attaches the clip when media is enabled.
     */
    void sendExternalCaptureVideo(long requestId, String eventName, LMLocation location,
                                  EventViolationConfig videoConfig, int severity, boolean forcePushToCloud) {
        Event.EventBuilder eventBuilder = getNextTripEventBuilder("Custom-Triggered")
                .makePublic(Callback.ExternalVideoCaptureStartedEvent.class)
                .setLocation(location)
                .addAttribute("customEvent", true)
                .addAttribute("customName", eventName)
                .addAttribute("severity", severity)
                .addAttribute("requestId", requestId)
                .addAttribute("futureInSecs", videoConfig.getFutureDuration())
                .addAttribute("pastInSecs", videoConfig.getPastDuration())
                .addAttribute("resolutionId", videoConfig.getResolutionId())
                .addAttribute("qualityId", videoConfig.getQuality())
                .addAttribute("enableForEDVR", videoConfig.getEnableForEDVR())
                .addAttribute("violationMediaFlag", videoConfig.getViolationMediaFlag())
                .addAttribute("lastSpeedInstances", locationTracker.dumpSpeedSamples())
                .addAttribute("type", "videoCapture")
                .addAttribute("forcePushToCloud", forcePushToCloud);

        if (forcePushToCloud) {
            eventBuilder.setPriority(100);
        }

        final boolean enableForEDVR = parameters.isEnableEDVR()
                && videoConfig.getEnableForEDVR();
        final boolean violationMediaFlag = videoConfig.getViolationMediaFlag();
        final boolean enableFlag = parameters.isMediaCaptureEnabled() && (violationMediaFlag || enableForEDVR);

        String fileName = null;
        if (enableFlag) {
            fileName = addEventVideo(eventBuilder, "external_capture_", videoConfig);
        }

        recordEvent(eventBuilder);
    }

    /**
     * Summarises scheduled EDVR deletions into eDVR.count and eDVR.data, where data maps a day
     * offset from now to the number of files due that day.
     */
    private void writeEDVRInfo() {
        int size = dao.countScheduledDeleteFiles();
        long[] deleteTimes = dao.getScheduledDeleteTimes();
        HashMap<Integer, Integer> daywiseDeleteTimes = new HashMap<>();
        final long now = SystemUtil.getAdjustedTime();

        for (long time : deleteTimes) {
            // Integer division truncates toward zero, so 36 hours ahead gives day 1 and anything
            // less than a day ahead or behind gives day 0.
            int day = (int)((time - now)/( ((long) 24 * 3600) * ((long) 1000)));
            int c = 0;
            if (daywiseDeleteTimes.containsKey(day)) {
                c = daywiseDeleteTimes.get(day);
            }
            c++;
            daywiseDeleteTimes.put(day, c);
        }

        JSONObject info = new JSONObject();
        try {
            for (HashMap.Entry<Integer, Integer> e : daywiseDeleteTimes.entrySet()) {
                info.put(e.getKey().toString(), e.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAttribute("eDVR.count",  size);
        setAttribute("eDVR.data",  info);
    }

    /**
     * Captures the current frame for an external image request and records a public
     * Custom-Triggered event. For separate media the road frame is stored at index 0 and the
     * driver frame at index 1; a missing frame is logged and the event is still recorded.
     */
    void sendExternalCaptureImage(long requestId, CaptureImageRequest iRequest, LMLocation location)
            throws InterruptedException {
        String type = SystemUtil.resolveLabel(iRequest.getImageType(), numOfSources);
        String altType = SystemUtil.resolveLabelAlt(iRequest.getPictureInPictureType(), numOfSources);
        Event.EventBuilder eventBuilder = getNextTripEventBuilder("Custom-Triggered")
                .makePublic(Callback.ExternalImageRequestDoneEvent.class)
                .setLocation(location)
                .addAttribute("customEvent", true)
                .addAttribute("customName", iRequest.getEventName())
                .addAttribute("type", "imageCapture")
                .addAttribute("requestId", requestId)
                .addAttribute("severity", iRequest.getSeverity())
                .addAttribute("videoType", iRequest.getImageType())
                .addAttribute("videoType_supported", type)
                .addAttribute("pictureInPictureType", iRequest.getPictureInPictureType())
                .addAttribute("lastSpeedInstances", locationTracker.dumpSpeedSamples())
                .addAttribute("pictureInPictureType_supported", altType)
                .addAttribute("forcePushToCloud", iRequest.isForcePushToCloud());

        if (iRequest.isForcePushToCloud()) {
            eventBuilder.setPriority(100);
        }

        boolean sideBySide = type.equals("separate");
        String mediaTypeOneString = sideBySide ? "road" : type;

        CameraPlayer.GetFrameResult getFrameResult = getCurrentFrame(mediaTypeOneString, altType);
        if (getFrameResult != null) {
            addImage(eventBuilder, "external_capture_", getFrameResult.frameBytes,
                    getFrameResult.frameInfo, mediaTypeOneString, altType, 0);
        } else {
            AppLogger.getInstance(context).logToFile(TAG, "sendExternalCaptureImage",
                    "not writing the image in event as getFrameResult is null");
        }

        if (sideBySide) {
            CameraPlayer.GetFrameResult getDriverFrameResult = getCurrentFrame("driver", altType);
            if (getDriverFrameResult != null) {
                addImage(eventBuilder, "external_capture_", getDriverFrameResult.frameBytes,
                        getDriverFrameResult.frameInfo, "driver", altType, 1);
            } else {
                AppLogger.getInstance(context).logToFile(TAG, "sendExternalCaptureImage",
                        "not writing the secondary image in event as getFrameResult is null: ");
            }
        }

        recordEvent(eventBuilder);
    }

    /**
     * Saves the current processed frame under the given name and registers it as an uploadable
     * violation image that is not tied to a trip event. Returns the absolute file path, or null
     * when media is blocked or the frame or file is missing.
     */
    String captureCurrentFrame(String filename, String type, String altType, String watermark)
            throws InterruptedException {
        if (!parameters.isMediaCaptureEnabled()) {
            return null;
        }
        if (assetManager != null && assetManager.isUsageAllowed() == false) {
            return null;
        }
        type = SystemUtil.resolveLabel(type, numOfSources);
        altType = SystemUtil.resolveLabelAlt(altType, numOfSources);
        CameraPlayer.GetFrameResult getFrameResult = getCurrentFrame(type, altType);
        if (getFrameResult != null) {
            // The record uses the name with .jpg appended, while the writer is given the bare
            // name.
            String fullName = filename + ".jpg";
            File file = imageCreator.saveFrame(filename, getFrameResult.frameBytes, getFrameResult.frameInfo, watermark);
            if (file != null && file.exists()) {
                // Insert the file now
                ObjectNode metadata = getEventImageDetails(getFrameResult.frameInfo, type, altType, true);
                LMFileInfo fileInfo = new LMFileInfo.Builder(context)
                        .setFile(fullName, "image/jpeg", "violationMedia")
                        .setMediaCategory(1)
                        .setAllToMetadata(metadata)
                        .setUpload(true)
                        .build();
                AppDatabase.getLMFileDao(context)
                        .insertOrReplaceFileInfo(fileInfo);
                return file.getAbsolutePath();
            }
        }
        AppLogger.getInstance(context).logToFile(TAG, "captureCurrentFrame",
                "Capture failed for " + filename + " Frame result:" + getFrameResult);
        return null;
    }

    /**
     * Takes the camera's current frame and converts it to the requested view through the encoder
     * input generator. Returns null when no frame is available. The returned frame info is a copy
     * with the output size, so the player's own info is left unchanged.
     */
    @Nullable
    CameraPlayer.GetFrameResult getCurrentFrame(String type, String altType)
        throws InterruptedException {
        CameraPlayer.GetFrameResult result = cameraPlayer.getCurrentFrame();
        if (result == null) {
            return null;
        }
        EventVideoEncoderInputGenerator inputGenerator = new EventVideoEncoderInputGenerator(context);
        inputGenerator.setInputFrameFormat(result.frameInfo.width,
                result.frameInfo.height, 21);
        // Frames wider than 1280 pixels select filter 2, others filter 1.
        int filterType = result.frameInfo.width > 1280 ? 2 : 1;
        inputGenerator.setOutputFormat(21,
                2,
                filterType,
                type,
                altType);
        byte[] data = inputGenerator.getEventVideoFrame(ByteBuffer.wrap(result.frameBytes));
        new StringBuilder().append("getCurrentFrame: length=").append(data.length);
        FrameInfo copyFrameInfo = new FrameInfo();
        copyFrameInfo.copyFrom(result.frameInfo);
        copyFrameInfo.width = inputGenerator.getOutputWidth();
        copyFrameInfo.height = inputGenerator.getOutputHeight();
        return new CameraPlayer.GetFrameResult(data, copyFrameInfo);
    }

    /**
     * Reads the sticky battery broadcast without registering a receiver and writes charge fraction
     * and charging state under the prefix; nothing is written if no broadcast is available.
     */
    private void setBatteryStatus(String prefix) {
        IntentFilter batteryStatusFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, batteryStatusFilter);
        if (batteryStatus != null) {
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;

            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // The percent attribute is a fraction, not a percentage: level 57 on scale 100 is
            // stored as 0.57.
            float batteryPercentage = level / (float) scale;
            setAttribute(prefix+".percent", batteryPercentage);
            setAttribute(prefix+".isCharging", isCharging);
        }
    }

    /**
     * LOCEE startup results are reported with a debug code and recorded as trip events, and the
     * recorded event is returned.
     */
    Event sendLOCEEInitialized(long timeTaken, double latitude, double longitude) {
        Event.EventBuilder eventBuilder = getNextTripEventBuilder("LOCEE-Initialized")
                .addAttribute("timeTaken", timeTaken)
                .addAttribute("latitude", latitude)
                .addAttribute("longitude", longitude);
        return insertAndReportEvent(-1000, eventBuilder);
    }

    Event sendLOCEEInitFailed(String message) {
        Event.EventBuilder eventBuilder = getNextTripEventBuilder("LOCEE-InitFailed")
                .addAttribute("message", message);
        return insertAndReportEvent(-1001, eventBuilder);
    }

    /**
     * Ends the trip in order: EDVR summary, validation stop, recorder close, pending sign captures
     * terminated, storage sizes read, TripEnded event, end battery and closed flag, a final
     * attribute commit, then the trip row is finished and an upload requested. An interrupt while
     * closing the recorder is ignored so shutdown continues.
     */
    void tripEnded(long tripStopRequestTime) {
        writeEDVRInfo();

        if (assetManager != null) {
            assetManager.stop();
        }
        if (videoRecorder != null) {
            try {
                videoRecorder.close();
            } catch (InterruptedException ignored) {
            }
        }
        if (delayedImageCaptureExecutor != null) {
            delayedImageCaptureExecutor.terminatePendingSigns();
        }
        final long internalDVRUsed = AppDatabase.getRecordedFileAccessObject(context)
                .getInternalStorageSize(trip.tripId);
        final long externalDVRUsed = AppDatabase.getRecordedFileAccessObject(context)
                .getExternalStorageSize(trip.tripId);

        // Duration uses the trip's start time, while the duration attribute measures time since
        // the stop was requested.
        long s = SystemUtil.getAdjustedTime();
        recordEvent(getNextTripEventBuilder("TripEnded")
                .makePublic(Callback.TripEndedEvent.class)
                .addAttribute("tripDuration", s - trip.tripStartTime)
                .addAttribute("tripDistance", tripDistanceCalculator.getTripDistance())
                .addAttribute("internalSpaceUsedForDVR", internalDVRUsed)
                .addAttribute("externalSpaceUsedForDVR", externalDVRUsed)
                .addAttribute("maxRouteFileIndex", routeFileIndex.get())
                .addAttribute("duration", SystemUtil.getAdjustedTime() - tripStopRequestTime)
        );

        setBatteryStatus("device.battery.end");
        setAttribute("closed", true);
        commitTripAttributes();
        // Finishes the row with the same stop time as the event, the current distance and the
        // counted events.
        tripDao.finishTrip(tripId, s, tripDistanceCalculator.getTripDistance(), dao.countEventsInTrip(tripId));
        EventReporter.stopLinking();
        pushTripDataToCloud();
    }

    /**
     * Reports the debug code before recording, and returns the recorded event.
     */
    Event insertAndReportEvent(@LMConstants.DebugEvent int eventCode, Event.EventBuilder b) {
        EventReporter.reportEvent(eventCode);
        return recordEvent(b);
    }

    /**
     * Same as above but builds a bare trip event from the name.
     */
    void insertAndReportEvent(@LMConstants.DebugEvent int eventCode, String eventName) {
        EventReporter.reportEvent(eventCode);
        insertEvent(eventName);
    }

    /**
     * Events with these names are treated as violations: their media is typed violationMedia and
     * recordEvent flushes data, raises priority to at least 50 and requests an upload.
     */
    private final static Set<String> violationEvents = new HashSet<>();
    static {
        violationEvents.add("Traffic-STOP-Sign-Violated");
        violationEvents.add("Traffic-Speed-Violated");
        violationEvents.add("SpeedLimitCrossed");
        violationEvents.add("Lane-Drift-Found");
        violationEvents.add("Lane-Departure-Found");
        violationEvents.add("Tail-Gating-Detected");
        violationEvents.add("Cornering");
        violationEvents.add("Harsh-Braking");
        violationEvents.add("Harsh-Acceleration");
        violationEvents.add("Distracted-Driving");
        violationEvents.add("Anomaly");
        violationEvents.add("Custom-Triggered");
        violationEvents.add("DriverImageCapture");
    }

    /**
     * Returns how many rows the event query gives for the name together with the violation name
     * list.
     */
    int getViolationEventCount(String name) {
        return dao.getEventsByNames(name, violationEvents.toArray(new String[] {}) ).length;
    }

    private void insertEvent(String eventName) {
        Event.EventBuilder b = getNextTripEventBuilder(eventName);
        recordEvent(b);
    }

    /**
     * Creates a builder already made a trip event with the next index, so recordEvent will not
     * assign another.
     */
    Event.EventBuilder getNextTripEventBuilder(String name) {
        Event.EventBuilder b = new Event.EventBuilder(context, name);
        b.makeTripEvent(tripId, getNextEventIndex());
        return b;
    }
    /**
     * Stores the event, assigning a trip index if the builder has none. For violation names, data
     * is flushed before insert so the trip row is current, priority below 50 is raised to 50, and
     * an upload is requested after insert.
     */
    @Override
    public Event recordEvent(Event.EventBuilder b) {
        if (b.isTripEvent() == false) {
            b.makeTripEvent(tripId, getNextEventIndex());
        }
        boolean push = violationEvents.contains(b.getName());
        if (push) {
            flushData(this);
            if (b.getPriority() < 50) {
                b.setPriority(50);
            }
        }
        Event e = EventReporter.insertEvent(context, b);
        if (push) {
            pushTripDataToCloud();
        }
        return e;
    }

    /**
     * Asks the SDK listener to upload pending data; called after trip start, trip end, route files
     * and violations.
     */
    private void pushTripDataToCloud() {
        dallaDex.getListener().uploadPending();
    }

    /**
     * When the counter reaches exactly 2000, an EventLimitExceeded event is recorded first; it
     * takes index 2001 itself, so this happens once and the caller still gets 2000.
     */
    private int getNextEventIndex() {
        int index = eventCounter.incrementAndGet();
        if (index == 2000) {
            recordEvent(getNextTripEventBuilder("EventLimitExceeded")
                    .makePublic(Callback.EventLimitExceededEvent.class));
        }
        return index;
    }

    /**
     * Registers a finished route file under the next route index, both as a route file row and as
     * an uploadable file record, then flushes data, forces an attribute commit and asks for
     * immediate upload.
     */
    void addRouteFile(File file) {
        int routeIndex = routeFileIndex.incrementAndGet();
        routeFileDAO.insertFileInfo(new RouteFileInfo(tripId, file.getName(), routeIndex));
        LMFileInfo fileInfo = new LMFileInfo.Builder(context)
                .setTrip(trip, routeIndex, "routeFile")
                .addMetadata("routeFileVersion", "4")
                .setFile(file, "dalladex/route", "pathInfo")
                .setUpload(true)
                .build();
        fileDAO.insertOrReplaceFileInfo(fileInfo);
        flushData(this);
        checkSize(true);
        pushTripDataToCloud();
        dallaDex.getListener().uploadNow();
    }

    /**
     * Commits buffered attributes when more than 50 are pending, more than 60 seconds passed since
     * the last commit, or when forced.
     */
    @Override
    protected void checkSize(boolean force) {
        if (map.size() > 50
                || (SystemUtil.getAdjustedTime() - lastUpdateTimeStamp) > 60000
                || force) {
            commitTripAttributes();
            lastUpdateTimeStamp = SystemUtil.getAdjustedTime();
        }
    }

    /**
     * Writes every buffered attribute as a row with a type code: Integer 1, Double 2, ArrayList 3,
     * Boolean 4, JSONObject 5, anything else 0 (floats and longs included), and null as an empty
     * string with 0. Synchronized so concurrent commits do not write the same entries twice;
     * returns early when nothing is pending.
     */
    private synchronized void commitTripAttributes() {
        long s = SystemClock.elapsedRealtimeNanos();
        List<String> keys = new ArrayList<>(map.keySet());
        if (keys.size() == 0) {
            return;
        }
        TripAttribute [] list = new TripAttribute[keys.size()];
        int i = 0;
        for (String k : keys) {
            Object v = map.get(k);
            if (v instanceof Integer) {
                list[i] = new TripAttribute(tripId, k, v.toString(), 1);
            } else if (v instanceof Double) {
                list[i] = new TripAttribute(tripId, k, v.toString(), 2);
            }
            else if (v instanceof ArrayList) {
                list[i] = new TripAttribute(tripId, k, v.toString(), 3);
            }
            else if (v instanceof Boolean) {
                list[i] = new TripAttribute(tripId, k, v.toString(), 4);
            } else if (v instanceof JSONObject) {
                list[i] = new TripAttribute(tripId, k, v.toString(), 5);
            } else if (v != null) {
                list[i] = new TripAttribute(tripId, k, v.toString(), 0);
            } else {
                list[i] = new TripAttribute(tripId, k, "", 0);
            }
            i++;
            // Two-argument remove drops the entry only if it still holds the value just written,
            // so a value set during the commit stays for the next one.
            map.remove(k, v);
        }
        long step = SystemClock.elapsedRealtimeNanos();
        AppDatabase.getInstance(context).dataAccessObject().insertTripAttributes(list);
        new StringBuilder().append("commitTripAttributes: query took=").append(
                TimeFormats.elapsedMillisSince(step))
                .append(", total took=")
                .append(TimeFormats.elapsedMillisSince(s));
    }

    /**
     * Records an exception event for the first 10 exceptions of the trip; later ones are dropped.
     */
    @Override
    public void writeExceptionEvent(String tag, Throwable e) {
        if (exceptionCounter.incrementAndGet() > 10) {
            return;
        }
        Event.EventBuilder b = EventReporter.exceptionEventBuilder(context, tag, e);
        recordEvent(b);
    }
    @Override
    public void reportEvent(int code) {
        EventReporter.reportEvent(code);
    }

    /**
     * Registers the image a delayed capture will produce, before the file exists, so it is marked
     * not ready and not uploadable. It is always labelled as a road image and carries no FULL
     * capture state.
     */
    void setMediaFileForDelayedCapture(Event.EventBuilder eventBuilder, FrameInfo info,
                                       String fileName, String mediaType) {
        final String roadMediaSource = getSourceType("road", null);
        ObjectNode metadata = getEventImageDetails(info, "road", null, false);
        LMFileInfo finfo = new LMFileInfo.Builder(context)
                .setTrip(trip, eventBuilder.getIndex(), "mediaFiles")
                .setFile(fileName + ".jpg", "image/jpeg", mediaType)
                .setFileSource(roadMediaSource)
                .setReady(false)
                .setUpload(false)
                .setAllToMetadata(metadata)
                .build();
        eventBuilder.setImageFile(finfo, metadata);
        AppDatabase.getLMFileDao(context).insertOrReplaceFileInfo(finfo);
    }
    FrameJpegWriter getImageCreator() {
        return imageCreator;
    }

    /**
     * Returns the same version code the constructor stored on the trip row; the version name below
     * matches it too.
     */
    @Override
    protected int getVersionCode() {
        return 70021;
    }

    @Override
    protected String getVersionName() {
        return "4.0.0";
    }

    /**
     * Maps a media type to a file source label: road becomes ROAD_FACING, sideBySide becomes
     * SIDE_BY_SIDE, pictureInPicture with driver becomes PIP_DRIVER_MAJOR, and separate gives
     * null. For pictureInPicture the alt type is dereferenced and must be set.
     */
    @Nullable
    String getSourceType(String type, @Nullable String altType) {
        switch (type) {
            case "pictureInPicture":
                return "PIP_" + altType.toUpperCase() + "_MAJOR";
            case "sideBySide":
                return "SIDE_BY_SIDE";
            case "separate":
                return null;
            default:
                return type.toUpperCase() + "_FACING";
        }
    }

    private String getDutyType(int value) {
        return value == 2 ? "medium" :
                value == 3 ? "heavy"
                        : "light";
    }

    private boolean isUsageValid() {
        return true;
    }
}
