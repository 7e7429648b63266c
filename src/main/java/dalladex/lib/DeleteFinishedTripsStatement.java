/*
 * Shared statement that deletes trips marked finished = 1 whose trip_start_time is earlier than
 * the cutoff bound to its single placeholder.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteFinishedTripsStatement extends SharedSQLiteStatement {
    DeleteFinishedTripsStatement(RoomDatabase __db) {
        super(__db);
    }

    @NonNull
    @Override
    public String createQuery() {
        return "delete from trip where finished = 1 "
                + "and trip_start_time < ?";
    }
}
