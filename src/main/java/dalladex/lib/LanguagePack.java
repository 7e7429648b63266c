/*
 * Room entity for table language_pack, one row per language code, tracking when its audio files
 * were requested and last modified and whether they are downloaded.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "language_pack")
public class LanguagePack {
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "language_code")
    String languageCode;

    @ColumnInfo(name = "audio_files_modified_timestamp")
    long audioFilesModifiedTimestamp;

    @ColumnInfo(name = "audio_files_requested_timestamp")
    long audioFilesRequestedTimestamp;

    @ColumnInfo(name = "audio_files_downloaded")
    boolean audioFilesDownloaded;

    LanguagePack(@NonNull String languageCode) {
        this.languageCode = languageCode;
        // -1 marks that no modified timestamp has been recorded yet; the requested time is set to
        // now, so a new pack sorts first in the DAO's pending queries.
        this.audioFilesModifiedTimestamp = -1L;
        this.audioFilesRequestedTimestamp = SystemUtil.getAdjustedTime();
        this.audioFilesDownloaded = false;
    }
}
