/*
 * Implements UserDao against a RoomDatabase through three statement adapters built once in the
 * constructor, one each for insert, delete and update. Each write method opens a transaction, runs
 * its adapter, marks success and ends the transaction in a finally block, so an exception rolls
 * the write back. The adapters bind a User's string fields in column order, bind SQL NULL for null
 * fields, and bind the boolean requiredToChangePassword as 1 or 0. getUserByUsername reads the
 * first matching row back into a new User by the same column names, or returns null.
 */
package com.milafen.encompassvideo.Data.Dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.milafen.encompassvideo.Data.Entity.User;

@SuppressWarnings("unchecked")
public final class UserDao_Impl implements UserDao {
  /**
   * Database every statement runs against; its transactions wrap each write.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfUser;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUser;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUser;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR ABORT makes a conflicting row fail the insert with an exception instead of
    // replacing the existing row.
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `User`(`companyId`,`username`,`password`,`employeeId`,`employeeCode`,`employeeFullName`,`firstName`,`lastName`,`requiredToChangePassword`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // Parameter positions 1 to 9 must follow the column list in the INSERT text; reordering
        // one without the other stores values in the wrong columns.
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
        if (value.password == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.password);
        }
        if (value.employeeId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.employeeId);
        }
        if (value.employeeCode == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.employeeCode);
        }
        if (value.employeeFullName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.employeeFullName);
        }
        if (value.firstName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.firstName);
        }
        if (value.lastName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.lastName);
        }
        // The boolean is stored as an integer: true binds 1 and false binds 0.
        final int _tmp;
        _tmp = value.requiredToChangePassword ? 1 : 0;
        stmt.bindLong(9, _tmp);
      }
    };
    // Deletion matches on companyId and username only, so the other fields of the passed User do
    // not affect which row is removed.
    this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `User` WHERE `companyId` = ? AND `username` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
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
    // The update rewrites every column, including companyId and username, and locates the row by
    // those same two columns.
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `User` SET `companyId` = ?,`username` = ?,`password` = ?,`employeeId` = ?,`employeeCode` = ?,`employeeFullName` = ?,`firstName` = ?,`lastName` = ?,`requiredToChangePassword` = ? WHERE `companyId` = ? AND `username` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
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
        if (value.password == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.password);
        }
        if (value.employeeId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.employeeId);
        }
        if (value.employeeCode == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.employeeCode);
        }
        if (value.employeeFullName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.employeeFullName);
        }
        if (value.firstName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.firstName);
        }
        if (value.lastName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.lastName);
        }
        final int _tmp;
        _tmp = value.requiredToChangePassword ? 1 : 0;
        stmt.bindLong(9, _tmp);
        // Positions 10 and 11 bind the WHERE clause from the same User, so a User whose companyId
        // and username match no stored row updates nothing.
        if (value.companyId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.companyId);
        }
        if (value.username == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.username);
        }
      }
    };
  }

  @Override
  public long insertUser(User user) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back.
    __db.beginTransaction();
    try {
      // Returns the row id SQLite assigned to the inserted row.
      long _result = __insertionAdapterOfUser.insertAndReturnId(user);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUser(User user) {
    __db.beginTransaction();
    try {
      // The affected-row count from handle is discarded, so deleting a User with no stored row
      // completes without error.
      __deletionAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateUser(User user) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // The total is the number of rows updated, 0 when no row has the given companyId and
      // username.
      _total += __updateAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public User getUserByUsername(String username) {
    final String _sql = "SELECT * FROM User WHERE username = ?";
    // acquire hands out a pooled statement sized for one argument; the release in the finally
    // block returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null username binds SQL NULL, and because "= NULL" never matches, the query finds no row
    // and the method returns null.
    if (username == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, username);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are resolved by name once before reading; getColumnIndexOrThrow throws if
      // the result lacks a column.
      final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
      final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
      final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
      final int _cursorIndexOfEmployeeId = _cursor.getColumnIndexOrThrow("employeeId");
      final int _cursorIndexOfEmployeeCode = _cursor.getColumnIndexOrThrow("employeeCode");
      final int _cursorIndexOfEmployeeFullName = _cursor.getColumnIndexOrThrow("employeeFullName");
      final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("firstName");
      final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("lastName");
      final int _cursorIndexOfRequiredToChangePassword = _cursor.getColumnIndexOrThrow("requiredToChangePassword");
      final User _result;
      // Only the first row is read; any further rows with the same username are ignored.
      if(_cursor.moveToFirst()) {
        _result = new User();
        _result.companyId = _cursor.getString(_cursorIndexOfCompanyId);
        _result.username = _cursor.getString(_cursorIndexOfUsername);
        _result.password = _cursor.getString(_cursorIndexOfPassword);
        _result.employeeId = _cursor.getString(_cursorIndexOfEmployeeId);
        _result.employeeCode = _cursor.getString(_cursorIndexOfEmployeeCode);
        _result.employeeFullName = _cursor.getString(_cursorIndexOfEmployeeFullName);
        _result.firstName = _cursor.getString(_cursorIndexOfFirstName);
        _result.lastName = _cursor.getString(_cursorIndexOfLastName);
        final int _tmp;
        // Any nonzero stored value reads back as true, for example 1 gives true and 0 gives false.
        _tmp = _cursor.getInt(_cursorIndexOfRequiredToChangePassword);
        _result.requiredToChangePassword = _tmp != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
