/*
 * Reads and writes rows of the lm_file_info table through Room, following each media file from
 * insertion, through being queued for upload (upload = 1) and made ready with a path (ready = 1),
 * to its upload result and finally its deleted flag or removal. The upload-queue queries join
 * failed_http_request on file_name so that a file whose retry time has not arrived is left out.
 * Status reporting depends on two columns: a file whose upload_status_timestamp differs from
 * last_updated_upload_status_timestamp still has a status to report. updateUploadStatus writes a
 * fresh status timestamp, which opens that gap. updateUploadStatusMessages copies the status
 * timestamp into the second column, which closes the gap and makes the file a candidate for the
 * stale and deletable queries.
 */
package dalladex.lib;

import android.database.sqlite.SQLiteFullException;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Room generates the implementation, so the abstract methods need no body and the final helpers
 * call them directly; SQLiteFullException is unchecked and is declared only so callers see that a
 * full database surfaces here.
 */
@Dao
public abstract class LMFileDAO {
    /**
     * With IGNORE, an element that collides on a unique key is skipped and the stored row is kept,
     * so calling this again with the same files keeps their upload progress.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract void insertFileInfos(LMFileInfo[] fileInfoList) throws SQLiteFullException;

    /**
     * Returns every row whose category column matches, in no set order, and an empty list when
     * there are none.
     */
    @Query(
            "SELECT *\n" +
                    "FROM   lm_file_info\n" +
                    "WHERE  category = :category \n"
    )
    abstract List<LMFileInfo> getFilesByCategory(String category) throws SQLiteFullException;

    /**
     * LIMIT 1 makes this a single-row lookup; Room returns null when no row has that file name.
     */
    @Query(
            "SELECT *\n" +
                    "FROM   lm_file_info\n" +
                    "WHERE  file_name = :fileName\n" +
                    "LIMIT  1 \n"
    )
    abstract LMFileInfo getFileByName(String fileName) throws SQLiteFullException;

    /**
     * Setting dropped = 1 removes the file from every pending, retryable and uploadable count and
     * list below, because those queries all require dropped = 0, while the row itself stays.
     */
    @Query(
            "UPDATE lm_file_info\n" +
                    "SET    dropped = 1\n" +
                    "WHERE  file_name = :fileName \n"
    )
    abstract void markDropped(String fileName) throws SQLiteFullException;

    /**
     * Overwrites the whole result of one attempt at once; uploaded is passed as 1 or 0 and
     * uploadedTimestamp may be null, which stores NULL for an attempt that did not finish.
     */
    @Query(
            "UPDATE lm_file_info\n" +
                    "SET    uploaded = :uploaded,\n" +
                    "       upload_status = :uploadStatus,\n" +
                    "       upload_status_reason = :uploadStatusReason,\n" +
                    "       upload_status_message = :uploadStatusMessage,\n" +
                    "       upload_status_timestamp = :uploadStatusTimestamp,\n" +
                    "       uploaded_timestamp = :uploadedTimestamp,\n" +
                    "       attempt_count = :attemptCount,\n" +
                    "       network_type = :networkType,\n" +
                    "       network_sub_type = :networkSubType,\n" +
                    "       signal_strength = :signalStrength\n" +
                    "WHERE  file_name = :fileName \n"
    )
    abstract void updateUploadResult(
            String fileName,
            int uploaded,
            String uploadStatus,
            String uploadStatusReason,
            String uploadStatusMessage,
            long uploadStatusTimestamp,
            Long uploadedTimestamp,
            long attemptCount,
            String networkType,
            String networkSubType,
            int signalStrength
    ) throws SQLiteFullException;

    /**
     * Stamps the reported status time and appends extendedMessage to the stored message; under
     * SQLite's || rule, a NULL stored message makes the result NULL rather than the new text.
     */
    @Query(
            "update lm_file_info set last_updated_upload_status_timestamp = :uploadStatusTimestamp, " +
                    "upload_status_message = upload_status_message || :extendedMessage " +
                    "where file_name = :fileName"
    )
    abstract void updateLastUpdatedStatus(
            String fileName,
            long uploadStatusTimestamp,
            String extendedMessage
    ) throws SQLiteFullException;


    /**
     * Writes only the reason, message and status time, so uploaded, attempt_count and the network
     * fields keep the values from the previous full result.
     */
    @Query(
            "UPDATE lm_file_info " +
                    "set       upload_status_reason = :uploadStatusReason,\n" +
                    "       upload_status_message = :uploadStatusMessage,\n" +
                    "       upload_status_timestamp = :uploadStatusTimestamp\n" +
                    "WHERE  file_name = :fileName \n"
    )
    abstract void updateUploadFailure(
            String fileName,
            String uploadStatusReason,
            String uploadStatusMessage,
            long uploadStatusTimestamp
    ) throws SQLiteFullException;

    /**
     * Sets only a flag and leaves the row in place; getDeletableFiles selects on deleted = 1 and
     * getUploadedNotDeleted on deleted = 0.
     */
    @Query(
            "UPDATE lm_file_info\n" +
                    "SET    deleted = 1\n" +
                    "WHERE  file_name = :fileName \n"
    )
    abstract void markDeleted(String fileName) throws SQLiteFullException;

    /**
     * Takes the file out of the upload queue (upload = 0), e.g. when its video cannot be made.
     */
    @Query("UPDATE lm_file_info SET upload = 0 WHERE file_name = :fileName")
    abstract void resetUploadState(String fileName) throws SQLiteFullException;

    /**
     * Removes every row of the trip, whatever its upload state.
     */
    @Query("DELETE FROM lm_file_info WHERE trip_id = :tripId")
    abstract void deleteByTripId(String tripId) throws SQLiteFullException;

    /**
     * Counts queued files not yet uploaded or dropped, whether or not they are ready and
     * regardless of any retry wait in failed_http_request.
     */
    @Query(
            "SELECT count(file_name)\n" +
                    "FROM   lm_file_info\n" +
                    "WHERE  upload = 1\n" +
                    "AND uploaded = 0\n" +
                    "AND dropped = 0 \n"
    )
    abstract int countPendingUploads() throws SQLiteFullException;

    /**
     * Same filter as countPendingUploads plus the retry check: the LEFT JOIN leaves request_id
     * NULL when no failure is recorded, so a file counts if it never failed or if its next attempt
     * time is at or before currentTimeInMillis.
     */
    @Query(
            "SELECT count(file_name)\n" +
                    "FROM lm_file_info\n" +
                    "LEFT JOIN failed_http_request\n" +
                    "ON lm_file_info.file_name = failed_http_request.request_id\n" +
                    "WHERE (failed_http_request.request_id IS NULL\n" +
                    "   OR failed_http_request.next_attempt_timestamp <= :currentTimeInMillis)\n" +
                    "AND upload = 1\n" +
                    "AND uploaded = 0\n" +
                    "AND dropped = 0 \n"
    )
    abstract int countRetryableFiles(
            long currentTimeInMillis
    ) throws SQLiteFullException;

    /**
     * Adds ready = 1 to the retryable filter; GROUP BY file_name folds the rows produced when
     * several failure records join one file, and ascending attempt_count puts the least-tried
     * files first.
     */
    @Query(
            "SELECT lm_file_info.*\n" +
                    "FROM   lm_file_info\n" +
                    "       LEFT JOIN failed_http_request\n" +
                    "              ON lm_file_info.file_name = failed_http_request.request_id\n" +
                    "WHERE  ( failed_http_request.request_id IS NULL\n" +
                    "          OR failed_http_request.next_attempt_timestamp <= :currentTimeInMillis\n" +
                    "       )\n" +
                    "       AND upload = 1\n" +
                    "       AND ready = 1\n" +
                    "       AND uploaded = 0\n" +
                    "       AND dropped = 0\n" +
                    "GROUP  BY file_name\n" +
                    "ORDER BY attempt_count ASC\n" +
                    "LIMIT  :limit \n"
    )
    abstract List<LMFileInfo> getUploadableFiles(
            long currentTimeInMillis
    ) throws SQLiteFullException;

    /**
     * Counts the same set getUploadableFiles selects, except that the rows are not grouped by
     * file_name.
     */
    @Query(
            "SELECT count(lm_file_info.file_name)\n" +
                    "FROM lm_file_info\n" +
                    "LEFT JOIN failed_http_request\n" +
                    "ON lm_file_info.file_name = failed_http_request.request_id\n" +
                    "WHERE (failed_http_request.request_id IS NULL\n" +
                    "   OR failed_http_request.next_attempt_timestamp <= :currentTimeInMillis)\n" +
                    "AND upload = 1\n" +
                    "AND ready = 1\n" +
                    "AND uploaded = 0\n" +
                    "AND dropped = 0 \n"
    )
    abstract int countUploadableFiles(
            long currentTimeInMillis
    ) throws SQLiteFullException;

    /**
     * REPLACE deletes the colliding row and inserts this one, so every column, upload progress
     * included, takes the values in fileInfo.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertOrReplaceFileInfo(LMFileInfo fileInfo) throws SQLiteFullException;

    /**
     * Puts one file into the upload queue; it is still not returned by getUploadableFiles until
     * markReadyWithPath sets ready.
     */
    @Query(
            "UPDATE lm_file_info\n" +
                    "SET upload = 1\n" +
                    "WHERE file_name = :fileName"
    )
    abstract void markForUpload(String fileName) throws SQLiteFullException;

    /**
     * Queues every file of the trip whose target_event_index is in the array and returns the
     * number of rows changed; an empty array makes the IN list empty, which matches nothing and
     * returns 0.
     */
    @Query(
            "UPDATE lm_file_info\n" +
                    "SET upload = 1\n" +
                    "WHERE trip_id = :tripId " +
                    "AND target_event_index IN (:eventIndex)"
    )
    abstract int markUploadByTripEvents(String tripId, int[] eventIndex) throws SQLiteFullException;

    /**
     * A row is old if its trip started before timestamp or, when no trip row matches (start time
     * NULL), if its own timestamp is earlier. Beyond that it must be uploaded, in one of the
     * categories, and either have no target event or a status already reported, with both
     * timestamps equal.
     */
    @Query(
            "SELECT lm_file_info.*\n" +
                    "FROM   lm_file_info\n" +
                    "       LEFT JOIN trip\n" +
                    "              ON lm_file_info.trip_id = trip.trip_id\n" +
                    "WHERE  ( trip.trip_start_time < :timestamp\n" +
                    "          OR lm_file_info.timestamp < :timestamp )\n" +
                    "       AND lm_file_info.uploaded = 1\n" +
                    "       AND lm_file_info.media_category in (:categories)\n" +
                    "       AND ( ( lm_file_info.target_event_index IS NULL\n" +
                    "                 OR lm_file_info.target_event_key IS NULL )\n" +
                    "               OR lm_file_info.upload_status_timestamp = " +
                    "                  lm_file_info.last_updated_upload_status_timestamp ) \n"
    )
    abstract List<LMFileInfo> getStaleUploadedFiles(long timestamp, int[] categories) throws SQLiteFullException;

    /**
     * Ages rows only by their own timestamp, without the trip join, and filters to the given media
     * categories.
     */
    @Query(
            "SELECT * from lm_file_info where timestamp < :timestamp " +
                    "and media_category in (:categories)"
    )
    abstract List<LMFileInfo> getFilesOlderThanInCategories(long timestamp, int[] categories) throws SQLiteFullException;

    /**
     * Returns every row older than timestamp in any category and upload state.
     */
    @Query(
            "SELECT lm_file_info.*\n" +
                    "FROM   lm_file_info\n" +
                    "WHERE  lm_file_info.timestamp < :timestamp \n"
    )
    abstract List<LMFileInfo> getFilesOlderThan(long timestamp) throws SQLiteFullException;

    /**
     * Room matches the row to delete by the entity's primary key, not by file name.
     */
    @Delete
    abstract void deleteFileInfo(LMFileInfo fileInfo) throws SQLiteFullException;

    /**
     * Same age and reported-status test as getStaleUploadedFiles, but with no category filter, and
     * it requires deleted = 1.
     */
    @Query(
            "SELECT lm_file_info.*\n" +
                    "FROM   lm_file_info\n" +
                    "       LEFT JOIN trip\n" +
                    "              ON lm_file_info.trip_id = trip.trip_id\n" +
                    "WHERE  ( trip.trip_start_time < :timestamp\n" +
                    "          OR lm_file_info.timestamp < :timestamp )\n" +
                    "       AND lm_file_info.uploaded = 1\n" +
                    "       AND lm_file_info.deleted = 1\n" +
                    "       AND ( ( lm_file_info.target_event_index IS NULL\n" +
                    "                 OR lm_file_info.target_event_key IS NULL )\n" +
                    "               OR lm_file_info.upload_status_timestamp = \n" +
                    "                  lm_file_info.last_updated_upload_status_timestamp ) \n"
    )
    abstract List<LMFileInfo> getDeletableFiles(long timestamp) throws SQLiteFullException;

    /**
     * Removes every row of the category, whatever its upload state.
     */
    @Query(
            "DELETE FROM lm_file_info\n" +
                    "WHERE category = :category"
    )
    abstract void deleteByCategory(
            String category
    ) throws SQLiteFullException;

    /**
     * Removes the row itself, unlike markDeleted, which keeps it with a flag.
     */
    @Query(
            "DELETE FROM lm_file_info\n" +
                    "WHERE file_name = :fileName"
    )
    abstract void deleteByFileName(
            String fileName
    ) throws SQLiteFullException;

    /**
     * Ages rows by trip start time or by their own timestamp, as getStaleUploadedFiles does, and
     * returns uploaded files not yet flagged deleted, without any status check.
     */
    @Query(
            "SELECT lm_file_info.*\n" +
                    "FROM   lm_file_info\n" +
                    "       LEFT JOIN trip\n" +
                    "              ON lm_file_info.trip_id = trip.trip_id\n" +
                    "WHERE  ( trip.trip_start_time < :timestamp\n" +
                    "          OR lm_file_info.timestamp < :timestamp )\n" +
                    "       AND lm_file_info.uploaded = 1\n" +
                    "       AND lm_file_info.deleted = 0 \n"
    )
    abstract List<LMFileInfo> getUploadedNotDeleted(long timestamp) throws SQLiteFullException;

    /**
     * Returns old files that were never queued, or were taken back out by resetUploadState, using
     * the same trip-or-file age test.
     */
    @Query(
            "SELECT lm_file_info.*\n" +
                    "FROM   lm_file_info\n" +
                    "       LEFT JOIN trip\n" +
                    "              ON lm_file_info.trip_id = trip.trip_id\n" +
                    "WHERE  lm_file_info.upload = 0\n" +
                    "       AND ( trip.trip_start_time < :timestamp\n" +
                    "               OR lm_file_info.timestamp < :timestamp ) \n"
    )
    abstract List<LMFileInfo> getNotUploadedOlderThan(long timestamp) throws SQLiteFullException;

    /**
     * Records where the file now lives and makes it eligible for getUploadableFiles; the returned
     * count is 0 when no row has that file name.
     */
    @Query(
            "UPDATE lm_file_info SET ready = 1, file_path = :absolutePath WHERE file_name = :fileName")
    abstract int markReadyWithPath(String fileName, String absolutePath) throws SQLiteFullException;

    /**
     * Stores the size and timings of an upload; this is the only public method in the class and
     * the only query that does not declare SQLiteFullException.
     */
    @Query(
            "UPDATE lm_file_info\n" +
                    "SET file_size = :fileSize,\n" +
                    "  time_taken_for_upload= :uploadDuration,\n " +
                    "   total_data_uploaded_size = :totalUploadedSize,\n " +
                    "   total_time_taken_for_upload = :totalUploadDuration\n" +
                    "WHERE file_name=:fileName")
    public abstract void updateUploadSizeAndDuration(String fileName, long fileSize, long uploadDuration,
            long totalUploadedSize, long totalUploadDuration);

    /**
     * The IS NULL guard means only the first call has any effect; later calls change neither the
     * timestamp nor upload_status.
     */
    @Query(
            "UPDATE lm_file_info\n" +
                    "SET first_upload_attempt_timestamp = :firstUploadAttemptTimestamp, upload_status= :uploadStatus\n"+
                    "WHERE first_upload_attempt_timestamp IS NULL AND file_name=:fileName")
    abstract void setFirstUploadAttempt(String fileName, long firstUploadAttemptTimestamp, String uploadStatus) throws SQLiteFullException;


    /**
     * Addresses the row by id rather than file_name and returns the number of rows changed, 0 if
     * the id is absent.
     */
    @Query(
            "UPDATE lm_file_info SET metadata = :metaData " +
                    "WHERE id = :id")
    abstract int updateMetadata(long id, String metaData) throws SQLiteFullException;

    /**
     * Picks trips whose metadata asks for post-upload stats, whose upload_state is not 0, and that
     * have a queued file with a target event and an unreported status. Such a trip also needs no
     * queued file still pending, or that file's status must be more than 3,600,000 ms (one hour)
     * older than timestamp. Any failed 'uploadStatistics_' request for the trip must have a next
     * attempt strictly before timestamp. The target must show uploaded, in route_file_info for
     * 'pathInfo' files or in events for any other category. The query returns one row per trip.
     */
    @Query(
            "SELECT lm_file_info.trip_id, upload_state\n" +
                    "FROM   lm_file_info\n" +
                    "INNER JOIN trip_metadata\n" +
                    "   ON trip_metadata.id = lm_file_info.trip_id\n" +
                    "   AND trip_metadata.should_upload_post_upload_stats = 1\n" +
                    "   AND ( lm_file_info.upload_status_timestamp != lm_file_info.last_updated_upload_status_timestamp )\n" +
                    "   AND lm_file_info.target_event_index IS NOT NULL\n" +
                    "   AND lm_file_info.target_event_key IS NOT NULL\n" +
                    "   AND lm_file_info.upload = 1\n" +
                    "   AND  trip_metadata.upload_state != 0\n" +
                    "INNER JOIN trip\n" +
                    "   ON trip.trip_id = lm_file_info.trip_id\n" +
                    "   AND (trip.trip_id not in (SELECT trip_id\n" +
                    "                FROM   lm_file_info\n" +
                    "                WHERE  lm_file_info.upload = 1\n" +
                    "                       AND lm_file_info.trip_id is not null\n" +
                    "                       AND lm_file_info.uploaded = 0\n" +
                    "                       AND lm_file_info.dropped = 0\n" +
                    "                GROUP  BY trip_id)\n" +
                    "       OR (:timestamp > (lm_file_info.upload_status_timestamp + 3600000)))" +
                    "LEFT JOIN failed_http_request\n" +
                    "   ON (failed_http_request.request_id = 'uploadStatistics_' || lm_file_info.trip_id ) " +
                    " LEFT JOIN events ON (events.trip_id = lm_file_info.trip_id AND events.event_index = lm_file_info.target_event_index AND (lm_file_info.category != 'pathInfo') ) " +
                    " LEFT JOIN route_file_info ON (route_file_info.trip_id = lm_file_info.trip_id AND lm_file_info.category = 'pathInfo' AND route_file_info.file_index = lm_file_info.target_event_index AND route_file_info.name = lm_file_info.file_name) " +
                    "WHERE  ( failed_http_request.request_id IS NULL OR :timestamp > failed_http_request.next_attempt_timestamp )\n" +
                    "   AND (events.uploaded = 1 OR route_file_info.uploaded = 1)\n" +
                    "GROUP  BY lm_file_info.trip_id \n"
    )
    abstract List<UploadStatsData> getUploadStatsData(long timestamp) throws SQLiteFullException;

    /**
     * Same selection as getUploadStatsData with limit 1, so callers can test whether any trip
     * qualifies without reading them all.
     */
    @Query(
        "SELECT lm_file_info.trip_id, upload_state\n" +
            "FROM   lm_file_info\n" +
            "INNER JOIN trip_metadata\n" +
            "   ON trip_metadata.id = lm_file_info.trip_id\n" +
            "   AND trip_metadata.should_upload_post_upload_stats = 1\n" +
            "   AND ( lm_file_info.upload_status_timestamp != lm_file_info.last_updated_upload_status_timestamp )\n" +
            "   AND lm_file_info.target_event_index IS NOT NULL\n" +
            "   AND lm_file_info.target_event_key IS NOT NULL\n" +
            "   AND lm_file_info.upload = 1\n" +
            "   AND  trip_metadata.upload_state != 0\n" +
            "INNER JOIN trip\n" +
            "   ON trip.trip_id = lm_file_info.trip_id\n" +
            "   AND (trip.trip_id not in (SELECT trip_id\n" +
            "                FROM   lm_file_info\n" +
            "                WHERE  lm_file_info.upload = 1\n" +
            "                       AND lm_file_info.trip_id is not null\n" +
            "                       AND lm_file_info.uploaded = 0\n" +
            "                       AND lm_file_info.dropped = 0\n" +
            "                GROUP  BY trip_id)\n" +
            "       OR (:timestamp > (lm_file_info.upload_status_timestamp + 3600000)))" +
            "LEFT JOIN failed_http_request\n" +
            "   ON (failed_http_request.request_id = 'uploadStatistics_' || lm_file_info.trip_id ) " +
            " LEFT JOIN events ON (events.trip_id = lm_file_info.trip_id AND events.event_index = lm_file_info.target_event_index AND (lm_file_info.category != 'pathInfo') ) " +
            " LEFT JOIN route_file_info ON (route_file_info.trip_id = lm_file_info.trip_id AND lm_file_info.category = 'pathInfo' AND route_file_info.file_index = lm_file_info.target_event_index AND route_file_info.name = lm_file_info.file_name) " +
            "WHERE  ( failed_http_request.request_id IS NULL OR :timestamp > failed_http_request.next_attempt_timestamp )\n" +
            "   AND (events.uploaded = 1 OR route_file_info.uploaded = 1)\n" +
            "GROUP  BY lm_file_info.trip_id \n" +
            " limit 1"
    )
    abstract List<UploadStatsData> getFirstUploadStatsData(long timestamp) throws SQLiteFullException;

    /**
     * Returns up to 500 queued files of one trip whose target event or route file is uploaded and
     * whose status is unreported; unlike the stats queries, a NULL
     * last_updated_upload_status_timestamp also counts as unreported, because != with NULL is
     * never true.
     */
    @Query(
    "select lm_file_info.* from (select * from lm_file_info where trip_id = :tripId) as lm_file_info " +
            " LEFT JOIN events ON (events.trip_id = lm_file_info.trip_id AND events.event_index = lm_file_info.target_event_index AND (lm_file_info.category != 'pathInfo') ) " +
            " LEFT JOIN route_file_info ON (route_file_info.trip_id = lm_file_info.trip_id AND lm_file_info.category = 'pathInfo' AND route_file_info.file_index = lm_file_info.target_event_index AND route_file_info.name = lm_file_info.file_name) " +
            "where lm_file_info.upload = 1\n" +
            "   and lm_file_info.target_event_index is not null\n" +
            "   and lm_file_info.target_event_key is not null\n" +
            "   and (lm_file_info.last_updated_upload_status_timestamp is null\n" +
            "       or lm_file_info.upload_status_timestamp != lm_file_info.last_updated_upload_status_timestamp)\n " +
    "  and (events.uploaded = 1 or route_file_info.uploaded = 1)" +
            " limit 500"
    )
    abstract List<LMFileInfo> getTripFilesPendingStats(String tripId) throws SQLiteFullException;

    /**
     * Delegates to the REPLACE insert, so saving a known file name overwrites its whole row.
     */
    final void saveFileInfo(LMFileInfo fileInfo) {
        insertOrReplaceFileInfo(fileInfo);
    }

    /**
     * Turns a status string into a full result row; uploadStatus must be non-null because equals
     * is called on it.
     */
    final void updateUploadStatus(
            String fileName,
            String uploadStatus,
            String uploadStatusReason,
            String uploadStatusMessage,
            long attemptCount,
            String networkType,
            String networkSubType,
            int signalStrength
    ) throws SQLiteFullException {
        // Only the exact string "UPLOADED" gets an upload time, so any other status stores NULL in
        // uploaded_timestamp.
        Long uploadedTimestamp = uploadStatus.equals("UPLOADED") ? SystemUtil.getAdjustedTime() : null;
        // getAdjustedTime is called again for the status time, so on success the two stored times
        // come from separate reads of the clock. Writing a new status time makes it differ from
        // last_updated_upload_status_timestamp, which brings the file back into the pending-stats
        // queries.
        updateUploadResult(
                fileName,
                uploadStatus.equals("UPLOADED") ? 1 : 0,
                uploadStatus,
                uploadStatusReason,
                uploadStatusMessage,
                SystemUtil.getAdjustedTime(),
                uploadedTimestamp,
                attemptCount,
                networkType,
                networkSubType,
                signalStrength
        );
    }

    /**
     * Relies on the limit 1 query, so the list has at most one element and this only checks for a
     * trip with stats to send.
     */
    final boolean hasPendingUploadStats(long timestamp) throws SQLiteFullException {
        return getFirstUploadStatsData(timestamp).size() != 0;
    }

    /**
     * Keeps the input order and one name per element, duplicates included; an empty list gives an
     * empty result.
     */
    static List<String> extractFileNames(List<LMFileInfo> fileList) {
        ArrayList<String> fileNames = new ArrayList<>();
        for (LMFileInfo fileInfo: fileList) {
            fileNames.add(fileInfo.fileName);
        }
        return fileNames;
    }

    /**
     * Marks each file's current status as reported and appends message to its stored message.
     */
    final void updateUploadStatusMessages(
            List<LMFileInfo> fileList,
            String message
    ) throws SQLiteFullException {
        for (LMFileInfo fileInfo: fileList) {
            // Passing the file's own uploadStatusTimestamp makes both timestamp columns equal,
            // which takes the file out of getTripFilesPendingStats and the stats queries; a null
            // uploadStatusTimestamp throws NullPointerException in longValue.
            updateLastUpdatedStatus(fileInfo.fileName, fileInfo.uploadStatusTimestamp.longValue(), message);
        }
    }
}
