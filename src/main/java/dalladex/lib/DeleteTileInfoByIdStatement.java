/*
 * Removes tile_info rows whose tile_id equals the one argument bound at index 1, through a
 * reusable Room statement.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteTileInfoByIdStatement extends SharedSQLiteStatement {
    DeleteTileInfoByIdStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "DELETE FROM tile_info WHERE tile_id = ?";
        return _query;
    }
}
