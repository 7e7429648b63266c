/*
 * Binds a LanguagePack into an INSERT OR REPLACE on language_pack. It places the code, modified
 * timestamp, requested timestamp and downloaded flag in placeholders 1 to 4, in the order of the
 * column list.
 */
package dalladex.lib;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class LanguagePackInsertionAdapter extends EntityInsertionAdapter<LanguagePack> {
    LanguagePackInsertionAdapter(RoomDatabase db) {
        super(db);
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, LanguagePack languagePack) {
        int i = 1;
        // A null code is bound as SQL NULL rather than passed to bindString.
        if (languagePack.languageCode == null) {
            statement.bindNull(i);
        } else {
            statement.bindString(i, languagePack.languageCode);
        }
        statement.bindLong(2, languagePack.audioFilesModifiedTimestamp);
        statement.bindLong(3, languagePack.audioFilesRequestedTimestamp);
        // The boolean is stored as 1 for downloaded and 0 otherwise, which is the value the DAO's
        // audio_files_downloaded = 0 filters test.
        int i2 = 0;
        if (languagePack.audioFilesDownloaded) {
            i2 = 1;
        }
        statement.bindLong(4, (long) i2);
    }

    @Override
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `language_pack` (`language_code`,`audio_files_modified_timestamp`,`audio_files_requested_timestamp`,`audio_files_downloaded`) VALUES (?,?,?,?)";
    }
}
