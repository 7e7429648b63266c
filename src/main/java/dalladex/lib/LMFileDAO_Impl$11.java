/*
 * Holds a reusable statement that removes every row of lm_file_info. It has no values to bind.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class LMFileDAO_Impl$11 extends SharedSQLiteStatement {
    LMFileDAO_Impl$11(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM lm_file_info";
    }
}
