/*
 * Sets end_time (argument 1) and acc_file_name (argument 2) on event_video rows whose file_name
 * equals argument 3.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class UpdateEventVideoEndTimeStatement extends SharedSQLiteStatement {
    UpdateEventVideoEndTimeStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "UPDATE event_video SET end_time = ?, acc_file_name =? WHERE file_name = ?";
        return _query;
    }
}
