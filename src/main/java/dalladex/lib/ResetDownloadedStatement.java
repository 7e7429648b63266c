/*
 * Supplies the reusable update that sets audio_files_downloaded, the first placeholder, on the
 * language_pack row whose code fills the second.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class ResetDownloadedStatement extends SharedSQLiteStatement {
    ResetDownloadedStatement(RoomDatabase db) {
        super(db);
    }

    @Override
    public final String createQuery() {
        return "UPDATE language_pack SET audio_files_downloaded = ? WHERE language_code = ?";
    }
}
