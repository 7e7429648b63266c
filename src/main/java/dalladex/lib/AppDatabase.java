/*
 * Builds and hands out the app's single Room database, whose schema is at version 88 and spans the
 * listed entity tables, and carries older database files forward to that version. Every static
 * get...Dao helper calls getInstance, which builds the database once under a class lock at a path
 * under SystemUtil.getExternalDir and registers all migrations. When a file with a lower stored
 * version is first opened, Room chains migrations by their start and end versions. Most migrations
 * add columns with ALTER TABLE. Others rebuild a table by rename, create, copy and drop, or
 * rewrite values row by row through a cursor.
 */
package dalladex.lib;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.File;
import java.text.ParseException;

/**
 * Room creates one table per listed entity and, on first open, compares the file's stored version
 * with 88. Adding an entity or changing a column needs a higher version plus a registered
 * migration that ends at it. After migrating, Room checks the resulting tables against these
 * entities and throws if they differ. The builder sets no destructive fallback, so a stored
 * version with no migration path makes opening fail rather than erase the file.
 */
@Database(entities = {Trip.class,  RecordedFileInfo.class, EventVideo.class,
        LMFileInfo.class, Event.class, TripAttribute.class, DVRRequest.class, LMTileInfo.class,
        FailedHTTPRequest.class, TripMetadata.class, SyncedTrip.class, SyncedEvent.class,
        SyncedFile.class, ClientFile.class, WIFIAccessPoint.class, RouteFileInfo.class,
        DownloadedSoftware.class, LanguagePack.class, CustomAudioAlert.class},
        version = 88)
public abstract class AppDatabase extends RoomDatabase {
    // File name only; getInstance places it under SystemUtil.getExternalDir rather than the default
    // database folder. Changing this value makes the app open a new, empty file and leave the
    // existing data where it is.
    static String DATABASE_NAME = "dalladex_db";

    // Room generates the implementation of each abstract DAO accessor below. Code outside this
    // class reaches them through the static helpers, which go through getInstance so the database
    // exists before a DAO is returned.
    abstract DataAccessObject dataAccessObject();

    abstract TripDAO tripDao();

    abstract RecordedFileAccessObject recordedFileAccessObject();

    abstract LMFileDAO lmFileDao();

    abstract DataUploadServiceDao dataUploadServiceDao();

    abstract DBCleanUpDao dbCleanUpDao();

    abstract RouteFileDAO routeFileDao();

    abstract LanguagePackDao languagePackDao();

    abstract AudioAlertDao audioAlertDao();

    // Shared database, written once inside getInstance. volatile makes the fully built object
    // visible to threads that read it in the unlocked first check; without it a thread could see
    // the reference before the builder's writes are visible.
    private static volatile AppDatabase instance;

    // Same pattern as every static DAO helper here: getInstance builds the database on the very
    // first call, and later calls ignore the context passed in. Room opens the file lazily, so
    // pending migrations run on whichever thread issues the first query through a returned DAO.
    static LanguagePackDao getLanguagePackDao(Context context) {
        return getInstance(context).languagePackDao();
    }

    static AudioAlertDao getAudioAlertDao(Context context) {
        return getInstance(context).audioAlertDao();
    }

    static DataAccessObject getDataAccessObject(Context context) {
        return getInstance(context).dataAccessObject();
    }

    static LMFileDAO getLMFileDao(Context context) {
        return getInstance(context).lmFileDao();
    }

    static TripDAO getTripDao(Context context) {
        return getInstance(context).tripDao();
    }

    static RecordedFileAccessObject getRecordedFileAccessObject(Context context) {
        return getInstance(context).recordedFileAccessObject();
    }

    // The recorded stream segments live in recorded_files.
    static RecordedFileAccessObject getStreamDao(Context context) {
        return getInstance(context).recordedFileAccessObject();
    }

    // Migration that also needs a Context, which Room's migrate callback does not supply. It keeps
    // the context given at construction and passes it to migrateWithContext, so subclasses
    // implement that method instead of migrate. The context stays referenced for as long as the
    // migration object lives.
    abstract static class ContextMigration extends Migration {
        private Context context;

        public ContextMigration(int startVersion, int endVersion, Context context) {
            super(startVersion, endVersion);
            // Stored once here; every migrateWithContext call made through this object receives
            // this same context.
            this.context = context;
        }

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Forwards Room's call together with the stored context, so a subclass works on the
            // same database handle Room passed in.
            migrateWithContext(database, context);
        }

        /**
         * Subclasses put their schema and data changes here; the database argument is the one
         * being upgraded.
         */
        abstract void migrateWithContext(@NonNull SupportSQLiteDatabase database, Context context);
    }

    // Double-checked locking: the unlocked null test lets every call after the first skip the
    // lock, and the second test under the class lock stops two threads that both saw null from
    // building two databases. Only the first caller's context reaches Room and the context-taking
    // migrations constructed below.
    static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // Joins SystemUtil.getExternalDir(context) with DATABASE_NAME; when that
                    // directory is absolute, Android's open helper uses the path as given instead
                    // of its default database folder. Each Migration is keyed by its start and end
                    // versions, and from a start version Room picks the one reaching highest
                    // without passing 88, so a file at version 25 is carried by MIGRATION_25_44 in
                    // one step, then onward from 44. The order of these calls does not change the
                    // path, except that a later migration with the same start and end replaces an
                    // earlier one.
                    instance = Room.databaseBuilder(context, AppDatabase.class,
                            SystemUtil.getExternalDir(context) + File.separator + DATABASE_NAME)
                            .addMigrations(MIGRATION_2_3)
                            .addMigrations(MIGRATION_3_4)
                            .addMigrations(MIGRATION_4_5)
                            .addMigrations(MIGRATION_5_6)
                            .addMigrations(new AppDatabaseMigration6To7(context))
                            .addMigrations(MIGRATION_7_8)
                            .addMigrations(MIGRATION_8_9)
                            .addMigrations(MIGRATION_9_10)
                            .addMigrations(MIGRATION_10_11)
                            .addMigrations(MIGRATION_11_12)
                            .addMigrations(MIGRATION_12_14)
                            .addMigrations(MIGRATION_14_15)
                            .addMigrations(MIGRATION_15_16)
                            .addMigrations(MIGRATION_16_17)
                            .addMigrations(MIGRATION_17_18)
                            .addMigrations(MIGRATION_18_19)
                            .addMigrations(MIGRATION_19_20)
                            .addMigrations(MIGRATION_20_21)
                            .addMigrations(MIGRATION_21_22)
                            .addMigrations(MIGRATION_22_23)
                            .addMigrations(MIGRATION_23_24)
                            .addMigrations(MIGRATION_24_25)
                            .addMigrations(MIGRATION_25_26)
                            .addMigrations(MIGRATION_26_27)
                            .addMigrations(new AppDatabaseMigration27To28(context))
                            .addMigrations(new AppDatabaseMigration28To29(context))
                            .addMigrations(new AppDatabase$19(context), new AppDatabase$20(context))
                            .addMigrations(MIGRATION_41_42)
                            .addMigrations(MIGRATION_42_43)
                            .addMigrations(new AppDatabaseMigration43To50(context))
                            .addMigrations(MIGRATION_44_50)
                            .addMigrations(MIGRATION_45_50)
                            .addMigrations(MIGRATION_25_44)
                            .addMigrations(MIGRATION_50_60)
                            .addMigrations(MIGRATION_60_61)
                            .addMigrations(MIGRATION_61_62)
                            .addMigrations(MIGRATION_62_63)
                            .addMigrations(MIGRATION_63_64)
                            .addMigrations(MIGRATION_45_64)
                            .addMigrations(MIGRATION_64_70)
                            .addMigrations(MIGRATION_70_71)
                            .addMigrations(MIGRATION_71_72)
                            .addMigrations(MIGRATION_72_73)
                            .addMigrations(MIGRATION_73_74)
                            .addMigrations(MIGRATION_74_80)
                            .addMigrations(MIGRATION_80_81)
                            .addMigrations(MIGRATION_81_82)
                            .addMigrations(MIGRATION_82_83)
                            .addMigrations(MIGRATION_83_84)
                            .addMigrations(MIGRATION_84_85)
                            .addMigrations(MIGRATION_85_86)
                            .addMigrations(MIGRATION_86_87)
                            .addMigrations(MIGRATION_87_88)
                            .build();


                }
            }
        }
        // Both the thread that built the instance and callers that found it already set return
        // this same object.
        return instance;
    }

    // Creates trip for files at version 2. IF NOT EXISTS turns the statement into a no-op when a
    // table named trip is already there, leaving that table's columns as they are.
    private static Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // trip_id is the primary key, so two trips never share an id. The timestamp column
            // created here is the one MIGRATION_25_44 later copies into trip_metadata.timestamp.
            database.execSQL("CREATE TABLE IF NOT EXISTS `trip` (`trip_id` " +
                    "TEXT NOT NULL, `upload_attempt_count` INTEGER NOT NULL, " +
                    "`asset_id` TEXT, `fleet_id` TEXT, `driver_id` TEXT, `dvr` " +
                    "INTEGER NOT NULL, `closed` INTEGER NOT NULL, `timestamp` " +
                    "INTEGER NOT NULL, PRIMARY KEY(`trip_id`))");

        }
    };

    // SQLite accepts ALTER TABLE ADD COLUMN for a NOT NULL column only when it carries a non-NULL
    // default, which is why every NOT NULL column added in this class has one. Here each existing
    // trip gets 0 for both time_zone_offset and uploaded.
    private static Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `time_zone_offset` INTEGER NOT " +
                    "NULL DEFAULT '0'");
            // uploaded later drives should_upload: MIGRATION_25_44 stores NOT uploaded, so a trip
            // that still has 0 here ends with should_upload 1.
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `uploaded` INTEGER NOT " +
                    "NULL DEFAULT '0'");
        }
    };

    // Existing trips read back version_id 0 and an empty version_name, as no version was stored
    // for them.
    private static Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `version_id` INTEGER NOT NULL DEFAULT '0'");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `version_name` TEXT NOT NULL DEFAULT ''");

        }
    };

    // Adds event_index and trip_event to events, and every existing event gets 0 for both.
    // MIGRATION_25_44 later selects both columns when it rebuilds events, so they must exist by
    // then.
    private static Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `events` ADD COLUMN `event_index` INTEGER NOT NULL DEFAULT '0'");
            database.execSQL("ALTER TABLE `events` ADD COLUMN `trip_event` INTEGER NOT NULL DEFAULT '0'");

        }
    };


    // trip_id is nullable with a NULL default, so lm_file_info rows from before this step belong
    // to no trip; target_event_index starts at 0.
    private static Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `trip_id` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `target_event_index` INTEGER NOT NULL DEFAULT '0'");
        }
    };

    // Existing recorded files get internal_storage 0. MIGRATION_23_24 copies this column into its
    // rebuilt recorded_files, where it is NOT NULL, so old rows rely on this default.
    private static Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `recorded_files` ADD COLUMN `internal_storage` INTEGER NOT NULL DEFAULT 0");
        }
    };

    // Every event that exists at this step gets is_public 0.
    private static Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `events` ADD COLUMN `is_public` INTEGER NOT NULL DEFAULT 0");
        }
    };

    // Creates tile_info keyed by tile_id, with the tile's bounds as four REAL values and its
    // update times as integers; file_path is the only nullable column.
    private static Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `tile_info` (`tile_id` INTEGER NOT NULL, " +
                    "`lat_min` REAL NOT NULL, `lon_min` REAL NOT NULL, `lat_max` REAL NOT NULL, " +
                    "`lon_max` REAL NOT NULL, `file_path` TEXT, " +
                    "`last_update_timestamp` INTEGER NOT NULL, `next_update_timestamp` INTEGER NOT" +
                    " NULL, PRIMARY KEY(`tile_id`))");
        }
    };

    // Adds trip_distance and the start and stop times. The times are TEXT with an empty-string
    // default; MIGRATION_25_44 later parses non-null strings from these columns through
    // TimeFormats.parseIsoTime before rebuilding trip with integer time columns.
    private static Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `trip_distance` INTEGER NOT NULL DEFAULT '0'");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `trip_start_time` TEXT  DEFAULT ''");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `trip_stop_time` TEXT DEFAULT ''");
        }
    };

    // One migration covers two versions, so Room needs no separate 12 to 13 or 13 to 14 step. It
    // adds the deleted and dropped flags, creates failed_http_request keyed by request_id with its
    // retry bookkeeping, and adds next_attempt_timestamp to event_video. Every new NOT NULL column
    // starts at 0 for old rows.
    private static Migration MIGRATION_12_14 = new Migration(12, 14) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `deleted` INTEGER NOT " +
                    "NULL DEFAULT '0'");
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `dropped` INTEGER NOT " +
                    "NULL DEFAULT '0'");

            database.execSQL("CREATE TABLE IF NOT EXISTS `failed_http_request` " +
                    "(`request_id` TEXT NOT NULL, `last_attempt_timestamp` INTEGER NOT NULL, " +
                    "`next_attempt_timestamp` INTEGER NOT NULL, `attempt_count` INTEGER NOT NULL, " +
                    "`last_attempt_response_code` INTEGER NOT NULL, `drop_request` " +
                    "INTEGER NOT NULL, PRIMARY KEY(`request_id`))");

            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `next_attempt_timestamp` INTEGER NOT " +
                    "NULL DEFAULT '0'");

        }
    };

    // The default is spliced into the SQL text once, when this statement string is built, so every
    // lm_file_info row that exists at this step receives the same value: the
    // SystemUtil.getAdjustedTime() result at that moment. If that call returned T, each old row
    // reads T, whenever its file was recorded.
    private static Migration MIGRATION_14_15 = new Migration(14, 15) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `trip_start_timestamp` INTEGER NOT " +
                    "NULL DEFAULT '" + SystemUtil.getAdjustedTime() + "'");
        }
    };

    // Existing recorded files get swap_u_v 0.
    private static Migration MIGRATION_15_16 = new Migration(15, 16) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `recorded_files` ADD COLUMN `swap_u_v` INTEGER NOT " +
                    "NULL DEFAULT '0'");
        }
    };

    // The quoted default '10' is stored as the integer 10 through the column's INTEGER affinity,
    // so every existing event reads back priority 10 rather than 0.
    private static Migration MIGRATION_16_17 = new Migration(16, 17) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `events` ADD COLUMN `priority` INTEGER NOT " +
                    "NULL DEFAULT '10'");
        }
    };

    // Adds the acc file columns to three tables. Existing dvr requests get acc_upload_status 1 and
    // empty acc path and name, while recorded_files and event_video rows get empty strings.
    private static Migration MIGRATION_17_18 = new Migration(17, 18) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `acc_file_path` TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `acc_file_name` TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `acc_upload_status` INTEGER NOT " +
                    "NULL DEFAULT '1'");

            database.execSQL("ALTER TABLE `recorded_files` ADD COLUMN `acc_file_path` TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `acc_file_name` TEXT DEFAULT ''");
        }
    };

    // SQLite matches table names without regard to case, so `Trip` here changes the same trip
    // table the other migrations use. Existing dvr requests get last_uploaded_status -1, and the
    // event_video and lm_file_info flags start at 0.
    private static Migration MIGRATION_18_19 = new Migration(18, 19) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `Trip` ADD COLUMN `edvr` INTEGER NOT NULL DEFAULT '0'");
            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `video_delete_time` INTEGER NOT " +
                    "NULL DEFAULT '0'");
            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `video_generated` INTEGER NOT " +
                    "NULL DEFAULT '0'");

            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `media_category` INTEGER NOT " +
                    "NULL DEFAULT '0'");

            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `media_category` INTEGER NOT " +
                    "NULL DEFAULT '0'");

            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `last_uploaded_status` INTEGER NOT " +
                    "NULL DEFAULT '-1'");
        }
    };

    // Gives event_video a new primary key, row_id. SQLite's ALTER TABLE cannot change a primary
    // key, so the table is rebuilt. Columns are added to the old table first so the copy can read
    // them, the old table is renamed out of the way, and a table with the new key is created under
    // the original name. Rows are then copied and the renamed table is dropped. Later rebuilds in
    // this class follow the same order.
    private static Migration MIGRATION_19_20 = new Migration(19, 20) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `row_id` INTEGER NOT " +
                    "NULL DEFAULT '0'");
            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `event_index` INTEGER NOT " +
                    "NULL DEFAULT '0'");

            // row_id is seeded from start_time, so an existing video's key equals its start time;
            // a video that started at 1000 gets row_id 1000.
            database.execSQL("UPDATE `event_video` SET row_id=start_time");

            database.execSQL("ALTER TABLE `event_video` RENAME TO 'event_video_old'");
            database.execSQL("CREATE TABLE IF NOT EXISTS `event_video` (`file_name` TEXT NOT NULL, " +
                    "`acc_file_name` TEXT, `trip_id` TEXT, `start_time` INTEGER NOT NULL, " +
                    "`end_time` INTEGER NOT NULL, `resolutionId` INTEGER NOT NULL, " +
                    "`bitrate` INTEGER NOT NULL, `extra_inscription` TEXT, `metrics` INTEGER NOT " +
                    "NULL, `time_zone_offset` INTEGER NOT NULL, `retry_count` INTEGER NOT " +
                    "NULL, `next_attempt_timestamp` INTEGER NOT NULL, `row_id` INTEGER NOT NULL," +
                    " `event_index` INTEGER NOT NULL, `video_generated` INTEGER NOT NULL, " +
                    "`video_delete_time` INTEGER NOT NULL, `media_category` INTEGER NOT NULL," +
                    " PRIMARY KEY(`row_id`))");
            // The SELECT names the columns in the new table's order, since the old table holds
            // them in a different order. Under INSERT OR REPLACE, old rows that share a
            // start_time, and so a row_id, collapse to one: the row copied last replaces the
            // earlier one.
            database.execSQL("INSERT OR REPLACE INTO `event_video` SELECT file_name, acc_file_name" +
                    ", trip_id, start_time, end_time, resolutionId, bitrate, extra_inscription, " +
                    "metrics, time_zone_offset, retry_count, next_attempt_timestamp, row_id, " +
                    "event_index, video_generated, video_delete_time, media_category " +
                    "FROM 'event_video_old'");

            // Dropped only after the copy has run, so the rows always sit in at least one table.
            database.execSQL("DROP TABLE `event_video_old`");
        }
    };

    // Gives lm_file_info an integer id primary key seeded from timestamp, plus the upload status
    // columns. Existing rows get upload_status 'UNSUPPORTED', upload_status_timestamp 0 and NULL
    // or 0 for the rest. The table is then rebuilt with id as its key, in the rename, create,
    // copy, drop order.
    private static Migration MIGRATION_20_21 = new Migration(20, 21) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `id` INTEGER NOT NULL DEFAULT '0'");
            // Each old row's id becomes its timestamp, so two files with the same timestamp end up
            // with the same id.
            database.execSQL("UPDATE `lm_file_info` SET id = timestamp");
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `target_event_key` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `upload_status` TEXT NOT NULL DEFAULT 'UNSUPPORTED'");
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `upload_status_reason` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `upload_status_message` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `upload_status_timestamp` INTEGER NOT NULL DEFAULT '0'");
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `last_updated_upload_status_timestamp` INTEGER DEFAULT '0'");
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `uploaded_timestamp` INTEGER DEFAULT NULL");

            // rebuild lm_file_info with `id` as primary key
            database.execSQL("ALTER TABLE `lm_file_info` RENAME TO 'lm_file_info_old'");
            // Recreates lm_file_info with id as the single-column primary key; the column order
            // here is the order the following INSERT must list.
            database.execSQL("CREATE TABLE IF NOT EXISTS `lm_file_info`  " +
                    " (     " +
                    " `id`                                   INTEGER NOT NULL,     " +
                    " `file_name`                            TEXT NOT NULL,     " +
                    " `file_path`                            TEXT,     " +
                    " `upload`                               INTEGER NOT NULL,     " +
                    " `ready`                                INTEGER NOT NULL,     " +
                    " `uploaded`                             INTEGER NOT NULL,     " +
                    " `timestamp`                            INTEGER NOT NULL,     " +
                    " `content_type`                         TEXT,     " +
                    " `category`                             TEXT,     " +
                    " `region_id`                            INTEGER NOT NULL,     " +
                    " `trip_id`                              TEXT,     " +
                    " `dropped`                              INTEGER NOT NULL,     " +
                    " `media_category`                       INTEGER NOT NULL,     " +
                    " `target_event_index`                   INTEGER,     " +
                    " `target_event_key`                     TEXT,     " +
                    " `upload_status`                        TEXT NOT NULL,     " +
                    " `upload_status_reason`                 TEXT,     " +
                    " `upload_status_message`                TEXT,     " +
                    " `upload_status_timestamp`              INTEGER,     " +
                    " `last_updated_upload_status_timestamp` INTEGER,     " +
                    " `uploaded_timestamp`                   INTEGER,     " +
                    " PRIMARY KEY(`id`)  " +
                    " ) ");
            // Copies by explicit column list. Under INSERT OR REPLACE, rows that got the same id
            // from equal timestamps collapse to the one copied last, so at most one lm_file_info
            // row per old timestamp survives.
            database.execSQL("INSERT or     REPLACE into   `lm_file_info` " +
                    "SELECT `id`, " +
                    "       `file_name`, " +
                    "       `file_path`, " +
                    "       `upload`, " +
                    "       `ready`, " +
                    "       `uploaded`, " +
                    "       `timestamp`, " +
                    "       `content_type`, " +
                    "       `category`, " +
                    "       `region_id`, " +
                    "       `trip_id`, " +
                    "       `dropped`, " +
                    "       `media_category`, " +
                    "       `target_event_index`, " +
                    "       `target_event_key`, " +
                    "       `upload_status`, " +
                    "       `upload_status_reason`, " +
                    "       `upload_status_message`, " +
                    "       `upload_status_timestamp`, " +
                    "       `last_updated_upload_status_timestamp`, " +
                    "       `uploaded_timestamp` " +
                    "FROM   'lm_file_info_old'");
            // Removes the renamed table once its rows are in the new lm_file_info.
            database.execSQL("DROP TABLE `lm_file_info_old`");
        }
    };

    // Existing lm files get an empty metadata string. MIGRATION_25_44 later rebuilds lm_file_info
    // with metadata NOT NULL, which these empty strings satisfy.
    private static Migration MIGRATION_21_22 = new Migration(21, 22) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `metadata` TEXT DEFAULT ''");
        }
    };

    // Adds a version and download time to tile_info, both 0 for existing tiles, and upload-attempt
    // statistics to lm_file_info. network_type and network_sub_type default to NULL and the
    // numeric statistics to 0.
    private static Migration MIGRATION_22_23 = new Migration(22, 23) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `tile_info` ADD COLUMN `version` INTEGER NOT " +
                    "NULL DEFAULT '0'");

            database.execSQL("ALTER TABLE `tile_info` ADD COLUMN `download_timestamp` INTEGER NOT " +
                    "NULL DEFAULT 0");

            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `first_upload_attempt_timestamp` INTEGER DEFAULT 0");
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `attempt_count` INTEGER DEFAULT 0");
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `network_type` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `network_sub_type` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `signal_strength` INTEGER DEFAULT 0");
        }
    };

    // Gives event_video a nullable stream_file_id and rebuilds recorded_files with a composite key
    // of file_id and trip_id.
    private static Migration MIGRATION_23_24 = new Migration(23, 24) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `stream_file_id` TEXT DEFAULT NULL");
            // Existing recorded files get ready 1. The rebuilt table declares ready NOT NULL,
            // which these values satisfy.
            database.execSQL("ALTER TABLE `recorded_files` ADD COLUMN `ready` INTEGER DEFAULT 1");
            // The placeholder default only satisfies NOT NULL while the column is added. The next
            // statement overwrites every row's file_id with its start_ts, so a segment that
            // started at 5000 gets file_id '5000' as part of its key.
            database.execSQL("ALTER TABLE `recorded_files` ADD COLUMN `file_id` TEXT NOT NULL DEFAULT 'temp'");
            database.execSQL("UPDATE `recorded_files` SET `file_id` = `start_ts`");

            // perform migration out with recorded_files table
            database.execSQL("ALTER TABLE `recorded_files` RENAME TO 'recorded_files_old'");
            // trip_id becomes NOT NULL as part of the key; the column order here is what the copy
            // below must list.
            database.execSQL("CREATE TABLE IF NOT EXISTS `recorded_files`    (  " +
                    "     `ready`            INTEGER NOT NULL,  " +
                    "     `file_id`          TEXT NOT NULL,  " +
                    "     `start_ts`         INTEGER NOT NULL,  " +
                    "     `trip_id`          TEXT NOT NULL,  " +
                    "     `end_ts`           INTEGER NOT NULL,  " +
                    "     `ins_file_path`    TEXT,  " +
                    "     `stream_file_path` TEXT,  " +
                    "     `acc_file_path`    TEXT,  " +
                    "     `dvr`              INTEGER NOT NULL,  " +
                    "     `size`             INTEGER NOT NULL,  " +
                    "     `storage_id`       TEXT NOT NULL,  " +
                    "     `internal_storage` INTEGER NOT NULL,  " +
                    "     `swap_u_v`         INTEGER NOT NULL,  " +
                    "     PRIMARY KEY(`file_id`, `trip_id`)  " +
                    "  ) ");
            // INSERT OR REPLACE merges old rows that share both start_ts and trip_id into the one
            // copied last.
            database.execSQL("INSERT or     REPLACE into   `recorded_files` " +
                    "SELECT `ready`, " +
                    "       `file_id`, " +
                    "       `start_ts`, " +
                    "       `trip_id`, " +
                    "       `end_ts`, " +
                    "       `ins_file_path`, " +
                    "       `stream_file_path`, " +
                    "       `acc_file_path`, " +
                    "       `dvr`, " +
                    "       `size`, " +
                    "       `storage_id`, " +
                    "       `internal_storage`, " +
                    "       `swap_u_v` " +
                    "FROM   'recorded_files_old'");
            // Drops the renamed table after its rows are copied.
            database.execSQL("DROP TABLE `recorded_files_old`");
        }
    };

    // Existing lm files get deleted 0.
    private static Migration MIGRATION_24_25 = new Migration(24, 25) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `deleted` INTEGER NOT NULL DEFAULT 0");
        }
    };

    // Adds time_lapse, defaulting to 0, to both recorded_files and trip.
    private static Migration MIGRATION_25_26 = new Migration(25, 26) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //add time_lapse column to recorded_files
            database.execSQL("ALTER TABLE `recorded_files` ADD COLUMN `time_lapse` INTEGER NOT NULL DEFAULT 0");
            //add time_lapse column to trip
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `time_lapse` INTEGER NOT NULL DEFAULT 0");
        }
    };

    // Adds nullable meta_data to event_video and dvr_request. The declared type STRING is not one
    // SQLite maps to text affinity; under its affinity rules the column gets numeric affinity.
    private static Migration MIGRATION_26_27 = new Migration(26, 27) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `meta_data` STRING DEFAULT NULL");
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `meta_data` STRING DEFAULT NULL");
        }
    };

    // Adds request_id to a table named trips, which is separate from trip. The default is
    // concatenated into the SQL once, so every row already in trips gets the same value from a
    // single SystemUtil.randomAlphanumeric(10) call; no per-row step follows here.
    private static Migration MIGRATION_41_42 = new Migration(41, 42) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `trips` ADD COLUMN `request_id` TEXT NOT NULL DEFAULT '" + SystemUtil.randomAlphanumeric(10) + "'");
        }
    };

    // Creates wifi_access_points keyed by ssid, so the table holds at most one row per network
    // name; password may be NULL.
    private static Migration MIGRATION_42_43 = new Migration(42, 43) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `wifi_access_points` (" +
                    "`ssid` TEXT NOT NULL, `password` TEXT, `timestamp` INTEGER NOT NULL," +
                    " `net_id` INTEGER NOT NULL," +
                    " PRIMARY KEY(`ssid`))");
        }
    };

    // One step from 25 to 44 that restructures most tables. For trip it adds new columns, converts
    // the start and stop strings to numbers, and rebuilds trip without its upload columns. Those
    // columns move into a new trip_metadata table keyed by id. It rebuilds lm_file_info and
    // events, copying event_id from id and timestamp from time_stamp. It adds upload flags to
    // trip_att and meta_data to event_video and dvr_request, and creates synced_trips,
    // synced_events and synced_files.
    private static Migration MIGRATION_25_44 = new Migration(25, 44) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // These columns are added to the old trip first so the rebuild's SELECT can read them.
            // update_index and event_count start at 0 and the two device ids as empty strings.
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `update_index` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `device_id` TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `client_device_id` TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `event_count` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `time_lapse` INTEGER NOT NULL DEFAULT 0");
            // Existing trips are marked finished 1, with source_count 1, collage_mode 0 and
            // recorder_frame_rate 10.
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `finished` INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `source_count` INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `collage_mode` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `recorder_frame_rate` INTEGER NOT NULL DEFAULT 10");

            // Walks every trip row with scanTable before the conversion pass reads and rewrites
            // the table; scanTable reads nothing out and changes nothing.
            scanTable(database, "trip");
            //read all trip and change time format
            Cursor cursor = database.query("SELECT * FROM trip");
            // The try/finally closes the cursor even if an update or a cursor call throws, and it
            // does so before the trip table is renamed below.
            try {
                // On an empty trip table isAfterLast is true right after moveToFirst, so no update
                // runs.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    try {
                        // Only a non-null start string is parsed. The row is rewritten by trip_id
                        // with bound arguments, so the value from TimeFormats.parseIsoTime
                        // replaces the text. getColumnIndex returns -1 for a name the cursor
                        // lacks, so these reads depend on MIGRATION_11_12 having added the column.
                        if (!cursor.isNull(cursor.getColumnIndex("trip_start_time")))
                            database.execSQL("UPDATE `trip` SET trip_start_time = ? WHERE trip_id = ?", new Object[]{TimeFormats.parseIsoTime(cursor.getString(cursor.getColumnIndex("trip_start_time"))), cursor.getString(cursor.getColumnIndex("trip_id"))});
                        // The stop time is converted the same way. A NULL stop time is left
                        // unchanged, and the rebuilt trip table allows NULL there.
                        if (!cursor.isNull(cursor.getColumnIndex("trip_stop_time")))
                            database.execSQL("UPDATE `trip` SET trip_stop_time = ? WHERE trip_id = ?", new Object[]{TimeFormats.parseIsoTime(cursor.getString(cursor.getColumnIndex("trip_stop_time"))), cursor.getString(cursor.getColumnIndex("trip_id"))});
                    } catch (ParseException e) {
                        // A ParseException skips the rest of that row's try block. If the start
                        // string fails to parse, the same trip's stop string is not converted
                        // either, both keep their text, and the loop moves on to the next trip.
                        e.printStackTrace();
                    }
                }
            } finally {
                // Closes the cursor before the schema changes that follow. After this the old trip
                // is renamed to trip_temp and its upload columns are copied into the new
                // trip_metadata table, with should_upload set to NOT uploaded. A trip with
                // uploaded 1 gets should_upload 0, and one with uploaded 0 gets 1.
                cursor.close();
            }

            //rename trip table
            database.execSQL("ALTER TABLE `trip` RENAME TO 'trip_temp'");

            //create new trip table
            database.execSQL("" +
                    "CREATE TABLE IF NOT EXISTS `trip` (" +
                    "`trip_id` TEXT NOT NULL, " +
                    "`update_index` INTEGER NOT NULL, " +
                    "`device_id` TEXT, " +
                    "`client_device_id` TEXT, " +
                    "`asset_id` TEXT, " +
                    "`fleet_id` TEXT, " +
                    "`driver_id` TEXT, " +
                    "`trip_distance` INTEGER NOT NULL, " +
                    "`trip_start_time` INTEGER NOT NULL, " +
                    "`trip_stop_time` INTEGER, " +
                    "`dvr` INTEGER NOT NULL, " +
                    "`event_count` INTEGER NOT NULL, " +
                    "`edvr` INTEGER NOT NULL, " +
                    "`time_lapse` INTEGER NOT NULL DEFAULT 0, " +
                    "`finished` INTEGER NOT NULL, " +
                    "`time_zone_offset` INTEGER NOT NULL, " +
                    "`version_name` TEXT NOT NULL, " +
                    "`version_id` INTEGER NOT NULL, " +
                    "`source_count` INTEGER NOT NULL, " +
                    "`collage_mode` INTEGER NOT NULL, " +
                    "`recorder_frame_rate` INTEGER NOT NULL, PRIMARY KEY(`trip_id`))");
            //copy data from trip_temp to trip
            database.execSQL("INSERT OR REPLACE INTO `trip` " +
                    "SELECT trip_id, " +
                    "update_index, " +
                    "device_id, " +
                    "client_device_id, " +
                    "asset_id, " +
                    "fleet_id, " +
                    "driver_id, " +
                    "trip_distance, " +
                    "trip_start_time, " +
                    "trip_stop_time, " +
                    "dvr, " +
                    "event_count, " +
                    "edvr, " +
                    "time_lapse, " +
                    "finished, " +
                    "time_zone_offset, " +
                    "version_name, " +
                    "version_id, " +
                    "source_count, " +
                    "collage_mode, " +
                    "recorder_frame_rate " +
                    "FROM 'trip_temp'");

            //add id
            database.execSQL("ALTER TABLE `trip_temp` ADD COLUMN `id` TEXT NOT NULL DEFAULT ''");
            //copy trip_id to id
            database.execSQL("UPDATE `trip_temp` SET id = trip_id");
            //add uploaded_device_id
            database.execSQL("ALTER TABLE `trip_temp` ADD COLUMN `uploaded_device_id` TEXT NOT NULL DEFAULT ''");
            //add should_upload
            database.execSQL("ALTER TABLE `trip_temp` ADD COLUMN `should_upload` INTEGER NOT NULL DEFAULT 1");
            //do the inverse of `uploaded` field
            database.execSQL("UPDATE `trip_temp` SET should_upload = NOT uploaded");
            //add `should_do_continuous_update`
            database.execSQL("ALTER TABLE `trip_temp` ADD COLUMN `should_do_continuous_update` INTEGER NOT NULL DEFAULT 0");
            //add `events_attributes_deleted`
            database.execSQL("ALTER TABLE `trip_temp` ADD COLUMN `events_attributes_deleted` INTEGER NOT NULL DEFAULT 0");
            //add `upload_state`
            database.execSQL("ALTER TABLE `trip_temp` ADD COLUMN `upload_state` INTEGER NOT NULL DEFAULT 0");
            //add `next_update_time_stamp`
            database.execSQL("ALTER TABLE `trip_temp` ADD COLUMN `next_update_time_stamp` INTEGER NOT NULL DEFAULT -1");
            //add `is_upload_stats_done`
            database.execSQL("ALTER TABLE `trip_temp` ADD COLUMN `is_upload_stats_done` INTEGER NOT NULL DEFAULT 0");
            //create trip_metadata table
            database.execSQL("CREATE TABLE IF NOT EXISTS `trip_metadata` (" +
                    "`id` TEXT NOT NULL, " +
                    "`uploaded_device_id` TEXT, " +
                    "`should_upload` INTEGER NOT NULL, " +
                    "`should_do_continuous_update` INTEGER NOT NULL, " +
                    "`events_attributes_deleted` INTEGER NOT NULL, " +
                    "`timestamp` INTEGER NOT NULL, " +
                    "`upload_state` INTEGER NOT NULL DEFAULT 0, " +
                    "`next_update_time_stamp` INTEGER NOT NULL DEFAULT -1, " +
                    "`is_upload_stats_done` INTEGER NOT NULL DEFAULT 0, " +
                    "PRIMARY KEY(`id`))");
            //copy data from trip_temp to trip_metadata
            database.execSQL("INSERT OR REPLACE INTO `trip_metadata` " +
                    "SELECT " +
                    "id, " +
                    "uploaded_device_id, " +
                    "should_upload, " +
                    "should_do_continuous_update, " +
                    "events_attributes_deleted, " +
                    "timestamp, " +
                    "upload_state, " +
                    "next_update_time_stamp, " +
                    "is_upload_stats_done " +
                    "FROM 'trip_temp'");

            //drop temp table
            database.execSQL("DROP TABLE `trip_temp`");

            //add `time_lapse` column to recorded_files
            database.execSQL("ALTER TABLE `recorded_files` ADD COLUMN `time_lapse` INTEGER NOT NULL DEFAULT 0");
            //add `version` column to recorder files
            database.execSQL("ALTER TABLE `recorded_files` ADD COLUMN `version` INTEGER NOT NULL DEFAULT 0");
            //add meta_data column to event_video
            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `meta_data` TEXT DEFAULT NULL");
            //add device_id to lm_file_info
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `device_id` TEXT NOT NULL DEFAULT ''");
            //rename lm_file_info to lm_file_info_temp
            database.execSQL("ALTER TABLE `lm_file_info` RENAME TO 'lm_file_info_temp'");
            //create new lm_file_info table
            database.execSQL("CREATE TABLE IF NOT EXISTS `lm_file_info`  " +
                    " (     " +
                    " `id`                                   INTEGER NOT NULL,     " +
                    " `file_name`                            TEXT NOT NULL,     " +
                    " `file_path`                            TEXT,     " +
                    " `device_id`                            TEXT NOT NULL,     " +
                    " `upload`                               INTEGER NOT NULL,     " +
                    " `ready`                                INTEGER NOT NULL,     " +
                    " `uploaded`                             INTEGER NOT NULL,     " +
                    " `timestamp`                            INTEGER NOT NULL,     " +
                    " `deleted`                              INTEGER NOT NULL,     " +
                    " `content_type`                         TEXT,     " +
                    " `category`                             TEXT,     " +
                    " `region_id`                            INTEGER NOT NULL,     " +
                    " `trip_id`                              TEXT,     " +
                    " `dropped`                              INTEGER NOT NULL,     " +
                    " `media_category`                       INTEGER NOT NULL,     " +
                    " `target_event_index`                   INTEGER,     " +
                    " `target_event_key`                     TEXT,     " +
                    " `upload_status`                        TEXT NOT NULL,     " +
                    " `upload_status_reason`                 TEXT,     " +
                    " `upload_status_message`                TEXT,     " +
                    " `upload_status_timestamp`              INTEGER NOT NULL,     " +
                    " `last_updated_upload_status_timestamp` INTEGER,     " +
                    " `uploaded_timestamp`                   INTEGER,     " +
                    " `first_upload_attempt_timestamp`                INTEGER,     " +
                    " `attempt_count`                INTEGER,     " +
                    " `network_type`                 TEXT,     " +
                    " `signal_strength`                 INTEGER,     " +
                    " `network_sub_type`                 TEXT,     " +
                    " `metadata`                     TEXT NOT NULL,     " +
                    " PRIMARY KEY(`id`)  " +
                    " ) ");
            //copy data from lm_file_info_temp to lm_file_info
            database.execSQL("INSERT OR REPLACE INTO `lm_file_info` " +
                    "SELECT id, " +
                    "file_name, " +
                    "file_path, " +
                    "device_id, " +
                    "upload, " +
                    "ready, " +
                    "uploaded, " +
                    "timestamp, " +
                    "deleted, " +
                    "content_type, " +
                    "category, " +
                    "region_id, " +
                    "trip_id, " +
                    "dropped, " +
                    "media_category, " +
                    "target_event_index, " +
                    "target_event_key, " +
                    "upload_status, " +
                    "upload_status_reason, " +
                    "upload_status_message, " +
                    "upload_status_timestamp, " +
                    "last_updated_upload_status_timestamp, " +
                    "uploaded_timestamp, " +
                    "first_upload_attempt_timestamp, " +
                    "attempt_count, " +
                    "network_type, " +
                    "signal_strength, " +
                    "network_sub_type, " +
                    "metadata " +
                    "FROM 'lm_file_info_temp'");
            //drop lm_file_info_temp
            database.execSQL("DROP TABLE `lm_file_info_temp`");
            //add `uploaded` to events
            database.execSQL("ALTER TABLE `events` ADD COLUMN `uploaded` INTEGER NOT NULL DEFAULT '0'");
            //add `device_id` to events
            database.execSQL("ALTER TABLE `events` ADD COLUMN `device_id` TEXT NOT NULL DEFAULT ''");
            //add `event_id` to events
            database.execSQL("ALTER TABLE `events` ADD COLUMN `event_id` STRING DEFAULT ''");
            //copy id to event_id
            database.execSQL("UPDATE `events` SET event_id = id");
            //add `timestamp` to events
            database.execSQL("ALTER TABLE `events` ADD COLUMN `timestamp` INTEGER NOT NULL DEFAULT 0");
            //copy time_stamp to timestamp
            database.execSQL("UPDATE `events` SET timestamp = time_stamp");
            //rename events to events_temp
            database.execSQL("ALTER TABLE `events` RENAME TO 'events_temp'");
            //create events
            database.execSQL("" +
                            "CREATE TABLE IF NOT EXISTS `events` (" +
                            "`event_id` TEXT NOT NULL, " +
                            "`name` TEXT, " +
                            "`value` TEXT, " +
                            "`device_id` TEXT NOT NULL, " +
                            "`timestamp` INTEGER NOT NULL, " +
                            "`trip_id` TEXT, " +
                            "`event_index` INTEGER NOT NULL, " +
                            "`trip_event` INTEGER NOT NULL, " +
                            "`is_public` INTEGER NOT NULL, " +
                            "`priority` INTEGER NOT NULL, " +
                            "`uploaded` INTEGER NOT NULL, PRIMARY KEY(`event_id`))");
            // copy data from events_temp to events
            database.execSQL("INSERT OR REPLACE INTO `events` " +
                    "SELECT event_id, " +
                    "name, " +
                    "value, " +
                    "device_id, " +
                    "timestamp, " +
                    "trip_id, " +
                    "event_index, " +
                    "trip_event, " +
                    "is_public, " +
                    "priority, " +
                    "uploaded " +
                    "FROM 'events_temp'");

            //drop events_temp
            database.execSQL("DROP TABLE `events_temp`");

            //add `uploaded` to trip_att
            database.execSQL("ALTER TABLE `trip_att` ADD COLUMN `uploaded` INTEGER NOT NULL DEFAULT '0'");
            //add `timestamp` to trip_att
            database.execSQL("ALTER TABLE `trip_att` ADD COLUMN `timestamp` INTEGER NOT NULL DEFAULT 0");
            //add meta_data column to dvr_request
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `meta_data` TEXT DEFAULT NULL");

            //create synced_trips table
            database.execSQL("CREATE TABLE IF NOT EXISTS `synced_trips` (" +
                    "`trip_id` TEXT NOT NULL, " +
                    "`update_index` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`trip_id`))");

            //create synced_events table
            database.execSQL("CREATE TABLE IF NOT EXISTS `synced_events` (" +
                    "`event_id` TEXT NOT NULL, " +
                    "PRIMARY KEY(`event_id`))");

            //create synced_files table
            database.execSQL("CREATE TABLE IF NOT EXISTS `synced_files` (" +
                    "`filename` TEXT NOT NULL, " +
                    "PRIMARY KEY(`filename`))");

        }
    };

    // Moves data from the tables trips and trips_metadata into trip and trip_metadata. trips first
    // gains time_lapse, duty_type, packages and metadata so the copy can select them. trip is
    // created with request_id second and filled by an explicit column list. trips_metadata gains
    // should_upload, id copied from trip_id, and the upload state columns with their defaults, and
    // is then copied into trip_metadata. recorded_files, event_video and dvr_request get the same
    // added columns as in MIGRATION_25_44.
    private static Migration MIGRATION_43_50 = new Migration(43, 50) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //add timelapse column to trips
            database.execSQL("ALTER TABLE `trips` ADD COLUMN `time_lapse` INTEGER NOT NULL DEFAULT 0");
            //add duty_type column to trips
            database.execSQL("ALTER TABLE `trips` ADD COLUMN `duty_type` TEXT NOT NULL DEFAULT ''");
            //add packages column to trips
            database.execSQL("ALTER TABLE `trips` ADD COLUMN `packages` TEXT NOT NULL DEFAULT ''");
            //add metadata column to trips
            database.execSQL("ALTER TABLE `trips` ADD COLUMN `metadata` TEXT");

            //create new trip table
            database.execSQL("CREATE TABLE IF NOT EXISTS `trip` (`trip_id` TEXT NOT NULL, `request_id` TEXT NOT NULL, `update_index` INTEGER NOT NULL, `device_id` TEXT, `client_device_id` TEXT, `asset_id` TEXT, `fleet_id` TEXT, `driver_id` TEXT, `trip_distance` INTEGER NOT NULL, `trip_start_time` INTEGER NOT NULL, `trip_stop_time` INTEGER, `dvr` INTEGER NOT NULL, `event_count` INTEGER NOT NULL, `edvr` INTEGER NOT NULL, `time_lapse` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `version_name` TEXT NOT NULL, `version_id` INTEGER NOT NULL, `source_count` INTEGER NOT NULL, `collage_mode` INTEGER NOT NULL, `recorder_frame_rate` INTEGER NOT NULL, `duty_type` TEXT NOT NULL, `packages` TEXT NOT NULL, `metadata` TEXT, PRIMARY KEY(`trip_id`))");

            //copy data from trips to trip
            database.execSQL("INSERT OR REPLACE INTO `trip` " +
                    "SELECT " +
                    "trip_id, " +
                    "request_id, " +
                    "update_index, " +
                    "device_id, " +
                    "client_device_id, " +
                    "asset_id, " +
                    "fleet_id, " +
                    "driver_id, " +
                    "trip_distance, " +
                    "trip_start_time, " +
                    "trip_stop_time, " +
                    "dvr, " +
                    "event_count, " +
                    "edvr, " +
                    "time_lapse, " +
                    "finished, " +
                    "time_zone_offset, " +
                    "version_name, " +
                    "version_id, " +
                    "source_count, " +
                    "collage_mode, " +
                    "recorder_frame_rate, " +
                    "duty_type, " +
                    "packages, " +
                    "metadata " +
                    "FROM 'trips'");

            //add `time_lapse` column to recorded_files
            database.execSQL("ALTER TABLE `recorded_files` ADD COLUMN `time_lapse` INTEGER NOT NULL DEFAULT 0");
            //add `version` column to recorded_files
            database.execSQL("ALTER TABLE `recorded_files` ADD COLUMN `version` INTEGER NOT NULL DEFAULT 0");
            //add `meta_data` column to event_video
            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `meta_data` TEXT DEFAULT NULL");
            //add `meta_data` column to dvr_request
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `meta_data` TEXT DEFAULT NULL");
            //*********************** trips_metadata -> trip_metadata **************************//
            database.execSQL("ALTER TABLE `trips_metadata` ADD COLUMN `should_upload` TEXT NOT NULL DEFAULT ''");
            //copy should_upload from trips
            Cursor cursor = database.query("SELECT * FROM trips_metadata");
            try {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    database.execSQL("UPDATE `trips_metadata` SET should_upload = trips.should_upload WHERE trips_metadata.trip_id = trips.trip_id");
                }
            } finally {
                cursor.close();
            }
            //convert trip_id -> id
            database.execSQL("ALTER TABLE `trips_metadata` ADD COLUMN `id` TEXT NOT NULL DEFAULT ''");
            //copy trip_id to id
            database.execSQL("UPDATE `trips_metadata` SET id = trip_id");
            //add `should_do_continuous_update`
            database.execSQL("ALTER TABLE `trips_metadata` ADD COLUMN `should_do_continuous_update` INTEGER NOT NULL DEFAULT 0");
            //add `upload_state`
            database.execSQL("ALTER TABLE `trips_metadata` ADD COLUMN `upload_state` INTEGER NOT NULL DEFAULT 0");
            //add `next_update_time_stamp`
            database.execSQL("ALTER TABLE `trips_metadata` ADD COLUMN `next_update_time_stamp` INTEGER NOT NULL DEFAULT -1");
            //add `is_upload_stats_done`
            database.execSQL("ALTER TABLE `trips_metadata` ADD COLUMN `is_upload_stats_done` INTEGER NOT NULL DEFAULT 0");
            //create new table trip_metadata
            database.execSQL("CREATE TABLE IF NOT EXISTS `trip_metadata` " +
                    "(`id` TEXT NOT NULL, " +
                    "`uploaded_device_id` TEXT, " +
                    "`should_upload` INTEGER NOT NULL, " +
                    "`should_do_continuous_update` INTEGER NOT NULL, " +
                    "`events_attributes_deleted` INTEGER NOT NULL, " +
                    "`timestamp` INTEGER NOT NULL, " +
                    "`upload_state` INTEGER NOT NULL, " +
                    "`next_update_time_stamp` INTEGER NOT NULL, " +
                    "`is_upload_stats_done` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`id`))");
            //copy data from trips_metadata to trip_metadata
            database.execSQL("INSERT OR REPLACE INTO `trip_metadata` " +
                    "SELECT " +
                    "id, " +
                    "uploaded_device_id, " +
                    "should_upload, " +
                    "should_do_continuous_update, " +
                    "events_attributes_deleted, " +
                    "timestamp, " +
                    "upload_state, " +
                    "next_update_time_stamp, " +
                    "is_upload_stats_done " +
                    "FROM 'trips_metadata'");

            //drop trips and trips_metadata tables
            database.execSQL("DROP TABLE `trips`");
            // Both source tables are dropped last, after trip and trip_metadata have been filled
            // from them.
            database.execSQL("DROP TABLE `trips_metadata`");

        }
    };

    // Brings trip from 44 to 50. It adds request_id, duty_type, packages and metadata, rebuilds
    // trip so request_id sits second in the column order, and creates wifi_access_points if it is
    // not there yet. The ALTER gives every old row the same default request_id; the loop below
    // then gives each trip its own.
    private static Migration MIGRATION_44_50 = new Migration(44, 50) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //add request_id column to trip
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `request_id` TEXT NOT NULL DEFAULT '" + SystemUtil.randomAlphanumeric(10) + "'");

            // Runs before the rebuild, against the old trip table. Each row's request_id is
            // replaced by a separate SystemUtil.randomAlphanumeric(10) call, so three trips that
            // shared the default end with three separately drawn values.
            Cursor cursor = database.query("SELECT * FROM trip");
            try {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // trip_id is the primary key, so each UPDATE touches exactly one row.
                    String tripId = cursor.getString(cursor.getColumnIndex("trip_id"));
                    database.execSQL("UPDATE `trip` SET request_id = ? WHERE trip_id = ?", new Object[]{SystemUtil.randomAlphanumeric(10), tripId});
                }
            } finally {
                cursor.close();
            }
            //add duty type to trip
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `duty_type` TEXT NOT NULL DEFAULT ''");
            //add packages to trip
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `packages` TEXT NOT NULL DEFAULT ''");
            //add metadata to trip
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `metadata` TEXT");

            //rename trip to trip_temp
            database.execSQL("ALTER TABLE `trip` RENAME TO 'trip_temp'");

            //create new trip
            database.execSQL("CREATE TABLE IF NOT EXISTS `trip` (" +
                    "`trip_id` TEXT NOT NULL, " +
                    "`request_id` TEXT NOT NULL, " +
                    "`update_index` INTEGER NOT NULL, " +
                    "`device_id` TEXT, " +
                    "`client_device_id` TEXT, " +
                    "`asset_id` TEXT, " +
                    "`fleet_id` TEXT, " +
                    "`driver_id` TEXT, " +
                    "`trip_distance` INTEGER NOT NULL, " +
                    "`trip_start_time` INTEGER NOT NULL, " +
                    "`trip_stop_time` INTEGER, " +
                    "`dvr` INTEGER NOT NULL, " +
                    "`event_count` INTEGER NOT NULL, " +
                    "`edvr` INTEGER NOT NULL, " +
                    "`time_lapse` INTEGER NOT NULL, " +
                    "`finished` INTEGER NOT NULL, " +
                    "`time_zone_offset` INTEGER NOT NULL, " +
                    "`version_name` TEXT NOT NULL, " +
                    "`version_id` INTEGER NOT NULL, " +
                    "`source_count` INTEGER NOT NULL, " +
                    "`collage_mode` INTEGER NOT NULL, " +
                    "`recorder_frame_rate` INTEGER NOT NULL, " +
                    "`duty_type` TEXT NOT NULL, " +
                    "`packages` TEXT NOT NULL, " +
                    "`metadata` TEXT, " +
                    "PRIMARY KEY(`trip_id`))");

            //copy data from trip_temp to trip
            database.execSQL("INSERT OR REPLACE INTO `trip` " +
                    "SELECT " +
                    "trip_id, " +
                    "request_id, " +
                    "update_index, " +
                    "device_id, " +
                    "client_device_id, " +
                    "asset_id, " +
                    "fleet_id, " +
                    "driver_id, " +
                    "trip_distance, " +
                    "trip_start_time, " +
                    "trip_stop_time, " +
                    "dvr, " +
                    "event_count, " +
                    "edvr, " +
                    "time_lapse, " +
                    "finished, " +
                    "time_zone_offset, " +
                    "version_name, " +
                    "version_id, " +
                    "source_count, " +
                    "collage_mode, " +
                    "recorder_frame_rate, " +
                    "duty_type, " +
                    "packages, " +
                    "metadata " +
                    "FROM 'trip_temp'");

            //drop trip_temp
            database.execSQL("DROP TABLE `trip_temp`");

            //create wifi_access_points
            //create new table wifi_access_point
            database.execSQL("CREATE TABLE IF NOT EXISTS `wifi_access_points` (" +
                    "`ssid` TEXT NOT NULL, " +
                    "`password` TEXT, " +
                    "`timestamp` INTEGER NOT NULL, " +
                    "`net_id` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`ssid`))");


        }
    };

    // Brings a file from 45 to 50. trip gets the same new columns and rebuild as in
    // MIGRATION_44_50. event_video is rebuilt with stream_file_id and meta_data in a fixed column
    // order, and dvr_request with id as an AUTOINCREMENT primary key. The copy keeps existing ids,
    // and SQLite's AUTOINCREMENT then continues above the largest copied id. wifi_access_points is
    // created if absent.
    private static Migration MIGRATION_45_50 = new Migration(45, 50) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //add request_id column to trip
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `request_id` TEXT NOT NULL DEFAULT '" + SystemUtil.randomAlphanumeric(10) + "'");

            //add duty type to trip
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `duty_type` TEXT NOT NULL DEFAULT ''");
            //add packages to trip
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `packages` TEXT NOT NULL DEFAULT ''");
            //add metadata to trip
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `metadata` TEXT");

            //rename trip to trip_temp
            database.execSQL("ALTER TABLE `trip` RENAME TO 'trip_temp'");

            //create new trip
            database.execSQL("CREATE TABLE IF NOT EXISTS `trip` (" +
                    "`trip_id` TEXT NOT NULL, " +
                    "`request_id` TEXT NOT NULL, " +
                    "`update_index` INTEGER NOT NULL, " +
                    "`device_id` TEXT, " +
                    "`client_device_id` TEXT, " +
                    "`asset_id` TEXT, " +
                    "`fleet_id` TEXT, " +
                    "`driver_id` TEXT, " +
                    "`trip_distance` INTEGER NOT NULL, " +
                    "`trip_start_time` INTEGER NOT NULL, " +
                    "`trip_stop_time` INTEGER, " +
                    "`dvr` INTEGER NOT NULL, " +
                    "`event_count` INTEGER NOT NULL, " +
                    "`edvr` INTEGER NOT NULL, " +
                    "`time_lapse` INTEGER NOT NULL, " +
                    "`finished` INTEGER NOT NULL, " +
                    "`time_zone_offset` INTEGER NOT NULL, " +
                    "`version_name` TEXT NOT NULL, " +
                    "`version_id` INTEGER NOT NULL, " +
                    "`source_count` INTEGER NOT NULL, " +
                    "`collage_mode` INTEGER NOT NULL, " +
                    "`recorder_frame_rate` INTEGER NOT NULL, " +
                    "`duty_type` TEXT NOT NULL, " +
                    "`packages` TEXT NOT NULL, " +
                    "`metadata` TEXT, " +
                    "PRIMARY KEY(`trip_id`))");

            //copy data from trip_temp to trip
            database.execSQL("INSERT OR REPLACE INTO `trip` " +
                    "SELECT " +
                    "trip_id, " +
                    "request_id, " +
                    "update_index, " +
                    "device_id, " +
                    "client_device_id, " +
                    "asset_id, " +
                    "fleet_id, " +
                    "driver_id, " +
                    "trip_distance, " +
                    "trip_start_time, " +
                    "trip_stop_time, " +
                    "dvr, " +
                    "event_count, " +
                    "edvr, " +
                    "time_lapse, " +
                    "finished, " +
                    "time_zone_offset, " +
                    "version_name, " +
                    "version_id, " +
                    "source_count, " +
                    "collage_mode, " +
                    "recorder_frame_rate, " +
                    "duty_type, " +
                    "packages, " +
                    "metadata " +
                    "FROM 'trip_temp'");

            //drop trip_temp
            database.execSQL("DROP TABLE `trip_temp`");

            // Gives each trip its own request_id after the rebuild. The copy carried over the one
            // shared default, so the per-row values are written into the new trip table.
            Cursor cursor = database.query("SELECT * FROM trip");
            try {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    String tripId = cursor.getString(cursor.getColumnIndex("trip_id"));
                    database.execSQL("UPDATE `trip` SET request_id = ? WHERE trip_id = ?", new Object[]{SystemUtil.randomAlphanumeric(10), tripId});
                }
            } finally {
                cursor.close();
            }

            //rename event_video to event_video_temp
            database.execSQL("ALTER TABLE `event_video` RENAME TO 'event_video_temp'");
            //create event_video
            database.execSQL("CREATE TABLE IF NOT EXISTS `event_video` (" +
                    "`row_id` INTEGER NOT NULL, " +
                    "`file_name` TEXT NOT NULL, " +
                    "`acc_file_name` TEXT, " +
                    "`trip_id` TEXT, " +
                    "`stream_file_id` TEXT, " +
                    "`start_time` INTEGER NOT NULL, " +
                    "`end_time` INTEGER NOT NULL, " +
                    "`resolutionId` INTEGER NOT NULL, " +
                    "`bitrate` INTEGER NOT NULL, " +
                    "`extra_inscription` TEXT, " +
                    "`metrics` INTEGER NOT NULL, " +
                    "`time_zone_offset` INTEGER NOT NULL, " +
                    "`retry_count` INTEGER NOT NULL, " +
                    "`next_attempt_timestamp` INTEGER NOT NULL, " +
                    "`event_index` INTEGER NOT NULL, " +
                    "`video_generated` INTEGER NOT NULL, " +
                    "`video_delete_time` INTEGER NOT NULL, " +
                    "`media_category` INTEGER NOT NULL, " +
                    "`meta_data` TEXT, " +
                    "PRIMARY KEY(`row_id`))");
            //copy data from event_video_temp to event_video
            database.execSQL("INSERT OR REPLACE INTO `event_video` SELECT " +
                    "row_id, " +
                    "file_name, " +
                    "acc_file_name, " +
                    "trip_id, " +
                    "stream_file_id ," +
                    "start_time, " +
                    "end_time, " +
                    "resolutionId, " +
                    "bitrate, " +
                    "extra_inscription, " +
                    "metrics, " +
                    "time_zone_offset, " +
                    "retry_count, " +
                    "next_attempt_timestamp, " +
                    "event_index, " +
                    "video_generated, " +
                    "video_delete_time, " +
                    "media_category, " +
                    "meta_data " +
                    "FROM 'event_video_temp'");
            //drop event_video_temp
            database.execSQL("DROP TABLE `event_video_temp`");
            //rename dvr_request to dvr_request_temp
            database.execSQL("ALTER TABLE `dvr_request` RENAME TO 'dvr_request_temp'");
            //create dvr_request table
            database.execSQL("CREATE TABLE IF NOT EXISTS `dvr_request` (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`notification_id` TEXT, " +
                    "`trip_id` TEXT, " +
                    "`file_name` TEXT, " +
                    "`file_path` TEXT, " +
                    "`acc_file_name` TEXT, " +
                    "`acc_file_path` TEXT, " +
                    "`start_time` INTEGER NOT NULL, " +
                    "`end_time` INTEGER NOT NULL, " +
                    "`resolutionId` INTEGER NOT NULL, " +
                    "`bitrate` INTEGER NOT NULL, " +
                    "`extra_inscription` TEXT, " +
                    "`metrics` INTEGER NOT NULL, " +
                    "`time_zone_offset` INTEGER NOT NULL, " +
                    "`retry_count` INTEGER NOT NULL, " +
                    "`message` TEXT, " +
                    "`status` INTEGER NOT NULL, " +
                    "`last_uploaded_status` INTEGER NOT NULL, " +
                    "`acc_upload_status` INTEGER NOT NULL, " +
                    "`meta_data` TEXT)");
            //copy data from dvr_request_temp to dvr_request
            database.execSQL("INSERT OR REPLACE INTO `dvr_request` " +
                    "SELECT id, " +
                    "notification_id, " +
                    "trip_id, " +
                    "file_name, " +
                    "file_path, " +
                    "acc_file_name, " +
                    "acc_file_path, " +
                    "start_time, " +
                    "end_time, " +
                    "resolutionId, " +
                    "bitrate, " +
                    "extra_inscription, " +
                    "metrics, " +
                    "time_zone_offset, " +
                    "retry_count, " +
                    "message , " +
                    "status, " +
                    "last_uploaded_status, " +
                    "acc_upload_status, " +
                    "meta_data " +
                    "FROM 'dvr_request_temp'");
            //drop dvr_request_temp
            database.execSQL("DROP TABLE `dvr_request_temp`");

            //create wifi_access_points
            //create new table wifi_access_point
            database.execSQL("CREATE TABLE IF NOT EXISTS `wifi_access_points` (" +
                    "`ssid` TEXT NOT NULL, " +
                    "`password` TEXT, " +
                    "`timestamp` INTEGER NOT NULL, " +
                    "`net_id` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`ssid`))");


        }
    };

    // Creates route_file_info and copies route file entries out of trip_att. Each trip_att row
    // named 'route_files' becomes one row, with value as name and count as file_index. For
    // example, trip_id 'a', value 'r1', count 2 becomes ('a', 'r1', 2), keyed by trip and index.
    // The trip_att rows themselves are left in place.
    private static Migration MIGRATION_50_60 = new Migration(50, 60) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `route_file_info` (`trip_id` TEXT " +
                    "NOT NULL, `name` TEXT NOT NULL, `file_index` INTEGER NOT NULL, " +
                    "`timestamp` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, PRIMARY KEY" +
                    "(`trip_id`, `file_index`))");

            //add all route info files into new table
            String sql = "INSERT OR REPLACE INTO `route_file_info` (trip_id, name, file_index, " +
                    "timestamp, uploaded) SELECT `trip_id`, `value`, `count`, `timestamp`, " +
                    "`uploaded` FROM `trip_att` WHERE `name` = 'route_files'";
            // INSERT OR REPLACE keeps one row per trip_id and file_index; two trip_att entries for
            // the same trip and count collapse to the one inserted last.
            database.execSQL(sql);
        }
    };

    // Every existing trip gets did_start_trip_automatically 0.
    private static Migration MIGRATION_60_61 = new Migration(60, 61) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //add didStartTripAutomatically column to trip
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `did_start_trip_automatically` " +
                    "INTEGER NOT NULL DEFAULT 0");
        }
    };

    // Rebuilds trip to change trip_distance from INTEGER to REAL, since ALTER TABLE cannot change
    // a column's type.
    private static Migration MIGRATION_61_62 = new Migration(61, 62) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `trip` RENAME TO 'trip_old'");
            database.execSQL("CREATE TABLE IF NOT EXISTS `trip` " +
                    "(" +
                    "`trip_id` TEXT NOT NULL, " +
                    "`request_id` TEXT NOT NULL, " +
                    "`update_index` INTEGER NOT NULL, " +
                    "`device_id` TEXT, " +
                    "`client_device_id` TEXT, " +
                    "`asset_id` TEXT, " +
                    "`fleet_id` TEXT, " +
                    "`driver_id` TEXT, " +
                    "`trip_distance` REAL NOT NULL, " +
                    "`trip_start_time` INTEGER NOT NULL, " +
                    "`trip_stop_time` INTEGER, " +
                    "`dvr` INTEGER NOT NULL, " +
                    "`event_count` INTEGER NOT NULL, " +
                    "`edvr` INTEGER NOT NULL, " +
                    "`time_lapse` INTEGER NOT NULL, " +
                    "`finished` INTEGER NOT NULL, " +
                    "`time_zone_offset` INTEGER NOT NULL, " +
                    "`version_name` TEXT NOT NULL, " +
                    "`version_id` INTEGER NOT NULL, " +
                    "`source_count` INTEGER NOT NULL, " +
                    "`collage_mode` INTEGER NOT NULL, " +
                    "`recorder_frame_rate` INTEGER NOT NULL, " +
                    "`duty_type` TEXT NOT NULL, " +
                    "`packages` TEXT NOT NULL, " +
                    "`metadata` TEXT, " +
                    "`did_start_trip_automatically` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`trip_id`)" +
                    ")");
            // SELECT * copies by position, so trip_old's columns must be in exactly the order of
            // the table just created; a column out of place would land in the wrong field or fail
            // its constraint. REAL affinity turns a stored distance of 1500 into 1500.0. A plain
            // INSERT is enough because trip_old had the same primary key.
            database.execSQL("INSERT INTO trip SELECT * FROM trip_old");
            database.execSQL("DROP TABLE IF EXISTS trip_old");
        }
    };

    // Adds first- and last-location fields to trip. Every existing trip gets 0 in all sixteen new
    // columns, including the hasSpeed flags and the timestamps.
    private static Migration MIGRATION_62_63 = new Migration(62, 63) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //add first location columns
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `first_location_longitude` REAL " +
                    "NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `first_location_latitude` REAL " +
                    "NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `first_location_speed` REAL " +
                    "NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `first_location_hasSpeed` INTEGER " +
                    "NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `first_location_bearing` REAL " +
                    "NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `first_location_altitude` REAL " +
                    "NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `first_location_accuracy` REAL " +
                    "NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `first_location_timestamp` INTEGER " +
                    "NOT NULL DEFAULT 0");

            //add last location columns
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `last_location_longitude` REAL " +
                    "NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `last_location_latitude` REAL " +
                    "NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `last_location_speed` REAL " +
                    "NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `last_location_hasSpeed` INTEGER " +
                    "NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `last_location_bearing` REAL " +
                    "NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `last_location_altitude` REAL " +
                    "NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `last_location_accuracy` REAL " +
                    "NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `last_location_timestamp` INTEGER " +
                    "NOT NULL DEFAULT 0");
        }
    };

    // Adds a nullable time_zone_id to dvr_request, event_video and trip; existing rows read NULL.
    private static Migration MIGRATION_63_64 = new Migration(63, 64) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `time_zone_id` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `time_zone_id` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `time_zone_id` TEXT DEFAULT NULL");
        }
    };

    // Takes a file from 45 straight to 64 in one step. It adds to trip the columns that
    // MIGRATION_45_50, MIGRATION_60_61 and MIGRATION_62_63 add, then rebuilds trip with
    // trip_distance as REAL and the location columns in a fixed order. Each trip then gets its own
    // request_id. wifi_access_points and route_file_info are created if absent, and a newly
    // created route_file_info starts empty.
    private static Migration MIGRATION_45_64 = new Migration(45, 64) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //add request_id column to trip
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `request_id` TEXT NOT NULL DEFAULT '" + SystemUtil.randomAlphanumeric(10) + "'");

            //add duty type to trip
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `duty_type` TEXT NOT NULL DEFAULT ''");
            //add packages to trip
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `packages` TEXT NOT NULL DEFAULT ''");
            //add metadata to trip
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `metadata` TEXT");

            //add didStartTripAutomatically column to trip
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `did_start_trip_automatically` INTEGER NOT NULL DEFAULT 0");

            //add first location columns
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `first_location_longitude` REAL NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `first_location_latitude` REAL NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `first_location_speed` REAL NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `first_location_hasSpeed` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `first_location_bearing` REAL NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `first_location_altitude` REAL NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `first_location_accuracy` REAL NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `first_location_timestamp` INTEGER NOT NULL DEFAULT 0");

            //add last location columns
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `last_location_longitude` REAL NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `last_location_latitude` REAL NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `last_location_speed` REAL NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `last_location_hasSpeed` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `last_location_bearing` REAL NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `last_location_altitude` REAL NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `last_location_accuracy` REAL NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `last_location_timestamp` INTEGER NOT NULL DEFAULT 0");


            //rename trip to trip_temp
            database.execSQL("ALTER TABLE `trip` RENAME TO 'trip_temp'");

            //create new trip
            database.execSQL("CREATE TABLE IF NOT EXISTS `trip` (" +
                    "`trip_id` TEXT NOT NULL, " +
                    "`request_id` TEXT NOT NULL, " +
                    "`update_index` INTEGER NOT NULL, " +
                    "`device_id` TEXT, " +
                    "`client_device_id` TEXT, " +
                    "`asset_id` TEXT, " +
                    "`fleet_id` TEXT, " +
                    "`driver_id` TEXT, " +
                    "`trip_distance` REAL NOT NULL, " +
                    "`trip_start_time` INTEGER NOT NULL, " +
                    "`trip_stop_time` INTEGER, " +
                    "`dvr` INTEGER NOT NULL, " +
                    "`event_count` INTEGER NOT NULL, " +
                    "`edvr` INTEGER NOT NULL, " +
                    "`time_lapse` INTEGER NOT NULL, " +
                    "`finished` INTEGER NOT NULL, " +
                    "`time_zone_offset` INTEGER NOT NULL, " +
                    "`time_zone_id` TEXT, " +
                    "`version_name` TEXT NOT NULL, " +
                    "`version_id` INTEGER NOT NULL, " +
                    "`source_count` INTEGER NOT NULL, " +
                    "`collage_mode` INTEGER NOT NULL, " +
                    "`recorder_frame_rate` INTEGER NOT NULL, " +
                    "`duty_type` TEXT NOT NULL, " +
                    "`packages` TEXT NOT NULL, " +
                    "`metadata` TEXT, " +
                    "`did_start_trip_automatically` INTEGER NOT NULL, " +
                    "`first_location_longitude` REAL NOT NULL, " +
                    "`first_location_latitude` REAL NOT NULL, " +
                    "`first_location_speed` REAL NOT NULL, " +
                    "`first_location_bearing` REAL NOT NULL, " +
                    "`first_location_altitude` REAL NOT NULL, " +
                    "`first_location_accuracy` REAL NOT NULL, " +
                    "`first_location_hasSpeed` INTEGER NOT NULL, " +
                    "`first_location_timestamp` INTEGER NOT NULL, " +
                    "`last_location_longitude` REAL NOT NULL, " +
                    "`last_location_latitude` REAL NOT NULL, " +
                    "`last_location_speed` REAL NOT NULL, " +
                    "`last_location_bearing` REAL NOT NULL, " +
                    "`last_location_altitude` REAL NOT NULL, " +
                    "`last_location_accuracy` REAL NOT NULL, " +
                    "`last_location_hasSpeed` INTEGER NOT NULL, " +
                    "`last_location_timestamp` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`trip_id`)" +
                    ")");

            //copy data from trip_temp to trip
            database.execSQL("INSERT OR REPLACE INTO `trip` " +
                    "SELECT " +
                    "trip_id, " +
                    "request_id, " +
                    "update_index, " +
                    "device_id, " +
                    "client_device_id, " +
                    "asset_id, " +
                    "fleet_id, " +
                    "driver_id, " +
                    "trip_distance, " +
                    "trip_start_time, " +
                    "trip_stop_time, " +
                    "dvr, " +
                    "event_count, " +
                    "edvr, " +
                    "time_lapse, " +
                    "finished, " +
                    "time_zone_offset, " +
                    "time_zone_id, " +
                    "version_name, " +
                    "version_id, " +
                    "source_count, " +
                    "collage_mode, " +
                    "recorder_frame_rate, " +
                    "duty_type, " +
                    "packages, " +
                    "metadata ," +
                    "did_start_trip_automatically, " +
                    "first_location_longitude, " +
                    "first_location_latitude, " +
                    "first_location_speed, " +
                    "first_location_bearing, " +
                    "first_location_altitude, " +
                    "first_location_accuracy, " +
                    "first_location_hasSpeed, " +
                    "first_location_timestamp, " +
                    "last_location_longitude, " +
                    "last_location_latitude, " +
                    "last_location_speed, " +
                    "last_location_bearing, " +
                    "last_location_altitude, " +
                    "last_location_accuracy, " +
                    "last_location_hasSpeed, " +
                    "last_location_timestamp " +
                    "FROM 'trip_temp'");

            //drop trip_temp
            database.execSQL("DROP TABLE `trip_temp`");

            // Runs after the rebuild, so it rewrites request_id in the new trip table, replacing
            // the one default every old trip received with a value per trip.
            Cursor cursor = database.query("SELECT * FROM trip");
            try {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    String tripId = cursor.getString(cursor.getColumnIndex("trip_id"));
                    database.execSQL("UPDATE `trip` SET request_id = ? WHERE trip_id = ?", new Object[]{SystemUtil.randomAlphanumeric(10), tripId});
                }
            } finally {
                cursor.close();
            }

            //create wifi_access_points
            //create new table wifi_access_point
            database.execSQL("CREATE TABLE IF NOT EXISTS `wifi_access_points` (" +
                    "`ssid` TEXT NOT NULL, " +
                    "`password` TEXT, " +
                    "`timestamp` INTEGER NOT NULL, " +
                    "`net_id` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`ssid`))");

            //create route_file_info table
            database.execSQL("CREATE TABLE IF NOT EXISTS `route_file_info` (`trip_id` TEXT NOT NULL, `name` TEXT NOT NULL, `file_index` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, PRIMARY KEY(`trip_id`, `file_index`))");


        }
    };
    // Creates client_files keyed by file_id, with one upload_status_timestamp per file.
    private static Migration MIGRATION_64_70 = new Migration(64, 70) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //create ClientFile table
            database.execSQL("CREATE TABLE IF NOT EXISTS `client_files` " +
                    "(`file_id` INTEGER NOT NULL, " +
                    "`upload_status_timestamp` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`file_id`))");
        }
    };
    // Existing lm_file_info rows start the new attempt counter at 0.
    private static Migration MIGRATION_70_71 = new Migration(70, 71) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //Update LM File Info table
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `upload_from_smartcam_attempt_count`" +
                    " INTEGER NOT NULL DEFAULT 0");
        }
    };

    // event_index is nullable with no default, so existing dvr requests read NULL. video_quality
    // starts at 10 and the time-lapse fields at 0, and event_video gets the same two time-lapse
    // interval columns.
    private static Migration MIGRATION_71_72 = new Migration(71, 72) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //update dvr request
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `event_index` INTEGER");
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `video_quality`" +
                    " INTEGER NOT NULL DEFAULT 10");
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `is_timelapse` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `timelapse_capture_interval` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `timelapse_display_interval` REAL NOT NULL DEFAULT 0");


            //update event video
            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `timelapse_capture_interval` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `timelapse_display_interval` REAL NOT NULL DEFAULT 0");

        }
    };

    // Rewrites every trip's packages value in place using SystemUtil.toJsonArray. The rewrite is not
    // guarded against values already in the new form, so it must run only once per file.
    private static Migration MIGRATION_72_73 = new Migration(72, 73) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //scan the trip table.
            AppDatabase.scanTable(database, "trip");
            // Every trip is read; on an empty table the loop body never runs.
            Cursor cursor = database.query("SELECT * FROM trip");
            try {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("trip_id"));
                    String packages = cursor.getString(cursor.getColumnIndex("packages"));
                    // The new value is String.valueOf of whatever SystemUtil.toJsonArray returns
                    // for the old text. It is bound as an argument, so the text needs no escaping,
                    // and the row is matched by trip_id.
                    database.execSQL("UPDATE `trip` SET packages = ? WHERE " +
                            "trip_id = ?", new Object[]{String.valueOf(SystemUtil.toJsonArray(packages)), id});
                }
            } finally {
                cursor.close();
            }
        }
    };

    // Converts time_zone_offset in trip, dvr_request and event_video from milliseconds to minutes
    // through TimeFormats.millisToMinutes, one row at a time. Like MIGRATION_72_73 it rewrites
    // values in place, so running it twice would convert values already in minutes again.
    private static Migration MIGRATION_73_74 = new Migration(73, 74) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //convert the time_zone_offset into minutes from millis for trips,
            // dvr_request,event_video tables
            AppDatabase.scanTable(database, "trip");
            Cursor cursor = database.query("SELECT * FROM trip");
            try {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // Cursor.getInt reads the offset as a 32-bit int. An offset of 14 hours is
                    // 50,400,000 ms, well inside the int limit of 2,147,483,647. Rows whose offset
                    // is NULL are skipped.
                    if (!cursor.isNull(cursor.getColumnIndex("time_zone_offset")))
                        database.execSQL("UPDATE `trip` SET time_zone_offset = ? WHERE trip_id = ?", new Object[]{TimeFormats.millisToMinutes(cursor.getInt(cursor.getColumnIndex("time_zone_offset"))), cursor.getString(cursor.getColumnIndex("trip_id"))});
                }
            } finally {
                cursor.close();
            }
            //dvr request
            AppDatabase.scanTable(database, "dvr_request");
            // The cursor variable is reused per table; the previous cursor was already closed in
            // its finally block.
            cursor = database.query("SELECT * FROM dvr_request");
            try {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // dvr_request rows are matched by id. The id is read as a string, and SQLite
                    // applies the id column's INTEGER affinity to the bound value when comparing,
                    // so '7' still matches id 7.
                    if (!cursor.isNull(cursor.getColumnIndex("time_zone_offset")))
                        database.execSQL("UPDATE `dvr_request` SET time_zone_offset = ? WHERE id = ?", new Object[]{TimeFormats.millisToMinutes(cursor.getInt(cursor.getColumnIndex("time_zone_offset"))), cursor.getString(cursor.getColumnIndex("id"))});
                }
            } finally {
                cursor.close();
            }
            //event_video
            AppDatabase.scanTable(database, "event_video");
            cursor = database.query("SELECT * FROM event_video");
            try {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // event_video rows are matched by row_id and converted the same way; row_id is
                    // the primary key, so each update touches one row.
                    if (!cursor.isNull(cursor.getColumnIndex("time_zone_offset")))
                        database.execSQL("UPDATE `event_video` SET time_zone_offset = ? WHERE row_id = ?", new Object[]{TimeFormats.millisToMinutes(cursor.getInt(cursor.getColumnIndex("time_zone_offset"))), cursor.getString(cursor.getColumnIndex("row_id"))});
                }
            } finally {
                cursor.close();
            }
        }
    };

    // Existing event videos get type 'sideBySide' and picture_in_picture_type 'road', since both
    // columns are NOT NULL.
    private static Migration MIGRATION_74_80 = new Migration(74, 80) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //add the column type to event_video table
            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `type` TEXT NOT NULL DEFAULT " +
                    "'sideBySide'");

            //add the column picture_in_picture_type to event_video table
            database.execSQL("ALTER TABLE `event_video` ADD COLUMN `picture_in_picture_type` TEXT " +
                    "NOT NULL DEFAULT 'road'");
        }
    };

    // Existing trips get a NULL notification_token, and existing lm files get
    // allow_only_direct_upload 0.
    private static Migration MIGRATION_80_81 = new Migration(80, 81) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {

            //add the column notification_token to trip table
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `notification_token` TEXT DEFAULT NULL");

            //add the column allow_only_direct_upload to lm file
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `allow_only_direct_upload` INTEGER " +
                    "NOT NULL DEFAULT 0");
        }
    };

    // Gives dvr_request the same two layout columns, with the same defaults, that MIGRATION_74_80
    // gave event_video.
    private static Migration MIGRATION_81_82 = new Migration(81, 82) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {

            //add the column video_type to dvr_request
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `video_type` TEXT " +
                    "NOT NULL DEFAULT 'sideBySide'");

            //add the column picture_in_picture_type to dvr_request
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN `picture_in_picture_type` TEXT NOT" +
                    " NULL DEFAULT 'road'");
        }
    };


    // Existing trips get the fixed camera_type default and a NULL ridecam_plus_plan.
    private static Migration MIGRATION_82_83 = new Migration(82, 83) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {

            //add the column camera_type to trip
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `camera_type` TEXT " +
                    "NOT NULL DEFAULT 'RIDECAM'");

            //add the column ridecam_plus_plan to trip
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `ridecam_plus_plan` TEXT");
        }
    };

    // The new column is first filled with 0 and then copied from should_upload, so a trip whose
    // should_upload is 1 also gets should_upload_post_upload_stats 1.
    private static Migration MIGRATION_83_84 = new Migration(83, 84) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {


            //add the column should_upload_post_upload_stats to trip_metadata
            database.execSQL("ALTER TABLE `trip_metadata` ADD COLUMN `should_upload_post_upload_stats`" +
                    " INTEGER NOT NULL DEFAULT 0");

            //update should_upload_post_upload_stats as should_upload
            database.execSQL("UPDATE `trip_metadata` SET should_upload_post_upload_stats = should_upload");
        }
    };

    // Creates downloaded_software keyed by software_id. globally_approved is the only NOT NULL
    // column besides the key, and the date fields are stored as TEXT.
    private static Migration MIGRATION_84_85 = new Migration(84, 85) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //create downloadedSoftware table
            database.execSQL("CREATE TABLE IF NOT EXISTS `downloaded_software` " +
                    "(`software_id` TEXT NOT NULL, " +
                    "`semver` TEXT, " +
                    "`device_model` TEXT, " +
                    "`download_link` TEXT, " +
                    "`created_at` TEXT, " +
                    "`globally_approved` INTEGER NOT NULL, " +
                    "`approved_at` TEXT, " +
                    "`file_path` TEXT, " +
                    "PRIMARY KEY(`software_id`))");
        }
    };

    // Existing trips get a NULL ignition_id and ignition_trip_index 0.
    private static Migration MIGRATION_85_86 = new Migration(85, 86) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //Used to map trip to ignition id
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `ignition_id` TEXT DEFAULT NULL");

            //used to order which trip was started after which during a ignition cycle
            database.execSQL("ALTER TABLE `trip` ADD COLUMN `ignition_trip_index` INTEGER NOT " +
                    "NULL DEFAULT 0");
        }
    };

    // source_type defaults to NULL and file_index to 0 for existing lm files. language_pack is
    // keyed by language_code, so it holds one row per language. custom_audio_alert uses an
    // AUTOINCREMENT id, so ids of deleted alerts are not handed out again.
    private static Migration MIGRATION_86_87 = new Migration(86, 87) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // For storing where video is stored and file number if it is timelapse
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `source_type` TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `file_index` INTEGER NOT NULL DEFAULT 0");

            // Has the timestamp of latest update of audio file
            database.execSQL("CREATE TABLE IF NOT EXISTS `language_pack` " +
                    "(`language_code` TEXT NOT NULL, " +
                    "`audio_files_modified_timestamp` INTEGER NOT NULL, " +
                    "`audio_files_requested_timestamp` INTEGER NOT NULL, " +
                    "`audio_files_downloaded` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`language_code`))");

            // Has custom audio file details
            database.execSQL("CREATE TABLE IF NOT EXISTS `custom_audio_alert` (`id` " +
                    "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_id` TEXT NOT NULL," +
                    " `language_code` TEXT NOT NULL, `description` TEXT, `cloud_file_name` " +
                    "TEXT, `local_file_path` TEXT)");
        }
    };

    // Adds upload size and timing counters to lm_file_info, all 0 for existing rows, and
    // request_type to dvr_request, an empty string for existing requests.
    private static Migration MIGRATION_87_88 = new Migration(87, 88) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `file_size` " +
                    "INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `time_taken_for_upload`" +
                    " INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN " +
                    "`total_data_uploaded_size` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN " +
                    "`total_time_taken_for_upload` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `dvr_request` ADD COLUMN" +
                    " `request_type` TEXT NOT NULL DEFAULT ''");
        }
    };


    // Steps through every row of the given table
    static void scanTable(@NonNull SupportSQLiteDatabase database, String table) {
        // table is concatenated into the SQL unquoted, so it must be a plain table name such as
        // the fixed names the migrations pass.
        Cursor cursor = database.query("SELECT * FROM " + table);
        try {
            // A new cursor sits before the first row, so the first moveToNext lands on row one; on
            // an empty table it returns false at once. The loop body is empty, so rows are visited
            // but never read.
            while (cursor.moveToNext()) {
            }
        } finally {
            // Closed in finally, so the cursor is released even if moving through it throws.
            cursor.close();
        }
    }
}
