/*
 * Implements RecordedFileAccessObject against the recorded_files table of a RoomDatabase. Writes
 * go through four helpers built once in the constructor (two insert adapters, a delete adapter and
 * a shared UPDATE), each run inside a transaction that commits only if the statement returns
 * normally. Reads acquire a pooled RoomSQLiteQuery, bind arguments, run it through DBUtil.query
 * and map columns by name onto new RecordedFileInfo objects, then close the cursor and release the
 * query in a finally block. Every method calls assertNotSuspendingTransaction on the shared
 * database before touching it.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class RecordedFileAccessObject_Impl extends RecordedFileAccessObject {
  /**
   * Database every method and every helper below works against; the helpers are constructed with
   * this same instance.
   */
  private final RoomDatabase __db;

  /**
   * Used only by insertRecordedFile; aborts on conflict and yields the new row id.
   */
  private final EntityInsertionAdapter<RecordedFileInfo> __insertionAdapterOfRecordedFileInfo;

  /**
   * Used only by insertOrReplaceRecordedFile; replaces any conflicting row.
   */
  private final EntityInsertionAdapter<RecordedFileInfo> __insertionAdapterOfRecordedFileInfo_1;

  /**
   * Used only by deleteRecord; matches rows on file_id and trip_id.
   */
  private final EntityDeletionOrUpdateAdapter<RecordedFileInfo> __deletionAdapterOfRecordedFileInfo;

  /**
   * Used only by markReady; each acquire must be paired with a release so the statement can be
   * handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkReady;

  /**
   * Each helper is created once here and kept for the life of this object, so repeated calls reuse
   * them instead of building new ones.
   */
  public RecordedFileAccessObject_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecordedFileInfo = new InsertAndReturnIdAdapter(__db);
    this.__insertionAdapterOfRecordedFileInfo_1 = new InsertOrReplaceAdapter(__db);
    this.__deletionAdapterOfRecordedFileInfo = new DeletionAdapter(__db);
    this.__preparedStmtOfMarkReady = new MarkReadyStatement(__db);
  }

  @Override
  long insertRecordedFile(RecordedFileInfo recordedFile) {
    // Room's guard against a blocking call made while a suspending transaction is open; it throws
    // before any statement runs.
    __db.assertNotSuspendingTransaction();
    // Wrapping the single insert in a transaction means endTransaction rolls it back if
    // insertAndReturnId throws, because setTransactionSuccessful is then never reached.
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the new row; an abort on conflict surfaces as an exception,
      // so no value is returned in that case.
      long _result = __insertionAdapterOfRecordedFileInfo.insertAndReturnId(recordedFile);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both paths: commits when the transaction was marked successful, otherwise rolls
      // back.
      __db.endTransaction();
    }
  }

  /**
   * A stored row conflicting with recordedFile is deleted and replaced inside the transaction;
   * nothing is returned, so callers cannot tell an insert from a replacement.
   */
  @Override
  void insertOrReplaceRecordedFile(RecordedFileInfo recordedFile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecordedFileInfo_1.insert(recordedFile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handle binds the file's file_id and trip_id and runs the DELETE; a file whose ids match no row
   * leaves the table unchanged and still returns normally.
   */
  @Override
  void deleteRecord(RecordedFileInfo file) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfRecordedFileInfo.handle(file);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Binds in the SQL's placeholder order, size, end_ts, file_id, trip_id, which differs from the
   * parameter order; swapping the two id binds would target the wrong row. Example:
   * markReady("t1", "f7", 2048, 900) sets ready = 1, size = 2048, end_ts = 900 where file_id =
   * 'f7' and trip_id = 't1'.
   */
  @Override
  void markReady(String tripId, String fileId, final long size, final long endTs) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement; the finally block must release it after the
    // transaction ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkReady.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, size);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, endTs);
    _argIndex = 3;
    // A null id binds NULL, and "= NULL" matches no row, so the update then changes nothing.
    if (fileId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileId);
    }
    _argIndex = 4;
    if (tripId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, tripId);
    }
    // Binding happens before the transaction opens; only executeUpdateDelete runs inside it.
    __db.beginTransaction();
    try {
      // The count of changed rows is discarded, so a call that matches no row returns normally.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction and inside finally, so the statement is returned even when
      // the update throws.
      __preparedStmtOfMarkReady.release(_stmt);
    }
  }

  /**
   * Looks up one row by trip and file id and returns null when none matches; the SQL names trip_id
   * first, so tripId binds at 1 and fileId at 2.
   */
  @Override
  RecordedFileInfo getRecordedFile(String tripId, String fileId) {
    final String _sql = "SELECT * FROM recorded_files WHERE trip_id = ? AND file_id = ?";
    // Takes a pooled query sized for two arguments; it must be released in the finally block so
    // the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (tripId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tripId);
    }
    _argIndex = 2;
    if (fileId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileId);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cursor copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name because SELECT * leaves column order to the table
      // definition; a missing column throws here, before any row is read.
      final int _cursorIndexOfReady = CursorUtil.getColumnIndexOrThrow(_cursor, "ready");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_ts");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_ts");
      final int _cursorIndexOfInsFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "ins_file_path");
      final int _cursorIndexOfStreamFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_file_path");
      final int _cursorIndexOfAccFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "acc_file_path");
      final int _cursorIndexOfForDvr = CursorUtil.getColumnIndexOrThrow(_cursor, "dvr");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfStorageId = CursorUtil.getColumnIndexOrThrow(_cursor, "storage_id");
      final int _cursorIndexOfInternalStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_storage");
      final int _cursorIndexOfSwapUV = CursorUtil.getColumnIndexOrThrow(_cursor, "swap_u_v");
      final int _cursorIndexOfTimeLapse = CursorUtil.getColumnIndexOrThrow(_cursor, "time_lapse");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final RecordedFileInfo _result;
      // Only the first row is mapped; any further rows are ignored.
      if(_cursor.moveToFirst()) {
        _result = new RecordedFileInfo();
        final int _tmp;
        // Integer flags holding 1 or 0 become booleans with "!= 0", the reverse of the insert
        // adapters' encoding.
        _tmp = _cursor.getInt(_cursorIndexOfReady);
        _result.ready = _tmp != 0;
        _result.fileId = _cursor.getString(_cursorIndexOfFileId);
        _result.startTs = _cursor.getLong(_cursorIndexOfStartTs);
        _result.tripId = _cursor.getString(_cursorIndexOfTripId);
        _result.endTs = _cursor.getLong(_cursorIndexOfEndTs);
        _result.insFilePath = _cursor.getString(_cursorIndexOfInsFilePath);
        _result.streamFilePath = _cursor.getString(_cursorIndexOfStreamFilePath);
        _result.accFilePath = _cursor.getString(_cursorIndexOfAccFilePath);
        _result.forDvr = _cursor.getInt(_cursorIndexOfForDvr);
        _result.size = _cursor.getLong(_cursorIndexOfSize);
        _result.storageId = _cursor.getString(_cursorIndexOfStorageId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfInternalStorage);
        _result.internalStorage = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSwapUV);
        _result.swapUV = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfTimeLapse);
        _result.timeLapse = _tmp_3 != 0;
        _result.version = _cursor.getInt(_cursorIndexOfVersion);
      } else {
        // No matching row gives null rather than an empty object, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      // Cursor close and query release run on every path, including when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the version of the first row the cursor yields for the trip, or 0 when the trip has no
   * rows; the query has no ORDER BY, so with several rows which one comes first is left to SQLite.
   */
  @Override
  int getVersion(String tripId) {
    final String _sql = "SELECT version FROM recorded_files WHERE trip_id = ?";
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
        // Index 0 is the only column, since the query selects version alone.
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
   * Returns every row of the trip with time_lapse = 0 as an array ordered by start_ts, oldest
   * first; a trip with no such rows gives an empty array, not null.
   */
  @Override
  RecordedFileInfo[] getNonTimelapseFilesByTrip(String tripId) {
    final String _sql = "SELECT * FROM recorded_files WHERE trip_id = ? AND time_lapse = 0 ORDER BY start_ts ASC";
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
      final int _cursorIndexOfReady = CursorUtil.getColumnIndexOrThrow(_cursor, "ready");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_ts");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_ts");
      final int _cursorIndexOfInsFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "ins_file_path");
      final int _cursorIndexOfStreamFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_file_path");
      final int _cursorIndexOfAccFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "acc_file_path");
      final int _cursorIndexOfForDvr = CursorUtil.getColumnIndexOrThrow(_cursor, "dvr");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfStorageId = CursorUtil.getColumnIndexOrThrow(_cursor, "storage_id");
      final int _cursorIndexOfInternalStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_storage");
      final int _cursorIndexOfSwapUV = CursorUtil.getColumnIndexOrThrow(_cursor, "swap_u_v");
      final int _cursorIndexOfTimeLapse = CursorUtil.getColumnIndexOrThrow(_cursor, "time_lapse");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      // The array is sized from getCount before iterating and moveToNext fills it in cursor order,
      // so slot i holds the i-th row by start_ts. Example: rows with start_ts 30, 10 and 20 come
      // back as [10, 20, 30].
      final RecordedFileInfo[] _result = new RecordedFileInfo[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final RecordedFileInfo _item;
        _item = new RecordedFileInfo();
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfReady);
        _item.ready = _tmp != 0;
        _item.fileId = _cursor.getString(_cursorIndexOfFileId);
        _item.startTs = _cursor.getLong(_cursorIndexOfStartTs);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        _item.endTs = _cursor.getLong(_cursorIndexOfEndTs);
        _item.insFilePath = _cursor.getString(_cursorIndexOfInsFilePath);
        _item.streamFilePath = _cursor.getString(_cursorIndexOfStreamFilePath);
        _item.accFilePath = _cursor.getString(_cursorIndexOfAccFilePath);
        _item.forDvr = _cursor.getInt(_cursorIndexOfForDvr);
        _item.size = _cursor.getLong(_cursorIndexOfSize);
        _item.storageId = _cursor.getString(_cursorIndexOfStorageId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfInternalStorage);
        _item.internalStorage = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSwapUV);
        _item.swapUV = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfTimeLapse);
        _item.timeLapse = _tmp_3 != 0;
        _item.version = _cursor.getInt(_cursorIndexOfVersion);
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same mapping as getNonTimelapseFilesByTrip but keeps only rows stored with time_lapse = 1,
   * again ordered by start_ts ascending.
   */
  @Override
  RecordedFileInfo[] getTimelapseFilesByTrip(String tripId) {
    final String _sql = "SELECT * FROM recorded_files WHERE trip_id = ? AND time_lapse = 1 ORDER BY start_ts ASC";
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
      final int _cursorIndexOfReady = CursorUtil.getColumnIndexOrThrow(_cursor, "ready");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_ts");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_ts");
      final int _cursorIndexOfInsFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "ins_file_path");
      final int _cursorIndexOfStreamFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_file_path");
      final int _cursorIndexOfAccFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "acc_file_path");
      final int _cursorIndexOfForDvr = CursorUtil.getColumnIndexOrThrow(_cursor, "dvr");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfStorageId = CursorUtil.getColumnIndexOrThrow(_cursor, "storage_id");
      final int _cursorIndexOfInternalStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_storage");
      final int _cursorIndexOfSwapUV = CursorUtil.getColumnIndexOrThrow(_cursor, "swap_u_v");
      final int _cursorIndexOfTimeLapse = CursorUtil.getColumnIndexOrThrow(_cursor, "time_lapse");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      // Sized from getCount so the loop fills every slot exactly once; an empty result yields a
      // zero-length array.
      final RecordedFileInfo[] _result = new RecordedFileInfo[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final RecordedFileInfo _item;
        _item = new RecordedFileInfo();
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfReady);
        _item.ready = _tmp != 0;
        _item.fileId = _cursor.getString(_cursorIndexOfFileId);
        _item.startTs = _cursor.getLong(_cursorIndexOfStartTs);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        _item.endTs = _cursor.getLong(_cursorIndexOfEndTs);
        _item.insFilePath = _cursor.getString(_cursorIndexOfInsFilePath);
        _item.streamFilePath = _cursor.getString(_cursorIndexOfStreamFilePath);
        _item.accFilePath = _cursor.getString(_cursorIndexOfAccFilePath);
        _item.forDvr = _cursor.getInt(_cursorIndexOfForDvr);
        _item.size = _cursor.getLong(_cursorIndexOfSize);
        _item.storageId = _cursor.getString(_cursorIndexOfStorageId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfInternalStorage);
        _item.internalStorage = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSwapUV);
        _item.swapUV = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfTimeLapse);
        _item.timeLapse = _tmp_3 != 0;
        _item.version = _cursor.getInt(_cursorIndexOfVersion);
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Totals size over the rows on one storage id whose time_lapse is 0.
   */
  @Override
  long getNonTimelapseSizeByStorageId(String storageId) {
    final String _sql = "SELECT SUM(size) FROM recorded_files WHERE storage_id = ? AND time_lapse = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (storageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, storageId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // SUM returns exactly one row even when nothing matches, so moveToFirst succeeds and the
      // value is read from that row; the else branch covers only a cursor with no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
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
   * Totals size over a trip's non-time-lapse rows with internal_storage = 1;
   * getExternalStorageSize does the same for internal_storage = 0, so with flags stored as 1 or 0
   * the two sums together cover all the trip's non-time-lapse rows.
   */
  @Override
  long getInternalStorageSize(String tripId) {
    final String _sql = "SELECT SUM(size) FROM recorded_files WHERE trip_id=? AND internal_storage = 1 AND time_lapse = 0";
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
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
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
   * Counterpart of getInternalStorageSize for rows with internal_storage = 0, read the same way
   * from the single SUM row.
   */
  @Override
  long getExternalStorageSize(String tripId) {
    final String _sql = "SELECT SUM(size) FROM recorded_files WHERE trip_id=? AND internal_storage = 0  AND time_lapse = 0";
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
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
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
   * Returns each distinct trip_id once, in whatever order SQLite yields them; rows with a null
   * trip_id collapse into one null entry, because DISTINCT treats NULLs as equal.
   */
  @Override
  String[] getTripIds() {
    final String _sql = "SELECT distinct recorded_files.trip_id FROM recorded_files";
    // The query takes zero arguments, so nothing is bound before it runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String[] _result = new String[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns non-time-lapse files that started before ts, sit on one of the given storage ids and
   * overlap no event_video row of the same trip, ordered by start_ts. storageIds must be non-null,
   * since its length is read to build the SQL.
   */
  @Override
  List<RecordedFileInfo> getUnmergedFilesBefore(long ts, String[] storageIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("recorded_files.*");
    // The LEFT JOIN pairs a file with an event of the same trip when the event starts inside the
    // file's span, ends inside it, or covers it whole; the WHERE then keeps rows whose
    // event_video.file_name is NULL, as it is on unmatched rows. Example: a file spanning 100 to
    // 200 is dropped by a named event from 150 to 300 but kept beside one from 50 to 90.
    _stringBuilder.append(" FROM   recorded_files        LEFT JOIN event_video               ON recorded_files.trip_id = event_video.trip_id                  AND ( ( event_video.start_time >= recorded_files.start_ts                          AND event_video.start_time <= recorded_files.end_ts )                         OR ( event_video.end_time >= recorded_files.start_ts                              AND event_video.end_time <= recorded_files.end_ts )                         OR ( event_video.start_time <= recorded_files.start_ts                              AND event_video.end_time >=                      recorded_files.end_ts ) ) WHERE  event_video.file_name IS NULL        AND recorded_files.start_ts < ");
    _stringBuilder.append("?");
    _stringBuilder.append("        AND storage_id IN ( ");
    // One placeholder is appended per storage id, so the SQL text varies with the array length;
    // example: two ids give "IN ( ?,? )" and _argCount 3.
    final int _inputSize = storageIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(" )        AND time_lapse = 0 ORDER  BY recorded_files.start_ts ");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // ts takes position 1, the single placeholder after "start_ts <"; the storage ids follow from
    // position 2 in array order.
    _statement.bindLong(_argIndex, ts);
    _argIndex = 2;
    for (String _item : storageIds) {
      // A null storage id binds NULL, which IN never matches, so it selects no rows.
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
      final int _cursorIndexOfReady = CursorUtil.getColumnIndexOrThrow(_cursor, "ready");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_ts");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_ts");
      final int _cursorIndexOfInsFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "ins_file_path");
      final int _cursorIndexOfStreamFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_file_path");
      final int _cursorIndexOfAccFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "acc_file_path");
      final int _cursorIndexOfForDvr = CursorUtil.getColumnIndexOrThrow(_cursor, "dvr");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfStorageId = CursorUtil.getColumnIndexOrThrow(_cursor, "storage_id");
      final int _cursorIndexOfInternalStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_storage");
      final int _cursorIndexOfSwapUV = CursorUtil.getColumnIndexOrThrow(_cursor, "swap_u_v");
      final int _cursorIndexOfTimeLapse = CursorUtil.getColumnIndexOrThrow(_cursor, "time_lapse");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      // The list is presized from getCount and filled in the cursor's start_ts order.
      final List<RecordedFileInfo> _result = new ArrayList<RecordedFileInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecordedFileInfo _item_1;
        _item_1 = new RecordedFileInfo();
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfReady);
        _item_1.ready = _tmp != 0;
        _item_1.fileId = _cursor.getString(_cursorIndexOfFileId);
        _item_1.startTs = _cursor.getLong(_cursorIndexOfStartTs);
        _item_1.tripId = _cursor.getString(_cursorIndexOfTripId);
        _item_1.endTs = _cursor.getLong(_cursorIndexOfEndTs);
        _item_1.insFilePath = _cursor.getString(_cursorIndexOfInsFilePath);
        _item_1.streamFilePath = _cursor.getString(_cursorIndexOfStreamFilePath);
        _item_1.accFilePath = _cursor.getString(_cursorIndexOfAccFilePath);
        _item_1.forDvr = _cursor.getInt(_cursorIndexOfForDvr);
        _item_1.size = _cursor.getLong(_cursorIndexOfSize);
        _item_1.storageId = _cursor.getString(_cursorIndexOfStorageId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfInternalStorage);
        _item_1.internalStorage = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSwapUV);
        _item_1.swapUV = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfTimeLapse);
        _item_1.timeLapse = _tmp_3 != 0;
        _item_1.version = _cursor.getInt(_cursorIndexOfVersion);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Applies the same event-overlap exclusion as getUnmergedFilesBefore, but for a single storage
   * id and with no start-time cutoff.
   */
  @Override
  List<RecordedFileInfo> getUnmergedFilesByStorageId(String storageId) {
    // Sorting on internal_storage first puts rows with 0 before rows with 1, each group by
    // start_ts; example: internal rows starting at 5 and 20 and an external one at 10 come back as
    // 10, 5, 20.
    final String _sql = "SELECT  recorded_files.* FROM   recorded_files        LEFT JOIN event_video               ON recorded_files.trip_id = event_video.trip_id                  AND ( ( event_video.start_time >= recorded_files.start_ts                          AND event_video.start_time <= recorded_files.end_ts )                         OR ( event_video.end_time >= recorded_files.start_ts                              AND event_video.end_time <= recorded_files.end_ts )                         OR ( event_video.start_time <= recorded_files.start_ts                              AND event_video.end_time >=                      recorded_files.end_ts ) ) WHERE  event_video.file_name IS NULL AND storage_id = ? AND time_lapse = 0 ORDER  BY recorded_files.internal_storage , recorded_files.start_ts ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null storageId binds NULL, and "storage_id = NULL" matches nothing, so the list comes back
    // empty.
    if (storageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, storageId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfReady = CursorUtil.getColumnIndexOrThrow(_cursor, "ready");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfStartTs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_ts");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfEndTs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_ts");
      final int _cursorIndexOfInsFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "ins_file_path");
      final int _cursorIndexOfStreamFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_file_path");
      final int _cursorIndexOfAccFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "acc_file_path");
      final int _cursorIndexOfForDvr = CursorUtil.getColumnIndexOrThrow(_cursor, "dvr");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfStorageId = CursorUtil.getColumnIndexOrThrow(_cursor, "storage_id");
      final int _cursorIndexOfInternalStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_storage");
      final int _cursorIndexOfSwapUV = CursorUtil.getColumnIndexOrThrow(_cursor, "swap_u_v");
      final int _cursorIndexOfTimeLapse = CursorUtil.getColumnIndexOrThrow(_cursor, "time_lapse");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final List<RecordedFileInfo> _result = new ArrayList<RecordedFileInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecordedFileInfo _item;
        _item = new RecordedFileInfo();
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfReady);
        _item.ready = _tmp != 0;
        _item.fileId = _cursor.getString(_cursorIndexOfFileId);
        _item.startTs = _cursor.getLong(_cursorIndexOfStartTs);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        _item.endTs = _cursor.getLong(_cursorIndexOfEndTs);
        _item.insFilePath = _cursor.getString(_cursorIndexOfInsFilePath);
        _item.streamFilePath = _cursor.getString(_cursorIndexOfStreamFilePath);
        _item.accFilePath = _cursor.getString(_cursorIndexOfAccFilePath);
        _item.forDvr = _cursor.getInt(_cursorIndexOfForDvr);
        _item.size = _cursor.getLong(_cursorIndexOfSize);
        _item.storageId = _cursor.getString(_cursorIndexOfStorageId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfInternalStorage);
        _item.internalStorage = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSwapUV);
        _item.swapUV = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfTimeLapse);
        _item.timeLapse = _tmp_3 != 0;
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
   * Runs the same SQL as getNonTimelapseSizeByStorageId, so both give the same total for a storage
   * id: size summed over its non-time-lapse rows.
   */
  @Override
  long getStorageSize(String storageId) {
    final String _sql = "SELECT SUM(size) FROM recorded_files WHERE storage_id = ? AND time_lapse = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (storageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, storageId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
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
