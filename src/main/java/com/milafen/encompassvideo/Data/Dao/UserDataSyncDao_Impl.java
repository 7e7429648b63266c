/*
 * Implements UserDataSyncDao on a RoomDatabase with one insertion adapter that uses INSERT OR
 * REPLACE, so upsertUserDataSync inside a transaction either adds a row or overwrites the row with
 * the same key. Dates pass through UTCDateTimeConverter as text in both directions. The adapter
 * converts lastVideoEventSyncDate before binding, and getByEmployeeId converts the stored text
 * back when it builds the result.
 */
package com.milafen.encompassvideo.Data.Dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.milafen.encompassvideo.Data.Entity.UserDataSync;

@SuppressWarnings("unchecked")
public final class UserDataSyncDao_Impl implements UserDataSyncDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfUserDataSync;

  public UserDataSyncDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserDataSync = new EntityInsertionAdapter<UserDataSync>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `UserDataSync`(`employeeId`,`lastVideoEventSyncDate`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserDataSync value) {
        if (value.employeeId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.employeeId);
        }
        // When the converter yields null, the column is bound as SQL NULL rather than as text.
        final String _tmp;
        _tmp = com.milafen.encompassvideo.Data.Converters.UTCDateTimeConverter.dateTimeToString(value.lastVideoEventSyncDate);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
  }

  @Override
  public void upsertUserDataSync(UserDataSync userDataSync) {
    __db.beginTransaction();
    try {
      // insert ignores the row id; if it throws, the finally block ends the transaction without
      // marking success, so the write rolls back.
      __insertionAdapterOfUserDataSync.insert(userDataSync);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public UserDataSync getByEmployeeId(String employeeId) {
    final String _sql = "SELECT * FROM UserDataSync WHERE employeeId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null employeeId binds NULL, which matches no row and gives a null result.
    if (employeeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, employeeId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfEmployeeId = _cursor.getColumnIndexOrThrow("employeeId");
      final int _cursorIndexOfLastVideoEventSyncDate = _cursor.getColumnIndexOrThrow("lastVideoEventSyncDate");
      final UserDataSync _result;
      // Returns null when no row exists for the employee; otherwise only the first row is used.
      if(_cursor.moveToFirst()) {
        _result = new UserDataSync();
        _result.employeeId = _cursor.getString(_cursorIndexOfEmployeeId);
        _result.lastVideoEventSyncDate = com.milafen.encompassvideo.Data.Converters.UTCDateTimeConverter.dateTimeFromString(_cursor.getString(_cursorIndexOfLastVideoEventSyncDate));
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
