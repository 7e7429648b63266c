/*
 * Writes argument 1 to net_id on wifi_access_points rows matching both ssid (argument 2) and
 * password (argument 3).
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class UpdateWifiAccessPointNetIdStatement extends SharedSQLiteStatement {
    UpdateWifiAccessPointNetIdStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "update wifi_access_points set net_id = ? where ssid = ? and password = ?";
        return _query;
    }
}
