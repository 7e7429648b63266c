package com.milafen.encompassvideo.Data.Migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.milafen.encompassvideo.Utility.Log;

/**
 * Holds only static state; every Migration is built once when the class loads.
 */
public class DatabaseMigrations {
    private static final String LOGGER_TAG = "[DatabaseMigrations]";

    /**
     * Keep this equal to the end version of the last migration (12 to 13 here), and append any new
     * step to MIGRATION_LIST, so that a chain of migrations reaches it from every older version.
     */
    public static final int CURRENT_DATABASE_VERSION = 13;

    /**
     * Adds two activation flags and backfills one of them, so units that already have a camera are
     * marked as needing activation.
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {

            Log.d(LOGGER_TAG, "Perform migration from version 1 to 2");

            // Add Columns
            DatabaseHelper.addColumn(database, "Unit", "doesCameraAssetRequireActivation", "INTEGER NOT NULL DEFAULT 0 ");
            // The UPDATE below must run after both columns exist, because it sets
            // doesCameraAssetRequireActivation. If an ALTER error were swallowed here, the
            // unwrapped UPDATE would throw instead.
            DatabaseHelper.addColumn(database, "Unit", "hasCameraAssetActivatedSuccessfully", "INTEGER NOT NULL DEFAULT 0 ");

            // Migrate Data
            database.execSQL("UPDATE Unit SET doesCameraAssetRequireActivation = 1 WHERE cameraSerialNumber IS NOT NULL ");
        }
    };


    /**
     * SQLite only accepts ADD COLUMN with NOT NULL when a non-null DEFAULT is given. Every
     * existing row receives this literal text as its changeDate.
     */
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {

            Log.d(LOGGER_TAG, "Perform migration from version 2 to 3");

            // Add Columns
            DatabaseHelper.addColumn(database, "Unit", "changeDate", "TEXT NOT NULL DEFAULT '2001-01-01 00:00:00:00+00:00'");
        }
    };

    /**
     * Rebuilds Unit with copy, drop and rename, because SQLite's ALTER TABLE cannot change keys or
     * constraints in place. The new table has a composite key (companyId, unitId) and no DEFAULT
     * clauses.
     */
    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {

            // The INSERT names exactly twelve columns, so any other Unit column is lost. If two
            // rows share a companyId and unitId pair, the copy fails on the primary key. The drop
            // has to follow the copy, and the rename has to come last.
            Log.d(LOGGER_TAG, "Perform migration from version 3 to 4");

            // Creating a new temp table with right schema
            database.execSQL("CREATE TABLE IF NOT EXISTS Unit_copy " +
                    "(`companyId` TEXT NOT NULL, " +
                    "`unitId` TEXT NOT NULL, " +
                    "`code` TEXT NOT NULL, " +
                    "`typeId` TEXT, " +
                    "`typeName` TEXT, " +
                    "`eobrSerialNumber` TEXT, " +
                    "`isPoweredUnit` INTEGER NOT NULL, " +
                    "`videoSettingVehicleTypeEnum` INTEGER NOT NULL, " +
                    "`cameraSerialNumber` TEXT, " +
                    "`doesCameraAssetRequireActivation` INTEGER NOT NULL, " +
                    "`hasCameraAssetActivatedSuccessfully` INTEGER NOT NULL, " +
                    "`changeDate` TEXT NOT NULL, " +
                    "PRIMARY KEY(`companyId`, `unitId`))");

            // Copy data from Unit to temp table
            database.execSQL("INSERT INTO Unit_copy " +
                    "(companyId, unitId, code, typeId, typeName, eobrSerialNumber," +
                    " isPoweredUnit, videoSettingVehicleTypeEnum, cameraSerialNumber," +
                    " doesCameraAssetRequireActivation, hasCameraAssetActivatedSuccessfully," +
                    " changeDate)" +
                    " SELECT companyId, unitId, code, typeId, typeName, eobrSerialNumber," +
                    " isPoweredUnit, videoSettingVehicleTypeEnum, cameraSerialNumber," +
                    " doesCameraAssetRequireActivation, hasCameraAssetActivatedSuccessfully," +
                    " changeDate FROM Unit");

            // Drop unit table
            database.execSQL("DROP TABLE Unit");

            // Rename copy
            database.execSQL("ALTER TABLE Unit_copy RENAME TO Unit");
        }
    };

    /**
     * Adds one more Unit flag; existing rows get 0.
     */
    private static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {

            Log.d(LOGGER_TAG, "Perform migration from version 4 to 5");

            // Add Columns
            DatabaseHelper.addColumn(database, "Unit", "hasCameraAssignedToUnitSuccessfully", "INTEGER NOT NULL DEFAULT 0 ");
        }
    };

    /**
     * Creates three new tables. IF NOT EXISTS leaves any same-named table as it is, even when its
     * schema differs.
     */
    private static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            Log.d(LOGGER_TAG, "Perform migration from version 5 to 6");

            database.execSQL("CREATE TABLE IF NOT EXISTS `Company` (`companyId` TEXT NOT NULL," +
                    " `companyName` TEXT NOT NULL, `activationCode` TEXT NOT NULL," +
                    " `isVideoIntegrationEnabled` INTEGER NOT NULL," +
                    " `lmFleetId` TEXT NOT NULL, `dmoUserName` TEXT NOT NULL," +
                    " `dmoPassword` TEXT NOT NULL, PRIMARY KEY(`companyId`))");

            // Keyed by companyId plus username, so each user has at most one rule row per company.
            database.execSQL("CREATE TABLE IF NOT EXISTS `EmployeeRule` (`companyId` TEXT NOT NULL," +
                    " `username` TEXT NOT NULL, `homeTerminalTimeZone` INTEGER NOT NULL," +
                    " `driverManagementProfile` INTEGER NOT NULL, PRIMARY KEY(`companyId`, `username`))");

            database.execSQL("CREATE TABLE IF NOT EXISTS `User` (`companyId` TEXT NOT NULL," +
                    " `username` TEXT NOT NULL, `password` TEXT NOT NULL," +
                    " `employeeId` TEXT NOT NULL, `employeeCode` TEXT NOT NULL," +
                    " `employeeFullName` TEXT NOT NULL, `firstName` TEXT NOT NULL," +
                    " `lastName` TEXT NOT NULL, `requiredToChangePassword` INTEGER NOT NULL," +
                    " PRIMARY KEY(`companyId`, `username`))");
        }
    };

    /**
     * Adds nullable coordinates; existing events get NULL for both.
     */
    private static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(@NonNull androidx.sqlite.db.SupportSQLiteDatabase database) {
            Log.d(LOGGER_TAG, "Perform migration form version 6 to 7 ");

            DatabaseHelper.addColumn(database, "VideoEvent", "gpsLatitude", "DOUBLE NULL");
            DatabaseHelper.addColumn(database, "VideoEvent", "gpsLongitude", "DOUBLE NULL");
        }
    };

    /**
     * Adds a nullable TEXT column; existing rows hold NULL.
     */
    private static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(@NonNull androidx.sqlite.db.SupportSQLiteDatabase database) {
            Log.d(LOGGER_TAG, "Perform migration form version 7 to 8 ");

            DatabaseHelper.addColumn(database, "VideoEvent", "eventVideoUri", "TEXT");
        }
    };

    /**
     * Adds a submission flag and an employee id to VideoEvent. All events that already exist are
     * then marked as submitted.
     */
    private static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(@NonNull androidx.sqlite.db.SupportSQLiteDatabase database) {
            Log.d(LOGGER_TAG, "Perform migration form version 8 to 9 ");

            DatabaseHelper.addColumn(database, "VideoEvent", "isSubmitted", "INTEGER NOT NULL DEFAULT 0");
            DatabaseHelper.addColumn(database, "VideoEvent", "dmoEmployeeId", "TEXT");

            // Runs after the column is added with default 0. Rows present at migration time
            // therefore become 1, while rows inserted later still default to 0.
            database.execSQL("UPDATE VideoEvent SET isSubmitted=1");
        }
    };

    /**
     * Creates VideoTrip with an AUTOINCREMENT surrogate id, alongside the tripId text.
     */
    private static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(@NonNull androidx.sqlite.db.SupportSQLiteDatabase database) {
            Log.d(LOGGER_TAG, "Perform migration form version 9 to 10");

            database.execSQL("CREATE TABLE IF NOT EXISTS VideoTrip (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tripId` TEXT NOT NULL, `companyId` TEXT, `fleetId` TEXT," +
                    " `driverId` TEXT, `dmoEmployeeId` TEXT, `unitId` TEXT, `tripStatus` INTEGER NOT NULL, `tripStartDateTimeUtc` TEXT, `tripEndDateTimeUtc` TEXT," +
                    " isSubmitted INTEGER NOT NULL DEFAULT 0)");
            // The unique index rejects a second row with the same tripId. Its name follows Room's
            // index_<table>_<column> pattern.
            database.execSQL("CREATE UNIQUE INDEX `index_VideoTrip_tripId` ON VideoTrip (`tripId`)");

        }
    };

    /**
     * employeeId is the primary key, so the sync table keeps one last-sync date per employee.
     */
    private static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {

            Log.d(LOGGER_TAG, "Perform migration from version 10 to 11");

            // Create table for sync history
            database.execSQL("CREATE TABLE IF NOT EXISTS UserDataSync (`employeeId` TEXT NOT NULL PRIMARY KEY, `lastVideoEventSyncDate` TEXT)");
        }
    };

    /**
     * Adds six pairs to VideoSettings. Each pair is an enable flag defaulting to 0 (off) and a
     * threshold that existing rows receive as 10.0, except tailgating, which gets 3.0.
     */
    private static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            Log.d(LOGGER_TAG, "Perform migration from version 11 to 12");

            DatabaseHelper.addColumn(database, "VideoSettings", "enableHarshBrakeCriticalThreshold", "INTEGER NOT NULL DEFAULT 0");
            DatabaseHelper.addColumn(database, "VideoSettings", "harshBrakeCriticalThreshold", "DOUBLE NOT NULL DEFAULT 10.0");
            DatabaseHelper.addColumn(database, "VideoSettings", "enableHarshAccelCriticalThreshold", "INTEGER NOT NULL DEFAULT 0");
            DatabaseHelper.addColumn(database, "VideoSettings", "harshAccelCriticalThreshold", "DOUBLE NOT NULL DEFAULT 10.0");
            DatabaseHelper.addColumn(database, "VideoSettings", "enableHarshCornerCriticalThreshold", "INTEGER NOT NULL DEFAULT 0");
            DatabaseHelper.addColumn(database, "VideoSettings", "harshCornerCriticalThreshold", "DOUBLE NOT NULL DEFAULT 10.0");
            DatabaseHelper.addColumn(database, "VideoSettings", "enableTailgatingSensitivityCriticalThreshold", "INTEGER NOT NULL DEFAULT 0");
            // Tailgating is the only threshold here whose default is 3.0 rather than 10.0.
            DatabaseHelper.addColumn(database, "VideoSettings", "tailgatingSensitivityCriticalThreshold", "DOUBLE NOT NULL DEFAULT 3.0");
            DatabaseHelper.addColumn(database, "VideoSettings", "enableSpeedSignGraceOverSpeedCriticalThreshold", "INTEGER NOT NULL DEFAULT 0");
            DatabaseHelper.addColumn(database, "VideoSettings", "speedSignGraceOverSpeedCriticalThreshold", "DOUBLE NOT NULL DEFAULT 10.0");
            DatabaseHelper.addColumn(database, "VideoSettings", "enableStopSignMinSpeedCriticalThreshold", "INTEGER NOT NULL DEFAULT 0");
            DatabaseHelper.addColumn(database, "VideoSettings", "stopSignMinSpeedCriticalThreshold", "DOUBLE NOT NULL DEFAULT 10.0");


        }
    };

    /**
     * Adds a critical flag to VideoEvent; existing events start at 0.
     */
    private static final Migration MIGRATION_12_13 = new Migration(12, 13) {
        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            Log.d(LOGGER_TAG, "Perform migration from version 12 to 13");

            DatabaseHelper.addColumn(database, "VideoEvent", "isCritical", "INTEGER NOT NULL DEFAULT 0");

        }
    };

    // Array of migrations
    public static Migration[] MIGRATION_LIST = {
            MIGRATION_1_2,
            MIGRATION_2_3,
            MIGRATION_3_4,
            MIGRATION_4_5,
            MIGRATION_5_6,
            MIGRATION_6_7,
            MIGRATION_7_8,
            MIGRATION_8_9,
            MIGRATION_9_10,
            MIGRATION_10_11,
            MIGRATION_11_12,
            MIGRATION_12_13
    };
}
