/*
 * Holds the integer and string constants that callers pass around as codes, grouped by name
 * prefix: LED colours, connection modes, sync states, event callback codes, regions, media types,
 * DVR states and more. The nested annotation types hold no members; their javadoc links list the
 * constants that belong to each group. Annotations marked with SOURCE retention are dropped by the
 * compiler, and the others keep Java's default CLASS retention, so none of them can be read
 * through reflection at runtime. Every value is an implicit public static final field of the
 * interface.
 */
package dalladex.lib;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface LMConstants {
    /**
     * Each LED colour takes its own bit (1, 2, 4, 8), so an OR of several stays unambiguous: RED |
     * BLUE is 5 and can be split back into 1 and 4.
     */
    int SMARTCAM_LED_COLOR_RED = 1;
    int SMARTCAM_LED_COLOR_GREEN = 2;
    int SMARTCAM_LED_COLOR_BLUE = 4;
    int SMARTCAM_LED_COLOR_LIGHT_BLUE = 8;

    int START_MONITORING_CODE_OK = 0;
    int START_MONITORING_CODE_NOT_ENOUGH_SPACE = 1;

    /**
     * Connection modes (MODE_*) used to communicate with the smartcam device.
     *
     * MODE_AP
     * MODE_WIFI_DIRECT
     * MODE_WIFI_DIRECT_ONLY
     * MODE_HOTSPOT
     * MODE_ANY
     */

    int MODE_AP = 1;
    /**
     * Values do not follow declaration order: WIFI_DIRECT is 0 and AP is 1. Compare modes by
     * constant name, never by their position in this list.
     */
    int MODE_WIFI_DIRECT = 0;
    int MODE_WIFI_DIRECT_ONLY = 2;
    int MODE_HOTSPOT = 3;
    int MODE_ANY = 4;

    /**
     * These two values are listed under SignMetricType. Value 1 has no constant, so only 0 and 2
     * are defined.
     */
    int DUAL_CAMERA = 2;
    int SINGLE_CAMERA_ROAD = 0;

    int FROM_GPS = 0;
    int FROM_CAN_BUS = 1;

    /**
     * Sync states start at 1, so a zero-initialised int matches none of them.
     */
    int DATA_SYNC_NEEDED = 1;
    int DATA_SYNC_NOT_NEEDED = 2;
    int DATA_SYNC_STARTED = 3;
    int DATA_SYNC_ONGOING = 4;
    int DATA_SYNC_FAILED = 5;
    int DATA_SYNC_POSTPONED = 6;
    int DATA_SYNC_COMPLETE = 7;

    /**
     * Sign types continue further down with VIENNA_KMPH (4), VIENNA_MPH (5) and SOUTH_AFRICA (6).
     * Any new sign type needs a value above 6.
     */
    int SIGN_TYPE_US = 0;
    int SIGN_TYPE_CANADA = 1;
    int SIGN_TYPE_AUS = 2;
    int SIGN_TYPE_ISRAEL = 3;

    int CONNECTION_MODE_ONLY_WIFI = 0;
    /**
     * The deprecated value 1 still sits between ONLY_WIFI (0) and ANY (2). DeviceCameraConnection
     * lists only 0 and 2.
     */
    @Deprecated
    int CONNECTION_MODE_ONLY_MODILE_DATA = 1;
    int CONNECTION_MODE_ANY = 2;

    /**
     * Regions 0 to 3 are declared here, and REGION_EU (4) is declared separately below.
     */
    int REGION_INDIA = 0;
    int REGION_US = 1;
    int REGION_CANADA = 2;
    int REGION_AUSTRALIA = 3;

    int STATUS_SUCCESS = 0;
    int STATUS_AP_NOT_WORKING = 1;
    int STATUS_STA_NOT_WORKING = 2;
    int STATUS_STREAMING_NOT_WORKING = 3;
    int STATUS_STOPPED = 4;

    /**
     * All event codes are negative and no two share a value, although they are not consecutive.
     * For example, the smartcam connection events run from -2000 to -2003, while unrelated codes
     * such as -78 and -14 sit between them in the file.
     */
    int EVENT_DIAGNOSTICS_FAILED_NOT_CONNECTED = -6000;
    /**
     * Event callback codes
     */
    int EVENT_LOCEE_INITIALIZED = -1000;
    int EVENT_LOCEE_INIT_FAILED = -1001;

    int EVENT_SMART_CAM_FOUND = -2000;
    int EVENT_TRYING_TO_CONNECT_TO_SMARTCAM = -2001;
    int EVENT_VERIFYING_SMARTCAM = -2002;
    int EVENT_UNABLE_TO_ESTABLISH_CONNECTION_WITH_SMARTCAM = -2003;

    int EVENT_UNABLE_TO_VALIDATE_ACCOUNT = -9001;
    int EVENT_UNABLE_TO_VALIDATE_CAMERA = -9002;
    int EVENT_SWITCHING_TO_STA = -5002;
    int EVENT_CONNECTING = -5000;

    int EVENT_SWITCH_SCREEN_ON = -8004;
    int EVENT_VIDEO_ANALYSIS_STARTED = -78;
    int EVENT_UNABLE_TO_GET_GPS_SPEED = -14;
    int EVENT_DASHCAM_CONNECTED_AP = -76;

    int EVENT_CANNOT_ENABLE_WIFI = -5008;
    int EVENT_TRYING_TO_CONNECT_IN_AP = -75;
    int EVENT_DECODER_ERROR = -87;
    int EVENT_CONNECTION_TIMEOUT = -85;
    int EVENT_TRYING_TO_CONNECT_IN_WD_ONLY = -5009;
    int EVENT_NO_INTERNET_ACCESS = -7010;
    int EVENT_UNABLE_TO_REACH_LM_SERVER = -7011;
    int EVENT_BAD_MOUNTING = -201;
    int EVENT_DARK_FRAME_DETECTED = -210;
    int EVENT_INVALID_MOUNTING_ROTATE_180 = -202;
    int EVENT_INVALID_MOUNTING = -200;

    int EVENT_ACCOUNT_VALIDATED = -9005;
    int EVENT_CAMERA_VALIDATED = -9006;
    int EVENT_INVALID_CAMERA = -9004;
    int EVENT_INVALID_ACCOUNT = -9003;

    /**
     * The recording values span -350 to -356 but are declared out of order. Check each constant's
     * number rather than relying on its position.
     */
    int EVENT_RECORDING_DISABLED = -351;
    int EVENT_RECORDING_ENABLED = -350;
    int EVENT_RECORDING_FINISHED = -353;
    int EVENT_RECORDING_STARTED = -352;
    int EVENT_VIDEO_GENERATION_INITIATED = -355;
    int EVENT_VIDEO_GENERATION_STOPPED = -356;
    int EVENT_ALL_VIDEO_ARE_GENERATED = -354;

    int EVENT_FAILED_NOT_CONNECTED_TO_DASHCAM = -7000;
    int EVENT_DISABLE_HOTSPOT = -5007;
    int EVENT_LOCATION_NOT_ENABLED_FOR_SCANNING = -185;
    // Media data transfer debug levels
    int DEBUG_MEDIADATA_TRANSFER_LEVEL_LOW = 0;
    int DEBUG_MEDIADATA_TRANSFER_LEVEL_MEDIUM = 1;
    int DEBUG_MEDIADATA_TRANSFER_LEVEL_HIGH = 2;


    /**
     * These are string labels, so matching them depends on exact case and punctuation. For
     * example, HA is "Harsh-Acceleration" with a hyphen.
     */
    String IDLING = "Idling";
    String HA = "Harsh-Acceleration";
    String HB = "Harsh-Braking";
    String SB = "Speed-Bump";
    String CORNERING = "Cornering";
    String ANOMALY = "Anomaly";

    /**
     * The product is computed in int arithmetic and then widened to long. 500 * 1024 * 1024 =
     * 524,288,000, which fits below Integer.MAX_VALUE (2,147,483,647). A factor above 2047 instead
     * of 500 would overflow before the widening.
     */
    long MINIMUM_STORAGE_SPACE_FOR_TRIP_START = 500 * 1024 * 1024; //500mb

    String MEDIA_VIDEO = "video";
    String MEDIA_IMAGE = "image";
    String MEDIA_NONE = "none";

    /**
     * The casing differs between values ("NFC" against "faceRecognition"), so any comparison with
     * String.equals must match it exactly.
     */
    String DRIVERID_FROM_FR = "faceRecognition";
    String DRIVERID_FROM_BLE = "bluetooth";
    String DRIVERID_FROM_NFC = "NFC";
    String DRIVERID_FROM_WIFI_DIRECT = "wifiDirect";

    /**
     * EVENT_MEDIA_TYPE_ROAD and PICTURE_IN_PICTURE_TYPE_ROAD are both "road", and the same holds
     * for "driver". A bare string value therefore does not tell you which group it came from.
     */
    String EVENT_MEDIA_TYPE_ROAD = "road";
    String EVENT_MEDIA_TYPE_DRIVER = "driver";
    String EVENT_MEDIA_TYPE_SIDE_BY_SIDE = "sideBySide";
    String EVENT_MEDIA_TYPE_SEPARATE = "separate";
    String EVENT_MEDIA_TYPE_PICTURE_IN_PICTURE = "pictureInPicture";

    /**
     * Resolution indices rise with frame size: 0 is the smallest (320x180) and 2 the largest
     * (1280x720).
     */
    int RESOLUTION_320x180 = 0;
    int RESOLUTION_640x360 = 1;
    int RESOLUTION_1280x720 = 2;

    String CAMERA_TYPE_RIDECAM = "RIDECAM";
    String CAMERA_TYPE_RIDECAM_PLUS = "RIDECAM_PLUS";

    int COLLAGE_MODE_SIDE_BY_SIDE = 0;
    int COLLAGE_MODE_PIP = 1;

    String PICTURE_IN_PICTURE_TYPE_ROAD = "road";
    String PICTURE_IN_PICTURE_TYPE_DRIVER = "driver";



    int REGION_EU = 4;



    /**
     * These reason codes start at 1, so 0 is not a valid reason.
     */
    int REASON_UNKNOWN_ERROR = 1;
    int REASON_UNAVAILABLE = 2;
    int REASON_INTERRUPTED = 3;
    int REASON_TIMEOUT = 4;


    /**
     * The IR LED settings are upper-case strings and are grouped under SMARTCAM_IRLEDConfig.
     */
    String SMARTCAM_IRLED_CONFIG_ON = "ON";
    String SMARTCAM_IRLED_CONFIG_OFF = "OFF";
    String SMARTCAM_IRLED_CONFIG_AUTO = "AUTO";



    /**
     * DVR states skip 4 (1, 2, 3, 5, 6, 7, 8), so a range check such as 1..8 would accept a value
     * that has no meaning.
     */
    int DVR_ACKNOWLEDGED = 1;
    int DVR_VIDEO_GENERATED = 2;
    int DVR_UPLOADED = 3;
    int DVR_UNAVAILABLE = 5;
    int DVR_VIDEO_GEN_FAILED = 6;
    int DVR_UPLOAD_FAILED = 7;
    int DVR_CANCELLED = 8;


    /**
     * Like the LED colours, each state is a separate bit, so states can be combined: LOW_BATTERY |
     * RECORDING is 9, and testing (state & RECORDING) != 0 finds the recording bit.
     */
    int SMARTCAM_STATE_LOW_BATTERY = 1;
    int SMARTCAM_STATE_NOT_POWERED = 2;
    int SMARTCAM_STATE_IDLE = 4;
    int SMARTCAM_STATE_RECORDING = 8;
    int SMARTCAM_STATE_CONNECTED = 16;

    /**
     * These are date patterns in the java.text style, where MM means month and dd means day of
     * month. Lower-case mm would mean minutes instead.
     */
    String INSCRIPTION_DATE_FORMAT_DMY = "dd-MM-yyyy";
    String INSCRIPTION_DATE_FORMAT_MDY = "MM-dd-yyyy";
    String INSCRIPTION_DATE_FORMAT_YMD = "yyyy-MM-dd";

    String IMAGE_CAPTURE_STATE_NONE = "NONE";
    String IMAGE_CAPTURE_STATE_FULL = "FULL";
    String IMAGE_CAPTURE_STATE_CROP = "CROP";

    /**
     * The endpoint selectors 0, 1 and 2 are the values listed under WebAPIEndPoint.
     */
    int LM_WEBAPI_QA = 0;

    int LM_WEBAPI_BETA = 1;

    int LM_WEBAPI_PROD = 2;

    /**
     * SMARTCAM_MAX_VOLUME is the upper bound of the smartcam volume scale, 15.
     */
    int SMARTCAM_MAX_VOLUME = 15;

    int SIGN_TYPE_VIENNA_KMPH = 4;
    int SIGN_TYPE_VIENNA_MPH = 5;

    int SIGN_TYPE_SOUTH_AFRICA = 6;

    /**
     * Data Sync status
     *
     * {@link #DATA_SYNC_NEEDED}
     * {@link #DATA_SYNC_NOT_NEEDED}
     * {@link #DATA_SYNC_STARTED}
     * {@link #DATA_SYNC_ONGOING}
     * {@link #DATA_SYNC_FAILED}
     * {@link #DATA_SYNC_POSTPONED}
     * {@link #DATA_SYNC_COMPLETE}
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface DataSyncStatus {}

    /**
     * Resolutions
     * 320x180, 640x360, 1280x720
     *
     * {@link #RESOLUTION_320x180}
     * {@link #RESOLUTION_640x360}
     * {@link #RESOLUTION_1280x720}
     */
    @interface Resolution {}

    /**
     * Diagnostics Codes
     *
     * {@link #STATUS_SUCCESS}
     * {@link #STATUS_AP_NOT_WORKING}
     * {@link #STATUS_STA_NOT_WORKING}
     * {@link #STATUS_STREAMING_NOT_WORKING}
     * {@link #STATUS_STOPPED}
     */
    @interface DiagnosticsStatus {}

    /**
     * Web API Endpoints to use
     *
     * {@link #LM_WEBAPI_QA}
     * {@link #LM_WEBAPI_BETA}
     * {@link #LM_WEBAPI_PROD}
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface WebAPIEndPoint {}

    /**
     * Type of connection between the device and the camera
     *
     * {@link #CONNECTION_MODE_ONLY_WIFI}
     * {@link #CONNECTION_MODE_ANY}
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface DeviceCameraConnection {}

    /**
     * Source of speed values.
     *
     * {@link #FROM_GPS}
     * {@link #FROM_CAN_BUS}
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SpeedSource {}

    /**
     * Mode in which the SDK communicates with the dashcam.
     *
     * {@link #MODE_AP},
     * {@link #MODE_WIFI_DIRECT},
     * {@link #MODE_WIFI_DIRECT_ONLY},
     * {@link #MODE_HOTSPOT},
     * {@link #MODE_ANY}
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ConnectionMode {}

    /**
     * {@link #DUAL_CAMERA}
     * {@link #SINGLE_CAMERA_ROAD}
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SignMetricType {}

    /**
     * @see #EVENT_INVALID_MOUNTING
     * @see #EVENT_INVALID_MOUNTING_ROTATE_180
     */
    @interface DebugEvent {}


    /**
     * This annotation has no Retention annotation, so it defaults to CLASS retention: it is kept
     * in the class file but is not visible at runtime.
     */
    @interface SMARTCAM_IRLEDConfig {}

    /**
     * Type of event video media
     *
     * {@link #EVENT_MEDIA_TYPE_ROAD}
     * {@link #EVENT_MEDIA_TYPE_DRIVER}
     * {@link #EVENT_MEDIA_TYPE_SIDE_BY_SIDE}
     * {@link #EVENT_MEDIA_TYPE_SEPARATE}
     * {@link #EVENT_MEDIA_TYPE_PICTURE_IN_PICTURE}
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface MediaType {}

    /**
     * SOURCE retention means this marker exists only for tools reading the source, and it is gone
     * after compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Region {}


    @Retention(RetentionPolicy.SOURCE)
    @interface DVRStatus {}

    @Retention(RetentionPolicy.SOURCE)
    @interface Mp4GenerationFailureReason {}

    @Retention(RetentionPolicy.SOURCE)
    @interface SensorEventType {}


    @Retention(RetentionPolicy.SOURCE)
    @interface DataTransferMode {}

    @Retention(RetentionPolicy.SOURCE)
    @interface DriverIdSource {}


    @Retention(RetentionPolicy.SOURCE)
    @interface EventMediaType {}

    @Retention(RetentionPolicy.SOURCE)
    @interface EventVideoCollageMode {}

    /**
     * SmartCamState, SmartCamLEDColor and StartMonitoringCode have no Retention annotation, so
     * they use the CLASS default.
     */
    @interface SmartCamState {}

    @interface SmartCamLEDColor {}

    @Retention(RetentionPolicy.SOURCE)
    @interface ImageCaptureState {}

    @interface StartMonitoringCode {}

    @Retention(RetentionPolicy.SOURCE)
    @interface PictureInPictureType {}

    @Retention(RetentionPolicy.SOURCE)
    @interface DebugMediaDataTransferLevel {}

    @Retention(RetentionPolicy.SOURCE)
    @interface CameraType {}

    @Retention(RetentionPolicy.SOURCE)
    @interface InscriptionDateFormat {}

}
