/*
 * Deletes one recorded_files row matched on both file_id and trip_id; createQuery supplies the
 * DELETE text and bind fills it for each entity passed to handle.
 */
package dalladex.lib;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class DeletionAdapter extends EntityDeletionOrUpdateAdapter<RecordedFileInfo> {
    DeletionAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `recorded_files` WHERE `file_id` = ? AND `trip_id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement __sqliteStatement, RecordedFileInfo recordedFileInfo) {
        // Placeholder 1 is file_id and 2 is trip_id; a null id binds SQL NULL, and since "= NULL"
        // is never true, such an entity deletes nothing.
        if (recordedFileInfo.fileId == null) {
            __sqliteStatement.bindNull(1);
        } else {
            __sqliteStatement.bindString(1, recordedFileInfo.fileId);
        }
        if (recordedFileInfo.tripId == null) {
            __sqliteStatement.bindNull(2);
        } else {
            __sqliteStatement.bindString(2, recordedFileInfo.tripId);
        }
    }
}
