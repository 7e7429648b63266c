/*
 * Clears the recorded_files table completely through a reusable Room statement; the query has no
 * placeholders to bind.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteRecordedFilesStatement extends SharedSQLiteStatement {
    DeleteRecordedFilesStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "DELETE FROM recorded_files";
        return _query;
    }
}
