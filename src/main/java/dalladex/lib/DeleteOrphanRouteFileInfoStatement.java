/*
 * Shared statement that deletes route_file_info rows whose trip_id matches no trip row; it has no
 * placeholder to bind before running it.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteOrphanRouteFileInfoStatement extends SharedSQLiteStatement {
    DeleteOrphanRouteFileInfoStatement(RoomDatabase __db) {
        super(__db);
    }

    @NonNull
    @Override
    public String createQuery() {
        return "delete from route_file_info where trip_id not in "
                + "(select trip.trip_id from trip group by trip.trip_id)";
    }
}
