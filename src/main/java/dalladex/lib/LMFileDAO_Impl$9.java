/*
 * Writes a row's file size and upload timings for a file_name. The four values bind at indexes 1
 * to 4 in column order and file_name at 5. The values are replaced, not added to.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class LMFileDAO_Impl$9 extends SharedSQLiteStatement {
    LMFileDAO_Impl$9(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        return "UPDATE lm_file_info SET file_size = ?,   time_taken_for_upload= ?,    total_data_uploaded_size = ?,    total_time_taken_for_upload = ? WHERE file_name=?";
    }
}
