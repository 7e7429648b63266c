/*
 * Defines the on-disk SQLite schema for eight tables and gives out one DAO implementation per
 * table family, all bound to this database instance. createOpenHelper wraps a RoomOpenHelper in a
 * platform open helper taken from the configuration's factory. The Room library then calls the
 * delegate to create, drop or check tables when the file is created, migrated or opened. onOpen
 * keeps the handle and starts the invalidation tracker that createInvalidationTracker builds over
 * the same table names, so observers hear about writes. The table list is repeated in
 * createAllTables, dropAllTables, validateMigration, createInvalidationTracker and clearAllTables,
 * so a schema change has to touch each of these places.
 */
package com.milafen.encompassvideo.Data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.milafen.encompassvideo.Data.Dao.CompanyDao;
import com.milafen.encompassvideo.Data.Dao.CompanyDao_Impl;
import com.milafen.encompassvideo.Data.Dao.EmployeeRuleDao;
import com.milafen.encompassvideo.Data.Dao.EmployeeRuleDao_Impl;
import com.milafen.encompassvideo.Data.Dao.UnitDao;
import com.milafen.encompassvideo.Data.Dao.UnitDao_Impl;
import com.milafen.encompassvideo.Data.Dao.UserDao;
import com.milafen.encompassvideo.Data.Dao.UserDao_Impl;
import com.milafen.encompassvideo.Data.Dao.UserDataSyncDao;
import com.milafen.encompassvideo.Data.Dao.UserDataSyncDao_Impl;
import com.milafen.encompassvideo.Data.Dao.VideoEventDao;
import com.milafen.encompassvideo.Data.Dao.VideoEventDao_Impl;
import com.milafen.encompassvideo.Data.Dao.VideoSettingsDao;
import com.milafen.encompassvideo.Data.Dao.VideoSettingsDao_Impl;
import com.milafen.encompassvideo.Data.Dao.VideoTripDao;
import com.milafen.encompassvideo.Data.Dao.VideoTripDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete subclass of AppDatabase that turns each abstract DAO accessor into a lazily created
 * singleton and supplies the schema, migration check and table list that RoomDatabase needs.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    // Each DAO field is volatile so that a thread reading a non-null value on the unlocked fast
    // path in its accessor also sees a fully constructed object. This first one is filled only by
    // companyDao.
    private volatile CompanyDao _companyDao;

    // Filled once by employeeRuleDao under the instance lock and never reset afterwards.
    private volatile EmployeeRuleDao _employeeRuleDao;

    // Filled once by userDao. Like the others, it stays null until that accessor is first called.
    private volatile UserDao _userDao;

    // Filled once by unitDao.
    private volatile UnitDao _unitDao;

    // Filled by settingsDao. The accessor name differs from the field name, but the same lazy
    // pattern applies.
    private volatile VideoSettingsDao _videoSettingsDao;

    // Filled once by videoEventDao.
    private volatile VideoEventDao _videoEventDao;

    // Filled once by videoTripDao.
    private volatile VideoTripDao _videoTripDao;

    // Filled once by userDataSyncDao.
    private volatile UserDataSyncDao _userDataSyncDao;

    // Builds the helper that opens or creates the database file named in the configuration. The
    // returned helper does not open the file itself. Opening happens later, on first use, and that
    // is when the callback below runs.
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate carries schema version 13. RoomOpenHelper compares the identity hash stored
        // in room_master_table against the first hash string passed at the end of this call, and
        // also accepts the second one. If the stored value matches neither, opening fails instead
        // of using a schema of unknown shape.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(13) {
            // Called only when the database file is brand new, so every statement here runs
            // against an empty file. The order matters: VideoTrip must exist before its index is
            // created, and the master table is written last.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Company is keyed by companyId alone. Every column is NOT NULL, so an insert has
                // to supply each of these values, including the boolean flag, which is stored as
                // INTEGER.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Company` (`companyId` TEXT NOT NULL, `companyName` TEXT NOT NULL, `activationCode` TEXT NOT NULL, `isVideoIntegrationEnabled` INTEGER NOT NULL, `lmFleetId` TEXT NOT NULL, `dmoUserName` TEXT NOT NULL, `dmoPassword` TEXT NOT NULL, PRIMARY KEY(`companyId`))");
                // EmployeeRule uses a composite key of companyId and username, so one company can
                // hold many usernames, but the same pair can appear only once.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `EmployeeRule` (`companyId` TEXT NOT NULL, `username` TEXT NOT NULL, `homeTerminalTimeZone` INTEGER NOT NULL, `driverManagementProfile` INTEGER NOT NULL, PRIMARY KEY(`companyId`, `username`))");
                // User uses the same companyId plus username key as EmployeeRule, so the two
                // tables can be matched row for row, although no foreign key enforces this.
                // requiredToChangePassword is a boolean stored as INTEGER.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`companyId` TEXT NOT NULL, `username` TEXT NOT NULL, `password` TEXT NOT NULL, `employeeId` TEXT NOT NULL, `employeeCode` TEXT NOT NULL, `employeeFullName` TEXT NOT NULL, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `requiredToChangePassword` INTEGER NOT NULL, PRIMARY KEY(`companyId`, `username`))");
                // Unit is keyed by companyId and unitId. typeId, typeName, eobrSerialNumber and
                // cameraSerialNumber are the only nullable columns. The three camera flags are NOT
                // NULL INTEGER booleans, and changeDate is required text.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Unit` (`companyId` TEXT NOT NULL, `unitId` TEXT NOT NULL, `code` TEXT NOT NULL, `typeId` TEXT, `typeName` TEXT, `eobrSerialNumber` TEXT, `isPoweredUnit` INTEGER NOT NULL, `videoSettingVehicleTypeEnum` INTEGER NOT NULL, `cameraSerialNumber` TEXT, `doesCameraAssetRequireActivation` INTEGER NOT NULL, `hasCameraAssetActivatedSuccessfully` INTEGER NOT NULL, `hasCameraAssignedToUnitSuccessfully` INTEGER NOT NULL, `changeDate` TEXT NOT NULL, PRIMARY KEY(`companyId`, `unitId`))");
                // VideoSettings holds one row per company and vehicle type pair, set by the
                // composite primary key. Each event kind has an enable flag, durations, media
                // flags, resolution, quality and a REAL threshold. Every column except changeDate
                // is NOT NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoSettings` (`changeDate` TEXT, `companyId` TEXT NOT NULL, `vehicleType` INTEGER NOT NULL, `enableHarshBrakeEvents` INTEGER NOT NULL, `harshBrakeEVFutureDuration` INTEGER NOT NULL, `harshBrakeEVPastDuration` INTEGER NOT NULL, `harshBrakeNoMediaFlag` INTEGER NOT NULL, `harshBrakeResolution` INTEGER NOT NULL, `harshBrakeThreshold` REAL NOT NULL, `harshBrakeVideoQuality` INTEGER NOT NULL, `enableHarshAccelEvents` INTEGER NOT NULL, `harshAccelEVFutureDuration` INTEGER NOT NULL, `harshAccelEVPastDuration` INTEGER NOT NULL, `harshAccelNoMediaFlag` INTEGER NOT NULL, `harshAccelResolution` INTEGER NOT NULL, `harshAccelThreshold` REAL NOT NULL, `harshAccelVideoQuality` INTEGER NOT NULL, `enableHarshCornerEvents` INTEGER NOT NULL, `harshCornerEVFutureDuration` INTEGER NOT NULL, `harshCornerEVPastDuration` INTEGER NOT NULL, `harshCornerNoMediaFlag` INTEGER NOT NULL, `harshCornerResolution` INTEGER NOT NULL, `harshCornerThreshold` REAL NOT NULL, `harshCornerVideoQuality` INTEGER NOT NULL, `enableAnomalyEvents` INTEGER NOT NULL, `anomalyEVFutureDuration` INTEGER NOT NULL, `anomalyEVPastDuration` INTEGER NOT NULL, `anomalyNoMediaFlag` INTEGER NOT NULL, `anomalyResolution` INTEGER NOT NULL, `anomalyVideoQuality` INTEGER NOT NULL, `enableLaneDepartureEvents` INTEGER NOT NULL, `laneDepartureEVFutureDuration` INTEGER NOT NULL, `laneDepartureEVPastDuration` INTEGER NOT NULL, `laneDepartureNoMediaFlag` INTEGER NOT NULL, `laneDepartureResolution` INTEGER NOT NULL, `laneDepartureVideoQuality` INTEGER NOT NULL, `enableLaneDriftEvents` INTEGER NOT NULL, `laneDriftEVFutureDuration` INTEGER NOT NULL, `laneDriftEVPastDuration` INTEGER NOT NULL, `laneDriftNoMediaFlag` INTEGER NOT NULL, `laneDriftResolution` INTEGER NOT NULL, `laneDriftSeverity` INTEGER NOT NULL, `laneDriftVideoQuality` INTEGER NOT NULL, `enableTailgatingEvents` INTEGER NOT NULL, `tailgatingEVFutureDuration` INTEGER NOT NULL, `tailgatingEVPastDuration` INTEGER NOT NULL, `tailgatingNoMediaFlag` INTEGER NOT NULL, `tailgatingPreviousCalibFlag` INTEGER NOT NULL, `tailgatingResolution` INTEGER NOT NULL, `tailgatingSensitivity` REAL NOT NULL, `tailgatingVideoQuality` INTEGER NOT NULL, `tailgatingWarningImageFlag` INTEGER NOT NULL, `enableSpeedSignEvents` INTEGER NOT NULL, `speedSignEVFutureDuration` INTEGER NOT NULL, `speedSignGraceOverSpeedThreshold` REAL NOT NULL, `speedSignNoMediaFlag` INTEGER NOT NULL, `speedSignResolution` INTEGER NOT NULL, `speedSignUpperSpeedThreshold` REAL NOT NULL, `speedSignVideoQuality` INTEGER NOT NULL, `speedSignViolationImageFlag` INTEGER NOT NULL, `enableStopSignEvents` INTEGER NOT NULL, `stopSignEVFutureDuration` INTEGER NOT NULL, `stopSignMinSpeed` REAL NOT NULL, `stopSignNoMediaFlag` INTEGER NOT NULL, `stopSignResolution` INTEGER NOT NULL, `stopSignVideoQuality` INTEGER NOT NULL, `enableHarshBrakeCriticalThreshold` INTEGER NOT NULL, `harshBrakeCriticalThreshold` REAL NOT NULL, `enableHarshAccelCriticalThreshold` INTEGER NOT NULL, `harshAccelCriticalThreshold` REAL NOT NULL, `enableHarshCornerCriticalThreshold` INTEGER NOT NULL, `harshCornerCriticalThreshold` REAL NOT NULL, `enableTailgatingSensitivityCriticalThreshold` INTEGER NOT NULL, `tailgatingSensitivityCriticalThreshold` REAL NOT NULL, `enableSpeedSignGraceOverSpeedCriticalThreshold` INTEGER NOT NULL, `speedSignGraceOverSpeedCriticalThreshold` REAL NOT NULL, `enableStopSignMinSpeedCriticalThreshold` INTEGER NOT NULL, `stopSignMinSpeedCriticalThreshold` REAL NOT NULL, PRIMARY KEY(`companyId`, `vehicleType`))");
                // AUTOINCREMENT makes SQLite hand out VideoEvent ids that are never reused, even
                // after rows are deleted, and it tracks the highest id in sqlite_sequence. Trip,
                // driver, unit, time, GPS and video URI columns may be NULL. isCritical and
                // isSubmitted may not.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `companyId` TEXT NOT NULL, `tripId` TEXT, `driverId` TEXT, `dmoEmployeeId` TEXT, `unitId` TEXT, `eventType` INTEGER NOT NULL, `eventDateTime` TEXT, `eventDetectedValue` INTEGER NOT NULL, `eventSeverity` INTEGER NOT NULL, `gpsLatitude` REAL, `gpsLongitude` REAL, `eventVideoUri` TEXT, `isCritical` INTEGER NOT NULL, `isSubmitted` INTEGER NOT NULL)");
                // VideoTrip also gets an AUTOINCREMENT surrogate id, while tripId is the required
                // business identifier. The unique index created next makes tripId unique as well.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoTrip` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tripId` TEXT NOT NULL, `companyId` TEXT, `fleetId` TEXT, `driverId` TEXT, `dmoEmployeeId` TEXT, `unitId` TEXT, `tripStatus` INTEGER NOT NULL, `tripStartDateTimeUtc` TEXT, `tripEndDateTimeUtc` TEXT, `isSubmitted` INTEGER NOT NULL)");
                // The unique index rejects a second VideoTrip row with the same tripId. For
                // example, inserting tripId "A" twice fails with a constraint error on the second
                // insert, unless the DAO statement uses a conflict strategy such as REPLACE.
                _db.execSQL("CREATE UNIQUE INDEX `index_VideoTrip_tripId` ON `VideoTrip` (`tripId`)");
                // UserDataSync keeps at most one row per employeeId. It holds a nullable
                // lastVideoEventSyncDate text, so a new row can record that no sync has happened
                // yet.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `UserDataSync` (`employeeId` TEXT NOT NULL, `lastVideoEventSyncDate` TEXT, PRIMARY KEY(`employeeId`))");
                // The library uses this bookkeeping table to store the schema identity hash, and
                // it reads the hash back on every later open.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE with a fixed id keeps the master table at a single row, so
                // writing the hash again overwrites it. This literal must equal the first hash
                // argument passed to RoomOpenHelper below, or the next open fails the identity
                // check.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"fc362c54caebc0e80eb5a468b5f8cb0c\")");
            }

            // Used when a destructive migration is allowed and no migration path exists. The
            // library then drops these tables and calls createAllTables to rebuild an empty
            // schema. Data in all eight tables is lost in that case.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // IF EXISTS lets the drop run even when a table is missing from an older schema.
                // No foreign keys are declared, so the order of the drops does not matter.
                _db.execSQL("DROP TABLE IF EXISTS `Company`");
                _db.execSQL("DROP TABLE IF EXISTS `EmployeeRule`");
                _db.execSQL("DROP TABLE IF EXISTS `User`");
                _db.execSQL("DROP TABLE IF EXISTS `Unit`");
                _db.execSQL("DROP TABLE IF EXISTS `VideoSettings`");
                _db.execSQL("DROP TABLE IF EXISTS `VideoEvent`");
                _db.execSQL("DROP TABLE IF EXISTS `VideoTrip`");
                _db.execSQL("DROP TABLE IF EXISTS `UserDataSync`");
            }

            // Runs after createAllTables on a brand new file. It forwards to every callback
            // registered on the database builder, in registration order, so that seed data or
            // setup code can run once.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null when the builder registered no callbacks, so the loop is
                // skipped rather than failing.
                if (mCallbacks != null) {
                    // The size is read once before the loop, so a callback added during the loop
                    // is not called in this pass.
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Runs on every open, after any creation or migration, with a handle that is ready for
            // queries.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored before the tracker and the user callbacks run, so any
                // database call they make can already reach this connection.
                mDatabase = _db;
                // Installs the temporary triggers that the invalidation tracker uses to record
                // writes to the tables listed in createInvalidationTracker. Without this step,
                // observed queries would not be refreshed after inserts, updates or deletes.
                internalInitInvalidationTracker(_db);
                // User onOpen callbacks run last, after the tracker is in place, so writes they
                // make are tracked.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Runs after the library has applied migrations to move an existing file to version
            // 13. For each table it builds the expected shape and reads the actual shape from the
            // file. The first difference throws IllegalStateException, which stops the open
            // instead of letting DAOs run against a wrong schema.
            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Each map's initial capacity equals the number of columns that follow. Company
                // has 7, so the map is sized for exactly 7 entries.
                final HashMap<String, TableInfo.Column> _columnsCompany = new HashMap<String, TableInfo.Column>(7);
                // The TableInfo.Column arguments are the column name, the SQLite type affinity,
                // whether it is NOT NULL, and its position in the primary key. Here companyId is
                // position 1, the sole key column. Position 0 marks a column that is not part of
                // the key.
                _columnsCompany.put("companyId", new TableInfo.Column("companyId", "TEXT", true, 1));
                _columnsCompany.put("companyName", new TableInfo.Column("companyName", "TEXT", true, 0));
                _columnsCompany.put("activationCode", new TableInfo.Column("activationCode", "TEXT", true, 0));
                _columnsCompany.put("isVideoIntegrationEnabled", new TableInfo.Column("isVideoIntegrationEnabled", "INTEGER", true, 0));
                _columnsCompany.put("lmFleetId", new TableInfo.Column("lmFleetId", "TEXT", true, 0));
                _columnsCompany.put("dmoUserName", new TableInfo.Column("dmoUserName", "TEXT", true, 0));
                _columnsCompany.put("dmoPassword", new TableInfo.Column("dmoPassword", "TEXT", true, 0));
                // Company declares no foreign keys and no indices. Because the sets are empty, a
                // migration that added either would make the comparison below fail.
                final HashSet<TableInfo.ForeignKey> _foreignKeysCompany = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCompany = new HashSet<TableInfo.Index>(0);
                // This is the expected shape of Company built from the entity, and it is compared
                // with what the file actually holds.
                final TableInfo _infoCompany = new TableInfo("Company", _columnsCompany, _foreignKeysCompany, _indicesCompany);
                final TableInfo _existingCompany = TableInfo.read(_db, "Company");
                // A mismatch in name, columns, keys or indices throws. The message prints both
                // shapes so the faulty migration can be found.
                if (!_infoCompany.equals(_existingCompany)) {
                    throw new IllegalStateException("Migration didn't properly handle Company(com.milafen.encompassvideo.Data.Entity.Company).\n"
                            + " Expected:\n" + _infoCompany + "\n"
                            + " Found:\n" + _existingCompany);
                }
                // EmployeeRule has 4 columns and a two-part primary key. Its expected shape is
                // built the same way as Company's.
                final HashMap<String, TableInfo.Column> _columnsEmployeeRule = new HashMap<String, TableInfo.Column>(4);
                _columnsEmployeeRule.put("companyId", new TableInfo.Column("companyId", "TEXT", true, 1));
                // Position 2 makes username the second key column after companyId. Swapping the
                // positions would describe PRIMARY KEY(username, companyId) and fail against a
                // file created by createAllTables.
                _columnsEmployeeRule.put("username", new TableInfo.Column("username", "TEXT", true, 2));
                _columnsEmployeeRule.put("homeTerminalTimeZone", new TableInfo.Column("homeTerminalTimeZone", "INTEGER", true, 0));
                _columnsEmployeeRule.put("driverManagementProfile", new TableInfo.Column("driverManagementProfile", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEmployeeRule = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEmployeeRule = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEmployeeRule = new TableInfo("EmployeeRule", _columnsEmployeeRule, _foreignKeysEmployeeRule, _indicesEmployeeRule);
                final TableInfo _existingEmployeeRule = TableInfo.read(_db, "EmployeeRule");
                if (!_infoEmployeeRule.equals(_existingEmployeeRule)) {
                    throw new IllegalStateException("Migration didn't properly handle EmployeeRule(com.milafen.encompassvideo.Data.Entity.EmployeeRule).\n"
                            + " Expected:\n" + _infoEmployeeRule + "\n"
                            + " Found:\n" + _existingEmployeeRule);
                }
                // User has 9 columns, all NOT NULL, and shares the companyId plus username key
                // layout with EmployeeRule.
                final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(9);
                _columnsUser.put("companyId", new TableInfo.Column("companyId", "TEXT", true, 1));
                _columnsUser.put("username", new TableInfo.Column("username", "TEXT", true, 2));
                _columnsUser.put("password", new TableInfo.Column("password", "TEXT", true, 0));
                _columnsUser.put("employeeId", new TableInfo.Column("employeeId", "TEXT", true, 0));
                _columnsUser.put("employeeCode", new TableInfo.Column("employeeCode", "TEXT", true, 0));
                _columnsUser.put("employeeFullName", new TableInfo.Column("employeeFullName", "TEXT", true, 0));
                _columnsUser.put("firstName", new TableInfo.Column("firstName", "TEXT", true, 0));
                _columnsUser.put("lastName", new TableInfo.Column("lastName", "TEXT", true, 0));
                _columnsUser.put("requiredToChangePassword", new TableInfo.Column("requiredToChangePassword", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser);
                final TableInfo _existingUser = TableInfo.read(_db, "User");
                if (!_infoUser.equals(_existingUser)) {
                    throw new IllegalStateException("Migration didn't properly handle User(com.milafen.encompassvideo.Data.Entity.User).\n"
                            + " Expected:\n" + _infoUser + "\n"
                            + " Found:\n" + _existingUser);
                }
                // Unit has 13 columns and is keyed by companyId at position 1 and unitId at
                // position 2.
                final HashMap<String, TableInfo.Column> _columnsUnit = new HashMap<String, TableInfo.Column>(13);
                _columnsUnit.put("companyId", new TableInfo.Column("companyId", "TEXT", true, 1));
                _columnsUnit.put("unitId", new TableInfo.Column("unitId", "TEXT", true, 2));
                _columnsUnit.put("code", new TableInfo.Column("code", "TEXT", true, 0));
                // The false flag marks typeId as nullable, matching the missing NOT NULL in
                // createAllTables. If a migration added NOT NULL to this column, validation would
                // fail.
                _columnsUnit.put("typeId", new TableInfo.Column("typeId", "TEXT", false, 0));
                _columnsUnit.put("typeName", new TableInfo.Column("typeName", "TEXT", false, 0));
                _columnsUnit.put("eobrSerialNumber", new TableInfo.Column("eobrSerialNumber", "TEXT", false, 0));
                _columnsUnit.put("isPoweredUnit", new TableInfo.Column("isPoweredUnit", "INTEGER", true, 0));
                _columnsUnit.put("videoSettingVehicleTypeEnum", new TableInfo.Column("videoSettingVehicleTypeEnum", "INTEGER", true, 0));
                _columnsUnit.put("cameraSerialNumber", new TableInfo.Column("cameraSerialNumber", "TEXT", false, 0));
                _columnsUnit.put("doesCameraAssetRequireActivation", new TableInfo.Column("doesCameraAssetRequireActivation", "INTEGER", true, 0));
                _columnsUnit.put("hasCameraAssetActivatedSuccessfully", new TableInfo.Column("hasCameraAssetActivatedSuccessfully", "INTEGER", true, 0));
                _columnsUnit.put("hasCameraAssignedToUnitSuccessfully", new TableInfo.Column("hasCameraAssignedToUnitSuccessfully", "INTEGER", true, 0));
                _columnsUnit.put("changeDate", new TableInfo.Column("changeDate", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUnit = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUnit = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUnit = new TableInfo("Unit", _columnsUnit, _foreignKeysUnit, _indicesUnit);
                final TableInfo _existingUnit = TableInfo.read(_db, "Unit");
                if (!_infoUnit.equals(_existingUnit)) {
                    throw new IllegalStateException("Migration didn't properly handle Unit(com.milafen.encompassvideo.Data.Entity.Unit).\n"
                            + " Expected:\n" + _infoUnit + "\n"
                            + " Found:\n" + _existingUnit);
                }
                // VideoSettings has 78 columns, the largest table here. Every column added to the
                // CREATE statement needs a matching entry in this map, or validation fails on the
                // next migration.
                final HashMap<String, TableInfo.Column> _columnsVideoSettings = new HashMap<String, TableInfo.Column>(78);
                // changeDate is the only nullable VideoSettings column, and it is not part of the
                // key, even though it is listed first.
                _columnsVideoSettings.put("changeDate", new TableInfo.Column("changeDate", "TEXT", false, 0));
                _columnsVideoSettings.put("companyId", new TableInfo.Column("companyId", "TEXT", true, 1));
                // vehicleType is an INTEGER and the second key column, so each company has at most
                // one settings row per vehicle type value.
                _columnsVideoSettings.put("vehicleType", new TableInfo.Column("vehicleType", "INTEGER", true, 2));
                _columnsVideoSettings.put("enableHarshBrakeEvents", new TableInfo.Column("enableHarshBrakeEvents", "INTEGER", true, 0));
                _columnsVideoSettings.put("harshBrakeEVFutureDuration", new TableInfo.Column("harshBrakeEVFutureDuration", "INTEGER", true, 0));
                _columnsVideoSettings.put("harshBrakeEVPastDuration", new TableInfo.Column("harshBrakeEVPastDuration", "INTEGER", true, 0));
                _columnsVideoSettings.put("harshBrakeNoMediaFlag", new TableInfo.Column("harshBrakeNoMediaFlag", "INTEGER", true, 0));
                _columnsVideoSettings.put("harshBrakeResolution", new TableInfo.Column("harshBrakeResolution", "INTEGER", true, 0));
                _columnsVideoSettings.put("harshBrakeThreshold", new TableInfo.Column("harshBrakeThreshold", "REAL", true, 0));
                _columnsVideoSettings.put("harshBrakeVideoQuality", new TableInfo.Column("harshBrakeVideoQuality", "INTEGER", true, 0));
                _columnsVideoSettings.put("enableHarshAccelEvents", new TableInfo.Column("enableHarshAccelEvents", "INTEGER", true, 0));
                _columnsVideoSettings.put("harshAccelEVFutureDuration", new TableInfo.Column("harshAccelEVFutureDuration", "INTEGER", true, 0));
                _columnsVideoSettings.put("harshAccelEVPastDuration", new TableInfo.Column("harshAccelEVPastDuration", "INTEGER", true, 0));
                _columnsVideoSettings.put("harshAccelNoMediaFlag", new TableInfo.Column("harshAccelNoMediaFlag", "INTEGER", true, 0));
                _columnsVideoSettings.put("harshAccelResolution", new TableInfo.Column("harshAccelResolution", "INTEGER", true, 0));
                _columnsVideoSettings.put("harshAccelThreshold", new TableInfo.Column("harshAccelThreshold", "REAL", true, 0));
                _columnsVideoSettings.put("harshAccelVideoQuality", new TableInfo.Column("harshAccelVideoQuality", "INTEGER", true, 0));
                _columnsVideoSettings.put("enableHarshCornerEvents", new TableInfo.Column("enableHarshCornerEvents", "INTEGER", true, 0));
                _columnsVideoSettings.put("harshCornerEVFutureDuration", new TableInfo.Column("harshCornerEVFutureDuration", "INTEGER", true, 0));
                _columnsVideoSettings.put("harshCornerEVPastDuration", new TableInfo.Column("harshCornerEVPastDuration", "INTEGER", true, 0));
                _columnsVideoSettings.put("harshCornerNoMediaFlag", new TableInfo.Column("harshCornerNoMediaFlag", "INTEGER", true, 0));
                _columnsVideoSettings.put("harshCornerResolution", new TableInfo.Column("harshCornerResolution", "INTEGER", true, 0));
                _columnsVideoSettings.put("harshCornerThreshold", new TableInfo.Column("harshCornerThreshold", "REAL", true, 0));
                _columnsVideoSettings.put("harshCornerVideoQuality", new TableInfo.Column("harshCornerVideoQuality", "INTEGER", true, 0));
                _columnsVideoSettings.put("enableAnomalyEvents", new TableInfo.Column("enableAnomalyEvents", "INTEGER", true, 0));
                _columnsVideoSettings.put("anomalyEVFutureDuration", new TableInfo.Column("anomalyEVFutureDuration", "INTEGER", true, 0));
                _columnsVideoSettings.put("anomalyEVPastDuration", new TableInfo.Column("anomalyEVPastDuration", "INTEGER", true, 0));
                _columnsVideoSettings.put("anomalyNoMediaFlag", new TableInfo.Column("anomalyNoMediaFlag", "INTEGER", true, 0));
                _columnsVideoSettings.put("anomalyResolution", new TableInfo.Column("anomalyResolution", "INTEGER", true, 0));
                _columnsVideoSettings.put("anomalyVideoQuality", new TableInfo.Column("anomalyVideoQuality", "INTEGER", true, 0));
                _columnsVideoSettings.put("enableLaneDepartureEvents", new TableInfo.Column("enableLaneDepartureEvents", "INTEGER", true, 0));
                _columnsVideoSettings.put("laneDepartureEVFutureDuration", new TableInfo.Column("laneDepartureEVFutureDuration", "INTEGER", true, 0));
                _columnsVideoSettings.put("laneDepartureEVPastDuration", new TableInfo.Column("laneDepartureEVPastDuration", "INTEGER", true, 0));
                _columnsVideoSettings.put("laneDepartureNoMediaFlag", new TableInfo.Column("laneDepartureNoMediaFlag", "INTEGER", true, 0));
                _columnsVideoSettings.put("laneDepartureResolution", new TableInfo.Column("laneDepartureResolution", "INTEGER", true, 0));
                _columnsVideoSettings.put("laneDepartureVideoQuality", new TableInfo.Column("laneDepartureVideoQuality", "INTEGER", true, 0));
                _columnsVideoSettings.put("enableLaneDriftEvents", new TableInfo.Column("enableLaneDriftEvents", "INTEGER", true, 0));
                _columnsVideoSettings.put("laneDriftEVFutureDuration", new TableInfo.Column("laneDriftEVFutureDuration", "INTEGER", true, 0));
                _columnsVideoSettings.put("laneDriftEVPastDuration", new TableInfo.Column("laneDriftEVPastDuration", "INTEGER", true, 0));
                _columnsVideoSettings.put("laneDriftNoMediaFlag", new TableInfo.Column("laneDriftNoMediaFlag", "INTEGER", true, 0));
                _columnsVideoSettings.put("laneDriftResolution", new TableInfo.Column("laneDriftResolution", "INTEGER", true, 0));
                _columnsVideoSettings.put("laneDriftSeverity", new TableInfo.Column("laneDriftSeverity", "INTEGER", true, 0));
                _columnsVideoSettings.put("laneDriftVideoQuality", new TableInfo.Column("laneDriftVideoQuality", "INTEGER", true, 0));
                _columnsVideoSettings.put("enableTailgatingEvents", new TableInfo.Column("enableTailgatingEvents", "INTEGER", true, 0));
                _columnsVideoSettings.put("tailgatingEVFutureDuration", new TableInfo.Column("tailgatingEVFutureDuration", "INTEGER", true, 0));
                _columnsVideoSettings.put("tailgatingEVPastDuration", new TableInfo.Column("tailgatingEVPastDuration", "INTEGER", true, 0));
                _columnsVideoSettings.put("tailgatingNoMediaFlag", new TableInfo.Column("tailgatingNoMediaFlag", "INTEGER", true, 0));
                _columnsVideoSettings.put("tailgatingPreviousCalibFlag", new TableInfo.Column("tailgatingPreviousCalibFlag", "INTEGER", true, 0));
                _columnsVideoSettings.put("tailgatingResolution", new TableInfo.Column("tailgatingResolution", "INTEGER", true, 0));
                _columnsVideoSettings.put("tailgatingSensitivity", new TableInfo.Column("tailgatingSensitivity", "REAL", true, 0));
                _columnsVideoSettings.put("tailgatingVideoQuality", new TableInfo.Column("tailgatingVideoQuality", "INTEGER", true, 0));
                _columnsVideoSettings.put("tailgatingWarningImageFlag", new TableInfo.Column("tailgatingWarningImageFlag", "INTEGER", true, 0));
                _columnsVideoSettings.put("enableSpeedSignEvents", new TableInfo.Column("enableSpeedSignEvents", "INTEGER", true, 0));
                _columnsVideoSettings.put("speedSignEVFutureDuration", new TableInfo.Column("speedSignEVFutureDuration", "INTEGER", true, 0));
                _columnsVideoSettings.put("speedSignGraceOverSpeedThreshold", new TableInfo.Column("speedSignGraceOverSpeedThreshold", "REAL", true, 0));
                _columnsVideoSettings.put("speedSignNoMediaFlag", new TableInfo.Column("speedSignNoMediaFlag", "INTEGER", true, 0));
                _columnsVideoSettings.put("speedSignResolution", new TableInfo.Column("speedSignResolution", "INTEGER", true, 0));
                _columnsVideoSettings.put("speedSignUpperSpeedThreshold", new TableInfo.Column("speedSignUpperSpeedThreshold", "REAL", true, 0));
                _columnsVideoSettings.put("speedSignVideoQuality", new TableInfo.Column("speedSignVideoQuality", "INTEGER", true, 0));
                _columnsVideoSettings.put("speedSignViolationImageFlag", new TableInfo.Column("speedSignViolationImageFlag", "INTEGER", true, 0));
                _columnsVideoSettings.put("enableStopSignEvents", new TableInfo.Column("enableStopSignEvents", "INTEGER", true, 0));
                _columnsVideoSettings.put("stopSignEVFutureDuration", new TableInfo.Column("stopSignEVFutureDuration", "INTEGER", true, 0));
                _columnsVideoSettings.put("stopSignMinSpeed", new TableInfo.Column("stopSignMinSpeed", "REAL", true, 0));
                _columnsVideoSettings.put("stopSignNoMediaFlag", new TableInfo.Column("stopSignNoMediaFlag", "INTEGER", true, 0));
                _columnsVideoSettings.put("stopSignResolution", new TableInfo.Column("stopSignResolution", "INTEGER", true, 0));
                _columnsVideoSettings.put("stopSignVideoQuality", new TableInfo.Column("stopSignVideoQuality", "INTEGER", true, 0));
                _columnsVideoSettings.put("enableHarshBrakeCriticalThreshold", new TableInfo.Column("enableHarshBrakeCriticalThreshold", "INTEGER", true, 0));
                _columnsVideoSettings.put("harshBrakeCriticalThreshold", new TableInfo.Column("harshBrakeCriticalThreshold", "REAL", true, 0));
                _columnsVideoSettings.put("enableHarshAccelCriticalThreshold", new TableInfo.Column("enableHarshAccelCriticalThreshold", "INTEGER", true, 0));
                _columnsVideoSettings.put("harshAccelCriticalThreshold", new TableInfo.Column("harshAccelCriticalThreshold", "REAL", true, 0));
                _columnsVideoSettings.put("enableHarshCornerCriticalThreshold", new TableInfo.Column("enableHarshCornerCriticalThreshold", "INTEGER", true, 0));
                _columnsVideoSettings.put("harshCornerCriticalThreshold", new TableInfo.Column("harshCornerCriticalThreshold", "REAL", true, 0));
                _columnsVideoSettings.put("enableTailgatingSensitivityCriticalThreshold", new TableInfo.Column("enableTailgatingSensitivityCriticalThreshold", "INTEGER", true, 0));
                _columnsVideoSettings.put("tailgatingSensitivityCriticalThreshold", new TableInfo.Column("tailgatingSensitivityCriticalThreshold", "REAL", true, 0));
                _columnsVideoSettings.put("enableSpeedSignGraceOverSpeedCriticalThreshold", new TableInfo.Column("enableSpeedSignGraceOverSpeedCriticalThreshold", "INTEGER", true, 0));
                _columnsVideoSettings.put("speedSignGraceOverSpeedCriticalThreshold", new TableInfo.Column("speedSignGraceOverSpeedCriticalThreshold", "REAL", true, 0));
                _columnsVideoSettings.put("enableStopSignMinSpeedCriticalThreshold", new TableInfo.Column("enableStopSignMinSpeedCriticalThreshold", "INTEGER", true, 0));
                _columnsVideoSettings.put("stopSignMinSpeedCriticalThreshold", new TableInfo.Column("stopSignMinSpeedCriticalThreshold", "REAL", true, 0));
                // VideoSettings has no indices or foreign keys beyond its composite primary key,
                // which is checked through the column positions above.
                final HashSet<TableInfo.ForeignKey> _foreignKeysVideoSettings = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVideoSettings = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVideoSettings = new TableInfo("VideoSettings", _columnsVideoSettings, _foreignKeysVideoSettings, _indicesVideoSettings);
                final TableInfo _existingVideoSettings = TableInfo.read(_db, "VideoSettings");
                if (!_infoVideoSettings.equals(_existingVideoSettings)) {
                    throw new IllegalStateException("Migration didn't properly handle VideoSettings(com.milafen.encompassvideo.Data.Entity.VideoSettings).\n"
                            + " Expected:\n" + _infoVideoSettings + "\n"
                            + " Found:\n" + _existingVideoSettings);
                }
                // VideoEvent has 15 columns. Its single key column is the autoincrement id.
                final HashMap<String, TableInfo.Column> _columnsVideoEvent = new HashMap<String, TableInfo.Column>(15);
                // id is key position 1. TableInfo compares column name, affinity, nullability and
                // key position, not the AUTOINCREMENT keyword itself.
                _columnsVideoEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsVideoEvent.put("companyId", new TableInfo.Column("companyId", "TEXT", true, 0));
                // tripId is nullable in VideoEvent, so an event can be stored without a trip. No
                // foreign key links it to VideoTrip.tripId.
                _columnsVideoEvent.put("tripId", new TableInfo.Column("tripId", "TEXT", false, 0));
                _columnsVideoEvent.put("driverId", new TableInfo.Column("driverId", "TEXT", false, 0));
                _columnsVideoEvent.put("dmoEmployeeId", new TableInfo.Column("dmoEmployeeId", "TEXT", false, 0));
                _columnsVideoEvent.put("unitId", new TableInfo.Column("unitId", "TEXT", false, 0));
                _columnsVideoEvent.put("eventType", new TableInfo.Column("eventType", "INTEGER", true, 0));
                _columnsVideoEvent.put("eventDateTime", new TableInfo.Column("eventDateTime", "TEXT", false, 0));
                _columnsVideoEvent.put("eventDetectedValue", new TableInfo.Column("eventDetectedValue", "INTEGER", true, 0));
                _columnsVideoEvent.put("eventSeverity", new TableInfo.Column("eventSeverity", "INTEGER", true, 0));
                _columnsVideoEvent.put("gpsLatitude", new TableInfo.Column("gpsLatitude", "REAL", false, 0));
                _columnsVideoEvent.put("gpsLongitude", new TableInfo.Column("gpsLongitude", "REAL", false, 0));
                _columnsVideoEvent.put("eventVideoUri", new TableInfo.Column("eventVideoUri", "TEXT", false, 0));
                _columnsVideoEvent.put("isCritical", new TableInfo.Column("isCritical", "INTEGER", true, 0));
                _columnsVideoEvent.put("isSubmitted", new TableInfo.Column("isSubmitted", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVideoEvent = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVideoEvent = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVideoEvent = new TableInfo("VideoEvent", _columnsVideoEvent, _foreignKeysVideoEvent, _indicesVideoEvent);
                final TableInfo _existingVideoEvent = TableInfo.read(_db, "VideoEvent");
                if (!_infoVideoEvent.equals(_existingVideoEvent)) {
                    throw new IllegalStateException("Migration didn't properly handle VideoEvent(com.milafen.encompassvideo.Data.Entity.VideoEvent).\n"
                            + " Expected:\n" + _infoVideoEvent + "\n"
                            + " Found:\n" + _existingVideoEvent);
                }
                // VideoTrip has 11 columns. It is the only table that needs an index entry in its
                // expected shape.
                final HashMap<String, TableInfo.Column> _columnsVideoTrip = new HashMap<String, TableInfo.Column>(11);
                _columnsVideoTrip.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                // tripId is NOT NULL here and unique through the index below, while companyId and
                // the other reference columns are nullable.
                _columnsVideoTrip.put("tripId", new TableInfo.Column("tripId", "TEXT", true, 0));
                _columnsVideoTrip.put("companyId", new TableInfo.Column("companyId", "TEXT", false, 0));
                _columnsVideoTrip.put("fleetId", new TableInfo.Column("fleetId", "TEXT", false, 0));
                _columnsVideoTrip.put("driverId", new TableInfo.Column("driverId", "TEXT", false, 0));
                _columnsVideoTrip.put("dmoEmployeeId", new TableInfo.Column("dmoEmployeeId", "TEXT", false, 0));
                _columnsVideoTrip.put("unitId", new TableInfo.Column("unitId", "TEXT", false, 0));
                _columnsVideoTrip.put("tripStatus", new TableInfo.Column("tripStatus", "INTEGER", true, 0));
                _columnsVideoTrip.put("tripStartDateTimeUtc", new TableInfo.Column("tripStartDateTimeUtc", "TEXT", false, 0));
                _columnsVideoTrip.put("tripEndDateTimeUtc", new TableInfo.Column("tripEndDateTimeUtc", "TEXT", false, 0));
                _columnsVideoTrip.put("isSubmitted", new TableInfo.Column("isSubmitted", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVideoTrip = new HashSet<TableInfo.ForeignKey>(0);
                // The index set is sized for the one unique index that createAllTables creates on
                // VideoTrip.
                final HashSet<TableInfo.Index> _indicesVideoTrip = new HashSet<TableInfo.Index>(1);
                // The index name, uniqueness flag and column list must match the CREATE UNIQUE
                // INDEX statement exactly. A migration that created the index under another name
                // or without UNIQUE would fail validation.
                _indicesVideoTrip.add(new TableInfo.Index("index_VideoTrip_tripId", true, Arrays.asList("tripId")));
                final TableInfo _infoVideoTrip = new TableInfo("VideoTrip", _columnsVideoTrip, _foreignKeysVideoTrip, _indicesVideoTrip);
                final TableInfo _existingVideoTrip = TableInfo.read(_db, "VideoTrip");
                if (!_infoVideoTrip.equals(_existingVideoTrip)) {
                    throw new IllegalStateException("Migration didn't properly handle VideoTrip(com.milafen.encompassvideo.Data.Entity.VideoTrip).\n"
                            + " Expected:\n" + _infoVideoTrip + "\n"
                            + " Found:\n" + _existingVideoTrip);
                }
                // UserDataSync has 2 columns and is keyed by employeeId alone.
                final HashMap<String, TableInfo.Column> _columnsUserDataSync = new HashMap<String, TableInfo.Column>(2);
                _columnsUserDataSync.put("employeeId", new TableInfo.Column("employeeId", "TEXT", true, 1));
                // lastVideoEventSyncDate is nullable, so a row can exist before any sync date has
                // been recorded.
                _columnsUserDataSync.put("lastVideoEventSyncDate", new TableInfo.Column("lastVideoEventSyncDate", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUserDataSync = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUserDataSync = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUserDataSync = new TableInfo("UserDataSync", _columnsUserDataSync, _foreignKeysUserDataSync, _indicesUserDataSync);
                final TableInfo _existingUserDataSync = TableInfo.read(_db, "UserDataSync");
                if (!_infoUserDataSync.equals(_existingUserDataSync)) {
                    throw new IllegalStateException("Migration didn't properly handle UserDataSync(com.milafen.encompassvideo.Data.Entity.UserDataSync).\n"
                            + " Expected:\n" + _infoUserDataSync + "\n"
                            + " Found:\n" + _existingUserDataSync);
                }
            }
        }, "fc362c54caebc0e80eb5a468b5f8cb0c", "845ec052d92237a96c1aab125e22d145");
        // The database file name comes from the configuration. The callback built above is
        // attached so the platform helper calls it on create, upgrade, downgrade and open.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
        // The factory in the configuration decides which SQLite implementation backs the helper.
        // This class only supplies the name and the callback.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    // Called by RoomDatabase during setup to create the tracker that onOpen later initialises with
    // internalInitInvalidationTracker.
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // These names must match the real table names. A table left out of this list would not
        // notify observers when it changes.
        return new InvalidationTracker(this, "Company","EmployeeRule","User","Unit","VideoSettings","VideoEvent","VideoTrip","UserDataSync");
    }

    // Deletes every row from all eight tables while keeping the schema and the stored identity
    // hash, then tries to shrink the file.
    @Override
    public void clearAllTables() {
        // Throws IllegalStateException when called on the main thread, unless main-thread queries
        // were allowed on the builder, because the deletes and the VACUUM can take a long time.
        super.assertNotMainThread();
        // getWritableDatabase opens the file and runs the callback above if it is not open yet, so
        // this method also works before any DAO has been used.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The transaction goes through the RoomDatabase methods rather than _db directly, so
            // the invalidation tracker can sync its triggers before the writes and refresh
            // observers once the outermost transaction ends.
            super.beginTransaction();
            // No foreign keys exist between these tables, so the deletes can run in any order
            // without constraint errors. Deleting from a table with an AUTOINCREMENT id does not
            // reset its sequence, so new ids keep counting up.
            _db.execSQL("DELETE FROM `Company`");
            _db.execSQL("DELETE FROM `EmployeeRule`");
            _db.execSQL("DELETE FROM `User`");
            _db.execSQL("DELETE FROM `Unit`");
            _db.execSQL("DELETE FROM `VideoSettings`");
            _db.execSQL("DELETE FROM `VideoEvent`");
            _db.execSQL("DELETE FROM `VideoTrip`");
            _db.execSQL("DELETE FROM `UserDataSync`");
            // If any DELETE throws before this line, the transaction is not marked successful and
            // endTransaction rolls back all the deletes together. Either every table is emptied or
            // none is.
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs in finally so the transaction is always closed, even when a
            // DELETE failed.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. If the caller already held an outer
            // transaction, endTransaction above only closed the nested level, so the VACUUM is
            // skipped and the cleared pages stay in the file.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    // Returns the same CompanyDao_Impl for the life of this database object, creating it on first
    // call. Every DAO accessor below follows the same double-checked pattern.
    @Override
    public CompanyDao companyDao() {
        // The fast path reads the volatile field without locking, so after the first call there is
        // no synchronization cost.
        if (_companyDao != null) {
            return _companyDao;
        } else {
            // The lock is on this database instance. Two threads that both saw null serialise
            // here, and only the first of them constructs the DAO.
            synchronized(this) {
                // The field is checked again under the lock, because another thread may have
                // filled it between the unlocked read and acquiring the lock. Without this check,
                // two instances could be created and one would be lost.
                if(_companyDao == null) {
                    _companyDao = new CompanyDao_Impl(this);
                }
                return _companyDao;
            }
        }
    }

    // Lazily creates and caches the single EmployeeRuleDao_Impl, using the same volatile field and
    // lock-then-recheck steps as companyDao.
    @Override
    public EmployeeRuleDao employeeRuleDao() {
        if (_employeeRuleDao != null) {
            return _employeeRuleDao;
        } else {
            synchronized(this) {
                if(_employeeRuleDao == null) {
                    _employeeRuleDao = new EmployeeRuleDao_Impl(this);
                }
                return _employeeRuleDao;
            }
        }
    }

    // Lazily creates and caches the single UserDao_Impl. Concurrent first calls still get one
    // shared instance.
    @Override
    public UserDao userDao() {
        if (_userDao != null) {
            return _userDao;
        } else {
            synchronized(this) {
                if(_userDao == null) {
                    _userDao = new UserDao_Impl(this);
                }
                return _userDao;
            }
        }
    }

    // Lazily creates and caches the single UnitDao_Impl, built with this database so its queries
    // run through the open helper above.
    @Override
    public UnitDao unitDao() {
        if (_unitDao != null) {
            return _unitDao;
        } else {
            synchronized(this) {
                if(_unitDao == null) {
                    _unitDao = new UnitDao_Impl(this);
                }
                return _unitDao;
            }
        }
    }

    // The overridden accessor is named settingsDao, but it caches into _videoSettingsDao and
    // returns the VideoSettingsDao_Impl bound to this database.
    @Override
    public VideoSettingsDao settingsDao() {
        if (_videoSettingsDao != null) {
            return _videoSettingsDao;
        } else {
            synchronized(this) {
                if(_videoSettingsDao == null) {
                    _videoSettingsDao = new VideoSettingsDao_Impl(this);
                }
                return _videoSettingsDao;
            }
        }
    }

    // Lazily creates and caches the single VideoEventDao_Impl. Its writes touch the VideoEvent
    // table that the invalidation tracker watches.
    @Override
    public VideoEventDao videoEventDao() {
        if (_videoEventDao != null) {
            return _videoEventDao;
        } else {
            synchronized(this) {
                if(_videoEventDao == null) {
                    _videoEventDao = new VideoEventDao_Impl(this);
                }
                return _videoEventDao;
            }
        }
    }

    // Lazily creates and caches the single VideoTripDao_Impl. Inserts through it are subject to
    // the unique tripId index.
    @Override
    public VideoTripDao videoTripDao() {
        if (_videoTripDao != null) {
            return _videoTripDao;
        } else {
            synchronized(this) {
                if(_videoTripDao == null) {
                    _videoTripDao = new VideoTripDao_Impl(this);
                }
                return _videoTripDao;
            }
        }
    }

    // Lazily creates and caches the single UserDataSyncDao_Impl, using the same double-checked
    // locking on this instance as every other accessor.
    @Override
    public UserDataSyncDao userDataSyncDao() {
        if (_userDataSyncDao != null) {
            return _userDataSyncDao;
        } else {
            synchronized(this) {
                if(_userDataSyncDao == null) {
                    _userDataSyncDao = new UserDataSyncDao_Impl(this);
                }
                return _userDataSyncDao;
            }
        }
    }
}
