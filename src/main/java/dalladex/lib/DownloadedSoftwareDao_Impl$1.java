/*
 * Room insertion adapter that writes a DownloadedSoftware into downloaded_software, replacing any
 * row with the same software_id. bind fills the eight placeholders in the column order of
 * createQuery, not in the field order of the entity.
 */
package dalladex.lib;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class DownloadedSoftwareDao_Impl$1 extends EntityInsertionAdapter<DownloadedSoftware> {

    DownloadedSoftwareDao_Impl$1(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // Placeholder positions are 1 software_id, 2 semver, 3 device_model, 4 download_link, 5
        // created_at, 6 globally_approved, 7 approved_at and 8 file_path; bind must keep this
        // numbering.
        return "INSERT OR REPLACE INTO `downloaded_software` (`software_id`,`semver`,`device_model`,`download_link`,`created_at`,`globally_approved`,`approved_at`,`file_path`) VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, DownloadedSoftware downloadedSoftware) {
        // Each string field binds SQL NULL when it is null instead of failing, and softwareId is
        // handled the same way.
        if (downloadedSoftware.softwareId == null) {
            supportSQLiteStatement.bindNull(1);
        } else {
            supportSQLiteStatement.bindString(1, downloadedSoftware.softwareId);
        }
        if (downloadedSoftware.semver == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, downloadedSoftware.semver);
        }
        if (downloadedSoftware.deviceModel == null) {
            supportSQLiteStatement.bindNull(3);
        } else {
            supportSQLiteStatement.bindString(3, downloadedSoftware.deviceModel);
        }
        if (downloadedSoftware.downloadLink == null) {
            supportSQLiteStatement.bindNull(4);
        } else {
            supportSQLiteStatement.bindString(4, downloadedSoftware.downloadLink);
        }
        if (downloadedSoftware.createdAt == null) {
            supportSQLiteStatement.bindNull(5);
        } else {
            supportSQLiteStatement.bindString(5, downloadedSoftware.createdAt);
        }
        // The boolean has no null case and goes in as 1 or 0.
        supportSQLiteStatement.bindLong(6, downloadedSoftware.globallyApproved ? 1 : 0);
        if (downloadedSoftware.approvedAt == null) {
            supportSQLiteStatement.bindNull(7);
        } else {
            supportSQLiteStatement.bindString(7, downloadedSoftware.approvedAt);
        }
        // file_path comes last, at position 8, even though the entity declares it second.
        if (downloadedSoftware.filePath == null) {
            supportSQLiteStatement.bindNull(8);
        } else {
            supportSQLiteStatement.bindString(8, downloadedSoftware.filePath);
        }
    }
}
