/*
 * A shared update that writes retry_count (placeholder 1) and next_attempt_timestamp (2) to every
 * event_video row whose file_name equals placeholder 3.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class UpdateEventVideoRetryStatement extends SharedSQLiteStatement {
    UpdateEventVideoRetryStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final  String createQuery() {
        return "UPDATE event_video SET retry_count = ?, next_attempt_timestamp = ? WHERE file_name = ?";
    }
}
