/*
 * Finds the trips that are due for upload or for a retry. It runs one shared SQL filter over trip,
 * trip_metadata and failed_http_request in several shapes: counts, and ten-row fetches that turn
 * each row into a TripAndMetadata pair. Each filter query binds a single long threshold to both of
 * its placeholders, so one value is tested against both the next continuous-update time and the
 * next retry time. Every method takes a pooled RoomSQLiteQuery, runs it on the stored database and
 * reads the cursor. It then closes the cursor and releases the query in a finally block, on
 * success and on error alike. getMaxFileIndex separately reports the highest route file index
 * stored for one trip.
 */
package dalladex.lib;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state besides the database, so the methods don't depend on each other or on call order,
 * and each query blocks the calling thread until its cursor is read.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DataUploadServiceDao_Impl extends DataUploadServiceDao {
    // Database that every query below runs through; it also makes the transaction-thread check
    // before each query.
    private final RoomDatabase __db;

    // Takes the database that all of this class's queries run against.
    public DataUploadServiceDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        new DeleteTripStatement(__db);
        new DeleteTripMetadataStatement(__db);
        new DeleteFailedHttpRequestStatement(__db);
    }

    // Counts trips due for upload at forUploadThreshold, using the same filter as
    // countUploadableTrips. The trailing limit 1 applies to the single row that count() produces,
    // not to the rows being counted. The value returned is therefore the full count rather than
    // just 0 or 1, and callers should compare it with zero.
    @Override
    final int hasUploadableTrip(long forUploadThreshold) {
        // The inner join keeps only metadata with should_upload = 1 and upload_state 0 or 1. The
        // left join then picks at most the failure record keyed for the trip's state. A finished
        // trip matches request_id equal to its id. An unfinished trip in state 0 matches onGoing_
        // plus the id, and one in state 1 matches continuous_ plus the id. For trip T7 that key is
        // T7, onGoing_T7 or continuous_T7. A trip with no such record gets NULL failure columns.
        final String _sql = "select     count(trip.trip_id) from       trip inner join trip_metadata on         trip.trip_id = trip_metadata.id and        trip_metadata.should_upload = 1 and        (trip_metadata.upload_state =  1 or        trip_metadata.upload_state = 0) left join failed_http_request on  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) where ( ((trip_metadata.upload_state = 0) and ( (trip.finished = 1) or ( trip_metadata.should_do_continuous_update = 1 ) ) )  or ((trip_metadata.upload_state = 1) and ( (trip.finished = 1) or  ( trip_metadata.should_do_continuous_update = 1 and (((trip_metadata.next_update_time_stamp <= ?)    and (((select count(name) from route_file_info where trip_id = trip.trip_id and uploaded = 0 limit 1) > 0) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 50 limit 1) > 0))) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 100 limit 1) >0)))) )) and (failed_http_request.request_id is null or failed_http_request.next_attempt_timestamp <= ?)limit 1";
        // Two placeholders: the first is next_update_time_stamp <= ?, the second
        // next_attempt_timestamp <= ?; acquire returns a pooled query object that has to be
        // released when the method is done with it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // Placeholders are numbered from 1, as SQLite binding requires.
        int _argIndex = 1;
        // Both placeholders get the same threshold. Take a trip whose continuous update is due at
        // 1000 and whose failed request may retry at 1200. It passes with a threshold of 1200 but
        // not with 1100, because the retry time is still in the future.
        _statement.bindLong(_argIndex, forUploadThreshold);
        _argIndex = 2;
        _statement.bindLong(_argIndex, forUploadThreshold);
        // Room's guard against running this blocking query from a context inherited from a
        // suspending transaction; it throws instead of running.
        __db.assertNotSuspendingTransaction();
        // Runs the query with no cursor copy and no cancellation signal; the cursor stays open
        // until the finally block.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // A count() query yields one row even when nothing matches, and that row holds 0. The
            // else branch therefore covers only a cursor with no rows at all.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // The finally block runs whether the read succeeds or throws, so the cursor never
            // leaks.
            _cursor.close();
            // release hands the query object back to Room's pool for reuse, so it must not be
            // touched after this.
            _statement.release();
        }
    }

    // Counts trips that pass the upload filter under the retry-style final clause. As in
    // hasUploadableTrip, limit 1 trims only the single count row, so the result is the full count.
    @Override
    final int hasTripAwaitingRetry(long awaitingRetryThreshold) {
        // The final clause repeats the left join's matching condition before testing
        // next_attempt_timestamp. Any non-null failed_http_request.request_id comes from a row
        // that already met that condition. In effect a trip passes when it has no failure record,
        // or when its record's next_attempt_timestamp is at or before the threshold.
        final String _sql = "select     count(trip.trip_id) from       trip inner join trip_metadata on         trip.trip_id = trip_metadata.id and        trip_metadata.should_upload = 1 and        (trip_metadata.upload_state =  1 or        trip_metadata.upload_state = 0) left join failed_http_request on  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) where ( ((trip_metadata.upload_state = 0) and ( (trip.finished = 1) or ( trip_metadata.should_do_continuous_update = 1 ) ) )  or ((trip_metadata.upload_state = 1) and ( (trip.finished = 1) or  ( trip_metadata.should_do_continuous_update = 1 and (((trip_metadata.next_update_time_stamp <= ?)    and (((select count(name) from route_file_info where trip_id = trip.trip_id and uploaded = 0 limit 1) > 0) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 50 limit 1) > 0))) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 100 limit 1) >0)))) )) and (failed_http_request.request_id is null or (  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) and failed_http_request.next_attempt_timestamp <= ?))limit 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // One threshold fills both placeholders: the first gates continuous updates by
        // next_update_time_stamp, the second gates the retry time.
        _statement.bindLong(_argIndex, awaitingRetryThreshold);
        _argIndex = 2;
        _statement.bindLong(_argIndex, awaitingRetryThreshold);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // The select has one column, so index 0 is the count and no lookup by name is needed.
            if (_cursor.moveToFirst()) {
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

    // Returns how many trip rows pass the upload filter, with no limit clause. count(trip.trip_id)
    // is not distinct, so a trip matched by more than one failure row would count once per match.
    @Override
    final int countUploadableTrips(long forUploadThreshold) {
        // Rows are kept in three cases. The first is upload_state 0 with the trip finished or
        // continuous update on. The second is upload_state 1 with the trip finished. The third is
        // upload_state 1 with continuous update on and either of two conditions. One is
        // next_update_time_stamp at or before the threshold plus an un-uploaded route file or an
        // un-uploaded event of priority 50 or more. The other is an un-uploaded event of priority
        // 100 or more. An unfinished state-0 trip with continuous update off is never kept. The
        // last clause keeps rows with no failure record, or whose next_attempt_timestamp has come.
        final String _sql = "select     count(trip.trip_id) from       trip inner join trip_metadata on         trip.trip_id = trip_metadata.id and        trip_metadata.should_upload = 1 and        (trip_metadata.upload_state =  1 or        trip_metadata.upload_state = 0) left join failed_http_request on  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) where ( ((trip_metadata.upload_state = 0) and ( (trip.finished = 1) or ( trip_metadata.should_do_continuous_update = 1 ) ) )  or ((trip_metadata.upload_state = 1) and ( (trip.finished = 1) or  ( trip_metadata.should_do_continuous_update = 1 and (((trip_metadata.next_update_time_stamp <= ?)    and (((select count(name) from route_file_info where trip_id = trip.trip_id and uploaded = 0 limit 1) > 0) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 50 limit 1) > 0))) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 100 limit 1) >0)))) )) and (failed_http_request.request_id is null or failed_http_request.next_attempt_timestamp <= ?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // SQLite numbers each question mark separately, so the same threshold has to be bound to
        // both indexes.
        _statement.bindLong(_argIndex, forUploadThreshold);
        _argIndex = 2;
        _statement.bindLong(_argIndex, forUploadThreshold);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // count() never yields NULL, so getInt reads a real number here.
            if (_cursor.moveToFirst()) {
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

    // Counts trips using the retry-style final clause from hasTripAwaitingRetry, without a limit,
    // so the result is the number of passing rows.
    @Override
    final int countTripsAwaitingRetry(long awaitingRetryThreshold) {
        // Each priority subquery is a count(...) > 0 test with limit 1. That limit again applies
        // to the single count row, so each test checks whether at least one matching un-uploaded
        // event or route file exists for the trip.
        final String _sql = "select     count(trip.trip_id) from       trip inner join trip_metadata on         trip.trip_id = trip_metadata.id and        trip_metadata.should_upload = 1 and        (trip_metadata.upload_state =  1 or        trip_metadata.upload_state = 0) left join failed_http_request on  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) where ( ((trip_metadata.upload_state = 0) and ( (trip.finished = 1) or ( trip_metadata.should_do_continuous_update = 1 ) ) )  or ((trip_metadata.upload_state = 1) and ( (trip.finished = 1) or  ( trip_metadata.should_do_continuous_update = 1 and (((trip_metadata.next_update_time_stamp <= ?)    and (((select count(name) from route_file_info where trip_id = trip.trip_id and uploaded = 0 limit 1) > 0) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 50 limit 1) > 0))) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 100 limit 1) >0)))) )) and (failed_http_request.request_id is null or (  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) and failed_http_request.next_attempt_timestamp <= ?))";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Same threshold on both placeholders, as in the other filter queries.
        _statement.bindLong(_argIndex, awaitingRetryThreshold);
        _argIndex = 2;
        _statement.bindLong(_argIndex, awaitingRetryThreshold);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                // Reads the single aggregate column; a trip that fails the filter adds nothing to
                // it.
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

    // Fetches up to ten trips that pass the upload filter, each paired with its metadata, in
    // cursor order. The query has no order by, so when more than ten match, SQLite decides which
    // ten come back. The returned list is empty when nothing is due and is never null.
    @Override
    final List<TripAndMetadata> getUploadableTrips(long forUploadThreshold) {
        // Worked example: trip T1 is unfinished, in upload_state 1, with continuous update on,
        // next_update_time_stamp 1000, one un-uploaded event of priority 60 and no failure row.
        // With threshold 1500, 1000 <= 1500 holds and the priority-60 event meets the >= 50 test,
        // so T1 is returned. With threshold 900 the time test fails, and T1 returns only if it has
        // an un-uploaded event of priority 100 or more. A continuous_T1 failure row with
        // next_attempt_timestamp 2000 would exclude it at 1500.
        final String _sql = "select      trip.*, trip_metadata.* from       trip inner join trip_metadata on         trip.trip_id = trip_metadata.id and        trip_metadata.should_upload = 1 and        (trip_metadata.upload_state =  1 or        trip_metadata.upload_state = 0) left join failed_http_request on  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) where ( ((trip_metadata.upload_state = 0) and ( (trip.finished = 1) or ( trip_metadata.should_do_continuous_update = 1 ) ) )  or ((trip_metadata.upload_state = 1) and ( (trip.finished = 1) or  ( trip_metadata.should_do_continuous_update = 1 and (((trip_metadata.next_update_time_stamp <= ?)    and (((select count(name) from route_file_info where trip_id = trip.trip_id and uploaded = 0 limit 1) > 0) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 50 limit 1) > 0))) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 100 limit 1) >0)))) )) and (failed_http_request.request_id is null or failed_http_request.next_attempt_timestamp <= ?)limit 10";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, forUploadThreshold);
        _argIndex = 2;
        _statement.bindLong(_argIndex, forUploadThreshold);
        __db.assertNotSuspendingTransaction();
        // Every row is copied into objects before the finally block closes the cursor, so the
        // returned list holds no reference to the cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name once per call, before the loop. getColumnIndexOrThrow
            // throws if a column is missing, so renaming a column in trip or trip_metadata makes
            // this method fail at run time instead of reading a wrong index.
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
            // The version_id column feeds the versionCode field.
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
            // The first_location_* and last_location_* columns are flattened into the trip row and
            // rebuilt below into two LMLocation objects.
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_longitude");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_latitude");
            final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_speed");
            final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_bearing");
            final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_altitude");
            final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_accuracy");
            final int _cursorIndexOfHasSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_hasSpeed");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_timestamp");
            final int _cursorIndexOfLongitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_longitude");
            final int _cursorIndexOfLatitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_latitude");
            final int _cursorIndexOfSpeed_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_speed");
            final int _cursorIndexOfBearing_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_bearing");
            final int _cursorIndexOfAltitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_altitude");
            final int _cursorIndexOfAccuracy_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_accuracy");
            final int _cursorIndexOfHasSpeed_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_hasSpeed");
            final int _cursorIndexOfTimestamp_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_timestamp");
            // From here the indexes refer to trip_metadata columns. id is the key the join equates
            // with trip.trip_id, and timestamp is the metadata's own timestamp, not a location
            // timestamp.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUploadedDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_device_id");
            final int _cursorIndexOfShouldUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "should_upload");
            final int _cursorIndexOfShouldUploadPostUploadStats = CursorUtil.getColumnIndexOrThrow(_cursor, "should_upload_post_upload_stats");
            final int _cursorIndexOfShouldDoContinuousUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "should_do_continuous_update");
            final int _cursorIndexOfEventAttributesDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "events_attributes_deleted");
            final int _cursorIndexOfTimestamp_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
            final int _cursorIndexOfNextUpdateTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "next_update_time_stamp");
            final int _cursorIndexOfIsUploadStatsDone = CursorUtil.getColumnIndexOrThrow(_cursor, "is_upload_stats_done");
            // Pre-sizes the list to the row count, which the limit keeps at ten or fewer.
            final List<TripAndMetadata> _result = new ArrayList<TripAndMetadata>(_cursor.getCount());
            // The cursor starts before the first row, so an empty result skips the loop and
            // returns an empty list.
            while (_cursor.moveToNext()) {
                final Trip _tmpTrip;
                // A Trip is built when at least one of its columns is non-null. The inner join
                // needs trip.trip_id to equal a metadata id, and SQL equality is never true for
                // NULL. So in rows from this query trip_id is never NULL and _tmpTrip is never
                // null.
                if (! (_cursor.isNull(_cursorIndexOfTripId) && _cursor.isNull(_cursorIndexOfRequestId) && _cursor.isNull(_cursorIndexOfUpdateIndex) && _cursor.isNull(_cursorIndexOfDeviceId) && _cursor.isNull(_cursorIndexOfClientDeviceId) && _cursor.isNull(_cursorIndexOfAssetId) && _cursor.isNull(_cursorIndexOfFleetId) && _cursor.isNull(_cursorIndexOfCameraType) && _cursor.isNull(_cursorIndexOfRidecamPlusPlan) && _cursor.isNull(_cursorIndexOfDriverId) && _cursor.isNull(_cursorIndexOfTripDistance) && _cursor.isNull(_cursorIndexOfTripStartTime) && _cursor.isNull(_cursorIndexOfTripStopTime) && _cursor.isNull(_cursorIndexOfDvr) && _cursor.isNull(_cursorIndexOfEventCount) && _cursor.isNull(_cursorIndexOfEdvr) && _cursor.isNull(_cursorIndexOfTimeLapse) && _cursor.isNull(_cursorIndexOfFinished) && _cursor.isNull(_cursorIndexOfTimeZoneOffset) && _cursor.isNull(_cursorIndexOfTimeZoneID) && _cursor.isNull(_cursorIndexOfVersionName) && _cursor.isNull(_cursorIndexOfVersionCode) && _cursor.isNull(_cursorIndexOfSourceCount) && _cursor.isNull(_cursorIndexOfCollageMode) && _cursor.isNull(_cursorIndexOfRecorderFrameRate) && _cursor.isNull(_cursorIndexOfDutyType) && _cursor.isNull(_cursorIndexOfPackages) && _cursor.isNull(_cursorIndexOfMetadata) && _cursor.isNull(_cursorIndexOfDidStartTripAutomatically) && _cursor.isNull(_cursorIndexOfNotificationToken) && _cursor.isNull(_cursorIndexOfIgnitionId) && _cursor.isNull(_cursorIndexOfIgnitionTripIndex) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfSpeed) && _cursor.isNull(_cursorIndexOfBearing) && _cursor.isNull(_cursorIndexOfAltitude) && _cursor.isNull(_cursorIndexOfAccuracy) && _cursor.isNull(_cursorIndexOfHasSpeed) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfLongitude_1) && _cursor.isNull(_cursorIndexOfLatitude_1) && _cursor.isNull(_cursorIndexOfSpeed_1) && _cursor.isNull(_cursorIndexOfBearing_1) && _cursor.isNull(_cursorIndexOfAltitude_1) && _cursor.isNull(_cursorIndexOfAccuracy_1) && _cursor.isNull(_cursorIndexOfHasSpeed_1) && _cursor.isNull(_cursorIndexOfTimestamp_1))) {
                    // Both locations are created whenever the trip is, even if all their columns
                    // are NULL. NULL values then come through getDouble, getFloat and getLong, and
                    // the cursor decides what those return for NULL.
                    final LMLocation _tmpFirstLocation;
                    _tmpFirstLocation = new LMLocation();
                    _tmpFirstLocation.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                    _tmpFirstLocation.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                    _tmpFirstLocation.speed = _cursor.getFloat(_cursorIndexOfSpeed);
                    _tmpFirstLocation.bearing = _cursor.getFloat(_cursorIndexOfBearing);
                    _tmpFirstLocation.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
                    _tmpFirstLocation.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
                    final int _tmp;
                    // hasSpeed is stored as an integer; any non-zero value reads as true.
                    _tmp = _cursor.getInt(_cursorIndexOfHasSpeed);
                    _tmpFirstLocation.hasSpeed = _tmp != 0;
                    _tmpFirstLocation.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                    final LMLocation _tmpLastLocation;
                    _tmpLastLocation = new LMLocation();
                    _tmpLastLocation.longitude = _cursor.getDouble(_cursorIndexOfLongitude_1);
                    _tmpLastLocation.latitude = _cursor.getDouble(_cursorIndexOfLatitude_1);
                    _tmpLastLocation.speed = _cursor.getFloat(_cursorIndexOfSpeed_1);
                    _tmpLastLocation.bearing = _cursor.getFloat(_cursorIndexOfBearing_1);
                    _tmpLastLocation.altitude = _cursor.getDouble(_cursorIndexOfAltitude_1);
                    _tmpLastLocation.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy_1);
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfHasSpeed_1);
                    _tmpLastLocation.hasSpeed = _tmp_1 != 0;
                    _tmpLastLocation.timestamp = _cursor.getLong(_cursorIndexOfTimestamp_1);
                    // Trip is filled field by field. Primitive fields have no null state, so a
                    // NULL in those columns comes back as whatever the cursor getter returns, not
                    // as null.
                    _tmpTrip = new Trip();
                    _tmpTrip.tripId = _cursor.getString(_cursorIndexOfTripId);
                    _tmpTrip.requestId = _cursor.getString(_cursorIndexOfRequestId);
                    _tmpTrip.updateIndex = _cursor.getInt(_cursorIndexOfUpdateIndex);
                    _tmpTrip.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
                    _tmpTrip.clientDeviceId = _cursor.getString(_cursorIndexOfClientDeviceId);
                    _tmpTrip.assetId = _cursor.getString(_cursorIndexOfAssetId);
                    _tmpTrip.fleetId = _cursor.getString(_cursorIndexOfFleetId);
                    _tmpTrip.cameraType = _cursor.getString(_cursorIndexOfCameraType);
                    _tmpTrip.ridecamPlusPlan = _cursor.getString(_cursorIndexOfRidecamPlusPlan);
                    _tmpTrip.driverId = _cursor.getString(_cursorIndexOfDriverId);
                    _tmpTrip.tripDistance = _cursor.getFloat(_cursorIndexOfTripDistance);
                    _tmpTrip.tripStartTime = _cursor.getLong(_cursorIndexOfTripStartTime);
                    // The stop time is checked explicitly so that a NULL stays null instead of
                    // becoming a number.
                    if (_cursor.isNull(_cursorIndexOfTripStopTime)) {
                        _tmpTrip.tripStopTime = null;
                    } else {
                        _tmpTrip.tripStopTime = _cursor.getLong(_cursorIndexOfTripStopTime);
                    }
                    final int _tmp_2;
                    // dvr, edvr, timeLapse, finished and didStartTripAutomatically are integer
                    // flags, turned into booleans by comparing with zero, so 2 or -1 read as true
                    // just like 1.
                    _tmp_2 = _cursor.getInt(_cursorIndexOfDvr);
                    _tmpTrip.dvr = _tmp_2 != 0;
                    _tmpTrip.eventCount = _cursor.getInt(_cursorIndexOfEventCount);
                    final int _tmp_3;
                    _tmp_3 = _cursor.getInt(_cursorIndexOfEdvr);
                    _tmpTrip.edvr = _tmp_3 != 0;
                    final int _tmp_4;
                    _tmp_4 = _cursor.getInt(_cursorIndexOfTimeLapse);
                    _tmpTrip.timeLapse = _tmp_4 != 0;
                    final int _tmp_5;
                    // This is the same column the SQL compares with 1 and 0 when choosing the
                    // failure-row key. A stored value such as 2 would become true here but would
                    // match neither SQL branch, so no failure record would be joined for that
                    // trip.
                    _tmp_5 = _cursor.getInt(_cursorIndexOfFinished);
                    _tmpTrip.finished = _tmp_5 != 0;
                    _tmpTrip.timeZoneOffset = _cursor.getInt(_cursorIndexOfTimeZoneOffset);
                    _tmpTrip.timeZoneID = _cursor.getString(_cursorIndexOfTimeZoneID);
                    _tmpTrip.versionName = _cursor.getString(_cursorIndexOfVersionName);
                    _tmpTrip.versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
                    _tmpTrip.sourceCount = _cursor.getInt(_cursorIndexOfSourceCount);
                    _tmpTrip.collageMode = _cursor.getInt(_cursorIndexOfCollageMode);
                    _tmpTrip.recorderFrameRate = _cursor.getInt(_cursorIndexOfRecorderFrameRate);
                    _tmpTrip.dutyType = _cursor.getString(_cursorIndexOfDutyType);
                    _tmpTrip.packages = _cursor.getString(_cursorIndexOfPackages);
                    _tmpTrip.metadata = _cursor.getString(_cursorIndexOfMetadata);
                    final int _tmp_6;
                    _tmp_6 = _cursor.getInt(_cursorIndexOfDidStartTripAutomatically);
                    _tmpTrip.didStartTripAutomatically = _tmp_6 != 0;
                    _tmpTrip.notificationToken = _cursor.getString(_cursorIndexOfNotificationToken);
                    _tmpTrip.ignitionId = _cursor.getString(_cursorIndexOfIgnitionId);
                    _tmpTrip.ignitionTripIndex = _cursor.getInt(_cursorIndexOfIgnitionTripIndex);
                    _tmpTrip.firstLocation = _tmpFirstLocation;
                    _tmpTrip.lastLocation = _tmpLastLocation;
                } else {
                    _tmpTrip = null;
                }
                final TripMetadata _tmpTripMetadata;
                // Metadata follows the same all-null rule. The join requires id to match a
                // trip_id, so id is never NULL here and metadata is always built. The query also
                // fixes should_upload at 1 and upload_state at 0 or 1 for every row.
                if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfUploadedDeviceId) && _cursor.isNull(_cursorIndexOfShouldUpload) && _cursor.isNull(_cursorIndexOfShouldUploadPostUploadStats) && _cursor.isNull(_cursorIndexOfShouldDoContinuousUpdate) && _cursor.isNull(_cursorIndexOfEventAttributesDeleted) && _cursor.isNull(_cursorIndexOfTimestamp_2) && _cursor.isNull(_cursorIndexOfUploadState) && _cursor.isNull(_cursorIndexOfNextUpdateTimeStamp) && _cursor.isNull(_cursorIndexOfIsUploadStatsDone))) {
                    final String _tmpId;
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                    final boolean _tmpShouldUpload;
                    final int _tmp_7;
                    _tmp_7 = _cursor.getInt(_cursorIndexOfShouldUpload);
                    _tmpShouldUpload = _tmp_7 != 0;
                    final boolean _tmpShouldDoContinuousUpdate;
                    final int _tmp_8;
                    _tmp_8 = _cursor.getInt(_cursorIndexOfShouldDoContinuousUpdate);
                    _tmpShouldDoContinuousUpdate = _tmp_8 != 0;
                    // The constructor takes id and the two flags; the remaining fields are
                    // assigned afterwards.
                    _tmpTripMetadata = new TripMetadata(_tmpId,_tmpShouldUpload,_tmpShouldDoContinuousUpdate);
                    _tmpTripMetadata.uploadedDeviceId = _cursor.getString(_cursorIndexOfUploadedDeviceId);
                    final int _tmp_9;
                    _tmp_9 = _cursor.getInt(_cursorIndexOfShouldUploadPostUploadStats);
                    _tmpTripMetadata.shouldUploadPostUploadStats = _tmp_9 != 0;
                    final int _tmp_10;
                    _tmp_10 = _cursor.getInt(_cursorIndexOfEventAttributesDeleted);
                    _tmpTripMetadata.events_attributes_deleted = _tmp_10 != 0;
                    // The metadata timestamp is nullable and stays null when the column is NULL.
                    if (_cursor.isNull(_cursorIndexOfTimestamp_2)) {
                        _tmpTripMetadata.timestamp = null;
                    } else {
                        _tmpTripMetadata.timestamp = _cursor.getLong(_cursorIndexOfTimestamp_2);
                    }
                    // From this query uploadState is always 0 or 1.
                    _tmpTripMetadata.uploadState = _cursor.getInt(_cursorIndexOfUploadState);
                    // This is the value the first placeholder was compared with, and that
                    // comparison only counts for state-1 trips with continuous update on.
                    _tmpTripMetadata.nextUpdateTimeStamp = _cursor.getLong(_cursorIndexOfNextUpdateTimeStamp);
                    final int _tmp_11;
                    _tmp_11 = _cursor.getInt(_cursorIndexOfIsUploadStatsDone);
                    _tmpTripMetadata.isUploadStatsDone = _tmp_11 != 0;
                } else {
                    _tmpTripMetadata = null;
                }
                // Each cursor row yields exactly one pair, appended in cursor order.
                final TripAndMetadata _item = new TripAndMetadata();
                _item.trip = _tmpTrip;
                _item.tripMetadata = _tmpTripMetadata;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Works like getUploadableTrips but uses the retry-style final clause from
    // hasTripAwaitingRetry. It returns up to ten TripAndMetadata pairs with the same column
    // mapping.
    @Override
    final List<TripAndMetadata> getTripsAwaitingRetry(long awaitingRetryThreshold) {
        // The retry clause is tested against the failure row that the left join picked. With
        // threshold 500, a record whose next_attempt_timestamp is 400 lets the trip through, while
        // one at 600 drops it. Limit 10 caps each call, and no order by fixes which rows come
        // first.
        final String _sql = "select      trip.*, trip_metadata.* from       trip inner join trip_metadata on         trip.trip_id = trip_metadata.id and        trip_metadata.should_upload = 1 and        (trip_metadata.upload_state =  1 or        trip_metadata.upload_state = 0) left join failed_http_request on  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) where ( ((trip_metadata.upload_state = 0) and ( (trip.finished = 1) or ( trip_metadata.should_do_continuous_update = 1 ) ) )  or ((trip_metadata.upload_state = 1) and ( (trip.finished = 1) or  ( trip_metadata.should_do_continuous_update = 1 and (((trip_metadata.next_update_time_stamp <= ?)    and (((select count(name) from route_file_info where trip_id = trip.trip_id and uploaded = 0 limit 1) > 0) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 50 limit 1) > 0))) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 100 limit 1) >0)))) )) and (failed_http_request.request_id is null or (  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) and failed_http_request.next_attempt_timestamp <= ?))limit 10";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, awaitingRetryThreshold);
        _argIndex = 2;
        // Both placeholders take awaitingRetryThreshold, so the continuous-update due time and the
        // retry time are judged against the same moment.
        _statement.bindLong(_argIndex, awaitingRetryThreshold);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Both fetch methods select trip.* and trip_metadata.*, so any schema change has to
            // keep every one of these column names.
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
            final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_bearing");
            final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_altitude");
            final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_accuracy");
            final int _cursorIndexOfHasSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_hasSpeed");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_location_timestamp");
            final int _cursorIndexOfLongitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_longitude");
            final int _cursorIndexOfLatitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_latitude");
            final int _cursorIndexOfSpeed_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_speed");
            final int _cursorIndexOfBearing_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_bearing");
            final int _cursorIndexOfAltitude_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_altitude");
            final int _cursorIndexOfAccuracy_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_accuracy");
            final int _cursorIndexOfHasSpeed_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_hasSpeed");
            final int _cursorIndexOfTimestamp_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "last_location_timestamp");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUploadedDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_device_id");
            final int _cursorIndexOfShouldUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "should_upload");
            final int _cursorIndexOfShouldUploadPostUploadStats = CursorUtil.getColumnIndexOrThrow(_cursor, "should_upload_post_upload_stats");
            final int _cursorIndexOfShouldDoContinuousUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "should_do_continuous_update");
            final int _cursorIndexOfEventAttributesDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "events_attributes_deleted");
            final int _cursorIndexOfTimestamp_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
            final int _cursorIndexOfNextUpdateTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "next_update_time_stamp");
            final int _cursorIndexOfIsUploadStatsDone = CursorUtil.getColumnIndexOrThrow(_cursor, "is_upload_stats_done");
            // Sized from the cursor's row count, so the list never needs to grow.
            final List<TripAndMetadata> _result = new ArrayList<TripAndMetadata>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Trip _tmpTrip;
                // Same all-null rule as getUploadableTrips; the inner join keeps trip_id non-null,
                // so a Trip is always built.
                if (! (_cursor.isNull(_cursorIndexOfTripId) && _cursor.isNull(_cursorIndexOfRequestId) && _cursor.isNull(_cursorIndexOfUpdateIndex) && _cursor.isNull(_cursorIndexOfDeviceId) && _cursor.isNull(_cursorIndexOfClientDeviceId) && _cursor.isNull(_cursorIndexOfAssetId) && _cursor.isNull(_cursorIndexOfFleetId) && _cursor.isNull(_cursorIndexOfCameraType) && _cursor.isNull(_cursorIndexOfRidecamPlusPlan) && _cursor.isNull(_cursorIndexOfDriverId) && _cursor.isNull(_cursorIndexOfTripDistance) && _cursor.isNull(_cursorIndexOfTripStartTime) && _cursor.isNull(_cursorIndexOfTripStopTime) && _cursor.isNull(_cursorIndexOfDvr) && _cursor.isNull(_cursorIndexOfEventCount) && _cursor.isNull(_cursorIndexOfEdvr) && _cursor.isNull(_cursorIndexOfTimeLapse) && _cursor.isNull(_cursorIndexOfFinished) && _cursor.isNull(_cursorIndexOfTimeZoneOffset) && _cursor.isNull(_cursorIndexOfTimeZoneID) && _cursor.isNull(_cursorIndexOfVersionName) && _cursor.isNull(_cursorIndexOfVersionCode) && _cursor.isNull(_cursorIndexOfSourceCount) && _cursor.isNull(_cursorIndexOfCollageMode) && _cursor.isNull(_cursorIndexOfRecorderFrameRate) && _cursor.isNull(_cursorIndexOfDutyType) && _cursor.isNull(_cursorIndexOfPackages) && _cursor.isNull(_cursorIndexOfMetadata) && _cursor.isNull(_cursorIndexOfDidStartTripAutomatically) && _cursor.isNull(_cursorIndexOfNotificationToken) && _cursor.isNull(_cursorIndexOfIgnitionId) && _cursor.isNull(_cursorIndexOfIgnitionTripIndex) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfSpeed) && _cursor.isNull(_cursorIndexOfBearing) && _cursor.isNull(_cursorIndexOfAltitude) && _cursor.isNull(_cursorIndexOfAccuracy) && _cursor.isNull(_cursorIndexOfHasSpeed) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfLongitude_1) && _cursor.isNull(_cursorIndexOfLatitude_1) && _cursor.isNull(_cursorIndexOfSpeed_1) && _cursor.isNull(_cursorIndexOfBearing_1) && _cursor.isNull(_cursorIndexOfAltitude_1) && _cursor.isNull(_cursorIndexOfAccuracy_1) && _cursor.isNull(_cursorIndexOfHasSpeed_1) && _cursor.isNull(_cursorIndexOfTimestamp_1))) {
                    // The locations are built unconditionally inside this branch, so firstLocation
                    // and lastLocation are never null on a returned trip.
                    final LMLocation _tmpFirstLocation;
                    _tmpFirstLocation = new LMLocation();
                    _tmpFirstLocation.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                    _tmpFirstLocation.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                    _tmpFirstLocation.speed = _cursor.getFloat(_cursorIndexOfSpeed);
                    _tmpFirstLocation.bearing = _cursor.getFloat(_cursorIndexOfBearing);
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
                    _tmpLastLocation.bearing = _cursor.getFloat(_cursorIndexOfBearing_1);
                    _tmpLastLocation.altitude = _cursor.getDouble(_cursorIndexOfAltitude_1);
                    _tmpLastLocation.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy_1);
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfHasSpeed_1);
                    _tmpLastLocation.hasSpeed = _tmp_1 != 0;
                    _tmpLastLocation.timestamp = _cursor.getLong(_cursorIndexOfTimestamp_1);
                    _tmpTrip = new Trip();
                    _tmpTrip.tripId = _cursor.getString(_cursorIndexOfTripId);
                    _tmpTrip.requestId = _cursor.getString(_cursorIndexOfRequestId);
                    _tmpTrip.updateIndex = _cursor.getInt(_cursorIndexOfUpdateIndex);
                    _tmpTrip.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
                    _tmpTrip.clientDeviceId = _cursor.getString(_cursorIndexOfClientDeviceId);
                    _tmpTrip.assetId = _cursor.getString(_cursorIndexOfAssetId);
                    _tmpTrip.fleetId = _cursor.getString(_cursorIndexOfFleetId);
                    _tmpTrip.cameraType = _cursor.getString(_cursorIndexOfCameraType);
                    _tmpTrip.ridecamPlusPlan = _cursor.getString(_cursorIndexOfRidecamPlusPlan);
                    _tmpTrip.driverId = _cursor.getString(_cursorIndexOfDriverId);
                    _tmpTrip.tripDistance = _cursor.getFloat(_cursorIndexOfTripDistance);
                    _tmpTrip.tripStartTime = _cursor.getLong(_cursorIndexOfTripStartTime);
                    // A NULL stop time is kept as null rather than read as a number.
                    if (_cursor.isNull(_cursorIndexOfTripStopTime)) {
                        _tmpTrip.tripStopTime = null;
                    } else {
                        _tmpTrip.tripStopTime = _cursor.getLong(_cursorIndexOfTripStopTime);
                    }
                    final int _tmp_2;
                    _tmp_2 = _cursor.getInt(_cursorIndexOfDvr);
                    _tmpTrip.dvr = _tmp_2 != 0;
                    _tmpTrip.eventCount = _cursor.getInt(_cursorIndexOfEventCount);
                    final int _tmp_3;
                    _tmp_3 = _cursor.getInt(_cursorIndexOfEdvr);
                    _tmpTrip.edvr = _tmp_3 != 0;
                    final int _tmp_4;
                    _tmp_4 = _cursor.getInt(_cursorIndexOfTimeLapse);
                    _tmpTrip.timeLapse = _tmp_4 != 0;
                    final int _tmp_5;
                    // Any non-zero value reads as finished, although the SQL only recognises 1 and
                    // 0.
                    _tmp_5 = _cursor.getInt(_cursorIndexOfFinished);
                    _tmpTrip.finished = _tmp_5 != 0;
                    _tmpTrip.timeZoneOffset = _cursor.getInt(_cursorIndexOfTimeZoneOffset);
                    _tmpTrip.timeZoneID = _cursor.getString(_cursorIndexOfTimeZoneID);
                    _tmpTrip.versionName = _cursor.getString(_cursorIndexOfVersionName);
                    _tmpTrip.versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
                    _tmpTrip.sourceCount = _cursor.getInt(_cursorIndexOfSourceCount);
                    _tmpTrip.collageMode = _cursor.getInt(_cursorIndexOfCollageMode);
                    _tmpTrip.recorderFrameRate = _cursor.getInt(_cursorIndexOfRecorderFrameRate);
                    _tmpTrip.dutyType = _cursor.getString(_cursorIndexOfDutyType);
                    _tmpTrip.packages = _cursor.getString(_cursorIndexOfPackages);
                    _tmpTrip.metadata = _cursor.getString(_cursorIndexOfMetadata);
                    final int _tmp_6;
                    _tmp_6 = _cursor.getInt(_cursorIndexOfDidStartTripAutomatically);
                    _tmpTrip.didStartTripAutomatically = _tmp_6 != 0;
                    _tmpTrip.notificationToken = _cursor.getString(_cursorIndexOfNotificationToken);
                    _tmpTrip.ignitionId = _cursor.getString(_cursorIndexOfIgnitionId);
                    _tmpTrip.ignitionTripIndex = _cursor.getInt(_cursorIndexOfIgnitionTripIndex);
                    _tmpTrip.firstLocation = _tmpFirstLocation;
                    _tmpTrip.lastLocation = _tmpLastLocation;
                } else {
                    _tmpTrip = null;
                }
                final TripMetadata _tmpTripMetadata;
                // Never all NULL here, since the join equates id with a non-null trip_id.
                if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfUploadedDeviceId) && _cursor.isNull(_cursorIndexOfShouldUpload) && _cursor.isNull(_cursorIndexOfShouldUploadPostUploadStats) && _cursor.isNull(_cursorIndexOfShouldDoContinuousUpdate) && _cursor.isNull(_cursorIndexOfEventAttributesDeleted) && _cursor.isNull(_cursorIndexOfTimestamp_2) && _cursor.isNull(_cursorIndexOfUploadState) && _cursor.isNull(_cursorIndexOfNextUpdateTimeStamp) && _cursor.isNull(_cursorIndexOfIsUploadStatsDone))) {
                    final String _tmpId;
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                    final boolean _tmpShouldUpload;
                    final int _tmp_7;
                    _tmp_7 = _cursor.getInt(_cursorIndexOfShouldUpload);
                    _tmpShouldUpload = _tmp_7 != 0;
                    final boolean _tmpShouldDoContinuousUpdate;
                    final int _tmp_8;
                    _tmp_8 = _cursor.getInt(_cursorIndexOfShouldDoContinuousUpdate);
                    _tmpShouldDoContinuousUpdate = _tmp_8 != 0;
                    // id and both flags go through the constructor; every other metadata field is
                    // set afterwards.
                    _tmpTripMetadata = new TripMetadata(_tmpId,_tmpShouldUpload,_tmpShouldDoContinuousUpdate);
                    _tmpTripMetadata.uploadedDeviceId = _cursor.getString(_cursorIndexOfUploadedDeviceId);
                    final int _tmp_9;
                    _tmp_9 = _cursor.getInt(_cursorIndexOfShouldUploadPostUploadStats);
                    _tmpTripMetadata.shouldUploadPostUploadStats = _tmp_9 != 0;
                    final int _tmp_10;
                    _tmp_10 = _cursor.getInt(_cursorIndexOfEventAttributesDeleted);
                    _tmpTripMetadata.events_attributes_deleted = _tmp_10 != 0;
                    // A NULL metadata timestamp stays null.
                    if (_cursor.isNull(_cursorIndexOfTimestamp_2)) {
                        _tmpTripMetadata.timestamp = null;
                    } else {
                        _tmpTripMetadata.timestamp = _cursor.getLong(_cursorIndexOfTimestamp_2);
                    }
                    // Always 0 or 1 for rows from this query, because the join filters on those
                    // two states.
                    _tmpTripMetadata.uploadState = _cursor.getInt(_cursorIndexOfUploadState);
                    _tmpTripMetadata.nextUpdateTimeStamp = _cursor.getLong(_cursorIndexOfNextUpdateTimeStamp);
                    final int _tmp_11;
                    _tmp_11 = _cursor.getInt(_cursorIndexOfIsUploadStatsDone);
                    _tmpTripMetadata.isUploadStatsDone = _tmp_11 != 0;
                } else {
                    _tmpTripMetadata = null;
                }
                // Pairs this row's trip with its metadata; the list keeps cursor order.
                final TripAndMetadata _item = new TripAndMetadata();
                _item.trip = _tmpTrip;
                _item.tripMetadata = _tmpTripMetadata;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the largest file_index among the route_file_info rows for tripId.
    @Override
    final int getMaxFileIndex(String tripId) {
        // max() returns one row even for a trip with no route files, and that row holds NULL.
        // getInt then returns whatever the cursor gives for NULL. The caller therefore can't tell
        // "no files" apart from a real maximum equal to that value.
        final String _sql = "select max(file_index) from route_file_info where trip_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null tripId is bound as NULL. trip_id = NULL is never true in SQL, so no rows match
        // and the result takes the no-files path.
        if (tripId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, tripId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // The else branch runs only on an empty cursor, which an aggregate query doesn't
            // produce.
            if (_cursor.moveToFirst()) {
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
}
