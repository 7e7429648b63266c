/*
 * Implements RouteFileDAO on a RoomDatabase. Inserts go through the insertion adapter, marking
 * uploads goes through a shared prepared statement, and the pending-files query maps cursor rows
 * back into RouteFileInfo objects.
 */
package dalladex.lib;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class RouteFileDAO_Impl extends RouteFileDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RouteFileInfo> __insertionAdapterOfRouteFileInfo;

  private final SharedSQLiteStatement __preparedStmtOfMarkUploaded;

  /**
   * Both helper statements are bound to the same database that runs the transactions below.
   */
  public RouteFileDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRouteFileInfo = new RouteFileDAO_Impl$1(__db);
    this.__preparedStmtOfMarkUploaded = new RouteFileDAO_Impl$2(__db);
  }

  @Override
  final void insertFileInfo(final RouteFileInfo fileInfo) {
    // Room's guard against blocking calls made inside a suspending transaction; it runs before any
    // work starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRouteFileInfo.insert(fileInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  final void markUploaded(final String tripId, final int index) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is borrowed here and must be released once done; the finally block
    // releases it even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkUploaded.acquire();
    // Placeholders are numbered from 1: trip_id is bound first and file_index second, matching the
    // order in the SQL.
    int _argIndex = 1;
    if (tripId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, tripId);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, index);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkUploaded.release(_stmt);
    }
  }

  @Override
  final List<RouteFileInfo> getPendingFilesForTrip(final String tripId) {
    final String _sql = "SELECT * FROM route_file_info WHERE uploaded = 0 AND trip_id = ?";
    // The 1 is the number of bind arguments the query holds.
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
      // Throws if the result lacks a column, so a schema that differs from the entity fails loudly
      // here.
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "file_index");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      // Sized to the row count; when nothing matches, an empty list is returned, never null.
      final List<RouteFileInfo> _result = new ArrayList<RouteFileInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RouteFileInfo _item;
        _item = new RouteFileInfo();
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.index = _cursor.getInt(_cursorIndexOfIndex);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUploaded);
        // Any nonzero value reads as uploaded; since the query selects uploaded = 0, this is false
        // for every row returned.
        _item.uploaded = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen even if mapping a row fails.
      _cursor.close();
      _statement.release();
    }
  }
}
