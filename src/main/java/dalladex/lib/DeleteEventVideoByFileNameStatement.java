/*
 * Deletes the event_video rows whose file_name equals the one bound argument, through a reusable
 * Room statement; no match deletes nothing.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteEventVideoByFileNameStatement extends SharedSQLiteStatement {
    DeleteEventVideoByFileNameStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "DELETE FROM event_video WHERE file_name = ?";
        return _query;
    }
}
