/*
 * Resets the video_generated flag to 0 on every event_video row whose file_name equals the single
 * bound argument, using a reusable Room statement.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class ClearEventVideoGeneratedStatement extends SharedSQLiteStatement {
    ClearEventVideoGeneratedStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "UPDATE event_video SET video_generated = 0 WHERE file_name = ?";
        return _query;
    }
}
