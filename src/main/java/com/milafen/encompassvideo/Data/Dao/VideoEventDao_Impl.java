/*
 * Stores and reads VideoEvent rows in a SQLite table named VideoEvent through Room, mapping the
 * entity's fifteen fields to columns in one fixed order. Writes (insert, update, and a bulk delete
 * of submitted events up to a cut-off time) each run in their own transaction, using adapters and
 * a shared statement built once in the constructor. Reads bind their arguments into a pooled
 * query, walk the cursor, and rebuild VideoEvent objects column by column, turning the stored time
 * text back into a DateTime through UTCDateTimeConverter and stored 0/1 integers back into
 * booleans. Two reads return LiveData that re-run their query on the database's query executor
 * whenever Room reports the VideoEvent table as changed.
 */
package com.milafen.encompassvideo.Data.Dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.milafen.encompassvideo.Data.Converters.UTCDateTimeConverter;
import com.milafen.encompassvideo.Data.Entity.VideoEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Implements VideoEventDao against one RoomDatabase. Every method that builds a VideoEvent from a
 * cursor repeats the same column-to-field mapping, so a new column must be added to each of these
 * blocks and to both bind methods.
 */
@SuppressWarnings("unchecked")
public final class VideoEventDao_Impl implements VideoEventDao {
  /**
   * Database used for every transaction, query, query executor and invalidation tracker in this
   * class.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter, built once; Room compiles its statement from createQuery and fills it through
   * bind for each event inserted.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVideoEvent;

  /**
   * Update adapter that rewrites every column of the row whose id equals the event's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfVideoEvent;

  /**
   * One reusable delete statement; deleteEventsBefore must acquire it and release it in pairs so
   * that later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteEventsBefore;

  /**
   * Builds the three write helpers up front; none of them touch the database until a write method
   * runs.
   */
  public VideoEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoEvent = new EntityInsertionAdapter<VideoEvent>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so an event whose id is still 0 lets the
        // database pick the primary key instead of storing 0. OR ABORT makes a constraint conflict
        // fail the statement and the surrounding transaction.
        return "INSERT OR ABORT INTO `VideoEvent`(`id`,`companyId`,`tripId`,`driverId`,`dmoEmployeeId`,`unitId`,`eventType`,`eventDateTime`,`eventDetectedValue`,`eventSeverity`,`gpsLatitude`,`gpsLongitude`,`eventVideoUri`,`isCritical`,`isSubmitted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoEvent value) {
        // Binding positions 1 to 15 must follow the column order in the INSERT text above;
        // shifting one field puts every later value in the wrong column.
        stmt.bindLong(1, value.id);
        // Nullable strings are bound as SQL NULL rather than as text, so a missing value stays
        // absent in the row.
        if (value.companyId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.companyId);
        }
        if (value.tripId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.tripId);
        }
        if (value.driverId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.driverId);
        }
        if (value.dmoEmployeeId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.dmoEmployeeId);
        }
        if (value.unitId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.unitId);
        }
        stmt.bindLong(7, value.eventType);
        final String _tmp;
        // The event time is stored as text produced by the converter; if the converter returns
        // null, the column is written as NULL.
        _tmp = UTCDateTimeConverter.dateTimeToString(value.eventDateTimeUtc);
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        stmt.bindLong(9, value.eventDetectedValue);
        stmt.bindLong(10, value.eventSeverity);
        // Coordinates are boxed Doubles, so a missing position is stored as NULL rather than as
        // 0.0.
        if (value.gpsLatitude == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.gpsLatitude);
        }
        if (value.gpsLongitude == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindDouble(12, value.gpsLongitude);
        }
        if (value.eventVideoUri == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.eventVideoUri);
        }
        final int _tmp_1;
        // Booleans are stored as integers, 1 for true and 0 for false; the readers below treat any
        // nonzero value as true.
        _tmp_1 = value.isCritical ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSubmitted ? 1 : 0;
        stmt.bindLong(15, _tmp_2);
      }
    };
    this.__updateAdapterOfVideoEvent = new EntityDeletionOrUpdateAdapter<VideoEvent>(__db) {
      @Override
      public String createQuery() {
        // Sets every column, including id, and picks the target row by id; the SET list order
        // fixes binding positions 1 to 15, and position 16 is the WHERE argument.
        return "UPDATE OR ABORT `VideoEvent` SET `id` = ?,`companyId` = ?,`tripId` = ?,`driverId` = ?,`dmoEmployeeId` = ?,`unitId` = ?,`eventType` = ?,`eventDateTime` = ?,`eventDetectedValue` = ?,`eventSeverity` = ?,`gpsLatitude` = ?,`gpsLongitude` = ?,`eventVideoUri` = ?,`isCritical` = ?,`isSubmitted` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoEvent value) {
        // The id is written back unchanged, because the same value is also bound at position 16 to
        // find the row.
        stmt.bindLong(1, value.id);
        if (value.companyId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.companyId);
        }
        if (value.tripId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.tripId);
        }
        if (value.driverId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.driverId);
        }
        if (value.dmoEmployeeId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.dmoEmployeeId);
        }
        if (value.unitId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.unitId);
        }
        stmt.bindLong(7, value.eventType);
        final String _tmp;
        _tmp = UTCDateTimeConverter.dateTimeToString(value.eventDateTimeUtc);
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        stmt.bindLong(9, value.eventDetectedValue);
        stmt.bindLong(10, value.eventSeverity);
        if (value.gpsLatitude == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.gpsLatitude);
        }
        if (value.gpsLongitude == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindDouble(12, value.gpsLongitude);
        }
        if (value.eventVideoUri == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.eventVideoUri);
        }
        final int _tmp_1;
        _tmp_1 = value.isCritical ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSubmitted ? 1 : 0;
        stmt.bindLong(15, _tmp_2);
        // The WHERE id comes from the same event, so an event whose id matches no row updates
        // nothing and the method returns 0.
        stmt.bindLong(16, value.id);
      }
    };
    this.__preparedStmtOfDeleteEventsBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes only rows already marked submitted (isSubmitted = 1) whose time text is at or
        // before the bound value; rows not yet submitted survive at any age.
        final String _query = "DELETE FROM VideoEvent WHERE isSubmitted = 1 AND eventDateTime <= ?";
        return _query;
      }
    };
  }

  @Override
  public long insertEvent(VideoEvent event) {
    // Running the insert in a transaction means a thrown conflict leaves nothing written, because
    // endTransaction without setTransactionSuccessful rolls back.
    __db.beginTransaction();
    try {
      // Returns the row id of the new row, which is the key the database chose when the event's id
      // was 0.
      long _result = __insertionAdapterOfVideoEvent.insertAndReturnId(event);
      // Marks the work for commit; it must come after the insert so that a failing insert skips it
      // and rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Always ends the transaction, committing only if it was marked successful above.
      __db.endTransaction();
    }
  }

  @Override
  public int updateEvent(VideoEvent event) {
    // Sums rows changed by the adapter; with a single event this is the number of rows whose id
    // matched, such as 1 for an existing row and 0 for none.
    int _total = 0;
    __db.beginTransaction();
    try {
      int _tmp;
      _tmp = __updateAdapterOfVideoEvent.handle(event);
      _total +=_tmp;
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteEventsBefore(DateTime maxDate) {
    // Takes the shared compiled delete statement; it is handed back in the finally block even if
    // binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEventsBefore.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final String _tmp;
      // The cut-off is compared as text, so the delete follows chronological order only if the
      // converter's strings sort in time order. If the converter yields null, NULL is bound and
      // `eventDateTime <= NULL` matches no row, so nothing is deleted.
      _tmp = UTCDateTimeConverter.dateTimeToString(maxDate);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp);
      }
      // Returns how many rows were removed, for example 0 when no submitted event is at or before
      // the cut-off.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after the transaction ends so the statement is free for the next call.
      __preparedStmtOfDeleteEventsBefore.release(_stmt);
    }
  }

  @Override
  public LiveData<List<VideoEvent>> getAllEvents() {
    // Reads every row with no filter or ordering, so the list order is whatever SQLite returns.
    final String _sql = "SELECT * FROM VideoEvent";
    // Pooled query with no arguments; it is released only in finalize below, because the LiveData
    // can re-run it for as long as it exists.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData runs compute on the database's query executor and posts the result to the
    // returned LiveData; it runs again each time invalidate is called.
    return new ComputableLiveData<List<VideoEvent>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<VideoEvent> compute() {
        // The table observer is created on the first compute only, so repeated recomputes do not
        // register a new observer each time.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("VideoEvent") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any change reported for the VideoEvent table marks this data stale, which
              // schedules compute to run again and emit a fresh list.
              invalidate();
            }
          };
          // Registered as a weak observer, so the tracker keeps it only while this LiveData
          // instance still references it.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Runs the query on the executor thread; the cursor is closed in the finally block even
        // when mapping throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once per query, and a missing column throws
          // instead of reading the wrong data.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
          final int _cursorIndexOfTripId = _cursor.getColumnIndexOrThrow("tripId");
          final int _cursorIndexOfDriverId = _cursor.getColumnIndexOrThrow("driverId");
          final int _cursorIndexOfDmoEmployeeId = _cursor.getColumnIndexOrThrow("dmoEmployeeId");
          final int _cursorIndexOfUnitId = _cursor.getColumnIndexOrThrow("unitId");
          final int _cursorIndexOfEventType = _cursor.getColumnIndexOrThrow("eventType");
          final int _cursorIndexOfEventDateTimeUtc = _cursor.getColumnIndexOrThrow("eventDateTime");
          final int _cursorIndexOfEventDetectedValue = _cursor.getColumnIndexOrThrow("eventDetectedValue");
          final int _cursorIndexOfEventSeverity = _cursor.getColumnIndexOrThrow("eventSeverity");
          final int _cursorIndexOfGpsLatitude = _cursor.getColumnIndexOrThrow("gpsLatitude");
          final int _cursorIndexOfGpsLongitude = _cursor.getColumnIndexOrThrow("gpsLongitude");
          final int _cursorIndexOfEventVideoUri = _cursor.getColumnIndexOrThrow("eventVideoUri");
          final int _cursorIndexOfIsCritical = _cursor.getColumnIndexOrThrow("isCritical");
          final int _cursorIndexOfIsSubmitted = _cursor.getColumnIndexOrThrow("isSubmitted");
          // The list is presized to the cursor's row count, so adding the rows does not regrow it.
          final List<VideoEvent> _result = new ArrayList<VideoEvent>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VideoEvent _item;
            _item = new VideoEvent();
            // The id is read as an int; the value must fit in 32 bits to come back unchanged.
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.companyId = _cursor.getString(_cursorIndexOfCompanyId);
            _item.tripId = _cursor.getString(_cursorIndexOfTripId);
            _item.driverId = _cursor.getString(_cursorIndexOfDriverId);
            _item.dmoEmployeeId = _cursor.getString(_cursorIndexOfDmoEmployeeId);
            _item.unitId = _cursor.getString(_cursorIndexOfUnitId);
            _item.eventType = _cursor.getInt(_cursorIndexOfEventType);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfEventDateTimeUtc);
            // Turns the stored text back into a DateTime; the column is read as a string, the same
            // form the bind methods write.
            _item.eventDateTimeUtc = UTCDateTimeConverter.dateTimeFromString(_tmp);
            _item.eventDetectedValue = _cursor.getInt(_cursorIndexOfEventDetectedValue);
            _item.eventSeverity = _cursor.getInt(_cursorIndexOfEventSeverity);
            // isNull is checked first so a missing coordinate comes back as null rather than as a
            // number.
            if (_cursor.isNull(_cursorIndexOfGpsLatitude)) {
              _item.gpsLatitude = null;
            } else {
              _item.gpsLatitude = _cursor.getDouble(_cursorIndexOfGpsLatitude);
            }
            if (_cursor.isNull(_cursorIndexOfGpsLongitude)) {
              _item.gpsLongitude = null;
            } else {
              _item.gpsLongitude = _cursor.getDouble(_cursorIndexOfGpsLongitude);
            }
            _item.eventVideoUri = _cursor.getString(_cursorIndexOfEventVideoUri);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsCritical);
            // Any nonzero stored value becomes true, matching the 1/0 written by the bind methods.
            _item.isCritical = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsSubmitted);
            _item.isSubmitted = _tmp_2 != 0;
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor here releases its rows but not the query, which the next compute
          // reuses.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query only when this computing object is finalized, since every
        // recompute needs it bound and ready.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public VideoEvent getEventById(final int eventId) {
    // Fetches one event by id for an int argument; LIMIT 1 stops the search at the first match.
    final String _sql = "SELECT * FROM VideoEvent WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
      final int _cursorIndexOfTripId = _cursor.getColumnIndexOrThrow("tripId");
      final int _cursorIndexOfDriverId = _cursor.getColumnIndexOrThrow("driverId");
      final int _cursorIndexOfDmoEmployeeId = _cursor.getColumnIndexOrThrow("dmoEmployeeId");
      final int _cursorIndexOfUnitId = _cursor.getColumnIndexOrThrow("unitId");
      final int _cursorIndexOfEventType = _cursor.getColumnIndexOrThrow("eventType");
      final int _cursorIndexOfEventDateTimeUtc = _cursor.getColumnIndexOrThrow("eventDateTime");
      final int _cursorIndexOfEventDetectedValue = _cursor.getColumnIndexOrThrow("eventDetectedValue");
      final int _cursorIndexOfEventSeverity = _cursor.getColumnIndexOrThrow("eventSeverity");
      final int _cursorIndexOfGpsLatitude = _cursor.getColumnIndexOrThrow("gpsLatitude");
      final int _cursorIndexOfGpsLongitude = _cursor.getColumnIndexOrThrow("gpsLongitude");
      final int _cursorIndexOfEventVideoUri = _cursor.getColumnIndexOrThrow("eventVideoUri");
      final int _cursorIndexOfIsCritical = _cursor.getColumnIndexOrThrow("isCritical");
      final int _cursorIndexOfIsSubmitted = _cursor.getColumnIndexOrThrow("isSubmitted");
      final VideoEvent _result;
      // moveToFirst returns false when no row has that id, and the method then returns null
      // instead of an event.
      if(_cursor.moveToFirst()) {
        _result = new VideoEvent();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.companyId = _cursor.getString(_cursorIndexOfCompanyId);
        _result.tripId = _cursor.getString(_cursorIndexOfTripId);
        _result.driverId = _cursor.getString(_cursorIndexOfDriverId);
        _result.dmoEmployeeId = _cursor.getString(_cursorIndexOfDmoEmployeeId);
        _result.unitId = _cursor.getString(_cursorIndexOfUnitId);
        _result.eventType = _cursor.getInt(_cursorIndexOfEventType);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfEventDateTimeUtc);
        _result.eventDateTimeUtc = UTCDateTimeConverter.dateTimeFromString(_tmp);
        _result.eventDetectedValue = _cursor.getInt(_cursorIndexOfEventDetectedValue);
        _result.eventSeverity = _cursor.getInt(_cursorIndexOfEventSeverity);
        if (_cursor.isNull(_cursorIndexOfGpsLatitude)) {
          _result.gpsLatitude = null;
        } else {
          _result.gpsLatitude = _cursor.getDouble(_cursorIndexOfGpsLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfGpsLongitude)) {
          _result.gpsLongitude = null;
        } else {
          _result.gpsLongitude = _cursor.getDouble(_cursorIndexOfGpsLongitude);
        }
        _result.eventVideoUri = _cursor.getString(_cursorIndexOfEventVideoUri);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCritical);
        _result.isCritical = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSubmitted);
        _result.isSubmitted = _tmp_2 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The query goes back to the pool right after the single read, since this method is not
      // observable.
      _statement.release();
    }
  }

  @Override
  public List<VideoEvent> getEventsByDriverAndDateRange(final int eventType, final String driverId,
      final DateTime startDate, final DateTime endDate) {
    // Matches one event type and driver in a half-open time window: start inclusive, end
    // exclusive. For example, a start of midnight and an end of the next midnight covers one day,
    // and an event at exactly the next midnight is left out.
    final String _sql = "SELECT * FROM VideoEvent WHERE eventType = ? AND driverId = ? AND eventDateTime >= ? AND eventDateTime < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventType);
    _argIndex = 2;
    // A null driverId binds NULL, and `driverId = NULL` is never true in SQL, so the list comes
    // back empty.
    if (driverId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, driverId);
    }
    _argIndex = 3;
    final String _tmp;
    // Both window bounds are compared as converted text, so the window follows time order only if
    // the converter's strings sort chronologically.
    _tmp = UTCDateTimeConverter.dateTimeToString(startDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 4;
    final String _tmp_1;
    _tmp_1 = UTCDateTimeConverter.dateTimeToString(endDate);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    // Unlike the LiveData readers, this query runs on the calling thread.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
      final int _cursorIndexOfTripId = _cursor.getColumnIndexOrThrow("tripId");
      final int _cursorIndexOfDriverId = _cursor.getColumnIndexOrThrow("driverId");
      final int _cursorIndexOfDmoEmployeeId = _cursor.getColumnIndexOrThrow("dmoEmployeeId");
      final int _cursorIndexOfUnitId = _cursor.getColumnIndexOrThrow("unitId");
      final int _cursorIndexOfEventType = _cursor.getColumnIndexOrThrow("eventType");
      final int _cursorIndexOfEventDateTimeUtc = _cursor.getColumnIndexOrThrow("eventDateTime");
      final int _cursorIndexOfEventDetectedValue = _cursor.getColumnIndexOrThrow("eventDetectedValue");
      final int _cursorIndexOfEventSeverity = _cursor.getColumnIndexOrThrow("eventSeverity");
      final int _cursorIndexOfGpsLatitude = _cursor.getColumnIndexOrThrow("gpsLatitude");
      final int _cursorIndexOfGpsLongitude = _cursor.getColumnIndexOrThrow("gpsLongitude");
      final int _cursorIndexOfEventVideoUri = _cursor.getColumnIndexOrThrow("eventVideoUri");
      final int _cursorIndexOfIsCritical = _cursor.getColumnIndexOrThrow("isCritical");
      final int _cursorIndexOfIsSubmitted = _cursor.getColumnIndexOrThrow("isSubmitted");
      // An empty match yields an empty list, never null.
      final List<VideoEvent> _result = new ArrayList<VideoEvent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VideoEvent _item;
        _item = new VideoEvent();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.companyId = _cursor.getString(_cursorIndexOfCompanyId);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        _item.driverId = _cursor.getString(_cursorIndexOfDriverId);
        _item.dmoEmployeeId = _cursor.getString(_cursorIndexOfDmoEmployeeId);
        _item.unitId = _cursor.getString(_cursorIndexOfUnitId);
        _item.eventType = _cursor.getInt(_cursorIndexOfEventType);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfEventDateTimeUtc);
        _item.eventDateTimeUtc = UTCDateTimeConverter.dateTimeFromString(_tmp_2);
        _item.eventDetectedValue = _cursor.getInt(_cursorIndexOfEventDetectedValue);
        _item.eventSeverity = _cursor.getInt(_cursorIndexOfEventSeverity);
        if (_cursor.isNull(_cursorIndexOfGpsLatitude)) {
          _item.gpsLatitude = null;
        } else {
          _item.gpsLatitude = _cursor.getDouble(_cursorIndexOfGpsLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfGpsLongitude)) {
          _item.gpsLongitude = null;
        } else {
          _item.gpsLongitude = _cursor.getDouble(_cursorIndexOfGpsLongitude);
        }
        _item.eventVideoUri = _cursor.getString(_cursorIndexOfEventVideoUri);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsCritical);
        _item.isCritical = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsSubmitted);
        _item.isSubmitted = _tmp_4 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<Integer> getEventCountByDriverAndDateRange(final int eventType,
      final String driverId, final DateTime startDate, final DateTime endDate) {
    // Counts the events in the same half-open window as getEventsByDriverAndDateRange and emits
    // the count again whenever the table changes.
    final String _sql = "SELECT COUNT(*) FROM VideoEvent WHERE eventType = ? AND driverId = ? AND eventDateTime >= ? AND eventDateTime < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventType);
    _argIndex = 2;
    if (driverId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, driverId);
    }
    _argIndex = 3;
    final String _tmp;
    _tmp = UTCDateTimeConverter.dateTimeToString(startDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 4;
    final String _tmp_1;
    _tmp_1 = UTCDateTimeConverter.dateTimeToString(endDate);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    // The arguments are bound once above, so every recompute counts the same driver, type and
    // window.
    return new ComputableLiveData<Integer>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Integer compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("VideoEvent") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final Integer _result;
          // COUNT(*) without GROUP BY always yields one row, so a window with no matches emits 0
          // rather than null.
          if(_cursor.moveToFirst()) {
            final Integer _tmp_2;
            // The count is read from column 0, the only column the query selects.
            if (_cursor.isNull(0)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(0);
            }
            _result = _tmp_2;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<VideoEvent> getEventsByDriver(final int eventType, final String driverId) {
    // Returns every event of one type for one driver, with no time limit and no ordering.
    final String _sql = "SELECT * FROM VideoEvent WHERE eventType = ? AND driverId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventType);
    _argIndex = 2;
    // A null driverId binds NULL, which matches no row and gives an empty list.
    if (driverId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, driverId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
      final int _cursorIndexOfTripId = _cursor.getColumnIndexOrThrow("tripId");
      final int _cursorIndexOfDriverId = _cursor.getColumnIndexOrThrow("driverId");
      final int _cursorIndexOfDmoEmployeeId = _cursor.getColumnIndexOrThrow("dmoEmployeeId");
      final int _cursorIndexOfUnitId = _cursor.getColumnIndexOrThrow("unitId");
      final int _cursorIndexOfEventType = _cursor.getColumnIndexOrThrow("eventType");
      final int _cursorIndexOfEventDateTimeUtc = _cursor.getColumnIndexOrThrow("eventDateTime");
      final int _cursorIndexOfEventDetectedValue = _cursor.getColumnIndexOrThrow("eventDetectedValue");
      final int _cursorIndexOfEventSeverity = _cursor.getColumnIndexOrThrow("eventSeverity");
      final int _cursorIndexOfGpsLatitude = _cursor.getColumnIndexOrThrow("gpsLatitude");
      final int _cursorIndexOfGpsLongitude = _cursor.getColumnIndexOrThrow("gpsLongitude");
      final int _cursorIndexOfEventVideoUri = _cursor.getColumnIndexOrThrow("eventVideoUri");
      final int _cursorIndexOfIsCritical = _cursor.getColumnIndexOrThrow("isCritical");
      final int _cursorIndexOfIsSubmitted = _cursor.getColumnIndexOrThrow("isSubmitted");
      final List<VideoEvent> _result = new ArrayList<VideoEvent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VideoEvent _item;
        _item = new VideoEvent();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.companyId = _cursor.getString(_cursorIndexOfCompanyId);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        _item.driverId = _cursor.getString(_cursorIndexOfDriverId);
        _item.dmoEmployeeId = _cursor.getString(_cursorIndexOfDmoEmployeeId);
        _item.unitId = _cursor.getString(_cursorIndexOfUnitId);
        _item.eventType = _cursor.getInt(_cursorIndexOfEventType);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfEventDateTimeUtc);
        _item.eventDateTimeUtc = UTCDateTimeConverter.dateTimeFromString(_tmp);
        _item.eventDetectedValue = _cursor.getInt(_cursorIndexOfEventDetectedValue);
        _item.eventSeverity = _cursor.getInt(_cursorIndexOfEventSeverity);
        if (_cursor.isNull(_cursorIndexOfGpsLatitude)) {
          _item.gpsLatitude = null;
        } else {
          _item.gpsLatitude = _cursor.getDouble(_cursorIndexOfGpsLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfGpsLongitude)) {
          _item.gpsLongitude = null;
        } else {
          _item.gpsLongitude = _cursor.getDouble(_cursorIndexOfGpsLongitude);
        }
        _item.eventVideoUri = _cursor.getString(_cursorIndexOfEventVideoUri);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCritical);
        _item.isCritical = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSubmitted);
        _item.isSubmitted = _tmp_2 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public VideoEvent getEventById(final long eventId) {
    // Lookup by a long id. There is no LIMIT in the SQL, but only the first row is read, so the
    // result is the same single event or null.
    final String _sql = "SELECT * FROM VideoEvent WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, eventId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
      final int _cursorIndexOfTripId = _cursor.getColumnIndexOrThrow("tripId");
      final int _cursorIndexOfDriverId = _cursor.getColumnIndexOrThrow("driverId");
      final int _cursorIndexOfDmoEmployeeId = _cursor.getColumnIndexOrThrow("dmoEmployeeId");
      final int _cursorIndexOfUnitId = _cursor.getColumnIndexOrThrow("unitId");
      final int _cursorIndexOfEventType = _cursor.getColumnIndexOrThrow("eventType");
      final int _cursorIndexOfEventDateTimeUtc = _cursor.getColumnIndexOrThrow("eventDateTime");
      final int _cursorIndexOfEventDetectedValue = _cursor.getColumnIndexOrThrow("eventDetectedValue");
      final int _cursorIndexOfEventSeverity = _cursor.getColumnIndexOrThrow("eventSeverity");
      final int _cursorIndexOfGpsLatitude = _cursor.getColumnIndexOrThrow("gpsLatitude");
      final int _cursorIndexOfGpsLongitude = _cursor.getColumnIndexOrThrow("gpsLongitude");
      final int _cursorIndexOfEventVideoUri = _cursor.getColumnIndexOrThrow("eventVideoUri");
      final int _cursorIndexOfIsCritical = _cursor.getColumnIndexOrThrow("isCritical");
      final int _cursorIndexOfIsSubmitted = _cursor.getColumnIndexOrThrow("isSubmitted");
      final VideoEvent _result;
      // Only the first row, if any, is mapped; no row means the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new VideoEvent();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.companyId = _cursor.getString(_cursorIndexOfCompanyId);
        _result.tripId = _cursor.getString(_cursorIndexOfTripId);
        _result.driverId = _cursor.getString(_cursorIndexOfDriverId);
        _result.dmoEmployeeId = _cursor.getString(_cursorIndexOfDmoEmployeeId);
        _result.unitId = _cursor.getString(_cursorIndexOfUnitId);
        _result.eventType = _cursor.getInt(_cursorIndexOfEventType);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfEventDateTimeUtc);
        _result.eventDateTimeUtc = UTCDateTimeConverter.dateTimeFromString(_tmp);
        _result.eventDetectedValue = _cursor.getInt(_cursorIndexOfEventDetectedValue);
        _result.eventSeverity = _cursor.getInt(_cursorIndexOfEventSeverity);
        if (_cursor.isNull(_cursorIndexOfGpsLatitude)) {
          _result.gpsLatitude = null;
        } else {
          _result.gpsLatitude = _cursor.getDouble(_cursorIndexOfGpsLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfGpsLongitude)) {
          _result.gpsLongitude = null;
        } else {
          _result.gpsLongitude = _cursor.getDouble(_cursorIndexOfGpsLongitude);
        }
        _result.eventVideoUri = _cursor.getString(_cursorIndexOfEventVideoUri);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCritical);
        _result.isCritical = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSubmitted);
        _result.isSubmitted = _tmp_2 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public VideoEvent[] getUnsubmittedEvents() {
    // Treats both NULL and 0 in isSubmitted as not yet submitted, so rows with no flag stored are
    // included.
    final String _sql = "SELECT * FROM VideoEvent WHERE isSubmitted IS NULL OR isSubmitted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
      final int _cursorIndexOfTripId = _cursor.getColumnIndexOrThrow("tripId");
      final int _cursorIndexOfDriverId = _cursor.getColumnIndexOrThrow("driverId");
      final int _cursorIndexOfDmoEmployeeId = _cursor.getColumnIndexOrThrow("dmoEmployeeId");
      final int _cursorIndexOfUnitId = _cursor.getColumnIndexOrThrow("unitId");
      final int _cursorIndexOfEventType = _cursor.getColumnIndexOrThrow("eventType");
      final int _cursorIndexOfEventDateTimeUtc = _cursor.getColumnIndexOrThrow("eventDateTime");
      final int _cursorIndexOfEventDetectedValue = _cursor.getColumnIndexOrThrow("eventDetectedValue");
      final int _cursorIndexOfEventSeverity = _cursor.getColumnIndexOrThrow("eventSeverity");
      final int _cursorIndexOfGpsLatitude = _cursor.getColumnIndexOrThrow("gpsLatitude");
      final int _cursorIndexOfGpsLongitude = _cursor.getColumnIndexOrThrow("gpsLongitude");
      final int _cursorIndexOfEventVideoUri = _cursor.getColumnIndexOrThrow("eventVideoUri");
      final int _cursorIndexOfIsCritical = _cursor.getColumnIndexOrThrow("isCritical");
      final int _cursorIndexOfIsSubmitted = _cursor.getColumnIndexOrThrow("isSubmitted");
      // The array is sized to the cursor's row count, and _index advances once per row, so every
      // slot is filled in cursor order.
      final VideoEvent[] _result = new VideoEvent[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final VideoEvent _item;
        _item = new VideoEvent();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.companyId = _cursor.getString(_cursorIndexOfCompanyId);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        _item.driverId = _cursor.getString(_cursorIndexOfDriverId);
        _item.dmoEmployeeId = _cursor.getString(_cursorIndexOfDmoEmployeeId);
        _item.unitId = _cursor.getString(_cursorIndexOfUnitId);
        _item.eventType = _cursor.getInt(_cursorIndexOfEventType);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfEventDateTimeUtc);
        _item.eventDateTimeUtc = UTCDateTimeConverter.dateTimeFromString(_tmp);
        _item.eventDetectedValue = _cursor.getInt(_cursorIndexOfEventDetectedValue);
        _item.eventSeverity = _cursor.getInt(_cursorIndexOfEventSeverity);
        if (_cursor.isNull(_cursorIndexOfGpsLatitude)) {
          _item.gpsLatitude = null;
        } else {
          _item.gpsLatitude = _cursor.getDouble(_cursorIndexOfGpsLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfGpsLongitude)) {
          _item.gpsLongitude = null;
        } else {
          _item.gpsLongitude = _cursor.getDouble(_cursorIndexOfGpsLongitude);
        }
        _item.eventVideoUri = _cursor.getString(_cursorIndexOfEventVideoUri);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCritical);
        _item.isCritical = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSubmitted);
        _item.isSubmitted = _tmp_2 != 0;
        // Stores the event at the next free slot, then moves the index on.
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public VideoEvent getEventByEventDetails(final String companyId, final String driverId,
      final DateTime eventDateTime, final int eventType, final String tripId) {
    // Looks for one stored event matching five details at once, including an exact time match;
    // LIMIT 1 keeps the first match if several share them.
    final String _sql = "SELECT * FROM VideoEvent WHERE companyId = ? AND dmoEmployeeId =  ? AND eventDateTime = ? AND eventType = ? AND tripId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    // The five arguments are bound in the order of the placeholders in the WHERE clause; any null
    // string binds NULL and makes its comparison fail, so the method then returns null.
    int _argIndex = 1;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    _argIndex = 2;
    if (driverId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, driverId);
    }
    _argIndex = 3;
    final String _tmp;
    // The time must convert to exactly the stored text to match, because the comparison is text
    // equality.
    _tmp = UTCDateTimeConverter.dateTimeToString(eventDateTime);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 4;
    _statement.bindLong(_argIndex, eventType);
    _argIndex = 5;
    if (tripId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tripId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
      final int _cursorIndexOfTripId = _cursor.getColumnIndexOrThrow("tripId");
      final int _cursorIndexOfDriverId = _cursor.getColumnIndexOrThrow("driverId");
      final int _cursorIndexOfDmoEmployeeId = _cursor.getColumnIndexOrThrow("dmoEmployeeId");
      final int _cursorIndexOfUnitId = _cursor.getColumnIndexOrThrow("unitId");
      final int _cursorIndexOfEventType = _cursor.getColumnIndexOrThrow("eventType");
      final int _cursorIndexOfEventDateTimeUtc = _cursor.getColumnIndexOrThrow("eventDateTime");
      final int _cursorIndexOfEventDetectedValue = _cursor.getColumnIndexOrThrow("eventDetectedValue");
      final int _cursorIndexOfEventSeverity = _cursor.getColumnIndexOrThrow("eventSeverity");
      final int _cursorIndexOfGpsLatitude = _cursor.getColumnIndexOrThrow("gpsLatitude");
      final int _cursorIndexOfGpsLongitude = _cursor.getColumnIndexOrThrow("gpsLongitude");
      final int _cursorIndexOfEventVideoUri = _cursor.getColumnIndexOrThrow("eventVideoUri");
      final int _cursorIndexOfIsCritical = _cursor.getColumnIndexOrThrow("isCritical");
      final int _cursorIndexOfIsSubmitted = _cursor.getColumnIndexOrThrow("isSubmitted");
      final VideoEvent _result;
      // With no matching row the method returns null; otherwise the first match is rebuilt with
      // the same mapping as the other readers.
      if(_cursor.moveToFirst()) {
        _result = new VideoEvent();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.companyId = _cursor.getString(_cursorIndexOfCompanyId);
        _result.tripId = _cursor.getString(_cursorIndexOfTripId);
        _result.driverId = _cursor.getString(_cursorIndexOfDriverId);
        _result.dmoEmployeeId = _cursor.getString(_cursorIndexOfDmoEmployeeId);
        _result.unitId = _cursor.getString(_cursorIndexOfUnitId);
        _result.eventType = _cursor.getInt(_cursorIndexOfEventType);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfEventDateTimeUtc);
        _result.eventDateTimeUtc = UTCDateTimeConverter.dateTimeFromString(_tmp_1);
        _result.eventDetectedValue = _cursor.getInt(_cursorIndexOfEventDetectedValue);
        _result.eventSeverity = _cursor.getInt(_cursorIndexOfEventSeverity);
        if (_cursor.isNull(_cursorIndexOfGpsLatitude)) {
          _result.gpsLatitude = null;
        } else {
          _result.gpsLatitude = _cursor.getDouble(_cursorIndexOfGpsLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfGpsLongitude)) {
          _result.gpsLongitude = null;
        } else {
          _result.gpsLongitude = _cursor.getDouble(_cursorIndexOfGpsLongitude);
        }
        _result.eventVideoUri = _cursor.getString(_cursorIndexOfEventVideoUri);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsCritical);
        _result.isCritical = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsSubmitted);
        _result.isSubmitted = _tmp_3 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
