/*
 * Room entity for one recorded segment in recorded_files. The key joins file_id and trip_id, so
 * the same file id may appear once in each trip. Each row holds the segment's time range, the
 * paths of its ins, stream and acc files, its size, the flags that the DAO filters on (internal
 * storage, ready, time-lapse) and a version number.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

@SuppressWarnings("WeakerAccess, unused")
@Entity(primaryKeys = {"file_id", "trip_id"}, tableName = "recorded_files")
public class RecordedFileInfo {

    @NonNull
    @ColumnInfo(name = "file_id")
    String fileId;

    @NonNull
    @ColumnInfo(name = "trip_id")
    String tripId;

    @NonNull
    @ColumnInfo(name = "storage_id")
    String storageId;

    // start_ts and end_ts are compared with event_video start and end times in the DAO's overlap
    // queries.
    @ColumnInfo(name = "start_ts")
    long startTs;

    @ColumnInfo(name = "end_ts")
    long endTs;

    @ColumnInfo(name = "ins_file_path")
    String insFilePath;

    @ColumnInfo(name = "stream_file_path")
    String streamFilePath;

    @ColumnInfo(name = "acc_file_path")
    String accFilePath;

    @ColumnInfo(name = "dvr")
    int forDvr;

    // Summed by the DAO's storage size queries; markReady sets it along with end_ts.
    @ColumnInfo(name = "size")
    long size;

    @ColumnInfo(name ="internal_storage")
    boolean internalStorage;

    @ColumnInfo(name ="ready")
    boolean ready;

    @ColumnInfo(name ="swap_u_v")
    boolean swapUV;

    @ColumnInfo(name ="time_lapse")
    boolean timeLapse;

    @ColumnInfo(name = "version")
    int version;

    @Override
    public String toString() {
        // Gives every column value, with the string fields in single quotes.
        return "RecordedFileInfo{" +
                "ready=" + ready +
                ", fileId='" + fileId + '\'' +
                ", startTS=" + startTs +
                ", tripId='" + tripId + '\'' +
                ", endTimeStamp=" + endTs +
                ", insFilePath='" + insFilePath + '\'' +
                ", streamFilePath='" + streamFilePath + '\'' +
                ", accFilePath='" + accFilePath + '\'' +
                ", forDvr=" + forDvr +
                ", size=" + size +
                ", storageId='" + storageId + '\'' +
                ", internalStorage=" + internalStorage +
                ", swapUV=" + swapUV +
                ", timeLapse=" + timeLapse +
                ", version=" + version +
                '}';
    }
}
