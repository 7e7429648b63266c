/*
 * Marks every row with the given file_name as dropped by setting the flag to 1. Other columns stay
 * unchanged.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class LMFileDAO_Impl$14 extends SharedSQLiteStatement {
    LMFileDAO_Impl$14(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        return "UPDATE lm_file_info SET    dropped = 1 WHERE  file_name = ? ";
    }
}
