/*
 * Removes every row from event_video through a reusable Room statement, with no arguments to bind
 * before it runs.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteAllEventVideosStatement extends SharedSQLiteStatement {
    DeleteAllEventVideosStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "DELETE FROM event_video";
        return _query;
    }
}
