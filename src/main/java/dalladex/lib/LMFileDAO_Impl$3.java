/*
 * Sets the upload flag to 1 for rows whose file_name matches the single bound value. No flag is
 * ever cleared here.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class LMFileDAO_Impl$3 extends SharedSQLiteStatement {
    LMFileDAO_Impl$3(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        return "UPDATE lm_file_info SET upload = 1 WHERE file_name = ?";
    }
}
