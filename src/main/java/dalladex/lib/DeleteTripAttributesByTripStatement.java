/*
 * Deletes every trip_att row belonging to the trip_id bound at placeholder 1, through a reusable
 * Room statement.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteTripAttributesByTripStatement extends SharedSQLiteStatement {
    DeleteTripAttributesByTripStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "DELETE FROM trip_att WHERE trip_id = ?";
        return _query;
    }
}
