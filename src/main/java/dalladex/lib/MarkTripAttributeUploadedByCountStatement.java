/*
 * Flags trip_att rows as uploaded when trip_id, name and count match arguments 1, 2 and 3; count
 * holds the attribute index.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class MarkTripAttributeUploadedByCountStatement extends SharedSQLiteStatement {
    MarkTripAttributeUploadedByCountStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "UPDATE trip_att SET uploaded = 1 WHERE trip_id = ? AND name = ? AND count = ?";
        return _query;
    }
}
