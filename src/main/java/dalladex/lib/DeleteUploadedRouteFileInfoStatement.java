/*
 * Shared statement that deletes route_file_info rows for finished trips started before the bound
 * cutoff whose metadata has upload_state 2.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteUploadedRouteFileInfoStatement extends SharedSQLiteStatement {
    DeleteUploadedRouteFileInfoStatement(RoomDatabase __db) {
        super(__db);
    }

    @NonNull
    @Override
    public String createQuery() {
        // Trips without a trip_metadata row fail the inner join, so their route file rows survive;
        // group by only collapses repeated trip ids in the subquery.
        return "delete from route_file_info where route_file_info.trip_id in ("
                + "select trip.trip_id from trip "
                + "   inner join trip_metadata"
                + "        on trip.trip_id = trip_metadata.id"
                + "        and trip_metadata.upload_state = 2"
                + "        and trip.finished = 1 "
                + "        and trip.trip_start_time < ?"
                + "    group by trip.trip_id)";
    }
}
