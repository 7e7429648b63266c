/*
 * Implements EmployeeRuleDao on a RoomDatabase, turning EmployeeRule objects into bound SQL
 * statements and cursor rows back into objects. The constructor builds insertion, deletion and
 * update adapters. The rule's time zone and driver profile enums pass through the two converter
 * fields in both directions, so they are stored as ints. Each write method wraps its adapter call
 * in a transaction. getEmployeeRuleByUsername runs a pooled query with one bound argument and maps
 * the first row. A row is identified by the pair companyId and username, which the delete and
 * update WHERE clauses both use.
 */
package com.milafen.encompassvideo.Data.Dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.milafen.encompassvideo.Data.Converters.DriverManagementProfileConverter;
import com.milafen.encompassvideo.Data.Converters.TimeZoneConverter;
import com.milafen.encompassvideo.Data.Entity.EmployeeRule;

public final class EmployeeRuleDao_Impl implements EmployeeRuleDao {
  private final RoomDatabase __db;

  /**
   * One converter instance of each type is shared by every bind call and by the query mapping.
   */
  private final TimeZoneConverter __timeZoneConverter = new TimeZoneConverter();

  private final DriverManagementProfileConverter __driverManagementProfileConverter = new DriverManagementProfileConverter();

  private final EntityInsertionAdapter __insertionAdapterOfEmployeeRule;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfEmployeeRule;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfEmployeeRule;

  public EmployeeRuleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEmployeeRule = new EntityInsertionAdapter<EmployeeRule>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT fails the insert with a constraint exception when the companyId and username
        // pair already exists, rather than overwriting that row.
        return "INSERT OR ABORT INTO `EmployeeRule`(`companyId`,`username`,`homeTerminalTimeZone`,`driverManagementProfile`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EmployeeRule value) {
        if (value.companyId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.companyId);
        }
        if (value.username == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.username);
        }
        final int _tmp;
        // A null time zone or profile is written as 0 by the converters, so null enums are never
        // bound as SQL NULL.
        _tmp = __timeZoneConverter.TimeZoneToInt(value.homeTerminalTimeZone);
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = __driverManagementProfileConverter.DriverManagementProfileToInt(value.driverManagementProfile);
        stmt.bindLong(4, _tmp_1);
      }
    };
    this.__deletionAdapterOfEmployeeRule = new EntityDeletionOrUpdateAdapter<EmployeeRule>(__db) {
      @Override
      public String createQuery() {
        // Deletes by the full pair; an object with the right username but a different companyId
        // removes nothing.
        return "DELETE FROM `EmployeeRule` WHERE `companyId` = ? AND `username` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EmployeeRule value) {
        if (value.companyId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.companyId);
        }
        if (value.username == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.username);
        }
      }
    };
    this.__updateAdapterOfEmployeeRule = new EntityDeletionOrUpdateAdapter<EmployeeRule>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `EmployeeRule` SET `companyId` = ?,`username` = ?,`homeTerminalTimeZone` = ?,`driverManagementProfile` = ? WHERE `companyId` = ? AND `username` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EmployeeRule value) {
        if (value.companyId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.companyId);
        }
        if (value.username == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.username);
        }
        final int _tmp;
        _tmp = __timeZoneConverter.TimeZoneToInt(value.homeTerminalTimeZone);
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = __driverManagementProfileConverter.DriverManagementProfileToInt(value.driverManagementProfile);
        stmt.bindLong(4, _tmp_1);
        // Placeholders 5 and 6 repeat the key pair for the WHERE clause. Because they use the same
        // values as the first two SET columns, an update cannot move a rule to another company or
        // username.
        if (value.companyId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.companyId);
        }
        if (value.username == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.username);
        }
      }
    };
  }

  @Override
  public long insertEmployeeRule(EmployeeRule employeeRule) {
    // The insert is rolled back in endTransaction unless setTransactionSuccessful ran, so a failed
    // insert leaves the table unchanged.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfEmployeeRule.insertAndReturnId(employeeRule);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteEmployeeRule(EmployeeRule employeeRule) {
    __db.beginTransaction();
    try {
      // handle returns how many rows were deleted, but the count is discarded, so a rule with no
      // matching row is silently ignored.
      __deletionAdapterOfEmployeeRule.handle(employeeRule);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateEmployeeRule(EmployeeRule employeeRule) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // The result is 0 when no row has this companyId and username pair, and 1 when a row was
      // updated.
      _total += __updateAdapterOfEmployeeRule.handle(employeeRule);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public EmployeeRule getEmployeeRuleByUsername(String username) {
    final String _sql = "SELECT * FROM EmployeeRule WHERE username = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null username is bound as NULL, and in SQL "username = NULL" matches no row, so the method
    // then returns null.
    if (username == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, username);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
      final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
      final int _cursorIndexOfHomeTerminalTimeZone = _cursor.getColumnIndexOrThrow("homeTerminalTimeZone");
      final int _cursorIndexOfDriverManagementProfile = _cursor.getColumnIndexOrThrow("driverManagementProfile");
      final EmployeeRule _result;
      // Only the first matching row is used; if the same username exists under several companies,
      // which one is returned depends on SQLite's row order.
      if(_cursor.moveToFirst()) {
        _result = new EmployeeRule();
        _result.companyId = _cursor.getString(_cursorIndexOfCompanyId);
        _result.username = _cursor.getString(_cursorIndexOfUsername);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHomeTerminalTimeZone);
        // The stored int goes back through the converter's from lookup to rebuild the enum.
        _result.homeTerminalTimeZone = __timeZoneConverter.TimeZoneFromInt(_tmp);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDriverManagementProfile);
        _result.driverManagementProfile = __driverManagementProfileConverter.DriverManagementProfileFromInt(_tmp_1);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled statement in finally happens even when a
      // column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
