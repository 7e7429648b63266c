/*
 * Sets video_generated to 1 on event_video rows with the bound file_name;
 * ClearEventVideoGeneratedStatement reverses it to 0.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class MarkEventVideoGeneratedStatement extends SharedSQLiteStatement {
    MarkEventVideoGeneratedStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "UPDATE event_video SET video_generated = 1 WHERE file_name = ?";
        return _query;
    }
}
