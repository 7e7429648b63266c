/*
 * Removes rows whose file_name equals the bound value. If several rows share that name, all of
 * them are removed.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class LMFileDAO_Impl$6 extends SharedSQLiteStatement {
    LMFileDAO_Impl$6(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM lm_file_info WHERE file_name = ?";
    }
}
