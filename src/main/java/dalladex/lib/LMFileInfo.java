/*
 * Describes one tracked file as both a Room row in table lm_file_info and a Jackson-serialized
 * object, covering its location, source device, content type, category, trip link, upload status
 * history, network conditions, sizes, timings and a JSON metadata string. The nested Builder
 * collects file details, trip data and metadata, and derives uploadStatus from the upload and
 * uploaded flags each time either flag changes. Its build() then stamps a fresh id, device id,
 * region id and one shared adjusted-time reading into the full constructor. Equality and hashing
 * depend only on fileName, so two rows with different ids but the same name count as equal.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.Iterator;

/**
 * Jackson reads and writes every field directly, whatever its visibility, and ignores getters and
 * setters. JSON keys are therefore the Java field names such as fileName, not the Room column
 * names such as file_name.
 */
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@Entity(tableName = "lm_file_info")
public class LMFileInfo {
    /**
     * String values stored in contentType; the builder passes through whatever the caller supplies
     * without checking it against this list.
     */
    static final String CONTENT_TYPE_H264 = "video/h264";

    static final String CONTENT_TYPE_H265 = "video/h265";
    static final String CONTENT_TYPE_IMAGE = "image/jpeg";
    static final String CONTENT_TYPE_MP4 = "video/mp4";
    static final String CONTENT_TYPE_ACC = "acmevision/acc";
    static final String CONTENT_TYPE_DVR_ACC = "acmevision/dvr_acc";
    static final String CONTENT_TYPE_ROUTE = "acmevision/route";
    static final String CONTENT_TYPE_EXECUTABLE = "acmevision/exe";
    static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";
    static final String CONTENT_TYPE_ZIP = "application/zip";

    /**
     * String values stored in category, supplied by callers through Builder.setFile.
     */
    static final String CATEGORY_VIOLATION_MEDIA = "violationMedia";
    static final String CATEGORY_DEBUG_MEDIA = "debugMedia";
    static final String CATEGORY_PATH_INFO = "pathInfo";
    static final String CATEGORY_EVENT_BIN = "eventBinFiles";
    static final String CATEGORY_DIAG_LOGS = "diagnosticLogs";
    static final String CATEGORY_EXCEPTION_LOGS = "exceptionLogs";
    static final String CATEGORY_SMARTCAM_APK = "smartCamAPK";
    static final String CATEGORY_FACE_RECOGNITION = "frTestSample";
    /**
     * Int values for mediaCategory; NORMAL_EV is the default set by both the no-argument
     * constructor and the Builder constructor.
     */
    static final int NORMAL_EV = 0;
    static final int DVR_EV = 1;
    static final int MEDIA_CATEGORY_RAW_DVR = 2;
    static final int TL_EV = 3;

    /**
     * Values for uploadStatus. The builder only ever produces MARKED_FOR_UPLOAD,
     * NOT_MARKED_FOR_UPLOAD or UPLOADED; the rest are set elsewhere.
     */
    static final String UPLOAD_STATUS_MARKED_FOR_UPLOAD = "MARKED_FOR_UPLOAD";
    static final String UPLOAD_STATUS_NOT_MARKED_FOR_UPLOAD = "NOT_MARKED_FOR_UPLOAD";
    static final String UPLOAD_STATUS_CANCELLED = "CANCELLED";
    static final String UPLOAD_STATUS_UPLOADING = "UPLOADING";
    static final String UPLOAD_STATUS_UPLOADED = "UPLOADED";
    /**
     * Codes for uploadStatusReason. NOT_MARKED_FOR_UPLOAD here has the same text as the status
     * constant of that name, so a string comparison cannot tell which field it came from.
     */
    static final String UPLOAD_STATUS_REASON_UNKNOWN_ERROR = "UNKNOWN_ERROR";
    static final String UPLOAD_STATUS_REASON_UPLOAD_FAILED = "UPLOAD_FAILED";
    static final String UPLOAD_STATUS_REASON_MP4_GEN_FAILED = "MP4_GEN_FAILED";
    static final String UPLOAD_STATUS_REASON_MP4_GEN_FAILED_DATA_UNAVAILABLE = "MP4_GEN_FAILED_DATA_UNAVAILABLE";
    static final String UPLOAD_STATUS_REASON_DATA_UNAVAILABLE = "DATA_UNAVAILABLE";
    static final String UPLOAD_STATUS_REASON_CONNECTED_TO_RIDECAM = "CONNECTED_TO_RIDECAM";
    static final String UPLOAD_STATUS_REASON_UPLOAD_FAILED_UNABLE_TO_ESTABLISH_CONNECTION = "UPLOAD_FAILED_UNABLE_TO_ESTABLISH_CONNECTION";
    static final String UPLOAD_STATUS_REASON_UPLOAD_FAILED_LOW_BANDWIDTH = "UPLOAD_FAILED_LOW_BANDWIDTH";
    static final String UPLOAD_STATUS_REASON_UPLOAD_FAILED_LOW_SIGNAL = "UPLOAD_FAILED_LOW_SIGNAL";
    static final String UPLOAD_STATUS_REASON_UPLOAD_FAILED_CONNECTION_REJECTED = "UPLOAD_FAILED_CONNECTION_REJECTED";
    static final String UPLOAD_STATUS_REASON_NOT_MARKED_FOR_UPLOAD = "NOT_MARKED_FOR_UPLOAD";


    /**
     * Readable text for uploadStatusMessage, paired by name with the reason codes above; the
     * builder writes "new entry" instead of any of these.
     */
    static final String UPLOAD_STATUS_MESSAGE_UNKNOWN_ERROR = "Unknown error";
    static final String UPLOAD_STATUS_MESSAGE_UPLOAD_FAILED = "Upload failed";
    static final String UPLOAD_STATUS_MESSAGE_MP4_GEN_FAILED = "MP4 Generation Failed";
    static final String UPLOAD_STATUS_MESSAGE_DATA_UNAVAILABLE = "File not found";
    static final String UPLOAD_STATUS_MESSAGE_CONNECTED_TO_RIDECAM = "Connected to RideCam";
    static final String UPLOAD_STATUS_MESSAGE_NOT_MARKED_FOR_UPLOAD = "Not marked for upload";
    static final String UPLOAD_STATUS_MESSAGE_UPLOAD_FAILED_UNABLE_TO_ESTABLISH_CONNECTION = "Network not available";
    static final String UPLOAD_STATUS_MESSAGE_UPLOAD_FAILED_LOW_BANDWIDTH = "Upload failed due to low bandwidth";
    static final String UPLOAD_STATUS_MESSAGE_UPLOAD_FAILED_LOW_SIGNAL = "Upload failed due to low signal";
    static final String UPLOAD_STATUS_MESSAGE_UPLOAD_FAILED_CONNECTION_REJECTED = "Connection rejected";
    @NonNull
    @PrimaryKey
    long id;
    /**
     * The sole input to equals and hashCode, so changing it on a stored instance changes its
     * identity in hash-based collections.
     */
    @NonNull
    @ColumnInfo(name = "file_name")
    String fileName;
    /**
     * Null when the file is registered by name only; the builder then defaults ready to false.
     */
    @ColumnInfo(name = "file_path")
    String filePath;
    @NonNull
    @ColumnInfo(name = "device_id")
    String deviceId;
    boolean upload;
    boolean ready;
    boolean uploaded;
    @ColumnInfo(name = "allow_only_direct_upload")
    boolean allowOnlyDirectUpload;
    /**
     * Creation time from SystemUtil.getAdjustedTime(), the same reading used for both status
     * timestamps in build().
     */
    long timestamp;
    /**
     * Not a constructor parameter, so it starts false and changes only by direct assignment, such
     * as when Room or Jackson fill the field.
     */
    boolean deleted;
    @ColumnInfo(name = "content_type")
    String contentType;
    String category;
    @ColumnInfo(name = "region_id")
    int regionId;
    @Nullable
    @ColumnInfo(name = "trip_id")
    String tripId;
    @ColumnInfo(name = "dropped")
    boolean dropped;
    /**
     * Holds one of the int constants such as NORMAL_EV, DVR_EV, MEDIA_CATEGORY_RAW_DVR or TL_EV.
     */
    @ColumnInfo(name = "media_category")
    int mediaCategory;
    @Nullable
    @ColumnInfo(name = "target_event_index")
    Integer targetEventIndex;
    @Nullable
    @ColumnInfo(name = "target_event_key")
    String targetEventKey;
    /**
     * Current upload state; the builder derives it in evaluateUploadStatus from the uploaded and
     * upload flags.
     */
    @NonNull
    @ColumnInfo(name = "upload_status")
    String uploadStatus;
    @Nullable
    @ColumnInfo(name = "upload_status_reason")
    String uploadStatusReason;
    @Nullable
    @ColumnInfo(name = "upload_status_message")
    String uploadStatusMessage;
    /**
     * When uploadStatus was last set; the builder sets it to the creation time.
     */
    @NonNull
    @ColumnInfo(name = "upload_status_timestamp")
    Long uploadStatusTimestamp;
    @Nullable
    @ColumnInfo(name = "last_updated_upload_status_timestamp")
    Long lastUpdatedUploadStatusTimestamp;
    @Nullable
    @ColumnInfo(name = "uploaded_timestamp")
    Long uploadedTimestamp;
    @Nullable
    @ColumnInfo(name = "first_upload_attempt_timestamp")
    Long firstUploadAttemptTimestamp;
    /**
     * Boxed and nullable in the constructor signature; the builder passes 0, which autoboxes.
     */
    @ColumnInfo(name = "attempt_count")
    Integer attemptCount;
    /**
     * Not a constructor parameter, so new instances start at 0.
     */
    @ColumnInfo(name = "upload_from_smartcam_attempt_count")
    int uploadFromSmartCamAttemptCount;
    @Nullable
    @ColumnInfo(name = "network_type")
    String networkType;
    @Nullable
    @ColumnInfo(name = "signal_strength")
    Integer signalStrength;
    @Nullable
    @ColumnInfo(name = "network_sub_type")
    String networkSubType;

    /**
     * A JSON object rendered as text; the builder writes "{}" if serialization fails, so the
     * column is never left empty by build().
     */
    @NonNull
    @ColumnInfo(name = "metadata")
    String metadata;
    @ColumnInfo(name = "file_index")
    int fileIndex;
    @Nullable
    @ColumnInfo(name = "source_type")
    String sourceType;
    /**
     * Size and timing totals; the builder initializes all four to 0 for a new entry.
     */
    @NonNull
    @ColumnInfo(name = "file_size")
    long fileSize;
    @NonNull
    @ColumnInfo(name = "time_taken_for_upload")
    long timeTakenForUpload;
    @NonNull
    @ColumnInfo(name = "total_data_uploaded_size")
    long totalDataUploadedSize;
    @NonNull
    @ColumnInfo(name = "total_time_taken_for_upload")
    long totalTimeTakenForUpload;

    @JsonCreator
    @Deprecated
    LMFileInfo() {
        mediaCategory = NORMAL_EV;
    }

    /**
     * Copies each argument into the field of the same name. deleted and
     * uploadFromSmartCamAttemptCount are not parameters and keep their defaults of false and 0.
     */
    @Ignore
    public LMFileInfo(long id, @NonNull String fileName, String filePath, String deviceId,
                      boolean upload, boolean ready, boolean uploaded, boolean allowOnlyDirectUpload, long timestamp,
                      String contentType, String category, int regionId, @Nullable String tripId, boolean dropped, int mediaCategory,
                      @Nullable Integer targetEventIndex, @Nullable String targetEventKey, @NonNull String uploadStatus,
                      @Nullable String uploadStatusReason, @Nullable String uploadStatusMessage,
                      @NonNull Long uploadStatusTimestamp, @Nullable Long lastUpdatedUploadStatusTimestamp, @Nullable Long uploadedTimestamp,
                      @Nullable Long firstUploadAttemptTimestamp, @Nullable Integer attemptCount, @Nullable String networkType, @Nullable String networkSubType,
                      @Nullable Integer signalStrength, @NonNull String metadata, @Nullable String sourceType, int fileIndex,
                      long fileSize, long timeTakenForUpload, long totalDataUploadedSize, long totalTimeTakenForUpload) {
        super();
        this.id = id;
        this.fileName = fileName;
        this.filePath = filePath;
        this.deviceId = deviceId;
        this.upload = upload;
        this.ready = ready;
        this.uploaded = uploaded;
        this.allowOnlyDirectUpload = allowOnlyDirectUpload;
        this.timestamp = timestamp;
        this.contentType = contentType;
        this.category = category;
        this.regionId = regionId;
        this.tripId = tripId;
        this.dropped = dropped;
        this.mediaCategory = mediaCategory;
        this.targetEventIndex = targetEventIndex;
        this.targetEventKey = targetEventKey;

        this.uploadStatus = uploadStatus;
        this.uploadStatusReason = uploadStatusReason;
        this.uploadStatusMessage = uploadStatusMessage;
        this.uploadStatusTimestamp = uploadStatusTimestamp;
        this.lastUpdatedUploadStatusTimestamp = lastUpdatedUploadStatusTimestamp;
        this.uploadedTimestamp = uploadedTimestamp;
        this.firstUploadAttemptTimestamp = firstUploadAttemptTimestamp;
        this.attemptCount = attemptCount;
        this.networkType = networkType;
        this.networkSubType = networkSubType;
        this.signalStrength = signalStrength;
        this.metadata = metadata;
        this.fileIndex = fileIndex;
        this.sourceType = sourceType;
        this.fileSize = fileSize;
        this.timeTakenForUpload = timeTakenForUpload;
        this.totalDataUploadedSize = totalDataUploadedSize;
        this.totalTimeTakenForUpload = totalTimeTakenForUpload;
    }

    /**
     * Identity is by file name alone; id, path and status are not compared. For example, two
     * entries both named a.mp4 with ids 1 and 2 are equal.
     */
    @Override
    public boolean equals(Object fileInfo) {
        return fileInfo != null && fileInfo instanceof LMFileInfo
                && fileName.equals(((LMFileInfo) fileInfo).fileName);
    }

    /**
     * Hashes only fileName, matching equals, and returns 0 when it is null.
     */
    @Override
    public int hashCode() {
        return fileName == null ? 0 : fileName.hashCode();
    }


    /**
     * Includes deleted and uploadFromSmartCamAttemptCount, which the constructor does not set. The
     * four size and timing numbers are wrapped in quotes like strings.
     */
    @Override
    public String toString() {
        return "LMFileInfo{" +
                "id=" + id +
                ", fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", upload=" + upload +
                ", ready=" + ready +
                ", uploaded=" + uploaded +
                ", allowOnlyDirectUpload=" + allowOnlyDirectUpload +
                ", timestamp=" + timestamp +
                ", deleted=" + deleted +
                ", contentType='" + contentType + '\'' +
                ", category='" + category + '\'' +
                ", regionId=" + regionId +
                ", tripId='" + tripId + '\'' +
                ", dropped=" + dropped +
                ", mediaCategory=" + mediaCategory +
                ", targetEventIndex=" + targetEventIndex +
                ", targetEventKey='" + targetEventKey + '\'' +
                ", uploadStatus='" + uploadStatus + '\'' +
                ", uploadStatusReason='" + uploadStatusReason + '\'' +
                ", uploadStatusMessage='" + uploadStatusMessage + '\'' +
                ", uploadStatusTimestamp=" + uploadStatusTimestamp +
                ", lastUpdatedUploadStatusTimestamp=" + lastUpdatedUploadStatusTimestamp +
                ", uploadedTimestamp=" + uploadedTimestamp +
                ", firstUploadAttemptTimestamp=" + firstUploadAttemptTimestamp +
                ", attemptCount=" + attemptCount +
                ", uploadFromSmartCamAttemptCount=" + uploadFromSmartCamAttemptCount +
                ", networkType='" + networkType + '\'' +
                ", signalStrength=" + signalStrength +
                ", networkSubType='" + networkSubType + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", timeTakenForUpload='" + timeTakenForUpload + '\'' +
                ", totalDataUploadedSize='" + totalDataUploadedSize + '\'' +
                ", totalTimeTakenForUpload='" + totalTimeTakenForUpload + '\'' +
                ", metadata='" + metadata + '\'' +
                '}';
    }

    /**
     * Mutable and not thread-confined by any guard. Each build() call creates a new entry with a
     * new id and time, but with the same fileName, so repeated builds produce entries that are
     * equal to one another.
     */
    static class Builder {
        /**
         * Collects metadata key/value pairs until build(). Adding an existing key again overwrites
         * the earlier value.
         */
        private ObjectNode metadata = SystemUtil.getJsonMapper().createObjectNode();
        private String fileName;
        private String filePath;
        private String category;
        private String contentType;
        private String uploadStatus;
        private String tripId;
        private String sourceType;
        private int mediaCategory;
        private int fileIndex;
        private Integer targetEventIndex;
        private String targetEventKey;
        private boolean uploaded;
        private boolean ready;
        private Context context;
        private boolean upload;
        /**
         * Cleared and re-set on every status evaluation, so it is non-null only while uploaded is
         * true.
         */
        private Long uploadedTimestamp = null;
        private boolean allowOnlyDirectUpload = false;

        /**
         * The upload flag defaults from preferences, and setUpload also computes an initial
         * status. For example, if upload_logic_enabled is true, upload becomes false and the
         * status becomes NOT_MARKED_FOR_UPLOAD.
         */
        Builder(Context context) {
            this.context = context;
            mediaCategory = NORMAL_EV;
            setUpload(autoUpload(context));
        }

        /**
         * Without a path, ready ends up false.
         */
        Builder setFile(String fileName, String contentType, String category) {
            return setFile(fileName, null, contentType, category);
        }

        Builder setFile(String fileName, String filePath, String contentType, String category) {
            this.fileName = fileName;
            this.filePath = filePath;
            // ready follows the path's presence at this moment; a later setReady call overrides
            // it, and calling setFile after setReady resets it.
            this.ready = this.filePath == null ? false : true;
            this.contentType = contentType;
            this.category = category;
            return this;
        }

        /**
         * Uses the file's bare name and its absolute path, so ready becomes true.
         */
        Builder setFile(File file, String contentType, String category) {
            return setFile(file.getName(), file.getAbsolutePath(), contentType, category);
        }

        Builder setFileSource(String sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        Builder setFileIndex(int fileIndex) {
            this.fileIndex = fileIndex;
            return this;
        }

        /**
         * Re-derives uploadStatus immediately, so callers never need a separate step to refresh
         * it.
         */
        Builder setUpload(boolean upload) {
            this.upload = upload;
            evaluateUploadStatus();
            return this;
        }

        Builder setUploaded(boolean uploaded) {
            this.uploaded = uploaded;
            evaluateUploadStatus();
            return this;
        }

        /**
         * uploaded outranks upload. For example, after setUploaded(true), calling setUpload(false)
         * still leaves the status as UPLOADED, but uploadedTimestamp is taken again at the time of
         * that later call.
         */
        private void evaluateUploadStatus() {
            uploadedTimestamp = null;
            if (uploaded) {
                uploadStatus = UPLOAD_STATUS_UPLOADED;
                uploadedTimestamp = SystemUtil.getAdjustedTime();
            } else if (upload)
                uploadStatus = UPLOAD_STATUS_MARKED_FOR_UPLOAD;
            else uploadStatus = UPLOAD_STATUS_NOT_MARKED_FOR_UPLOAD;
        }

        /**
         * Stores tripId both as a field and under the tripId metadata key; the target event fields
         * are overwritten even when they are null.
         */
        Builder setTrip(String tripId, Integer targetEventIndex, String targetEventKey) {
            this.tripId = tripId;
            this.targetEventIndex = targetEventIndex;
            this.targetEventKey = targetEventKey;
            addMetadata("tripId", tripId);
            return this;
        }

        /**
         * A null trip leaves the builder unchanged, including targetEventIndex and targetEventKey.
         * A non-null trip also copies fleetId, driverId and assetId into metadata.
         */
        Builder setTrip(@Nullable Trip trip, Integer targetEventIndex, String targetEventKey) {
            if (trip == null) {
                return this;
            }
            this.tripId = trip.tripId;
            this.targetEventIndex = targetEventIndex;
            this.targetEventKey = targetEventKey;
            addMetadata("tripId", trip.tripId);
            addMetadata("fleetId", trip.fleetId);
            addMetadata("driverId", trip.driverId);
            addMetadata("assetId", trip.assetId);
            return this;
        }

        Builder addMetadata(String key, String value) {
            this.metadata.put(key, value);
            return this;
        }

        /**
         * Copies only scalar values, converted to text. For example, {"speed": 42, "tags": [1]}
         * adds speed as "42" and skips tags, because arrays and objects are not value nodes.
         */
        Builder setAllToMetadata(ObjectNode objectNode) {
            Iterator<String> fieldList = objectNode.fieldNames();
            String key;
            JsonNode node;
            while (fieldList.hasNext()) {
                key = fieldList.next();
                node = objectNode.get(key);
                if (node != null && node.isValueNode()) {
                    addMetadata(key, node.asText());
                }
            }
            return this;
        }

        Builder setMediaCategory(int mediaCategory) {
            this.mediaCategory = mediaCategory;
            return this;
        }

        /**
         * Overrides the path-based default from setFile, so it must be called after setFile to
         * take effect.
         */
        Builder setReady(boolean ready) {
            this.ready = ready;
            return this;
        }

        Builder setAllowOnlyDirectUpload(boolean allowOnlyDirectUpload) {
            this.allowOnlyDirectUpload = allowOnlyDirectUpload;
            return this;
        }

        /**
         * Serializes the accumulated metadata; if Jackson fails, it returns an empty JSON object
         * instead of throwing.
         */
        private String metadataJsonString() {
            try {
                return SystemUtil.getJsonMapper().writeValueAsString(metadata);
            } catch (JsonProcessingException e) {
                return "{}";
            }
        }

        /**
         * Takes one time reading and uses it for timestamp, uploadStatusTimestamp and
         * lastUpdatedUploadStatusTimestamp. It sets the reason to null, the message to "new
         * entry", dropped to false, attemptCount to 0, the network fields to null and the sizes
         * and timings to 0. The device id and region id are read from the context at build time.
         */
        LMFileInfo build() {
            long adjustedTimeNow = SystemUtil.getAdjustedTime();
            return new LMFileInfo(SystemUtil.nextUniqueId(), fileName, filePath,
                    SystemUtil.getDeviceId(context), upload, ready, uploaded, allowOnlyDirectUpload, adjustedTimeNow, contentType,
                    category, PrefsStore.getRegionId(context), tripId, false, mediaCategory,
                    targetEventIndex, targetEventKey, uploadStatus, null, "new entry", adjustedTimeNow,
                    adjustedTimeNow, uploadedTimestamp, null, 0, null, null, null,
                    metadataJsonString(), sourceType, fileIndex, 0, 0, 0, 0);
        }

        /**
         * The preference is read once, when the Builder is constructed; later preference changes
         * do not affect an existing builder.
         */
        private boolean autoUpload(Context context) {
            // if upload_logic is enabled, auto_upload is disabled and vice-versa
            return !PrefsStore.getBoolean(context, "upload_logic_enabled");
        }
    }
}
