/*
 * Updates retry_count, message and status from arguments 1 to 3 on dvr_request rows whose
 * file_name is argument 4.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class UpdateDvrRequestRetryStatement extends SharedSQLiteStatement {
    UpdateDvrRequestRetryStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "UPDATE dvr_request SET retry_count =?, message=?, status=? WHERE file_name = ?";
        return _query;
    }
}
