/*
 * Clears the whole events table through a reusable Room statement; nothing is bound, so each
 * execution deletes every row.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteAllEventsStatement extends SharedSQLiteStatement {
    DeleteAllEventsStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "DELETE FROM events";
        return _query;
    }
}
