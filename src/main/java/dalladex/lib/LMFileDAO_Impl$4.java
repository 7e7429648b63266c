/*
 * Marks rows with a given file_name as ready and stores their file_path. The path binds at index 1
 * and file_name at index 2.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class LMFileDAO_Impl$4 extends SharedSQLiteStatement {
    LMFileDAO_Impl$4(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        return "UPDATE lm_file_info SET ready = 1, file_path = ? WHERE file_name = ?";
    }
}
