/*
 * Rebuilds the Room database from schema version 40 to 41 by discarding all data, in the same
 * sequence as the 27-to-40 migration. migrate drops thirteen tables, removes every entry in the
 * SystemUtil.getExternalDir directory whose name lacks "dalladex_db", and then recreates the
 * thirteen tables empty. The table set matches version 40; the visible change is in lm_file_info,
 * where three columns become NOT NULL. The Context field is the only state and serves only to find
 * the directory. Drops precede creates because each CREATE uses IF NOT EXISTS and would skip a
 * table that still existed.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.File;

 /**
  * The constructor arguments 40 and 41 make this object cover exactly that one version step.
  */
 final class AppDatabase$20 extends Migration {
    /**
     * Read only inside migrate to locate the external directory; assigned once by the constructor.
     */
    private Context context;

    AppDatabase$20(Context context) {
        super(40, 41);

        this.context = context;
    }

    /**
     * The SQL steps and file deletions run in sequence. A failure after the deletion loop leaves
     * the files removed even if the database side is rolled back.
     */
    @Override
    public final void migrate(@NonNull SupportSQLiteDatabase database) {
        AppLogger.logInfoLine("Migrating from 40 to 41, just deleting all data and create new tables with required scheme!");

        // IF EXISTS keeps each drop from failing on a table that is missing, so a partially built
        // version 40 database still passes this step.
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
        // The database file and journal companions such as "dalladex_db-wal" contain
        // "dalladex_db" and are kept. Deleting them would break the database being migrated.
        File[] files = dir.listFiles((dir1, name) -> isNotDatabaseFile(dir1, name));
        // listFiles gives null for a missing or unreadable directory; the loop is skipped and the
        // rebuild continues.
        if (files != null) {
            for (File file : files) {
                // A directory entry is removed together with everything under it, so only the top
                // level needs listing.
                SystemUtil.deleteRecursively(file);
                AppLogger.logInfoLine("Deleting file or dir:" + file.toString());
            }
        }

        AppLogger.logInfoLine("All files have been deleted, creating all tables with new scheme!");
        // This statement is identical to the version 40 definition; only lm_file_info differs
        // between the two schemas.
        database.execSQL("CREATE TABLE IF NOT EXISTS `trips` (`trip_id` TEXT NOT NULL, `time_lapse` INTEGER NOT NULL, `update_index` INTEGER NOT NULL, `device_id` TEXT, `client_device_id` TEXT, `asset_id` TEXT, `fleet_id` TEXT, `driver_id` TEXT, `trip_distance` INTEGER NOT NULL, `trip_start_time` INTEGER NOT NULL, `trip_stop_time` INTEGER, `dvr` INTEGER NOT NULL, `event_count` INTEGER NOT NULL, `edvr` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `should_upload` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `version_name` TEXT NOT NULL, `version_id` INTEGER NOT NULL, `source_count` INTEGER NOT NULL, `collage_mode` INTEGER NOT NULL, `recorder_frame_rate` INTEGER NOT NULL, PRIMARY KEY(`trip_id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `recorded_files` (`ready` INTEGER NOT NULL, `file_id` TEXT NOT NULL, `time_lapse` INTEGER NOT NULL, `start_ts` INTEGER NOT NULL, `trip_id` TEXT NOT NULL, `end_ts` INTEGER NOT NULL, `ins_file_path` TEXT, `stream_file_path` TEXT, `acc_file_path` TEXT, `dvr` INTEGER NOT NULL, `size` INTEGER NOT NULL, `storage_id` TEXT NOT NULL, `internal_storage` INTEGER NOT NULL, `swap_u_v` INTEGER NOT NULL, PRIMARY KEY(`file_id`, `trip_id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `event_video` (`row_id` INTEGER NOT NULL, `meta_data` TEXT, `file_name` TEXT NOT NULL, `acc_file_name` TEXT, `trip_id` TEXT, `stream_file_id` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `resolutionId` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `extra_inscription` TEXT, `metrics` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `retry_count` INTEGER NOT NULL, `next_attempt_timestamp` INTEGER NOT NULL, `event_index` INTEGER NOT NULL, `video_generated` INTEGER NOT NULL, `video_delete_time` INTEGER NOT NULL, `media_category` INTEGER NOT NULL, PRIMARY KEY(`row_id`))");
        // device_id, upload_status_timestamp and metadata are NOT NULL here, nullable at version
        // 40. Because the table starts empty, no old row with null in these columns can violate
        // the new constraints. Any code inserting into lm_file_info must now supply all three.
        database.execSQL("CREATE TABLE IF NOT EXISTS `lm_file_info` (`id` INTEGER NOT NULL, `file_name` TEXT NOT NULL, `file_path` TEXT, `device_id` TEXT NOT NULL, `upload` INTEGER NOT NULL, `ready` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `content_type` TEXT, `category` TEXT, `region_id` INTEGER NOT NULL, `trip_id` TEXT, `dropped` INTEGER NOT NULL, `media_category` INTEGER NOT NULL, `target_event_index` INTEGER, `target_event_key` TEXT, `upload_status` TEXT NOT NULL, `upload_status_reason` TEXT, `upload_status_message` TEXT, `upload_status_timestamp` INTEGER NOT NULL, `last_updated_upload_status_timestamp` INTEGER, `uploaded_timestamp` INTEGER, `first_upload_attempt_timestamp` INTEGER, `attempt_count` INTEGER, `network_type` TEXT, `signal_strength` INTEGER, `network_sub_type` TEXT, `metadata` TEXT NOT NULL, PRIMARY KEY(`id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `events` (`event_id` TEXT NOT NULL, `name` TEXT, `value` TEXT, `device_id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `trip_id` TEXT, `event_index` INTEGER NOT NULL, `trip_event` INTEGER NOT NULL, `is_public` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, PRIMARY KEY(`event_id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `trip_att` (`trip_id` TEXT NOT NULL, `name` TEXT NOT NULL, `count` INTEGER NOT NULL, `value` TEXT, `type` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`trip_id`, `name`, `count`))");
        // Being freshly created after the drop, the AUTOINCREMENT id counter for dvr_request
        // begins again from 1.
        database.execSQL("CREATE TABLE IF NOT EXISTS `dvr_request` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notification_id` TEXT, `meta_data` TEXT, `trip_id` TEXT, `file_name` TEXT, `file_path` TEXT, `acc_file_name` TEXT, `acc_file_path` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `resolutionId` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `extra_inscription` TEXT, `metrics` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `retry_count` INTEGER NOT NULL, `message` TEXT, `status` INTEGER NOT NULL, `last_uploaded_status` INTEGER NOT NULL, `acc_upload_status` INTEGER NOT NULL)");
        database.execSQL("CREATE TABLE IF NOT EXISTS `tile_info` (`tile_id` INTEGER NOT NULL, `lat_min` REAL NOT NULL, `lon_min` REAL NOT NULL, `lat_max` REAL NOT NULL, `lon_max` REAL NOT NULL, `file_path` TEXT, `download_timestamp` INTEGER NOT NULL, `last_update_timestamp` INTEGER NOT NULL, `next_update_timestamp` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`tile_id`))");
        // request_id is the only key, so a second failed record with the same request_id cannot be
        // inserted alongside the first.
        database.execSQL("CREATE TABLE IF NOT EXISTS `failed_http_request` (`request_id` TEXT NOT NULL, `last_attempt_timestamp` INTEGER NOT NULL, `next_attempt_timestamp` INTEGER NOT NULL, `attempt_count` INTEGER NOT NULL, `last_attempt_response_code` INTEGER NOT NULL, `drop_request` INTEGER NOT NULL, PRIMARY KEY(`request_id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `trips_metadata` (`trip_id` TEXT NOT NULL, `uploaded_device_id` TEXT, `uploaded` INTEGER NOT NULL, `events_attributes_deleted` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`trip_id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `synced_trips` (`trip_id` TEXT NOT NULL, `update_index` INTEGER NOT NULL, PRIMARY KEY(`trip_id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `synced_events` (`event_id` TEXT NOT NULL, PRIMARY KEY(`event_id`))");
        // Room checks these definitions against its version 41 entities after migrate returns, so
        // any column or key change to an entity needs the matching change in this SQL.
        database.execSQL("CREATE TABLE IF NOT EXISTS `synced_files` (`filename` TEXT NOT NULL, PRIMARY KEY(`filename`))");

        AppLogger.logInfoLine("40 to 41migration complete!");
    }

    /**
     * Keeps an entry whenever its name contains the substring anywhere. Unlike startsWith, this
     * also keeps "old_dalladex_db".
     */
    private static boolean isNotDatabaseFile(File dir, String name) {
        return !name.contains("dalladex_db");
    }
};
