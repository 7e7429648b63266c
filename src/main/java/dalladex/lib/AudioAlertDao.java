/*
 * Room DAO over custom_audio_alert, whose rows are addressed by language_code and file_id; Room
 * generates each method's body from its annotation and SQL.
 */
package dalladex.lib;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public abstract class AudioAlertDao {

    @Query("SELECT file_id from custom_audio_alert WHERE language_code = :languageCode")
    abstract List<String> getFileIds(String languageCode);

    @Query("SELECT * from custom_audio_alert WHERE language_code = :languageCode AND file_id = :fileId")
    abstract CustomAudioAlert getAlert(String languageCode, String fileId);

    @Query("DELETE FROM custom_audio_alert WHERE language_code = :languageCode")
    abstract void deleteByLanguage(String languageCode);

    /**
     * Clears both path columns but keeps the row, unlike deleteByLanguage, which removes every row
     * for the language.
     */
    @Query("UPDATE custom_audio_alert SET cloud_file_name = NULL, local_file_path = NULL WHERE " +
            "language_code = :languageCode AND file_id = :fileId")
    abstract void updatePaths(String languageCode, String fileId);

    /**
     * REPLACE removes any row clashing on a key before inserting, so reinserting an alert
     * overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insert(CustomAudioAlert languageCode);

    @Delete
    abstract void delete(CustomAudioAlert languageCode);
}
