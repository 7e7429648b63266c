/*
 * Deletes events whose trip_id is null and that are either already uploaded or timestamped before
 * the single bound argument, through a reusable Room statement.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteOrphanEventsStatement extends SharedSQLiteStatement {
    DeleteOrphanEventsStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "delete from events where trip_id is null and (uploaded = 1 or timestamp < ?)";
        return _query;
    }
}
