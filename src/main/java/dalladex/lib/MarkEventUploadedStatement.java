/*
 * Sets uploaded to 1 for the events row matching both trip_id (argument 1) and event_id (argument
 * 2), through a reusable Room statement.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class MarkEventUploadedStatement extends SharedSQLiteStatement {
    MarkEventUploadedStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "UPDATE events SET uploaded = 1 WHERE trip_id = ? AND event_id = ?";
        return _query;
    }
}
