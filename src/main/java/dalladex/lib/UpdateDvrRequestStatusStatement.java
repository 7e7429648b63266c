/*
 * Sets status to the fixed value 1 on dvr_request rows whose notification_id equals the bound
 * argument, through a reusable Room statement.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class UpdateDvrRequestStatusStatement extends SharedSQLiteStatement {
    UpdateDvrRequestStatusStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "update dvr_request set status = 1 where notification_id = ?";
        return _query;
    }
}
