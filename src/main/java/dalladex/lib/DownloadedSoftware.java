/*
 * Room entity for the downloaded_software table, one row per software id, recording where a
 * package file is stored along with its version, target model, link and approval state.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "downloaded_software")
public class DownloadedSoftware {

    /**
     * software_id is the primary key; the insert adapter uses INSERT OR REPLACE, so saving an
     * existing id overwrites that row.
     */
    @ColumnInfo(name = "software_id")
    @PrimaryKey
    @NonNull
    String softwareId;

    @ColumnInfo(name = "file_path")
    String filePath;

    @ColumnInfo(name = "semver")
    String semver;

    @ColumnInfo(name = "device_model")
    String deviceModel;

    @ColumnInfo(name = "download_link")
    String downloadLink;

    @ColumnInfo(name = "created_at")
    String createdAt;

    /**
     * Stored as an integer column, 1 for true and 0 for false.
     */
    @ColumnInfo(name = "globally_approved")
    boolean globallyApproved;

    @ColumnInfo(name = "approved_at")
    String approvedAt;

    public DownloadedSoftware(String softwareId, String filePath, String semver, String deviceModel, String downloadLink, String createdAt, boolean globallyApproved, String approvedAt) {
        this.softwareId = softwareId;
        this.filePath = filePath;
        this.semver = semver;
        this.deviceModel = deviceModel;
        this.downloadLink = downloadLink;
        this.createdAt = createdAt;
        this.globallyApproved = globallyApproved;
        this.approvedAt = approvedAt;
    }

    @Override
    public String toString() {
        // filePath is left out of this text.
        return "DownloadedSoftware{" +
                "softwareId='" + softwareId + '\'' +
                ", semver='" + semver + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", downloadLink='" + downloadLink + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", globallyApproved=" + globallyApproved +
                ", approvedAt='" + approvedAt + '\'' +
                '}';
    }
}
