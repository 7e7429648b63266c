/*
 * Holds a reusable statement that overwrites one row's metadata text, selected by id. metadata
 * binds at index 1 and id at index 2.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class LMFileDAO_Impl$10 extends SharedSQLiteStatement {
    LMFileDAO_Impl$10(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        return "UPDATE lm_file_info SET metadata = ? WHERE id = ?";
    }
}
