package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Version 29 tags events and files with the device that produced them (this phone for the rows
 * carried over), keys events by the text event_id, adds upload flags to events and trip_att, and
 * creates the synced_* tables that remember what a SmartCam has already sent.
 */
final class AppDatabaseMigration28To29 extends AppDatabase.ContextMigration {

    AppDatabaseMigration28To29(Context context) {
        super(28, 29, context);
    }

    @Override
    final void migrateWithContext(@NonNull SupportSQLiteDatabase database, Context context) {
        String deviceId = SystemUtil.getDeviceId(context);
        database.execSQL("ALTER TABLE `lm_file_info` ADD COLUMN `device_id` TEXT DEFAULT NULL");
        database.execSQL("UPDATE `lm_file_info` SET device_id = ?", new Object[]{deviceId});
        database.execSQL("ALTER TABLE `trip_att` ADD COLUMN `uploaded` INTEGER NOT NULL DEFAULT 0");
        database.execSQL("ALTER TABLE `trip_att` ADD COLUMN `timestamp` INTEGER NOT NULL DEFAULT 0");

        database.execSQL("ALTER TABLE `events` RENAME TO 'events_old'");
        database.execSQL("CREATE TABLE IF NOT EXISTS `events` (`event_id` TEXT NOT NULL, `name` TEXT, `value` TEXT, `device_id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `trip_id` TEXT, `event_index` INTEGER NOT NULL, `trip_event` INTEGER NOT NULL, `is_public` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, PRIMARY KEY(`event_id`))");
        database.execSQL("INSERT OR REPLACE INTO `events` SELECT id, name, value, ?, time_stamp, trip_id, event_index, trip_event, is_public, priority, 0 FROM 'events_old'", new Object[]{deviceId});
        database.execSQL("DROP TABLE `events_old`");

        database.execSQL("CREATE TABLE IF NOT EXISTS `synced_trips` (`trip_id` TEXT NOT NULL, `update_index` INTEGER NOT NULL, PRIMARY KEY(`trip_id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `synced_events` (`event_id` TEXT NOT NULL, PRIMARY KEY(`event_id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `synced_files` (`filename` TEXT NOT NULL, PRIMARY KEY(`filename`))");
    }
}
