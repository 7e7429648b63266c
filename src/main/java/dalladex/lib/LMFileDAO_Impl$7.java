/*
 * Removes every row in the category given as the only bound value. NULL matches nothing, because =
 * NULL is never true.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class LMFileDAO_Impl$7 extends SharedSQLiteStatement {
    LMFileDAO_Impl$7(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM lm_file_info WHERE category = ?";
    }
}
