/*
 * Room entity for the client_files table that maps a file id primary key to its upload status
 * timestamp, and can also be built by Jackson through the no-arg constructor.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.PositiveOrZero;

@Entity(tableName = "client_files")
public class ClientFile {

    @PrimaryKey
    @NonNull
    @PositiveOrZero
    @NotNull
    @ColumnInfo(name = "file_id")
    Long fileId;

    @NonNull
    @PositiveOrZero
    @NotNull
    @ColumnInfo(name = "upload_status_timestamp")
    Long uploadStatusTimestamp;

    @JsonCreator
    ClientFile() {
    }

    /**
     * Marked Ignore so that Room builds rows through the no-arg constructor and fills the fields
     * directly; this constructor serves code that already has both values.
     */
    @JsonIgnore
    @Ignore
    ClientFile(long fileId, long uploadStatusTimestamp) {
        this.fileId = fileId;
        this.uploadStatusTimestamp = uploadStatusTimestamp;
    }

    @Override
    public String toString() {
        return "ClientFile{" +
                "fileId=" + fileId +
                ", uploadStatusTimestamp=" + uploadStatusTimestamp +
                '}';
    }
}
