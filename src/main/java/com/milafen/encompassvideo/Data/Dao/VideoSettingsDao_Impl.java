/*
 * Persists per-company, per-vehicle-type video event settings in the VideoSettings table and reads
 * them back, mapping each of the 78 columns to a field of VideoSettings and back again. Writes go
 * through one insertion adapter, built in the constructor, that binds every field into an INSERT
 * OR REPLACE statement; upsertSettings runs that adapter inside a transaction. The three read
 * methods each bind a company id into a pooled RoomSQLiteQuery, run it on the shared database,
 * convert the cursor's first row (if any), and then close the cursor and release the query in a
 * finally block. The database handle and one vehicle-type converter instance are shared by the
 * write path and the read path, so both sides use the same int mapping for vehicleType.
 */
package com.milafen.encompassvideo.Data.Dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.milafen.encompassvideo.Data.Converters.LMVehicleTypeClassificationConverter;
import com.milafen.encompassvideo.Data.Converters.UTCDateTimeConverter;
import com.milafen.encompassvideo.Data.Entity.ChangeDateTimestamp;
import com.milafen.encompassvideo.Data.Entity.VideoSettings;

/**
 * Implements the VideoSettingsDao contract against a RoomDatabase: one upsert and three single-row
 * lookups keyed by companyId, with booleans stored as 0/1 integers, nullable Double thresholds
 * stored as NULL or REAL, dates stored as converter strings, and vehicle type stored as a
 * converter int.
 */
public final class VideoSettingsDao_Impl implements VideoSettingsDao {
  /**
   * Database every statement in this class runs on; it is also handed to the insertion adapter so
   * the adapter's compiled statement belongs to the same database.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement text and the field-to-column binding logic;
   * upsertSettings is its only caller here, and the adapter is built once per DAO instance so the
   * statement is not rebuilt for every write.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVideoSettings;

  /**
   * Instance (not static) converter used both when binding vehicleType on insert and when
   * rebuilding it on read, so a value written as some int N is read back through the inverse
   * mapping of that same converter.
   */
  private final LMVehicleTypeClassificationConverter __lMVehicleTypeClassificationConverter = new LMVehicleTypeClassificationConverter();

  /**
   * Keeps the database and builds the insertion adapter immediately, so the DAO can write as soon
   * as it is constructed; no query runs here.
   */
  public VideoSettingsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Anonymous adapter: createQuery supplies the SQL and bind fills its 78 placeholders from one
    // VideoSettings; the column list and the bind indexes must stay in the same order, since index
    // N binds the Nth listed column.
    this.__insertionAdapterOfVideoSettings = new EntityInsertionAdapter<VideoSettings>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes this an upsert: in SQLite, when the new row collides with an existing
        // row on a uniqueness constraint, the old row is deleted and the new one inserted, so
        // every column of the old row is overwritten, including any left null in the new object.
        return "INSERT OR REPLACE INTO `VideoSettings`(`changeDate`,`companyId`,`vehicleType`,`enableHarshBrakeEvents`,`harshBrakeEVFutureDuration`,`harshBrakeEVPastDuration`,`harshBrakeNoMediaFlag`,`harshBrakeResolution`,`harshBrakeThreshold`,`harshBrakeVideoQuality`,`enableHarshAccelEvents`,`harshAccelEVFutureDuration`,`harshAccelEVPastDuration`,`harshAccelNoMediaFlag`,`harshAccelResolution`,`harshAccelThreshold`,`harshAccelVideoQuality`,`enableHarshCornerEvents`,`harshCornerEVFutureDuration`,`harshCornerEVPastDuration`,`harshCornerNoMediaFlag`,`harshCornerResolution`,`harshCornerThreshold`,`harshCornerVideoQuality`,`enableAnomalyEvents`,`anomalyEVFutureDuration`,`anomalyEVPastDuration`,`anomalyNoMediaFlag`,`anomalyResolution`,`anomalyVideoQuality`,`enableLaneDepartureEvents`,`laneDepartureEVFutureDuration`,`laneDepartureEVPastDuration`,`laneDepartureNoMediaFlag`,`laneDepartureResolution`,`laneDepartureVideoQuality`,`enableLaneDriftEvents`,`laneDriftEVFutureDuration`,`laneDriftEVPastDuration`,`laneDriftNoMediaFlag`,`laneDriftResolution`,`laneDriftSeverity`,`laneDriftVideoQuality`,`enableTailgatingEvents`,`tailgatingEVFutureDuration`,`tailgatingEVPastDuration`,`tailgatingNoMediaFlag`,`tailgatingPreviousCalibFlag`,`tailgatingResolution`,`tailgatingSensitivity`,`tailgatingVideoQuality`,`tailgatingWarningImageFlag`,`enableSpeedSignEvents`,`speedSignEVFutureDuration`,`speedSignGraceOverSpeedThreshold`,`speedSignNoMediaFlag`,`speedSignResolution`,`speedSignUpperSpeedThreshold`,`speedSignVideoQuality`,`speedSignViolationImageFlag`,`enableStopSignEvents`,`stopSignEVFutureDuration`,`stopSignMinSpeed`,`stopSignNoMediaFlag`,`stopSignResolution`,`stopSignVideoQuality`,`enableHarshBrakeCriticalThreshold`,`harshBrakeCriticalThreshold`,`enableHarshAccelCriticalThreshold`,`harshAccelCriticalThreshold`,`enableHarshCornerCriticalThreshold`,`harshCornerCriticalThreshold`,`enableTailgatingSensitivityCriticalThreshold`,`tailgatingSensitivityCriticalThreshold`,`enableSpeedSignGraceOverSpeedCriticalThreshold`,`speedSignGraceOverSpeedCriticalThreshold`,`enableStopSignMinSpeedCriticalThreshold`,`stopSignMinSpeedCriticalThreshold`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies one VideoSettings into the statement, position by position from 1 to 78; a field
      // added to the column list must also get a bind call here at the matching index, or the
      // statement will bind the wrong values into the following columns.
      @Override
      public void bind(SupportSQLiteStatement stmt, VideoSettings value) {
        // The change date is turned into text by the static UTC converter; when the converter
        // yields null, the column gets SQL NULL rather than a string.
        final String _tmp;
        _tmp = UTCDateTimeConverter.dateTimeToString(value.changeDate);
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        // companyId is bound as SQL NULL when absent; the read methods compare with "companyId =
        // ?", which in SQL is never true against NULL, so a row stored with a null company id
        // can't be found by those queries.
        if (value.companyId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.companyId);
        }
        // vehicleType goes through the shared converter to an int and is always bound as a number,
        // with no null branch in this method.
        final int _tmp_1;
        _tmp_1 = __lMVehicleTypeClassificationConverter.LMVehicleTypeClassificationToInt(value.vehicleType);
        stmt.bindLong(3, _tmp_1);
        // Each boolean field is stored as an integer, true becoming 1 and false 0; for example
        // enableHarshBrakeEvents = true binds 1 at position 4.
        final int _tmp_2;
        _tmp_2 = value.enableHarshBrakeEvents ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        // Durations, resolution and video quality are primitive ints and are bound directly as
        // longs with no null handling, since a primitive can't be null.
        stmt.bindLong(5, value.harshBrakeEVFutureDuration);
        stmt.bindLong(6, value.harshBrakeEVPastDuration);
        final int _tmp_3;
        _tmp_3 = value.harshBrakeNoMediaFlag ? 1 : 0;
        stmt.bindLong(7, _tmp_3);
        stmt.bindLong(8, value.harshBrakeResolution);
        // Thresholds are nullable Double fields: null binds SQL NULL and any number binds a REAL,
        // so "not set" survives the round trip instead of turning into 0.0.
        if (value.harshBrakeThreshold == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.harshBrakeThreshold);
        }
        // Video quality closes the harsh-brake group (positions 4 to 10); the accel and corner
        // groups that follow repeat the same seven-field pattern at positions 11 to 17 and 18 to
        // 24.
        stmt.bindLong(10, value.harshBrakeVideoQuality);
        final int _tmp_4;
        _tmp_4 = value.enableHarshAccelEvents ? 1 : 0;
        stmt.bindLong(11, _tmp_4);
        stmt.bindLong(12, value.harshAccelEVFutureDuration);
        stmt.bindLong(13, value.harshAccelEVPastDuration);
        final int _tmp_5;
        _tmp_5 = value.harshAccelNoMediaFlag ? 1 : 0;
        stmt.bindLong(14, _tmp_5);
        stmt.bindLong(15, value.harshAccelResolution);
        if (value.harshAccelThreshold == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindDouble(16, value.harshAccelThreshold);
        }
        stmt.bindLong(17, value.harshAccelVideoQuality);
        final int _tmp_6;
        _tmp_6 = value.enableHarshCornerEvents ? 1 : 0;
        stmt.bindLong(18, _tmp_6);
        stmt.bindLong(19, value.harshCornerEVFutureDuration);
        stmt.bindLong(20, value.harshCornerEVPastDuration);
        final int _tmp_7;
        _tmp_7 = value.harshCornerNoMediaFlag ? 1 : 0;
        stmt.bindLong(21, _tmp_7);
        stmt.bindLong(22, value.harshCornerResolution);
        if (value.harshCornerThreshold == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindDouble(23, value.harshCornerThreshold);
        }
        stmt.bindLong(24, value.harshCornerVideoQuality);
        // The anomaly group has six columns and no threshold field, so its binds run 25 to 30 with
        // no nullable branch.
        final int _tmp_8;
        _tmp_8 = value.enableAnomalyEvents ? 1 : 0;
        stmt.bindLong(25, _tmp_8);
        stmt.bindLong(26, value.anomalyEVFutureDuration);
        stmt.bindLong(27, value.anomalyEVPastDuration);
        final int _tmp_9;
        _tmp_9 = value.anomalyNoMediaFlag ? 1 : 0;
        stmt.bindLong(28, _tmp_9);
        stmt.bindLong(29, value.anomalyResolution);
        stmt.bindLong(30, value.anomalyVideoQuality);
        // Lane departure also has six columns (31 to 36) and no threshold; lane drift follows with
        // an int severity column instead of a Double threshold.
        final int _tmp_10;
        _tmp_10 = value.enableLaneDepartureEvents ? 1 : 0;
        stmt.bindLong(31, _tmp_10);
        stmt.bindLong(32, value.laneDepartureEVFutureDuration);
        stmt.bindLong(33, value.laneDepartureEVPastDuration);
        final int _tmp_11;
        _tmp_11 = value.laneDepartureNoMediaFlag ? 1 : 0;
        stmt.bindLong(34, _tmp_11);
        stmt.bindLong(35, value.laneDepartureResolution);
        stmt.bindLong(36, value.laneDepartureVideoQuality);
        final int _tmp_12;
        _tmp_12 = value.enableLaneDriftEvents ? 1 : 0;
        stmt.bindLong(37, _tmp_12);
        stmt.bindLong(38, value.laneDriftEVFutureDuration);
        stmt.bindLong(39, value.laneDriftEVPastDuration);
        final int _tmp_13;
        _tmp_13 = value.laneDriftNoMediaFlag ? 1 : 0;
        stmt.bindLong(40, _tmp_13);
        stmt.bindLong(41, value.laneDriftResolution);
        stmt.bindLong(42, value.laneDriftSeverity);
        stmt.bindLong(43, value.laneDriftVideoQuality);
        // The tailgating group is the largest at nine columns (44 to 52): it adds a calibration
        // flag and a warning-image flag, and its sensitivity is a nullable Double bound like the
        // thresholds.
        final int _tmp_14;
        _tmp_14 = value.enableTailgatingEvents ? 1 : 0;
        stmt.bindLong(44, _tmp_14);
        stmt.bindLong(45, value.tailgatingEVFutureDuration);
        stmt.bindLong(46, value.tailgatingEVPastDuration);
        final int _tmp_15;
        _tmp_15 = value.tailgatingNoMediaFlag ? 1 : 0;
        stmt.bindLong(47, _tmp_15);
        final int _tmp_16;
        _tmp_16 = value.tailgatingPreviousCalibFlag ? 1 : 0;
        stmt.bindLong(48, _tmp_16);
        stmt.bindLong(49, value.tailgatingResolution);
        if (value.tailgatingSensitivity == null) {
          stmt.bindNull(50);
        } else {
          stmt.bindDouble(50, value.tailgatingSensitivity);
        }
        stmt.bindLong(51, value.tailgatingVideoQuality);
        final int _tmp_17;
        _tmp_17 = value.tailgatingWarningImageFlag ? 1 : 0;
        stmt.bindLong(52, _tmp_17);
        // The speed-sign group (53 to 60) has a future duration but no past duration column, and
        // carries two nullable Double speed values plus a violation-image flag.
        final int _tmp_18;
        _tmp_18 = value.enableSpeedSignEvents ? 1 : 0;
        stmt.bindLong(53, _tmp_18);
        stmt.bindLong(54, value.speedSignEVFutureDuration);
        if (value.speedSignGraceOverSpeedThreshold == null) {
          stmt.bindNull(55);
        } else {
          stmt.bindDouble(55, value.speedSignGraceOverSpeedThreshold);
        }
        final int _tmp_19;
        _tmp_19 = value.speedSignNoMediaFlag ? 1 : 0;
        stmt.bindLong(56, _tmp_19);
        stmt.bindLong(57, value.speedSignResolution);
        if (value.speedSignUpperSpeedThreshold == null) {
          stmt.bindNull(58);
        } else {
          stmt.bindDouble(58, value.speedSignUpperSpeedThreshold);
        }
        stmt.bindLong(59, value.speedSignVideoQuality);
        final int _tmp_20;
        _tmp_20 = value.speedSignViolationImageFlag ? 1 : 0;
        stmt.bindLong(60, _tmp_20);
        // The stop-sign group (61 to 66) likewise has only a future duration, with a nullable
        // Double minimum speed.
        final int _tmp_21;
        _tmp_21 = value.enableStopSignEvents ? 1 : 0;
        stmt.bindLong(61, _tmp_21);
        stmt.bindLong(62, value.stopSignEVFutureDuration);
        if (value.stopSignMinSpeed == null) {
          stmt.bindNull(63);
        } else {
          stmt.bindDouble(63, value.stopSignMinSpeed);
        }
        final int _tmp_22;
        _tmp_22 = value.stopSignNoMediaFlag ? 1 : 0;
        stmt.bindLong(64, _tmp_22);
        stmt.bindLong(65, value.stopSignResolution);
        stmt.bindLong(66, value.stopSignVideoQuality);
        // The last twelve positions (67 to 78) are six pairs, each an enable flag as 0/1 followed
        // by its nullable Double critical threshold; the flag and the value are stored
        // independently, so an enabled flag can sit beside a NULL threshold.
        final int _tmp_23;
        _tmp_23 = value.enableHarshBrakeCriticalThreshold ? 1 : 0;
        stmt.bindLong(67, _tmp_23);
        if (value.harshBrakeCriticalThreshold == null) {
          stmt.bindNull(68);
        } else {
          stmt.bindDouble(68, value.harshBrakeCriticalThreshold);
        }
        final int _tmp_24;
        _tmp_24 = value.enableHarshAccelCriticalThreshold ? 1 : 0;
        stmt.bindLong(69, _tmp_24);
        if (value.harshAccelCriticalThreshold == null) {
          stmt.bindNull(70);
        } else {
          stmt.bindDouble(70, value.harshAccelCriticalThreshold);
        }
        final int _tmp_25;
        _tmp_25 = value.enableHarshCornerCriticalThreshold ? 1 : 0;
        stmt.bindLong(71, _tmp_25);
        if (value.harshCornerCriticalThreshold == null) {
          stmt.bindNull(72);
        } else {
          stmt.bindDouble(72, value.harshCornerCriticalThreshold);
        }
        final int _tmp_26;
        _tmp_26 = value.enableTailgatingSensitivityCriticalThreshold ? 1 : 0;
        stmt.bindLong(73, _tmp_26);
        if (value.tailgatingSensitivityCriticalThreshold == null) {
          stmt.bindNull(74);
        } else {
          stmt.bindDouble(74, value.tailgatingSensitivityCriticalThreshold);
        }
        final int _tmp_27;
        _tmp_27 = value.enableSpeedSignGraceOverSpeedCriticalThreshold ? 1 : 0;
        stmt.bindLong(75, _tmp_27);
        if (value.speedSignGraceOverSpeedCriticalThreshold == null) {
          stmt.bindNull(76);
        } else {
          stmt.bindDouble(76, value.speedSignGraceOverSpeedCriticalThreshold);
        }
        final int _tmp_28;
        _tmp_28 = value.enableStopSignMinSpeedCriticalThreshold ? 1 : 0;
        stmt.bindLong(77, _tmp_28);
        // Last bind, position 78, matching the last name in the column list; after this every
        // placeholder has a value.
        if (value.stopSignMinSpeedCriticalThreshold == null) {
          stmt.bindNull(78);
        } else {
          stmt.bindDouble(78, value.stopSignMinSpeedCriticalThreshold);
        }
      }
    };
  }

  /**
   * Writes one settings row, replacing any row it conflicts with, inside its own transaction.
   */
  @Override
  public void upsertSettings(final VideoSettings settings) {
    // The transaction must be opened before the insert so the insert joins it.
    __db.beginTransaction();
    try {
      // Binds the object through the adapter's bind method and executes the INSERT OR REPLACE; if
      // binding or execution throws, the next line is skipped.
      __insertionAdapterOfVideoSettings.insert(settings);
      // Only marking success here lets endTransaction commit; when the insert threw, the
      // transaction ends unmarked and is rolled back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure so the transaction is never left open on the database,
      // which would block later writes.
      __db.endTransaction();
    }
  }

  /**
   * Returns a ChangeDateTimestamp carrying the greatest changeDate stored for the company, or null
   * when the company has no rows; only the changeDate field of the result is filled.
   */
  @Override
  public ChangeDateTimestamp getLatestChangeDateForCompany(final String companyId) {
    // changeDate is stored as converter text, so ORDER BY compares strings; DESC with LIMIT 1
    // keeps the single greatest value, e.g. of two rows with dates stored as "B" and "A" the "B"
    // row wins.
    final String _sql = "SELECT changeDate FROM VideoSettings WHERE companyId =? ORDER BY changeDate DESC LIMIT 1";
    // Takes a query object from Room's shared pool sized for one argument; it must be handed back
    // with release once the cursor is finished, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null companyId binds SQL NULL, and "companyId = NULL" matches nothing, so a null id always
    // leads to an empty cursor and a null result.
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    // Runs the query synchronously on the calling thread and returns a cursor that this method
    // owns and must close.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Looks up the column by name, throwing IllegalArgumentException if the result set has no
      // changeDate column.
      final int _cursorIndexOfChangeDate = _cursor.getColumnIndexOrThrow("changeDate");
      final ChangeDateTimestamp _result;
      // moveToFirst is false when no row matched, which is how the "no settings for this company"
      // case becomes a null return.
      if(_cursor.moveToFirst()) {
        _result = new ChangeDateTimestamp();
        final String _tmpChangeDate;
        _tmpChangeDate = _cursor.getString(_cursorIndexOfChangeDate);
        // The stored text is parsed back by the same UTC converter that produced it on insert; a
        // NULL column arrives as a null string and is passed to the converter as is.
        _result.changeDate = UTCDateTimeConverter.dateTimeFromString(_tmpChangeDate);
      } else {
        // An empty result is reported as null, not as an object with an empty date, so callers
        // must check for null.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the query keeps the order required by the pool: the
      // statement is not returned while its cursor is still open.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads the single settings row for a company and a vehicle type, given as the raw int form the
   * converter stores, or returns null when none matches.
   */
  @Override
  public VideoSettings getVideoSettingsByVehicleType(final String companyId, final int vehicleType) {
    // There is no ORDER BY, so if more than one row matches both keys, which one LIMIT 1 returns
    // is up to SQLite.
    final String _sql = "SELECT * FROM VideoSettings WHERE companyId=? AND vehicleType =? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    _argIndex = 2;
    // vehicleType is compared as a number, so the caller must pass the same int that
    // LMVehicleTypeClassificationToInt would give for the wanted type; a value the converter never
    // produces just finds no row.
    _statement.bindLong(_argIndex, vehicleType);
    // As in the other reads, the cursor belongs to this method and is closed in the finally block
    // below.
    final Cursor _cursor = __db.query(_statement);
    try {
      // All 78 column positions are resolved by name before the row is read, so a missing column
      // throws even when no row matched; reading by these indexes keeps the mapping independent of
      // the table's physical column order.
      final int _cursorIndexOfChangeDate = _cursor.getColumnIndexOrThrow("changeDate");
      final int _cursorIndexOfCompanyId = _cursor.getColumnIndexOrThrow("companyId");
      final int _cursorIndexOfVehicleType = _cursor.getColumnIndexOrThrow("vehicleType");
      final int _cursorIndexOfEnableHarshBrakeEvents = _cursor.getColumnIndexOrThrow("enableHarshBrakeEvents");
      final int _cursorIndexOfHarshBrakeEVFutureDuration = _cursor.getColumnIndexOrThrow("harshBrakeEVFutureDuration");
      final int _cursorIndexOfHarshBrakeEVPastDuration = _cursor.getColumnIndexOrThrow("harshBrakeEVPastDuration");
      final int _cursorIndexOfHarshBrakeNoMediaFlag = _cursor.getColumnIndexOrThrow("harshBrakeNoMediaFlag");
      final int _cursorIndexOfHarshBrakeResolution = _cursor.getColumnIndexOrThrow("harshBrakeResolution");
      final int _cursorIndexOfHarshBrakeThreshold = _cursor.getColumnIndexOrThrow("harshBrakeThreshold");
      final int _cursorIndexOfHarshBrakeVideoQuality = _cursor.getColumnIndexOrThrow("harshBrakeVideoQuality");
      final int _cursorIndexOfEnableHarshAccelEvents = _cursor.getColumnIndexOrThrow("enableHarshAccelEvents");
      final int _cursorIndexOfHarshAccelEVFutureDuration = _cursor.getColumnIndexOrThrow("harshAccelEVFutureDuration");
      final int _cursorIndexOfHarshAccelEVPastDuration = _cursor.getColumnIndexOrThrow("harshAccelEVPastDuration");
      final int _cursorIndexOfHarshAccelNoMediaFlag = _cursor.getColumnIndexOrThrow("harshAccelNoMediaFlag");
      final int _cursorIndexOfHarshAccelResolution = _cursor.getColumnIndexOrThrow("harshAccelResolution");
      final int _cursorIndexOfHarshAccelThreshold = _cursor.getColumnIndexOrThrow("harshAccelThreshold");
      final int _cursorIndexOfHarshAccelVideoQuality = _cursor.getColumnIndexOrThrow("harshAccelVideoQuality");
      final int _cursorIndexOfEnableHarshCornerEvents = _cursor.getColumnIndexOrThrow("enableHarshCornerEvents");
      final int _cursorIndexOfHarshCornerEVFutureDuration = _cursor.getColumnIndexOrThrow("harshCornerEVFutureDuration");
      final int _cursorIndexOfHarshCornerEVPastDuration = _cursor.getColumnIndexOrThrow("harshCornerEVPastDuration");
      final int _cursorIndexOfHarshCornerNoMediaFlag = _cursor.getColumnIndexOrThrow("harshCornerNoMediaFlag");
      final int _cursorIndexOfHarshCornerResolution = _cursor.getColumnIndexOrThrow("harshCornerResolution");
      final int _cursorIndexOfHarshCornerThreshold = _cursor.getColumnIndexOrThrow("harshCornerThreshold");
      final int _cursorIndexOfHarshCornerVideoQuality = _cursor.getColumnIndexOrThrow("harshCornerVideoQuality");
      final int _cursorIndexOfEnableAnomalyEvents = _cursor.getColumnIndexOrThrow("enableAnomalyEvents");
      final int _cursorIndexOfAnomalyEVFutureDuration = _cursor.getColumnIndexOrThrow("anomalyEVFutureDuration");
      final int _cursorIndexOfAnomalyEVPastDuration = _cursor.getColumnIndexOrThrow("anomalyEVPastDuration");
      final int _cursorIndexOfAnomalyNoMediaFlag = _cursor.getColumnIndexOrThrow("anomalyNoMediaFlag");
      final int _cursorIndexOfAnomalyResolution = _cursor.getColumnIndexOrThrow("anomalyResolution");
      final int _cursorIndexOfAnomalyVideoQuality = _cursor.getColumnIndexOrThrow("anomalyVideoQuality");
      final int _cursorIndexOfEnableLaneDepartureEvents = _cursor.getColumnIndexOrThrow("enableLaneDepartureEvents");
      final int _cursorIndexOfLaneDepartureEVFutureDuration = _cursor.getColumnIndexOrThrow("laneDepartureEVFutureDuration");
      final int _cursorIndexOfLaneDepartureEVPastDuration = _cursor.getColumnIndexOrThrow("laneDepartureEVPastDuration");
      final int _cursorIndexOfLaneDepartureNoMediaFlag = _cursor.getColumnIndexOrThrow("laneDepartureNoMediaFlag");
      final int _cursorIndexOfLaneDepartureResolution = _cursor.getColumnIndexOrThrow("laneDepartureResolution");
      final int _cursorIndexOfLaneDepartureVideoQuality = _cursor.getColumnIndexOrThrow("laneDepartureVideoQuality");
      final int _cursorIndexOfEnableLaneDriftEvents = _cursor.getColumnIndexOrThrow("enableLaneDriftEvents");
      final int _cursorIndexOfLaneDriftEVFutureDuration = _cursor.getColumnIndexOrThrow("laneDriftEVFutureDuration");
      final int _cursorIndexOfLaneDriftEVPastDuration = _cursor.getColumnIndexOrThrow("laneDriftEVPastDuration");
      final int _cursorIndexOfLaneDriftNoMediaFlag = _cursor.getColumnIndexOrThrow("laneDriftNoMediaFlag");
      final int _cursorIndexOfLaneDriftResolution = _cursor.getColumnIndexOrThrow("laneDriftResolution");
      final int _cursorIndexOfLaneDriftSeverity = _cursor.getColumnIndexOrThrow("laneDriftSeverity");
      final int _cursorIndexOfLaneDriftVideoQuality = _cursor.getColumnIndexOrThrow("laneDriftVideoQuality");
      final int _cursorIndexOfEnableTailgatingEvents = _cursor.getColumnIndexOrThrow("enableTailgatingEvents");
      final int _cursorIndexOfTailgatingEVFutureDuration = _cursor.getColumnIndexOrThrow("tailgatingEVFutureDuration");
      final int _cursorIndexOfTailgatingEVPastDuration = _cursor.getColumnIndexOrThrow("tailgatingEVPastDuration");
      final int _cursorIndexOfTailgatingNoMediaFlag = _cursor.getColumnIndexOrThrow("tailgatingNoMediaFlag");
      final int _cursorIndexOfTailgatingPreviousCalibFlag = _cursor.getColumnIndexOrThrow("tailgatingPreviousCalibFlag");
      final int _cursorIndexOfTailgatingResolution = _cursor.getColumnIndexOrThrow("tailgatingResolution");
      final int _cursorIndexOfTailgatingSensitivity = _cursor.getColumnIndexOrThrow("tailgatingSensitivity");
      final int _cursorIndexOfTailgatingVideoQuality = _cursor.getColumnIndexOrThrow("tailgatingVideoQuality");
      final int _cursorIndexOfTailgatingWarningImageFlag = _cursor.getColumnIndexOrThrow("tailgatingWarningImageFlag");
      final int _cursorIndexOfEnableSpeedSignEvents = _cursor.getColumnIndexOrThrow("enableSpeedSignEvents");
      final int _cursorIndexOfSpeedSignEVFutureDuration = _cursor.getColumnIndexOrThrow("speedSignEVFutureDuration");
      final int _cursorIndexOfSpeedSignGraceOverSpeedThreshold = _cursor.getColumnIndexOrThrow("speedSignGraceOverSpeedThreshold");
      final int _cursorIndexOfSpeedSignNoMediaFlag = _cursor.getColumnIndexOrThrow("speedSignNoMediaFlag");
      final int _cursorIndexOfSpeedSignResolution = _cursor.getColumnIndexOrThrow("speedSignResolution");
      final int _cursorIndexOfSpeedSignUpperSpeedThreshold = _cursor.getColumnIndexOrThrow("speedSignUpperSpeedThreshold");
      final int _cursorIndexOfSpeedSignVideoQuality = _cursor.getColumnIndexOrThrow("speedSignVideoQuality");
      final int _cursorIndexOfSpeedSignViolationImageFlag = _cursor.getColumnIndexOrThrow("speedSignViolationImageFlag");
      final int _cursorIndexOfEnableStopSignEvents = _cursor.getColumnIndexOrThrow("enableStopSignEvents");
      final int _cursorIndexOfStopSignEVFutureDuration = _cursor.getColumnIndexOrThrow("stopSignEVFutureDuration");
      final int _cursorIndexOfStopSignMinSpeed = _cursor.getColumnIndexOrThrow("stopSignMinSpeed");
      final int _cursorIndexOfStopSignNoMediaFlag = _cursor.getColumnIndexOrThrow("stopSignNoMediaFlag");
      final int _cursorIndexOfStopSignResolution = _cursor.getColumnIndexOrThrow("stopSignResolution");
      final int _cursorIndexOfStopSignVideoQuality = _cursor.getColumnIndexOrThrow("stopSignVideoQuality");
      final int _cursorIndexOfEnableHarshBrakeCriticalThreshold = _cursor.getColumnIndexOrThrow("enableHarshBrakeCriticalThreshold");
      final int _cursorIndexOfHarshBrakeCriticalThreshold = _cursor.getColumnIndexOrThrow("harshBrakeCriticalThreshold");
      final int _cursorIndexOfEnableHarshAccelCriticalThreshold = _cursor.getColumnIndexOrThrow("enableHarshAccelCriticalThreshold");
      final int _cursorIndexOfHarshAccelCriticalThreshold = _cursor.getColumnIndexOrThrow("harshAccelCriticalThreshold");
      final int _cursorIndexOfEnableHarshCornerCriticalThreshold = _cursor.getColumnIndexOrThrow("enableHarshCornerCriticalThreshold");
      final int _cursorIndexOfHarshCornerCriticalThreshold = _cursor.getColumnIndexOrThrow("harshCornerCriticalThreshold");
      final int _cursorIndexOfEnableTailgatingSensitivityCriticalThreshold = _cursor.getColumnIndexOrThrow("enableTailgatingSensitivityCriticalThreshold");
      final int _cursorIndexOfTailgatingSensitivityCriticalThreshold = _cursor.getColumnIndexOrThrow("tailgatingSensitivityCriticalThreshold");
      final int _cursorIndexOfEnableSpeedSignGraceOverSpeedCriticalThreshold = _cursor.getColumnIndexOrThrow("enableSpeedSignGraceOverSpeedCriticalThreshold");
      final int _cursorIndexOfSpeedSignGraceOverSpeedCriticalThreshold = _cursor.getColumnIndexOrThrow("speedSignGraceOverSpeedCriticalThreshold");
      final int _cursorIndexOfEnableStopSignMinSpeedCriticalThreshold = _cursor.getColumnIndexOrThrow("enableStopSignMinSpeedCriticalThreshold");
      final int _cursorIndexOfStopSignMinSpeedCriticalThreshold = _cursor.getColumnIndexOrThrow("stopSignMinSpeedCriticalThreshold");
      // The result stays null unless a row is found; every field of a found row is filled from the
      // cursor, so nothing keeps the defaults of the VideoSettings constructor.
      final VideoSettings _result;
      // Only the first row is read; with LIMIT 1 there is at most one.
      if(_cursor.moveToFirst()) {
        _result = new VideoSettings();
        // The stored date text is parsed back through the UTC converter, the inverse of the
        // conversion used in bind.
        _result.changeDate = UTCDateTimeConverter.dateTimeFromString(_cursor.getString(_cursorIndexOfChangeDate));
        _result.companyId = _cursor.getString(_cursorIndexOfCompanyId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfVehicleType);
        // The stored int is mapped back to the vehicle type enum by the same converter instance
        // that wrote it.
        _result.vehicleType = __lMVehicleTypeClassificationConverter.LMVehicleTypeClassificationFromInt(_tmp);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnableHarshBrakeEvents);
        // Any nonzero stored integer reads as true, not only 1; for example a stored 1 gives true,
        // 0 gives false, and 2 would also give true.
        _result.enableHarshBrakeEvents = _tmp_1 != 0;
        _result.harshBrakeEVFutureDuration = _cursor.getInt(_cursorIndexOfHarshBrakeEVFutureDuration);
        _result.harshBrakeEVPastDuration = _cursor.getInt(_cursorIndexOfHarshBrakeEVPastDuration);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfHarshBrakeNoMediaFlag);
        _result.harshBrakeNoMediaFlag = _tmp_2 != 0;
        _result.harshBrakeResolution = _cursor.getInt(_cursorIndexOfHarshBrakeResolution);
        // isNull is checked first because a nullable Double must come back as null, not as the 0.0
        // that getDouble would otherwise supply; e.g. a threshold saved as null reads back as
        // null.
        if (_cursor.isNull(_cursorIndexOfHarshBrakeThreshold)) {
          _result.harshBrakeThreshold = null;
        } else {
          _result.harshBrakeThreshold = _cursor.getDouble(_cursorIndexOfHarshBrakeThreshold);
        }
        _result.harshBrakeVideoQuality = _cursor.getInt(_cursorIndexOfHarshBrakeVideoQuality);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfEnableHarshAccelEvents);
        _result.enableHarshAccelEvents = _tmp_3 != 0;
        _result.harshAccelEVFutureDuration = _cursor.getInt(_cursorIndexOfHarshAccelEVFutureDuration);
        _result.harshAccelEVPastDuration = _cursor.getInt(_cursorIndexOfHarshAccelEVPastDuration);
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfHarshAccelNoMediaFlag);
        _result.harshAccelNoMediaFlag = _tmp_4 != 0;
        _result.harshAccelResolution = _cursor.getInt(_cursorIndexOfHarshAccelResolution);
        if (_cursor.isNull(_cursorIndexOfHarshAccelThreshold)) {
          _result.harshAccelThreshold = null;
        } else {
          _result.harshAccelThreshold = _cursor.getDouble(_cursorIndexOfHarshAccelThreshold);
        }
        _result.harshAccelVideoQuality = _cursor.getInt(_cursorIndexOfHarshAccelVideoQuality);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfEnableHarshCornerEvents);
        _result.enableHarshCornerEvents = _tmp_5 != 0;
        _result.harshCornerEVFutureDuration = _cursor.getInt(_cursorIndexOfHarshCornerEVFutureDuration);
        _result.harshCornerEVPastDuration = _cursor.getInt(_cursorIndexOfHarshCornerEVPastDuration);
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfHarshCornerNoMediaFlag);
        _result.harshCornerNoMediaFlag = _tmp_6 != 0;
        _result.harshCornerResolution = _cursor.getInt(_cursorIndexOfHarshCornerResolution);
        if (_cursor.isNull(_cursorIndexOfHarshCornerThreshold)) {
          _result.harshCornerThreshold = null;
        } else {
          _result.harshCornerThreshold = _cursor.getDouble(_cursorIndexOfHarshCornerThreshold);
        }
        _result.harshCornerVideoQuality = _cursor.getInt(_cursorIndexOfHarshCornerVideoQuality);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfEnableAnomalyEvents);
        _result.enableAnomalyEvents = _tmp_7 != 0;
        _result.anomalyEVFutureDuration = _cursor.getInt(_cursorIndexOfAnomalyEVFutureDuration);
        _result.anomalyEVPastDuration = _cursor.getInt(_cursorIndexOfAnomalyEVPastDuration);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfAnomalyNoMediaFlag);
        _result.anomalyNoMediaFlag = _tmp_8 != 0;
        _result.anomalyResolution = _cursor.getInt(_cursorIndexOfAnomalyResolution);
        // The anomaly and lane departure groups have no nullable columns, so their fields are read
        // straight from the cursor without null checks.
        _result.anomalyVideoQuality = _cursor.getInt(_cursorIndexOfAnomalyVideoQuality);
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfEnableLaneDepartureEvents);
        _result.enableLaneDepartureEvents = _tmp_9 != 0;
        _result.laneDepartureEVFutureDuration = _cursor.getInt(_cursorIndexOfLaneDepartureEVFutureDuration);
        _result.laneDepartureEVPastDuration = _cursor.getInt(_cursorIndexOfLaneDepartureEVPastDuration);
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfLaneDepartureNoMediaFlag);
        _result.laneDepartureNoMediaFlag = _tmp_10 != 0;
        _result.laneDepartureResolution = _cursor.getInt(_cursorIndexOfLaneDepartureResolution);
        _result.laneDepartureVideoQuality = _cursor.getInt(_cursorIndexOfLaneDepartureVideoQuality);
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfEnableLaneDriftEvents);
        _result.enableLaneDriftEvents = _tmp_11 != 0;
        _result.laneDriftEVFutureDuration = _cursor.getInt(_cursorIndexOfLaneDriftEVFutureDuration);
        _result.laneDriftEVPastDuration = _cursor.getInt(_cursorIndexOfLaneDriftEVPastDuration);
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfLaneDriftNoMediaFlag);
        _result.laneDriftNoMediaFlag = _tmp_12 != 0;
        _result.laneDriftResolution = _cursor.getInt(_cursorIndexOfLaneDriftResolution);
        _result.laneDriftSeverity = _cursor.getInt(_cursorIndexOfLaneDriftSeverity);
        _result.laneDriftVideoQuality = _cursor.getInt(_cursorIndexOfLaneDriftVideoQuality);
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfEnableTailgatingEvents);
        _result.enableTailgatingEvents = _tmp_13 != 0;
        _result.tailgatingEVFutureDuration = _cursor.getInt(_cursorIndexOfTailgatingEVFutureDuration);
        _result.tailgatingEVPastDuration = _cursor.getInt(_cursorIndexOfTailgatingEVPastDuration);
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfTailgatingNoMediaFlag);
        _result.tailgatingNoMediaFlag = _tmp_14 != 0;
        final int _tmp_15;
        _tmp_15 = _cursor.getInt(_cursorIndexOfTailgatingPreviousCalibFlag);
        _result.tailgatingPreviousCalibFlag = _tmp_15 != 0;
        _result.tailgatingResolution = _cursor.getInt(_cursorIndexOfTailgatingResolution);
        // Tailgating sensitivity is read with the same null check as the thresholds, so an unset
        // sensitivity stays null.
        if (_cursor.isNull(_cursorIndexOfTailgatingSensitivity)) {
          _result.tailgatingSensitivity = null;
        } else {
          _result.tailgatingSensitivity = _cursor.getDouble(_cursorIndexOfTailgatingSensitivity);
        }
        _result.tailgatingVideoQuality = _cursor.getInt(_cursorIndexOfTailgatingVideoQuality);
        final int _tmp_16;
        _tmp_16 = _cursor.getInt(_cursorIndexOfTailgatingWarningImageFlag);
        _result.tailgatingWarningImageFlag = _tmp_16 != 0;
        final int _tmp_17;
        _tmp_17 = _cursor.getInt(_cursorIndexOfEnableSpeedSignEvents);
        _result.enableSpeedSignEvents = _tmp_17 != 0;
        _result.speedSignEVFutureDuration = _cursor.getInt(_cursorIndexOfSpeedSignEVFutureDuration);
        // Both speed-sign speed values are nullable and each has its own isNull check; one can be
        // set while the other stays null.
        if (_cursor.isNull(_cursorIndexOfSpeedSignGraceOverSpeedThreshold)) {
          _result.speedSignGraceOverSpeedThreshold = null;
        } else {
          _result.speedSignGraceOverSpeedThreshold = _cursor.getDouble(_cursorIndexOfSpeedSignGraceOverSpeedThreshold);
        }
        final int _tmp_18;
        _tmp_18 = _cursor.getInt(_cursorIndexOfSpeedSignNoMediaFlag);
        _result.speedSignNoMediaFlag = _tmp_18 != 0;
        _result.speedSignResolution = _cursor.getInt(_cursorIndexOfSpeedSignResolution);
        if (_cursor.isNull(_cursorIndexOfSpeedSignUpperSpeedThreshold)) {
          _result.speedSignUpperSpeedThreshold = null;
        } else {
          _result.speedSignUpperSpeedThreshold = _cursor.getDouble(_cursorIndexOfSpeedSignUpperSpeedThreshold);
        }
        _result.speedSignVideoQuality = _cursor.getInt(_cursorIndexOfSpeedSignVideoQuality);
        final int _tmp_19;
        _tmp_19 = _cursor.getInt(_cursorIndexOfSpeedSignViolationImageFlag);
        _result.speedSignViolationImageFlag = _tmp_19 != 0;
        final int _tmp_20;
        _tmp_20 = _cursor.getInt(_cursorIndexOfEnableStopSignEvents);
        _result.enableStopSignEvents = _tmp_20 != 0;
        _result.stopSignEVFutureDuration = _cursor.getInt(_cursorIndexOfStopSignEVFutureDuration);
        // The stop-sign minimum speed follows the same NULL-to-null rule as the other Double
        // columns.
        if (_cursor.isNull(_cursorIndexOfStopSignMinSpeed)) {
          _result.stopSignMinSpeed = null;
        } else {
          _result.stopSignMinSpeed = _cursor.getDouble(_cursorIndexOfStopSignMinSpeed);
        }
        final int _tmp_21;
        _tmp_21 = _cursor.getInt(_cursorIndexOfStopSignNoMediaFlag);
        _result.stopSignNoMediaFlag = _tmp_21 != 0;
        _result.stopSignResolution = _cursor.getInt(_cursorIndexOfStopSignResolution);
        _result.stopSignVideoQuality = _cursor.getInt(_cursorIndexOfStopSignVideoQuality);
        final int _tmp_22;
        // The six critical-threshold pairs are read like they were written: each flag from its 0/1
        // integer, then its Double value with a separate null check.
        _tmp_22 = _cursor.getInt(_cursorIndexOfEnableHarshBrakeCriticalThreshold);
        _result.enableHarshBrakeCriticalThreshold = _tmp_22 != 0;
        if (_cursor.isNull(_cursorIndexOfHarshBrakeCriticalThreshold)) {
          _result.harshBrakeCriticalThreshold = null;
        } else {
          _result.harshBrakeCriticalThreshold = _cursor.getDouble(_cursorIndexOfHarshBrakeCriticalThreshold);
        }
        final int _tmp_23;
        _tmp_23 = _cursor.getInt(_cursorIndexOfEnableHarshAccelCriticalThreshold);
        _result.enableHarshAccelCriticalThreshold = _tmp_23 != 0;
        if (_cursor.isNull(_cursorIndexOfHarshAccelCriticalThreshold)) {
          _result.harshAccelCriticalThreshold = null;
        } else {
          _result.harshAccelCriticalThreshold = _cursor.getDouble(_cursorIndexOfHarshAccelCriticalThreshold);
        }
        final int _tmp_24;
        _tmp_24 = _cursor.getInt(_cursorIndexOfEnableHarshCornerCriticalThreshold);
        _result.enableHarshCornerCriticalThreshold = _tmp_24 != 0;
        if (_cursor.isNull(_cursorIndexOfHarshCornerCriticalThreshold)) {
          _result.harshCornerCriticalThreshold = null;
        } else {
          _result.harshCornerCriticalThreshold = _cursor.getDouble(_cursorIndexOfHarshCornerCriticalThreshold);
        }
        final int _tmp_25;
        _tmp_25 = _cursor.getInt(_cursorIndexOfEnableTailgatingSensitivityCriticalThreshold);
        _result.enableTailgatingSensitivityCriticalThreshold = _tmp_25 != 0;
        if (_cursor.isNull(_cursorIndexOfTailgatingSensitivityCriticalThreshold)) {
          _result.tailgatingSensitivityCriticalThreshold = null;
        } else {
          _result.tailgatingSensitivityCriticalThreshold = _cursor.getDouble(_cursorIndexOfTailgatingSensitivityCriticalThreshold);
        }
        final int _tmp_26;
        _tmp_26 = _cursor.getInt(_cursorIndexOfEnableSpeedSignGraceOverSpeedCriticalThreshold);
        _result.enableSpeedSignGraceOverSpeedCriticalThreshold = _tmp_26 != 0;
        if (_cursor.isNull(_cursorIndexOfSpeedSignGraceOverSpeedCriticalThreshold)) {
          _result.speedSignGraceOverSpeedCriticalThreshold = null;
        } else {
          _result.speedSignGraceOverSpeedCriticalThreshold = _cursor.getDouble(_cursorIndexOfSpeedSignGraceOverSpeedCriticalThreshold);
        }
        final int _tmp_27;
        _tmp_27 = _cursor.getInt(_cursorIndexOfEnableStopSignMinSpeedCriticalThreshold);
        _result.enableStopSignMinSpeedCriticalThreshold = _tmp_27 != 0;
        if (_cursor.isNull(_cursorIndexOfStopSignMinSpeedCriticalThreshold)) {
          _result.stopSignMinSpeedCriticalThreshold = null;
        } else {
          _result.stopSignMinSpeedCriticalThreshold = _cursor.getDouble(_cursorIndexOfStopSignMinSpeedCriticalThreshold);
        }
      } else {
        // No matching row, so callers get null instead of a default settings object.
        _result = null;
      }
      return _result;
    } finally {
      // Close and release happen on every exit, including when a column lookup or converter call
      // throws midway.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns how many settings rows are stored for one company, or 0 when there are none.
   */
  @Override
  public int getVideoSettingsCountForCompany(final String companyId) {
    // COUNT(1) counts matching rows; the alias cnt is not used by the read below, which takes the
    // value by position.
    final String _sql = "SELECT COUNT(1) as cnt FROM VideoSettings WHERE companyId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null companyId binds SQL NULL, which matches no row, so the count comes back as 0.
    if (companyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, companyId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // An aggregate query without GROUP BY returns one row even when nothing matches, so the
      // count is read from column 0 of that row, e.g. 3 for a company with three vehicle types
      // stored.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // If the cursor has no row at all, the method still returns 0 rather than throwing.
        _result = 0;
      }
      return _result;
    } finally {
      // Same cleanup order as the other reads: close the cursor first, then return the query
      // object to the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
