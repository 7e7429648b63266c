/*
 * Fixed JSON key names used by event processing code. Several of them match keys that EventBuilder
 * writes literally: NAME matches the "eventType" key added by getJSONObject, FRAME_TIMESTAMP
 * matches setFrameTimestamp's key, and LATITUDE through ACCURACY and SPEED match the keys that
 * setLocation writes.
 */
package dalladex.lib;

/**
 * Holds keys used in event processing.
 */
interface EventKey {

    String EXCEPTION = "exception";

    String NAME = "eventType";

    String IMEI = "IMEI";
    String TIMESTAMP = "timestamp";
    String FRAME_TIMESTAMP = "frameTimeStamp";
    String REASON = "reason";
    String ERROR = "error";
    String MEDIA_FILE_NAME = "mediaFiles";
    String VIDEO_ENCODING_STATE = "videoEncodingState";
    String TAG = "tag";
    String MEDIA_LINK_STAT = "mediaLinkStatus";
    String LOCAL_FILE = "localFile";
    String BEST_ACTIVITY = "bestActivity";
    String FILTERED_ACTIVITY = "filteredActivity";
    /**
     * The literal is "evenCounter"; any reader must match this exact text, not the constant's
     * name.
     */
    String COUNTER = "evenCounter";
    String DETECTED_VIOLATION_VAL = "detectedViolationValue";
    String DETECTED_VALUE = "detectedEventValue";
    String SPEED = "speed";
    String LATITUDE = "latitude";
    String LONGITUDE = "longitude";
    String ALTITUDE = "altitude";
    String BEARING = "bearing";
    String ACCURACY = "accuracy";
    String AZIMUTH = "azimuth";
    String PITCH = "pitch";
    String ROLL = "roll";
    String SCHOOL_ZONE = "schoolZone";
    String FILE_TYPE = "fileType";
    String BIN_FILENAME = "eventBinFilename";
    String BLOB_RECT = "blobRect";
}
