/*
 * Sets ready to 1 on every row in a category at once, matched on the single bound category value.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class LMFileDAO_Impl$5 extends SharedSQLiteStatement {
    LMFileDAO_Impl$5(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        return "update lm_file_info set ready = 1 where category = ?";
    }
}
