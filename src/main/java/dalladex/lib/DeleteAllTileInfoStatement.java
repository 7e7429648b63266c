/*
 * Empties tile_info entirely through a reusable Room statement; no arguments are bound before it
 * runs.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteAllTileInfoStatement extends SharedSQLiteStatement {
    DeleteAllTileInfoStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "DELETE FROM tile_info";
        return _query;
    }
}
