/*
 * Sets upload_from_smartcam_attempt_count for rows with the given file_name. The count binds at
 * index 1 and file_name at index 2.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class LMFileDAO_Impl$18 extends SharedSQLiteStatement {
    LMFileDAO_Impl$18(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        return "update lm_file_info set upload_from_smartcam_attempt_count = ? where file_name = ?";
    }
}
