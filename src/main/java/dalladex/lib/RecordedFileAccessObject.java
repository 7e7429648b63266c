/*
 * Room DAO for the recorded_files table, where each row is one recorded segment with up to three
 * files on disk. Rows are inserted, marked ready with their final size and end time, and deleted
 * along with their files. Size queries sum segments by trip, storage kind or storage id, leaving
 * out time-lapse rows. The "unmerged" queries join against event_video to find segments that no
 * event video overlaps, for a caller to act on.
 */
package dalladex.lib;

import android.database.sqlite.SQLiteFullException;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.io.File;
import java.util.List;

@SuppressWarnings("WeakerAccess")
@Dao
public abstract class RecordedFileAccessObject {

    /**
     * Touches only the row that matches both ids; when none does, the update changes nothing and
     * raises no error.
     */
    @Query("UPDATE recorded_files SET ready = 1, size = :size, end_ts = :endTimestamp WHERE file_id = :fileId AND trip_id = :tripId")
    abstract void markReady(String tripId, String fileId, long size, long endTimestamp) throws SQLiteFullException;


    @Query("SELECT * FROM recorded_files WHERE trip_id = :tripId AND file_id = :fileId")
    abstract RecordedFileInfo getRecordedFile(String tripId, String fileId) throws  SQLiteFullException;

    /**
     * Null ids or a missing row end the call without touching the disk; otherwise the files go
     * first and then the row.
     */
    final void deleteRecordedFile(String tripId, String fileId) throws  SQLiteFullException {
        if(tripId == null || fileId == null) {
            return;
        }
        RecordedFileInfo recordedFileInfo = getRecordedFile(tripId, fileId);
        if(recordedFileInfo == null) {
            return;
        }
        deleteFilesAndRecord(recordedFileInfo);
    }

    /**
     * PushReceiver tests this value for being above 0 to choose acc binary version 5 over 4.
     */
    @Query("SELECT version FROM recorded_files WHERE trip_id = :tripId")
    abstract int getVersion(String tripId) throws SQLiteFullException;

    /**
     * ABORT makes a second insert with the same file_id and trip_id fail with a constraint error;
     * the returned long is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract long insertRecordedFile(RecordedFileInfo recordedFileInfo) throws SQLiteFullException;

    /**
     * A row with the same file_id and trip_id is replaced as a whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertOrReplaceRecordedFile(RecordedFileInfo recordedFileInfo) throws SQLiteFullException;

    @Query("SELECT distinct recorded_files.trip_id FROM recorded_files")
    abstract String[] getTripIds() throws SQLiteFullException;

    /**
     * Each trip's segments come back in start time order, with time-lapse rows in a separate query
     * below.
     */
    @Query("SELECT * FROM recorded_files WHERE trip_id = :tripId AND time_lapse = 0 ORDER BY start_ts ASC")
    abstract RecordedFileInfo[] getNonTimelapseFilesByTrip(String tripId) throws SQLiteFullException;

    @Query("SELECT * FROM recorded_files WHERE trip_id = :tripId AND time_lapse = 1 ORDER BY start_ts ASC")
    abstract RecordedFileInfo[] getTimelapseFilesByTrip(String tripId) throws SQLiteFullException;


    /** Starts of deleting files and db records **/
    @Delete
    abstract void deleteRecord(RecordedFileInfo eventVideo) throws SQLiteFullException;


    /**
     * Deletes the ins, stream and acc files if present and removes the record from database
     **/
    final void deleteFilesAndRecord(RecordedFileInfo recordedFileInfo) throws SQLiteFullException {
        // All three paths must be non-null, since new File(null) throws NullPointerException
        // before any file or the row is deleted. Each file is deleted only if it exists, and the
        // results of delete are not checked.
        File insFile = new File(recordedFileInfo.insFilePath);
        File streamFile = new File(recordedFileInfo.streamFilePath);
        File accBinFile = new File(recordedFileInfo.accFilePath);
        if(insFile.exists()) {
            insFile.delete();
        }
        if(streamFile.exists()) {
            streamFile.delete();
        }
        if(accBinFile.exists()) {
            accBinFile.delete();
        }
        // The row is removed even when a file could not be deleted.
        deleteRecord(recordedFileInfo);
        new StringBuilder("Deleted :").append(recordedFileInfo);
    }
    /** Ends of deleting files and db records **/


    @Query("SELECT SUM(size) FROM recorded_files WHERE trip_id=:tripId AND internal_storage = 1 AND time_lapse = 0")
    abstract long getInternalStorageSize(String tripId) throws SQLiteFullException;

    /**
     * Unlinks a stream segment that no event video row refers to any more: its files and record.
     */
    final void linkStreamFile(String tripId, String fileId) throws SQLiteFullException {
        // Does the same as deleteRecordedFile, including its early returns on null ids or a
        // missing row.
        deleteRecordedFile(tripId, fileId);
    }

    @Query("SELECT SUM(size) FROM recorded_files WHERE trip_id=:tripId AND internal_storage = 0  AND time_lapse = 0")
    abstract long getExternalStorageSize(String tripId) throws SQLiteFullException;


    @Query("SELECT SUM(size) FROM recorded_files WHERE storage_id = :storageId AND time_lapse = 0")
    abstract long getStorageSize(String storageId) throws SQLiteFullException;

    @Query("SELECT SUM(size) FROM recorded_files WHERE storage_id = :storageId AND time_lapse = 0")
    abstract long getNonTimelapseSizeByStorageId(String storageId) throws SQLiteFullException;


    /**
     * A segment overlaps an event video when the event starts inside it, ends inside it or spans
     * it whole. For example, segment 100–200 and event 150–300 overlap, so the segment is left
     * out, while an event at 250–300 leaves it in. Only segments with no overlapping event,
     * starting before the timestamp, in one of the listed storages and not time-lapse are
     * returned, oldest first.
     */
    @Query("SELECT recorded_files.* FROM   recorded_files        LEFT JOIN event_video               ON recorded_files.trip_id = event_video.trip_id                  AND ( ( event_video.start_time >= recorded_files.start_ts                          AND event_video.start_time <= recorded_files.end_ts )                         OR ( event_video.end_time >= recorded_files.start_ts                              AND event_video.end_time <= recorded_files.end_ts )                         OR ( event_video.start_time <= recorded_files.start_ts                              AND event_video.end_time >=                      recorded_files.end_ts ) ) WHERE  event_video.file_name IS NULL        AND recorded_files.start_ts < :timestamp        AND storage_id IN ( :storageIds )        AND time_lapse = 0 ORDER  BY recorded_files.start_ts ")
    abstract List<RecordedFileInfo> getUnmergedFilesBefore(long timestamp, String[] storageIds) throws SQLiteFullException;

    /**
     * Same overlap test for one storage id; rows with internal_storage 0 come before 1, and within
     * each group they are ordered by start time.
     */
    @Query("SELECT  recorded_files.* FROM   recorded_files        LEFT JOIN event_video               ON recorded_files.trip_id = event_video.trip_id                  AND ( ( event_video.start_time >= recorded_files.start_ts                          AND event_video.start_time <= recorded_files.end_ts )                         OR ( event_video.end_time >= recorded_files.start_ts                              AND event_video.end_time <= recorded_files.end_ts )                         OR ( event_video.start_time <= recorded_files.start_ts                              AND event_video.end_time >=                      recorded_files.end_ts ) ) WHERE  event_video.file_name IS NULL AND storage_id = :storageId AND time_lapse = 0 ORDER  BY recorded_files.internal_storage , recorded_files.start_ts ")
    abstract List<RecordedFileInfo> getUnmergedFilesByStorageId(String storageId) throws SQLiteFullException;
}
