/*
 * Deletes every row of failed_http_request through a reusable Room statement; the query has no
 * placeholders, so nothing is bound.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteAllFailedHttpRequestsStatement extends SharedSQLiteStatement {
    DeleteAllFailedHttpRequestsStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "DELETE FROM failed_http_request";
        return _query;
    }
}
