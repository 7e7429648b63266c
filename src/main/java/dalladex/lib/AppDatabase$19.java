/*
 * Rebuilds the Room database from schema version 27 directly to 40 by throwing away all data
 * instead of converting rows. migrate drops thirteen tables, then deletes every entry in the
 * directory from SystemUtil.getExternalDir except names containing "dalladex_db", then recreates
 * the same thirteen tables empty with the target columns. The stored Context is the only state,
 * used just to resolve that directory. The drops must come first, because each CREATE uses IF NOT
 * EXISTS and would otherwise leave an old table with its old columns in place.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.File;

 /**
  * Passing 27 and 40 to the Migration constructor covers the whole range in one step; no row
  * present at version 27 survives it.
  */
 final class AppDatabase$19 extends Migration {
    /**
     * Held only so migrate can resolve the external directory; it is set once in the constructor
     * and not changed afterwards.
     */
    private Context context;

    /**
     * The directory is not resolved here but when migrate runs, so construction touches no files.
     */
    AppDatabase$19(Context context) {
        super(27, 40);

        this.context = context;
    }

    /**
     * Steps run in the order written. File deletions sit outside the database, so no SQL rollback
     * brings them back if a later CREATE fails.
     */
    @Override
    public final void migrate(@NonNull SupportSQLiteDatabase database) {
        AppLogger.logInfoLine("Migrating from 27 to 40, just deleting all data and create new tables with required scheme!");

        // IF EXISTS lets each drop pass when the table is absent, so the migration does not depend
        // on which of these tables the version 27 schema actually had.
        database.execSQL("DROP TABLE IF EXISTS `trips`");
        database.execSQL("DROP TABLE IF EXISTS `recorded_files`");
        database.execSQL("DROP TABLE IF EXISTS `event_video`");
        database.execSQL("DROP TABLE IF EXISTS `lm_file_info`");
        database.execSQL("DROP TABLE IF EXISTS `events`");
        database.execSQL("DROP TABLE IF EXISTS `trip_att`");
        database.execSQL("DROP TABLE IF EXISTS `dvr_request`");
        database.execSQL("DROP TABLE IF EXISTS `tile_info`");
        database.execSQL("DROP TABLE IF EXISTS `failed_http_request`");
        database.execSQL("DROP TABLE IF EXISTS `trips_metadata`");
        database.execSQL("DROP TABLE IF EXISTS `synced_trips`");
        database.execSQL("DROP TABLE IF EXISTS `synced_events`");
        database.execSQL("DROP TABLE IF EXISTS `synced_files`");

        AppLogger.logInfoLine("Deleting any file present in LM folder(expect db file!)");
        File dir = new File(SystemUtil.getExternalDir(context));
        // The filter skips any name containing "dalladex_db". That covers the main file and
        // companions such as "dalladex_db-wal", so the open database is never removed
        // mid-migration.
        File[] files = dir.listFiles((dir1, name) -> isNotDatabaseFile(dir1, name));
        // File.listFiles returns null when the path is not a directory or cannot be read; then
        // nothing is deleted and the CREATE statements still run.
        if (files != null) {
            for (File file : files) {
                // Only top-level entries are listed, so a subdirectory is removed with its
                // contents by this single call.
                SystemUtil.deleteRecursively(file);
                AppLogger.logInfoLine("Deleting file or dir:" + file.toString());
            }
        }

        AppLogger.logInfoLine("All files have been deleted, creating all tables with new scheme!");
        // Room compares the migrated tables against its entity definitions for version 40 and
        // fails to open the database on a mismatch, so column names, types, nullability and keys
        // here must match exactly.
        database.execSQL("CREATE TABLE IF NOT EXISTS `trips` (`trip_id` TEXT NOT NULL, `time_lapse` INTEGER NOT NULL, `update_index` INTEGER NOT NULL, `device_id` TEXT, `client_device_id` TEXT, `asset_id` TEXT, `fleet_id` TEXT, `driver_id` TEXT, `trip_distance` INTEGER NOT NULL, `trip_start_time` INTEGER NOT NULL, `trip_stop_time` INTEGER, `dvr` INTEGER NOT NULL, `event_count` INTEGER NOT NULL, `edvr` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `should_upload` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `version_name` TEXT NOT NULL, `version_id` INTEGER NOT NULL, `source_count` INTEGER NOT NULL, `collage_mode` INTEGER NOT NULL, `recorder_frame_rate` INTEGER NOT NULL, PRIMARY KEY(`trip_id`))");
        // The composite key lets one file_id repeat across trips but not within a single trip.
        database.execSQL("CREATE TABLE IF NOT EXISTS `recorded_files` (`ready` INTEGER NOT NULL, `file_id` TEXT NOT NULL, `time_lapse` INTEGER NOT NULL, `start_ts` INTEGER NOT NULL, `trip_id` TEXT NOT NULL, `end_ts` INTEGER NOT NULL, `ins_file_path` TEXT, `stream_file_path` TEXT, `acc_file_path` TEXT, `dvr` INTEGER NOT NULL, `size` INTEGER NOT NULL, `storage_id` TEXT NOT NULL, `internal_storage` INTEGER NOT NULL, `swap_u_v` INTEGER NOT NULL, PRIMARY KEY(`file_id`, `trip_id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `event_video` (`row_id` INTEGER NOT NULL, `meta_data` TEXT, `file_name` TEXT NOT NULL, `acc_file_name` TEXT, `trip_id` TEXT, `stream_file_id` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `resolutionId` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `extra_inscription` TEXT, `metrics` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `retry_count` INTEGER NOT NULL, `next_attempt_timestamp` INTEGER NOT NULL, `event_index` INTEGER NOT NULL, `video_generated` INTEGER NOT NULL, `video_delete_time` INTEGER NOT NULL, `media_category` INTEGER NOT NULL, PRIMARY KEY(`row_id`))");
        // At this version device_id, upload_status_timestamp and metadata are nullable; the
        // 40-to-41 migration recreates them as NOT NULL.
        database.execSQL("CREATE TABLE IF NOT EXISTS `lm_file_info` (`id` INTEGER NOT NULL, `file_name` TEXT NOT NULL, `file_path` TEXT, `device_id` TEXT, `upload` INTEGER NOT NULL, `ready` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `content_type` TEXT, `category` TEXT, `region_id` INTEGER NOT NULL, `trip_id` TEXT, `dropped` INTEGER NOT NULL, `media_category` INTEGER NOT NULL, `target_event_index` INTEGER, `target_event_key` TEXT, `upload_status` TEXT NOT NULL, `upload_status_reason` TEXT, `upload_status_message` TEXT, `upload_status_timestamp` INTEGER, `last_updated_upload_status_timestamp` INTEGER, `uploaded_timestamp` INTEGER, `first_upload_attempt_timestamp` INTEGER, `attempt_count` INTEGER, `network_type` TEXT, `signal_strength` INTEGER, `network_sub_type` TEXT, `metadata` TEXT, PRIMARY KEY(`id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `events` (`event_id` TEXT NOT NULL, `name` TEXT, `value` TEXT, `device_id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `trip_id` TEXT, `event_index` INTEGER NOT NULL, `trip_event` INTEGER NOT NULL, `is_public` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, PRIMARY KEY(`event_id`))");
        // Keyed on trip_id, name and count together, so one trip may hold rows with the same name
        // as long as count differs, for example counts 0 and 1.
        database.execSQL("CREATE TABLE IF NOT EXISTS `trip_att` (`trip_id` TEXT NOT NULL, `name` TEXT NOT NULL, `count` INTEGER NOT NULL, `value` TEXT, `type` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`trip_id`, `name`, `count`))");
        // dvr_request is the only table here with AUTOINCREMENT. Because it was just dropped,
        // SQLite's stored counter for it is gone and new ids start again from 1.
        database.execSQL("CREATE TABLE IF NOT EXISTS `dvr_request` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notification_id` TEXT, `meta_data` TEXT, `trip_id` TEXT, `file_name` TEXT, `file_path` TEXT, `acc_file_name` TEXT, `acc_file_path` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `resolutionId` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `extra_inscription` TEXT, `metrics` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `retry_count` INTEGER NOT NULL, `message` TEXT, `status` INTEGER NOT NULL, `last_uploaded_status` INTEGER NOT NULL, `acc_upload_status` INTEGER NOT NULL)");
        database.execSQL("CREATE TABLE IF NOT EXISTS `tile_info` (`tile_id` INTEGER NOT NULL, `lat_min` REAL NOT NULL, `lon_min` REAL NOT NULL, `lat_max` REAL NOT NULL, `lon_max` REAL NOT NULL, `file_path` TEXT, `download_timestamp` INTEGER NOT NULL, `last_update_timestamp` INTEGER NOT NULL, `next_update_timestamp` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`tile_id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `failed_http_request` (`request_id` TEXT NOT NULL, `last_attempt_timestamp` INTEGER NOT NULL, `next_attempt_timestamp` INTEGER NOT NULL, `attempt_count` INTEGER NOT NULL, `last_attempt_response_code` INTEGER NOT NULL, `drop_request` INTEGER NOT NULL, PRIMARY KEY(`request_id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `trips_metadata` (`trip_id` TEXT NOT NULL, `uploaded_device_id` TEXT, `uploaded` INTEGER NOT NULL, `events_attributes_deleted` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`trip_id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `synced_trips` (`trip_id` TEXT NOT NULL, `update_index` INTEGER NOT NULL, PRIMARY KEY(`trip_id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `synced_events` (`event_id` TEXT NOT NULL, PRIMARY KEY(`event_id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `synced_files` (`filename` TEXT NOT NULL, PRIMARY KEY(`filename`))");

        AppLogger.logInfoLine("26 to 40 migration complete!");
    }

    /**
     * Ignores dir and checks only the name. Returns false for "dalladex_db-shm" and true for
     * "trip.mp4".
     */
    private static boolean isNotDatabaseFile(File dir, String name) {
        return !name.contains("dalladex_db");
    }
};
