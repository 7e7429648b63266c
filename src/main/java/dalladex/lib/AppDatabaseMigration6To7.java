/*
 * Adds storage_id to recorded_files; existing rows all receive the raw recording directory's
 * storage id as their value.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class AppDatabaseMigration6To7 extends AppDatabase.ContextMigration {

    AppDatabaseMigration6To7(Context context) {
        super(6, 7, context);
    }

    @Override
    final void migrateWithContext(@NonNull SupportSQLiteDatabase database, Context context) {
        // add storage_id column to recorded_files
        String storageId = SystemUtil.getStorageId(SystemUtil.getRawRecordingDir(context));
        // SQLite rejects adding a NOT NULL column without a non-null default, hence the
        // empty-string fallback when no id is found.
        database.execSQL("ALTER TABLE `recorded_files` ADD COLUMN `storage_id` TEXT NOT NULL"
                + " DEFAULT '" + (storageId != null ? storageId : "") + "'");
    }
}
