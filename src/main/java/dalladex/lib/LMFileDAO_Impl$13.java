/*
 * Deletes LMFileInfo rows by matching only their id. bind ignores every other field, so an entity
 * whose id has no row deletes nothing.
 */
package dalladex.lib;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class LMFileDAO_Impl$13 extends EntityDeletionOrUpdateAdapter<LMFileInfo> {
    LMFileDAO_Impl$13(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `lm_file_info` WHERE `id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, LMFileInfo value) {
        stmt.bindLong(1, (long) value.id);
    }
}
