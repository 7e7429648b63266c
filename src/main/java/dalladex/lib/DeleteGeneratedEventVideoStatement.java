/*
 * Deletes an event_video row only if video_generated is 1, file_name equals argument 1 and
 * video_delete_time is strictly below argument 2, through a reusable Room statement.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteGeneratedEventVideoStatement extends SharedSQLiteStatement {
    DeleteGeneratedEventVideoStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "DELETE FROM event_video WHERE video_generated = 1 AND file_name = ? AND video_delete_time < ?";
        return _query;
    }
}
