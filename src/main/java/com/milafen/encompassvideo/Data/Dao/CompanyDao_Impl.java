/*
 * Implements CompanyDao on a RoomDatabase by binding Company fields to fixed SQL statements and
 * copying cursor rows back into Company objects. The constructor builds one insertion adapter and
 * one update adapter; each pairs an SQL string with a bind method that writes the fields by
 * position. insertCompany and updateCompany run these adapters inside a transaction, and
 * getCompany runs a pooled query and copies the first row into a new Company. The column order in
 * each SQL string must match its bind indexes and the Company entity's columns.
 */
package com.milafen.encompassvideo.Data.Dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.milafen.encompassvideo.Data.Entity.Company;

public final class CompanyDao_Impl implements CompanyDao {
  private final RoomDatabase __db;

  /**
   * Holds a compiled insert statement that is reused across calls; bind fills its seven
   * placeholders for each Company.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCompany;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCompany;

  public CompanyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCompany = new EntityInsertionAdapter<Company>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a conflicting row, such as a duplicate companyId, fail the statement with
        // a constraint exception instead of replacing the existing row.
        return "INSERT OR ABORT INTO `Company`(`companyId`,`companyName`,`activationCode`,`isVideoIntegrationEnabled`,`lmFleetId`,`dmoUserName`,`dmoPassword`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Company value) {
        // Each nullable string is bound as SQL NULL when absent, because bindString does not
        // accept a null value.
        if (value.companyId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.companyId);
        }
        if (value.companyName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.companyName);
        }
        if (value.activationCode == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.activationCode);
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false;
        // getCompany turns any non-zero value back into true.
        _tmp = value.isVideoIntegrationEnabled ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.lmFleetId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.lmFleetId);
        }
        if (value.dmoUserName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.dmoUserName);
        }
        if (value.dmoPassword == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.dmoPassword);
        }
      }
    };
    // The update matches rows by companyId, so a Company whose id is not already stored changes
    // nothing and updateCompany returns 0.
    this.__updateAdapterOfCompany = new EntityDeletionOrUpdateAdapter<Company>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Company` SET `companyId` = ?,`companyName` = ?,`activationCode` = ?,`isVideoIntegrationEnabled` = ?,`lmFleetId` = ?,`dmoUserName` = ?,`dmoPassword` = ? WHERE `companyId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Company value) {
        if (value.companyId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.companyId);
        }
        if (value.companyName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.companyName);
        }
        if (value.activationCode == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.activationCode);
        }
        final int _tmp;
        _tmp = value.isVideoIntegrationEnabled ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.lmFleetId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.lmFleetId);
        }
        if (value.dmoUserName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.dmoUserName);
        }
        if (value.dmoPassword == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.dmoPassword);
        }
        // The eighth placeholder is the WHERE key. It is bound from the same companyId as the
        // first SET column, so an update can never change a row's id.
        if (value.companyId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.companyId);
        }
      }
    };
  }

  @Override
  public long insertCompany(Company company) {
    // The transaction rolls back in endTransaction unless setTransactionSuccessful was reached, so
    // an exception from the insert leaves no partial write.
    __db.beginTransaction();
    try {
      // Returns the SQLite rowid of the new row; the abort on conflict surfaces as an exception,
      // so no success value is returned in that case.
      long _result = __insertionAdapterOfCompany.insertAndReturnId(company);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateCompany(Company company) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows changed, which is 1 when the companyId exists and 0
      // otherwise.
      _total += __updateAdapterOfCompany.handle(company);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Company getCompany() {
    final String _sql = "SELECT * FROM Company";
    // Takes a query object from Room's shared pool with zero bound arguments; it must be released
    // in finally so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column is looked up by name once before reading, and a missing column throws rather
      // than returning wrong data.
      final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
      final int _cursorIndexOfCompanyName = _cursor.getColumnIndexOrThrow("companyName");
      final int _cursorIndexOfActivationCode = _cursor.getColumnIndexOrThrow("activationCode");
      final int _cursorIndexOfIsVideoIntegrationEnabled = _cursor.getColumnIndexOrThrow("isVideoIntegrationEnabled");
      final int _cursorIndexOfLmFleetId = _cursor.getColumnIndexOrThrow("lmFleetId");
      final int _cursorIndexOfDmoUserName = _cursor.getColumnIndexOrThrow("dmoUserName");
      final int _cursorIndexOfDmoPassword = _cursor.getColumnIndexOrThrow("dmoPassword");
      final Company _result;
      // Only the first row is read, so if the table ever held several companies the rest would be
      // ignored; an empty table yields null.
      if(_cursor.moveToFirst()) {
        _result = new Company();
        _result.companyId = _cursor.getString(_cursorIndexOfCompanyId);
        _result.companyName = _cursor.getString(_cursorIndexOfCompanyName);
        _result.activationCode = _cursor.getString(_cursorIndexOfActivationCode);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsVideoIntegrationEnabled);
        _result.isVideoIntegrationEnabled = _tmp != 0;
        _result.lmFleetId = _cursor.getString(_cursorIndexOfLmFleetId);
        _result.dmoUserName = _cursor.getString(_cursorIndexOfDmoUserName);
        _result.dmoPassword = _cursor.getString(_cursorIndexOfDmoPassword);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when a column lookup throws, so
      // neither is leaked.
      _cursor.close();
      _statement.release();
    }
  }
}
