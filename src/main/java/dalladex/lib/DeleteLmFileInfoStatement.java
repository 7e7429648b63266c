/*
 * Deletes every row from lm_file_info through a reusable Room statement; the query binds no
 * arguments.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteLmFileInfoStatement extends SharedSQLiteStatement {
    DeleteLmFileInfoStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "DELETE FROM lm_file_info";
        return _query;
    }
}
