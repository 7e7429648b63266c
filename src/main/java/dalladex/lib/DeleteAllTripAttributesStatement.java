/*
 * Deletes every row of the trip_att table through a reusable Room statement, with no placeholders
 * to bind before each run.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteAllTripAttributesStatement extends SharedSQLiteStatement {
    DeleteAllTripAttributesStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "DELETE FROM trip_att";
        return _query;
    }
}
