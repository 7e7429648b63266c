/*
 * Room DAO for language_pack rows: it inserts, reads and deletes packs by language code, records
 * the request, modified and download state, and lists packs that are ready to download. The
 * pending queries join failed_http_request on the request id formed by prefixing "language_pack_"
 * to the code. A pack qualifies when it has no failure record or its next attempt time is at or
 * before the given time.
 */
package dalladex.lib;

import android.database.sqlite.SQLiteFullException;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public abstract class LanguagePackDao {

    /**
     * REPLACE overwrites any existing row with the same language code, which resets its timestamps
     * and download flag to the new object's values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertLanguagePack(LanguagePack pack);

    @Query("SELECT * from language_pack WHERE language_code = :languageCode")
    abstract LanguagePack getLanguagePack(String languageCode);


    @Query("UPDATE language_pack SET audio_files_requested_timestamp = :timestamp WHERE language_code = :languageCode")
    abstract void updateRequestedTimestamp(String languageCode, long timestamp);

    /**
     * Recording a modified timestamp also marks the pack as downloaded in the same statement.
     */
    @Query("UPDATE language_pack SET audio_files_modified_timestamp = :modifiedTimeStamp, audio_files_downloaded = 1 WHERE language_code = :languageCode")
    abstract void updateModifiedTimestamp(String languageCode, long modifiedTimeStamp);

    @Query("UPDATE language_pack SET audio_files_downloaded = 0 WHERE language_code = :languageCode")
    abstract void resetAudioDownloaded(String languageCode);


    /**
     * Example: for code "en", a failure row with id language_pack_en whose next attempt is in the
     * future hides the pack. Results are ordered with the most recently requested first.
     */
    @Query("SELECT language_pack.* FROM language_pack LEFT JOIN failed_http_request ON 'language_pack_' || language_pack.language_code = failed_http_request.request_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp <= :currentTimeInMillis) AND audio_files_downloaded = 0 ORDER BY audio_files_requested_timestamp DESC")
    abstract List<LanguagePack> getPendingLanguagePacks(long currentTimeInMillis);


    /**
     * Uses the same filter as getPendingLanguagePacks, so the count matches that list's size for
     * the same time.
     */
    @Query("SELECT COUNT(language_pack.language_code) FROM language_pack LEFT JOIN failed_http_request ON 'language_pack_' || language_pack.language_code = failed_http_request.request_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp <= :currentTimeInMillis) AND audio_files_downloaded = 0")
    abstract int countPendingDownloads(long currentTimeInMillis);

    /**
     * Unlike the pending queries, this one does not filter on audio_files_downloaded, so
     * downloaded packs are also returned.
     */
    @Query("SELECT language_pack.* FROM language_pack LEFT JOIN failed_http_request ON 'language_pack_' || language_pack.language_code = failed_http_request.request_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp <= :currentTimeInMillis) ORDER BY audio_files_requested_timestamp DESC")
    abstract List<LanguagePack> getRetryablePacks(long currentTimeInMillis);


    @Query("DELETE FROM language_pack WHERE language_code = :languageCode")
    abstract void deleteLanguagePack(String languageCode) throws SQLiteFullException;
}
