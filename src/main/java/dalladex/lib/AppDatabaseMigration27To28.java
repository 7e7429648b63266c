package dalladex.lib;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.text.ParseException;

/**
 * Version 28 replaces the single-device `trip` table with `trips`, which records the device each
 * trip came from (this phone for the rows carried over), and moves the upload flags into the new
 * `trips_metadata` table. The ISO start and stop texts become epoch milliseconds.
 */
final class AppDatabaseMigration27To28 extends AppDatabase.ContextMigration {

    AppDatabaseMigration27To28(Context context) {
        super(27, 28, context);
    }

    @Override
    final void migrateWithContext(@NonNull SupportSQLiteDatabase database, Context context) {
        String deviceId = SystemUtil.getDeviceId(context);
        database.execSQL("CREATE TABLE IF NOT EXISTS `trips` (`trip_id` TEXT NOT NULL, `time_lapse` INTEGER NOT NULL, `update_index` INTEGER NOT NULL, `device_id` TEXT, `client_device_id` TEXT, `asset_id` TEXT, `fleet_id` TEXT, `driver_id` TEXT, `trip_distance` INTEGER NOT NULL, `trip_start_time` INTEGER NOT NULL, `trip_stop_time` INTEGER, `dvr` INTEGER NOT NULL, `event_count` INTEGER NOT NULL, `edvr` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `should_upload` INTEGER NOT NULL, `time_zone_offset` INTEGER NOT NULL, `version_name` TEXT NOT NULL, `version_id` INTEGER NOT NULL, `source_count` INTEGER NOT NULL, `collage_mode` INTEGER NOT NULL, `recorder_frame_rate` INTEGER NOT NULL, PRIMARY KEY(`trip_id`))");
        // Times start at 0 and NULL and are filled from the old texts below. The other new columns
        // get the values the 25 to 44 step gives: one source, no collage, 10 fps.
        database.execSQL("INSERT OR REPLACE INTO `trips` SELECT trip_id, time_lapse, 0, ?, ?, asset_id, fleet_id, driver_id, trip_distance, 0, NULL, dvr, 0, edvr, closed, NOT uploaded, time_zone_offset, version_name, version_id, 1, 0, 10 FROM `trip`", new Object[]{deviceId, deviceId});
        Cursor cursor = database.query("SELECT trip_id, trip_start_time, trip_stop_time FROM `trip`");
        try {
            while (cursor.moveToNext()) {
                try {
                    // A time that cannot be parsed is left at its start value.
                    if (!cursor.isNull(1))
                        database.execSQL("UPDATE `trips` SET trip_start_time = ? WHERE trip_id = ?", new Object[]{TimeFormats.parseIsoTime(cursor.getString(1)), cursor.getString(0)});
                    if (!cursor.isNull(2))
                        database.execSQL("UPDATE `trips` SET trip_stop_time = ? WHERE trip_id = ?", new Object[]{TimeFormats.parseIsoTime(cursor.getString(2)), cursor.getString(0)});
                } catch (ParseException e) {
                    AppLogger.logInfoLine("27 to 28: bad trip time " + e.getMessage());
                }
            }
        } finally {
            cursor.close();
        }
        database.execSQL("CREATE TABLE IF NOT EXISTS `trips_metadata` (`trip_id` TEXT NOT NULL, `uploaded_device_id` TEXT, `uploaded` INTEGER NOT NULL, `events_attributes_deleted` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`trip_id`))");
        database.execSQL("INSERT OR REPLACE INTO `trips_metadata` SELECT trip_id, NULL, uploaded, 0, timestamp FROM `trip`");
        database.execSQL("DROP TABLE `trip`");
    }
}
