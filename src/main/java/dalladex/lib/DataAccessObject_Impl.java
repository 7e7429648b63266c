/*
 * Implements the abstract data-access methods of DataAccessObject against one Room database. The
 * data covers trip events, event videos, DVR requests, map tiles, failed HTTP requests, trip
 * attributes and Wi-Fi access points. The constructor builds one reusable insertion, deletion,
 * update or shared statement per write. Each write method binds its arguments by position, runs
 * inside a transaction on the shared database and hands the statement back. Query methods acquire
 * a pooled RoomSQLiteQuery, bind it and map cursor rows either by looked-up column name or by
 * position 0 for single-column results, closing the cursor in finally. Several queries gate work
 * through failed_http_request by comparing its next_attempt_timestamp with a time the caller
 * passes in.
 */
package dalladex.lib;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Every override is declared final, so no subclass can swap out a single query while inheriting
 * the rest; all of them share the one database held in __db.
 */
public final class DataAccessObject_Impl extends DataAccessObject {
  /**
   * The single database that every adapter, shared statement and query in this class is bound to;
   * its beginTransaction and endTransaction calls wrap each write method.
   */
  private final RoomDatabase __db;

  /**
   * Writes all 24 event_video columns with INSERT OR REPLACE, so a new row that clashes with an
   * existing row on a unique column removes that row and takes its place; used only by
   * insertEventVideo.
   */
  private final EntityInsertionAdapter<EventVideo> __insertionAdapterOfEventVideo;

  /**
   * Writes trip_att rows with INSERT OR REPLACE; insertTripAttributes hands it a whole array, and
   * the adapter binds and executes each element in turn on this one statement.
   */
  private final EntityInsertionAdapter<TripAttribute> __insertionAdapterOfTripAttribute;

  /**
   * Writes events rows with INSERT OR REPLACE, so inserting an Event whose event_id already exists
   * overwrites that row, including its uploaded flag.
   */
  private final EntityInsertionAdapter<Event> __insertionAdapterOfEvent;

  /**
   * Writes dvr_request rows; its bind step turns an id of 0 into NULL so that new requests are not
   * written with a literal 0 key.
   */
  private final EntityInsertionAdapter<DVRRequest> __insertionAdapterOfDVRRequest;

  /**
   * Writes tile_info rows keyed by the tile id the caller supplies, replacing any earlier row for
   * the same tile.
   */
  private final EntityInsertionAdapter<LMTileInfo> __insertionAdapterOfLMTileInfo;

  /**
   * Writes failed_http_request rows with INSERT OR REPLACE, so recording a failure for a request
   * id that already has a row overwrites its counters and timestamps instead of adding a second
   * row.
   */
  private final EntityInsertionAdapter<FailedHTTPRequest> __insertionAdapterOfFailedHTTPRequest;

  /**
   * Writes wifi_access_points rows, including the password column, with INSERT OR REPLACE.
   */
  private final EntityInsertionAdapter<WIFIAccessPoint> __insertionAdapterOfWIFIAccessPoint;

  /**
   * Deletes events rows by event_id alone; deleteEvents passes it an array and it runs once per
   * element.
   */
  private final EntityDeletionOrUpdateAdapter<Event> __deletionAdapterOfEvent;

  /**
   * Deletes one dvr_request row by its numeric id, taken from the DVRRequest passed to
   * deleteDvrRequest.
   */
  private final EntityDeletionOrUpdateAdapter<DVRRequest> __deletionAdapterOfDVRRequest;

  /**
   * Rewrites every column of a failed_http_request row found by request_id; unlike the insertion
   * adapter, it never creates a row.
   */
  private final EntityDeletionOrUpdateAdapter<FailedHTTPRequest> __updateAdapterOfFailedHTTPRequest;

  /**
   * Used by updateEventVideoDetails to reset timing, resolution, generation state and delete time
   * for all rows with one file name.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateEventVideo;

  /**
   * Used by updateEventVideoRetry to store a new attempt count and the earliest time of the next
   * attempt.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateEventVideoRetry;

  /**
   * Used by updateEventIndex; it is the only event_video update keyed by row_id rather than
   * file_name.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateEventIndex;

  /**
   * Used by markVideoGenerated to set video_generated to 1, which moves rows out of the upload
   * queries and into the deletion query.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkVideoGenerated;

  /**
   * Used by updateEventVideoAccFile to set the acc file name and schedule the delete time
   * together.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateEventVideoAccFile;

  /**
   * Used by markEventUploaded; it needs both the event id and the trip id to match.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkEventUploaded;

  /**
   * Used by deleteEventVideosByFileName to remove every event_video row sharing one file name.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteEventVideosByFileName;

  /**
   * Used by deleteGeneratedVideo; it removes dvr_request rows by notification id and status.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteGeneratedVideo;

  /**
   * Used by deleteOrphanEvents to remove old event_video rows belonging to finished trips.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOrphanEvents;

  /**
   * Used by updateDvrRetryStatus to set status, message and retry count for one notification id.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDvrRetryStatus;

  /**
   * Used by updateDvrLastUploadedStatus; writing the same value as status hides the request from
   * the pending DVR queries.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDvrLastUploadedStatus;

  /**
   * Used by deleteTile to remove one tile_info row by id.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteTile;

  /**
   * Used by deleteFailedRequest to clear the failure record for a request id, which reopens that
   * id's gate in the join queries.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteFailedRequest;

  /**
   * Used by deleteAccessPointsBySsid to remove every stored access point with one SSID.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAccessPointsBySsid;

  /**
   * Nothing is compiled here: each statement object only keeps its SQL text and the database, and
   * compiles the SQL when it is first acquired.
   */
  public DataAccessObject_Impl(RoomDatabase __db) {
    this.__db = __db;
    // In every adapter below, the column list in createQuery and the indices in bind must stay in
    // step. Position n in the column list is filled by the bind call with index n, so adding a
    // column in the middle means renumbering every later bind.
    this.__insertionAdapterOfEventVideo = new EntityInsertionAdapter<EventVideo>(__db) {
      @Override
      public String createQuery() {
        // All 24 columns are listed, including row_id, so the rowId carried by the entity decides
        // which existing row, if any, is replaced.
        return "INSERT OR REPLACE INTO `event_video` (`row_id`,`file_name`,`acc_file_name`,`trip_id`,`stream_file_id`,`start_time`,`end_time`,`resolutionId`,`bitrate`,`extra_inscription`,`metrics`,`time_zone_offset`,`time_zone_id`,`retry_count`,`next_attempt_timestamp`,`event_index`,`video_generated`,`video_delete_time`,`media_category`,`meta_data`,`timelapse_capture_interval`,`timelapse_display_interval`,`type`,`picture_in_picture_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventVideo value) {
        // rowId is bound as given, including 0. Unlike the dvr_request adapter, there is no
        // 0-to-NULL switch here, so the caller's value is the one written into row_id.
        stmt.bindLong(1, value.rowId);
        // Each nullable String is bound as SQL NULL when absent, because the statement's
        // bindString does not accept a null value.
        if (value.fileName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.fileName);
        }
        if (value.accFileName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.accFileName);
        }
        if (value.tripId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.tripId);
        }
        if (value.streamFileId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.streamFileId);
        }
        stmt.bindLong(6, value.startTime);
        stmt.bindLong(7, value.endTime);
        stmt.bindLong(8, value.resolutionId);
        stmt.bindLong(9, value.bitrate);
        if (value.extraInscription == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.extraInscription);
        }
        stmt.bindLong(11, value.metrics);
        stmt.bindLong(12, value.timeZoneOffset);
        if (value.timeZoneID == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.timeZoneID);
        }
        // The entity field mp4AttemptCount is stored in the retry_count column. The query methods
        // read retry_count back into mp4AttemptCount, so renaming either side means changing the
        // SQL and the cursor lookups together.
        stmt.bindLong(14, value.mp4AttemptCount);
        stmt.bindLong(15, value.nextAttemptTimestamp);
        stmt.bindLong(16, value.eventIndex);
        // Booleans are stored as 1 or 0; the query methods turn any nonzero value back into true.
        final int _tmp;
        _tmp = value.videoGenerated ? 1 : 0;
        stmt.bindLong(17, _tmp);
        stmt.bindLong(18, value.videoDeleteTime);
        stmt.bindLong(19, value.mediaCategory);
        if (value.metaData == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.metaData);
        }
        stmt.bindLong(21, value.timelapseCaptureInterval);
        // timelapseDisplayInterval is the only floating-point value in this entity, so it is bound
        // with bindDouble and read back with getDouble.
        stmt.bindDouble(22, value.timelapseDisplayInterval);
        if (value.type == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.type);
        }
        if (value.pictureInPictureType == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.pictureInPictureType);
        }
      }
    };
    // Each TripAttribute in an array goes through this adapter. Because of INSERT OR REPLACE,
    // re-sending an attribute that clashes on a unique column overwrites its value, uploaded flag
    // and timestamp.
    this.__insertionAdapterOfTripAttribute = new EntityInsertionAdapter<TripAttribute>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `trip_att` (`trip_id`,`name`,`count`,`value`,`type`,`uploaded`,`timestamp`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TripAttribute value) {
        if (value.tripId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.tripId);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        // The entity field index fills the column named count; getTripAttributes reads count back
        // as the constructor's third argument.
        stmt.bindLong(3, value.index);
        if (value.value == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.value);
        }
        stmt.bindLong(5, value.type);
        final int _tmp;
        // uploaded is stored as 1 or 0; getTripAttributes reads it back after construction,
        // because the constructor does not take it.
        _tmp = value.uploaded ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.timestamp);
      }
    };
    // Because of INSERT OR REPLACE, re-inserting a known event_id overwrites the stored row. An
    // event that was already marked uploaded returns to uploaded = 0 if the Event object still
    // carries false.
    this.__insertionAdapterOfEvent = new EntityInsertionAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `events` (`event_id`,`name`,`value`,`device_id`,`timestamp`,`trip_id`,`event_index`,`trip_event`,`is_public`,`priority`,`uploaded`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        if (value.eventId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.eventId);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.value == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.value);
        }
        if (value.deviceId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.deviceId);
        }
        stmt.bindLong(5, value.timestamp);
        if (value.tripId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.tripId);
        }
        // Event.index is stored in event_index. getMaxEventIndex takes the MAX of that column, and
        // getTripEventsToUpload and the public-value queries sort by it.
        stmt.bindLong(7, value.index);
        final int _tmp;
        _tmp = value.tripEvent ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isPublic ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        // priority feeds countPendingEvents, which counts an event as due whenever its priority is
        // above 0, whatever its age.
        stmt.bindLong(10, value.priority);
        final int _tmp_2;
        // uploaded is what getUnuploadedEvents and getTripEventsToUpload filter on (uploaded = 0);
        // markEventUploaded sets it to 1.
        _tmp_2 = value.uploaded ? 1 : 0;
        stmt.bindLong(11, _tmp_2);
      }
    };
    this.__insertionAdapterOfDVRRequest = new EntityInsertionAdapter<DVRRequest>(__db) {
      @Override
      public String createQuery() {
        // There are 29 columns and 29 placeholders. An existing id replaces that request; an id of
        // 0 is bound as NULL, so a new request gets a fresh id.
        return "INSERT OR REPLACE INTO `dvr_request` (`id`,`notification_id`,`trip_id`,`file_name`,`file_path`,`acc_file_name`,`acc_file_path`,`start_time`,`end_time`,`resolutionId`,`bitrate`,`extra_inscription`,`metrics`,`time_zone_offset`,`time_zone_id`,`retry_count`,`message`,`status`,`last_uploaded_status`,`acc_upload_status`,`meta_data`,`event_index`,`video_quality`,`is_timelapse`,`timelapse_capture_interval`,`timelapse_display_interval`,`video_type`,`picture_in_picture_type`,`request_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DVRRequest value) {
        // A DVRRequest loaded by getDvrRequestByFileName or the pending queries carries its stored
        // id, so this branch binds that id and the insert targets the same row rather than adding
        // one.
        if (value.id == 0) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.notificationId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.notificationId);
        }
        if (value.tripId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.tripId);
        }
        if (value.fileName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.fileName);
        }
        if (value.filePath == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.filePath);
        }
        if (value.accFileName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.accFileName);
        }
        if (value.accFilePath == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.accFilePath);
        }
        stmt.bindLong(8, value.startTime);
        stmt.bindLong(9, value.endTime);
        stmt.bindLong(10, value.resolutionId);
        stmt.bindLong(11, value.bitrate);
        if (value.extraInscription == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.extraInscription);
        }
        stmt.bindLong(13, value.metrics);
        stmt.bindLong(14, value.timeZoneOffset);
        if (value.timeZoneID == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.timeZoneID);
        }
        stmt.bindLong(16, value.retryCount);
        if (value.message == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.message);
        }
        // status and last_uploaded_status are compared by getPendingDvrRequests and
        // countPendingDvrRequests. A request counts as pending only while the two differ, and
        // getPendingDvrRequestsByDevice separately needs status = 0.
        stmt.bindLong(18, value.status);
        stmt.bindLong(19, value.last_uploaded_status);
        stmt.bindLong(20, value.accUploadStatus);
        if (value.metaData == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.metaData);
        }
        // eventIndex is a boxed Integer, so a missing index is written as NULL, not 0; the query
        // methods restore null with an isNull check.
        if (value.eventIndex == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.eventIndex);
        }
        stmt.bindLong(23, value.videoQuality);
        final int _tmp;
        // isTimelapse is stored as 1 or 0 and read back as true for any nonzero value.
        _tmp = value.isTimelapse ? 1 : 0;
        stmt.bindLong(24, _tmp);
        stmt.bindLong(25, value.timelapseCaptureInterval);
        stmt.bindDouble(26, value.timelapseDisplayInterval);
        if (value.videoType == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.videoType);
        }
        if (value.pictureInPictureType == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.pictureInPictureType);
        }
        if (value.requestType == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.requestType);
        }
      }
    };
    // tile_id is bound as given, so re-inserting a tile with a known id replaces its bounds, file
    // path, timestamps and version in one step.
    this.__insertionAdapterOfLMTileInfo = new EntityInsertionAdapter<LMTileInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `tile_info` (`tile_id`,`lat_min`,`lon_min`,`lat_max`,`lon_max`,`file_path`,`download_timestamp`,`last_update_timestamp`,`next_update_timestamp`,`version`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LMTileInfo value) {
        // The bounding box is stored as four doubles in min-lat, min-lon, max-lat, max-lon order;
        // the query methods pass them to LMTileInfo's constructor in that same order.
        stmt.bindLong(1, value.tileId);
        stmt.bindDouble(2, value.latMin);
        stmt.bindDouble(3, value.lonMin);
        stmt.bindDouble(4, value.latMax);
        stmt.bindDouble(5, value.lonMax);
        if (value.filePath == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.filePath);
        }
        stmt.bindLong(7, value.downloadTimestamp);
        stmt.bindLong(8, value.lastUpdateTimestamp);
        // next_update_timestamp is what countRetryableTiles and getTilesDueForUpdate compare with
        // the caller's time to decide whether a tile is due.
        stmt.bindLong(9, value.nextUpdateTimestamp);
        // version is matched by getTilesByVersion, which always asks for 0.
        stmt.bindLong(10, value.version);
      }
    };
    // request_id ties this table to other work. findFailedRequest, deleteFailedRequest and the
    // update adapter match on it directly. The gating joins compare it with a DVR notification id,
    // the literal 'independent_event_request_id', a caller-given id, or 'tileUpdate_' followed by
    // a tile id.
    this.__insertionAdapterOfFailedHTTPRequest = new EntityInsertionAdapter<FailedHTTPRequest>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `failed_http_request` (`request_id`,`last_attempt_timestamp`,`next_attempt_timestamp`,`attempt_count`,`last_attempt_response_code`,`drop_request`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FailedHTTPRequest value) {
        if (value.requestId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.requestId);
        }
        stmt.bindLong(2, value.lastAttemptTimestamp);
        // next_attempt_timestamp is the gate: the event, DVR and tile queries let work through
        // only while there is no failure row, or while this value is below the time the caller
        // passes.
        stmt.bindLong(3, value.nextAttemptTimestamp);
        stmt.bindLong(4, value.attemptCount);
        stmt.bindLong(5, value.lastAttemptResponseCode);
        final int _tmp;
        // drop_request = 1 excludes a row from the MAX subquery in getLatestFailedRequest.
        _tmp = value.dropRequest ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    // Both SSID and password are stored as given, and the netId is stored alongside them;
    // deleteAccessPointsBySsid later removes rows by the same SSID column.
    this.__insertionAdapterOfWIFIAccessPoint = new EntityInsertionAdapter<WIFIAccessPoint>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `wifi_access_points` (`ssid`,`password`,`timestamp`,`net_id`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WIFIAccessPoint value) {
        if (value.SSID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.SSID);
        }
        if (value.password == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.password);
        }
        stmt.bindLong(3, value.timestamp);
        stmt.bindLong(4, value.netId);
      }
    };
    // The other fields of the passed Event are ignored. An Event with a null eventId binds NULL,
    // and `= NULL` matches no row in SQL, so that element deletes nothing.
    this.__deletionAdapterOfEvent = new EntityDeletionOrUpdateAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `events` WHERE `event_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        if (value.eventId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.eventId);
        }
      }
    };
    // id is bound as a plain long with no NULL substitution, so a request that was never stored
    // (id 0) deletes only a row whose id is literally 0.
    this.__deletionAdapterOfDVRRequest = new EntityDeletionOrUpdateAdapter<DVRRequest>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `dvr_request` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DVRRequest value) {
        stmt.bindLong(1, value.id);
      }
    };
    // With UPDATE OR ABORT, a constraint violation cancels this statement and throws.
    // updateFailedRequest then never reaches setTransactionSuccessful, so its transaction rolls
    // back.
    this.__updateAdapterOfFailedHTTPRequest = new EntityDeletionOrUpdateAdapter<FailedHTTPRequest>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `failed_http_request` SET `request_id` = ?,`last_attempt_timestamp` = ?,`next_attempt_timestamp` = ?,`attempt_count` = ?,`last_attempt_response_code` = ?,`drop_request` = ? WHERE `request_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FailedHTTPRequest value) {
        // Positions 1 to 6 are the SET values, in the same order as the insertion adapter's
        // columns.
        if (value.requestId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.requestId);
        }
        stmt.bindLong(2, value.lastAttemptTimestamp);
        stmt.bindLong(3, value.nextAttemptTimestamp);
        stmt.bindLong(4, value.attemptCount);
        stmt.bindLong(5, value.lastAttemptResponseCode);
        final int _tmp;
        _tmp = value.dropRequest ? 1 : 0;
        stmt.bindLong(6, _tmp);
        // request_id is bound twice, as the new value at position 1 and as the WHERE key at
        // position 7, so the key never changes. A request with no existing row is left unwritten,
        // not inserted.
        if (value.requestId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.requestId);
        }
      }
    };
    // Every event_video row sharing the file name is updated, not just one. The placeholder order
    // here differs from the parameter order of updateEventVideoDetails, which therefore binds
    // fixed indices 1 to 9.
    this.__preparedStmtOfUpdateEventVideo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE event_video SET start_time=?, end_time=?, resolutionId=?, next_attempt_timestamp=?, acc_file_name=?, stream_file_id=?, video_generated=?, video_delete_time=? WHERE file_name=?";
        return _query;
      }
    };
    // retry_count is the column the EventVideo field mp4AttemptCount maps to;
    // next_attempt_timestamp is what getEventVideosReadyForUpload compares with its timestamp.
    this.__preparedStmtOfUpdateEventVideoRetry = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE event_video SET retry_count=?, next_attempt_timestamp=? WHERE file_name=?";
        return _query;
      }
    };
    // Keyed by row_id, so exactly one row changes if the id exists; a missing id changes nothing
    // and raises no error.
    this.__preparedStmtOfUpdateEventIndex = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE event_video SET event_index=? WHERE row_id=?";
        return _query;
      }
    };
    // Once this sets video_generated to 1, getEventVideosReadyForUpload, countReadyEventVideos and
    // countPendingVideoFiles skip the row, and getEventVideosDueForDeletion can return it.
    this.__preparedStmtOfMarkVideoGenerated = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE event_video SET video_generated=1 WHERE file_name=?";
        return _query;
      }
    };
    // The delete time and acc file name change together for all rows with the file name;
    // video_generated is left as it is.
    this.__preparedStmtOfUpdateEventVideoAccFile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE event_video SET video_delete_time=?, acc_file_name=? WHERE file_name=?";
        return _query;
      }
    };
    // Both event_id and trip_id must match. An event stored under a different trip id, or a NULL
    // argument, leaves the row at uploaded = 0.
    this.__preparedStmtOfMarkEventUploaded = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE events SET uploaded=1 WHERE event_id=? AND trip_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEventVideosByFileName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM event_video WHERE file_name=?";
        return _query;
      }
    };
    // A request is deleted only while its stored status equals the given status, so a request
    // whose status has moved on survives.
    this.__preparedStmtOfDeleteGeneratedVideo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dvr_request WHERE notification_id=? AND status=?";
        return _query;
      }
    };
    // The subquery limits deletion to trips marked finished = 1 in trip. Rows with a NULL trip_id,
    // with no trip row, or with an unfinished trip are kept whatever their end_time.
    this.__preparedStmtOfDeleteOrphanEvents = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM event_video WHERE end_time < ? AND trip_id IN (SELECT trip_id FROM trip WHERE trip.finished=1)";
        return _query;
      }
    };
    // All three columns change together for every dvr_request row with that notification id;
    // last_uploaded_status is untouched, so the pending queries compare the new status against the
    // old uploaded one.
    this.__preparedStmtOfUpdateDvrRetryStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE dvr_request SET status=?, message=?, retry_count=? WHERE notification_id=?";
        return _query;
      }
    };
    // Writing the same value that status holds takes the request out of getPendingDvrRequests and
    // countPendingDvrRequests.
    this.__preparedStmtOfUpdateDvrLastUploadedStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE dvr_request SET last_uploaded_status=? WHERE notification_id=?";
        return _query;
      }
    };
    // Removes the tile row only; a failed_http_request row stored under 'tileUpdate_' and this id
    // stays until deleteFailedRequest clears it.
    this.__preparedStmtOfDeleteTile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tile_info WHERE tile_id=?";
        return _query;
      }
    };
    // Clearing the row reopens the gate for that id: the LEFT JOIN queries then find request_id
    // NULL and let the matching work through.
    this.__preparedStmtOfDeleteFailedRequest = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM failed_http_request WHERE request_id=?";
        return _query;
      }
    };
    // Removes every row with that SSID, whatever its net_id; a NULL ssid matches nothing.
    this.__preparedStmtOfDeleteAccessPointsBySsid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM wifi_access_points WHERE ssid=?";
        return _query;
      }
    };
  }

  /**
   * The write runs in its own transaction. setTransactionSuccessful is reached only if insert
   * returns normally, so an exception leaves endTransaction to roll the write back. If the caller
   * already holds a transaction, this one nests inside it, and an inner failure makes the outer
   * one fail too.
   */
  @Override
  final void insertEventVideo(EventVideo eventVideo) {
    // Room throws here when the call comes from a coroutine context inherited from a suspending
    // transaction, so that misuse fails before a new transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEventVideo.insert(eventVideo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All elements go in under one transaction, so an exception on any element rolls back the ones
   * before it as well; an empty array commits nothing.
   */
  @Override
  final void insertTripAttributes(TripAttribute[] tripAtt) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTripAttribute.insert(tripAtt);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * A single Event is written; because of INSERT OR REPLACE, an existing event_id is overwritten
   * rather than rejected.
   */
  @Override
  final void insertEvent(Event event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEvent.insert(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * With an id of 0, the adapter binds NULL and the database assigns a new id. The Java object's
   * id field is not updated, since the row id that insert produces is not returned.
   */
  @Override
  final void insertDvrRequest(DVRRequest request) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDVRRequest.insert(request);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The tile's own id is used as the key, so this serves both first download and later refresh of
   * the same tile.
   */
  @Override
  final void insertTile(LMTileInfo tileInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLMTileInfo.insert(tileInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Used to record a failure for any request id. Overwriting the row with a later
   * next_attempt_timestamp pushes back every query gated on that id.
   */
  @Override
  final void insertFailedRequest(FailedHTTPRequest failedHTTPRequest) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFailedHTTPRequest.insert(failedHTTPRequest);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The access point, password included, is written in its own transaction.
   */
  @Override
  final void insertAccessPoint(WIFIAccessPoint wifiAccessPoint) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWIFIAccessPoint.insert(wifiAccessPoint);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the delete once per element within this transaction; the total row count
   * it returns is not passed on.
   */
  @Override
  final void deleteEvents(Event[] events) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfEvent.handleMultiple(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes by the object's id only; a stale object whose row is already gone deletes nothing and
   * raises no error.
   */
  @Override
  final void deleteDvrRequest(DVRRequest request) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDVRRequest.handle(request);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handle returns the number of rows changed, which is dropped here. A request id with no row
   * therefore updates silently instead of being created, so a first failure should go through
   * insertFailedRequest.
   */
  @Override
  final void updateFailedRequest(FailedHTTPRequest req) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFailedHTTPRequest.handle(req);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Binds in SQL order, not parameter order: startTime→1, endTime→2, resolutionId→3,
   * nextAttemptTimestamp→4, accFilename→5, streamFileId→6, videoGenerated→7 (as 1 or 0),
   * deleteTime→8, and filename→9 as the WHERE key.
   */
  @Override
  final void updateEventVideoDetails(String filename, String accFilename, String streamFileId,
      long startTime, long endTime, int resolutionId, long nextAttemptTimestamp,
      boolean videoGenerated, long deleteTime) {
    __db.assertNotSuspendingTransaction();
    // acquire lends out the shared compiled statement; it must be handed back through release in
    // the finally block below so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEventVideo.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, startTime);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, endTime);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, resolutionId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, nextAttemptTimestamp);
    _argIndex = 5;
    if (accFilename == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, accFilename);
    }
    _argIndex = 6;
    if (streamFileId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, streamFileId);
    }
    _argIndex = 7;
    final int _tmp;
    _tmp = videoGenerated ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 8;
    _stmt.bindLong(_argIndex, deleteTime);
    _argIndex = 9;
    if (filename == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filename);
    }
    // Binding happens before the transaction opens, so only the execution is inside it.
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows changed, which is ignored, so a file name
      // with no row completes silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // release follows endTransaction in the same finally, so the statement is handed back
      // whether the update succeeded or threw.
      __preparedStmtOfUpdateEventVideo.release(_stmt);
    }
  }

  /**
   * Sets the attempt count and the earliest next attempt for every row with that file name. A
   * later getEventVideosReadyForUpload call picks the row up only once its timestamp argument is
   * above nextAttemptTimestamp.
   */
  @Override
  final void updateEventVideoRetry(String filename, int count, long nextAttemptTimestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEventVideoRetry.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, count);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, nextAttemptTimestamp);
    _argIndex = 3;
    if (filename == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filename);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateEventVideoRetry.release(_stmt);
    }
  }

  /**
   * Changes event_index for the single row with that row_id. getEventVideoByIndex looks rows up by
   * trip id and this index, so the change moves the row to its new index for that lookup.
   */
  @Override
  final void updateEventIndex(int index, long rowId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEventIndex.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, index);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, rowId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateEventIndex.release(_stmt);
    }
  }

  /**
   * Sets the generated flag for every row with that file name; a null filename binds NULL and
   * changes nothing.
   */
  @Override
  final void markVideoGenerated(String filename) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkVideoGenerated.acquire();
    int _argIndex = 1;
    if (filename == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filename);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkVideoGenerated.release(_stmt);
    }
  }

  /**
   * Binds videoDeleteTimestamp at 1, accFileName at 2 and filename at 3 as the key. The rows then
   * count toward countScheduledDeleteFiles and getScheduledDeleteTimes whenever the delete time is
   * above 0.
   */
  @Override
  final void updateEventVideoAccFile(String filename, String accFileName,
      long videoDeleteTimestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEventVideoAccFile.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, videoDeleteTimestamp);
    _argIndex = 2;
    if (accFileName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, accFileName);
    }
    _argIndex = 3;
    if (filename == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filename);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateEventVideoAccFile.release(_stmt);
    }
  }

  /**
   * Marks one event uploaded only when both ids match. getUnuploadedEvents, getTripEventsToUpload
   * and countPendingEvents-style callers stop seeing it afterwards; a mismatch changes nothing.
   */
  @Override
  final void markEventUploaded(String eventId, String tripId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkEventUploaded.acquire();
    int _argIndex = 1;
    if (eventId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, eventId);
    }
    _argIndex = 2;
    if (tripId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, tripId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkEventUploaded.release(_stmt);
    }
  }

  /**
   * Deletes all event_video rows for the file name, across trips if the same name occurs in
   * several.
   */
  @Override
  final void deleteEventVideosByFileName(String filename) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEventVideosByFileName.acquire();
    int _argIndex = 1;
    if (filename == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filename);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteEventVideosByFileName.release(_stmt);
    }
  }

  /**
   * The first argument is matched against the notification_id column, not file_name, and status
   * must match exactly for the row to be deleted.
   */
  @Override
  final void deleteGeneratedVideo(String filename, long status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteGeneratedVideo.acquire();
    int _argIndex = 1;
    if (filename == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filename);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, status);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteGeneratedVideo.release(_stmt);
    }
  }

  /**
   * Example: with timestamp 1000, a row ending at 999 whose trip is finished is deleted, while one
   * ending at 1000 stays, because the comparison is strictly less than.
   */
  @Override
  final void deleteOrphanEvents(long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOrphanEvents.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timestamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOrphanEvents.release(_stmt);
    }
  }

  /**
   * Updates status, message and retry count together, keyed by notification id; status is bound
   * first and the key last, following the placeholders.
   */
  @Override
  final void updateDvrRetryStatus(int status, String message, int retryCount, String notificationId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDvrRetryStatus.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    if (message == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, message);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, retryCount);
    _argIndex = 4;
    if (notificationId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, notificationId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDvrRetryStatus.release(_stmt);
    }
  }

  /**
   * Only last_uploaded_status changes; passing the request's current status makes status equal to
   * it and takes the request out of the pending DVR queries.
   */
  @Override
  final void updateDvrLastUploadedStatus(int status, String notificationId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDvrLastUploadedStatus.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    if (notificationId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, notificationId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDvrLastUploadedStatus.release(_stmt);
    }
  }

  /**
   * Removes the row whose tile_id equals the argument; an unknown id changes nothing.
   */
  @Override
  final void deleteTile(int tileId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTile.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, tileId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTile.release(_stmt);
    }
  }

  /**
   * After this, the gating joins for that id see no failure row and treat the work as due
   * immediately.
   */
  @Override
  final void deleteFailedRequest(String requestId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFailedRequest.acquire();
    int _argIndex = 1;
    if (requestId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, requestId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFailedRequest.release(_stmt);
    }
  }

  /**
   * Deletes every row with that SSID; a null ssid is bound as NULL and removes nothing.
   */
  @Override
  final void deleteAccessPointsBySsid(String ssid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAccessPointsBySsid.acquire();
    int _argIndex = 1;
    if (ssid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, ssid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAccessPointsBySsid.release(_stmt);
    }
  }

  /**
   * Returns generated rows (video_generated = 1) whose video_delete_time is strictly before
   * timestamp. Example: with timestamp 500, a delete time of 499 is returned and 500 is not. A
   * generated row whose delete time is still 0 qualifies for any positive timestamp.
   */
  @Override
  final List<EventVideo> getEventVideosDueForDeletion(long timestamp) {
    final String _sql = "SELECT * FROM event_video WHERE video_generated = 1 AND video_delete_time < ?";
    // acquire takes a pooled query sized for one argument; release in the finally block returns it
    // to the pool for reuse.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    __db.assertNotSuspendingTransaction();
    // false tells DBUtil not to copy the cursor into memory first, and null means no cancellation
    // signal; the cursor stays open until the finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop. getColumnIndexOrThrow throws
      // if a name is missing, so a renamed column fails here instead of filling a field from the
      // wrong column.
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "row_id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfAccFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "acc_file_name");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfStreamFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_file_id");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfResolutionId = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionId");
      final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
      final int _cursorIndexOfExtraInscription = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_inscription");
      final int _cursorIndexOfMetrics = CursorUtil.getColumnIndexOrThrow(_cursor, "metrics");
      final int _cursorIndexOfTimeZoneOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_offset");
      final int _cursorIndexOfTimeZoneID = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_id");
      final int _cursorIndexOfMp4AttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
      final int _cursorIndexOfNextAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "next_attempt_timestamp");
      final int _cursorIndexOfEventIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "event_index");
      final int _cursorIndexOfVideoGenerated = CursorUtil.getColumnIndexOrThrow(_cursor, "video_generated");
      final int _cursorIndexOfVideoDeleteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "video_delete_time");
      final int _cursorIndexOfMediaCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "media_category");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
      final int _cursorIndexOfTimelapseCaptureInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "timelapse_capture_interval");
      final int _cursorIndexOfTimelapseDisplayInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "timelapse_display_interval");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPictureInPictureType = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_in_picture_type");
      // getCount pre-sizes the list; no matching rows gives an empty list, never null.
      final List<EventVideo> _result = new ArrayList<EventVideo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EventVideo _item;
        _item = new EventVideo();
        _item.rowId = _cursor.getLong(_cursorIndexOfRowId);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.accFileName = _cursor.getString(_cursorIndexOfAccFileName);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        _item.streamFileId = _cursor.getString(_cursorIndexOfStreamFileId);
        _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.resolutionId = _cursor.getInt(_cursorIndexOfResolutionId);
        _item.bitrate = _cursor.getInt(_cursorIndexOfBitrate);
        _item.extraInscription = _cursor.getString(_cursorIndexOfExtraInscription);
        _item.metrics = _cursor.getInt(_cursorIndexOfMetrics);
        _item.timeZoneOffset = _cursor.getInt(_cursorIndexOfTimeZoneOffset);
        _item.timeZoneID = _cursor.getString(_cursorIndexOfTimeZoneID);
        // retry_count is read into mp4AttemptCount, matching how the insertion adapter writes it.
        _item.mp4AttemptCount = _cursor.getInt(_cursorIndexOfMp4AttemptCount);
        _item.nextAttemptTimestamp = _cursor.getLong(_cursorIndexOfNextAttemptTimestamp);
        _item.eventIndex = _cursor.getInt(_cursorIndexOfEventIndex);
        final boolean _tmpVideoGenerated;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfVideoGenerated);
        // Any nonzero stored value reads back as true, matching the 1 or 0 the writers use.
        _tmpVideoGenerated = _tmp != 0;
        _item.videoGenerated = _tmpVideoGenerated;
        _item.videoDeleteTime = _cursor.getLong(_cursorIndexOfVideoDeleteTime);
        _item.mediaCategory = _cursor.getInt(_cursorIndexOfMediaCategory);
        _item.metaData = _cursor.getString(_cursorIndexOfMetaData);
        _item.timelapseCaptureInterval = _cursor.getInt(_cursorIndexOfTimelapseCaptureInterval);
        _item.timelapseDisplayInterval = _cursor.getDouble(_cursorIndexOfTimelapseDisplayInterval);
        _item.type = _cursor.getString(_cursorIndexOfType);
        _item.pictureInPictureType = _cursor.getString(_cursorIndexOfPictureInPictureType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every event of the trip with uploaded = 0, in no particular order and with no limit. A
   * null tripId binds NULL and matches nothing, giving an empty array.
   */
  @Override
  final Event[] getUnuploadedEvents(String tripId) {
    final String _sql = "SELECT * FROM events WHERE trip_id = ? AND uploaded = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (tripId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tripId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "event_index");
      final int _cursorIndexOfTripEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_event");
      final int _cursorIndexOfIsPublic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_public");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      // The array is sized from getCount and filled in cursor order, so its length equals the
      // number of matching rows.
      final Event[] _result = new Event[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Event _item;
        _item = new Event();
        _item.eventId = _cursor.getString(_cursorIndexOfEventId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.value = _cursor.getString(_cursorIndexOfValue);
        _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        _item.index = _cursor.getInt(_cursorIndexOfIndex);
        final boolean _tmpTripEvent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTripEvent);
        _tmpTripEvent = _tmp != 0;
        _item.tripEvent = _tmpTripEvent;
        final boolean _tmpIsPublic;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPublic);
        _tmpIsPublic = _tmp_1 != 0;
        _item.isPublic = _tmpIsPublic;
        _item.priority = _cursor.getInt(_cursorIndexOfPriority);
        final boolean _tmpUploaded;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpUploaded = _tmp_2 != 0;
        _item.uploaded = _tmpUploaded;
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row for the trip and event index, or null when there is none; if several
   * rows share the pair, which one comes first is not fixed, since there is no ORDER BY.
   */
  @Override
  final EventVideo getEventVideoByIndex(String tripId, int eventIndex) {
    final String _sql = "SELECT * FROM event_video WHERE trip_id = ? AND event_index = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (tripId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tripId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, eventIndex);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "row_id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfAccFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "acc_file_name");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfStreamFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_file_id");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfResolutionId = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionId");
      final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
      final int _cursorIndexOfExtraInscription = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_inscription");
      final int _cursorIndexOfMetrics = CursorUtil.getColumnIndexOrThrow(_cursor, "metrics");
      final int _cursorIndexOfTimeZoneOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_offset");
      final int _cursorIndexOfTimeZoneID = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_id");
      final int _cursorIndexOfMp4AttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
      final int _cursorIndexOfNextAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "next_attempt_timestamp");
      final int _cursorIndexOfEventIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "event_index");
      final int _cursorIndexOfVideoGenerated = CursorUtil.getColumnIndexOrThrow(_cursor, "video_generated");
      final int _cursorIndexOfVideoDeleteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "video_delete_time");
      final int _cursorIndexOfMediaCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "media_category");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
      final int _cursorIndexOfTimelapseCaptureInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "timelapse_capture_interval");
      final int _cursorIndexOfTimelapseDisplayInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "timelapse_display_interval");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPictureInPictureType = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_in_picture_type");
      final EventVideo _result;
      // moveToFirst fails on an empty result, which is what yields null; later rows, if any, are
      // ignored.
      if(_cursor.moveToFirst()) {
        _result = new EventVideo();
        _result.rowId = _cursor.getLong(_cursorIndexOfRowId);
        _result.fileName = _cursor.getString(_cursorIndexOfFileName);
        _result.accFileName = _cursor.getString(_cursorIndexOfAccFileName);
        _result.tripId = _cursor.getString(_cursorIndexOfTripId);
        _result.streamFileId = _cursor.getString(_cursorIndexOfStreamFileId);
        _result.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _result.endTime = _cursor.getLong(_cursorIndexOfEndTime);
        _result.resolutionId = _cursor.getInt(_cursorIndexOfResolutionId);
        _result.bitrate = _cursor.getInt(_cursorIndexOfBitrate);
        _result.extraInscription = _cursor.getString(_cursorIndexOfExtraInscription);
        _result.metrics = _cursor.getInt(_cursorIndexOfMetrics);
        _result.timeZoneOffset = _cursor.getInt(_cursorIndexOfTimeZoneOffset);
        _result.timeZoneID = _cursor.getString(_cursorIndexOfTimeZoneID);
        _result.mp4AttemptCount = _cursor.getInt(_cursorIndexOfMp4AttemptCount);
        _result.nextAttemptTimestamp = _cursor.getLong(_cursorIndexOfNextAttemptTimestamp);
        _result.eventIndex = _cursor.getInt(_cursorIndexOfEventIndex);
        final boolean _tmpVideoGenerated;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfVideoGenerated);
        _tmpVideoGenerated = _tmp != 0;
        _result.videoGenerated = _tmpVideoGenerated;
        _result.videoDeleteTime = _cursor.getLong(_cursorIndexOfVideoDeleteTime);
        _result.mediaCategory = _cursor.getInt(_cursorIndexOfMediaCategory);
        _result.metaData = _cursor.getString(_cursorIndexOfMetaData);
        _result.timelapseCaptureInterval = _cursor.getInt(_cursorIndexOfTimelapseCaptureInterval);
        _result.timelapseDisplayInterval = _cursor.getDouble(_cursorIndexOfTimelapseDisplayInterval);
        _result.type = _cursor.getString(_cursorIndexOfType);
        _result.pictureInPictureType = _cursor.getString(_cursorIndexOfPictureInPictureType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up by file name; a file name stored on several rows yields just the first one the cursor
   * returns, and none yields null.
   */
  @Override
  final EventVideo getEventVideoByFileName(String fileName) {
    final String _sql = "SELECT * FROM event_video WHERE file_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "row_id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfAccFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "acc_file_name");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfStreamFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_file_id");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfResolutionId = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionId");
      final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
      final int _cursorIndexOfExtraInscription = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_inscription");
      final int _cursorIndexOfMetrics = CursorUtil.getColumnIndexOrThrow(_cursor, "metrics");
      final int _cursorIndexOfTimeZoneOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_offset");
      final int _cursorIndexOfTimeZoneID = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_id");
      final int _cursorIndexOfMp4AttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
      final int _cursorIndexOfNextAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "next_attempt_timestamp");
      final int _cursorIndexOfEventIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "event_index");
      final int _cursorIndexOfVideoGenerated = CursorUtil.getColumnIndexOrThrow(_cursor, "video_generated");
      final int _cursorIndexOfVideoDeleteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "video_delete_time");
      final int _cursorIndexOfMediaCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "media_category");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
      final int _cursorIndexOfTimelapseCaptureInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "timelapse_capture_interval");
      final int _cursorIndexOfTimelapseDisplayInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "timelapse_display_interval");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPictureInPictureType = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_in_picture_type");
      final EventVideo _result;
      if(_cursor.moveToFirst()) {
        _result = new EventVideo();
        _result.rowId = _cursor.getLong(_cursorIndexOfRowId);
        _result.fileName = _cursor.getString(_cursorIndexOfFileName);
        _result.accFileName = _cursor.getString(_cursorIndexOfAccFileName);
        _result.tripId = _cursor.getString(_cursorIndexOfTripId);
        _result.streamFileId = _cursor.getString(_cursorIndexOfStreamFileId);
        _result.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _result.endTime = _cursor.getLong(_cursorIndexOfEndTime);
        _result.resolutionId = _cursor.getInt(_cursorIndexOfResolutionId);
        _result.bitrate = _cursor.getInt(_cursorIndexOfBitrate);
        _result.extraInscription = _cursor.getString(_cursorIndexOfExtraInscription);
        _result.metrics = _cursor.getInt(_cursorIndexOfMetrics);
        _result.timeZoneOffset = _cursor.getInt(_cursorIndexOfTimeZoneOffset);
        _result.timeZoneID = _cursor.getString(_cursorIndexOfTimeZoneID);
        _result.mp4AttemptCount = _cursor.getInt(_cursorIndexOfMp4AttemptCount);
        _result.nextAttemptTimestamp = _cursor.getLong(_cursorIndexOfNextAttemptTimestamp);
        _result.eventIndex = _cursor.getInt(_cursorIndexOfEventIndex);
        final boolean _tmpVideoGenerated;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfVideoGenerated);
        _tmpVideoGenerated = _tmp != 0;
        _result.videoGenerated = _tmpVideoGenerated;
        _result.videoDeleteTime = _cursor.getLong(_cursorIndexOfVideoDeleteTime);
        _result.mediaCategory = _cursor.getInt(_cursorIndexOfMediaCategory);
        _result.metaData = _cursor.getString(_cursorIndexOfMetaData);
        _result.timelapseCaptureInterval = _cursor.getInt(_cursorIndexOfTimelapseCaptureInterval);
        _result.timelapseDisplayInterval = _cursor.getDouble(_cursorIndexOfTimelapseDisplayInterval);
        _result.type = _cursor.getString(_cursorIndexOfType);
        _result.pictureInPictureType = _cursor.getString(_cursorIndexOfPictureInPictureType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts distinct file names among rows with a delete time set above '0', so several rows
   * sharing one name count once. Example: rows for a, a and b give 2.
   */
  @Override
  final int countScheduledDeleteFiles() {
    final String _sql = "SELECT COUNT(distinct(event_video.file_name)) FROM event_video WHERE event_video.video_delete_time > '0'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // A COUNT query always returns one row, so the 0 fallback is a guard and the value normally
      // comes from getInt(0).
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds the 'eventBinFiles' entry in lm_file_info that shares target_event_index and trip_id
   * with the given file. If the given file has no row, both subqueries yield NULL, no comparison
   * matches, and the result is null; with several matches, the first the cursor returns is used.
   */
  @Override
  final String findRelatedBinFileName(String binFileName) {
    final String _sql = "SELECT file_name FROM lm_file_info WHERE category = 'eventBinFiles' AND target_event_index = (SELECT target_event_index FROM lm_file_info WHERE file_name = ? LIMIT 1) AND trip_id = (SELECT trip_id FROM lm_file_info WHERE file_name =? LIMIT 1)  ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (binFileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, binFileName);
    }
    // The SQL has two placeholders, one for each subquery, so the same name is bound at positions
    // 1 and 2.
    _argIndex = 2;
    if (binFileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, binFileName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one delete time per event_video row above '0', duplicates included and in no set
   * order; the length equals the number of such rows, not the number of distinct files.
   */
  @Override
  final long[] getScheduledDeleteTimes() {
    final String _sql = "SELECT event_video.video_delete_time FROM event_video WHERE event_video.video_delete_time > '0'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long[] _result = new long[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final long _item;
        _item = _cursor.getLong(0);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Selects unfinished-upload rows (video_generated = 0) whose next attempt time is before
   * timestamp. A row qualifies if its trip is missing or finished. Otherwise its file must be
   * known in lm_file_info and its recording available: the recorded_files row with its
   * stream_file_id marked ready, or, without a stream id, some ready recording for the trip whose
   * end_ts is at or after the video's end_time.
   */
  @Override
  final List<EventVideo> getEventVideosReadyForUpload(long timestamp) {
    // The LEFT JOIN leaves trip.finished NULL when no trip row exists, which the first branch
    // accepts. GROUP BY file_name returns one row per file name, its other columns taken from one
    // of the grouped rows.
    final String _sql = "SELECT event_video.* FROM   event_video         LEFT JOIN trip                ON trip.trip_id = event_video.trip_id  WHERE  event_video.next_attempt_timestamp < ?         AND ( ( trip.finished IS NULL                  OR trip.finished = 1 )                OR ( ((SELECT Count(*) FROM lm_file_info WHERE file_name = event_video.file_name LIMIT 1) > 0)AND (( event_video.stream_file_id IS NOT NULL                       AND (SELECT Count(*)                            FROM   recorded_files                            WHERE  trip_id = event_video.trip_id                                   AND file_id = event_video.stream_file_id                                   AND ready = 1                            LIMIT  1) > 0 )                      OR ( event_video.stream_file_id IS NULL                           AND (SELECT Count(*)                                FROM   recorded_files                                WHERE  trip_id = event_video.trip_id                                       AND event_video.end_time <= end_ts                                       AND ready = 1) > 0 ) )  ) )         AND event_video.video_generated = 0  GROUP  BY event_video.file_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Example: with timestamp 1000, a row with next_attempt_timestamp 999 is eligible and one with
    // 1000 waits for a later call.
    _statement.bindLong(_argIndex, timestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "row_id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfAccFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "acc_file_name");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfStreamFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_file_id");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfResolutionId = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionId");
      final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
      final int _cursorIndexOfExtraInscription = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_inscription");
      final int _cursorIndexOfMetrics = CursorUtil.getColumnIndexOrThrow(_cursor, "metrics");
      final int _cursorIndexOfTimeZoneOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_offset");
      final int _cursorIndexOfTimeZoneID = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_id");
      final int _cursorIndexOfMp4AttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
      final int _cursorIndexOfNextAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "next_attempt_timestamp");
      final int _cursorIndexOfEventIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "event_index");
      final int _cursorIndexOfVideoGenerated = CursorUtil.getColumnIndexOrThrow(_cursor, "video_generated");
      final int _cursorIndexOfVideoDeleteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "video_delete_time");
      final int _cursorIndexOfMediaCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "media_category");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
      final int _cursorIndexOfTimelapseCaptureInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "timelapse_capture_interval");
      final int _cursorIndexOfTimelapseDisplayInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "timelapse_display_interval");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPictureInPictureType = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_in_picture_type");
      final List<EventVideo> _result = new ArrayList<EventVideo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EventVideo _item;
        _item = new EventVideo();
        _item.rowId = _cursor.getLong(_cursorIndexOfRowId);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.accFileName = _cursor.getString(_cursorIndexOfAccFileName);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        _item.streamFileId = _cursor.getString(_cursorIndexOfStreamFileId);
        _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.resolutionId = _cursor.getInt(_cursorIndexOfResolutionId);
        _item.bitrate = _cursor.getInt(_cursorIndexOfBitrate);
        _item.extraInscription = _cursor.getString(_cursorIndexOfExtraInscription);
        _item.metrics = _cursor.getInt(_cursorIndexOfMetrics);
        _item.timeZoneOffset = _cursor.getInt(_cursorIndexOfTimeZoneOffset);
        _item.timeZoneID = _cursor.getString(_cursorIndexOfTimeZoneID);
        _item.mp4AttemptCount = _cursor.getInt(_cursorIndexOfMp4AttemptCount);
        _item.nextAttemptTimestamp = _cursor.getLong(_cursorIndexOfNextAttemptTimestamp);
        _item.eventIndex = _cursor.getInt(_cursorIndexOfEventIndex);
        final boolean _tmpVideoGenerated;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfVideoGenerated);
        _tmpVideoGenerated = _tmp != 0;
        _item.videoGenerated = _tmpVideoGenerated;
        _item.videoDeleteTime = _cursor.getLong(_cursorIndexOfVideoDeleteTime);
        _item.mediaCategory = _cursor.getInt(_cursorIndexOfMediaCategory);
        _item.metaData = _cursor.getString(_cursorIndexOfMetaData);
        _item.timelapseCaptureInterval = _cursor.getInt(_cursorIndexOfTimelapseCaptureInterval);
        _item.timelapseDisplayInterval = _cursor.getDouble(_cursorIndexOfTimelapseDisplayInterval);
        _item.type = _cursor.getString(_cursorIndexOfType);
        _item.pictureInPictureType = _cursor.getString(_cursorIndexOfPictureInPictureType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Applies the same filter as getEventVideosReadyForUpload, then groups by file name with LIMIT
   * 1. The value is the row count of a single file-name group: 0 when nothing qualifies, at least
   * 1 otherwise, and not the number of ready files.
   */
  @Override
  final int countReadyEventVideos(long timestamp) {
    final String _sql = "SELECT Count(*)  FROM   event_video         LEFT JOIN trip                ON trip.trip_id = event_video.trip_id  WHERE  event_video.next_attempt_timestamp < ?         AND event_video.video_generated = 0         AND ( ( trip.finished IS NULL                  OR trip.finished = 1 )                OR ( ((SELECT Count(*) FROM lm_file_info WHERE file_name = event_video.file_name LIMIT 1) > 0)AND (( event_video.stream_file_id IS NOT NULL                       AND (SELECT Count(*)                            FROM   recorded_files                            WHERE  trip_id = event_video.trip_id                                   AND file_id = event_video.stream_file_id                                   AND ready = 1                            LIMIT  1) > 0 )                      OR ( event_video.stream_file_id IS NULL                           AND (SELECT Count(*)                                FROM   recorded_files                                WHERE  trip_id = event_video.trip_id                                       AND event_video.end_time <= end_ts                                       AND ready = 1) > 0 ) )  ) )  GROUP  BY event_video.file_name  LIMIT  1 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // With no qualifying rows, the grouped query returns no row at all, so moveToFirst fails and
      // the 0 fallback is the result.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts distinct file names with video_generated = 0. Example: rows for a and a, both
   * ungenerated, plus b, give 2.
   */
  @Override
  final int countPendingVideoFiles() {
    final String _sql = "SELECT COUNT(distinct(file_name)) FROM event_video WHERE event_video.video_generated = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the lm_file_info row for the file name, or null. Columns mapped to boxed fields keep
   * NULL as null, while plain int, long and boolean fields take whatever the cursor gives for a
   * NULL.
   */
  @Override
  final LMFileInfo getLmFileInfo(String filename) {
    final String _sql = "SELECT * FROM lm_file_info WHERE file_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (filename == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filename);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
      final int _cursorIndexOfReady = CursorUtil.getColumnIndexOrThrow(_cursor, "ready");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfAllowOnlyDirectUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_only_direct_upload");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfDropped = CursorUtil.getColumnIndexOrThrow(_cursor, "dropped");
      final int _cursorIndexOfMediaCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "media_category");
      final int _cursorIndexOfTargetEventIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_index");
      final int _cursorIndexOfTargetEventKey = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_key");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfFileIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "file_index");
      final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status");
      final int _cursorIndexOfUploadStatusReason = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_reason");
      final int _cursorIndexOfUploadStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_message");
      final int _cursorIndexOfUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_timestamp");
      final int _cursorIndexOfLastUpdatedUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_upload_status_timestamp");
      final int _cursorIndexOfUploadedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_timestamp");
      final int _cursorIndexOfFirstUploadAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_upload_attempt_timestamp");
      final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
      final int _cursorIndexOfUploadFromSmartCamAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_from_smartcam_attempt_count");
      final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
      final int _cursorIndexOfSignalStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "signal_strength");
      final int _cursorIndexOfNetworkSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_sub_type");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "time_taken_for_upload");
      final int _cursorIndexOfTotalDataUploadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "total_data_uploaded_size");
      final int _cursorIndexOfTotalTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "total_time_taken_for_upload");
      final LMFileInfo _result;
      if(_cursor.moveToFirst()) {
        _result = new LMFileInfo();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.fileName = _cursor.getString(_cursorIndexOfFileName);
        _result.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        // upload, ready, uploaded, allow_only_direct_upload, deleted and dropped are all stored as
        // integers and read as true when nonzero.
        final boolean _tmpUpload;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUpload);
        _tmpUpload = _tmp != 0;
        _result.upload = _tmpUpload;
        final boolean _tmpReady;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfReady);
        _tmpReady = _tmp_1 != 0;
        _result.ready = _tmpReady;
        final boolean _tmpUploaded;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpUploaded = _tmp_2 != 0;
        _result.uploaded = _tmpUploaded;
        final boolean _tmpAllowOnlyDirectUpload;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAllowOnlyDirectUpload);
        _tmpAllowOnlyDirectUpload = _tmp_3 != 0;
        _result.allowOnlyDirectUpload = _tmpAllowOnlyDirectUpload;
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final boolean _tmpDeleted;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_4 != 0;
        _result.deleted = _tmpDeleted;
        _result.contentType = _cursor.getString(_cursorIndexOfContentType);
        _result.category = _cursor.getString(_cursorIndexOfCategory);
        _result.regionId = _cursor.getInt(_cursorIndexOfRegionId);
        _result.tripId = _cursor.getString(_cursorIndexOfTripId);
        final boolean _tmpDropped;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDropped);
        _tmpDropped = _tmp_5 != 0;
        _result.dropped = _tmpDropped;
        _result.mediaCategory = _cursor.getInt(_cursorIndexOfMediaCategory);
        // target_event_index, the upload status timestamps, attempt_count and signal_strength are
        // the boxed fields; isNull is checked first so that NULL stays distinct from 0.
        if (_cursor.isNull(_cursorIndexOfTargetEventIndex)) {
          _result.targetEventIndex = null;
        } else {
          _result.targetEventIndex = _cursor.getInt(_cursorIndexOfTargetEventIndex);
        }
        _result.targetEventKey = _cursor.getString(_cursorIndexOfTargetEventKey);
        _result.sourceType = _cursor.getString(_cursorIndexOfSourceType);
        _result.fileIndex = _cursor.getInt(_cursorIndexOfFileIndex);
        _result.uploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        _result.uploadStatusReason = _cursor.getString(_cursorIndexOfUploadStatusReason);
        _result.uploadStatusMessage = _cursor.getString(_cursorIndexOfUploadStatusMessage);
        if (_cursor.isNull(_cursorIndexOfUploadStatusTimestamp)) {
          _result.uploadStatusTimestamp = null;
        } else {
          _result.uploadStatusTimestamp = _cursor.getLong(_cursorIndexOfUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfLastUpdatedUploadStatusTimestamp)) {
          _result.lastUpdatedUploadStatusTimestamp = null;
        } else {
          _result.lastUpdatedUploadStatusTimestamp = _cursor.getLong(_cursorIndexOfLastUpdatedUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfUploadedTimestamp)) {
          _result.uploadedTimestamp = null;
        } else {
          _result.uploadedTimestamp = _cursor.getLong(_cursorIndexOfUploadedTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfFirstUploadAttemptTimestamp)) {
          _result.firstUploadAttemptTimestamp = null;
        } else {
          _result.firstUploadAttemptTimestamp = _cursor.getLong(_cursorIndexOfFirstUploadAttemptTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfAttemptCount)) {
          _result.attemptCount = null;
        } else {
          _result.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        }
        _result.uploadFromSmartCamAttemptCount = _cursor.getInt(_cursorIndexOfUploadFromSmartCamAttemptCount);
        _result.networkType = _cursor.getString(_cursorIndexOfNetworkType);
        if (_cursor.isNull(_cursorIndexOfSignalStrength)) {
          _result.signalStrength = null;
        } else {
          _result.signalStrength = _cursor.getInt(_cursorIndexOfSignalStrength);
        }
        _result.networkSubType = _cursor.getString(_cursorIndexOfNetworkSubType);
        _result.metadata = _cursor.getString(_cursorIndexOfMetadata);
        _result.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _result.timeTakenForUpload = _cursor.getLong(_cursorIndexOfTimeTakenForUpload);
        _result.totalDataUploadedSize = _cursor.getLong(_cursorIndexOfTotalDataUploadedSize);
        _result.totalTimeTakenForUpload = _cursor.getLong(_cursorIndexOfTotalTimeTakenForUpload);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * id is aliased to file_id so the cursor lookup below finds it under that name. Both values are
   * read through isNull checks, so either can come back null.
   */
  @Override
  final List<ClientFile> getClientFilesByDevice(String deviceId) {
    final String _sql = "SELECT id as file_id, upload_status_timestamp  FROM lm_file_info WHERE device_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_timestamp");
      final List<ClientFile> _result = new ArrayList<ClientFile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ClientFile _item;
        _item = new ClientFile();
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _item.fileId = null;
        } else {
          _item.fileId = _cursor.getLong(_cursorIndexOfFileId);
        }
        if (_cursor.isNull(_cursorIndexOfUploadStatusTimestamp)) {
          _item.uploadStatusTimestamp = null;
        } else {
          _item.uploadStatusTimestamp = _cursor.getLong(_cursorIndexOfUploadStatusTimestamp);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * COUNT(file_name) counts rows that are ready, marked for upload, not uploaded and not dropped,
   * skipping any whose file_name is NULL.
   */
  @Override
  final int countPendingFileUploads() {
    final String _sql = "SELECT COUNT(file_name) FROM lm_file_info WHERE ready = 1 AND upload = 1 AND uploaded = 0 AND dropped = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the trip's files in one category, oldest timestamp first; an empty result gives an
   * empty list.
   */
  @Override
  final List<LMFileInfo> getFileInfosByTripAndCategory(String tripId, String category) {
    final String _sql = "SELECT * FROM lm_file_info WHERE trip_id = ? AND category = ? ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (tripId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tripId);
    }
    _argIndex = 2;
    // tripId is bound at 1 and category at 2, following the placeholder order.
    _statement.bindString(_argIndex, category);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
      final int _cursorIndexOfReady = CursorUtil.getColumnIndexOrThrow(_cursor, "ready");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfAllowOnlyDirectUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_only_direct_upload");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfDropped = CursorUtil.getColumnIndexOrThrow(_cursor, "dropped");
      final int _cursorIndexOfMediaCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "media_category");
      final int _cursorIndexOfTargetEventIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_index");
      final int _cursorIndexOfTargetEventKey = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_key");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfFileIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "file_index");
      final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status");
      final int _cursorIndexOfUploadStatusReason = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_reason");
      final int _cursorIndexOfUploadStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_message");
      final int _cursorIndexOfUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_timestamp");
      final int _cursorIndexOfLastUpdatedUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_upload_status_timestamp");
      final int _cursorIndexOfUploadedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_timestamp");
      final int _cursorIndexOfFirstUploadAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_upload_attempt_timestamp");
      final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
      final int _cursorIndexOfUploadFromSmartCamAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_from_smartcam_attempt_count");
      final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
      final int _cursorIndexOfSignalStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "signal_strength");
      final int _cursorIndexOfNetworkSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_sub_type");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "time_taken_for_upload");
      final int _cursorIndexOfTotalDataUploadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "total_data_uploaded_size");
      final int _cursorIndexOfTotalTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "total_time_taken_for_upload");
      final List<LMFileInfo> _result = new ArrayList<LMFileInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LMFileInfo _item;
        _item = new LMFileInfo();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final boolean _tmpUpload;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUpload);
        _tmpUpload = _tmp != 0;
        _item.upload = _tmpUpload;
        final boolean _tmpReady;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfReady);
        _tmpReady = _tmp_1 != 0;
        _item.ready = _tmpReady;
        final boolean _tmpUploaded;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpUploaded = _tmp_2 != 0;
        _item.uploaded = _tmpUploaded;
        final boolean _tmpAllowOnlyDirectUpload;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAllowOnlyDirectUpload);
        _tmpAllowOnlyDirectUpload = _tmp_3 != 0;
        _item.allowOnlyDirectUpload = _tmpAllowOnlyDirectUpload;
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final boolean _tmpDeleted;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_4 != 0;
        _item.deleted = _tmpDeleted;
        _item.contentType = _cursor.getString(_cursorIndexOfContentType);
        _item.category = _cursor.getString(_cursorIndexOfCategory);
        _item.regionId = _cursor.getInt(_cursorIndexOfRegionId);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        final boolean _tmpDropped;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDropped);
        _tmpDropped = _tmp_5 != 0;
        _item.dropped = _tmpDropped;
        _item.mediaCategory = _cursor.getInt(_cursorIndexOfMediaCategory);
        if (_cursor.isNull(_cursorIndexOfTargetEventIndex)) {
          _item.targetEventIndex = null;
        } else {
          _item.targetEventIndex = _cursor.getInt(_cursorIndexOfTargetEventIndex);
        }
        _item.targetEventKey = _cursor.getString(_cursorIndexOfTargetEventKey);
        _item.sourceType = _cursor.getString(_cursorIndexOfSourceType);
        _item.fileIndex = _cursor.getInt(_cursorIndexOfFileIndex);
        _item.uploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        _item.uploadStatusReason = _cursor.getString(_cursorIndexOfUploadStatusReason);
        _item.uploadStatusMessage = _cursor.getString(_cursorIndexOfUploadStatusMessage);
        if (_cursor.isNull(_cursorIndexOfUploadStatusTimestamp)) {
          _item.uploadStatusTimestamp = null;
        } else {
          _item.uploadStatusTimestamp = _cursor.getLong(_cursorIndexOfUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfLastUpdatedUploadStatusTimestamp)) {
          _item.lastUpdatedUploadStatusTimestamp = null;
        } else {
          _item.lastUpdatedUploadStatusTimestamp = _cursor.getLong(_cursorIndexOfLastUpdatedUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfUploadedTimestamp)) {
          _item.uploadedTimestamp = null;
        } else {
          _item.uploadedTimestamp = _cursor.getLong(_cursorIndexOfUploadedTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfFirstUploadAttemptTimestamp)) {
          _item.firstUploadAttemptTimestamp = null;
        } else {
          _item.firstUploadAttemptTimestamp = _cursor.getLong(_cursorIndexOfFirstUploadAttemptTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfAttemptCount)) {
          _item.attemptCount = null;
        } else {
          _item.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        }
        _item.uploadFromSmartCamAttemptCount = _cursor.getInt(_cursorIndexOfUploadFromSmartCamAttemptCount);
        _item.networkType = _cursor.getString(_cursorIndexOfNetworkType);
        if (_cursor.isNull(_cursorIndexOfSignalStrength)) {
          _item.signalStrength = null;
        } else {
          _item.signalStrength = _cursor.getInt(_cursorIndexOfSignalStrength);
        }
        _item.networkSubType = _cursor.getString(_cursorIndexOfNetworkSubType);
        _item.metadata = _cursor.getString(_cursorIndexOfMetadata);
        _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.timeTakenForUpload = _cursor.getLong(_cursorIndexOfTimeTakenForUpload);
        _item.totalDataUploadedSize = _cursor.getLong(_cursorIndexOfTotalDataUploadedSize);
        _item.totalTimeTakenForUpload = _cursor.getLong(_cursorIndexOfTotalTimeTakenForUpload);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all attributes for the trip, in cursor order; a null tripId matches nothing and gives
   * an empty array.
   */
  @Override
  final TripAttribute[] getTripAttributes(String tripId) {
    final String _sql = "SELECT * FROM trip_att WHERE trip_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (tripId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tripId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final TripAttribute[] _result = new TripAttribute[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final TripAttribute _item;
        final String _tmpTripId;
        _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        // TripAttribute is built through its five-argument constructor (trip id, name, count,
        // value, type); uploaded and timestamp are set afterwards because the constructor does not
        // take them.
        _item = new TripAttribute(_tmpTripId,_tmpName,_tmpCount,_tmpValue,_tmpType);
        final boolean _tmpUploaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpUploaded = _tmp != 0;
        _item.uploaded = _tmpUploaded;
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the value of the first attribute matching both trip id and name, or null when there is
   * none. A stored NULL value also returns null, so the two cases look the same to the caller.
   */
  @Override
  final String getTripAttributeValue(String tripId, String name) {
    final String _sql = "SELECT value FROM trip_att WHERE trip_id = ? AND name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (tripId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tripId);
    }
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * COUNT(event_id) skips rows whose event_id is NULL, so such rows do not add to the trip's
   * total.
   */
  @Override
  final int countEventsInTrip(String tripId) {
    final String _sql = "SELECT COUNT(event_id) FROM events WHERE trip_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (tripId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tripId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns which of the given ids already exist in events. One placeholder is appended per list
   * element, so a list of 3 gives "in (?,?,?)" with 3 bound values. Very long lists can exceed
   * SQLite's limit on bound parameters.
   */
  @Override
  final List<String> getExistingEventIds(List<String> ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select event_id from events where event_id in (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // No fixed arguments precede the list, so the argument count equals the list size.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      // Indices start at 1 and advance once per element, so the i-th id (0-based) lands on
      // placeholder i+1.
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item_1;
        _item_1 = _cursor.getString(0);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns at most 2500 un-uploaded trip events (trip_event = 1) for the trip, in ascending
   * event_index order, so repeated calls that mark each batch uploaded walk the trip from the
   * lowest index up.
   */
  @Override
  final Event[] getTripEventsToUpload(String tripId) {
    final String _sql = "SELECT * FROM events WHERE trip_id = ? AND trip_event = 1 AND uploaded = 0 ORDER BY event_index LIMIT 2500";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (tripId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tripId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "event_index");
      final int _cursorIndexOfTripEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_event");
      final int _cursorIndexOfIsPublic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_public");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final Event[] _result = new Event[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Event _item;
        _item = new Event();
        _item.eventId = _cursor.getString(_cursorIndexOfEventId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.value = _cursor.getString(_cursorIndexOfValue);
        _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        _item.index = _cursor.getInt(_cursorIndexOfIndex);
        final boolean _tmpTripEvent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTripEvent);
        _tmpTripEvent = _tmp != 0;
        _item.tripEvent = _tmpTripEvent;
        final boolean _tmpIsPublic;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPublic);
        _tmpIsPublic = _tmp_1 != 0;
        _item.isPublic = _tmpIsPublic;
        _item.priority = _cursor.getInt(_cursorIndexOfPriority);
        final boolean _tmpUploaded;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpUploaded = _tmp_2 != 0;
        _item.uploaded = _tmpUploaded;
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Builds "… trip_id = ? AND name IN (?,…)" with one placeholder per name. Example: names
   * {"a","b"} give 3 arguments: trip id at 1, "a" at 2, "b" at 3.
   */
  @Override
  final Event[] getEventsByNames(String tripId, String[] names) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM events WHERE trip_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND name IN (");
    final int _inputSize = names.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The 1 is the trip_id placeholder that comes before the list.
    int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (tripId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tripId);
    }
    // Names start at index 2 because index 1 already holds the trip id.
    _argIndex = 2;
    for (String _item : names) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "event_index");
      final int _cursorIndexOfTripEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_event");
      final int _cursorIndexOfIsPublic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_public");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final Event[] _result = new Event[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Event _item_1;
        _item_1 = new Event();
        _item_1.eventId = _cursor.getString(_cursorIndexOfEventId);
        _item_1.name = _cursor.getString(_cursorIndexOfName);
        _item_1.value = _cursor.getString(_cursorIndexOfValue);
        _item_1.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item_1.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item_1.tripId = _cursor.getString(_cursorIndexOfTripId);
        _item_1.index = _cursor.getInt(_cursorIndexOfIndex);
        final boolean _tmpTripEvent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTripEvent);
        _tmpTripEvent = _tmp != 0;
        _item_1.tripEvent = _tmpTripEvent;
        final boolean _tmpIsPublic;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPublic);
        _tmpIsPublic = _tmp_1 != 0;
        _item_1.isPublic = _tmpIsPublic;
        _item_1.priority = _cursor.getInt(_cursorIndexOfPriority);
        final boolean _tmpUploaded;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpUploaded = _tmp_2 != 0;
        _item_1.uploaded = _tmpUploaded;
        _result[_index] = _item_1;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts events of the trip whose name is in the array, using the same placeholder layout as
   * getEventsByNames: trip id at 1, then one index per name.
   */
  @Override
  final int countEventsByNames(String tripId, String[] names) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT COUNT(*) FROM events WHERE trip_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND name IN (");
    final int _inputSize = names.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (tripId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tripId);
    }
    _argIndex = 2;
    for (String _item : names) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the value column of the trip's public events (is_public = 1), ordered by event_index;
   * NULL values come back as null entries in the array.
   */
  @Override
  final String[] getPublicEventValues(String tripId) {
    final String _sql = "SELECT value FROM events WHERE trip_id = ? AND is_public = 1 ORDER BY event_index ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (tripId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tripId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String[] _result = new String[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same layout as getEventsByNames, with the is_public filter and ordering appended after the
   * closing parenthesis of the IN list. The values come back ordered by event_index, not by the
   * order of the names.
   */
  @Override
  final String[] getPublicEventValuesByNames(String tripId, String[] names) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT value FROM events WHERE trip_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND name IN (");
    final int _inputSize = names.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND is_public = 1 ORDER BY event_index ASC");
    final String _sql = _stringBuilder.toString();
    int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (tripId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tripId);
    }
    _argIndex = 2;
    for (String _item : names) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String[] _result = new String[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final String _item_1;
        _item_1 = _cursor.getString(0);
        _result[_index] = _item_1;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The join condition names only the given request id, so each event row is paired with that id's
   * failure row if one exists. Example: a row with next attempt 2000 and timestamp 1500 returns
   * nothing; timestamp 2500, or no row, returns up to 1000 events with trip_event = 0, unordered
   * and regardless of their uploaded flag.
   */
  @Override
  final Event[] getRetryableEvents(String requestId, long timestamp) {
    final String _sql = "SELECT events.* FROM events LEFT JOIN failed_http_request ON failed_http_request.request_id = ? WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp < ?)  AND events.trip_event = 0 LIMIT 1000";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // requestId is bound here without a null branch, unlike the other string arguments in this
    // class.
    _statement.bindString(_argIndex, requestId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, timestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "event_index");
      final int _cursorIndexOfTripEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_event");
      final int _cursorIndexOfIsPublic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_public");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final Event[] _result = new Event[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Event _item;
        _item = new Event();
        _item.eventId = _cursor.getString(_cursorIndexOfEventId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.value = _cursor.getString(_cursorIndexOfValue);
        _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        _item.index = _cursor.getInt(_cursorIndexOfIndex);
        final boolean _tmpTripEvent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTripEvent);
        _tmpTripEvent = _tmp != 0;
        _item.tripEvent = _tmpTripEvent;
        final boolean _tmpIsPublic;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPublic);
        _tmpIsPublic = _tmp_1 != 0;
        _item.isPublic = _tmpIsPublic;
        _item.priority = _cursor.getInt(_cursorIndexOfPriority);
        final boolean _tmpUploaded;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUploaded);
        _tmpUploaded = _tmp_2 != 0;
        _item.uploaded = _tmpUploaded;
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns ids of events that belong to some trip (trip_id not NULL) and carry the given device
   * id.
   */
  @Override
  final List<String> getEventIdsByDevice(String deviceId) {
    final String _sql = "SELECT event_id FROM events WHERE trip_id IS NOT NULL AND device_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same gate as getRetryableEvents, with the fixed id 'independent_event_request_id',
   * and then counts only events with priority above 0 or older than oldTimestamp. Example:
   * oldTimestamp 1000 counts a priority-0 event at 900 and a priority-2 event at 1100, but not a
   * priority-0 event at 1100.
   */
  @Override
  final int countPendingEvents(long timeThreshold, long oldTimestamp) {
    final String _sql = "SELECT COUNT(*) FROM events LEFT JOIN failed_http_request ON failed_http_request.request_id = 'independent_event_request_id' WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp < ?) AND events.trip_event = 0 AND (events.priority > 0 OR events.timestamp < ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // timeThreshold goes to the failure-row gate at 1 and oldTimestamp to the event age test at 2.
    _statement.bindLong(_argIndex, timeThreshold);
    _argIndex = 2;
    _statement.bindLong(_argIndex, oldTimestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The INNER JOIN keeps only requests whose trip row exists and has the given device_id; requests
   * without such a trip are dropped. Among those, only rows with status = 0 are returned.
   */
  @Override
  final List<DVRRequest> getPendingDvrRequestsByDevice(String deviceId) {
    final String _sql = "select dvr_request.* from dvr_request inner join trip on dvr_request.trip_id = trip.trip_id and trip.device_id = ? where dvr_request.status = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfAccFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "acc_file_name");
      final int _cursorIndexOfAccFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "acc_file_path");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfResolutionId = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionId");
      final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
      final int _cursorIndexOfExtraInscription = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_inscription");
      final int _cursorIndexOfMetrics = CursorUtil.getColumnIndexOrThrow(_cursor, "metrics");
      final int _cursorIndexOfTimeZoneOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_offset");
      final int _cursorIndexOfTimeZoneID = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_id");
      final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfLastUploadedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "last_uploaded_status");
      final int _cursorIndexOfAccUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "acc_upload_status");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
      final int _cursorIndexOfEventIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "event_index");
      final int _cursorIndexOfVideoQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "video_quality");
      final int _cursorIndexOfIsTimelapse = CursorUtil.getColumnIndexOrThrow(_cursor, "is_timelapse");
      final int _cursorIndexOfTimelapseCaptureInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "timelapse_capture_interval");
      final int _cursorIndexOfTimelapseDisplayInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "timelapse_display_interval");
      final int _cursorIndexOfVideoType = CursorUtil.getColumnIndexOrThrow(_cursor, "video_type");
      final int _cursorIndexOfPictureInPictureType = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_in_picture_type");
      final int _cursorIndexOfRequestType = CursorUtil.getColumnIndexOrThrow(_cursor, "request_type");
      final List<DVRRequest> _result = new ArrayList<DVRRequest>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DVRRequest _item;
        _item = new DVRRequest();
        // id is read with getInt into the request's id, so a request written back through
        // insertDvrRequest keeps its row.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.notificationId = _cursor.getString(_cursorIndexOfNotificationId);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.accFileName = _cursor.getString(_cursorIndexOfAccFileName);
        _item.accFilePath = _cursor.getString(_cursorIndexOfAccFilePath);
        _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.resolutionId = _cursor.getInt(_cursorIndexOfResolutionId);
        _item.bitrate = _cursor.getInt(_cursorIndexOfBitrate);
        _item.extraInscription = _cursor.getString(_cursorIndexOfExtraInscription);
        _item.metrics = _cursor.getInt(_cursorIndexOfMetrics);
        _item.timeZoneOffset = _cursor.getInt(_cursorIndexOfTimeZoneOffset);
        _item.timeZoneID = _cursor.getString(_cursorIndexOfTimeZoneID);
        _item.retryCount = _cursor.getInt(_cursorIndexOfRetryCount);
        _item.message = _cursor.getString(_cursorIndexOfMessage);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.last_uploaded_status = _cursor.getInt(_cursorIndexOfLastUploadedStatus);
        _item.accUploadStatus = _cursor.getInt(_cursorIndexOfAccUploadStatus);
        _item.metaData = _cursor.getString(_cursorIndexOfMetaData);
        // event_index is read through isNull, so a request stored without an index comes back with
        // eventIndex null rather than 0.
        if (_cursor.isNull(_cursorIndexOfEventIndex)) {
          _item.eventIndex = null;
        } else {
          _item.eventIndex = _cursor.getInt(_cursorIndexOfEventIndex);
        }
        _item.videoQuality = _cursor.getInt(_cursorIndexOfVideoQuality);
        final boolean _tmpIsTimelapse;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsTimelapse);
        _tmpIsTimelapse = _tmp != 0;
        _item.isTimelapse = _tmpIsTimelapse;
        _item.timelapseCaptureInterval = _cursor.getInt(_cursorIndexOfTimelapseCaptureInterval);
        _item.timelapseDisplayInterval = _cursor.getDouble(_cursorIndexOfTimelapseDisplayInterval);
        _item.videoType = _cursor.getString(_cursorIndexOfVideoType);
        _item.pictureInPictureType = _cursor.getString(_cursorIndexOfPictureInPictureType);
        _item.requestType = _cursor.getString(_cursorIndexOfRequestType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first dvr_request row with that file name, or null; its id lets a later
   * insertDvrRequest or deleteDvrRequest target the same row.
   */
  @Override
  final DVRRequest getDvrRequestByFileName(String fileName) {
    final String _sql = "SELECT * FROM dvr_request WHERE file_name =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfAccFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "acc_file_name");
      final int _cursorIndexOfAccFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "acc_file_path");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfResolutionId = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionId");
      final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
      final int _cursorIndexOfExtraInscription = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_inscription");
      final int _cursorIndexOfMetrics = CursorUtil.getColumnIndexOrThrow(_cursor, "metrics");
      final int _cursorIndexOfTimeZoneOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_offset");
      final int _cursorIndexOfTimeZoneID = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_id");
      final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfLastUploadedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "last_uploaded_status");
      final int _cursorIndexOfAccUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "acc_upload_status");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
      final int _cursorIndexOfEventIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "event_index");
      final int _cursorIndexOfVideoQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "video_quality");
      final int _cursorIndexOfIsTimelapse = CursorUtil.getColumnIndexOrThrow(_cursor, "is_timelapse");
      final int _cursorIndexOfTimelapseCaptureInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "timelapse_capture_interval");
      final int _cursorIndexOfTimelapseDisplayInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "timelapse_display_interval");
      final int _cursorIndexOfVideoType = CursorUtil.getColumnIndexOrThrow(_cursor, "video_type");
      final int _cursorIndexOfPictureInPictureType = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_in_picture_type");
      final int _cursorIndexOfRequestType = CursorUtil.getColumnIndexOrThrow(_cursor, "request_type");
      final DVRRequest _result;
      if(_cursor.moveToFirst()) {
        _result = new DVRRequest();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.notificationId = _cursor.getString(_cursorIndexOfNotificationId);
        _result.tripId = _cursor.getString(_cursorIndexOfTripId);
        _result.fileName = _cursor.getString(_cursorIndexOfFileName);
        _result.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.accFileName = _cursor.getString(_cursorIndexOfAccFileName);
        _result.accFilePath = _cursor.getString(_cursorIndexOfAccFilePath);
        _result.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _result.endTime = _cursor.getLong(_cursorIndexOfEndTime);
        _result.resolutionId = _cursor.getInt(_cursorIndexOfResolutionId);
        _result.bitrate = _cursor.getInt(_cursorIndexOfBitrate);
        _result.extraInscription = _cursor.getString(_cursorIndexOfExtraInscription);
        _result.metrics = _cursor.getInt(_cursorIndexOfMetrics);
        _result.timeZoneOffset = _cursor.getInt(_cursorIndexOfTimeZoneOffset);
        _result.timeZoneID = _cursor.getString(_cursorIndexOfTimeZoneID);
        _result.retryCount = _cursor.getInt(_cursorIndexOfRetryCount);
        _result.message = _cursor.getString(_cursorIndexOfMessage);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.last_uploaded_status = _cursor.getInt(_cursorIndexOfLastUploadedStatus);
        _result.accUploadStatus = _cursor.getInt(_cursorIndexOfAccUploadStatus);
        _result.metaData = _cursor.getString(_cursorIndexOfMetaData);
        if (_cursor.isNull(_cursorIndexOfEventIndex)) {
          _result.eventIndex = null;
        } else {
          _result.eventIndex = _cursor.getInt(_cursorIndexOfEventIndex);
        }
        _result.videoQuality = _cursor.getInt(_cursorIndexOfVideoQuality);
        final boolean _tmpIsTimelapse;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsTimelapse);
        _tmpIsTimelapse = _tmp != 0;
        _result.isTimelapse = _tmpIsTimelapse;
        _result.timelapseCaptureInterval = _cursor.getInt(_cursorIndexOfTimelapseCaptureInterval);
        _result.timelapseDisplayInterval = _cursor.getDouble(_cursorIndexOfTimelapseDisplayInterval);
        _result.videoType = _cursor.getString(_cursorIndexOfVideoType);
        _result.pictureInPictureType = _cursor.getString(_cursorIndexOfPictureInPictureType);
        _result.requestType = _cursor.getString(_cursorIndexOfRequestType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Joins each request to the failure row keyed by its notification_id. A request is returned when
   * it has no failure row, or when the row's next attempt is before timestamp, and its status
   * still differs from last_uploaded_status.
   */
  @Override
  final DVRRequest[] getPendingDvrRequests(long timestamp) {
    final String _sql = "SELECT dvr_request.* FROM dvr_request LEFT JOIN failed_http_request ON dvr_request.notification_id = failed_http_request.request_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp < ?) AND status != last_uploaded_status";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Example: a failure row with next attempt 3000 blocks its request for timestamp 2999 and lets
    // it through for 3001.
    _statement.bindLong(_argIndex, timestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfAccFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "acc_file_name");
      final int _cursorIndexOfAccFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "acc_file_path");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfResolutionId = CursorUtil.getColumnIndexOrThrow(_cursor, "resolutionId");
      final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
      final int _cursorIndexOfExtraInscription = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_inscription");
      final int _cursorIndexOfMetrics = CursorUtil.getColumnIndexOrThrow(_cursor, "metrics");
      final int _cursorIndexOfTimeZoneOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_offset");
      final int _cursorIndexOfTimeZoneID = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_id");
      final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfLastUploadedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "last_uploaded_status");
      final int _cursorIndexOfAccUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "acc_upload_status");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
      final int _cursorIndexOfEventIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "event_index");
      final int _cursorIndexOfVideoQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "video_quality");
      final int _cursorIndexOfIsTimelapse = CursorUtil.getColumnIndexOrThrow(_cursor, "is_timelapse");
      final int _cursorIndexOfTimelapseCaptureInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "timelapse_capture_interval");
      final int _cursorIndexOfTimelapseDisplayInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "timelapse_display_interval");
      final int _cursorIndexOfVideoType = CursorUtil.getColumnIndexOrThrow(_cursor, "video_type");
      final int _cursorIndexOfPictureInPictureType = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_in_picture_type");
      final int _cursorIndexOfRequestType = CursorUtil.getColumnIndexOrThrow(_cursor, "request_type");
      final DVRRequest[] _result = new DVRRequest[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final DVRRequest _item;
        _item = new DVRRequest();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.notificationId = _cursor.getString(_cursorIndexOfNotificationId);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.accFileName = _cursor.getString(_cursorIndexOfAccFileName);
        _item.accFilePath = _cursor.getString(_cursorIndexOfAccFilePath);
        _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.resolutionId = _cursor.getInt(_cursorIndexOfResolutionId);
        _item.bitrate = _cursor.getInt(_cursorIndexOfBitrate);
        _item.extraInscription = _cursor.getString(_cursorIndexOfExtraInscription);
        _item.metrics = _cursor.getInt(_cursorIndexOfMetrics);
        _item.timeZoneOffset = _cursor.getInt(_cursorIndexOfTimeZoneOffset);
        _item.timeZoneID = _cursor.getString(_cursorIndexOfTimeZoneID);
        _item.retryCount = _cursor.getInt(_cursorIndexOfRetryCount);
        _item.message = _cursor.getString(_cursorIndexOfMessage);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.last_uploaded_status = _cursor.getInt(_cursorIndexOfLastUploadedStatus);
        _item.accUploadStatus = _cursor.getInt(_cursorIndexOfAccUploadStatus);
        _item.metaData = _cursor.getString(_cursorIndexOfMetaData);
        if (_cursor.isNull(_cursorIndexOfEventIndex)) {
          _item.eventIndex = null;
        } else {
          _item.eventIndex = _cursor.getInt(_cursorIndexOfEventIndex);
        }
        _item.videoQuality = _cursor.getInt(_cursorIndexOfVideoQuality);
        final boolean _tmpIsTimelapse;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsTimelapse);
        _tmpIsTimelapse = _tmp != 0;
        _item.isTimelapse = _tmpIsTimelapse;
        _item.timelapseCaptureInterval = _cursor.getInt(_cursorIndexOfTimelapseCaptureInterval);
        _item.timelapseDisplayInterval = _cursor.getDouble(_cursorIndexOfTimelapseDisplayInterval);
        _item.videoType = _cursor.getString(_cursorIndexOfVideoType);
        _item.pictureInPictureType = _cursor.getString(_cursorIndexOfPictureInPictureType);
        _item.requestType = _cursor.getString(_cursorIndexOfRequestType);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts the same set that getPendingDvrRequests returns for the same timestamp, so the two
   * agree on how much work is waiting.
   */
  @Override
  final int countPendingDvrRequests(long timestamp) {
    final String _sql = "SELECT COUNT(dvr_request.id) FROM dvr_request LEFT JOIN failed_http_request ON dvr_request.notification_id = failed_http_request.request_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp < ?) AND status != last_uploaded_status";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every stored tile with no filter or order; an empty table gives an empty list.
   */
  @Override
  final List<LMTileInfo> getAllTiles() {
    final String _sql = "SELECT * FROM tile_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTileId = CursorUtil.getColumnIndexOrThrow(_cursor, "tile_id");
      final int _cursorIndexOfLatMin = CursorUtil.getColumnIndexOrThrow(_cursor, "lat_min");
      final int _cursorIndexOfLngMin = CursorUtil.getColumnIndexOrThrow(_cursor, "lon_min");
      final int _cursorIndexOfLatMax = CursorUtil.getColumnIndexOrThrow(_cursor, "lat_max");
      final int _cursorIndexOfLngMax = CursorUtil.getColumnIndexOrThrow(_cursor, "lon_max");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDownloadTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "download_timestamp");
      final int _cursorIndexOfLastUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_timestamp");
      final int _cursorIndexOfNextUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "next_update_timestamp");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final List<LMTileInfo> _result = new ArrayList<LMTileInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LMTileInfo _item;
        final int _tmpTileId;
        _tmpTileId = _cursor.getInt(_cursorIndexOfTileId);
        final double _tmpLatMin;
        _tmpLatMin = _cursor.getDouble(_cursorIndexOfLatMin);
        final double _tmpLngMin;
        _tmpLngMin = _cursor.getDouble(_cursorIndexOfLngMin);
        final double _tmpLatMax;
        _tmpLatMax = _cursor.getDouble(_cursorIndexOfLatMax);
        final double _tmpLngMax;
        _tmpLngMax = _cursor.getDouble(_cursorIndexOfLngMax);
        // LMTileInfo is built from id and bounds through its constructor; the remaining fields are
        // assigned afterwards.
        _item = new LMTileInfo(_tmpTileId,_tmpLatMin,_tmpLngMin,_tmpLatMax,_tmpLngMax);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.downloadTimestamp = _cursor.getLong(_cursorIndexOfDownloadTimestamp);
        _item.lastUpdateTimestamp = _cursor.getLong(_cursorIndexOfLastUpdateTimestamp);
        _item.nextUpdateTimestamp = _cursor.getLong(_cursorIndexOfNextUpdateTimestamp);
        _item.version = _cursor.getInt(_cursorIndexOfVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Takes no argument: the query binds 0, so only tiles whose version is 0 are returned.
   */
  @Override
  final List<LMTileInfo> getTilesByVersion() {
    final String _sql = "SELECT * FROM tile_info WHERE version = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTileId = CursorUtil.getColumnIndexOrThrow(_cursor, "tile_id");
      final int _cursorIndexOfLatMin = CursorUtil.getColumnIndexOrThrow(_cursor, "lat_min");
      final int _cursorIndexOfLngMin = CursorUtil.getColumnIndexOrThrow(_cursor, "lon_min");
      final int _cursorIndexOfLatMax = CursorUtil.getColumnIndexOrThrow(_cursor, "lat_max");
      final int _cursorIndexOfLngMax = CursorUtil.getColumnIndexOrThrow(_cursor, "lon_max");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDownloadTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "download_timestamp");
      final int _cursorIndexOfLastUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_timestamp");
      final int _cursorIndexOfNextUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "next_update_timestamp");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final List<LMTileInfo> _result = new ArrayList<LMTileInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LMTileInfo _item;
        final int _tmpTileId;
        _tmpTileId = _cursor.getInt(_cursorIndexOfTileId);
        final double _tmpLatMin;
        _tmpLatMin = _cursor.getDouble(_cursorIndexOfLatMin);
        final double _tmpLngMin;
        _tmpLngMin = _cursor.getDouble(_cursorIndexOfLngMin);
        final double _tmpLatMax;
        _tmpLatMax = _cursor.getDouble(_cursorIndexOfLatMax);
        final double _tmpLngMax;
        _tmpLngMax = _cursor.getDouble(_cursorIndexOfLngMax);
        _item = new LMTileInfo(_tmpTileId,_tmpLatMin,_tmpLngMin,_tmpLatMax,_tmpLngMax);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.downloadTimestamp = _cursor.getLong(_cursorIndexOfDownloadTimestamp);
        _item.lastUpdateTimestamp = _cursor.getLong(_cursorIndexOfLastUpdateTimestamp);
        _item.nextUpdateTimestamp = _cursor.getLong(_cursorIndexOfNextUpdateTimestamp);
        _item.version = _cursor.getInt(_cursorIndexOfVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the tile with that id, or null when none is stored.
   */
  @Override
  final LMTileInfo getTileInfo(int tileId) {
    final String _sql = "SELECT * FROM tile_info WHERE tile_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTileId = CursorUtil.getColumnIndexOrThrow(_cursor, "tile_id");
      final int _cursorIndexOfLatMin = CursorUtil.getColumnIndexOrThrow(_cursor, "lat_min");
      final int _cursorIndexOfLngMin = CursorUtil.getColumnIndexOrThrow(_cursor, "lon_min");
      final int _cursorIndexOfLatMax = CursorUtil.getColumnIndexOrThrow(_cursor, "lat_max");
      final int _cursorIndexOfLngMax = CursorUtil.getColumnIndexOrThrow(_cursor, "lon_max");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDownloadTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "download_timestamp");
      final int _cursorIndexOfLastUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_timestamp");
      final int _cursorIndexOfNextUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "next_update_timestamp");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final LMTileInfo _result;
      if(_cursor.moveToFirst()) {
        final int _tmpTileId;
        _tmpTileId = _cursor.getInt(_cursorIndexOfTileId);
        final double _tmpLatMin;
        _tmpLatMin = _cursor.getDouble(_cursorIndexOfLatMin);
        final double _tmpLngMin;
        _tmpLngMin = _cursor.getDouble(_cursorIndexOfLngMin);
        final double _tmpLatMax;
        _tmpLatMax = _cursor.getDouble(_cursorIndexOfLatMax);
        final double _tmpLngMax;
        _tmpLngMax = _cursor.getDouble(_cursorIndexOfLngMax);
        _result = new LMTileInfo(_tmpTileId,_tmpLatMin,_tmpLngMin,_tmpLatMax,_tmpLngMax);
        _result.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.downloadTimestamp = _cursor.getLong(_cursorIndexOfDownloadTimestamp);
        _result.lastUpdateTimestamp = _cursor.getLong(_cursorIndexOfLastUpdateTimestamp);
        _result.nextUpdateTimestamp = _cursor.getLong(_cursorIndexOfNextUpdateTimestamp);
        _result.version = _cursor.getInt(_cursorIndexOfVersion);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Pairs each tile with the failure row whose id is 'tileUpdate_' followed by the tile id, e.g.
   * 'tileUpdate_42' for tile 42. A tile counts when that row is absent or its next attempt is
   * past, and its next update time is before timestamp.
   */
  @Override
  final int countRetryableTiles(long timestamp) {
    final String _sql = "SELECT COUNT(tile_info.tile_id) FROM tile_info LEFT JOIN failed_http_request ON failed_http_request.request_id = 'tileUpdate_' || tile_info.tile_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp < ?) AND tile_info.next_update_timestamp < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The same timestamp fills both placeholders: the failure-row gate and the tile's own
    // next-update test.
    _statement.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, timestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Applies the same selection as countRetryableTiles but returns the tiles themselves, at most 10
   * per call. The count can therefore exceed the size of one batch.
   */
  @Override
  final List<LMTileInfo> getTilesDueForUpdate(long timestamp) {
    final String _sql = "SELECT tile_info.* FROM tile_info LEFT JOIN failed_http_request ON failed_http_request.request_id = 'tileUpdate_' || tile_info.tile_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp < ?) AND tile_info.next_update_timestamp < ? LIMIT 10";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, timestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTileId = CursorUtil.getColumnIndexOrThrow(_cursor, "tile_id");
      final int _cursorIndexOfLatMin = CursorUtil.getColumnIndexOrThrow(_cursor, "lat_min");
      final int _cursorIndexOfLngMin = CursorUtil.getColumnIndexOrThrow(_cursor, "lon_min");
      final int _cursorIndexOfLatMax = CursorUtil.getColumnIndexOrThrow(_cursor, "lat_max");
      final int _cursorIndexOfLngMax = CursorUtil.getColumnIndexOrThrow(_cursor, "lon_max");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDownloadTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "download_timestamp");
      final int _cursorIndexOfLastUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_timestamp");
      final int _cursorIndexOfNextUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "next_update_timestamp");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final List<LMTileInfo> _result = new ArrayList<LMTileInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LMTileInfo _item;
        final int _tmpTileId;
        _tmpTileId = _cursor.getInt(_cursorIndexOfTileId);
        final double _tmpLatMin;
        _tmpLatMin = _cursor.getDouble(_cursorIndexOfLatMin);
        final double _tmpLngMin;
        _tmpLngMin = _cursor.getDouble(_cursorIndexOfLngMin);
        final double _tmpLatMax;
        _tmpLatMax = _cursor.getDouble(_cursorIndexOfLatMax);
        final double _tmpLngMax;
        _tmpLngMax = _cursor.getDouble(_cursorIndexOfLngMax);
        _item = new LMTileInfo(_tmpTileId,_tmpLatMin,_tmpLngMin,_tmpLatMax,_tmpLngMax);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.downloadTimestamp = _cursor.getLong(_cursorIndexOfDownloadTimestamp);
        _item.lastUpdateTimestamp = _cursor.getLong(_cursorIndexOfLastUpdateTimestamp);
        _item.nextUpdateTimestamp = _cursor.getLong(_cursorIndexOfNextUpdateTimestamp);
        _item.version = _cursor.getInt(_cursorIndexOfVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds the largest next_attempt_timestamp among rows with drop_request = 0 and returns a row
   * with that timestamp. The outer query matches on the timestamp alone, so any row sharing it can
   * be returned. With no undropped rows, MAX is NULL, nothing matches, and the result is null.
   */
  @Override
  final FailedHTTPRequest getLatestFailedRequest() {
    final String _sql = "SELECT * from failed_http_request where next_attempt_timestamp = (SELECT MAX(next_attempt_timestamp) from failed_http_request where drop_request = 0) LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfLastAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_attempt_timestamp");
      final int _cursorIndexOfNextAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "next_attempt_timestamp");
      final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
      final int _cursorIndexOfLastAttemptResponseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "last_attempt_response_code");
      final int _cursorIndexOfDropRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "drop_request");
      final FailedHTTPRequest _result;
      if(_cursor.moveToFirst()) {
        final String _tmpRequestId;
        _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
        // FailedHTTPRequest is constructed from its request id, then the counters and timestamps
        // are assigned one by one.
        _result = new FailedHTTPRequest(_tmpRequestId);
        _result.lastAttemptTimestamp = _cursor.getLong(_cursorIndexOfLastAttemptTimestamp);
        _result.nextAttemptTimestamp = _cursor.getLong(_cursorIndexOfNextAttemptTimestamp);
        _result.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        _result.lastAttemptResponseCode = _cursor.getInt(_cursorIndexOfLastAttemptResponseCode);
        final boolean _tmpDropRequest;
        final int _tmp;
        // drop_request is read as true when nonzero.
        _tmp = _cursor.getInt(_cursorIndexOfDropRequest);
        _tmpDropRequest = _tmp != 0;
        _result.dropRequest = _tmpDropRequest;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the failure record for the exact request id, or null; a null requestId binds NULL and
   * always yields null.
   */
  @Override
  final FailedHTTPRequest findFailedRequest(String requestId) {
    final String _sql = "SELECT * FROM failed_http_request WHERE request_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (requestId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, requestId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfLastAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_attempt_timestamp");
      final int _cursorIndexOfNextAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "next_attempt_timestamp");
      final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
      final int _cursorIndexOfLastAttemptResponseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "last_attempt_response_code");
      final int _cursorIndexOfDropRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "drop_request");
      final FailedHTTPRequest _result;
      if(_cursor.moveToFirst()) {
        final String _tmpRequestId;
        _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
        _result = new FailedHTTPRequest(_tmpRequestId);
        _result.lastAttemptTimestamp = _cursor.getLong(_cursorIndexOfLastAttemptTimestamp);
        _result.nextAttemptTimestamp = _cursor.getLong(_cursorIndexOfNextAttemptTimestamp);
        _result.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        _result.lastAttemptResponseCode = _cursor.getInt(_cursorIndexOfLastAttemptResponseCode);
        final boolean _tmpDropRequest;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDropRequest);
        _tmpDropRequest = _tmp != 0;
        _result.dropRequest = _tmpDropRequest;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns tiles whose download_timestamp is strictly before timestamp; a tile downloaded exactly
   * at timestamp is left out.
   */
  @Override
  final List<LMTileInfo> getTilesDownloadedBefore(long timestamp) {
    final String _sql = "SELECT * FROM tile_info WHERE download_timestamp < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTileId = CursorUtil.getColumnIndexOrThrow(_cursor, "tile_id");
      final int _cursorIndexOfLatMin = CursorUtil.getColumnIndexOrThrow(_cursor, "lat_min");
      final int _cursorIndexOfLngMin = CursorUtil.getColumnIndexOrThrow(_cursor, "lon_min");
      final int _cursorIndexOfLatMax = CursorUtil.getColumnIndexOrThrow(_cursor, "lat_max");
      final int _cursorIndexOfLngMax = CursorUtil.getColumnIndexOrThrow(_cursor, "lon_max");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDownloadTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "download_timestamp");
      final int _cursorIndexOfLastUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_timestamp");
      final int _cursorIndexOfNextUpdateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "next_update_timestamp");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final List<LMTileInfo> _result = new ArrayList<LMTileInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LMTileInfo _item;
        final int _tmpTileId;
        _tmpTileId = _cursor.getInt(_cursorIndexOfTileId);
        final double _tmpLatMin;
        _tmpLatMin = _cursor.getDouble(_cursorIndexOfLatMin);
        final double _tmpLngMin;
        _tmpLngMin = _cursor.getDouble(_cursorIndexOfLngMin);
        final double _tmpLatMax;
        _tmpLatMax = _cursor.getDouble(_cursorIndexOfLatMax);
        final double _tmpLngMax;
        _tmpLngMax = _cursor.getDouble(_cursorIndexOfLngMax);
        _item = new LMTileInfo(_tmpTileId,_tmpLatMin,_tmpLngMin,_tmpLatMax,_tmpLngMax);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.downloadTimestamp = _cursor.getLong(_cursorIndexOfDownloadTimestamp);
        _item.lastUpdateTimestamp = _cursor.getLong(_cursorIndexOfLastUpdateTimestamp);
        _item.nextUpdateTimestamp = _cursor.getLong(_cursorIndexOfNextUpdateTimestamp);
        _item.version = _cursor.getInt(_cursorIndexOfVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every stored access point, passwords included, in no set order.
   */
  @Override
  final List<WIFIAccessPoint> getAllAccessPoints() {
    final String _sql = "SELECT * FROM wifi_access_points";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSSID = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfNetId = CursorUtil.getColumnIndexOrThrow(_cursor, "net_id");
      final List<WIFIAccessPoint> _result = new ArrayList<WIFIAccessPoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WIFIAccessPoint _item;
        _item = new WIFIAccessPoint();
        _item.SSID = _cursor.getString(_cursorIndexOfSSID);
        _item.password = _cursor.getString(_cursorIndexOfPassword);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.netId = _cursor.getInt(_cursorIndexOfNetId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * MAX over an empty set still returns one row holding NULL, so for a trip with no events
   * moveToFirst succeeds. The result then comes from getInt on a NULL column, not from the 0
   * fallback.
   */
  @Override
  final int getMaxEventIndex(String tripId) {
    final String _sql = "SELECT MAX(events.event_index) FROM events WHERE events.trip_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (tripId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tripId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs a query supplied by the caller and returns the integer in the first column of the first
   * row, or 0 when the query returns no rows. The query object belongs to the caller, so only the
   * cursor is closed here.
   */
  @Override
  final int countByRawQuery(SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final int _result;
      // A query whose first column is not numeric still goes through getInt, so its result depends
      // on how the cursor converts that value.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
