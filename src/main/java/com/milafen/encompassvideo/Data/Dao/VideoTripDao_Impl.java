/*
 * Stores VideoTrip rows in a Room SQLite table and reads them back. Writes bind each entity field
 * to a positional SQL parameter inside a transaction. Reads map every column of each result row
 * back onto a new VideoTrip. Trip status goes through a per-instance TripStatusConverter, and the
 * two UTC timestamps go through the static UTCDateTimeConverter methods, in both directions. Only
 * rows with isSubmitted = 1 can be removed, by start time, while the query methods pick rows out
 * by status, end time and submission flag.
 */
package com.milafen.encompassvideo.Data.Dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.milafen.encompassvideo.Data.Converters.TripStatusConverter;
import com.milafen.encompassvideo.Data.Converters.UTCDateTimeConverter;
import com.milafen.encompassvideo.Data.Entity.VideoTrip;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

@SuppressWarnings("unchecked")
public final class VideoTripDao_Impl implements VideoTripDao {
  /**
   * Database used for every statement and query here; the insertion adapter and shared delete
   * statement are also built on it.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by upsertTrip for every insert.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVideoTrip;

  /**
   * Used by the insert binding and all three readers, so the stored integer and the enum stay in
   * step in both directions.
   */
  private final TripStatusConverter __tripStatusConverter = new TripStatusConverter();

  /**
   * One delete statement that each deleteTripsBefore call acquires, binds and releases, so its SQL
   * is compiled only for reuse.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteTripsBefore;

  public VideoTripDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoTrip = new EntityInsertionAdapter<VideoTrip>(__db) {
      @Override
      public String createQuery() {
        // The eleven placeholders follow the column list in order, and bind must fill exactly
        // these positions. nullif turns an id of 0 into NULL, so SQLite can assign a key if id is
        // an auto-assigned integer primary key. OR REPLACE deletes a row that clashes on a unique
        // constraint and inserts the new one in its place.
        return "INSERT OR REPLACE INTO `VideoTrip`(`id`,`tripId`,`companyId`,`fleetId`,`driverId`,`dmoEmployeeId`,`unitId`,`tripStatus`,`tripStartDateTimeUtc`,`tripEndDateTimeUtc`,`isSubmitted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoTrip value) {
        // Parameter indexes start at 1 and match the column list above, so id goes to 1 and
        // isSubmitted goes to 11.
        stmt.bindLong(1, value.id);
        if (value.tripId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.tripId);
        }
        if (value.companyId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.companyId);
        }
        if (value.fleetId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.fleetId);
        }
        if (value.driverId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.driverId);
        }
        if (value.dmoEmployeeId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.dmoEmployeeId);
        }
        if (value.unitId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.unitId);
        }
        // Status is always bound as an integer, never NULL; the readers filter on this value (0
        // versus greater than 0).
        stmt.bindLong(8, __tripStatusConverter.TripStatusToInt(value.tripStatus));
        // A null string from the converter is stored as SQL NULL. getIncompleteTrips relies on
        // this for the end time through its IS NULL test.
        final String _tmp = UTCDateTimeConverter.dateTimeToString(value.tripStartDateTimeUtc);
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp);
        }
        final String _tmp_1 = UTCDateTimeConverter.dateTimeToString(value.tripEndDateTimeUtc);
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_1);
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The readers and the
        // delete filter compare against these same values.
        final int _tmp_2 = value.isSubmitted ? 1 : 0;
        stmt.bindLong(11, _tmp_2);
      }
    };
    this.__preparedStmtOfDeleteTripsBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The cutoff is compared as text against the converted start time, so it matches
        // chronological order only if the converter's string format sorts that way. Unsubmitted
        // trips are never deleted, whatever their start time.
        final String _query = "DELETE FROM VideoTrip WHERE isSubmitted = 1 AND tripStartDateTimeUtc <= ?";
        return _query;
      }
    };
  }

  @Override
  public void upsertTrip(final VideoTrip trip) {
    // Wraps the insert so it commits only when setTransactionSuccessful runs. If insert throws,
    // endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideoTrip.insert(trip);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteTripsBefore(final DateTime expirationDate) {
    // Acquired before the transaction begins and released in finally, so the shared statement is
    // returned even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTripsBefore.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // If the converter yields null, the comparison with NULL is never true, so no row is deleted
      // and 0 is returned.
      final String _tmp = UTCDateTimeConverter.dateTimeToString(expirationDate);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp);
      }
      // Returns the number of rows deleted, e.g. 3 when three submitted trips started at or before
      // the cutoff.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the statement is freed only once it is no longer in
      // use.
      __preparedStmtOfDeleteTripsBefore.release(_stmt);
    }
  }

  @Override
  public VideoTrip getTripByTripId(final String tripId) {
    // SQLite table names are not case-sensitive, so "videoTrip" refers to the same table as
    // "VideoTrip".
    final String _sql = "SELECT * FROM videoTrip WHERE tripId = ?";
    // The second argument is the number of placeholders (one here). The query object comes from a
    // pool and is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null tripId binds NULL, and "tripId = NULL" never matches, so such a call returns null.
    if (tripId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tripId);
    }
    // Runs outside a transaction; the cursor is closed in finally before the pooled statement is
    // released.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Looks up column positions once by name, so a missing column throws here, before any row is
      // read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTripId = _cursor.getColumnIndexOrThrow("tripId");
      final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
      final int _cursorIndexOfFleetId = _cursor.getColumnIndexOrThrow("fleetId");
      final int _cursorIndexOfDriverId = _cursor.getColumnIndexOrThrow("driverId");
      final int _cursorIndexOfDmoEmployeeId = _cursor.getColumnIndexOrThrow("dmoEmployeeId");
      final int _cursorIndexOfUnitId = _cursor.getColumnIndexOrThrow("unitId");
      final int _cursorIndexOfTripStatus = _cursor.getColumnIndexOrThrow("tripStatus");
      final int _cursorIndexOfTripStartDateTimeUtc = _cursor.getColumnIndexOrThrow("tripStartDateTimeUtc");
      final int _cursorIndexOfTripEndDateTimeUtc = _cursor.getColumnIndexOrThrow("tripEndDateTimeUtc");
      final int _cursorIndexOfIsSubmitted = _cursor.getColumnIndexOrThrow("isSubmitted");
      final VideoTrip _result;
      // Only the first matching row is used. If several rows share a tripId, the others are
      // ignored, and no row yields null.
      if(_cursor.moveToFirst()) {
        _result = new VideoTrip();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.tripId = _cursor.getString(_cursorIndexOfTripId);
        _result.companyId = _cursor.getString(_cursorIndexOfCompanyId);
        _result.fleetId = _cursor.getString(_cursorIndexOfFleetId);
        _result.driverId = _cursor.getString(_cursorIndexOfDriverId);
        _result.dmoEmployeeId = _cursor.getString(_cursorIndexOfDmoEmployeeId);
        _result.unitId = _cursor.getString(_cursorIndexOfUnitId);
        // Reverses the integer mapping used in bind, turning the stored number back into the
        // status value.
        final int _tmp = _cursor.getInt(_cursorIndexOfTripStatus);
        _result.tripStatus = __tripStatusConverter.TripStatusFromInt(_tmp);
        final DateTime _tmp_1;
        final String _tmp_2 = _cursor.getString(_cursorIndexOfTripStartDateTimeUtc);
        _tmp_1 = UTCDateTimeConverter.dateTimeFromString(_tmp_2);
        _result.tripStartDateTimeUtc = _tmp_1;
        final DateTime _tmp_3;
        final String _tmp_4 = _cursor.getString(_cursorIndexOfTripEndDateTimeUtc);
        _tmp_3 = UTCDateTimeConverter.dateTimeFromString(_tmp_4);
        _result.tripEndDateTimeUtc = _tmp_3;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsSubmitted);
        // Any nonzero stored value reads as submitted, so 1 becomes true and 0 becomes false.
        _result.isSubmitted = _tmp_5 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup order is cursor first, then statement, matching the other readers.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<VideoTrip> getIncompleteTrips() {
    // Selects rows whose status is stored as 0 and that have no end time. A trip with status 0 but
    // an end time set is not returned.
    final String _sql = "SELECT * FROM VideoTrip where tripStatus = 0 AND tripEndDateTimeUtc IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTripId = _cursor.getColumnIndexOrThrow("tripId");
      final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
      final int _cursorIndexOfFleetId = _cursor.getColumnIndexOrThrow("fleetId");
      final int _cursorIndexOfDriverId = _cursor.getColumnIndexOrThrow("driverId");
      final int _cursorIndexOfDmoEmployeeId = _cursor.getColumnIndexOrThrow("dmoEmployeeId");
      final int _cursorIndexOfUnitId = _cursor.getColumnIndexOrThrow("unitId");
      final int _cursorIndexOfTripStatus = _cursor.getColumnIndexOrThrow("tripStatus");
      final int _cursorIndexOfTripStartDateTimeUtc = _cursor.getColumnIndexOrThrow("tripStartDateTimeUtc");
      final int _cursorIndexOfTripEndDateTimeUtc = _cursor.getColumnIndexOrThrow("tripEndDateTimeUtc");
      final int _cursorIndexOfIsSubmitted = _cursor.getColumnIndexOrThrow("isSubmitted");
      // The row count is used as the initial capacity. No matches give an empty list, never null.
      final List<VideoTrip> _result = new ArrayList<VideoTrip>(_cursor.getCount());
      // moveToNext starts before the first row, so every matching row, including the first,
      // becomes one list item.
      while(_cursor.moveToNext()) {
        final VideoTrip _item;
        _item = new VideoTrip();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        _item.companyId = _cursor.getString(_cursorIndexOfCompanyId);
        _item.fleetId = _cursor.getString(_cursorIndexOfFleetId);
        _item.driverId = _cursor.getString(_cursorIndexOfDriverId);
        _item.dmoEmployeeId = _cursor.getString(_cursorIndexOfDmoEmployeeId);
        _item.unitId = _cursor.getString(_cursorIndexOfUnitId);
        final int _tmp = _cursor.getInt(_cursorIndexOfTripStatus);
        _item.tripStatus = __tripStatusConverter.TripStatusFromInt(_tmp);
        final DateTime _tmp_1;
        final String _tmp_2 = _cursor.getString(_cursorIndexOfTripStartDateTimeUtc);
        _tmp_1 = UTCDateTimeConverter.dateTimeFromString(_tmp_2);
        _item.tripStartDateTimeUtc = _tmp_1;
        final DateTime _tmp_3;
        final String _tmp_4 = _cursor.getString(_cursorIndexOfTripEndDateTimeUtc);
        _tmp_3 = UTCDateTimeConverter.dateTimeFromString(_tmp_4);
        _item.tripEndDateTimeUtc = _tmp_3;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsSubmitted);
        _item.isSubmitted = _tmp_5 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<VideoTrip> getCompleteUnsubmittedTrips() {
    // Selects rows with any status above 0 that are still flagged unsubmitted (stored 0). A trip
    // leaves this result once upsertTrip writes it back with isSubmitted true.
    final String _sql = "SELECT * FROM VideoTrip where tripStatus > 0  AND isSubmitted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTripId = _cursor.getColumnIndexOrThrow("tripId");
      final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
      final int _cursorIndexOfFleetId = _cursor.getColumnIndexOrThrow("fleetId");
      final int _cursorIndexOfDriverId = _cursor.getColumnIndexOrThrow("driverId");
      final int _cursorIndexOfDmoEmployeeId = _cursor.getColumnIndexOrThrow("dmoEmployeeId");
      final int _cursorIndexOfUnitId = _cursor.getColumnIndexOrThrow("unitId");
      final int _cursorIndexOfTripStatus = _cursor.getColumnIndexOrThrow("tripStatus");
      final int _cursorIndexOfTripStartDateTimeUtc = _cursor.getColumnIndexOrThrow("tripStartDateTimeUtc");
      final int _cursorIndexOfTripEndDateTimeUtc = _cursor.getColumnIndexOrThrow("tripEndDateTimeUtc");
      final int _cursorIndexOfIsSubmitted = _cursor.getColumnIndexOrThrow("isSubmitted");
      // The result is an empty list rather than null when no trip qualifies.
      final List<VideoTrip> _result = new ArrayList<VideoTrip>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VideoTrip _item;
        _item = new VideoTrip();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        _item.companyId = _cursor.getString(_cursorIndexOfCompanyId);
        _item.fleetId = _cursor.getString(_cursorIndexOfFleetId);
        _item.driverId = _cursor.getString(_cursorIndexOfDriverId);
        _item.dmoEmployeeId = _cursor.getString(_cursorIndexOfDmoEmployeeId);
        _item.unitId = _cursor.getString(_cursorIndexOfUnitId);
        final int _tmp = _cursor.getInt(_cursorIndexOfTripStatus);
        _item.tripStatus = __tripStatusConverter.TripStatusFromInt(_tmp);
        final DateTime _tmp_1;
        final String _tmp_2 = _cursor.getString(_cursorIndexOfTripStartDateTimeUtc);
        _tmp_1 = UTCDateTimeConverter.dateTimeFromString(_tmp_2);
        _item.tripStartDateTimeUtc = _tmp_1;
        final DateTime _tmp_3;
        final String _tmp_4 = _cursor.getString(_cursorIndexOfTripEndDateTimeUtc);
        _tmp_3 = UTCDateTimeConverter.dateTimeFromString(_tmp_4);
        _item.tripEndDateTimeUtc = _tmp_3;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsSubmitted);
        // Every row here was selected with isSubmitted = 0, so this field reads false for each
        // returned trip.
        _item.isSubmitted = _tmp_5 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
