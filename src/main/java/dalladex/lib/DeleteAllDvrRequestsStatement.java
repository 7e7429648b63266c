/*
 * Empties the dvr_request table through a reusable Room statement; it has no placeholders, so each
 * run deletes every row.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteAllDvrRequestsStatement extends SharedSQLiteStatement {
    DeleteAllDvrRequestsStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "DELETE FROM dvr_request";
        return _query;
    }
}
