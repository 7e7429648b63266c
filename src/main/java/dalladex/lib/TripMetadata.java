/*
 * Stores one row per trip, keyed by trip id, in the trip_metadata table. Each row records when it
 * was created, upload and continuous-update flags, and an upload state drawn from three int
 * constants. Room builds rows through the three-argument constructor, because the four-argument
 * one is marked @Ignore.
 */
package dalladex.lib;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "trip_metadata")
public class TripMetadata {

    /**
     * The trip id is the primary key in column "id", so a second row for the same trip collides
     * with the existing one.
     */
    @PrimaryKey()
    @NonNull
    @ColumnInfo(name = "id")
    String tripId;
    @NonNull
    Long timestamp;
    @ColumnInfo(name = "should_upload")
    boolean shouldUpload;
    @ColumnInfo(name = "should_upload_post_upload_stats")
    boolean shouldUploadPostUploadStats;
    @ColumnInfo(name = "should_do_continuous_update")
    boolean shouldDoContinuousUpdate;
    /**
     * Holds one of the UPLOAD_STATE constants below. The UploadStates annotation only lets lint
     * flag other ints; nothing rejects them at runtime.
     */
    @ColumnInfo(name = "upload_state")
    @UploadStates
    int uploadState;
    @ColumnInfo(name = "is_upload_stats_done")
    boolean isUploadStatsDone;
    boolean events_attributes_deleted;
    @ColumnInfo(name = "uploaded_device_id")
    String uploadedDeviceId;
    @ColumnInfo(name = "next_update_time_stamp")
    long nextUpdateTimeStamp;


    static final int UPLOAD_STATE_UNINITIALIZED = 0;
    static final int UPLOAD_STATE_STARTED = 1;
    static final int UPLOAD_STATE_STOPPED = 2;

    @IntDef({UPLOAD_STATE_UNINITIALIZED, UPLOAD_STATE_STARTED, UPLOAD_STATE_STOPPED})
    @interface UploadStates {}


    /**
     * Reuses shouldUpload as shouldUploadPostUploadStats. For example, ("t1", true, false) gives
     * both upload flags true and continuous update off.
     */
    TripMetadata(@NonNull String tripId, boolean shouldUpload, boolean shouldDoContinuousUpdate) {
        this(tripId, shouldUpload, shouldUpload, shouldDoContinuousUpdate);
    }

    @Ignore
    TripMetadata(@NonNull String tripId, boolean shouldUpload, boolean shouldUploadPostUploadStats, boolean shouldDoContinuousUpdate) {
        this.tripId = tripId;
        this.timestamp = SystemUtil.getAdjustedTime();
        this.shouldUpload = shouldUpload;
        this.shouldUploadPostUploadStats = shouldUploadPostUploadStats;
        this.shouldDoContinuousUpdate = shouldDoContinuousUpdate;
        this.uploadState = UPLOAD_STATE_UNINITIALIZED;
        this.isUploadStatsDone = false;
    }
}
