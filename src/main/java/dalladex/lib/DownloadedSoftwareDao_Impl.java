/*
 * Concrete DAO tied to one RoomDatabase; its constructor builds the insert adapter and delete
 * statement for that database.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;

public final class DownloadedSoftwareDao_Impl extends DownloadedSoftwareDao {

    public DownloadedSoftwareDao_Impl(RoomDatabase __db) {
        new DownloadedSoftwareDao_Impl$1(__db);
        new DownloadedSoftwareDao_Impl$2(__db);
    }

}
