/*
 * Stores Unit rows in a Room-managed SQLite table and reads them back. The constructor builds
 * three statement adapters once, for insert, delete and update, and each write method wraps a
 * single adapter call in its own transaction. Every read binds companyId, plus a second key where
 * needed, into a pooled RoomSQLiteQuery. It then walks the Cursor and rebuilds Unit objects field
 * by field, turning 0/1 integers into booleans and using the two converters for the vehicle-type
 * classification and changeDate. Three reads drop rows whose videoSettingVehicleTypeEnum is not
 * above 0, and one returns LiveData that reruns its query whenever the Unit table changes.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.milafen.encompassvideo.Data.Converters.LMVehicleTypeClassificationConverter;
import com.milafen.encompassvideo.Data.Converters.UTCDateTimeConverter;
import com.milafen.encompassvideo.Data.Entity.ChangeDateTimestamp;
import com.milafen.encompassvideo.Data.Entity.Unit;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Each method opens no connection of its own; all SQL goes through the RoomDatabase passed to the
 * constructor, so the database must be usable whenever a method is called.
 */
public final class UnitDao_Impl implements UnitDao {
  /**
   * Supplies transactions, raw queries, the background query executor and the invalidation tracker
   * that the live query subscribes to.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for every insertUnit call; its binder fills the thirteen placeholders
   * from one Unit.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUnit;

  /**
   * One instance serves both directions: the insert and update binders turn the field into an int,
   * and every read turns the stored int back into the field's type.
   */
  private final LMVehicleTypeClassificationConverter __lMVehicleTypeClassificationConverter = new LMVehicleTypeClassificationConverter();

  /**
   * Matches rows only by companyId and unitId, so the other fields of the Unit passed to
   * deleteUnit have no effect.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUnit;

  /**
   * Writes every column of the Unit and finds the target row by the same two key columns that the
   * delete adapter uses.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUnit;

  public UnitDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUnit = new EntityInsertionAdapter<Unit>(__db) {
      @Override
      public String createQuery() {
        // The column list and the bind indexes below must stay in the same order, 1 to 13. OR
        // ABORT means a constraint conflict, such as a duplicate key, raises an exception and
        // undoes the statement instead of replacing the existing row.
        return "INSERT OR ABORT INTO `Unit`(`companyId`,`unitId`,`code`,`typeId`,`typeName`,`eobrSerialNumber`,`isPoweredUnit`,`videoSettingVehicleTypeEnum`,`cameraSerialNumber`,`doesCameraAssetRequireActivation`,`hasCameraAssetActivatedSuccessfully`,`hasCameraAssignedToUnitSuccessfully`,`changeDate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Unit value) {
        // bindString cannot take null, so each nullable String is checked first and sent as SQL
        // NULL instead; the same pattern repeats for every String column.
        if (value.companyId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.companyId);
        }
        if (value.unitId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.unitId);
        }
        if (value.code == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.code);
        }
        if (value.typeId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.typeId);
        }
        if (value.typeName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.typeName);
        }
        if (value.eobrSerialNumber == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.eobrSerialNumber);
        }
        final int _tmp;
        // Booleans are stored as 1 or 0. The reads treat any nonzero value as true, and the
        // activation and assignment queries compare directly against 1 and 0.
        _tmp = value.isPoweredUnit ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        // The converter's int result is bound unchecked, and it is what the
        // "videoSettingVehicleTypeEnum > 0" filters in the reads compare against.
        _tmp_1 = __lMVehicleTypeClassificationConverter.LMVehicleTypeClassificationToInt(value.videoSettingVehicleTypeEnum);
        stmt.bindLong(8, _tmp_1);
        if (value.cameraSerialNumber == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.cameraSerialNumber);
        }
        final int _tmp_2;
        _tmp_2 = value.doesCameraAssetRequireActivation ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.hasCameraAssetActivatedSuccessfully ? 1 : 0;
        stmt.bindLong(11, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.hasCameraAssignedToUnitSuccessfully ? 1 : 0;
        stmt.bindLong(12, _tmp_4);
        final String _tmp_5;
        // changeDate is stored as text produced by UTCDateTimeConverter. When the converter yields
        // null, the column gets SQL NULL.
        _tmp_5 = UTCDateTimeConverter.dateTimeToString(value.changeDate);
        if (_tmp_5 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_5);
        }
      }
    };
    // Once bound, the statement looks for a row whose companyId and unitId equal the Unit's
    // values.
    this.__deletionAdapterOfUnit = new EntityDeletionOrUpdateAdapter<Unit>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Unit` WHERE `companyId` = ? AND `unitId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Unit value) {
        // A null key is bound as NULL, and in SQL "companyId = NULL" is never true. So a Unit with
        // a null companyId or unitId deletes no row.
        if (value.companyId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.companyId);
        }
        if (value.unitId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.unitId);
        }
      }
    };
    this.__updateAdapterOfUnit = new EntityDeletionOrUpdateAdapter<Unit>(__db) {
      @Override
      public String createQuery() {
        // Both key columns appear twice: placeholders 1 and 2 rewrite them and 14 and 15 locate
        // the row. Both pairs come from the same Unit, so the key is written back unchanged and
        // cannot be moved with this statement.
        return "UPDATE OR ABORT `Unit` SET `companyId` = ?,`unitId` = ?,`code` = ?,`typeId` = ?,`typeName` = ?,`eobrSerialNumber` = ?,`isPoweredUnit` = ?,`videoSettingVehicleTypeEnum` = ?,`cameraSerialNumber` = ?,`doesCameraAssetRequireActivation` = ?,`hasCameraAssetActivatedSuccessfully` = ?,`hasCameraAssignedToUnitSuccessfully` = ?,`changeDate` = ? WHERE `companyId` = ? AND `unitId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Unit value) {
        // Indexes 1 to 13 repeat the insert binding exactly, so a new column must be added to both
        // binders and both SQL strings.
        if (value.companyId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.companyId);
        }
        if (value.unitId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.unitId);
        }
        if (value.code == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.code);
        }
        if (value.typeId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.typeId);
        }
        if (value.typeName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.typeName);
        }
        if (value.eobrSerialNumber == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.eobrSerialNumber);
        }
        final int _tmp;
        _tmp = value.isPoweredUnit ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = __lMVehicleTypeClassificationConverter.LMVehicleTypeClassificationToInt(value.videoSettingVehicleTypeEnum);
        stmt.bindLong(8, _tmp_1);
        if (value.cameraSerialNumber == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.cameraSerialNumber);
        }
        final int _tmp_2;
        _tmp_2 = value.doesCameraAssetRequireActivation ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.hasCameraAssetActivatedSuccessfully ? 1 : 0;
        stmt.bindLong(11, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.hasCameraAssignedToUnitSuccessfully ? 1 : 0;
        stmt.bindLong(12, _tmp_4);
        final String _tmp_5;
        _tmp_5 = UTCDateTimeConverter.dateTimeToString(value.changeDate);
        if (_tmp_5 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_5);
        }
        // These two bindings feed the WHERE clause. As with delete, a null companyId or unitId
        // matches nothing, and the update then reports 0 rows.
        if (value.companyId == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.companyId);
        }
        if (value.unitId == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.unitId);
        }
      }
    };
  }

  @Override
  public long insertUnit(Unit unit) {
    // setTransactionSuccessful is reached only if the insert returns normally. The finally block
    // then commits, or rolls back after an exception such as an ABORT conflict, which propagates
    // to the caller.
    __db.beginTransaction();
    try {
      // The returned long is the value insertAndReturnId gives for the new row.
      long _result = __insertionAdapterOfUnit.insertAndReturnId(unit);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUnit(Unit unit) {
    // The affected-row count from handle is discarded, so callers cannot tell whether a matching
    // row existed.
    __db.beginTransaction();
    try {
      __deletionAdapterOfUnit.handle(unit);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateUnit(Unit unit) {
    __db.beginTransaction();
    try {
      // The total is the number of rows the key matched and changed, for example 0 when no row has
      // this companyId and unitId.
      int _total = 0;
      _total += __updateAdapterOfUnit.handle(unit);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Unit>> getAllUnitsForCompanyLive(String companyId) {
    // Rows with videoSettingVehicleTypeEnum of 0, a negative value or NULL fail "> 0" and never
    // reach the list. The result is sorted by code.
    final String _sql = "SELECT * FROM Unit WHERE companyId = ? AND videoSettingVehicleTypeEnum > 0 ORDER BY code";
    // The statement comes from Room's pool and must outlive this method, because compute() runs it
    // again on every refresh. It is released in finalize, not in a finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    // The body of compute() runs on the database's query executor, not on the caller's thread.
    // getLiveData() hands callers the resulting LiveData.
    return new ComputableLiveData<List<Unit>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Unit> compute() {
        // The observer is created and registered on the first compute only; later recomputes see a
        // non-null field and skip this. Registration is weak, so this field is what keeps the
        // observer reachable while the LiveData lives.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Unit") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any write to the Unit table, including the insert, update and delete methods
              // above, marks the data stale so that compute() runs again and posts a fresh list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Only the cursor is closed after each run; the statement stays bound to companyId for the
        // next recompute.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Indexes are resolved by name once per cursor rather than per row.
          // getColumnIndexOrThrow fails with an IllegalArgumentException if a column is absent
          // from the result.
          final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
          final int _cursorIndexOfUnitId = _cursor.getColumnIndexOrThrow("unitId");
          final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
          final int _cursorIndexOfTypeId = _cursor.getColumnIndexOrThrow("typeId");
          final int _cursorIndexOfTypeName = _cursor.getColumnIndexOrThrow("typeName");
          final int _cursorIndexOfEobrSerialNumber = _cursor.getColumnIndexOrThrow("eobrSerialNumber");
          final int _cursorIndexOfIsPoweredUnit = _cursor.getColumnIndexOrThrow("isPoweredUnit");
          final int _cursorIndexOfVideoSettingVehicleTypeEnum = _cursor.getColumnIndexOrThrow("videoSettingVehicleTypeEnum");
          final int _cursorIndexOfCameraSerialNumber = _cursor.getColumnIndexOrThrow("cameraSerialNumber");
          final int _cursorIndexOfDoesCameraAssetRequireActivation = _cursor.getColumnIndexOrThrow("doesCameraAssetRequireActivation");
          final int _cursorIndexOfHasCameraAssetActivatedSuccessfully = _cursor.getColumnIndexOrThrow("hasCameraAssetActivatedSuccessfully");
          final int _cursorIndexOfHasCameraAssignedToUnitSuccessfully = _cursor.getColumnIndexOrThrow("hasCameraAssignedToUnitSuccessfully");
          final int _cursorIndexOfChangeDate = _cursor.getColumnIndexOrThrow("changeDate");
          // The list is sized to the cursor's row count up front, so a company with no matching
          // rows returns an empty list, never null.
          final List<Unit> _result = new ArrayList<Unit>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Unit _item;
            _item = new Unit();
            // getString gives back the same text the binders stored, so nullable String fields
            // round-trip as they were written.
            _item.companyId = _cursor.getString(_cursorIndexOfCompanyId);
            _item.unitId = _cursor.getString(_cursorIndexOfUnitId);
            _item.code = _cursor.getString(_cursorIndexOfCode);
            _item.typeId = _cursor.getString(_cursorIndexOfTypeId);
            _item.typeName = _cursor.getString(_cursorIndexOfTypeName);
            _item.eobrSerialNumber = _cursor.getString(_cursorIndexOfEobrSerialNumber);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsPoweredUnit);
            // A stored 1 from the binder reads back as true; 0 reads back as false.
            _item.isPoweredUnit = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfVideoSettingVehicleTypeEnum);
            // Reverses LMVehicleTypeClassificationToInt from the binders. Because of the "> 0"
            // filter, only positive stored values reach the converter here.
            _item.videoSettingVehicleTypeEnum = __lMVehicleTypeClassificationConverter.LMVehicleTypeClassificationFromInt(_tmp_1);
            _item.cameraSerialNumber = _cursor.getString(_cursorIndexOfCameraSerialNumber);
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDoesCameraAssetRequireActivation);
            _item.doesCameraAssetRequireActivation = _tmp_3 != 0;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfHasCameraAssetActivatedSuccessfully);
            _item.hasCameraAssetActivatedSuccessfully = _tmp_4 != 0;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfHasCameraAssignedToUnitSuccessfully);
            _item.hasCameraAssignedToUnitSuccessfully = _tmp_5 != 0;
            // Reverses dateTimeToString; the stored text is parsed back into the field's type.
            _item.changeDate = UTCDateTimeConverter.dateTimeFromString(_cursor.getString(_cursorIndexOfChangeDate));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement goes back to the pool only when this object is finalized by the
        // garbage collector, not when observers detach.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<Unit> getAllUnitsForCompany(String companyId) {
    // Unlike the live variant, this has no videoSettingVehicleTypeEnum filter and no ORDER BY, so
    // units of every classification are returned in no guaranteed order.
    final String _sql = "SELECT * FROM Unit WHERE companyId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    // The query runs synchronously on the calling thread and returns a fully built list.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
      final int _cursorIndexOfUnitId = _cursor.getColumnIndexOrThrow("unitId");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfTypeId = _cursor.getColumnIndexOrThrow("typeId");
      final int _cursorIndexOfTypeName = _cursor.getColumnIndexOrThrow("typeName");
      final int _cursorIndexOfEobrSerialNumber = _cursor.getColumnIndexOrThrow("eobrSerialNumber");
      final int _cursorIndexOfIsPoweredUnit = _cursor.getColumnIndexOrThrow("isPoweredUnit");
      final int _cursorIndexOfVideoSettingVehicleTypeEnum = _cursor.getColumnIndexOrThrow("videoSettingVehicleTypeEnum");
      final int _cursorIndexOfCameraSerialNumber = _cursor.getColumnIndexOrThrow("cameraSerialNumber");
      final int _cursorIndexOfDoesCameraAssetRequireActivation = _cursor.getColumnIndexOrThrow("doesCameraAssetRequireActivation");
      final int _cursorIndexOfHasCameraAssetActivatedSuccessfully = _cursor.getColumnIndexOrThrow("hasCameraAssetActivatedSuccessfully");
      final int _cursorIndexOfHasCameraAssignedToUnitSuccessfully = _cursor.getColumnIndexOrThrow("hasCameraAssignedToUnitSuccessfully");
      final int _cursorIndexOfChangeDate = _cursor.getColumnIndexOrThrow("changeDate");
      // An empty cursor yields an empty list, never null.
      final List<Unit> _result = new ArrayList<Unit>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Unit _item;
        _item = new Unit();
        _item.companyId = _cursor.getString(_cursorIndexOfCompanyId);
        _item.unitId = _cursor.getString(_cursorIndexOfUnitId);
        _item.code = _cursor.getString(_cursorIndexOfCode);
        _item.typeId = _cursor.getString(_cursorIndexOfTypeId);
        _item.typeName = _cursor.getString(_cursorIndexOfTypeName);
        _item.eobrSerialNumber = _cursor.getString(_cursorIndexOfEobrSerialNumber);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsPoweredUnit);
        _item.isPoweredUnit = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVideoSettingVehicleTypeEnum);
        _item.videoSettingVehicleTypeEnum = __lMVehicleTypeClassificationConverter.LMVehicleTypeClassificationFromInt(_tmp_1);
        _item.cameraSerialNumber = _cursor.getString(_cursorIndexOfCameraSerialNumber);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfDoesCameraAssetRequireActivation);
        _item.doesCameraAssetRequireActivation = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfHasCameraAssetActivatedSuccessfully);
        _item.hasCameraAssetActivatedSuccessfully = _tmp_4 != 0;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfHasCameraAssignedToUnitSuccessfully);
        _item.hasCameraAssignedToUnitSuccessfully = _tmp_5 != 0;
        _item.changeDate = UTCDateTimeConverter.dateTimeFromString(_cursor.getString(_cursorIndexOfChangeDate));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement returns to the pool, and both happen even if
      // building a Unit throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Unit getUnitForCompanyByCode(String companyId, String code) {
    // Both sides go through lower(), so passing "ab12" finds a stored "AB12". A null code makes
    // lower(?) NULL, which equals nothing, so the method returns null. If several rows match,
    // LIMIT 1 returns just one of them.
    final String _sql = "SELECT * FROM Unit WHERE companyId = ?  AND videoSettingVehicleTypeEnum > 0 AND lower(code) = lower(?) LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    _argIndex = 2;
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    // The two placeholders are bound in SQL order: companyId first, then code.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
      final int _cursorIndexOfUnitId = _cursor.getColumnIndexOrThrow("unitId");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfTypeId = _cursor.getColumnIndexOrThrow("typeId");
      final int _cursorIndexOfTypeName = _cursor.getColumnIndexOrThrow("typeName");
      final int _cursorIndexOfEobrSerialNumber = _cursor.getColumnIndexOrThrow("eobrSerialNumber");
      final int _cursorIndexOfIsPoweredUnit = _cursor.getColumnIndexOrThrow("isPoweredUnit");
      final int _cursorIndexOfVideoSettingVehicleTypeEnum = _cursor.getColumnIndexOrThrow("videoSettingVehicleTypeEnum");
      final int _cursorIndexOfCameraSerialNumber = _cursor.getColumnIndexOrThrow("cameraSerialNumber");
      final int _cursorIndexOfDoesCameraAssetRequireActivation = _cursor.getColumnIndexOrThrow("doesCameraAssetRequireActivation");
      final int _cursorIndexOfHasCameraAssetActivatedSuccessfully = _cursor.getColumnIndexOrThrow("hasCameraAssetActivatedSuccessfully");
      final int _cursorIndexOfHasCameraAssignedToUnitSuccessfully = _cursor.getColumnIndexOrThrow("hasCameraAssignedToUnitSuccessfully");
      final int _cursorIndexOfChangeDate = _cursor.getColumnIndexOrThrow("changeDate");
      final Unit _result;
      // No matching row leaves moveToFirst false, and the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        _result = new Unit();
        _result.companyId = _cursor.getString(_cursorIndexOfCompanyId);
        _result.unitId = _cursor.getString(_cursorIndexOfUnitId);
        _result.code = _cursor.getString(_cursorIndexOfCode);
        _result.typeId = _cursor.getString(_cursorIndexOfTypeId);
        _result.typeName = _cursor.getString(_cursorIndexOfTypeName);
        _result.eobrSerialNumber = _cursor.getString(_cursorIndexOfEobrSerialNumber);
        // The conversions are the same as in the list reads; only the temporary names differ.
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsPoweredUnit);
        _result.isPoweredUnit = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfVideoSettingVehicleTypeEnum);
        _result.videoSettingVehicleTypeEnum = __lMVehicleTypeClassificationConverter.LMVehicleTypeClassificationFromInt(_tmp_4);
        _result.cameraSerialNumber = _cursor.getString(_cursorIndexOfCameraSerialNumber);
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfDoesCameraAssetRequireActivation);
        _result.doesCameraAssetRequireActivation = _tmp_6 != 0;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfHasCameraAssetActivatedSuccessfully);
        _result.hasCameraAssetActivatedSuccessfully = _tmp_7 != 0;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfHasCameraAssignedToUnitSuccessfully);
        _result.hasCameraAssignedToUnitSuccessfully = _tmp_8 != 0;
        _result.changeDate = UTCDateTimeConverter.dateTimeFromString(_cursor.getString(_cursorIndexOfChangeDate));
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
  public Unit getUnitForCompanyByEobrSerialNumber(String companyId, String serialNumber) {
    // Works like the code lookup but compares eobrSerialNumber case-insensitively. A null
    // serialNumber matches nothing and returns null, and rows whose classification is not above 0
    // are skipped.
    final String _sql = "SELECT * FROM Unit WHERE companyId = ?  AND videoSettingVehicleTypeEnum > 0 AND lower(eobrSerialNumber) = lower(?) LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    _argIndex = 2;
    if (serialNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serialNumber);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
      final int _cursorIndexOfUnitId = _cursor.getColumnIndexOrThrow("unitId");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfTypeId = _cursor.getColumnIndexOrThrow("typeId");
      final int _cursorIndexOfTypeName = _cursor.getColumnIndexOrThrow("typeName");
      final int _cursorIndexOfEobrSerialNumber = _cursor.getColumnIndexOrThrow("eobrSerialNumber");
      final int _cursorIndexOfIsPoweredUnit = _cursor.getColumnIndexOrThrow("isPoweredUnit");
      final int _cursorIndexOfVideoSettingVehicleTypeEnum = _cursor.getColumnIndexOrThrow("videoSettingVehicleTypeEnum");
      final int _cursorIndexOfCameraSerialNumber = _cursor.getColumnIndexOrThrow("cameraSerialNumber");
      final int _cursorIndexOfDoesCameraAssetRequireActivation = _cursor.getColumnIndexOrThrow("doesCameraAssetRequireActivation");
      final int _cursorIndexOfHasCameraAssetActivatedSuccessfully = _cursor.getColumnIndexOrThrow("hasCameraAssetActivatedSuccessfully");
      final int _cursorIndexOfHasCameraAssignedToUnitSuccessfully = _cursor.getColumnIndexOrThrow("hasCameraAssignedToUnitSuccessfully");
      final int _cursorIndexOfChangeDate = _cursor.getColumnIndexOrThrow("changeDate");
      final Unit _result;
      // Only the first row is read; null is returned when nothing matched.
      if(_cursor.moveToFirst()) {
        _result = new Unit();
        _result.companyId = _cursor.getString(_cursorIndexOfCompanyId);
        _result.unitId = _cursor.getString(_cursorIndexOfUnitId);
        _result.code = _cursor.getString(_cursorIndexOfCode);
        _result.typeId = _cursor.getString(_cursorIndexOfTypeId);
        _result.typeName = _cursor.getString(_cursorIndexOfTypeName);
        _result.eobrSerialNumber = _cursor.getString(_cursorIndexOfEobrSerialNumber);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsPoweredUnit);
        _result.isPoweredUnit = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfVideoSettingVehicleTypeEnum);
        _result.videoSettingVehicleTypeEnum = __lMVehicleTypeClassificationConverter.LMVehicleTypeClassificationFromInt(_tmp_4);
        _result.cameraSerialNumber = _cursor.getString(_cursorIndexOfCameraSerialNumber);
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfDoesCameraAssetRequireActivation);
        _result.doesCameraAssetRequireActivation = _tmp_6 != 0;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfHasCameraAssetActivatedSuccessfully);
        _result.hasCameraAssetActivatedSuccessfully = _tmp_7 != 0;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfHasCameraAssignedToUnitSuccessfully);
        _result.hasCameraAssignedToUnitSuccessfully = _tmp_8 != 0;
        _result.changeDate = UTCDateTimeConverter.dateTimeFromString(_cursor.getString(_cursorIndexOfChangeDate));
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
  public Unit getUnitForCompanyById(String companyId, String unitId) {
    // There is no classification filter, so this finds a unit that the code and serial lookups
    // would skip. There is no LIMIT either: if several rows matched, only the first is read.
    final String _sql = "SELECT * FROM Unit WHERE companyId = ? AND unitId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    _argIndex = 2;
    if (unitId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, unitId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
      final int _cursorIndexOfUnitId = _cursor.getColumnIndexOrThrow("unitId");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfTypeId = _cursor.getColumnIndexOrThrow("typeId");
      final int _cursorIndexOfTypeName = _cursor.getColumnIndexOrThrow("typeName");
      final int _cursorIndexOfEobrSerialNumber = _cursor.getColumnIndexOrThrow("eobrSerialNumber");
      final int _cursorIndexOfIsPoweredUnit = _cursor.getColumnIndexOrThrow("isPoweredUnit");
      final int _cursorIndexOfVideoSettingVehicleTypeEnum = _cursor.getColumnIndexOrThrow("videoSettingVehicleTypeEnum");
      final int _cursorIndexOfCameraSerialNumber = _cursor.getColumnIndexOrThrow("cameraSerialNumber");
      final int _cursorIndexOfDoesCameraAssetRequireActivation = _cursor.getColumnIndexOrThrow("doesCameraAssetRequireActivation");
      final int _cursorIndexOfHasCameraAssetActivatedSuccessfully = _cursor.getColumnIndexOrThrow("hasCameraAssetActivatedSuccessfully");
      final int _cursorIndexOfHasCameraAssignedToUnitSuccessfully = _cursor.getColumnIndexOrThrow("hasCameraAssignedToUnitSuccessfully");
      final int _cursorIndexOfChangeDate = _cursor.getColumnIndexOrThrow("changeDate");
      final Unit _result;
      // An absent unit returns null, so callers must check before using the result.
      if(_cursor.moveToFirst()) {
        _result = new Unit();
        _result.companyId = _cursor.getString(_cursorIndexOfCompanyId);
        _result.unitId = _cursor.getString(_cursorIndexOfUnitId);
        _result.code = _cursor.getString(_cursorIndexOfCode);
        _result.typeId = _cursor.getString(_cursorIndexOfTypeId);
        _result.typeName = _cursor.getString(_cursorIndexOfTypeName);
        _result.eobrSerialNumber = _cursor.getString(_cursorIndexOfEobrSerialNumber);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsPoweredUnit);
        _result.isPoweredUnit = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVideoSettingVehicleTypeEnum);
        _result.videoSettingVehicleTypeEnum = __lMVehicleTypeClassificationConverter.LMVehicleTypeClassificationFromInt(_tmp_1);
        _result.cameraSerialNumber = _cursor.getString(_cursorIndexOfCameraSerialNumber);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfDoesCameraAssetRequireActivation);
        _result.doesCameraAssetRequireActivation = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfHasCameraAssetActivatedSuccessfully);
        _result.hasCameraAssetActivatedSuccessfully = _tmp_4 != 0;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfHasCameraAssignedToUnitSuccessfully);
        _result.hasCameraAssignedToUnitSuccessfully = _tmp_5 != 0;
        _result.changeDate = UTCDateTimeConverter.dateTimeFromString(_cursor.getString(_cursorIndexOfChangeDate));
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
  public int getUnitCountForCompany(String companyId) {
    // Counts every row for the company, whatever its classification, so the number can exceed the
    // size of the live list.
    final String _sql = "SELECT COUNT(1) as cnt FROM Unit WHERE companyId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT always produces exactly one row, so the 0 fallback only applies if that row is
      // missing. getInt(0) reads the count by position, without using the cnt alias.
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
  public List<Unit> getUnitsForCompanyWithAssetsThatRequireActivation(String companyId) {
    // Selects units still waiting on activation: the flag is set (1) and success is still 0. A row
    // holding NULL in either column matches neither comparison and is left out.
    final String _sql = "SELECT * FROM Unit WHERE companyId = ? AND doesCameraAssetRequireActivation = 1 AND hasCameraAssetActivatedSuccessfully = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
      final int _cursorIndexOfUnitId = _cursor.getColumnIndexOrThrow("unitId");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfTypeId = _cursor.getColumnIndexOrThrow("typeId");
      final int _cursorIndexOfTypeName = _cursor.getColumnIndexOrThrow("typeName");
      final int _cursorIndexOfEobrSerialNumber = _cursor.getColumnIndexOrThrow("eobrSerialNumber");
      final int _cursorIndexOfIsPoweredUnit = _cursor.getColumnIndexOrThrow("isPoweredUnit");
      final int _cursorIndexOfVideoSettingVehicleTypeEnum = _cursor.getColumnIndexOrThrow("videoSettingVehicleTypeEnum");
      final int _cursorIndexOfCameraSerialNumber = _cursor.getColumnIndexOrThrow("cameraSerialNumber");
      final int _cursorIndexOfDoesCameraAssetRequireActivation = _cursor.getColumnIndexOrThrow("doesCameraAssetRequireActivation");
      final int _cursorIndexOfHasCameraAssetActivatedSuccessfully = _cursor.getColumnIndexOrThrow("hasCameraAssetActivatedSuccessfully");
      final int _cursorIndexOfHasCameraAssignedToUnitSuccessfully = _cursor.getColumnIndexOrThrow("hasCameraAssignedToUnitSuccessfully");
      final int _cursorIndexOfChangeDate = _cursor.getColumnIndexOrThrow("changeDate");
      // The list is built with the same mapping as the other list reads, and empty when every
      // asset for the company has activated.
      final List<Unit> _result = new ArrayList<Unit>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Unit _item;
        _item = new Unit();
        _item.companyId = _cursor.getString(_cursorIndexOfCompanyId);
        _item.unitId = _cursor.getString(_cursorIndexOfUnitId);
        _item.code = _cursor.getString(_cursorIndexOfCode);
        _item.typeId = _cursor.getString(_cursorIndexOfTypeId);
        _item.typeName = _cursor.getString(_cursorIndexOfTypeName);
        _item.eobrSerialNumber = _cursor.getString(_cursorIndexOfEobrSerialNumber);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsPoweredUnit);
        _item.isPoweredUnit = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVideoSettingVehicleTypeEnum);
        _item.videoSettingVehicleTypeEnum = __lMVehicleTypeClassificationConverter.LMVehicleTypeClassificationFromInt(_tmp_1);
        _item.cameraSerialNumber = _cursor.getString(_cursorIndexOfCameraSerialNumber);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfDoesCameraAssetRequireActivation);
        _item.doesCameraAssetRequireActivation = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfHasCameraAssetActivatedSuccessfully);
        _item.hasCameraAssetActivatedSuccessfully = _tmp_4 != 0;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfHasCameraAssignedToUnitSuccessfully);
        _item.hasCameraAssignedToUnitSuccessfully = _tmp_5 != 0;
        _item.changeDate = UTCDateTimeConverter.dateTimeFromString(_cursor.getString(_cursorIndexOfChangeDate));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChangeDateTimestamp getLatestChangeDateForCompany(String companyId) {
    // Only changeDate is selected. The DESC sort compares the stored converter strings as text, so
    // the "latest" row is the greatest string. SQLite sorts NULL lowest, so a NULL changeDate is
    // chosen only when the company has no non-null value.
    final String _sql = "SELECT changeDate FROM Unit WHERE companyId =? ORDER BY changeDate DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfChangeDate = _cursor.getColumnIndexOrThrow("changeDate");
      final ChangeDateTimestamp _result;
      if(_cursor.moveToFirst()) {
        // The result carries only changeDate. It is null when the company has no Unit rows at all.
        _result = new ChangeDateTimestamp();
        _result.changeDate = UTCDateTimeConverter.dateTimeFromString(_cursor.getString(_cursorIndexOfChangeDate));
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
  public List<Unit> getUnitsForCompanyWithCamerasThatRequireAssignment(String companyId) {
    // Selects units that have a camera serial but are not yet assigned. A NULL cameraSerialNumber
    // excludes the row, as does a NULL in hasCameraAssignedToUnitSuccessfully, since "= 0" is not
    // true for NULL.
    final String _sql = "SELECT * FROM Unit WHERE companyId = ? AND hasCameraAssignedToUnitSuccessfully = 0 AND cameraSerialNumber IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
      final int _cursorIndexOfUnitId = _cursor.getColumnIndexOrThrow("unitId");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfTypeId = _cursor.getColumnIndexOrThrow("typeId");
      final int _cursorIndexOfTypeName = _cursor.getColumnIndexOrThrow("typeName");
      final int _cursorIndexOfEobrSerialNumber = _cursor.getColumnIndexOrThrow("eobrSerialNumber");
      final int _cursorIndexOfIsPoweredUnit = _cursor.getColumnIndexOrThrow("isPoweredUnit");
      final int _cursorIndexOfVideoSettingVehicleTypeEnum = _cursor.getColumnIndexOrThrow("videoSettingVehicleTypeEnum");
      final int _cursorIndexOfCameraSerialNumber = _cursor.getColumnIndexOrThrow("cameraSerialNumber");
      final int _cursorIndexOfDoesCameraAssetRequireActivation = _cursor.getColumnIndexOrThrow("doesCameraAssetRequireActivation");
      final int _cursorIndexOfHasCameraAssetActivatedSuccessfully = _cursor.getColumnIndexOrThrow("hasCameraAssetActivatedSuccessfully");
      final int _cursorIndexOfHasCameraAssignedToUnitSuccessfully = _cursor.getColumnIndexOrThrow("hasCameraAssignedToUnitSuccessfully");
      final int _cursorIndexOfChangeDate = _cursor.getColumnIndexOrThrow("changeDate");
      // The rows are mapped as in the other list reads; a company with no pending assignments gets
      // an empty list.
      final List<Unit> _result = new ArrayList<Unit>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Unit _item;
        _item = new Unit();
        _item.companyId = _cursor.getString(_cursorIndexOfCompanyId);
        _item.unitId = _cursor.getString(_cursorIndexOfUnitId);
        _item.code = _cursor.getString(_cursorIndexOfCode);
        _item.typeId = _cursor.getString(_cursorIndexOfTypeId);
        _item.typeName = _cursor.getString(_cursorIndexOfTypeName);
        _item.eobrSerialNumber = _cursor.getString(_cursorIndexOfEobrSerialNumber);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsPoweredUnit);
        _item.isPoweredUnit = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVideoSettingVehicleTypeEnum);
        _item.videoSettingVehicleTypeEnum = __lMVehicleTypeClassificationConverter.LMVehicleTypeClassificationFromInt(_tmp_1);
        _item.cameraSerialNumber = _cursor.getString(_cursorIndexOfCameraSerialNumber);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfDoesCameraAssetRequireActivation);
        _item.doesCameraAssetRequireActivation = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfHasCameraAssetActivatedSuccessfully);
        _item.hasCameraAssetActivatedSuccessfully = _tmp_4 != 0;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfHasCameraAssignedToUnitSuccessfully);
        _item.hasCameraAssignedToUnitSuccessfully = _tmp_5 != 0;
        _item.changeDate = UTCDateTimeConverter.dateTimeFromString(_cursor.getString(_cursorIndexOfChangeDate));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and pooled statement are released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
