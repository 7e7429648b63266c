/*
 * Room entity for the dvr_request table, one row per media request received through a
 * notification. It stores the requested time window, encoding and overlay settings, the media and
 * acc file names, timelapse settings and a status code. DVRHandlerService turns status into the
 * name it sends, and the reply callbacks copy status into last_uploaded_status after a successful
 * report. Room builds rows through the no-argument constructor; app code uses the @Ignore
 * constructor, which fills in defaults such as the message "noted" and zero retries.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "dvr_request")
public class DVRRequest {
    static final String PUSHY = "Pushy";

    /**
     * DVRHandlerService compares requestType only against the image value; every other value, this
     * video value included, is handled as a video request.
     */
    static final String REQUEST_TYPE_VIDEO = "video";
    static final String REQUEST_TYPE_IMAGE = "image";

    /**
     * Left at 0 before insert so Room assigns the next row id.
     */
    @PrimaryKey(autoGenerate = true)
    int id;

    /**
     * Key the reply callbacks use to update last_uploaded_status and to look up failed-request
     * records.
     */
    @ColumnInfo(name = "notification_id")
    String notificationId;
    @ColumnInfo(name = "trip_id")
    String tripId;
    @ColumnInfo(name = "file_name")
    String fileName;
    /**
     * Sent as the accLink fileName in replies for non-image requests.
     */
    @ColumnInfo(name = "acc_file_name")
    String accFileName;
    @ColumnInfo(name = "start_time")
    long startTime;
    @ColumnInfo(name = "end_time")
    long endTime;
    @ColumnInfo(name = "resolutionId")
    @LMConstants.Resolution int resolutionId;
    @ColumnInfo(name = "bitrate")
    int bitrate;
    @ColumnInfo(name = "extra_inscription")
    String extraInscription;
    @ColumnInfo(name = "metrics")
    int metrics;
    @ColumnInfo(name = "time_zone_offset")
    int timeZoneOffset;
    @ColumnInfo(name = "time_zone_id")
    String timeZoneID;
    /**
     * Set to 0 by the app constructor; nothing here changes it.
     */
    @ColumnInfo(name = "retry_count")
    int retryCount;


    /**
     * Still mapped, so the columns stay in the table, but the app constructor never sets them.
     */
    @Deprecated
    @ColumnInfo(name = "file_path")
    String filePath;
    @Deprecated
    @ColumnInfo(name = "acc_file_path")
    String accFilePath;

    @NonNull
    @ColumnInfo(name = "video_type")
    String videoType = "sideBySide";
    @NonNull
    @ColumnInfo(name = "picture_in_picture_type")
    String pictureInPictureType = "road";
    /**
     * Starts at 0 in the app constructor and is sent unchanged as accUploadStatus in non-image
     * replies.
     */
    @ColumnInfo(name = "acc_upload_status")
    int accUploadStatus;

    @ColumnInfo(name = "video_quality")
    int videoQuality;

    /**
     * Flag indicating this is for a timelapse video
     */
    @ColumnInfo(name = "is_timelapse")
    boolean isTimelapse;

    @ColumnInfo(name = "timelapse_capture_interval")
    int timelapseCaptureInterval;

    /**
     * Stored as a double while the app constructor receives an int, so a value like 3 is stored as
     * 3.0.
     */
    @ColumnInfo(name = "timelapse_display_interval")
    double timelapseDisplayInterval;

    String message;
    /**
     * A boxed Integer so the column can hold null when the request has no event index.
     */
    @ColumnInfo(name = "event_index")
    @Nullable
    Integer eventIndex;
    /**
     * The constants below add codes 5 to 8; code 4 has no constant and maps to "PENDING" in
     * DVRHandlerService.toStatusName.
     */
    int status; // 0: pending, 1: acknowledged, 2: media generated, 3: media uploaded
    /**
     * Starts at -1 and is overwritten with status by the reply callbacks after a successful post.
     */
    int last_uploaded_status = YET_TO_INITIALIZE;

    /**
     * -1 is outside every status code, so it cannot be mistaken for a reported status.
     */
    private static final int YET_TO_INITIALIZE = -1;
    final static int PENDING = 0;
    final static int ACKNOWLEDGED = 1;
    final static int MEDIA_GENERATED = 2;
    final static int UPLOADED = 3;
    final static int UNAVAILABLE = 5;
    final static int MEDIA_GEN_FAILED = 6;
    final static int UPLOAD_FAILED = 7;
    final static int CANCELLED = 8;

    @ColumnInfo(name = "meta_data")
    String metaData;

    /**
     * The column is NOT NULL and the app constructor does not check its argument, so a null
     * requestType makes the insert fail.
     */
    @NonNull
    @ColumnInfo(name = "request_type")
    String requestType;

    /**
     * Constructor Room uses to build rows read from the table, filling fields afterwards.
     */
    DVRRequest() {
    }

    @Ignore
    DVRRequest(String notificationId, String tripId, String fileName, String accFileName,
               long startTime, long endTime, int resolutionId, int bitrate, String extraInscription, int metricsEnableCode,
               int timeZoneOffset, String jsonMetaData, String timeZoneID, @Nullable Integer eventIndex, int videoQuality, boolean isTimelapse,
               int timelapseCaptureInterval, int timelapseDisplayInterval, String requestType) {
        this.notificationId = notificationId;
        this.tripId = tripId;
        this.fileName = fileName;
        this.accFileName = accFileName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.resolutionId = resolutionId;
        this.bitrate = bitrate;
        this.extraInscription = extraInscription;
        this.metrics = metricsEnableCode;
        this.timeZoneOffset = timeZoneOffset;
        this.eventIndex = eventIndex;
        this.videoQuality = videoQuality;
        this.isTimelapse = isTimelapse;
        this.timelapseCaptureInterval = timelapseCaptureInterval;
        this.timelapseDisplayInterval = timelapseDisplayInterval;
        this.message = "noted";
        this.accUploadStatus = 0;
        this.last_uploaded_status = YET_TO_INITIALIZE;
        this.metaData = jsonMetaData;
        this.timeZoneID = timeZoneID;
        this.requestType = requestType;
        this.retryCount = 0;
    }

    @Override
    public String toString() {
        // Includes only some fields; file paths, video settings and timelapse settings are left
        // out of the text.
        return "DVRRequest{" +
                "id=" + id +
                ", notificationId='" + notificationId + '\'' +
                ", tripId='" + tripId + '\'' +
                ", fileName='" + fileName + '\'' +
                ", accFileName='" + accFileName + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", resolutionId=" + resolutionId +
                ", bitrate=" + bitrate +
                ", extraInscription='" + extraInscription + '\'' +
                ", metrics=" + metrics +
                ", timeZoneOffset=" + timeZoneOffset +
                ", timeZoneID=" + timeZoneID +
                ", retryCount=" + retryCount +
                ", message='" + message + '\'' +
                ", status=" + status +
                ", requestType=" + requestType +
                ", metaData=" + metaData +
                '}';
    }
}
