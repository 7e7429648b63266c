/*
 * Room entity for the event_video table, with one row per event clip, holding its trip, time span,
 * file names, encoding settings and MP4 generation state. Room builds rows through the no-argument
 * constructor and the package-private fields. The @Ignore constructors form a chain in which the
 * shorter forms fill timelapse and type defaults and delegate to the full one. toJsonNode and
 * toJSON export the same six fields, and equality depends on the file name alone, so a set or map
 * of these objects holds one entry per file.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.json.JSONException;
import org.json.JSONObject;

@Entity(tableName = "event_video")
public class EventVideo {

    @PrimaryKey
    @ColumnInfo(name = "row_id")
    long rowId;
    @ColumnInfo(name = "trip_id")
    String tripId;
    @ColumnInfo(name = "start_time")
    long startTime;
    @ColumnInfo(name = "end_time")
    long endTime;
    /**
     * Defaults to the empty string, so equals and hashCode, which read it without a null check,
     * also work on an object made by the no-argument constructor.
     */
    @NonNull
    @ColumnInfo(name = "file_name")
    String fileName = "";
    //accelerometer csv file
    @ColumnInfo(name = "acc_file_name")
    String accFileName;
    @Nullable
    @ColumnInfo(name = "stream_file_id")
    String streamFileId;
    /**
     * Stored in the column retry_count, while the field, toString and both exports call it
     * mp4AttemptCount; no constructor sets it, so a new object starts at 0.
     */
    @ColumnInfo(name = "retry_count")
    int mp4AttemptCount;
    @ColumnInfo(name = "extra_inscription")
    String extraInscription;
    @ColumnInfo(name = "metrics")
    int metrics;
    @ColumnInfo(name = "video_generated") //1 : Mp4 generated || 0: Just Event Marked
    boolean videoGenerated = false;
    /**
     * No constructor sets this either, so it is 0 until it is assigned or loaded from a row.
     */
    @ColumnInfo(name = "next_attempt_timestamp")
    long nextAttemptTimestamp;
    @ColumnInfo(name = "video_delete_time")
    long videoDeleteTime = 0;
    @ColumnInfo(name = "media_category")
    int mediaCategory = 0;
    @ColumnInfo(name = "resolutionId")
    @LMConstants.Resolution
    int resolutionId;
    @ColumnInfo(name = "time_zone_offset")
    int timeZoneOffset;
    @ColumnInfo(name = "event_index")
    int eventIndex;
    @ColumnInfo(name = "bitrate")
    int bitrate;
    @ColumnInfo(name = "meta_data")
    String metaData;
    @ColumnInfo(name = "time_zone_id")
    String timeZoneID;
    @ColumnInfo(name = "timelapse_capture_interval")
    int timelapseCaptureInterval;
    @ColumnInfo(name = "timelapse_display_interval")
    double timelapseDisplayInterval;
    @NonNull
    @ColumnInfo(name = "picture_in_picture_type")
    String pictureInPictureType;
    @NonNull
    @ColumnInfo(name = "type")
    String type;

    public EventVideo() {
    }


    @Ignore
    public EventVideo(String tripId, @NonNull String fileName, @NonNull String accFileName, @Nullable String streamFileId,
                      long startTime, long endTime, @LMConstants.Resolution int resolutionId, int bitrate,
                      String extraInscription, int metrics, int timeZoneOffset, boolean videoGenerated, long videoDeleteTime, int mediaCategory, int eventIndex, long rowId, String metaData, String timeZoneID, @NonNull String type, @NonNull String pictureInPictureType) {
        // Supplies a timelapse capture interval of 0 and a display interval of 0.0, while keeping
        // the given type and picture-in-picture type.
        this(tripId,fileName,accFileName,streamFileId, startTime,endTime,resolutionId,bitrate,
                extraInscription,metrics,timeZoneOffset,videoGenerated,videoDeleteTime, mediaCategory,eventIndex,rowId,metaData,timeZoneID, 0, 0.0, type, pictureInPictureType);
    }

    @Ignore
    public EventVideo(String tripId, @NonNull String fileName, @NonNull String accFileName, @Nullable String streamFileId,
                      long startTime, long endTime, @LMConstants.Resolution int resolutionId, int bitrate,
                      String extraInscription, int metrics, int timeZoneOffset, boolean videoGenerated, long videoDeleteTime, int mediaCategory, int eventIndex, long rowId, String metaData, String timeZoneID) {
        // Delegates to the timelapse form with 0 and 0.0, which in turn fixes type and
        // pictureInPictureType, so this form gets both sets of defaults.
        this(tripId,fileName,accFileName,streamFileId, startTime,endTime,resolutionId,bitrate,
                extraInscription,metrics,timeZoneOffset,videoGenerated,videoDeleteTime,mediaCategory,eventIndex,rowId,metaData,timeZoneID, 0, 0.0);
    }
    @Ignore
    public EventVideo(String tripId, @NonNull String fileName, @NonNull String accFileName,
                      @Nullable String
                      streamFileId, long startTime, long endTime, @LMConstants.Resolution int resolutionId,
                      int bitrate, String extraInscription, int metrics,
                      int timeZoneOffset, boolean videoGenerated, long videoDeleteTime,
                      int mediaCategory,int eventIndex, long rowId,String metaData,String timeZoneID,
                      int timelapseCaptureInterval,double timelapseDisplayInterval) {
        // Passes "sideBySide" as type and "road" as pictureInPictureType, in the order the full
        // constructor declares those parameters.
        this(tripId,fileName,accFileName,streamFileId, startTime,endTime,resolutionId,bitrate,
                extraInscription,metrics,timeZoneOffset,videoGenerated,videoDeleteTime,mediaCategory,eventIndex,rowId,metaData,timeZoneID, timelapseCaptureInterval, timelapseDisplayInterval, "sideBySide", "road");
    }

    @Ignore
    public EventVideo(String tripId, @NonNull String fileName, @NonNull String accFileName,
                      @Nullable String
                      streamFileId, long startTime, long endTime, @LMConstants.Resolution int resolutionId,
                      int bitrate, String extraInscription, int metrics,
                      int timeZoneOffset, boolean videoGenerated, long videoDeleteTime,
                      int mediaCategory, int eventIndex, long rowId, String metaData, String timeZoneID,
                      int timelapseCaptureInterval, double timelapseDisplayInterval, String type, String pictureInPictureType) {
        // Assigns every field except mp4AttemptCount and nextAttemptTimestamp. The @NonNull
        // parameters are not checked here, so a null fileName would make equals and hashCode
        // throw.
        this.tripId = tripId;
        this.fileName = fileName;
        this.accFileName = accFileName;
        this.streamFileId = streamFileId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.resolutionId = resolutionId;
        this.bitrate = bitrate;
        this.extraInscription = extraInscription;
        this.metrics = metrics;
        this.timeZoneOffset = timeZoneOffset;
        this.videoGenerated = videoGenerated;
        this.videoDeleteTime = videoDeleteTime;
        this.mediaCategory = mediaCategory;
        this.eventIndex = eventIndex;
        this.rowId = rowId;
        this.metaData = metaData;
        this.timeZoneID = timeZoneID;
        this.timelapseCaptureInterval = timelapseCaptureInterval;
        this.timelapseDisplayInterval = timelapseDisplayInterval;
        this.type = type;
        this.pictureInPictureType = pictureInPictureType;

    }

    JsonNode toJsonNode() {
        // Jackson's ObjectNode.put writes a null String field such as tripId as a JSON null, while
        // toJSON below drops that key, so the two exports differ when a name is unset.
        ObjectNode node = new ObjectNode(JsonNodeFactory.instance);
        node.put("fileName", fileName);
        node.put("accFileName", accFileName);
        node.put("tripId", tripId);
        node.put("startTime", startTime);
        node.put("endTime", endTime);
        node.put("mp4AttemptCount", mp4AttemptCount);
        return node;
    }

    JSONObject toJSON() {
        JSONObject object = new JSONObject();
        // JSONObject.put is declared to throw JSONException; it is caught here, and the object
        // returns with whatever fields were added before the failure.
        try {
            object.put("fileName", fileName);
            object.put("accFileName", accFileName);
            object.put("tripId", tripId);
            object.put("startTime", startTime);
            object.put("endTime", endTime);
            object.put("mp4AttemptCount", mp4AttemptCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String toString() {
        // Leaves out rowId, streamFileId, the generation, deletion, timelapse, index and type
        // fields, so two different rows can print the same.
        return "EventVideo{" +
                "fileName='" + fileName + '\'' +
                ", accFileName='" + accFileName + '\'' +
                ", tripId='" + tripId + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", resolutionId=" + resolutionId +
                ", bitrate=" + bitrate +
                ", extraInscription='" + extraInscription + '\'' +
                ", metrics=" + metrics +
                ", timeZoneOffset=" + timeZoneOffset +
                ", timeZoneID=" + timeZoneID +
                ", mp4AttemptCount=" + mp4AttemptCount +
                ", metaData=" + metaData +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if(obj instanceof EventVideo) {
            EventVideo vid = (EventVideo)obj;
            // Two objects with the same fileName, for example "a.mp4", are equal even when their
            // rowId, tripId or times differ.
            return fileName.equals(vid.fileName);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the single field that equals compares, so equal objects always produce equal hash
        // codes.
        return fileName.hashCode();
    }
}
