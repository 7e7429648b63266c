/*
 * Sets uploaded to 1 on trip_att rows matching trip_id, name and value, bound as arguments 1 to 3
 * in that order.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class MarkTripAttributeUploadedByValueStatement extends SharedSQLiteStatement {
    MarkTripAttributeUploadedByValueStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "UPDATE trip_att SET uploaded = 1 WHERE trip_id = ? AND name = ? AND value = ?";
        return _query;
    }
}
