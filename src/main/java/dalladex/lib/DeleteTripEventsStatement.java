/*
 * Deletes only the events rows with trip_event = 1 for the trip_id bound at placeholder 1; other
 * rows of that trip remain.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteTripEventsStatement extends SharedSQLiteStatement {
    DeleteTripEventsStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "DELETE FROM events WHERE trip_id = ? AND trip_event = 1";
        return _query;
    }
}
