/*
 * A shared update that sets event_index on the event_video row whose row_id matches; placeholder 1
 * is the index and 2 is the row id.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class UpdateEventVideoIndexStatement extends SharedSQLiteStatement {
    UpdateEventVideoIndexStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "UPDATE event_video SET event_index = ? WHERE row_id = ?";
    }
}
