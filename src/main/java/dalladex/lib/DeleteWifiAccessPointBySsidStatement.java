/*
 * Deletes wifi_access_points rows whose ssid equals the single bound argument, through a reusable
 * Room statement; every matching row goes.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteWifiAccessPointBySsidStatement extends SharedSQLiteStatement {
    DeleteWifiAccessPointBySsidStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "delete from wifi_access_points where ssid = ?";
        return _query;
    }
}
