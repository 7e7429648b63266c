/*
 * Room entity for the custom_audio_alert table; each row links an audio alert file id and language
 * code to a description, a cloud file name and a local file path.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "custom_audio_alert")
public class CustomAudioAlert {
    /**
     * Room assigns the id on insert; the constructor leaves it at 0 until then.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    int primaryKey;

    @NonNull
    @ColumnInfo(name = "file_id")
    String fileId;

    @NonNull
    @ColumnInfo(name = "language_code")
    String languageCode;

    @ColumnInfo(name = "description")
    String description;

    @ColumnInfo(name = "cloud_file_name")
    String cloudFileName;

    @ColumnInfo(name = "local_file_path")
    String localFilePath;

    /**
     * Only fileId and languageCode are declared non-null; the other three columns may be null.
     */
    CustomAudioAlert(
            @NonNull String fileId,
            @NonNull String languageCode,
            String description,
            String cloudFileName,
            String localFilePath) {
        this.fileId = fileId;
        this.languageCode = languageCode;
        this.description = description;
        this.cloudFileName = cloudFileName;
        this.localFilePath = localFilePath;
    }
}
