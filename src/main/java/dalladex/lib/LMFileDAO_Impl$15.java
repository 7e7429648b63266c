/*
 * Flags rows as deleted by setting deleted to 1 for each row whose file_name matches. The rows are
 * kept, not removed.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class LMFileDAO_Impl$15 extends SharedSQLiteStatement {
    LMFileDAO_Impl$15(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        return "UPDATE lm_file_info SET    deleted = 1 WHERE  file_name = ? ";
    }
}
