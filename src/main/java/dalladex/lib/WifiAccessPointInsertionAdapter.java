/*
 * Stores a WIFIAccessPoint in wifi_access_points as its SSID, password, timestamp and net id.
 */
package dalladex.lib;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class WifiAccessPointInsertionAdapter extends EntityInsertionAdapter<WIFIAccessPoint> {
    WifiAccessPointInsertionAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // OR REPLACE lets a network saved again overwrite the row it conflicts with on a unique
        // column instead of failing.
        return "INSERT OR REPLACE INTO `wifi_access_points` (`ssid`,`password`,`timestamp`,`net_id`) VALUES (?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, WIFIAccessPoint accessPoint) {
        // SSID and password may each be null and are then stored as SQL NULL.
        if (accessPoint.SSID == null) {
            supportSQLiteStatement.bindNull(1);
        } else {
            supportSQLiteStatement.bindString(1, accessPoint.SSID);
        }
        if (accessPoint.password == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, accessPoint.password);
        }
        supportSQLiteStatement.bindLong(3, accessPoint.timestamp);
        // netId is an int widened to long for bindLong.
        supportSQLiteStatement.bindLong(4, (long) accessPoint.netId);
    }
}
