/*
 * Holds the reusable UPDATE that sets ready to 1 and stores size and end_ts for the row matching
 * file_id and trip_id.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class MarkReadyStatement extends SharedSQLiteStatement {
    MarkReadyStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "UPDATE recorded_files SET ready = 1, size = ?, end_ts = ? WHERE file_id = ? AND trip_id = ?";
    }
}
