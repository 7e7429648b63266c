/*
 * Defines the event objects the library hands to an application's EventListenerInterface. Every
 * event extends LMEvent, whose notifyToUser is the single dispatch point: nearly every subclass
 * calls exactly one listener method with itself, SensorDetectionEvent picks the method from its
 * type string, and DVRStorageSpace calls none. Trip detections arrive as JSON and are built by
 * Jackson: a "classType" property names the concrete class, and annotated private fields are
 * filled from matching keys. The other events are built inside the package through package-private
 * constructors. FileTripEvent fields that Jackson skips are filled afterwards through its setters
 * and setMediaFiles.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Acts only as an enclosing namespace for the nested event classes. It declares no fields or
 * methods of its own, and being abstract it is never instantiated.
 */
public abstract class Callback {
    /**
     * ignoreUnknown lets JSON keys with no matching property be skipped instead of failing the
     * read. Id.CLASS means the "classType" value is a class name that Jackson loads and
     * instantiates, so the JSON alone decides which event type is built. Because Jackson resolves
     * this annotation through the class hierarchy, it also governs reads that target a subclass
     * type.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "classType")
    @JsonSubTypes({
            // With Id.CLASS the concrete class comes straight from the "classType" value, so these
            // entries only declare known subtypes to Jackson, and their order has no effect on
            // which class is chosen.
            @JsonSubTypes.Type(value = TripStartedEvent.class),
            @JsonSubTypes.Type(value = DummyVideoCapturedEvent.class),
            @JsonSubTypes.Type(value = TGCalibrationProgressEvent.class),
            @JsonSubTypes.Type(value = TGCalibrationDoneEvent.class),
            @JsonSubTypes.Type(value = LaneDriftEvent.class),
            @JsonSubTypes.Type(value = LaneDepartureEvent.class),
            @JsonSubTypes.Type(value = TailGatingWarningEvent.class),
            @JsonSubTypes.Type(value = TailGatingDetectedEvent.class),
            @JsonSubTypes.Type(value = StopSignDetectedEvent.class),
            @JsonSubTypes.Type(value = StopSignViolatedEvent.class),
            @JsonSubTypes.Type(value = SpeedSignDetectedEvent.class),
            @JsonSubTypes.Type(value = SpeedSignViolatedEvent.class),
            @JsonSubTypes.Type(value = SensorDetectionEvent.class),
            @JsonSubTypes.Type(value = ExternalVideoCaptureStartedEvent.class),
            @JsonSubTypes.Type(value = ExternalImageRequestDoneEvent.class),
            @JsonSubTypes.Type(value = SpeedLimitCrossedEvent.class),
            @JsonSubTypes.Type(value = EventLimitExceededEvent.class),
            @JsonSubTypes.Type(value = StoppingDVREvent.class),
            @JsonSubTypes.Type(value = TripEndedEvent.class),
            @JsonSubTypes.Type(value = ExtendedTripEvent.class),
            @JsonSubTypes.Type(value = TripSavedEvent.class),
            @JsonSubTypes.Type(value = TripSaveFailedEvent.class),
            @JsonSubTypes.Type(value = TripUpdatedEvent.class),
            @JsonSubTypes.Type(value = TripUpdationFailedEvent.class),
            @JsonSubTypes.Type(value = TripCreatedEvent.class),
            @JsonSubTypes.Type(value = TripCreationFailedEvent.class),
            @JsonSubTypes.Type(value = ConnectableCamerasFound.class),
            @JsonSubTypes.Type(value = CameraConnectedEvent.class),
            @JsonSubTypes.Type(value = CameraConnectionLostEvent.class),
            @JsonSubTypes.Type(value = CameraConnectionClosedEvent.class),
            @JsonSubTypes.Type(value = AssetConfigSyncStatusEvent.class),
            @JsonSubTypes.Type(value = Mp4GeneratedEvent.class),
            @JsonSubTypes.Type(value = Mp4GeneratedFailedEvent.class),
            @JsonSubTypes.Type(value = FileUploadedEvent.class),
            @JsonSubTypes.Type(value = CameraModeEvent.class),
            @JsonSubTypes.Type(value = DiagnosticsStreamingEvent.class),
            @JsonSubTypes.Type(value = DiagnosticsEndEvent.class),
            @JsonSubTypes.Type(value = DataSyncEvent.class)
    })
    abstract static class LMEvent {
        // Private, so only classes nested inside Callback can extend LMEvent. @JsonCreator marks
        // this no-arg constructor as the one Jackson calls reflectively before it assigns fields
        // from the JSON.
        @JsonCreator
        private LMEvent() {

        }

        // Returns the runtime simple class name, for example "TripStartedEvent" for a
        // TripStartedEvent. Renaming a subclass therefore changes the value callers see.
        public String getName() {
            return getClass().getSimpleName();
        }

        // Double dispatch: each subclass forwards itself to the listener method for its own type,
        // so a caller holding any LMEvent can deliver it without instanceof checks. The method is
        // package-private, so only code in dalladex.lib can trigger delivery.
        abstract void notifyToUser(@NonNull EventListenerInterface eventListener);
    }

    /**
     * Reports a data sync state. When a retry is postponed, it also carries the delay before the
     * next attempt and the reason for the postponement.
     */
    public static class DataSyncEvent extends LMEvent {
        private int syncState;
        private long delayForNextAttempt;
        private String reasonForPostpone;

        /**
         * Jackson path. It presets -1 and "" so that a JSON payload without delayForNextAttempt or
         * reasonForPostpone still leaves these values rather than 0 and null.
         */
        @JsonCreator
        private DataSyncEvent() {
            this.delayForNextAttempt = -1;
            this.reasonForPostpone = "";
        }

        /**
         * Uses the same -1 and "" defaults as the Jackson constructor. A state-only event is
         * therefore indistinguishable in those two fields from one read out of JSON that lacked
         * them.
         */
        DataSyncEvent(int syncState) {
            this.delayForNextAttempt = -1;
            this.reasonForPostpone = "";
            this.syncState = syncState;
        }

        /**
         * Stores all three values exactly as given, with no defaulting. Passing a null reason here
         * yields a null getReasonForPostpone, unlike the other two constructors.
         */
        DataSyncEvent(int syncState, long delay, String reason) {
            this.syncState = syncState;
            this.delayForNextAttempt = delay;
            this.reasonForPostpone = reason;
        }

        public int getSyncState() {
            return syncState;
        }

        public long getDelayForNextAttempt() {
            return delayForNextAttempt;
        }

        public String getReasonForPostpone() {
            return reasonForPostpone;
        }

        @Override
        void notifyToUser(@NonNull EventListenerInterface eventListener) {
            eventListener.onDataSyncState(this);
        }
    }

    public static class DiagnosticsEndEvent extends LMEvent {
        private @LMConstants.DiagnosticsStatus int status;

        @JsonCreator
        private DiagnosticsEndEvent() {
        }

        DiagnosticsEndEvent(@LMConstants.DiagnosticsStatus int status) {
            this.status = status;
        }

        @LMConstants.DiagnosticsStatus
        public int getStatus() {
            return status;
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onDiagnosticsEnd(this);
        }
    }

    public static class DiagnosticsStreamingEvent extends LMEvent {
        /**
         * Count reported by the streaming progress callback. It stays 0 when the event is built by
         * Jackson from JSON lacking the key.
         */
        private int pendingDataToBeStreamed;

        @JsonCreator
        private DiagnosticsStreamingEvent() {
        }

        DiagnosticsStreamingEvent(int pendingDataToBeStreamed) {
            this.pendingDataToBeStreamed = pendingDataToBeStreamed;
        }

        public int getPendingDataToBeStreamed() {
            return pendingDataToBeStreamed;
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onDiagnosticsStreamingProgress(this);
        }
    }

    public static class CameraModeEvent extends LMEvent {
        /**
         * Raw mode integer, passed to onCameraMode unchanged with no validation or mapping.
         */
        private int mode;

        @JsonCreator
        private CameraModeEvent() {
        }

        CameraModeEvent(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onCameraMode(this);
        }
    }

    /**
     * Snapshot of a DVRRequest together with its current status, so the listener can read the
     * request parameters without holding the request object itself.
     */
    public static class DVRRequestEvent extends LMEvent {
        private String notificationId;
        private String tripId;
        private long startTime;
        private long endTime;
        @LMConstants.Resolution
        private int resolutionId;
        private int metrics;
        private String mediaFileName;
        private int dvrStatus;
        private int quality;
        private boolean edvr;
        private boolean timeLapse;
        private int eventIndex;
        private int timelapseCaptureInterval;
        private double timelapseDisplayInterval;

        /**
         * The three -1 values are the defaults Jackson leaves in place when the JSON omits those
         * keys. All other fields keep Java defaults: 0, false or null.
         */
        @JsonCreator
        private DVRRequestEvent() {
            this.eventIndex = -1;
            this.timelapseCaptureInterval = -1;
            this.timelapseDisplayInterval = -1;
        }

        /**
         * Copies the request's fields directly, so later changes to the request do not alter this
         * event. Note that mediaFileName is taken from request.fileName and quality from
         * request.videoQuality.
         */
        DVRRequestEvent(DVRRequest request, int dvrStatus) {
            this.eventIndex = -1;
            this.timelapseCaptureInterval = -1;
            this.timelapseDisplayInterval = -1;
            this.notificationId = request.notificationId;
            this.tripId = request.tripId;
            this.startTime = request.startTime;
            this.endTime = request.endTime;
            this.resolutionId = request.resolutionId;
            this.metrics = request.metrics;
            this.mediaFileName = request.fileName;
            this.dvrStatus = dvrStatus;
            this.quality = request.videoQuality;
            // eventIndex on the request is compared with null, so it is a boxed value. Null means
            // a plain request: edvr stays false and eventIndex stays -1. A request with eventIndex
            // 7 yields edvr true and eventIndex 7.
            if (request.eventIndex != null) {
                this.edvr = true;
                this.eventIndex = request.eventIndex;
            }
            this.timeLapse = request.isTimelapse;
            // Both intervals are overwritten from the request unconditionally, even when
            // isTimelapse is false. The -1 defaults set above therefore never survive this
            // constructor.
            this.timelapseCaptureInterval = request.timelapseCaptureInterval;
            this.timelapseDisplayInterval = request.timelapseDisplayInterval;
        }


        @Nullable
        public String getNotificationId() {
            return notificationId;
        }

        @Nullable
        public String getTripId() {
            return tripId;
        }

        @Nullable
        public String getMediaFileName() {
            return mediaFileName;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        @LMConstants.Resolution
        public int getResolutionId() {
            return resolutionId;
        }

        public int getQuality() {
            return quality;
        }

        public int getMetrics() {
            return metrics;
        }

        /**
         * True exactly when the source request carried a non-null event index, or when Jackson set
         * the flag from JSON.
         */
        public boolean isEdvrEnabled() {
            return edvr;
        }

        /**
         * Returns -1 unless the event is an EDVR one. isEdvrEnabled tells the two cases apart more
         * directly.
         */
        public int getEventIndex() {
            return eventIndex;
        }

        public boolean isTimeLapseEnabled() {
            return timeLapse;
        }

        public int getTimelapseCaptureInterval() {
            return timelapseCaptureInterval;
        }

        public double getTimelapseDisplayInterval() {
            return timelapseDisplayInterval;
        }

        public int getDVRStatus() {
            return dvrStatus;
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onDVRRequestStatus(this);
        }
    }


    /**
     * Common parent for events that concern one file. Subclasses decide where the filename is
     * stored.
     */
    abstract static class FileEvent extends LMEvent {

        FileEvent() {

        }

        /**
         * Implemented by FileUploadEvent. Mp4GenerationEvent does not extend FileEvent, so code
         * that handles FileEvent never receives MP4 events.
         */
        abstract String getFilename();
    }

    /**
     * Holds the filename shared by the upload success and upload failure events.
     */
    abstract static class FileUploadEvent extends FileEvent {
        private String filename;

        /**
         * Subclass no-arg constructors chain here implicitly, which is allowed because all these
         * classes are nested in Callback. filename stays null until Jackson assigns it.
         */
        @JsonCreator
        private FileUploadEvent() {
        }

        FileUploadEvent(String filename) {
            this.filename = filename;
        }

        @Override
        public String getFilename() {
            return filename;
        }
    }


    /**
     * Successful upload. fileSize is an int, so sizes beyond Integer.MAX_VALUE cannot be
     * represented by this event.
     */
    public static class FileUploadedEvent extends FileUploadEvent {
        private int fileSize;

        @JsonCreator
        private FileUploadedEvent() {
        }

        FileUploadedEvent(String filename, int fileSize) {
            super(filename);
            this.fileSize = fileSize;
        }

        public int getFileSize() {
            return fileSize;
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onFileUploaded(this);
        }
    }

    /**
     * Failed upload, reported through onFileUploadFailed.
     */
    public static class FileUploadFailedEvent extends FileUploadEvent {

        /**
         * Numeric failure code passed through unchanged. No meaning is attached to it in this
         * class.
         */
        private int code;

        @JsonCreator
        private FileUploadFailedEvent() {
        }

        FileUploadFailedEvent(String filename, int code) {
            super(filename);
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onFileUploadFailed(this);
        }
    }

    /**
     * Declared before its superclass Mp4GenerationEvent, which Java permits for nested classes.
     * The filename is read through getFileName, not getFilename.
     */
    public static class Mp4GeneratedEvent extends Mp4GenerationEvent {
        @JsonCreator
        private Mp4GeneratedEvent() {
        }

        Mp4GeneratedEvent(String filename) {
            super(filename);
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onMp4Generated(this);
        }
    }

    /**
     * Failure of MP4 generation. It carries both a numeric reason and a separate flag recording
     * whether generation was cancelled.
     */
    public static class Mp4GeneratedFailedEvent extends Mp4GenerationEvent {
        private int reason;
        private boolean cancelled;

        @JsonCreator
        private Mp4GeneratedFailedEvent() {
        }

        /**
         * reason and isCancelled are stored independently. A cancelled generation still carries
         * whatever reason value the caller supplies.
         */
        Mp4GeneratedFailedEvent(String filename, int reason, boolean isCancelled) {
            super(filename);
            this.reason = reason;
            this.cancelled = isCancelled;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public int getReason() {
            return reason;
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onMp4GenerationFailed(this);
        }
    }

    /**
     * Base for MP4 results. It stores its own fileName field instead of extending FileEvent.
     */
    abstract static class Mp4GenerationEvent extends LMEvent {
        private String fileName;


        /**
         * Used only when Jackson builds a subclass. fileName remains null until Jackson fills it.
         */
        @JsonCreator
        private Mp4GenerationEvent() {

        }

        Mp4GenerationEvent(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }
    }

    /**
     * Result of syncing fleet and asset configuration. The status code is stored as an int, and
     * the config may be absent.
     */
    public static class AssetConfigSyncStatusEvent extends LMEvent  {
        private String fleetId;
        private String assetId;
        private int status;
        /**
         * Nullable. Listeners must check for null before using the configuration, since the
         * constructor accepts null.
         */
        @Nullable private LMConfig config;

        @JsonCreator
        private AssetConfigSyncStatusEvent() {
        }

        /**
         * Stores the caller's config reference directly, without copying it.
         */
        AssetConfigSyncStatusEvent(String fleetId, String assetId, int status,
                                   @Nullable LMConfig config) {
            this.fleetId = fleetId;
            this.assetId = assetId;
            this.status = status;
            this.config = config;
        }

        public String getFleetId() {
            return fleetId;
        }

        public String getAssetId() {
            return assetId;
        }

        public int getStatus() {
            return status;
        }

        @Nullable
        public LMConfig getConfig() {
            return config;
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onAssetConfigSyncStatus(this);
        }
    }


    /**
     * Carries no data. The event's type alone tells the listener that the camera connection was
     * closed.
     */
    public static class CameraConnectionClosedEvent extends LMEvent {
        /**
         * Package-private rather than private, unlike most other Jackson constructors here, so
         * package code can also create it directly with new.
         */
        @JsonCreator
        CameraConnectionClosedEvent() {
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onCameraConnectionClosed(this);
        }
    }

    public static class CameraConnectionLostEvent extends LMEvent {
        @JsonCreator
        CameraConnectionLostEvent() {
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onCameraConnectionLost(this);
        }
    }

    /**
     * Describes a newly connected camera: the network it switched to, its serial number, its
     * connection mode and its firmware version.
     */
    public static class CameraConnectedEvent extends LMEvent {
        private String networkName;
        private String serialNum;
        private int connectionMode;

        private String cameraFirmwareVersion;

        @JsonCreator
        private CameraConnectedEvent() {
        }

        /**
         * Parameter names differ from the fields: switchedNetworkSSID is stored as networkName and
         * deviceSerialNumber as serialNum, which the getters then expose.
         */
        CameraConnectedEvent(String switchedNetworkSSID, String deviceSerialNumber,
                             int connectionMode, String cameraFirmwareVersion) {
            this.networkName = switchedNetworkSSID;
            this.serialNum = deviceSerialNumber;
            this.connectionMode = connectionMode;
            this.cameraFirmwareVersion = cameraFirmwareVersion;
        }

        public String getNetworkName() {
            return networkName;
        }

        public String getSerialNum() {
            return serialNum;
        }

        public int getConnectionMode() {
            return connectionMode;
        }

        public String getCameraFirmwareVersion() {
            return cameraFirmwareVersion;
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onCameraConnected(this);
        }
    }

    /**
     * Constructor parameter deviceSerialNumber is exposed through getSerialNum. The event has no
     * other state.
     */
    public static class RemoteDeviceDisconnectedEvent extends LMEvent {
        private String serialNum;

        @JsonCreator
        private RemoteDeviceDisconnectedEvent() {
        }

        RemoteDeviceDisconnectedEvent(String deviceSerialNumber) {
            this.serialNum = deviceSerialNumber;
        }

        public String getSerialNum() {
            return serialNum;
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onRemoteDeviceDisconnected(this);
        }
    }

    /**
     * Same shape as RemoteDeviceDisconnectedEvent, but dispatched to onRemoteDeviceConnected.
     */
    public static class RemoteDeviceConnectedEvent extends LMEvent {
        private String serialNum;

        @JsonCreator
        private RemoteDeviceConnectedEvent() {
        }

        RemoteDeviceConnectedEvent(String deviceSerialNumber) {
            this.serialNum = deviceSerialNumber;
        }

        public String getSerialNum() {
            return serialNum;
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onRemoteDeviceConnected(this);
        }
    }

    /**
     * Carries the SSIDs of cameras available for connection.
     */
    public static class ConnectableCamerasFound extends LMEvent {
        private ArrayList<String> ssidList;

        @JsonCreator
        private ConnectableCamerasFound() {
        }

        /**
         * Keeps the caller's ArrayList reference, with no copy. getSsidList returns that same
         * list, so a change made through either reference is visible through the other.
         */
        ConnectableCamerasFound(ArrayList<String> ssidList) {
            this.ssidList = ssidList;
        }

        public ArrayList<String> getSsidList() {
            return ssidList;
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            // The listener method name, listOfValidCamerasFound, does not follow the onX pattern
            // used by the other events.
            eventListener.listOfValidCamerasFound(this);
        }
    }

    /**
     * Base for trip create, save and update results. The only shared data is the trip id.
     */
    abstract static class ExtendedTripEvent extends LMEvent {
        private String tripId;

        /**
         * Reached implicitly only by the no-arg constructors of the two *FailedEvent subclasses.
         * The other subclasses always pass a tripId through the other constructor.
         */
        @JsonCreator
        private ExtendedTripEvent() {
        }

        ExtendedTripEvent(String tripId) {
            this.tripId = tripId;
        }

        public String getTripId() {
            return tripId;
        }
    }

    /**
     * Trip update failure. The cancelled flag records whether the update was cancelled.
     */
    public static class TripUpdationFailedEvent extends ExtendedTripEvent {
        private boolean cancelled;

        @JsonCreator
        private TripUpdationFailedEvent() {
        }

        /**
         * Passes tripId up to ExtendedTripEvent and keeps only the cancellation flag here.
         */
        TripUpdationFailedEvent(String tripId, boolean isCancelled) {
            super(tripId);
            this.cancelled = isCancelled;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onTripUpdationFailed(this);
        }
    }

    /**
     * Same shape as TripUpdationFailedEvent, but dispatched to onTripSavingFailed.
     */
    public static class TripSaveFailedEvent extends ExtendedTripEvent {
        private boolean cancelled;

        @JsonCreator
        private TripSaveFailedEvent() {
        }

        TripSaveFailedEvent(String tripId, boolean isCancelled) {
            super(tripId);
            this.cancelled = isCancelled;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            // The listener method is named onTripSavingFailed, not onTripSaveFailed.
            eventListener.onTripSavingFailed(this);
        }
    }

    /**
     * TripCreationFailedEvent, TripUpdatedEvent, TripCreatedEvent and TripSavedEvent declare only
     * a tripId constructor, with no no-arg constructor.
     */
    public static class TripCreationFailedEvent extends ExtendedTripEvent {

        TripCreationFailedEvent(String tripId) {
            super(tripId);
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onTripCreationFailed(this);
        }
    }

    public static class TripUpdatedEvent extends ExtendedTripEvent {


        TripUpdatedEvent(String tripId) {
            super(tripId);
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onTripUpdated(this);
        }
    }


    public static class TripCreatedEvent extends ExtendedTripEvent {


        TripCreatedEvent(String tripId) {
            super(tripId);
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onTripCreated(this);
        }
    }

    public static class TripSavedEvent extends ExtendedTripEvent {

        TripSavedEvent(String tripId) {
            super(tripId);
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onTripSaved(this);
        }
    }

    /**
     * Carries no data. Delivery of the event is the whole signal.
     */
    public static class LowStorageSpaceEvent extends LMEvent {


        LowStorageSpaceEvent() {

        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onLowStorageSpace(this);
        }
    }

    /**
     * Asks the listener to act on a Wi-Fi suggestion. It carries one boolean.
     */
    public static class WifiSuggestionEvent extends LMEvent {

        /**
         * Package-private and non-final, so package code can change it after construction. It is
         * set from the constructor's requestToEnableWifi argument.
         */
        boolean requestToAllow;

        WifiSuggestionEvent(boolean requestToEnableWifi) {
            this.requestToAllow = requestToEnableWifi;
        }

        public boolean isRequestToAllow() {
            return requestToAllow;
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onWifiSuggestionRequest(this);
        }
    }

    /**
     * Same single-boolean shape as WifiSuggestionEvent, but dispatched to
     * onWifiStateChangeRequest.
     */
    public static class WifiStateChangeEvent extends LMEvent {

        boolean enable;

        WifiStateChangeEvent(boolean enable) {
            this.enable = enable;
        }

        public boolean isEnable() {
            return enable;
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onWifiStateChangeRequest(this);
        }
    }

    /**
     * Wraps an org.json payload received from a client, along with its timestamp.
     */
    public static class ReceivedDataFromClientEvent extends LMEvent {
        /**
         * Keeps the caller's JSONObject reference. A change to that object after construction is
         * visible to the listener through getData.
         */
        JSONObject data;
        long timestamp;

        public JSONObject getData() {
            return data;
        }

        public long getTimestamp() {
            return timestamp;
        }

        ReceivedDataFromClientEvent(JSONObject data, long timestamp) {
            this.data = data;
            this.timestamp = timestamp;
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onDataReceivedFromClient(this);
        }
    }

    /**
     * Mirrors ReceivedDataFromClientEvent field for field, but is dispatched to
     * onDataReceivedFromCameraDevice so listeners can tell the two sources apart.
     */
    public static class ReceivedDataFromCameraDeviceEvent extends LMEvent {
        JSONObject data;
        long timestamp;

        public JSONObject getData() {
            return data;
        }

        public long getTimestamp() {
            return timestamp;
        }

        ReceivedDataFromCameraDeviceEvent(JSONObject data, long timestamp) {
            this.data = data;
            this.timestamp = timestamp;
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onDataReceivedFromCameraDevice(this);
        }
    }

    /**
     * Reports whether the SmartCam is on a Wi-Fi access point and, if so, which one.
     */
    public static class SmartCamNetworkInfoEvent extends LMEvent {

        boolean connectedToWifiAccessPoint;

        /**
         * Nullable. The constructor stores whatever SSID it is given, and the connected flag is
         * not checked against it.
         */
        @Nullable
        String connectedAccessPointSSID;

        SmartCamNetworkInfoEvent(boolean connected, @Nullable String connectedSSID) {
            this.connectedToWifiAccessPoint = connected;
            this.connectedAccessPointSSID = connectedSSID;
        }

        public boolean isConnectedToWifiAccessPoint() {
            return connectedToWifiAccessPoint;
        }

        @Nullable
        public String getConnectedAccessPointSSID() {
            return connectedAccessPointSSID;
        }

        /**
         * Prints the SSID inside single quotes, and a null SSID prints as 'null'. For example,
         * true and "cam-ap" produce SmartCamNetworkInfoEvent{connectedToWifiAccessPoint=true,
         * connectedAccessPointSSID='cam-ap'}.
         */
        @Override
        public String toString() {
            return "SmartCamNetworkInfoEvent{" +
                    "connectedToWifiAccessPoint=" + connectedToWifiAccessPoint +
                    ", connectedAccessPointSSID='" + connectedAccessPointSSID + '\'' +
                    '}';
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onSmartCamNetworkInfoChanged(this);
        }
    }

    /**
     * LTE connectivity report: a state, a signal strength, and downstream and upstream bandwidth
     * in Kbps.
     */
    public static class SmartCamLteConnectivityChangedEvent extends LMEvent {

        private int state;
        private int signalStrength;
        private int downstreamBandwidthKbps;
        private int upstreamBandwidthKbps;

        SmartCamLteConnectivityChangedEvent(int state,
                                            int signalStrength, int downstreamBandwidthKbps,
                                            int upstreamBandwidthKbps) {
            this.state = state;
            this.signalStrength = signalStrength;
            this.downstreamBandwidthKbps = downstreamBandwidthKbps;
            this.upstreamBandwidthKbps = upstreamBandwidthKbps;
        }

        @Override
        void notifyToUser(@NonNull EventListenerInterface eventListener) {
            eventListener.onSmartCamLteConnectivityChangedEvent(this);
        }

        public int getState() {
            return state;
        }

        public int getSignalStrength() {
            return signalStrength;
        }

        public int getDownstreamBandwidthKbps() {
            return downstreamBandwidthKbps;
        }

        public int getUpstreamBandwidthKbps() {
            return upstreamBandwidthKbps;
        }

        /**
         * Value equality over all four ints, so two reports with identical readings compare equal.
         * The instanceof check also accepts subclass instances.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SmartCamLteConnectivityChangedEvent)) return false;
            SmartCamLteConnectivityChangedEvent that = (SmartCamLteConnectivityChangedEvent) o;
            return getState() == that.getState() &&
                    getSignalStrength() == that.getSignalStrength() &&
                    getDownstreamBandwidthKbps() == that.getDownstreamBandwidthKbps() &&
                    getUpstreamBandwidthKbps() == that.getUpstreamBandwidthKbps();
        }

        /**
         * Hashes the same four fields that equals compares, keeping equal events in the same hash
         * bucket.
         */
        @Override
        public int hashCode() {
            return Objects.hash(getState(),
                    getSignalStrength(),
                    getDownstreamBandwidthKbps(),
                    getUpstreamBandwidthKbps());
        }
    }

    /**
     * Snapshot of the SmartCam's current status: ignition, power, trip readiness, shutdown,
     * pending transfers, the running trip, device details and the driver id source.
     */
    public static class SmartCamCurrentStatusChangedEvent extends LMEvent {

        /**
         * ignitionOn and powerPlugged are package-private, while the other fields are private.
         */
        boolean ignitionOn;
        boolean powerPlugged;
        private boolean canRunTripNow;
        private boolean isShuttingDown;
        private int pendingTripsToTransfer;
        private int pendingFileToTransfer;
        private String runningTripId;
        private DeviceDetails deviceDetails;
        private String driverIdSource;

        SmartCamCurrentStatusChangedEvent(boolean ignitionOn, boolean powerPlugged,
                                          boolean canRunTrip, boolean isShuttingDown,
                                          int pendingTripsToTransfer, int pendingFileToTransfer,
                                          String runningTripId, DeviceDetails deviceDetails,
                                          String driverIdSource) {
            this.ignitionOn = ignitionOn;
            this.powerPlugged = powerPlugged;
            this.canRunTripNow = canRunTrip;
            this.isShuttingDown = isShuttingDown;
            this.pendingTripsToTransfer = pendingTripsToTransfer;
            this.pendingFileToTransfer = pendingFileToTransfer;
            this.runningTripId = runningTripId;
            this.deviceDetails = deviceDetails;
            this.driverIdSource = driverIdSource;
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onSmartCamCurrentStatusChanged(this);
        }

        public boolean canRunTripNow() {
            return canRunTripNow;
        }

        public int getPendingFileToTransfer() {
            return pendingFileToTransfer;
        }

        public int getPendingTripsToTransfer() {
            return pendingTripsToTransfer;
        }

        @Nullable
        public String getRunningTripId() {
            return runningTripId;
        }

        public boolean isPowerPlugged() {
            return powerPlugged;
        }

        public boolean isIgnitionOn() {
            return ignitionOn;
        }

        public boolean isShuttingDown() {
            return isShuttingDown;
        }

        @Nullable
        public DeviceDetails getDeviceDetails() {
            return deviceDetails;
        }

        public String getDriverIdSource() {
            return driverIdSource;
        }

        /**
         * Uses a getClass comparison, which is stricter than the instanceof check in the LTE and
         * account events. All nine fields are compared, and deviceDetails is compared through
         * DeviceDetails.equals.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SmartCamCurrentStatusChangedEvent that = (SmartCamCurrentStatusChangedEvent) o;
            return ignitionOn == that.ignitionOn &&
                    powerPlugged == that.powerPlugged &&
                    canRunTripNow == that.canRunTripNow &&
                    isShuttingDown == that.isShuttingDown &&
                    pendingTripsToTransfer == that.pendingTripsToTransfer &&
                    pendingFileToTransfer == that.pendingFileToTransfer &&
                    Objects.equals(runningTripId, that.runningTripId) &&
                    Objects.equals(driverIdSource, that.driverIdSource) &&
                    Objects.equals(deviceDetails, that.deviceDetails);
        }

        /**
         * Hashes the same nine fields that equals compares.
         */
        @Override
        public int hashCode() {
            return Objects.hash(ignitionOn, powerPlugged, canRunTripNow, isShuttingDown,
                    pendingTripsToTransfer, pendingFileToTransfer, runningTripId, driverIdSource,
                    deviceDetails);
        }
    }

    /**
     * Fleet, asset and driver identity of the SmartCam. Any of the four values may be null.
     */
    public static class SmartCamAccountInfoEvent extends LMEvent {

        @Nullable
        private String fleetId;
        @Nullable
        private String assetId;
        @Nullable
        private String driverId;
        @Nullable
        private String driverName;

        SmartCamAccountInfoEvent(@Nullable String fleetId,
                                 @Nullable String assetId,
                                 @Nullable String driverId,
                                 @Nullable String driverName) {
            this.fleetId = fleetId;
            this.assetId = assetId;
            this.driverId = driverId;
            this.driverName = driverName;
        }

        @Nullable
        public String getFleetId() {
            return fleetId;
        }

        @Nullable
        public String getAssetId() {
            return assetId;
        }

        @Nullable
        public String getDriverId() {
            return driverId;
        }

        @Nullable
        public String getDriverName() {
            return driverName;
        }

        @Override
        void notifyToUser(@NonNull EventListenerInterface eventListener) {
            eventListener.onSmartCamAccountInfoEvent(this);
        }

        /**
         * Objects.equals makes the comparison null-safe, so two events whose four fields are all
         * null compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SmartCamAccountInfoEvent)) return false;
            SmartCamAccountInfoEvent that = (SmartCamAccountInfoEvent) o;
            return Objects.equals(getFleetId(), that.getFleetId()) &&
                    Objects.equals(getAssetId(), that.getAssetId()) &&
                    Objects.equals(getDriverId(), that.getDriverId()) &&
                    Objects.equals(getDriverName(), that.getDriverName());
        }

        /**
         * Objects.hash accepts null values, so hashing never fails on missing ids.
         */
        @Override
        public int hashCode() {
            return Objects.hash(getFleetId(), getAssetId(), getDriverId(), getDriverName());
        }
    }

    /**
     * Carries no data. The listener is told only that a SmartCam installation is in progress.
     */
    public static class InstallingSmartCamEvent extends LMEvent {
        InstallingSmartCamEvent() {
        }

        @Override
        void notifyToUser(@NonNull EventListenerInterface eventListener) {
            eventListener.onInstallingSmartCam(this);
        }
    }

    public static class SmartCamConnectionClosedEvent extends LMEvent {
        SmartCamConnectionClosedEvent() {
        }

        @Override
        void notifyToUser(@NonNull EventListenerInterface eventListener) {
            eventListener.onSmartCamConnectionClosed(this);
        }
    }

    /**
     * Reports a device that is not supported as a SmartCam.
     */
    public static class SmartCamUnsupportedEvent extends LMEvent {

        /**
         * Final, so it is fixed at construction. No null check is done on it.
         */
        private final String deviceName;

        SmartCamUnsupportedEvent(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getDeviceName() {
            return deviceName;
        }

        @Override
        void notifyToUser(@NonNull EventListenerInterface eventListener) {
            eventListener.onSmartCamUnsupported(this);
        }
    }

    public static class SmartCamConnectionLostEvent extends LMEvent {
        SmartCamConnectionLostEvent() {
        }

        @Override
        void notifyToUser(@NonNull EventListenerInterface eventListener) {
            eventListener.onSmartCamConnectionLost(this);
        }
    }

    /**
     * Details of a connected SmartCam: id, version, current and maximum volume, whether it is an
     * LTE model, and whether it uploads data directly.
     */
    public static class SmartCamConnectedEvent extends LMEvent {

        private String id;
        private String smartCamVersion;
        private int volume;
        private int maxVolume;
        private boolean isSmartCamLTE;
        private boolean isUploadingDataDirectly;

        /**
         * Parameter names differ from the fields: smartCamId is stored as id and version as
         * smartCamVersion.
         */
        SmartCamConnectedEvent(String smartCamId, String version, int volume,
                               int maxVolume, boolean isSmartCamLTE, boolean isUploadingDataDirectly) {
            this.id = smartCamId;
            this.smartCamVersion = version;
            this.volume = volume;
            this.maxVolume = maxVolume;
            this.isSmartCamLTE = isSmartCamLTE;
            this.isUploadingDataDirectly = isUploadingDataDirectly;

        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onSmartCamConnected(this);
        }

        /**
         * Returns smartCamVersion, the value passed as the version argument.
         */
        public String getVersion() {
            return smartCamVersion;
        }

        public String getId() {
            return id;
        }

        public int getVolume() {
            return volume;
        }

        public int getMaxVolume() {
            return maxVolume;
        }

        public boolean isUploadingDataDirectly() {
            return isUploadingDataDirectly;
        }

        public boolean isSmartCamLTE() {
            return isSmartCamLTE;
        }
    }

    /**
     * Used and available DVR space for internal and external storage.
     */
    public static class DVRStorageSpace extends LMEvent {
        private long externalSpaceUsedByDVR, internalSpaceUsedByDVR;
        private long internalSpaceAvailableForDVR, externalSpaceAvailableForDVR;

        public long getInternalSpaceUsedByDVR() {
            return internalSpaceUsedByDVR;
        }

        public long getExternalSpaceUsedByDVR() {
            return externalSpaceUsedByDVR;
        }

        public long getInternalSpaceAvailableForDVR() {
            return internalSpaceAvailableForDVR;
        }

        public long getExternalSpaceAvailableForDVR() {
            return externalSpaceAvailableForDVR;
        }

        /**
         * The parameter order (internal used, external used, internal available, external
         * available) differs from the field declarations. Assignments go by name, so callers must
         * follow this parameter order.
         */
        DVRStorageSpace(long internalSpaceUsedByDVR, long externalSpaceUsedByDVR,
                        long internalSpaceAvailableForDVR, long externalSpaceAvailableForDVR) {
            this.externalSpaceUsedByDVR = externalSpaceUsedByDVR;
            this.internalSpaceUsedByDVR = internalSpaceUsedByDVR;
            this.internalSpaceAvailableForDVR = internalSpaceAvailableForDVR;
            this.externalSpaceAvailableForDVR = externalSpaceAvailableForDVR;
        }

        /**
         * Empty body: dispatching this event calls no listener method at all.
         */
        @Override
        void notifyToUser(EventListenerInterface eventListener) {

        }
    }

    /**
     * Base for trip events read from JSON. Every event gets a trip id, a timestamp and an event
     * index from the payload.
     */
    public abstract static class TripEvent extends LMEvent {
        @JsonProperty
        private String tripId;
        /**
         * The JSON key "timestampUTC" maps to timeStamp, which is kept as a String with no
         * parsing.
         */
        @JsonProperty(value = "timestampUTC")
        private String timeStamp;
        /**
         * The JSON key "eventIndex" maps to this int field, named id.
         */
        @JsonProperty(value = "eventIndex")
        private int id;

        private TripEvent() {

        }

        public String getTripId() {
            return tripId;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        /**
         * Turns the int index into text, for example eventIndex 12 becomes "12". A payload without
         * eventIndex yields "0".
         */
        public String getId() {
            return String.valueOf(id);
        }
    }

    /**
     * Trip event tied to media files and a location. Jackson skips those fields, so package code
     * fills them after deserialization.
     */
    public abstract static class FileTripEvent extends TripEvent {
        @JsonIgnore
        @Nullable
        private String filename, secondaryFilename;
        @JsonIgnore
        private LMLocation location;

        /**
         * Creates the location up front so every setter can write into it without a null check,
         * even before any value is known.
         */
        private FileTripEvent() {
            this.location = new LMLocation();
        }

        @Nullable
        public String getFilename() {
            return filename;
        }

        @Nullable
        public String getSecondaryFilename() {
            return secondaryFilename;
        }

        public LMLocation getLocation() {
            return location;
        }

        /**
         * Each setter writes a single field of the shared LMLocation that getLocation returns.
         * Callers holding that object see the changes.
         */
        void setLongitude(float longitude) {
            this.location.longitude = longitude;
        }

        void setLatitude(float latitude) {
            this.location.latitude = latitude;
        }

        void setSpeed(float speed) {
            this.location.speed = speed;
        }

        void setBearing(float bearing) {
            this.location.bearing = bearing;
        }

        void setAltitude(float altitude) {
            this.location.altitude = altitude;
        }

        void setAccuracy(float accuracy) {
            this.location.accuracy = accuracy;
        }

        void setHasSpeed(boolean hasSpeed) {
            this.location.hasSpeed = hasSpeed;
        }

        /**
         * Reads the nested path mediaFile.fileName from the first two array entries. Each entry
         * used must contain that object path. textValue() gives null when fileName is not a JSON
         * string.
         */
        void setMediaFiles(ArrayNode mediaFiles) {
            // An empty array leaves both names null. An array of one entry sets only filename.
            if (mediaFiles.size() > 0) {
                filename = mediaFiles.get(0).get("mediaFile").get("fileName").textValue();
            }

            // Entries after the second are ignored. For example, [a.mp4, b.mp4, c.mp4] gives
            // filename a.mp4 and secondaryFilename b.mp4.
            if (mediaFiles.size() > 1) {
                secondaryFilename = mediaFiles.get(1).get("mediaFile").get("fileName").textValue();
            }
        }
    }

    /**
     * Shared fields for speed-sign detection and violation: the limit the engine read, a
     * school-zone flag, and the maximum allowed speed in MPH.
     */
    abstract static class SpeedSignEvent extends FileTripEvent {

        @JsonProperty
        private int speedLimitReadByEngine;
        @JsonProperty
        private boolean isSchoolZone;
        @JsonProperty
        private int maxAllowedSpeedInMPH;

        private SpeedSignEvent() {
        }

        public boolean isSchoolZone() {
            return isSchoolZone;
        }

        /**
         * Returns speedLimitReadByEngine unchanged. The getter name drops the "read by engine"
         * part.
         */
        public int getSpeedLimit() {
            return speedLimitReadByEngine;
        }

        /**
         * Returns maxAllowedSpeedInMPH as stored, with no conversion.
         */
        public int getMaxAllowedSpeedLimit() {
            return maxAllowedSpeedInMPH;
        }
    }

    /**
     * Calibration progress within a trip. Its percentage is read from JSON.
     */
    public static class TGCalibrationProgressEvent extends TripEvent {

        /**
         * The JSON key "percent" maps to progress. It stays 0 when the key is absent.
         */
        @JsonProperty("percent")
        private int progress;

        private TGCalibrationProgressEvent() {
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onTGCalibrationProgress(this);
        }

        public int getProgress() {
            return progress;
        }
    }

    /**
     * Signals that calibration finished, with a flag for the default case.
     */
    public static class TGCalibrationDoneEvent extends TripEvent {

        /**
         * The JSON key "default" needs an explicit mapping, because default is a reserved word in
         * Java and cannot be a field name.
         */
        @JsonProperty(value = "default")
        private boolean isDefault;

        private TGCalibrationDoneEvent() {
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onTGCalibrationDone(this);
        }


        public boolean isDefault() {
            return isDefault;
        }
    }

    /**
     * Trip start. The four DVR space values are read from JSON, and getters expose packages and
     * requestId.
     */
    public static class TripStartedEvent extends TripEvent {
        @JsonProperty
        private long internalSpaceAvailableForDVR;
        @JsonProperty
        private long externalSpaceAvailableForDVR;
        @JsonProperty
        private long internalSpaceUsedByDVR;
        @JsonProperty
        private long externalSpaceUsedByDVR;
        private List<String> packages;
        private String requestId;

        public String getRequestId() {
            return requestId;
        }

        public List<String> getPackages() {
            return packages;
        }

        public long getInternalSpaceAvailableForDVR() {
            return internalSpaceAvailableForDVR;
        }

        public long getExternalSpaceAvailableForDVR() {
            return externalSpaceAvailableForDVR;
        }

        public long getInternalSpaceUsedByDVR() {
            return internalSpaceUsedByDVR;
        }

        public long getExternalSpaceUsedByDVR() {
            return externalSpaceUsedByDVR;
        }

        private TripStartedEvent() {
        }


        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onTripStarted(this);
        }
    }

    /**
     * Adds no fields. Its filename, location and trip data all come from FileTripEvent and
     * TripEvent.
     */
    public static class DummyVideoCapturedEvent extends FileTripEvent {

        private DummyVideoCapturedEvent() {
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onDummyVideoCaptured(this);
        }
    }

    /**
     * LaneDriftEvent and LaneDepartureEvent have the same data and differ only in the listener
     * method they call.
     */
    public static class LaneDriftEvent extends FileTripEvent {

        private LaneDriftEvent() {
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onLaneDrift(this);
        }
    }

    public static class LaneDepartureEvent extends FileTripEvent {

        private LaneDepartureEvent() {
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onLaneDeparture(this);
        }
    }

    /**
     * Shared severity for the tailgating warning and detection events. It is read from JSON as a
     * float.
     */
    abstract static class TailGatingEvent extends FileTripEvent {
        @JsonProperty
        private float severity;

        private TailGatingEvent() {
        }


        public float getSeverity() {
            return severity;
        }
    }

    /**
     * Dispatched to onTailGatingWarning. TailGatingDetectedEvent has the same data but goes to
     * onTailGatingDetected.
     */
    public static class TailGatingWarningEvent extends TailGatingEvent {

        private TailGatingWarningEvent() {
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onTailGatingWarning(this);
        }
    }

    public static class TailGatingDetectedEvent extends TailGatingEvent {

        private TailGatingDetectedEvent() {
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onTailGatingDetected(this);
        }
    }

    /**
     * Adds no fields of its own beyond FileTripEvent.
     */
    public static class StopSignDetectedEvent extends FileTripEvent {

        private StopSignDetectedEvent() {
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onStopSignDetected(this);
        }
    }

    /**
     * Stop-sign violation. It carries the lowest speed from JSON in MPH.
     */
    public static class StopSignViolatedEvent extends FileTripEvent {
        @JsonProperty
        private int lowestSpeedInMPH;

        private StopSignViolatedEvent() {
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onStopSignViolated(this);
        }


        /**
         * Returns lowestSpeedInMPH unchanged. The getter name drops the unit.
         */
        public int getLowestSpeed() {
            return lowestSpeedInMPH;
        }
    }

    public static class SpeedSignDetectedEvent extends SpeedSignEvent {

        private SpeedSignDetectedEvent() {
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onSpeedSignDetected(this);
        }
    }

    /**
     * Adds the exceeded speed to the SpeedSignEvent fields.
     */
    public static class SpeedSignViolatedEvent extends SpeedSignEvent {
        @JsonProperty
        private int exceededSpeedInMPH;

        private SpeedSignViolatedEvent() {
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onSpeedSignViolated(this);
        }

        /**
         * Returns exceededSpeedInMPH as stored, with no conversion.
         */
        public int getExceededSpeed() {
            return exceededSpeedInMPH;
        }
    }


    /**
     * One class covers several sensor detections. The type string from JSON selects which listener
     * method is called.
     */
    public static class SensorDetectionEvent extends FileTripEvent {
        @JsonProperty
        private String type;
        @JsonProperty
        private int severity;

        private SensorDetectionEvent() {
        }

        /**
         * The type must exactly match one of the five labels, including case and hyphens. Any
         * other value results in no callback at all. A null type throws NullPointerException,
         * because a switch on a String dereferences it.
         */
        @Override
        void notifyToUser(EventListenerInterface eventListener) {

            // For example, type "Harsh-Braking" calls onHarshBrakingDetected, while
            // "harsh-braking" matches no case and notifies nobody.
            switch (type) {
                case "Cornering":
                    eventListener.onCorneringDetected(this);
                    break;
                case "Harsh-Braking":
                    eventListener.onHarshBrakingDetected(this);
                    break;
                case "Harsh-Acceleration":
                    eventListener.onHarshAccelerationDetected(this);
                    break;
                case "Anomaly":
                    eventListener.onAnomalyDetected(this);
                    break;
                // Last case, so the missing break cannot fall through into anything.
                case "Idling":
                    eventListener.onIdlingDetected(this);

            }
        }

        public String getType() {
            return type;
        }

        public int getSeverity() {
            return severity;
        }
    }


    /**
     * Distracted-driving detection. Its severity is read from JSON.
     */
    public static class DistractedDrivingEvent extends FileTripEvent {

        @JsonProperty
        private int severity;

        /**
         * Public, unlike the private or package-private constructors of the other trip events, so
         * code outside dalladex.lib can also create it.
         */
        public DistractedDrivingEvent() {
        }

        public int getSeverity() {
            return severity;
        }

        @Override
        void notifyToUser(@NonNull EventListenerInterface eventListener) {
            eventListener.onDistractedDrivingEvent(this);
        }
    }


    /**
     * Start of an externally requested video capture. It is identified by a request id.
     */
    public static class ExternalVideoCaptureStartedEvent extends FileTripEvent {
        @JsonProperty
        private long requestId;

        /**
         * Presets requestId to -1, so a payload without requestId still reads -1.
         * ExternalImageRequestDoneEvent has no such default and reads 0 in that case.
         */
        ExternalVideoCaptureStartedEvent() {
            this.requestId = -1;
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onExternalVideoCaptureStarted(this);
        }

        public long getRequestId() {
            return requestId;
        }
    }

    /**
     * Completion of an external image request. It is identified by requestId.
     */
    public static class ExternalImageRequestDoneEvent extends FileTripEvent {

        @JsonProperty
        private long requestId;

        private ExternalImageRequestDoneEvent() {
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onExternalImageRequestDone(this);
        }

        public long getRequestId() {
            return requestId;
        }
    }

    /**
     * Speed limit crossing, with a raw speed and an exceeded speed from JSON.
     */
    public static class SpeedLimitCrossedEvent extends FileTripEvent {
        @JsonProperty
        private int speed;
        @JsonProperty
        private int exceededSpeedInMPH;

        private SpeedLimitCrossedEvent() {
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onSpeedLimitCrossed(this);
        }

        /**
         * Scales the stored speed by 2.24 and truncates toward zero. For example, 30 becomes 30 ×
         * 2.24 = 67.2 and returns 67.
         */
        public int getSpeed() {
            return (int) (speed * 2.24f);
        }

        /**
         * Returned unscaled, unlike getSpeed, which multiplies its value.
         */
        public int getExceededSpeed() {
            return exceededSpeedInMPH;
        }
    }

    /**
     * Adds no fields. Only TripEvent's trip id, timestamp and index reach the listener.
     */
    public static class EventLimitExceededEvent extends TripEvent {

        private EventLimitExceededEvent() {
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onEventLimitExceeded(this);
        }
    }

    /**
     * Reports that DVR recording is stopping, with space figures and the threshold involved.
     */
    public static class StoppingDVREvent extends TripEvent {

        private long internalSpaceUsedForDVR;
        private long availableInternalSpaceForDVR;
        private long externalSpaceUsedForDVR;
        private long availableExternalSpaceForDVR;
        private long stopDVRThreshold;

        StoppingDVREvent(long internalSpaceUsedForDVR, long availableInternalSpaceForDVR,
                         long externalSpaceUsedForDVR, long availableExternalSpaceForDVR,
                         long stopDVRThreshold) {
            this.internalSpaceUsedForDVR = internalSpaceUsedForDVR;
            this.availableInternalSpaceForDVR = availableInternalSpaceForDVR;
            this.externalSpaceUsedForDVR = externalSpaceUsedForDVR;
            this.availableExternalSpaceForDVR = availableExternalSpaceForDVR;
            this.stopDVRThreshold = stopDVRThreshold;
        }

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onStoppingDVR(this);
        }

        public long getAvailableInternalSpaceForDVR() {
            return availableInternalSpaceForDVR;
        }

        public long getAvailableExternalSpaceForDVR() {
            return availableExternalSpaceForDVR;
        }

        public long getStopDVRThreshold() {
            return stopDVRThreshold;
        }

        public long getInternalSpaceUsedForDVR() {
            return internalSpaceUsedForDVR;
        }

        public long getExternalSpaceUsedForDVR() {
            return externalSpaceUsedForDVR;
        }
    }

    /**
     * Trip end. It reads DVR space usage, distance and duration from JSON.
     */
    public static class TripEndedEvent extends TripEvent {

        private TripEndedEvent() {
        }

        @JsonProperty
        private long externalSpaceUsedForDVR;
        @JsonProperty
        private long internalSpaceUsedForDVR;
        /**
         * getTripDistance does not return this value directly. It divides it by 1.61.
         */
        @JsonProperty
        private float tripDistance; // In Km
        @JsonProperty
        private long tripDuration;

        @Override
        void notifyToUser(EventListenerInterface eventListener) {
            eventListener.onTripEnded(this);
        }

        public long getInternalSpaceUsedForDVR() {
            return internalSpaceUsedForDVR;
        }

        public long getExternalSpaceUsedForDVR() {
            return externalSpaceUsedForDVR;
        }

        /**
         * Divides the stored value by 1.61 in float arithmetic. For example, 16.1 becomes 10.0.
         */
        public float getTripDistance() {
            return tripDistance / 1.61f;
        }

        public long getTripDuration() {
            return tripDuration;
        }
    }
}
