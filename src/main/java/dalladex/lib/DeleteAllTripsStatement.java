/*
 * A shared Room statement that empties the trip table; it binds no arguments and keeps no state.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteAllTripsStatement extends SharedSQLiteStatement {
    DeleteAllTripsStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM trip";
    }
}
