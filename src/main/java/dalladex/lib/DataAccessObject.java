/*
 * Declares the Room queries and writes over the SDK's tracking tables. Every insert uses REPLACE,
 * so a new row that clashes on a unique key overwrites the stored one. Several selects share a
 * backoff pattern: they left-join failed_http_request on a request id and keep rows with no
 * failure record or whose next attempt time has passed. Most of these selects have a COUNT twin
 * with the same filter, so callers can check for work before fetching rows. The one concrete
 * method clears a video's rows here and then its recording through the stream DAO.
 */
package dalladex.lib;

import android.content.Context;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Update;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

/**
 * Room DAO for event videos, events, trip attributes, DVR requests, tiles, failed HTTP requests
 * and Wi-Fi access points. DataAccessObject_Impl implements every abstract method.
 */
@Dao
public abstract class DataAccessObject {

    /**
     * Under REPLACE, an existing row with the same key is deleted and this one is inserted in its
     * place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertEventVideo(EventVideo eventVideo);

    /**
     * Writes the whole array in one call, with each element replaced on key conflict.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertTripAttributes(TripAttribute[] tripAtt);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertEvent(Event event);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertDvrRequest(DVRRequest request);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertTile(LMTileInfo tileInfo);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertFailedRequest(FailedHTTPRequest failedHTTPRequest);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertAccessPoint(WIFIAccessPoint wifiAccessPoint);

    @Delete
    abstract void deleteEvents(Event[] events);

    @Delete
    abstract void deleteDvrRequest(DVRRequest request);

    @Update
    abstract void updateFailedRequest(FailedHTTPRequest req);

    /**
     * Sets all eight columns of every row with this file name, so callers must pass the current
     * value of any column they do not mean to change; retry_count and event_index are left alone.
     */
    @Query("UPDATE event_video SET start_time=:startTime, end_time=:endTime, resolutionId=:resolutionId, next_attempt_timestamp=:nextAttemptTimestamp, acc_file_name=:accFilename, stream_file_id=:streamFileId, video_generated=:videoGenerated, video_delete_time=:deleteTime WHERE file_name=:filename")
    abstract void updateEventVideoDetails(String filename, String accFilename, String streamFileId,
            long startTime, long endTime, int resolutionId, long nextAttemptTimestamp,
            boolean videoGenerated, long deleteTime);

    /**
     * Backoff bookkeeping: stores the attempt count and the earliest time the upload queries will
     * pick the video up again.
     */
    @Query("UPDATE event_video SET retry_count=:count, next_attempt_timestamp=:nextAttemptTimestamp WHERE file_name=:filename")
    abstract void updateEventVideoRetry(String filename, int count, long nextAttemptTimestamp);

    @Query("UPDATE event_video SET event_index=:index WHERE row_id=:rowId")
    abstract void updateEventIndex(int index, long rowId);

    /**
     * Setting video_generated to 1 drops the file from the ready-for-upload and pending-file
     * queries, which require 0, and makes it eligible for deletion once its delete time passes.
     */
    @Query("UPDATE event_video SET video_generated=1 WHERE file_name=:filename")
    abstract void markVideoGenerated(String filename);

    @Query("UPDATE event_video SET video_delete_time=:videoDeleteTimestamp, acc_file_name=:accFileName WHERE file_name=:filename")
    abstract void updateEventVideoAccFile(String filename, String accFileName, long videoDeleteTimestamp);

    /**
     * Both ids must match, so an event id shared across trips is marked only for this trip.
     */
    @Query("UPDATE events SET uploaded=1 WHERE event_id=:eventId AND trip_id=:tripId")
    abstract void markEventUploaded(String eventId, String tripId);

    @Query("DELETE FROM event_video WHERE file_name=:filename")
    abstract void deleteEventVideosByFileName(String filename);

    @Query("DELETE FROM dvr_request WHERE notification_id=:filename AND status=:status")
    abstract void deleteGeneratedVideo(String filename, long status);

    /**
     * Only videos whose trip row exists with finished=1 are removed; e.g. end_time 1000 and
     * timestamp 2000 deletes the row for a finished trip but keeps it while the trip is still
     * running or when no trip row exists.
     */
    @Query("DELETE FROM event_video WHERE end_time < :timestamp AND trip_id IN (SELECT trip_id FROM trip WHERE trip.finished=1)")
    abstract void deleteOrphanEvents(long timestamp);

    @Query("UPDATE dvr_request SET status=:status, message=:message, retry_count=:retryCount WHERE notification_id=:notificationId")
    abstract void updateDvrRetryStatus(int status, String message, int retryCount, String notificationId);

    @Query("UPDATE dvr_request SET last_uploaded_status=:status WHERE notification_id=:notificationId")
    abstract void updateDvrLastUploadedStatus(int status, String notificationId);

    @Query("DELETE FROM tile_info WHERE tile_id=:tileId")
    abstract void deleteTile(int tileId);

    @Query("DELETE FROM failed_http_request WHERE request_id=:requestId")
    abstract void deleteFailedRequest(String requestId);

    @Query("DELETE FROM wifi_access_points WHERE ssid=:ssid")
    abstract void deleteAccessPointsBySsid(String ssid);

    /**
     * Strict comparison: a video whose delete time equals timestamp is returned on a later call,
     * not this one.
     */
    @Query("SELECT * FROM event_video WHERE video_generated = 1 AND video_delete_time < :timestamp")
    abstract List<EventVideo> getEventVideosDueForDeletion(long timestamp);

    @Query("SELECT * FROM events WHERE trip_id = :tripId AND uploaded = 0")
    abstract Event[] getUnuploadedEvents(String tripId);

    @Query("SELECT * FROM event_video WHERE trip_id = :tripId AND event_index = :eventIndex")
    abstract EventVideo getEventVideoByIndex(String tripId, int eventIndex);

    @Query("SELECT * FROM event_video WHERE file_name = :fileName")
    abstract EventVideo getEventVideoByFileName(String fileName);

    /**
     * A file with several rows is counted once; rows with no delete time above zero are ignored.
     */
    @Query("SELECT COUNT(distinct(event_video.file_name)) FROM event_video WHERE event_video.video_delete_time > '0'")
    abstract int countScheduledDeleteFiles();

    /**
     * Finds a file in the 'eventBinFiles' category that has the same trip and target event index
     * as binFileName; it can return binFileName itself when that file is in that category, and
     * null when nothing matches.
     */
    @Query("SELECT file_name FROM lm_file_info WHERE category = 'eventBinFiles' AND target_event_index = (SELECT target_event_index FROM lm_file_info WHERE file_name = :binFileName LIMIT 1) AND trip_id = (SELECT trip_id FROM lm_file_info WHERE file_name =:binFileName LIMIT 1)  ")
    abstract String findRelatedBinFileName(String binFileName);

    @Query("SELECT event_video.video_delete_time FROM event_video WHERE event_video.video_delete_time > '0'")
    abstract long[] getScheduledDeleteTimes();

    /**
     * Returns videos that are past their next attempt time and not yet generated, and whose trip
     * is missing or finished, or that have an lm_file_info row and a ready recording. With a
     * stream id, that recording must be the one with that file_id; without one, any ready
     * recording of the trip whose end_ts is at or after the video's end_time will do. GROUP BY
     * leaves one row per file name. For example, end_time 500 with no stream id on an unfinished
     * trip qualifies once a ready recording ending at 600 exists.
     */
    @Query("SELECT event_video.* FROM   event_video         LEFT JOIN trip                ON trip.trip_id = event_video.trip_id  WHERE  event_video.next_attempt_timestamp < :timestamp         AND ( ( trip.finished IS NULL                  OR trip.finished = 1 )                OR ( ((SELECT Count(*) FROM lm_file_info WHERE file_name = event_video.file_name LIMIT 1) > 0)AND (( event_video.stream_file_id IS NOT NULL                       AND (SELECT Count(*)                            FROM   recorded_files                            WHERE  trip_id = event_video.trip_id                                   AND file_id = event_video.stream_file_id                                   AND ready = 1                            LIMIT  1) > 0 )                      OR ( event_video.stream_file_id IS NULL                           AND (SELECT Count(*)                                FROM   recorded_files                                WHERE  trip_id = event_video.trip_id                                       AND event_video.end_time <= end_ts                                       AND ready = 1) > 0 ) )  ) )         AND event_video.video_generated = 0  GROUP  BY event_video.file_name")
    abstract List<EventVideo> getEventVideosReadyForUpload(long timestamp);

    /**
     * Same filter as getEventVideosReadyForUpload, but GROUP BY with LIMIT 1 yields the row count
     * of the first file group only, so the result shows whether any video is ready, not how many.
     */
    @Query("SELECT Count(*)  FROM   event_video         LEFT JOIN trip                ON trip.trip_id = event_video.trip_id  WHERE  event_video.next_attempt_timestamp < :timestamp         AND event_video.video_generated = 0         AND ( ( trip.finished IS NULL                  OR trip.finished = 1 )                OR ( ((SELECT Count(*) FROM lm_file_info WHERE file_name = event_video.file_name LIMIT 1) > 0)AND (( event_video.stream_file_id IS NOT NULL                       AND (SELECT Count(*)                            FROM   recorded_files                            WHERE  trip_id = event_video.trip_id                                   AND file_id = event_video.stream_file_id                                   AND ready = 1                            LIMIT  1) > 0 )                      OR ( event_video.stream_file_id IS NULL                           AND (SELECT Count(*)                                FROM   recorded_files                                WHERE  trip_id = event_video.trip_id                                       AND event_video.end_time <= end_ts                                       AND ready = 1) > 0 ) )  ) )  GROUP  BY event_video.file_name  LIMIT  1 ")
    abstract int countReadyEventVideos(long timestamp);

    @Query("SELECT COUNT(distinct(file_name)) FROM event_video WHERE event_video.video_generated = 0")
    abstract int countPendingVideoFiles();

    @Query("SELECT * FROM lm_file_info WHERE file_name = :filename")
    abstract LMFileInfo getLmFileInfo(String filename);

    /**
     * The alias maps the id column onto ClientFile's file_id field.
     */
    @Query("SELECT id as file_id, upload_status_timestamp  FROM lm_file_info WHERE device_id = :deviceId")
    abstract List<ClientFile> getClientFilesByDevice(String deviceId);

    /**
     * Counts files that are ready, meant for upload, not yet uploaded and not dropped.
     */
    @Query("SELECT COUNT(file_name) FROM lm_file_info WHERE ready = 1 AND upload = 1 AND uploaded = 0 AND dropped = 0")
    abstract int countPendingFileUploads();

    @Query("SELECT * FROM lm_file_info WHERE trip_id = :tripId AND category = :category ORDER BY timestamp ASC")
    abstract List<LMFileInfo> getFileInfosByTripAndCategory(String tripId, String category);

    @Query("SELECT * FROM trip_att WHERE trip_id = :tripId")
    abstract TripAttribute[] getTripAttributes(String tripId);

    @Query("SELECT value FROM trip_att WHERE trip_id = :tripId AND name = :name")
    abstract String getTripAttributeValue(String tripId, String name);

    @Query("SELECT COUNT(event_id) FROM events WHERE trip_id = :tripId")
    abstract int countEventsInTrip(String tripId);

    @Query("select event_id from events where event_id in (:ids)")
    abstract List<String> getExistingEventIds(List<String> ids);

    /**
     * Ordered by event_index and capped at 2500, so the caller uploads a long trip in batches,
     * lowest index first.
     */
    @Query("SELECT * FROM events WHERE trip_id = :tripId AND trip_event = 1 AND uploaded = 0 ORDER BY event_index LIMIT 2500")
    abstract Event[] getTripEventsToUpload(String tripId);

    @Query("SELECT * FROM events WHERE trip_id = :tripId AND name IN (:names)")
    abstract Event[] getEventsByNames(String tripId, String[] names);

    /**
     * Counts the same rows that getEventsByNames would return.
     */
    @Query("SELECT COUNT(*) FROM events WHERE trip_id = :tripId AND name IN (:names)")
    abstract int countEventsByNames(String tripId, String[] names);

    @Query("SELECT value FROM events WHERE trip_id = :tripId AND is_public = 1 ORDER BY event_index ASC")
    abstract String[] getPublicEventValues(String tripId);

    @Query("SELECT value FROM events WHERE trip_id = :tripId AND name IN (:names) AND is_public = 1 ORDER BY event_index ASC")
    abstract String[] getPublicEventValuesByNames(String tripId, String[] names);

    /**
     * The join matches on requestId alone, so a single failure record gates the whole batch: while
     * its next attempt is in the future no events come back; otherwise up to 1000 non-trip events
     * do.
     */
    @Query("SELECT events.* FROM events LEFT JOIN failed_http_request ON failed_http_request.request_id = :requestId WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp < :timestamp)  AND events.trip_event = 0 LIMIT 1000")
    abstract Event[] getRetryableEvents(String requestId, long timestamp);

    @Query("SELECT event_id FROM events WHERE trip_id IS NOT NULL AND device_id = :deviceId")
    abstract List<String> getEventIdsByDevice(String deviceId);

    /**
     * Uses the same gating with the fixed id 'independent_event_request_id', and counts only
     * events that have a priority above zero or are older than oldTimestamp.
     */
    @Query("SELECT COUNT(*) FROM events LEFT JOIN failed_http_request ON failed_http_request.request_id = 'independent_event_request_id' WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp < :timeThreshold) AND events.trip_event = 0 AND (events.priority > 0 OR events.timestamp < :oldTimestamp)")
    abstract int countPendingEvents(long timeThreshold, long oldTimestamp);

    /**
     * The inner join drops requests whose trip is missing or belongs to another device; only
     * status 0 is returned.
     */
    @Query("select dvr_request.* from dvr_request inner join trip on dvr_request.trip_id = trip.trip_id and trip.device_id = :deviceId where dvr_request.status = 0")
    abstract List<DVRRequest> getPendingDvrRequestsByDevice(String deviceId);

    @Query("SELECT * FROM dvr_request WHERE file_name =:fileName")
    abstract DVRRequest getDvrRequestByFileName(String fileName);

    /**
     * Here the backoff is per request, joined on notification_id; a request stays pending while
     * its status differs from last_uploaded_status, which updateDvrLastUploadedStatus brings into
     * line.
     */
    @Query("SELECT dvr_request.* FROM dvr_request LEFT JOIN failed_http_request ON dvr_request.notification_id = failed_http_request.request_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp < :timestamp) AND status != last_uploaded_status")
    abstract DVRRequest[] getPendingDvrRequests(long timestamp);

    /**
     * COUNT twin of getPendingDvrRequests with the identical filter.
     */
    @Query("SELECT COUNT(dvr_request.id) FROM dvr_request LEFT JOIN failed_http_request ON dvr_request.notification_id = failed_http_request.request_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp < :timestamp) AND status != last_uploaded_status")
    abstract int countPendingDvrRequests(long timestamp);

    @Query("SELECT * FROM tile_info")
    abstract List<LMTileInfo> getAllTiles();

    @Query("SELECT * FROM tile_info WHERE version = 0")
    abstract List<LMTileInfo> getTilesByVersion();

    @Query("SELECT * FROM tile_info WHERE tile_id = :tileId")
    abstract LMTileInfo getTileInfo(int tileId);

    /**
     * Each tile's failure record id is built as 'tileUpdate_' followed by its tile id, e.g. tile
     * 42 is gated by 'tileUpdate_42'; the same timestamp checks both the backoff and the tile's
     * own next update time.
     */
    @Query("SELECT COUNT(tile_info.tile_id) FROM tile_info LEFT JOIN failed_http_request ON failed_http_request.request_id = 'tileUpdate_' || tile_info.tile_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp < :timestamp) AND tile_info.next_update_timestamp < :timestamp")
    abstract int countRetryableTiles(long timestamp);

    /**
     * Same filter as countRetryableTiles, with at most 10 tiles per call.
     */
    @Query("SELECT tile_info.* FROM tile_info LEFT JOIN failed_http_request ON failed_http_request.request_id = 'tileUpdate_' || tile_info.tile_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp < :timestamp) AND tile_info.next_update_timestamp < :timestamp LIMIT 10")
    abstract List<LMTileInfo> getTilesDueForUpdate(long timestamp);

    /**
     * Picks a row whose next attempt time equals the highest one among rows not marked
     * drop_request; returns null when the table is empty.
     */
    @Query("SELECT * from failed_http_request where next_attempt_timestamp = (SELECT MAX(next_attempt_timestamp) from failed_http_request where drop_request = 0) LIMIT 1")
    abstract FailedHTTPRequest getLatestFailedRequest();

    @Query("SELECT * FROM failed_http_request WHERE request_id = :requestId")
    abstract FailedHTTPRequest findFailedRequest(String requestId);

    @Query("SELECT * FROM tile_info WHERE download_timestamp < :timestamp")
    abstract List<LMTileInfo> getTilesDownloadedBefore(long timestamp);

    @Query("SELECT * FROM wifi_access_points")
    abstract List<WIFIAccessPoint> getAllAccessPoints();

    @Query("SELECT MAX(events.event_index) FROM events WHERE events.trip_id=:tripId")
    abstract int getMaxEventIndex(String tripId);

    /**
     * The caller supplies the whole SQL, which must produce a single integer column.
     */
    @RawQuery
    abstract int countByRawQuery(SupportSQLiteQuery query);

    /**
     * Removes the video's rows and the recorded stream it was cut from (files and record). A null
     * stream id leaves the recordings alone.
     */
    final void deleteEventVideoAndStream(EventVideo video, Context context) {
        // The rows are removed by file name, so every row sharing that file name goes, not only
        // this object's row.
        deleteEventVideosByFileName(video.fileName);
        AppDatabase.getStreamDao(context).deleteRecordedFile(video.tripId, video.streamFileId);
    }
}
