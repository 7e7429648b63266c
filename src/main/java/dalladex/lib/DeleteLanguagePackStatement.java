/*
 * Supplies the reusable delete statement that removes every language_pack row whose language_code
 * matches the single bound placeholder.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteLanguagePackStatement extends SharedSQLiteStatement {
    DeleteLanguagePackStatement(RoomDatabase db) {
        super(db);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM language_pack WHERE language_code = ?";
    }
}
