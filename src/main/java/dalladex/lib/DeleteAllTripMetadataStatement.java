/*
 * A reusable Room statement that deletes every row of trip_metadata and takes no bound arguments.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteAllTripMetadataStatement extends SharedSQLiteStatement {
    DeleteAllTripMetadataStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "delete from trip_metadata";
    }
}
