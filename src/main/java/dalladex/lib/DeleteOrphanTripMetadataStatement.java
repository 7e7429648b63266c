/*
 * Shared statement that deletes trip_metadata rows whose id, which holds a trip id, matches no
 * trip_id in the trip table.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteOrphanTripMetadataStatement extends SharedSQLiteStatement {
    DeleteOrphanTripMetadataStatement(RoomDatabase __db) {
        super(__db);
    }

    @NonNull
    @Override
    public String createQuery() {
        return "delete from trip_metadata where id not in "
                + "(select trip_id from trip)";
    }
}
