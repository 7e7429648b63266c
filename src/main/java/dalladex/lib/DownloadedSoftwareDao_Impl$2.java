/*
 * Room shared statement that deletes the downloaded_software row whose software_id matches its one
 * placeholder; it is compiled once and reused across calls.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DownloadedSoftwareDao_Impl$2 extends SharedSQLiteStatement {

    DownloadedSoftwareDao_Impl$2(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "delete from downloaded_software where software_id =  ?";
    }
}
