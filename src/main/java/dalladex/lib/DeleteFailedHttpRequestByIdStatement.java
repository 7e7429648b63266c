/*
 * Removes the failed_http_request rows whose request_id equals placeholder 1, the only argument to
 * bind, through a reusable Room statement.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteFailedHttpRequestByIdStatement extends SharedSQLiteStatement {
    DeleteFailedHttpRequestByIdStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "DELETE FROM failed_http_request WHERE request_id = ?";
        return _query;
    }
}
