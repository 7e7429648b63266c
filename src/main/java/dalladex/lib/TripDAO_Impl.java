/*
 * Stores and reads trip data in SQLite through Room, covering the trip, trip_metadata, trip_att,
 * events and route_file_info tables, and joining lm_file_info only to look trips up by file name.
 * The constructor prepares one insertion adapter per entity and conflict policy, plus one reusable
 * statement holder per UPDATE whose text never changes. Write methods bind their arguments, run
 * inside a database transaction and hand back any borrowed statement. Query methods bind into
 * pooled RoomSQLiteQuery objects, walk the cursor and copy each column by name into Trip and
 * LMLocation objects. Statements whose IN list length depends on the caller are built fresh on
 * each call instead of being cached.
 */
package dalladex.lib;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Arguments are bound by 1-based position in the SQL text, not by name. Any edit to a query string
 * here must be matched by its bind calls. A mismatch does not fail: it quietly writes values into
 * the wrong columns, or filters on the wrong value.
 */
public final class TripDAO_Impl extends TripDAO {
  /**
   * The single database that every adapter, shared statement and query in this class runs against.
   * A transaction opened here while the caller already holds one on the same database nests inside
   * it, so the outer transaction decides the final commit.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole Trip rows with INSERT OR REPLACE. A uniqueness conflict therefore swaps the
   * stored row for the new object instead of throwing. Both insertIntoTable and insert(List) go
   * through this adapter.
   */
  private final EntityInsertionAdapter<Trip> __insertionAdapterOfTrip;

  /**
   * IGNORE variant for trip_metadata. When the row conflicts with an existing one, the stored row,
   * including flags such as upload_state or should_upload set by the update methods below, stays
   * exactly as it was. The new object is dropped without an error.
   */
  private final EntityInsertionAdapter<TripMetadata> __insertionAdapterOfTripMetadataWithIgnore;

  /**
   * REPLACE variant over the same ten columns. On conflict the stored metadata row is overwritten
   * by every field of the given object, which resets any flag changed since by the update
   * statements in this class.
   */
  private final EntityInsertionAdapter<TripMetadata> __insertionAdapterOfTripMetadataOrReplace;

  /**
   * trip_att rows are written with INSERT OR REPLACE, so re-inserting an attribute that conflicts
   * with a stored one overwrites it.
   */
  private final EntityInsertionAdapter<TripAttribute> __insertionAdapterOfTripAttribute;

  /**
   * Event rows use INSERT OR IGNORE. Within a batch, a conflicting event is skipped and the rest
   * of the array is still inserted.
   */
  private final EntityInsertionAdapter<Event> __insertionAdapterOfEvent;

  /**
   * route_file_info rows use INSERT OR IGNORE, so an already stored file entry keeps its uploaded
   * flag when it is inserted again.
   */
  private final EntityInsertionAdapter<RouteFileInfo> __insertionAdapterOfRouteFileInfo;

  /**
   * Each SharedSQLiteStatement below holds one compiled UPDATE that is reused across calls.
   * acquire hands out the cached statement when it is free. Every acquire is paired with a release
   * in a finally block so the cached statement can be handed out again on the next call.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetFirstLocation;

  private final SharedSQLiteStatement __preparedStmtOfSetLastLocation;

  /**
   * Backs _incrementUpdateIndex. closeTrip bumps the same counter on its own, as part of its
   * statement.
   */
  private final SharedSQLiteStatement __preparedStmtOf_incrementUpdateIndex;

  private final SharedSQLiteStatement __preparedStmtOfCancelUploadingTrip;

  private final SharedSQLiteStatement __preparedStmtOfCancelContinuousUpdateForTrip;

  private final SharedSQLiteStatement __preparedStmtOf_updateDistanceAndTime;

  private final SharedSQLiteStatement __preparedStmtOf_finishTrip;

  /**
   * Backs closeTrip. Unlike _finishTrip, it derives event_count from the events table instead of
   * taking it from the caller.
   */
  private final SharedSQLiteStatement __preparedStmtOfCloseTrip;

  private final SharedSQLiteStatement __preparedStmtOfChangeTripUploadState;

  private final SharedSQLiteStatement __preparedStmtOfChangeNextUpdateTimeStamp;

  /**
   * Backs tripUploaded. It writes the literal upload_state value that numberOfTripsToUpload
   * excludes.
   */
  private final SharedSQLiteStatement __preparedStmtOfTripUploaded;

  /**
   * Only builds adapter and statement objects. SQL text is supplied through createQuery overrides
   * and compiled later, when a statement is first used. A misspelled column in any string below
   * therefore surfaces on the first call that uses it, not at construction.
   */
  public TripDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrip = new EntityInsertionAdapter<Trip>(__db) {
      @Override
      public String createQuery() {
        // The 48 placeholders follow a fixed column order that bind must mirror. Positions 1 to 32
        // are scalar trip fields, 33 to 40 hold the first location and 41 to 48 the last location.
        // Each location block runs longitude, latitude, speed, bearing, altitude, accuracy,
        // hasSpeed, timestamp.
        return "INSERT OR REPLACE INTO `trip` (`trip_id`,`request_id`,`update_index`,`device_id`,`client_device_id`,`asset_id`,`fleet_id`,`camera_type`,`ridecam_plus_plan`,`driver_id`,`trip_distance`,`trip_start_time`,`trip_stop_time`,`dvr`,`event_count`,`edvr`,`time_lapse`,`finished`,`time_zone_offset`,`time_zone_id`,`version_name`,`version_id`,`source_count`,`collage_mode`,`recorder_frame_rate`,`duty_type`,`packages`,`metadata`,`did_start_trip_automatically`,`notification_token`,`ignition_id`,`ignition_trip_index`,`first_location_longitude`,`first_location_latitude`,`first_location_speed`,`first_location_bearing`,`first_location_altitude`,`first_location_accuracy`,`first_location_hasSpeed`,`first_location_timestamp`,`last_location_longitude`,`last_location_latitude`,`last_location_speed`,`last_location_bearing`,`last_location_altitude`,`last_location_accuracy`,`last_location_hasSpeed`,`last_location_timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trip value) {
        // A null String is bound as SQL NULL instead of being passed to bindString, which rejects
        // null arguments. The same null check precedes every nullable text column throughout the
        // class.
        if (value.tripId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.tripId);
        }
        if (value.requestId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.requestId);
        }
        // Primitive fields cannot be null, so they are bound directly without a NULL branch.
        stmt.bindLong(3, value.updateIndex);
        if (value.deviceId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.deviceId);
        }
        if (value.clientDeviceId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.clientDeviceId);
        }
        if (value.assetId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.assetId);
        }
        if (value.fleetId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.fleetId);
        }
        if (value.cameraType == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.cameraType);
        }
        if (value.ridecamPlusPlan == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.ridecamPlusPlan);
        }
        if (value.driverId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.driverId);
        }
        // Distance is bound as a double. Every reader below takes it back with getFloat, so only
        // float precision survives a round trip.
        stmt.bindDouble(11, value.tripDistance);
        stmt.bindLong(12, value.tripStartTime);
        // tripStopTime is a boxed Long. A null stop time is stored as NULL, and the readers
        // restore it to null through an isNull check instead of reading 0.
        if (value.tripStopTime == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.tripStopTime);
        }
        final int _tmp;
        // Booleans are stored as 1 or 0. The readers test != 0, so any nonzero integer written by
        // other code also reads back as true.
        _tmp = value.dvr ? 1 : 0;
        stmt.bindLong(14, _tmp);
        stmt.bindLong(15, value.eventCount);
        final int _tmp_1;
        _tmp_1 = value.edvr ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.timeLapse ? 1 : 0;
        stmt.bindLong(17, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.finished ? 1 : 0;
        stmt.bindLong(18, _tmp_3);
        stmt.bindLong(19, value.timeZoneOffset);
        if (value.timeZoneID == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.timeZoneID);
        }
        if (value.versionName == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.versionName);
        }
        // The versionCode field is persisted in the column named version_id. Every reader maps it
        // back by that column name, so renaming either side means changing the insert list and all
        // the readers together.
        stmt.bindLong(22, value.versionCode);
        stmt.bindLong(23, value.sourceCount);
        stmt.bindLong(24, value.collageMode);
        stmt.bindLong(25, value.recorderFrameRate);
        if (value.dutyType == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.dutyType);
        }
        if (value.packages == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.packages);
        }
        if (value.metadata == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.metadata);
        }
        final int _tmp_4;
        _tmp_4 = value.didStartTripAutomatically ? 1 : 0;
        stmt.bindLong(29, _tmp_4);
        if (value.notificationToken == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.notificationToken);
        }
        if (value.ignitionId == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.ignitionId);
        }
        stmt.bindLong(32, value.ignitionTripIndex);
        // The location is read into a local once, so the null check and the eight reads that
        // follow all see the same object.
        final LMLocation _tmpFirstLocation = value.firstLocation;
        if (_tmpFirstLocation != null) {
          stmt.bindDouble(33, _tmpFirstLocation.longitude);
          stmt.bindDouble(34, _tmpFirstLocation.latitude);
          stmt.bindDouble(35, _tmpFirstLocation.speed);
          stmt.bindDouble(36, _tmpFirstLocation.bearing);
          stmt.bindDouble(37, _tmpFirstLocation.altitude);
          stmt.bindDouble(38, _tmpFirstLocation.accuracy);
          final int _tmp_5;
          _tmp_5 = _tmpFirstLocation.hasSpeed ? 1 : 0;
          stmt.bindLong(39, _tmp_5);
          stmt.bindLong(40, _tmpFirstLocation.timestamp);
        } else {
          stmt.bindNull(33);
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
          stmt.bindNull(40);
        }
        final LMLocation _tmpLastLocation = value.lastLocation;
        if (_tmpLastLocation != null) {
          stmt.bindDouble(41, _tmpLastLocation.longitude);
          stmt.bindDouble(42, _tmpLastLocation.latitude);
          stmt.bindDouble(43, _tmpLastLocation.speed);
          stmt.bindDouble(44, _tmpLastLocation.bearing);
          stmt.bindDouble(45, _tmpLastLocation.altitude);
          stmt.bindDouble(46, _tmpLastLocation.accuracy);
          final int _tmp_6;
          _tmp_6 = _tmpLastLocation.hasSpeed ? 1 : 0;
          stmt.bindLong(47, _tmp_6);
          stmt.bindLong(48, _tmpLastLocation.timestamp);
        } else {
          stmt.bindNull(41);
          stmt.bindNull(42);
          stmt.bindNull(43);
          stmt.bindNull(44);
          stmt.bindNull(45);
          stmt.bindNull(46);
          stmt.bindNull(47);
          stmt.bindNull(48);
        }
      }
    };
    this.__insertionAdapterOfTripMetadataWithIgnore = new EntityInsertionAdapter<TripMetadata>(__db) {
      @Override
      public String createQuery() {
        // Inserts metadata only when no conflicting row exists. This lets callers seed default
        // metadata without clobbering state that the update statements have already changed.
        return "INSERT OR IGNORE INTO `trip_metadata` (`id`,`uploaded_device_id`,`should_upload`,`should_upload_post_upload_stats`,`should_do_continuous_update`,`events_attributes_deleted`,`timestamp`,`upload_state`,`next_update_time_stamp`,`is_upload_stats_done`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TripMetadata value) {
        if (value.tripId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.tripId);
        }
        if (value.uploadedDeviceId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uploadedDeviceId);
        }
        final int _tmp;
        _tmp = value.shouldUpload ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.shouldUploadPostUploadStats ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.shouldDoContinuousUpdate ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.events_attributes_deleted ? 1 : 0;
        stmt.bindLong(6, _tmp_3);
        // The metadata timestamp is nullable, unlike the primitive columns around it, so a missing
        // value is stored as NULL.
        if (value.timestamp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.timestamp);
        }
        // upload_state is stored as a raw int. tripUploaded later writes 2 into the same column,
        // and numberOfTripsToUpload leaves out rows holding 2.
        stmt.bindLong(8, value.uploadState);
        stmt.bindLong(9, value.nextUpdateTimeStamp);
        final int _tmp_4;
        _tmp_4 = value.isUploadStatsDone ? 1 : 0;
        stmt.bindLong(10, _tmp_4);
      }
    };
    // Same binding as the IGNORE adapter above, position for position. A column added to
    // trip_metadata must be added to both SQL strings and both bind methods.
    this.__insertionAdapterOfTripMetadataOrReplace = new EntityInsertionAdapter<TripMetadata>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `trip_metadata` (`id`,`uploaded_device_id`,`should_upload`,`should_upload_post_upload_stats`,`should_do_continuous_update`,`events_attributes_deleted`,`timestamp`,`upload_state`,`next_update_time_stamp`,`is_upload_stats_done`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      // Mirrors the IGNORE adapter's bind exactly. Only the conflict clause in createQuery differs
      // between the two.
      @Override
      public void bind(SupportSQLiteStatement stmt, TripMetadata value) {
        if (value.tripId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.tripId);
        }
        if (value.uploadedDeviceId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uploadedDeviceId);
        }
        final int _tmp;
        _tmp = value.shouldUpload ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.shouldUploadPostUploadStats ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.shouldDoContinuousUpdate ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.events_attributes_deleted ? 1 : 0;
        stmt.bindLong(6, _tmp_3);
        if (value.timestamp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.timestamp);
        }
        stmt.bindLong(8, value.uploadState);
        stmt.bindLong(9, value.nextUpdateTimeStamp);
        final int _tmp_4;
        _tmp_4 = value.isUploadStatsDone ? 1 : 0;
        stmt.bindLong(10, _tmp_4);
      }
    };
    this.__insertionAdapterOfTripAttribute = new EntityInsertionAdapter<TripAttribute>(__db) {
      @Override
      public String createQuery() {
        // The TripAttribute field named index is written to the column named count. Readers of
        // trip_att must use that column name to get the value back.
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
        // Position 3 is the count column, filled from the index field, as listed in the SQL above.
        stmt.bindLong(3, value.index);
        if (value.value == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.value);
        }
        stmt.bindLong(5, value.type);
        final int _tmp;
        _tmp = value.uploaded ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.timestamp);
      }
    };
    this.__insertionAdapterOfEvent = new EntityInsertionAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        // Eleven columns. Events that conflict with stored ones are skipped silently, so
        // re-inserting events never resets their uploaded flag.
        return "INSERT OR IGNORE INTO `events` (`event_id`,`name`,`value`,`device_id`,`timestamp`,`trip_id`,`event_index`,`trip_event`,`is_public`,`priority`,`uploaded`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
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
        // The Event field index lands in column event_index, position 7.
        stmt.bindLong(7, value.index);
        final int _tmp;
        _tmp = value.tripEvent ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isPublic ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        stmt.bindLong(10, value.priority);
        final int _tmp_2;
        _tmp_2 = value.uploaded ? 1 : 0;
        stmt.bindLong(11, _tmp_2);
      }
    };
    this.__insertionAdapterOfRouteFileInfo = new EntityInsertionAdapter<RouteFileInfo>(__db) {
      @Override
      public String createQuery() {
        // Five columns. The RouteFileInfo field index lands in column file_index.
        return "INSERT OR IGNORE INTO `route_file_info` (`trip_id`,`name`,`file_index`,`timestamp`,`uploaded`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RouteFileInfo value) {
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
        // Position 3 is file_index, taken from the index field.
        stmt.bindLong(3, value.index);
        stmt.bindLong(4, value.timestamp);
        final int _tmp;
        _tmp = value.uploaded ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
    this.__preparedStmtOfSetFirstLocation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Column order here differs from the insert statement: hasSpeed is the 4th placeholder and
        // bearing the 5th. setFirstLocation binds in this order, and its heading parameter goes
        // into the bearing column.
        final String _query = "update trip set first_location_longitude = ?, first_location_latitude = ?, first_location_speed = ?, first_location_hasSpeed = ?, first_location_bearing = ?, first_location_altitude = ?, first_location_accuracy = ?, first_location_timestamp = ? where trip_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetLastLocation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same column order as the first-location update, with hasSpeed 4th and bearing 5th,
        // followed by the trip id as the 9th placeholder.
        final String _query = "update trip set last_location_longitude = ?, last_location_latitude = ?, last_location_speed = ?, last_location_hasSpeed = ?, last_location_bearing = ?, last_location_altitude = ?, last_location_accuracy = ?, last_location_timestamp = ? where trip_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOf_incrementUpdateIndex = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The increment happens inside SQLite in a single statement, so no value is read into Java
        // first. For example, an update_index of 4 becomes 5 regardless of what any Trip object in
        // memory holds.
        final String _query = "update trip set update_index = update_index + 1 where trip_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfCancelUploadingTrip = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears both upload flags at once. cancelJustTheTripUpload, further down, clears only
        // should_upload.
        final String _query = "update trip_metadata set should_upload = 0, should_upload_post_upload_stats = 0 where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfCancelContinuousUpdateForTrip = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Turns off only should_do_continuous_update and leaves the upload flags untouched.
        final String _query = "update trip_metadata set should_do_continuous_update = 0 where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOf_updateDistanceAndTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Three placeholders: distance, stop time, trip id. finished is not touched, so the trip
        // stays open.
        final String _query = "update trip set trip_distance = ?, trip_stop_time = ? where trip_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOf_finishTrip = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Marks the trip finished and takes the stop time, distance and event count from the
        // caller as given. No check against the events table is made here.
        final String _query = "update trip set finished = 1, trip_stop_time = ?, trip_distance = ?, event_count = ? where trip_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfCloseTrip = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Two placeholders, both bound to the same trip id. The first feeds the COUNT subquery
        // over events, the second selects the trip row. The statement also marks the trip finished
        // and bumps update_index in the same step.
        final String _query = "update trip set finished = 1, event_count = (select COUNT(*) from events where trip_id = ?), update_index = update_index + 1 where trip_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfChangeTripUploadState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets upload_state to any int the caller supplies, with no check against the values used
        // elsewhere in this class.
        final String _query = "update trip_metadata set upload_state = ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfChangeNextUpdateTimeStamp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Overwrites next_update_time_stamp with the caller's value, in whatever unit the caller
        // uses.
        final String _query = "update trip_metadata set next_update_time_stamp = ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfTripUploaded = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Records which device uploaded the trip and fixes upload_state at 2 in a single
        // statement. After this, numberOfTripsToUpload no longer counts the trip.
        final String _query = "update trip_metadata set uploaded_device_id = ?,    upload_state = 2 where id = ?";
        return _query;
      }
    };
  }

  @Override
  void insertIntoTable(final Trip trip) {
    // This is the write pattern used throughout: begin, do the work, mark the transaction
    // successful, end it in finally. If the work throws, endTransaction runs without the success
    // mark, the writes roll back and the exception still reaches the caller.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTrip.insert(trip);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The whole list is inserted inside one transaction. A constraint failure on any element, other
   * than the uniqueness conflicts that REPLACE absorbs, rolls back the trips already written in
   * this call.
   */
  @Override
  void insert(final List<Trip> trip) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTrip.insert(trip);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Seeds one metadata row only if none conflicts. An existing row keeps its flags and upload
   * state.
   */
  @Override
  void insertTripMetadataWithIgnore(final TripMetadata tripMetadata) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTripMetadataWithIgnore.insert(tripMetadata);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites any conflicting metadata row with this object. Use this when the caller's object
   * should win over stored state.
   */
  @Override
  void insertTripMetadata(final TripMetadata tripMetadata) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTripMetadataOrReplace.insert(tripMetadata);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All attributes in the array are written in one transaction. A conflicting attribute is
   * replaced, not skipped.
   */
  @Override
  void insertTripAttribute(final TripAttribute[] tripAttributes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTripAttribute.insert(tripAttributes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts the array in one transaction. Conflicting events are skipped one by one without
   * aborting the rest of the batch.
   */
  @Override
  void insertEventWithIgnoreOnConflict(final Event[] events) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEvent.insert(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Route file entries are inserted as a batch, and entries that conflict with stored ones are
   * dropped. An empty list opens and commits a transaction that writes nothing.
   */
  @Override
  void insertWithIgnoreOnConflict(final List<RouteFileInfo> routeFileInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRouteFileInfo.insert(routeFileInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Batch form of insertTripMetadataWithIgnore. Every element shares one transaction, and existing
   * rows keep their current flags.
   */
  @Override
  void insertTripMetadataWithIgnore(final List<TripMetadata> tripMetadata) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTripMetadataWithIgnore.insert(tripMetadata);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Wraps the inherited implementation in a single transaction. Whatever writes it makes on this
   * database commit together or roll back together when it throws. Unlike the other writers, it
   * skips the suspending-transaction assertion before starting.
   */
  @Override
  void updateFromPushEvents(final List<Trip> trip, final List<TripMetadata> tripMetadata,
      final Event[] events, final TripAttribute[] tripAttributes,
      final List<RouteFileInfo> routeFileInfo) {
    __db.beginTransaction();
    try {
      super.updateFromPushEvents(trip, tripMetadata, events, tripAttributes, routeFileInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void setFirstLocation(final String tripId, final double longitude, final double latitude,
      final float speed, final int hasSpeed, final float heading, final double altitude,
      final float accuracy, final long timestamp) {
    __db.assertNotSuspendingTransaction();
    // Borrows the cached UPDATE. It is handed back in the finally block below even when execution
    // throws, so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetFirstLocation.acquire();
    int _argIndex = 1;
    _stmt.bindDouble(_argIndex, longitude);
    _argIndex = 2;
    _stmt.bindDouble(_argIndex, latitude);
    _argIndex = 3;
    _stmt.bindDouble(_argIndex, speed);
    _argIndex = 4;
    // hasSpeed is passed as an int and stored unchanged. Readers convert it with != 0, so passing
    // 1 or any other nonzero value reads back as true.
    _stmt.bindLong(_argIndex, hasSpeed);
    _argIndex = 5;
    // The heading parameter is written to first_location_bearing, the 5th placeholder in the
    // statement text.
    _stmt.bindDouble(_argIndex, heading);
    _argIndex = 6;
    _stmt.bindDouble(_argIndex, altitude);
    _argIndex = 7;
    _stmt.bindDouble(_argIndex, accuracy);
    _argIndex = 8;
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 9;
    // A null trip id binds NULL. Because trip_id = NULL is never true in SQL, the update then
    // matches no row and completes without an error.
    if (tripId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, tripId);
    }
    __db.beginTransaction();
    try {
      // The number of affected rows is discarded. A trip id that matches no row is therefore not
      // reported to the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction has ended, and both steps run even if
      // executeUpdateDelete threw.
      __preparedStmtOfSetFirstLocation.release(_stmt);
    }
  }

  /**
   * Counterpart of setFirstLocation for the last_location columns. Same binding order, with
   * hasSpeed 4th, heading into bearing 5th and the trip id 9th.
   */
  @Override
  void setLastLocation(final String tripId, final double longitude, final double latitude,
      final float speed, final int hasSpeed, final float heading, final double altitude,
      final float accuracy, final long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetLastLocation.acquire();
    int _argIndex = 1;
    _stmt.bindDouble(_argIndex, longitude);
    _argIndex = 2;
    _stmt.bindDouble(_argIndex, latitude);
    _argIndex = 3;
    _stmt.bindDouble(_argIndex, speed);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, hasSpeed);
    _argIndex = 5;
    _stmt.bindDouble(_argIndex, heading);
    _argIndex = 6;
    _stmt.bindDouble(_argIndex, altitude);
    _argIndex = 7;
    _stmt.bindDouble(_argIndex, accuracy);
    _argIndex = 8;
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 9;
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
      __preparedStmtOfSetLastLocation.release(_stmt);
    }
  }

  /**
   * Adds one to update_index for the given trip inside a transaction. A null or unknown id changes
   * nothing.
   */
  @Override
  void _incrementUpdateIndex(final String tripId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOf_incrementUpdateIndex.acquire();
    int _argIndex = 1;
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
      __preparedStmtOf_incrementUpdateIndex.release(_stmt);
    }
  }

  /**
   * Clears should_upload and should_upload_post_upload_stats for the metadata row whose id
   * matches. If no metadata row exists, nothing happens and no error is raised.
   */
  @Override
  void cancelUploadingTrip(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCancelUploadingTrip.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfCancelUploadingTrip.release(_stmt);
    }
  }

  /**
   * Clears should_do_continuous_update for one metadata row. The id is matched against
   * trip_metadata.id, which this class joins to trip.trip_id elsewhere.
   */
  @Override
  void cancelContinuousUpdateForTrip(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCancelContinuousUpdateForTrip.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfCancelContinuousUpdateForTrip.release(_stmt);
    }
  }

  /**
   * The int distance is bound with bindLong, whereas the insert adapter writes trip_distance as a
   * double. Either way the readers use getFloat, so a distance of 1234 reads back as 1234.0f.
   */
  @Override
  void _updateDistanceAndTime(final String id, final int tripDistance, final long stopTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOf_updateDistanceAndTime.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, tripDistance);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, stopTime);
    _argIndex = 3;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOf_updateDistanceAndTime.release(_stmt);
    }
  }

  /**
   * The float distance is widened to double for binding. The event count is stored as given, even
   * if the events table holds a different number of rows for the trip.
   */
  @Override
  void _finishTrip(final String id, final long time, final float distance,
      final int eventCount) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOf_finishTrip.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, time);
    _argIndex = 2;
    _stmt.bindDouble(_argIndex, distance);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, eventCount);
    _argIndex = 4;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOf_finishTrip.release(_stmt);
    }
  }

  /**
   * The same id is bound to both placeholders. For example, with 3 stored events for the trip and
   * update_index 5, the row ends up with finished 1, event_count 3 and update_index 6.
   */
  @Override
  void closeTrip(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCloseTrip.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    _argIndex = 2;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfCloseTrip.release(_stmt);
    }
  }

  /**
   * Writes uploadState for one metadata row. Whether a value means the trip is uploaded is decided
   * by the queries that filter on upload_state, such as numberOfTripsToUpload.
   */
  @Override
  void changeTripUploadState(final String id, final int uploadState) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfChangeTripUploadState.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uploadState);
    _argIndex = 2;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfChangeTripUploadState.release(_stmt);
    }
  }

  /**
   * Stores the given timestamp in next_update_time_stamp for the matching metadata row. A missing
   * row is ignored without an error.
   */
  @Override
  void changeNextUpdateTimeStamp(final String id, final long nextUpdateTimeStamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfChangeNextUpdateTimeStamp.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, nextUpdateTimeStamp);
    _argIndex = 2;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfChangeNextUpdateTimeStamp.release(_stmt);
    }
  }

  /**
   * The device id is bound first and the metadata id second, matching the placeholder order in the
   * statement. A null device id stores NULL in uploaded_device_id.
   */
  @Override
  void tripUploaded(final String id, final String uploadedDeviceId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfTripUploaded.acquire();
    int _argIndex = 1;
    if (uploadedDeviceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uploadedDeviceId);
    }
    _argIndex = 2;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfTripUploaded.release(_stmt);
    }
  }

  /**
   * Looks a trip up by request_id instead of trip_id. Only the first row the cursor returns is
   * mapped. If several trips share a request id, which one comes back depends on SQLite's row
   * order.
   */
  @Override
  Trip getTripWithRequestId(final String requestId) {
    final String _sql = "select * from trip where request_id = ?";
    // Borrows a pooled query object with one argument slot. It is returned to the pool in the
    // finally block after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (requestId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, requestId);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal. The cursor stays open until the finally block
    // below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. If a column is
      // missing from the result, getColumnIndexOrThrow throws here, before any Trip is built.
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfUpdateIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "update_index");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfClientDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_id");
      final int _cursorIndexOfAssetId = CursorUtil.getColumnIndexOrThrow(_cursor, "asset_id");
      final int _cursorIndexOfFleetId = CursorUtil.getColumnIndexOrThrow(_cursor, "fleet_id");
      final int _cursorIndexOfCameraType = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_type");
      final int _cursorIndexOfRidecamPlusPlan = CursorUtil.getColumnIndexOrThrow(_cursor, "ridecam_plus_plan");
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_id");
      final int _cursorIndexOfTripDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_distance");
      final int _cursorIndexOfTripStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_start_time");
      final int _cursorIndexOfTripStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_stop_time");
      final int _cursorIndexOfDvr = CursorUtil.getColumnIndexOrThrow(_cursor, "dvr");
      final int _cursorIndexOfEventCount = CursorUtil.getColumnIndexOrThrow(_cursor, "event_count");
      final int _cursorIndexOfEdvr = CursorUtil.getColumnIndexOrThrow(_cursor, "edvr");
      final int _cursorIndexOfTimeLapse = CursorUtil.getColumnIndexOrThrow(_cursor, "time_lapse");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfTimeZoneOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_offset");
      final int _cursorIndexOfTimeZoneID = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_id");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_id");
      final int _cursorIndexOfSourceCount = CursorUtil.getColumnIndexOrThrow(_cursor, "source_count");
      final int _cursorIndexOfCollageMode = CursorUtil.getColumnIndexOrThrow(_cursor, "collage_mode");
      final int _cursorIndexOfRecorderFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "recorder_frame_rate");
      final int _cursorIndexOfDutyType = CursorUtil.getColumnIndexOrThrow(_cursor, "duty_type");
      final int _cursorIndexOfPackages = CursorUtil.getColumnIndexOrThrow(_cursor, "packages");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfDidStartTripAutomatically = CursorUtil.getColumnIndexOrThrow(_cursor, "did_start_trip_automatically");
      final int _cursorIndexOfNotificationToken = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_token");
      final int _cursorIndexOfIgnitionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition_id");
      final int _cursorIndexOfIgnitionTripIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition_trip_index");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_latitude");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_speed");
      final int _cursorIndexOfHeading = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_bearing");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_altitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_accuracy");
      final int _cursorIndexOfHasSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_hasSpeed");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_timestamp");
      final int _cursorIndexOfLongitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_longitude");
      final int _cursorIndexOfLatitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_latitude");
      final int _cursorIndexOfSpeed_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_speed");
      final int _cursorIndexOfHeading_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_bearing");
      final int _cursorIndexOfAltitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_altitude");
      final int _cursorIndexOfAccuracy_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_accuracy");
      final int _cursorIndexOfHasSpeed_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_hasSpeed");
      final int _cursorIndexOfTimestamp_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_timestamp");
      final Trip _result;
      // moveToFirst fails on an empty result, which makes the method return null. A missing
      // request id and a null argument both end there.
      if(_cursor.moveToFirst()) {
        final LMLocation _tmpFirstLocation;
        // An LMLocation is built for every row, even when all its columns are NULL. The result's
        // firstLocation and lastLocation are therefore never null.
        _tmpFirstLocation = new LMLocation();
        _tmpFirstLocation.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _tmpFirstLocation.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _tmpFirstLocation.speed = _cursor.getFloat(_cursorIndexOfSpeed);
        _tmpFirstLocation.bearing = _cursor.getFloat(_cursorIndexOfHeading);
        _tmpFirstLocation.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _tmpFirstLocation.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasSpeed);
        // The stored integer is turned back into a boolean: 0 is false and anything else is true.
        _tmpFirstLocation.hasSpeed = _tmp != 0;
        _tmpFirstLocation.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final LMLocation _tmpLastLocation;
        _tmpLastLocation = new LMLocation();
        _tmpLastLocation.longitude = _cursor.getDouble(_cursorIndexOfLongitude_1);
        _tmpLastLocation.latitude = _cursor.getDouble(_cursorIndexOfLatitude_1);
        _tmpLastLocation.speed = _cursor.getFloat(_cursorIndexOfSpeed_1);
        _tmpLastLocation.bearing = _cursor.getFloat(_cursorIndexOfHeading_1);
        _tmpLastLocation.altitude = _cursor.getDouble(_cursorIndexOfAltitude_1);
        _tmpLastLocation.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy_1);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasSpeed_1);
        _tmpLastLocation.hasSpeed = _tmp_1 != 0;
        _tmpLastLocation.timestamp = _cursor.getLong(_cursorIndexOfTimestamp_1);
        _result = new Trip();
        _result.tripId = _cursor.getString(_cursorIndexOfTripId);
        _result.requestId = _cursor.getString(_cursorIndexOfRequestId);
        _result.updateIndex = _cursor.getInt(_cursorIndexOfUpdateIndex);
        _result.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result.clientDeviceId = _cursor.getString(_cursorIndexOfClientDeviceId);
        _result.assetId = _cursor.getString(_cursorIndexOfAssetId);
        _result.fleetId = _cursor.getString(_cursorIndexOfFleetId);
        _result.cameraType = _cursor.getString(_cursorIndexOfCameraType);
        _result.ridecamPlusPlan = _cursor.getString(_cursorIndexOfRidecamPlusPlan);
        _result.driverId = _cursor.getString(_cursorIndexOfDriverId);
        _result.tripDistance = _cursor.getFloat(_cursorIndexOfTripDistance);
        _result.tripStartTime = _cursor.getLong(_cursorIndexOfTripStartTime);
        // Only the stop time is checked for NULL among the numeric columns, so it alone can come
        // back as null. The other numeric fields take whatever the cursor returns for their
        // column.
        if (_cursor.isNull(_cursorIndexOfTripStopTime)) {
          _result.tripStopTime = null;
        } else {
          _result.tripStopTime = _cursor.getLong(_cursorIndexOfTripStopTime);
        }
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDvr);
        _result.dvr = _tmp_2 != 0;
        _result.eventCount = _cursor.getInt(_cursorIndexOfEventCount);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfEdvr);
        _result.edvr = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfTimeLapse);
        _result.timeLapse = _tmp_4 != 0;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfFinished);
        _result.finished = _tmp_5 != 0;
        _result.timeZoneOffset = _cursor.getInt(_cursorIndexOfTimeZoneOffset);
        _result.timeZoneID = _cursor.getString(_cursorIndexOfTimeZoneID);
        _result.versionName = _cursor.getString(_cursorIndexOfVersionName);
        _result.versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _result.sourceCount = _cursor.getInt(_cursorIndexOfSourceCount);
        _result.collageMode = _cursor.getInt(_cursorIndexOfCollageMode);
        _result.recorderFrameRate = _cursor.getInt(_cursorIndexOfRecorderFrameRate);
        _result.dutyType = _cursor.getString(_cursorIndexOfDutyType);
        _result.packages = _cursor.getString(_cursorIndexOfPackages);
        _result.metadata = _cursor.getString(_cursorIndexOfMetadata);
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfDidStartTripAutomatically);
        _result.didStartTripAutomatically = _tmp_6 != 0;
        _result.notificationToken = _cursor.getString(_cursorIndexOfNotificationToken);
        _result.ignitionId = _cursor.getString(_cursorIndexOfIgnitionId);
        _result.ignitionTripIndex = _cursor.getInt(_cursorIndexOfIgnitionTripIndex);
        // The two location objects built earlier are attached last. No other field depends on
        // them.
        _result.firstLocation = _tmpFirstLocation;
        _result.lastLocation = _tmpLastLocation;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool, on both the normal and
      // the exception path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads only driver_id. The result is null both when no trip matches and when the trip's
   * driver_id column is NULL, and the caller cannot tell these apart.
   */
  @Override
  String getDriverForTrip(final String tripId) {
    final String _sql = "select driver_id from trip where trip_id = ?";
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
      final String _result;
      if(_cursor.moveToFirst()) {
        // Column 0 is the only selected column, so no name lookup is needed.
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
   * Fetches a trip by primary id with the full column mapping. It returns null when no row matches
   * or when id is null.
   */
  @Override
  Trip getTrip(final String id) {
    final String _sql = "select * from trip where trip_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfUpdateIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "update_index");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfClientDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_id");
      final int _cursorIndexOfAssetId = CursorUtil.getColumnIndexOrThrow(_cursor, "asset_id");
      final int _cursorIndexOfFleetId = CursorUtil.getColumnIndexOrThrow(_cursor, "fleet_id");
      final int _cursorIndexOfCameraType = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_type");
      final int _cursorIndexOfRidecamPlusPlan = CursorUtil.getColumnIndexOrThrow(_cursor, "ridecam_plus_plan");
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_id");
      final int _cursorIndexOfTripDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_distance");
      final int _cursorIndexOfTripStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_start_time");
      final int _cursorIndexOfTripStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_stop_time");
      final int _cursorIndexOfDvr = CursorUtil.getColumnIndexOrThrow(_cursor, "dvr");
      final int _cursorIndexOfEventCount = CursorUtil.getColumnIndexOrThrow(_cursor, "event_count");
      final int _cursorIndexOfEdvr = CursorUtil.getColumnIndexOrThrow(_cursor, "edvr");
      final int _cursorIndexOfTimeLapse = CursorUtil.getColumnIndexOrThrow(_cursor, "time_lapse");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfTimeZoneOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_offset");
      final int _cursorIndexOfTimeZoneID = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_id");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_id");
      final int _cursorIndexOfSourceCount = CursorUtil.getColumnIndexOrThrow(_cursor, "source_count");
      final int _cursorIndexOfCollageMode = CursorUtil.getColumnIndexOrThrow(_cursor, "collage_mode");
      final int _cursorIndexOfRecorderFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "recorder_frame_rate");
      final int _cursorIndexOfDutyType = CursorUtil.getColumnIndexOrThrow(_cursor, "duty_type");
      final int _cursorIndexOfPackages = CursorUtil.getColumnIndexOrThrow(_cursor, "packages");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfDidStartTripAutomatically = CursorUtil.getColumnIndexOrThrow(_cursor, "did_start_trip_automatically");
      final int _cursorIndexOfNotificationToken = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_token");
      final int _cursorIndexOfIgnitionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition_id");
      final int _cursorIndexOfIgnitionTripIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition_trip_index");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_latitude");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_speed");
      final int _cursorIndexOfHeading = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_bearing");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_altitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_accuracy");
      final int _cursorIndexOfHasSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_hasSpeed");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_timestamp");
      final int _cursorIndexOfLongitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_longitude");
      final int _cursorIndexOfLatitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_latitude");
      final int _cursorIndexOfSpeed_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_speed");
      final int _cursorIndexOfHeading_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_bearing");
      final int _cursorIndexOfAltitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_altitude");
      final int _cursorIndexOfAccuracy_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_accuracy");
      final int _cursorIndexOfHasSpeed_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_hasSpeed");
      final int _cursorIndexOfTimestamp_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_timestamp");
      final Trip _result;
      // A trip id is expected to match at most one row. If more match, only the first is mapped.
      if(_cursor.moveToFirst()) {
        final LMLocation _tmpFirstLocation;
        _tmpFirstLocation = new LMLocation();
        _tmpFirstLocation.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _tmpFirstLocation.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _tmpFirstLocation.speed = _cursor.getFloat(_cursorIndexOfSpeed);
        _tmpFirstLocation.bearing = _cursor.getFloat(_cursorIndexOfHeading);
        _tmpFirstLocation.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _tmpFirstLocation.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasSpeed);
        _tmpFirstLocation.hasSpeed = _tmp != 0;
        _tmpFirstLocation.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final LMLocation _tmpLastLocation;
        _tmpLastLocation = new LMLocation();
        _tmpLastLocation.longitude = _cursor.getDouble(_cursorIndexOfLongitude_1);
        _tmpLastLocation.latitude = _cursor.getDouble(_cursorIndexOfLatitude_1);
        _tmpLastLocation.speed = _cursor.getFloat(_cursorIndexOfSpeed_1);
        _tmpLastLocation.bearing = _cursor.getFloat(_cursorIndexOfHeading_1);
        _tmpLastLocation.altitude = _cursor.getDouble(_cursorIndexOfAltitude_1);
        _tmpLastLocation.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy_1);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasSpeed_1);
        _tmpLastLocation.hasSpeed = _tmp_1 != 0;
        _tmpLastLocation.timestamp = _cursor.getLong(_cursorIndexOfTimestamp_1);
        _result = new Trip();
        _result.tripId = _cursor.getString(_cursorIndexOfTripId);
        _result.requestId = _cursor.getString(_cursorIndexOfRequestId);
        _result.updateIndex = _cursor.getInt(_cursorIndexOfUpdateIndex);
        _result.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result.clientDeviceId = _cursor.getString(_cursorIndexOfClientDeviceId);
        _result.assetId = _cursor.getString(_cursorIndexOfAssetId);
        _result.fleetId = _cursor.getString(_cursorIndexOfFleetId);
        _result.cameraType = _cursor.getString(_cursorIndexOfCameraType);
        _result.ridecamPlusPlan = _cursor.getString(_cursorIndexOfRidecamPlusPlan);
        _result.driverId = _cursor.getString(_cursorIndexOfDriverId);
        _result.tripDistance = _cursor.getFloat(_cursorIndexOfTripDistance);
        _result.tripStartTime = _cursor.getLong(_cursorIndexOfTripStartTime);
        if (_cursor.isNull(_cursorIndexOfTripStopTime)) {
          _result.tripStopTime = null;
        } else {
          _result.tripStopTime = _cursor.getLong(_cursorIndexOfTripStopTime);
        }
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDvr);
        _result.dvr = _tmp_2 != 0;
        _result.eventCount = _cursor.getInt(_cursorIndexOfEventCount);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfEdvr);
        _result.edvr = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfTimeLapse);
        _result.timeLapse = _tmp_4 != 0;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfFinished);
        _result.finished = _tmp_5 != 0;
        _result.timeZoneOffset = _cursor.getInt(_cursorIndexOfTimeZoneOffset);
        _result.timeZoneID = _cursor.getString(_cursorIndexOfTimeZoneID);
        _result.versionName = _cursor.getString(_cursorIndexOfVersionName);
        _result.versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _result.sourceCount = _cursor.getInt(_cursorIndexOfSourceCount);
        _result.collageMode = _cursor.getInt(_cursorIndexOfCollageMode);
        _result.recorderFrameRate = _cursor.getInt(_cursorIndexOfRecorderFrameRate);
        _result.dutyType = _cursor.getString(_cursorIndexOfDutyType);
        _result.packages = _cursor.getString(_cursorIndexOfPackages);
        _result.metadata = _cursor.getString(_cursorIndexOfMetadata);
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfDidStartTripAutomatically);
        _result.didStartTripAutomatically = _tmp_6 != 0;
        _result.notificationToken = _cursor.getString(_cursorIndexOfNotificationToken);
        _result.ignitionId = _cursor.getString(_cursorIndexOfIgnitionId);
        _result.ignitionTripIndex = _cursor.getInt(_cursorIndexOfIgnitionTripIndex);
        _result.firstLocation = _tmpFirstLocation;
        _result.lastLocation = _tmpLastLocation;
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
   * Same as getTrip, but a row is returned only once finished is 1, for example after _finishTrip
   * or closeTrip has run. An open trip yields null just like a missing one.
   */
  @Override
  Trip getClosedAndStoredTrip(final String id) {
    final String _sql = "select * from trip where trip_id = ? AND finished = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfUpdateIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "update_index");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfClientDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_id");
      final int _cursorIndexOfAssetId = CursorUtil.getColumnIndexOrThrow(_cursor, "asset_id");
      final int _cursorIndexOfFleetId = CursorUtil.getColumnIndexOrThrow(_cursor, "fleet_id");
      final int _cursorIndexOfCameraType = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_type");
      final int _cursorIndexOfRidecamPlusPlan = CursorUtil.getColumnIndexOrThrow(_cursor, "ridecam_plus_plan");
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_id");
      final int _cursorIndexOfTripDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_distance");
      final int _cursorIndexOfTripStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_start_time");
      final int _cursorIndexOfTripStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_stop_time");
      final int _cursorIndexOfDvr = CursorUtil.getColumnIndexOrThrow(_cursor, "dvr");
      final int _cursorIndexOfEventCount = CursorUtil.getColumnIndexOrThrow(_cursor, "event_count");
      final int _cursorIndexOfEdvr = CursorUtil.getColumnIndexOrThrow(_cursor, "edvr");
      final int _cursorIndexOfTimeLapse = CursorUtil.getColumnIndexOrThrow(_cursor, "time_lapse");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfTimeZoneOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_offset");
      final int _cursorIndexOfTimeZoneID = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_id");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_id");
      final int _cursorIndexOfSourceCount = CursorUtil.getColumnIndexOrThrow(_cursor, "source_count");
      final int _cursorIndexOfCollageMode = CursorUtil.getColumnIndexOrThrow(_cursor, "collage_mode");
      final int _cursorIndexOfRecorderFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "recorder_frame_rate");
      final int _cursorIndexOfDutyType = CursorUtil.getColumnIndexOrThrow(_cursor, "duty_type");
      final int _cursorIndexOfPackages = CursorUtil.getColumnIndexOrThrow(_cursor, "packages");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfDidStartTripAutomatically = CursorUtil.getColumnIndexOrThrow(_cursor, "did_start_trip_automatically");
      final int _cursorIndexOfNotificationToken = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_token");
      final int _cursorIndexOfIgnitionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition_id");
      final int _cursorIndexOfIgnitionTripIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition_trip_index");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_latitude");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_speed");
      final int _cursorIndexOfHeading = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_bearing");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_altitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_accuracy");
      final int _cursorIndexOfHasSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_hasSpeed");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_timestamp");
      final int _cursorIndexOfLongitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_longitude");
      final int _cursorIndexOfLatitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_latitude");
      final int _cursorIndexOfSpeed_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_speed");
      final int _cursorIndexOfHeading_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_bearing");
      final int _cursorIndexOfAltitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_altitude");
      final int _cursorIndexOfAccuracy_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_accuracy");
      final int _cursorIndexOfHasSpeed_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_hasSpeed");
      final int _cursorIndexOfTimestamp_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_timestamp");
      final Trip _result;
      if(_cursor.moveToFirst()) {
        final LMLocation _tmpFirstLocation;
        _tmpFirstLocation = new LMLocation();
        _tmpFirstLocation.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _tmpFirstLocation.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _tmpFirstLocation.speed = _cursor.getFloat(_cursorIndexOfSpeed);
        _tmpFirstLocation.bearing = _cursor.getFloat(_cursorIndexOfHeading);
        _tmpFirstLocation.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _tmpFirstLocation.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasSpeed);
        _tmpFirstLocation.hasSpeed = _tmp != 0;
        _tmpFirstLocation.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final LMLocation _tmpLastLocation;
        _tmpLastLocation = new LMLocation();
        _tmpLastLocation.longitude = _cursor.getDouble(_cursorIndexOfLongitude_1);
        _tmpLastLocation.latitude = _cursor.getDouble(_cursorIndexOfLatitude_1);
        _tmpLastLocation.speed = _cursor.getFloat(_cursorIndexOfSpeed_1);
        _tmpLastLocation.bearing = _cursor.getFloat(_cursorIndexOfHeading_1);
        _tmpLastLocation.altitude = _cursor.getDouble(_cursorIndexOfAltitude_1);
        _tmpLastLocation.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy_1);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasSpeed_1);
        _tmpLastLocation.hasSpeed = _tmp_1 != 0;
        _tmpLastLocation.timestamp = _cursor.getLong(_cursorIndexOfTimestamp_1);
        _result = new Trip();
        _result.tripId = _cursor.getString(_cursorIndexOfTripId);
        _result.requestId = _cursor.getString(_cursorIndexOfRequestId);
        _result.updateIndex = _cursor.getInt(_cursorIndexOfUpdateIndex);
        _result.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result.clientDeviceId = _cursor.getString(_cursorIndexOfClientDeviceId);
        _result.assetId = _cursor.getString(_cursorIndexOfAssetId);
        _result.fleetId = _cursor.getString(_cursorIndexOfFleetId);
        _result.cameraType = _cursor.getString(_cursorIndexOfCameraType);
        _result.ridecamPlusPlan = _cursor.getString(_cursorIndexOfRidecamPlusPlan);
        _result.driverId = _cursor.getString(_cursorIndexOfDriverId);
        _result.tripDistance = _cursor.getFloat(_cursorIndexOfTripDistance);
        _result.tripStartTime = _cursor.getLong(_cursorIndexOfTripStartTime);
        if (_cursor.isNull(_cursorIndexOfTripStopTime)) {
          _result.tripStopTime = null;
        } else {
          _result.tripStopTime = _cursor.getLong(_cursorIndexOfTripStopTime);
        }
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDvr);
        _result.dvr = _tmp_2 != 0;
        _result.eventCount = _cursor.getInt(_cursorIndexOfEventCount);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfEdvr);
        _result.edvr = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfTimeLapse);
        _result.timeLapse = _tmp_4 != 0;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfFinished);
        _result.finished = _tmp_5 != 0;
        _result.timeZoneOffset = _cursor.getInt(_cursorIndexOfTimeZoneOffset);
        _result.timeZoneID = _cursor.getString(_cursorIndexOfTimeZoneID);
        _result.versionName = _cursor.getString(_cursorIndexOfVersionName);
        _result.versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _result.sourceCount = _cursor.getInt(_cursorIndexOfSourceCount);
        _result.collageMode = _cursor.getInt(_cursorIndexOfCollageMode);
        _result.recorderFrameRate = _cursor.getInt(_cursorIndexOfRecorderFrameRate);
        _result.dutyType = _cursor.getString(_cursorIndexOfDutyType);
        _result.packages = _cursor.getString(_cursorIndexOfPackages);
        _result.metadata = _cursor.getString(_cursorIndexOfMetadata);
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfDidStartTripAutomatically);
        _result.didStartTripAutomatically = _tmp_6 != 0;
        _result.notificationToken = _cursor.getString(_cursorIndexOfNotificationToken);
        _result.ignitionId = _cursor.getString(_cursorIndexOfIgnitionId);
        _result.ignitionTripIndex = _cursor.getInt(_cursorIndexOfIgnitionTripIndex);
        _result.firstLocation = _tmpFirstLocation;
        _result.lastLocation = _tmpLastLocation;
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
   * Returns only the ids of open trips for one device, in cursor order. A null device id matches
   * nothing and yields an empty list, never null.
   */
  @Override
  List<String> getUnClosedTrips(final String id) {
    final String _sql = "select trip_id from trip where finished = 0 and device_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is pre-sized to the row count, and each row adds one id.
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
   * Same filter as getUnClosedTrips, but it maps full Trip objects, so callers can close each trip
   * with its stored fields in hand.
   */
  @Override
  List<Trip> getToBeClosedTrips(final String id) {
    final String _sql = "select * from trip where finished = 0 and device_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfUpdateIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "update_index");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfClientDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_id");
      final int _cursorIndexOfAssetId = CursorUtil.getColumnIndexOrThrow(_cursor, "asset_id");
      final int _cursorIndexOfFleetId = CursorUtil.getColumnIndexOrThrow(_cursor, "fleet_id");
      final int _cursorIndexOfCameraType = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_type");
      final int _cursorIndexOfRidecamPlusPlan = CursorUtil.getColumnIndexOrThrow(_cursor, "ridecam_plus_plan");
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_id");
      final int _cursorIndexOfTripDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_distance");
      final int _cursorIndexOfTripStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_start_time");
      final int _cursorIndexOfTripStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_stop_time");
      final int _cursorIndexOfDvr = CursorUtil.getColumnIndexOrThrow(_cursor, "dvr");
      final int _cursorIndexOfEventCount = CursorUtil.getColumnIndexOrThrow(_cursor, "event_count");
      final int _cursorIndexOfEdvr = CursorUtil.getColumnIndexOrThrow(_cursor, "edvr");
      final int _cursorIndexOfTimeLapse = CursorUtil.getColumnIndexOrThrow(_cursor, "time_lapse");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfTimeZoneOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_offset");
      final int _cursorIndexOfTimeZoneID = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_id");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_id");
      final int _cursorIndexOfSourceCount = CursorUtil.getColumnIndexOrThrow(_cursor, "source_count");
      final int _cursorIndexOfCollageMode = CursorUtil.getColumnIndexOrThrow(_cursor, "collage_mode");
      final int _cursorIndexOfRecorderFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "recorder_frame_rate");
      final int _cursorIndexOfDutyType = CursorUtil.getColumnIndexOrThrow(_cursor, "duty_type");
      final int _cursorIndexOfPackages = CursorUtil.getColumnIndexOrThrow(_cursor, "packages");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfDidStartTripAutomatically = CursorUtil.getColumnIndexOrThrow(_cursor, "did_start_trip_automatically");
      final int _cursorIndexOfNotificationToken = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_token");
      final int _cursorIndexOfIgnitionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition_id");
      final int _cursorIndexOfIgnitionTripIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition_trip_index");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_latitude");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_speed");
      final int _cursorIndexOfHeading = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_bearing");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_altitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_accuracy");
      final int _cursorIndexOfHasSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_hasSpeed");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_timestamp");
      final int _cursorIndexOfLongitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_longitude");
      final int _cursorIndexOfLatitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_latitude");
      final int _cursorIndexOfSpeed_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_speed");
      final int _cursorIndexOfHeading_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_bearing");
      final int _cursorIndexOfAltitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_altitude");
      final int _cursorIndexOfAccuracy_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_accuracy");
      final int _cursorIndexOfHasSpeed_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_hasSpeed");
      final int _cursorIndexOfTimestamp_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_timestamp");
      // One Trip and two new LMLocation objects are created per row, so the returned objects share
      // no state with one another.
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Trip _item;
        _item = new Trip();
        final LMLocation _tmpFirstLocation;
        _tmpFirstLocation = new LMLocation();
        _tmpFirstLocation.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _tmpFirstLocation.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _tmpFirstLocation.speed = _cursor.getFloat(_cursorIndexOfSpeed);
        _tmpFirstLocation.bearing = _cursor.getFloat(_cursorIndexOfHeading);
        _tmpFirstLocation.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _tmpFirstLocation.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasSpeed);
        _tmpFirstLocation.hasSpeed = _tmp != 0;
        _tmpFirstLocation.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final LMLocation _tmpLastLocation;
        _tmpLastLocation = new LMLocation();
        _tmpLastLocation.longitude = _cursor.getDouble(_cursorIndexOfLongitude_1);
        _tmpLastLocation.latitude = _cursor.getDouble(_cursorIndexOfLatitude_1);
        _tmpLastLocation.speed = _cursor.getFloat(_cursorIndexOfSpeed_1);
        _tmpLastLocation.bearing = _cursor.getFloat(_cursorIndexOfHeading_1);
        _tmpLastLocation.altitude = _cursor.getDouble(_cursorIndexOfAltitude_1);
        _tmpLastLocation.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy_1);
        final boolean _tmpHasSpeed;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasSpeed_1);
        _tmpHasSpeed = _tmp_1 != 0;
        _tmpLastLocation.hasSpeed = _tmpHasSpeed;
        _tmpLastLocation.timestamp = _cursor.getLong(_cursorIndexOfTimestamp_1);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        _item.requestId = _cursor.getString(_cursorIndexOfRequestId);
        _item.updateIndex = _cursor.getInt(_cursorIndexOfUpdateIndex);
        _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.clientDeviceId = _cursor.getString(_cursorIndexOfClientDeviceId);
        _item.assetId = _cursor.getString(_cursorIndexOfAssetId);
        _item.fleetId = _cursor.getString(_cursorIndexOfFleetId);
        _item.cameraType = _cursor.getString(_cursorIndexOfCameraType);
        _item.ridecamPlusPlan = _cursor.getString(_cursorIndexOfRidecamPlusPlan);
        _item.driverId = _cursor.getString(_cursorIndexOfDriverId);
        _item.tripDistance = _cursor.getFloat(_cursorIndexOfTripDistance);
        _item.tripStartTime = _cursor.getLong(_cursorIndexOfTripStartTime);
        if (_cursor.isNull(_cursorIndexOfTripStopTime)) {
          _item.tripStopTime = null;
        } else {
          _item.tripStopTime = _cursor.getLong(_cursorIndexOfTripStopTime);
        }
        final boolean _tmpDvr;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDvr);
        _tmpDvr = _tmp_2 != 0;
        _item.dvr = _tmpDvr;
        _item.eventCount = _cursor.getInt(_cursorIndexOfEventCount);
        final boolean _tmpEdvr;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfEdvr);
        _tmpEdvr = _tmp_3 != 0;
        _item.edvr = _tmpEdvr;
        final boolean _tmpTimeLapse;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfTimeLapse);
        _tmpTimeLapse = _tmp_4 != 0;
        _item.timeLapse = _tmpTimeLapse;
        final boolean _tmpFinished;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfFinished);
        _tmpFinished = _tmp_5 != 0;
        _item.finished = _tmpFinished;
        _item.timeZoneOffset = _cursor.getInt(_cursorIndexOfTimeZoneOffset);
        _item.timeZoneID = _cursor.getString(_cursorIndexOfTimeZoneID);
        _item.versionName = _cursor.getString(_cursorIndexOfVersionName);
        _item.versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.sourceCount = _cursor.getInt(_cursorIndexOfSourceCount);
        _item.collageMode = _cursor.getInt(_cursorIndexOfCollageMode);
        _item.recorderFrameRate = _cursor.getInt(_cursorIndexOfRecorderFrameRate);
        _item.dutyType = _cursor.getString(_cursorIndexOfDutyType);
        _item.packages = _cursor.getString(_cursorIndexOfPackages);
        _item.metadata = _cursor.getString(_cursorIndexOfMetadata);
        final boolean _tmpDidStartTripAutomatically;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfDidStartTripAutomatically);
        _tmpDidStartTripAutomatically = _tmp_6 != 0;
        _item.didStartTripAutomatically = _tmpDidStartTripAutomatically;
        _item.notificationToken = _cursor.getString(_cursorIndexOfNotificationToken);
        _item.ignitionId = _cursor.getString(_cursorIndexOfIgnitionId);
        _item.ignitionTripIndex = _cursor.getInt(_cursorIndexOfIgnitionTripIndex);
        _item.firstLocation = _tmpFirstLocation;
        _item.lastLocation = _tmpLastLocation;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * COUNT always yields exactly one row, so the 0 fallback below is only a guard. A null or
   * unknown ignition id gives 0, because ignition_id = NULL matches nothing.
   */
  @Override
  int getNumOfTripsForIgnition(final String ignitionId) {
    final String _sql = "select COUNT(trip.trip_id) from trip where ignition_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ignitionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ignitionId);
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

  @Override
  String getFleetIdForIgnition(final String ignitionId) {
    // limit 1 takes the fleet of whichever matching trip SQLite returns first. If trips of one
    // ignition carry different fleets, the answer is not tied to a particular trip.
    final String _sql = "select trip.fleet_id from trip where ignition_id = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ignitionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ignitionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        // No matching trip yields null instead of an empty string.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  String getAssetIdForIgnition(final String ignitionId) {
    // Same lookup shape as getFleetIdForIgnition, reading asset_id from the first matching trip.
    final String _sql = "select trip.asset_id from trip where ignition_id = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ignitionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ignitionId);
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
   * Reads the dvr column as an int and converts it to boolean. A missing trip and a trip with dvr
   * 0 both return false.
   */
  @Override
  boolean getDVRFlag(final String id) {
    final String _sql = "select dvr from trip where trip_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads every trip row with no filter, so memory use grows with the table size.
   */
  @Override
  List<Trip> getAllTrips() {
    final String _sql = "select * from trip";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfUpdateIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "update_index");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfClientDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_id");
      final int _cursorIndexOfAssetId = CursorUtil.getColumnIndexOrThrow(_cursor, "asset_id");
      final int _cursorIndexOfFleetId = CursorUtil.getColumnIndexOrThrow(_cursor, "fleet_id");
      final int _cursorIndexOfCameraType = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_type");
      final int _cursorIndexOfRidecamPlusPlan = CursorUtil.getColumnIndexOrThrow(_cursor, "ridecam_plus_plan");
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_id");
      final int _cursorIndexOfTripDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_distance");
      final int _cursorIndexOfTripStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_start_time");
      final int _cursorIndexOfTripStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_stop_time");
      final int _cursorIndexOfDvr = CursorUtil.getColumnIndexOrThrow(_cursor, "dvr");
      final int _cursorIndexOfEventCount = CursorUtil.getColumnIndexOrThrow(_cursor, "event_count");
      final int _cursorIndexOfEdvr = CursorUtil.getColumnIndexOrThrow(_cursor, "edvr");
      final int _cursorIndexOfTimeLapse = CursorUtil.getColumnIndexOrThrow(_cursor, "time_lapse");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfTimeZoneOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_offset");
      final int _cursorIndexOfTimeZoneID = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_id");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_id");
      final int _cursorIndexOfSourceCount = CursorUtil.getColumnIndexOrThrow(_cursor, "source_count");
      final int _cursorIndexOfCollageMode = CursorUtil.getColumnIndexOrThrow(_cursor, "collage_mode");
      final int _cursorIndexOfRecorderFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "recorder_frame_rate");
      final int _cursorIndexOfDutyType = CursorUtil.getColumnIndexOrThrow(_cursor, "duty_type");
      final int _cursorIndexOfPackages = CursorUtil.getColumnIndexOrThrow(_cursor, "packages");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfDidStartTripAutomatically = CursorUtil.getColumnIndexOrThrow(_cursor, "did_start_trip_automatically");
      final int _cursorIndexOfNotificationToken = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_token");
      final int _cursorIndexOfIgnitionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition_id");
      final int _cursorIndexOfIgnitionTripIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition_trip_index");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_latitude");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_speed");
      final int _cursorIndexOfHeading = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_bearing");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_altitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_accuracy");
      final int _cursorIndexOfHasSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_hasSpeed");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_timestamp");
      final int _cursorIndexOfLongitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_longitude");
      final int _cursorIndexOfLatitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_latitude");
      final int _cursorIndexOfSpeed_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_speed");
      final int _cursorIndexOfHeading_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_bearing");
      final int _cursorIndexOfAltitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_altitude");
      final int _cursorIndexOfAccuracy_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_accuracy");
      final int _cursorIndexOfHasSpeed_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_hasSpeed");
      final int _cursorIndexOfTimestamp_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_timestamp");
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Trip _item;
        _item = new Trip();
        final LMLocation _tmpFirstLocation;
        _tmpFirstLocation = new LMLocation();
        _tmpFirstLocation.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _tmpFirstLocation.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _tmpFirstLocation.speed = _cursor.getFloat(_cursorIndexOfSpeed);
        _tmpFirstLocation.bearing = _cursor.getFloat(_cursorIndexOfHeading);
        _tmpFirstLocation.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _tmpFirstLocation.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasSpeed);
        _tmpFirstLocation.hasSpeed = _tmp != 0;
        _tmpFirstLocation.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final LMLocation _tmpLastLocation;
        _tmpLastLocation = new LMLocation();
        _tmpLastLocation.longitude = _cursor.getDouble(_cursorIndexOfLongitude_1);
        _tmpLastLocation.latitude = _cursor.getDouble(_cursorIndexOfLatitude_1);
        _tmpLastLocation.speed = _cursor.getFloat(_cursorIndexOfSpeed_1);
        _tmpLastLocation.bearing = _cursor.getFloat(_cursorIndexOfHeading_1);
        _tmpLastLocation.altitude = _cursor.getDouble(_cursorIndexOfAltitude_1);
        _tmpLastLocation.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy_1);
        final boolean _tmpHasSpeed;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasSpeed_1);
        _tmpHasSpeed = _tmp_1 != 0;
        _tmpLastLocation.hasSpeed = _tmpHasSpeed;
        _tmpLastLocation.timestamp = _cursor.getLong(_cursorIndexOfTimestamp_1);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        _item.requestId = _cursor.getString(_cursorIndexOfRequestId);
        _item.updateIndex = _cursor.getInt(_cursorIndexOfUpdateIndex);
        _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.clientDeviceId = _cursor.getString(_cursorIndexOfClientDeviceId);
        _item.assetId = _cursor.getString(_cursorIndexOfAssetId);
        _item.fleetId = _cursor.getString(_cursorIndexOfFleetId);
        _item.cameraType = _cursor.getString(_cursorIndexOfCameraType);
        _item.ridecamPlusPlan = _cursor.getString(_cursorIndexOfRidecamPlusPlan);
        _item.driverId = _cursor.getString(_cursorIndexOfDriverId);
        _item.tripDistance = _cursor.getFloat(_cursorIndexOfTripDistance);
        _item.tripStartTime = _cursor.getLong(_cursorIndexOfTripStartTime);
        if (_cursor.isNull(_cursorIndexOfTripStopTime)) {
          _item.tripStopTime = null;
        } else {
          _item.tripStopTime = _cursor.getLong(_cursorIndexOfTripStopTime);
        }
        final boolean _tmpDvr;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDvr);
        _tmpDvr = _tmp_2 != 0;
        _item.dvr = _tmpDvr;
        _item.eventCount = _cursor.getInt(_cursorIndexOfEventCount);
        final boolean _tmpEdvr;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfEdvr);
        _tmpEdvr = _tmp_3 != 0;
        _item.edvr = _tmpEdvr;
        final boolean _tmpTimeLapse;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfTimeLapse);
        _tmpTimeLapse = _tmp_4 != 0;
        _item.timeLapse = _tmpTimeLapse;
        final boolean _tmpFinished;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfFinished);
        _tmpFinished = _tmp_5 != 0;
        _item.finished = _tmpFinished;
        _item.timeZoneOffset = _cursor.getInt(_cursorIndexOfTimeZoneOffset);
        _item.timeZoneID = _cursor.getString(_cursorIndexOfTimeZoneID);
        _item.versionName = _cursor.getString(_cursorIndexOfVersionName);
        _item.versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.sourceCount = _cursor.getInt(_cursorIndexOfSourceCount);
        _item.collageMode = _cursor.getInt(_cursorIndexOfCollageMode);
        _item.recorderFrameRate = _cursor.getInt(_cursorIndexOfRecorderFrameRate);
        _item.dutyType = _cursor.getString(_cursorIndexOfDutyType);
        _item.packages = _cursor.getString(_cursorIndexOfPackages);
        _item.metadata = _cursor.getString(_cursorIndexOfMetadata);
        final boolean _tmpDidStartTripAutomatically;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfDidStartTripAutomatically);
        _tmpDidStartTripAutomatically = _tmp_6 != 0;
        _item.didStartTripAutomatically = _tmpDidStartTripAutomatically;
        _item.notificationToken = _cursor.getString(_cursorIndexOfNotificationToken);
        _item.ignitionId = _cursor.getString(_cursorIndexOfIgnitionId);
        _item.ignitionTripIndex = _cursor.getInt(_cursorIndexOfIgnitionTripIndex);
        _item.firstLocation = _tmpFirstLocation;
        _item.lastLocation = _tmpLastLocation;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Both arguments must match by equality. A trip with a NULL fleet_id or driver_id is never
   * returned, and passing null for either argument yields an empty list.
   */
  @Override
  List<String> tripsForAccount(final String fleetId, final String driverId) {
    final String _sql = "select trip_id from trip where fleet_id = ?  and driver_id = ?";
    // Two argument slots: fleet id first, then driver id, in the order of the placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (fleetId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fleetId);
    }
    _argIndex = 2;
    if (driverId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, driverId);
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
   * A trip counts when its metadata row has should_upload 1 and upload_state not 2, and it is
   * either finished or was not started automatically. For example, an open trip with
   * did_start_trip_automatically 1 is left out until it is finished. The device filter applies to
   * trip.device_id.
   */
  @Override
  int numberOfTripsToUpload(final String id) {
    // The upload filters sit in the join condition instead of the where clause. With an inner join
    // this gives the same result: a trip lacking a matching metadata row is never counted.
    final String _sql = "select COUNT(trip.trip_id) from trip inner join trip_metadata on trip.trip_id = trip_metadata.id and trip_metadata.should_upload = 1 and trip_metadata.upload_state !=  2 and (trip.finished = 1 or trip.did_start_trip_automatically = 0) where (device_id = (?)) ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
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
   * Same rows as getAllTrips, returned as an array instead of a list.
   */
  @Override
  Trip[] getTrips() {
    final String _sql = "SELECT * FROM trip";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfUpdateIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "update_index");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfClientDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_id");
      final int _cursorIndexOfAssetId = CursorUtil.getColumnIndexOrThrow(_cursor, "asset_id");
      final int _cursorIndexOfFleetId = CursorUtil.getColumnIndexOrThrow(_cursor, "fleet_id");
      final int _cursorIndexOfCameraType = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_type");
      final int _cursorIndexOfRidecamPlusPlan = CursorUtil.getColumnIndexOrThrow(_cursor, "ridecam_plus_plan");
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_id");
      final int _cursorIndexOfTripDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_distance");
      final int _cursorIndexOfTripStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_start_time");
      final int _cursorIndexOfTripStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_stop_time");
      final int _cursorIndexOfDvr = CursorUtil.getColumnIndexOrThrow(_cursor, "dvr");
      final int _cursorIndexOfEventCount = CursorUtil.getColumnIndexOrThrow(_cursor, "event_count");
      final int _cursorIndexOfEdvr = CursorUtil.getColumnIndexOrThrow(_cursor, "edvr");
      final int _cursorIndexOfTimeLapse = CursorUtil.getColumnIndexOrThrow(_cursor, "time_lapse");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfTimeZoneOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_offset");
      final int _cursorIndexOfTimeZoneID = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_id");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_id");
      final int _cursorIndexOfSourceCount = CursorUtil.getColumnIndexOrThrow(_cursor, "source_count");
      final int _cursorIndexOfCollageMode = CursorUtil.getColumnIndexOrThrow(_cursor, "collage_mode");
      final int _cursorIndexOfRecorderFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "recorder_frame_rate");
      final int _cursorIndexOfDutyType = CursorUtil.getColumnIndexOrThrow(_cursor, "duty_type");
      final int _cursorIndexOfPackages = CursorUtil.getColumnIndexOrThrow(_cursor, "packages");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfDidStartTripAutomatically = CursorUtil.getColumnIndexOrThrow(_cursor, "did_start_trip_automatically");
      final int _cursorIndexOfNotificationToken = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_token");
      final int _cursorIndexOfIgnitionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition_id");
      final int _cursorIndexOfIgnitionTripIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition_trip_index");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_latitude");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_speed");
      final int _cursorIndexOfHeading = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_bearing");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_altitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_accuracy");
      final int _cursorIndexOfHasSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_hasSpeed");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_timestamp");
      final int _cursorIndexOfLongitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_longitude");
      final int _cursorIndexOfLatitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_latitude");
      final int _cursorIndexOfSpeed_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_speed");
      final int _cursorIndexOfHeading_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_bearing");
      final int _cursorIndexOfAltitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_altitude");
      final int _cursorIndexOfAccuracy_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_accuracy");
      final int _cursorIndexOfHasSpeed_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_hasSpeed");
      final int _cursorIndexOfTimestamp_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_timestamp");
      // The array length comes from the row count before iterating. _index then fills each slot
      // once per row in cursor order.
      final Trip[] _result = new Trip[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Trip _item;
        _item = new Trip();
        final LMLocation _tmpFirstLocation;
        _tmpFirstLocation = new LMLocation();
        _tmpFirstLocation.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _tmpFirstLocation.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _tmpFirstLocation.speed = _cursor.getFloat(_cursorIndexOfSpeed);
        _tmpFirstLocation.bearing = _cursor.getFloat(_cursorIndexOfHeading);
        _tmpFirstLocation.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _tmpFirstLocation.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasSpeed);
        _tmpFirstLocation.hasSpeed = _tmp != 0;
        _tmpFirstLocation.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final LMLocation _tmpLastLocation;
        _tmpLastLocation = new LMLocation();
        _tmpLastLocation.longitude = _cursor.getDouble(_cursorIndexOfLongitude_1);
        _tmpLastLocation.latitude = _cursor.getDouble(_cursorIndexOfLatitude_1);
        _tmpLastLocation.speed = _cursor.getFloat(_cursorIndexOfSpeed_1);
        _tmpLastLocation.bearing = _cursor.getFloat(_cursorIndexOfHeading_1);
        _tmpLastLocation.altitude = _cursor.getDouble(_cursorIndexOfAltitude_1);
        _tmpLastLocation.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy_1);
        final boolean _tmpHasSpeed;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasSpeed_1);
        _tmpHasSpeed = _tmp_1 != 0;
        _tmpLastLocation.hasSpeed = _tmpHasSpeed;
        _tmpLastLocation.timestamp = _cursor.getLong(_cursorIndexOfTimestamp_1);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        _item.requestId = _cursor.getString(_cursorIndexOfRequestId);
        _item.updateIndex = _cursor.getInt(_cursorIndexOfUpdateIndex);
        _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.clientDeviceId = _cursor.getString(_cursorIndexOfClientDeviceId);
        _item.assetId = _cursor.getString(_cursorIndexOfAssetId);
        _item.fleetId = _cursor.getString(_cursorIndexOfFleetId);
        _item.cameraType = _cursor.getString(_cursorIndexOfCameraType);
        _item.ridecamPlusPlan = _cursor.getString(_cursorIndexOfRidecamPlusPlan);
        _item.driverId = _cursor.getString(_cursorIndexOfDriverId);
        _item.tripDistance = _cursor.getFloat(_cursorIndexOfTripDistance);
        _item.tripStartTime = _cursor.getLong(_cursorIndexOfTripStartTime);
        if (_cursor.isNull(_cursorIndexOfTripStopTime)) {
          _item.tripStopTime = null;
        } else {
          _item.tripStopTime = _cursor.getLong(_cursorIndexOfTripStopTime);
        }
        final boolean _tmpDvr;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDvr);
        _tmpDvr = _tmp_2 != 0;
        _item.dvr = _tmpDvr;
        _item.eventCount = _cursor.getInt(_cursorIndexOfEventCount);
        final boolean _tmpEdvr;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfEdvr);
        _tmpEdvr = _tmp_3 != 0;
        _item.edvr = _tmpEdvr;
        final boolean _tmpTimeLapse;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfTimeLapse);
        _tmpTimeLapse = _tmp_4 != 0;
        _item.timeLapse = _tmpTimeLapse;
        final boolean _tmpFinished;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfFinished);
        _tmpFinished = _tmp_5 != 0;
        _item.finished = _tmpFinished;
        _item.timeZoneOffset = _cursor.getInt(_cursorIndexOfTimeZoneOffset);
        _item.timeZoneID = _cursor.getString(_cursorIndexOfTimeZoneID);
        _item.versionName = _cursor.getString(_cursorIndexOfVersionName);
        _item.versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.sourceCount = _cursor.getInt(_cursorIndexOfSourceCount);
        _item.collageMode = _cursor.getInt(_cursorIndexOfCollageMode);
        _item.recorderFrameRate = _cursor.getInt(_cursorIndexOfRecorderFrameRate);
        _item.dutyType = _cursor.getString(_cursorIndexOfDutyType);
        _item.packages = _cursor.getString(_cursorIndexOfPackages);
        _item.metadata = _cursor.getString(_cursorIndexOfMetadata);
        final boolean _tmpDidStartTripAutomatically;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfDidStartTripAutomatically);
        _tmpDidStartTripAutomatically = _tmp_6 != 0;
        _item.didStartTripAutomatically = _tmpDidStartTripAutomatically;
        _item.notificationToken = _cursor.getString(_cursorIndexOfNotificationToken);
        _item.ignitionId = _cursor.getString(_cursorIndexOfIgnitionId);
        _item.ignitionTripIndex = _cursor.getInt(_cursorIndexOfIgnitionTripIndex);
        _item.firstLocation = _tmpFirstLocation;
        _item.lastLocation = _tmpLastLocation;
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
   * Returns the trips linked through lm_file_info to any of the given file names. fileNameList
   * must not be null, because its size is read to build the statement.
   */
  @Override
  List<Trip> getTripsForFiles(final List<String> fileNameList) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // distinct collapses a trip that matches several of the listed files into one result row. For
    // example, a trip with two listed files appears once.
    _stringBuilder.append("select distinct ");
    _stringBuilder.append("trip.*");
    // Written as a left join, but the where clause tests lm_file_info.file_name. Trips with no
    // file row have NULL there, fail the IN test, and drop out as they would with an inner join.
    _stringBuilder.append(" from trip left join lm_file_info on trip.trip_id = lm_file_info.trip_id where lm_file_info.file_name in (");
    final int _inputSize = fileNameList.size();
    // One placeholder per list element, comma-separated. Three names produce "?,?,?", and the
    // statement is acquired with the same count so that every slot gets bound.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    // Binds each name in list order, starting at slot 1. A null element binds NULL, which never
    // matches inside IN.
    for (String _item : fileNameList) {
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
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfUpdateIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "update_index");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfClientDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_id");
      final int _cursorIndexOfAssetId = CursorUtil.getColumnIndexOrThrow(_cursor, "asset_id");
      final int _cursorIndexOfFleetId = CursorUtil.getColumnIndexOrThrow(_cursor, "fleet_id");
      final int _cursorIndexOfCameraType = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_type");
      final int _cursorIndexOfRidecamPlusPlan = CursorUtil.getColumnIndexOrThrow(_cursor, "ridecam_plus_plan");
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_id");
      final int _cursorIndexOfTripDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_distance");
      final int _cursorIndexOfTripStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_start_time");
      final int _cursorIndexOfTripStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_stop_time");
      final int _cursorIndexOfDvr = CursorUtil.getColumnIndexOrThrow(_cursor, "dvr");
      final int _cursorIndexOfEventCount = CursorUtil.getColumnIndexOrThrow(_cursor, "event_count");
      final int _cursorIndexOfEdvr = CursorUtil.getColumnIndexOrThrow(_cursor, "edvr");
      final int _cursorIndexOfTimeLapse = CursorUtil.getColumnIndexOrThrow(_cursor, "time_lapse");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfTimeZoneOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_offset");
      final int _cursorIndexOfTimeZoneID = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_id");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_id");
      final int _cursorIndexOfSourceCount = CursorUtil.getColumnIndexOrThrow(_cursor, "source_count");
      final int _cursorIndexOfCollageMode = CursorUtil.getColumnIndexOrThrow(_cursor, "collage_mode");
      final int _cursorIndexOfRecorderFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "recorder_frame_rate");
      final int _cursorIndexOfDutyType = CursorUtil.getColumnIndexOrThrow(_cursor, "duty_type");
      final int _cursorIndexOfPackages = CursorUtil.getColumnIndexOrThrow(_cursor, "packages");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfDidStartTripAutomatically = CursorUtil.getColumnIndexOrThrow(_cursor, "did_start_trip_automatically");
      final int _cursorIndexOfNotificationToken = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_token");
      final int _cursorIndexOfIgnitionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition_id");
      final int _cursorIndexOfIgnitionTripIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition_trip_index");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_latitude");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_speed");
      final int _cursorIndexOfHeading = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_bearing");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_altitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_accuracy");
      final int _cursorIndexOfHasSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_hasSpeed");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_timestamp");
      final int _cursorIndexOfLongitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_longitude");
      final int _cursorIndexOfLatitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_latitude");
      final int _cursorIndexOfSpeed_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_speed");
      final int _cursorIndexOfHeading_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_bearing");
      final int _cursorIndexOfAltitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_altitude");
      final int _cursorIndexOfAccuracy_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_accuracy");
      final int _cursorIndexOfHasSpeed_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_hasSpeed");
      final int _cursorIndexOfTimestamp_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_timestamp");
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Trip _item_1;
        _item_1 = new Trip();
        final LMLocation _tmpFirstLocation;
        _tmpFirstLocation = new LMLocation();
        _tmpFirstLocation.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _tmpFirstLocation.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _tmpFirstLocation.speed = _cursor.getFloat(_cursorIndexOfSpeed);
        _tmpFirstLocation.bearing = _cursor.getFloat(_cursorIndexOfHeading);
        _tmpFirstLocation.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _tmpFirstLocation.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasSpeed);
        _tmpFirstLocation.hasSpeed = _tmp != 0;
        _tmpFirstLocation.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final LMLocation _tmpLastLocation;
        _tmpLastLocation = new LMLocation();
        _tmpLastLocation.longitude = _cursor.getDouble(_cursorIndexOfLongitude_1);
        _tmpLastLocation.latitude = _cursor.getDouble(_cursorIndexOfLatitude_1);
        _tmpLastLocation.speed = _cursor.getFloat(_cursorIndexOfSpeed_1);
        _tmpLastLocation.bearing = _cursor.getFloat(_cursorIndexOfHeading_1);
        _tmpLastLocation.altitude = _cursor.getDouble(_cursorIndexOfAltitude_1);
        _tmpLastLocation.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy_1);
        final boolean _tmpHasSpeed;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasSpeed_1);
        _tmpHasSpeed = _tmp_1 != 0;
        _tmpLastLocation.hasSpeed = _tmpHasSpeed;
        _tmpLastLocation.timestamp = _cursor.getLong(_cursorIndexOfTimestamp_1);
        _item_1.tripId = _cursor.getString(_cursorIndexOfTripId);
        _item_1.requestId = _cursor.getString(_cursorIndexOfRequestId);
        _item_1.updateIndex = _cursor.getInt(_cursorIndexOfUpdateIndex);
        _item_1.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item_1.clientDeviceId = _cursor.getString(_cursorIndexOfClientDeviceId);
        _item_1.assetId = _cursor.getString(_cursorIndexOfAssetId);
        _item_1.fleetId = _cursor.getString(_cursorIndexOfFleetId);
        _item_1.cameraType = _cursor.getString(_cursorIndexOfCameraType);
        _item_1.ridecamPlusPlan = _cursor.getString(_cursorIndexOfRidecamPlusPlan);
        _item_1.driverId = _cursor.getString(_cursorIndexOfDriverId);
        _item_1.tripDistance = _cursor.getFloat(_cursorIndexOfTripDistance);
        _item_1.tripStartTime = _cursor.getLong(_cursorIndexOfTripStartTime);
        if (_cursor.isNull(_cursorIndexOfTripStopTime)) {
          _item_1.tripStopTime = null;
        } else {
          _item_1.tripStopTime = _cursor.getLong(_cursorIndexOfTripStopTime);
        }
        final boolean _tmpDvr;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDvr);
        _tmpDvr = _tmp_2 != 0;
        _item_1.dvr = _tmpDvr;
        _item_1.eventCount = _cursor.getInt(_cursorIndexOfEventCount);
        final boolean _tmpEdvr;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfEdvr);
        _tmpEdvr = _tmp_3 != 0;
        _item_1.edvr = _tmpEdvr;
        final boolean _tmpTimeLapse;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfTimeLapse);
        _tmpTimeLapse = _tmp_4 != 0;
        _item_1.timeLapse = _tmpTimeLapse;
        final boolean _tmpFinished;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfFinished);
        _tmpFinished = _tmp_5 != 0;
        _item_1.finished = _tmpFinished;
        _item_1.timeZoneOffset = _cursor.getInt(_cursorIndexOfTimeZoneOffset);
        _item_1.timeZoneID = _cursor.getString(_cursorIndexOfTimeZoneID);
        _item_1.versionName = _cursor.getString(_cursorIndexOfVersionName);
        _item_1.versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item_1.sourceCount = _cursor.getInt(_cursorIndexOfSourceCount);
        _item_1.collageMode = _cursor.getInt(_cursorIndexOfCollageMode);
        _item_1.recorderFrameRate = _cursor.getInt(_cursorIndexOfRecorderFrameRate);
        _item_1.dutyType = _cursor.getString(_cursorIndexOfDutyType);
        _item_1.packages = _cursor.getString(_cursorIndexOfPackages);
        _item_1.metadata = _cursor.getString(_cursorIndexOfMetadata);
        final boolean _tmpDidStartTripAutomatically;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfDidStartTripAutomatically);
        _tmpDidStartTripAutomatically = _tmp_6 != 0;
        _item_1.didStartTripAutomatically = _tmpDidStartTripAutomatically;
        _item_1.notificationToken = _cursor.getString(_cursorIndexOfNotificationToken);
        _item_1.ignitionId = _cursor.getString(_cursorIndexOfIgnitionId);
        _item_1.ignitionTripIndex = _cursor.getInt(_cursorIndexOfIgnitionTripIndex);
        _item_1.firstLocation = _tmpFirstLocation;
        _item_1.lastLocation = _tmpLastLocation;
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the subset of the given ids that already have a trip_metadata row, so callers can find
   * which trips still lack metadata. Ids without a row are simply absent from the result, and its
   * order follows the cursor, not the input array.
   */
  @Override
  List<String> tripsInTripMetadata(final String[] tripIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select id from trip_metadata where id in (");
    // The placeholder count follows the array length. A null array throws before any SQL is built.
    final int _inputSize = tripIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (String _item : tripIds) {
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
   * Returns a driver's trips in one fleet that have a metadata row and at least as many stored
   * events as event_count records. For example, a trip with event_count 5 is included with 5 or
   * more stored events and excluded with 4.
   */
  @Override
  List<Trip> getTripsWithStoredData(final String fleetId, final String driverId) {
    // The subquery is correlated: it counts events per candidate trip row. The inner join drops
    // trips that have no metadata row.
    final String _sql = "select trip.* from trip inner join trip_metadata    on trip.trip_id = trip_metadata.id where trip.fleet_id= ?    and trip.driver_id = ?    and trip.event_count <= (select Count(events.event_id) from events where events.trip_id = trip.trip_id)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (fleetId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fleetId);
    }
    _argIndex = 2;
    if (driverId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, driverId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfUpdateIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "update_index");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfClientDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_id");
      final int _cursorIndexOfAssetId = CursorUtil.getColumnIndexOrThrow(_cursor, "asset_id");
      final int _cursorIndexOfFleetId = CursorUtil.getColumnIndexOrThrow(_cursor, "fleet_id");
      final int _cursorIndexOfCameraType = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_type");
      final int _cursorIndexOfRidecamPlusPlan = CursorUtil.getColumnIndexOrThrow(_cursor, "ridecam_plus_plan");
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driver_id");
      final int _cursorIndexOfTripDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_distance");
      final int _cursorIndexOfTripStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_start_time");
      final int _cursorIndexOfTripStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_stop_time");
      final int _cursorIndexOfDvr = CursorUtil.getColumnIndexOrThrow(_cursor, "dvr");
      final int _cursorIndexOfEventCount = CursorUtil.getColumnIndexOrThrow(_cursor, "event_count");
      final int _cursorIndexOfEdvr = CursorUtil.getColumnIndexOrThrow(_cursor, "edvr");
      final int _cursorIndexOfTimeLapse = CursorUtil.getColumnIndexOrThrow(_cursor, "time_lapse");
      final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
      final int _cursorIndexOfTimeZoneOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_offset");
      final int _cursorIndexOfTimeZoneID = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_id");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_id");
      final int _cursorIndexOfSourceCount = CursorUtil.getColumnIndexOrThrow(_cursor, "source_count");
      final int _cursorIndexOfCollageMode = CursorUtil.getColumnIndexOrThrow(_cursor, "collage_mode");
      final int _cursorIndexOfRecorderFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "recorder_frame_rate");
      final int _cursorIndexOfDutyType = CursorUtil.getColumnIndexOrThrow(_cursor, "duty_type");
      final int _cursorIndexOfPackages = CursorUtil.getColumnIndexOrThrow(_cursor, "packages");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfDidStartTripAutomatically = CursorUtil.getColumnIndexOrThrow(_cursor, "did_start_trip_automatically");
      final int _cursorIndexOfNotificationToken = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_token");
      final int _cursorIndexOfIgnitionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition_id");
      final int _cursorIndexOfIgnitionTripIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition_trip_index");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_latitude");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_speed");
      final int _cursorIndexOfHeading = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_bearing");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_altitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_accuracy");
      final int _cursorIndexOfHasSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_hasSpeed");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_timestamp");
      final int _cursorIndexOfLongitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_longitude");
      final int _cursorIndexOfLatitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_latitude");
      final int _cursorIndexOfSpeed_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_speed");
      final int _cursorIndexOfHeading_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_bearing");
      final int _cursorIndexOfAltitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_altitude");
      final int _cursorIndexOfAccuracy_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_accuracy");
      final int _cursorIndexOfHasSpeed_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_hasSpeed");
      final int _cursorIndexOfTimestamp_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_timestamp");
      final List<Trip> _result = new ArrayList<Trip>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Trip _item;
        _item = new Trip();
        final LMLocation _tmpFirstLocation;
        _tmpFirstLocation = new LMLocation();
        _tmpFirstLocation.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _tmpFirstLocation.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _tmpFirstLocation.speed = _cursor.getFloat(_cursorIndexOfSpeed);
        _tmpFirstLocation.bearing = _cursor.getFloat(_cursorIndexOfHeading);
        _tmpFirstLocation.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _tmpFirstLocation.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasSpeed);
        _tmpFirstLocation.hasSpeed = _tmp != 0;
        _tmpFirstLocation.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final LMLocation _tmpLastLocation;
        _tmpLastLocation = new LMLocation();
        _tmpLastLocation.longitude = _cursor.getDouble(_cursorIndexOfLongitude_1);
        _tmpLastLocation.latitude = _cursor.getDouble(_cursorIndexOfLatitude_1);
        _tmpLastLocation.speed = _cursor.getFloat(_cursorIndexOfSpeed_1);
        _tmpLastLocation.bearing = _cursor.getFloat(_cursorIndexOfHeading_1);
        _tmpLastLocation.altitude = _cursor.getDouble(_cursorIndexOfAltitude_1);
        _tmpLastLocation.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy_1);
        final boolean _tmpHasSpeed;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasSpeed_1);
        _tmpHasSpeed = _tmp_1 != 0;
        _tmpLastLocation.hasSpeed = _tmpHasSpeed;
        _tmpLastLocation.timestamp = _cursor.getLong(_cursorIndexOfTimestamp_1);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        _item.requestId = _cursor.getString(_cursorIndexOfRequestId);
        _item.updateIndex = _cursor.getInt(_cursorIndexOfUpdateIndex);
        _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.clientDeviceId = _cursor.getString(_cursorIndexOfClientDeviceId);
        _item.assetId = _cursor.getString(_cursorIndexOfAssetId);
        _item.fleetId = _cursor.getString(_cursorIndexOfFleetId);
        _item.cameraType = _cursor.getString(_cursorIndexOfCameraType);
        _item.ridecamPlusPlan = _cursor.getString(_cursorIndexOfRidecamPlusPlan);
        _item.driverId = _cursor.getString(_cursorIndexOfDriverId);
        _item.tripDistance = _cursor.getFloat(_cursorIndexOfTripDistance);
        _item.tripStartTime = _cursor.getLong(_cursorIndexOfTripStartTime);
        if (_cursor.isNull(_cursorIndexOfTripStopTime)) {
          _item.tripStopTime = null;
        } else {
          _item.tripStopTime = _cursor.getLong(_cursorIndexOfTripStopTime);
        }
        final boolean _tmpDvr;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDvr);
        _tmpDvr = _tmp_2 != 0;
        _item.dvr = _tmpDvr;
        _item.eventCount = _cursor.getInt(_cursorIndexOfEventCount);
        final boolean _tmpEdvr;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfEdvr);
        _tmpEdvr = _tmp_3 != 0;
        _item.edvr = _tmpEdvr;
        final boolean _tmpTimeLapse;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfTimeLapse);
        _tmpTimeLapse = _tmp_4 != 0;
        _item.timeLapse = _tmpTimeLapse;
        final boolean _tmpFinished;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfFinished);
        _tmpFinished = _tmp_5 != 0;
        _item.finished = _tmpFinished;
        _item.timeZoneOffset = _cursor.getInt(_cursorIndexOfTimeZoneOffset);
        _item.timeZoneID = _cursor.getString(_cursorIndexOfTimeZoneID);
        _item.versionName = _cursor.getString(_cursorIndexOfVersionName);
        _item.versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.sourceCount = _cursor.getInt(_cursorIndexOfSourceCount);
        _item.collageMode = _cursor.getInt(_cursorIndexOfCollageMode);
        _item.recorderFrameRate = _cursor.getInt(_cursorIndexOfRecorderFrameRate);
        _item.dutyType = _cursor.getString(_cursorIndexOfDutyType);
        _item.packages = _cursor.getString(_cursorIndexOfPackages);
        _item.metadata = _cursor.getString(_cursorIndexOfMetadata);
        final boolean _tmpDidStartTripAutomatically;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfDidStartTripAutomatically);
        _tmpDidStartTripAutomatically = _tmp_6 != 0;
        _item.didStartTripAutomatically = _tmpDidStartTripAutomatically;
        _item.notificationToken = _cursor.getString(_cursorIndexOfNotificationToken);
        _item.ignitionId = _cursor.getString(_cursorIndexOfIgnitionId);
        _item.ignitionTripIndex = _cursor.getInt(_cursorIndexOfIgnitionTripIndex);
        _item.firstLocation = _tmpFirstLocation;
        _item.lastLocation = _tmpLastLocation;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Filters the given ids down to those whose metadata still has should_upload 1. Ids that have no
   * metadata row, or whose upload was cancelled, are left out.
   */
  @Override
  List<String> getToBeUpdatedTripIdList(final List<String> tripIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select id from trip_metadata where id in (");
    final int _inputSize = tripIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // The closing parenthesis and the should_upload filter are appended after the placeholders, so
    // the IN list stays separate from the extra condition.
    _stringBuilder.append(") and should_upload = 1");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (String _item : tripIds) {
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
   * Clears should_upload for every listed metadata id in one statement, leaving
   * should_upload_post_upload_stats unchanged, unlike cancelUploadingTrip.
   */
  @Override
  void cancelJustTheTripUpload(final List<String> finalTripIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("update trip_metadata set should_upload = 0 where id in (");
    final int _inputSize = finalTripIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled on each call because the placeholder count depends on the list size, so one shared
    // statement could not serve every call.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : finalTripIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Binding happens before the transaction starts. Only the execution runs inside it, so a
    // single UPDATE changes all listed rows or none.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets uploaded to 1 on every route_file_info row belonging to any listed trip, in one statement
   * and one transaction. Ids that match no rows are ignored.
   */
  @Override
  void markAllRouteFileFromTheseTripsAsUploaded(final List<String> finalTripIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("update route_file_info set uploaded = 1 where trip_id in (");
    final int _inputSize = finalTripIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : finalTripIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Marks all events of the listed trips as uploaded in one UPDATE. Events inserted later for the
   * same trips are not affected by this call, because the statement touches only rows that exist
   * when it runs.
   */
  @Override
  void markAllEventsFromTheseTripsAsUploaded(final List<String> finalTripIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("update events set uploaded = 1 where trip_id in (");
    final int _inputSize = finalTripIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : finalTripIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // As with the other list updates, a failure inside executeUpdateDelete leaves the transaction
    // without its success mark, so no event row changes.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
