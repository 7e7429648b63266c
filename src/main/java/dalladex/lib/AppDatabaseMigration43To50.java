/*
 * Carries the database from schema version 43 to 50 by discarding old data instead of converting
 * it. migrate first drops fourteen named tables, then removes every entry in the external app
 * folder whose name lacks dalladex_db, then issues fourteen CREATE TABLE IF NOT EXISTS statements
 * for the new schema. The Context kept from construction is needed only to locate that folder.
 * Room checks the resulting tables against the version 50 entities once migrate returns, so each
 * CREATE statement has to match its entity's columns, types, nullability and keys exactly.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.File;

/**
 * Migration from 43 to 50: drops all tables, deletes everything in the app folder except the
 * database file and creates all tables with the new scheme.
 */
final class AppDatabaseMigration43To50 extends Migration {

    /**
     * Stored by the constructor and read only by migrate, to resolve the external folder whose
     * entries get deleted.
     */
    private Context context;

    /**
     * Registers the step as 43 to 50, so Room can take a database stored at version 43 straight to
     * 50 without intermediate migrations.
     */
    AppDatabaseMigration43To50(Context context) {
        super(43, 50);
        this.context = context;
    }

    @Override
    public final void migrate(@NonNull final SupportSQLiteDatabase database) {
        AppLogger.logInfoLine("Migrating from 43 to 50" +
                ", just deleting all data and create new tables with required scheme!");

        // First delete all tables
        database.execSQL("DROP TABLE IF EXISTS `trips`");
        // IF EXISTS makes each drop a no-op when a table is absent, so a database that never had
        // one of these tables still migrates without error.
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
        database.execSQL("DROP TABLE IF EXISTS `wifi_access_points`");

        // The filter keeps every entry whose name contains dalladex_db. Any journal, WAL or
        // shared-memory file beside the database survives with it. Everything else goes,
        // directories included.
        AppLogger.logInfoLine("Deleting any file present in LM folder(expect db file!)");
        // delete all data in any case, only the database file is kept
        File[] files = new File(SystemUtil.getExternalDir(context))
                .listFiles((dir, name) -> isNotLmDbFile(dir, name));
        // listFiles returns null when the path is not a readable directory, for instance when the
        // folder was never created; the check turns that into no deletions rather than a
        // NullPointerException.
        if (files != null) {
            for (File childFile : files) {
                // Each matched entry, file or directory, is handed to SystemUtil.deleteRecursively
                // and logged after the call. This work happens outside SQL, so it is not undone if
                // a later CREATE statement throws and the database change is rolled back.
                SystemUtil.deleteRecursively(childFile);
                AppLogger.logInfoLine("Deleting file or dir:" + childFile.toString());
            }
        }

        // now create tables in new manner
        AppLogger.logInfoLine("All files have been deleted, creating all tables with " +
                "new scheme!");
        // trip_id is the sole primary key; trip_stop_time, metadata and the device, client device,
        // asset, fleet and driver ids are the only nullable columns, and since no column has a
        // default every NOT NULL value must be supplied on insert.
        database.execSQL("CREATE TABLE IF NOT EXISTS `trip` (`trip_id` TEXT NOT NULL, " +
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

        // Keyed by the pair file_id and trip_id, so one file_id can appear under several trips but
        // a second row with the same pair conflicts. The three path columns are the only nullable
        // ones.
        database.execSQL("CREATE TABLE IF NOT EXISTS `recorded_files` (`ready` INTEGER NOT" +
                " NULL, `file_id` TEXT NOT NULL, `start_ts` INTEGER NOT NULL, `trip_id` TEXT NOT " +
                "NULL, `end_ts` INTEGER NOT NULL, `ins_file_path` TEXT, `stream_file_path` TEXT, " +
                "`acc_file_path` TEXT, `dvr` INTEGER NOT NULL, `size` INTEGER NOT NULL, " +
                "`storage_id` TEXT NOT NULL, `internal_storage` INTEGER NOT NULL, " +
                "`swap_u_v` INTEGER NOT NULL, `time_lapse` INTEGER NOT NULL, " +
                "`version` INTEGER NOT NULL, PRIMARY KEY(`file_id`, `trip_id`))");

        // row_id is a plain INTEGER primary key without the AUTOINCREMENT used by dvr_request;
        // trip_id and stream_file_id are nullable, so a row need not carry a trip id.
        database.execSQL("CREATE TABLE IF NOT EXISTS `event_video` (`row_id` INTEGER "
                + "NOT NULL, `file_name` TEXT NOT NULL, `acc_file_name` TEXT, `trip_id` TEXT, "
                + "`stream_file_id` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, "
                + "`resolutionId` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, "
                + "`extra_inscription` TEXT, `metrics` INTEGER NOT NULL, `time_zone_offset` "
                + "INTEGER NOT NULL, `retry_count` INTEGER NOT NULL, "
                + "`next_attempt_timestamp` INTEGER NOT NULL, `event_index` INTEGER NOT NULL, "
                + "`video_generated` INTEGER NOT NULL, `video_delete_time` INTEGER NOT NULL, "
                + "`media_category` INTEGER NOT NULL, `meta_data` TEXT, "
                + "PRIMARY KEY(`row_id`))");

        // upload_status and upload_status_timestamp are required, while every column after
        // upload_status_timestamp except metadata may be null. metadata is NOT NULL here although
        // the same-named column in trip is nullable.
        database.execSQL("CREATE TABLE IF NOT EXISTS `lm_file_info` (`id` INTEGER NOT NULL, "
                + "`file_name` TEXT NOT NULL, `file_path` TEXT, `device_id` TEXT NOT NULL, "
                + "`upload` INTEGER NOT NULL, `ready` INTEGER NOT NULL, "
                + "`uploaded` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, "
                + "`deleted` INTEGER NOT NULL, `content_type` TEXT, `category` TEXT, "
                + "`region_id` INTEGER NOT NULL, `trip_id` TEXT, `dropped` INTEGER NOT NULL, "
                + "`media_category` INTEGER NOT NULL, "
                + "`target_event_index` INTEGER, `target_event_key` TEXT, "
                + "`upload_status` TEXT NOT NULL, "
                + "`upload_status_reason` TEXT, `upload_status_message` TEXT, "
                + "`upload_status_timestamp` INTEGER NOT NULL, "
                + "`last_updated_upload_status_timestamp` INTEGER, "
                + "`uploaded_timestamp` INTEGER, `first_upload_attempt_timestamp` INTEGER, "
                + "`attempt_count` INTEGER, `network_type` TEXT, `signal_strength` INTEGER, "
                + "`network_sub_type` TEXT, "
                + "`metadata` TEXT NOT NULL, "
                + "PRIMARY KEY(`id`))");

        database.execSQL("CREATE TABLE IF NOT EXISTS `events` (`event_id` TEXT NOT NULL, "
                + "`name` TEXT, `value` TEXT, `device_id` TEXT NOT NULL, `timestamp`"
                + " INTEGER NOT NULL, `trip_id` TEXT, `event_index` INTEGER NOT NULL, "
                + "`trip_event` INTEGER NOT NULL, `is_public` INTEGER NOT NULL, "
                + "`priority` INTEGER NOT NULL, "
                + "`uploaded` INTEGER NOT NULL, PRIMARY KEY(`event_id`))");

        // The key spans trip_id, name and count together, so one trip can hold several values
        // under the same name as long as their count differs.
        database.execSQL("CREATE TABLE IF NOT EXISTS `trip_att` (`trip_id` TEXT NOT NULL, "
                + "`name` TEXT NOT NULL, `count` INTEGER NOT NULL, `value` TEXT, "
                + "`type` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, "
                + "`timestamp` INTEGER NOT NULL, PRIMARY KEY(`trip_id`, `name`, "
                + "`count`))");

        // The only table here whose key uses AUTOINCREMENT, so SQLite assigns the ids and does not
        // reuse one even after rows are deleted.
        database.execSQL("CREATE TABLE IF NOT EXISTS `dvr_request` (`id` INTEGER "
                + "PRIMARY KEY AUTOINCREMENT NOT NULL, `notification_id` TEXT, "
                + "`trip_id` TEXT, `file_name` TEXT, `file_path` TEXT, "
                + "`acc_file_name` TEXT, `acc_file_path` TEXT, `start_time` INTEGER NOT NULL, "
                + "`end_time` INTEGER NOT NULL, `resolutionId` INTEGER NOT NULL, "
                + "`bitrate` INTEGER NOT NULL, `extra_inscription` TEXT, "
                + "`metrics` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, "
                + "`retry_count` INTEGER NOT NULL, "
                + "`message` TEXT, `status` INTEGER NOT NULL, "
                + "`last_uploaded_status` INTEGER NOT NULL, "
                + "`acc_upload_status` INTEGER NOT NULL, `meta_data` TEXT)");

        // Stores four REAL bounds per tile_id, with file_path the only nullable column.
        database.execSQL("CREATE TABLE IF NOT EXISTS `tile_info` (`tile_id` INTEGER NOT "
                + "NULL, `lat_min` REAL NOT NULL, `lon_min` REAL NOT NULL, `lat_max` REAL NOT "
                + "NULL, `lon_max` REAL NOT NULL, `file_path` TEXT, `download_timestamp` INTEGER"
                + " NOT NULL, `last_update_timestamp` INTEGER NOT NULL, `next_update_timestamp` "
                + "INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`tile_id`))");

        database.execSQL("CREATE TABLE IF NOT EXISTS `failed_http_request` "
                + "(`request_id` TEXT NOT NULL, `last_attempt_timestamp` INTEGER NOT NULL, "
                + "`next_attempt_timestamp` INTEGER NOT NULL, `attempt_count` INTEGER NOT NULL, "
                + "`last_attempt_response_code` INTEGER NOT NULL, `drop_request` INTEGER NOT "
                + "NULL, PRIMARY KEY(`request_id`))");

        database.execSQL("CREATE TABLE IF NOT EXISTS `trip_metadata` (`id` TEXT NOT NULL, "
                + "`uploaded_device_id` TEXT, `should_upload` INTEGER NOT NULL, "
                + "`should_do_continuous_update` INTEGER NOT NULL, "
                + "`events_attributes_deleted` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, "
                + "`upload_state` INTEGER NOT NULL, `next_update_time_stamp` INTEGER NOT NULL, "
                + "`is_upload_stats_done` INTEGER NOT NULL, PRIMARY KEY(`id`))");

        // The three synced_ tables hold only their key, plus update_index for trips, so each
        // records at most one row per id.
        database.execSQL("CREATE TABLE IF NOT EXISTS `synced_trips` (`trip_id` TEXT NOT NULL, "
                + "`update_index` INTEGER NOT NULL, PRIMARY KEY(`trip_id`))");

        database.execSQL("CREATE TABLE IF NOT EXISTS `synced_events` "
                + "(`event_id` TEXT NOT NULL, PRIMARY KEY(`event_id`))");

        database.execSQL("CREATE TABLE IF NOT EXISTS `synced_files` "
                + "(`filename` TEXT NOT NULL, PRIMARY KEY(`filename`))");

        // Keyed by ssid alone, so storing a second entry with the same ssid conflicts; password
        // may be null.
        database.execSQL("CREATE TABLE IF NOT EXISTS `wifi_access_points` "
                + "(`ssid` TEXT NOT NULL, "
                + "`password` TEXT, `timestamp` INTEGER NOT NULL, `net_id` INTEGER NOT NULL, "
                + "PRIMARY KEY(`ssid`))");

        // done with migration
        AppLogger.logInfoLine("43 to 50 migration complete!");
    }

    /**
     * Substring match, not equality: it matches the database file and any other name containing
     * dalladex_db. dir is not used.
     */
    private static boolean isNotLmDbFile(File dir, String name) {
        // Returning true lists the entry for deletion: a name such as logs lacks the marker and is
        // deleted, while dalladex_db itself yields false and is kept.
        return !name.contains("dalladex_db");
    }
}
