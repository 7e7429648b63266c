/*
 * Inserts or replaces a LMTileInfo row in tile_info, storing a tile id, its latitude and longitude
 * bounds, the file path, three timestamps and a version.
 */
package dalladex.lib;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class LMTileInfoInsertionAdapter extends EntityInsertionAdapter<LMTileInfo> {
    LMTileInfoInsertionAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // With OR REPLACE, saving a tile that conflicts with a stored row on a unique column
        // replaces that row instead of raising a conflict.
        return "INSERT OR REPLACE INTO `tile_info` (`tile_id`,`lat_min`,`lon_min`,`lat_max`,`lon_max`,`file_path`,`download_timestamp`,`last_update_timestamp`,`next_update_timestamp`,`version`) VALUES (?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, LMTileInfo tileInfo) {
        supportSQLiteStatement.bindLong(1, (long) tileInfo.tileId);
        // The four bounds are bound as doubles in the order latMin, lonMin, latMax, lonMax,
        // matching columns 2 to 5.
        supportSQLiteStatement.bindDouble(2, tileInfo.latMin);
        supportSQLiteStatement.bindDouble(3, tileInfo.lonMin);
        supportSQLiteStatement.bindDouble(4, tileInfo.latMax);
        supportSQLiteStatement.bindDouble(5, tileInfo.lonMax);
        // A null filePath is stored as SQL NULL.
        if (tileInfo.filePath == null) {
            supportSQLiteStatement.bindNull(6);
        } else {
            supportSQLiteStatement.bindString(6, tileInfo.filePath);
        }
        supportSQLiteStatement.bindLong(7, tileInfo.downloadTimestamp);
        supportSQLiteStatement.bindLong(8, tileInfo.lastUpdateTimestamp);
        supportSQLiteStatement.bindLong(9, tileInfo.nextUpdateTimestamp);
        supportSQLiteStatement.bindLong(10, (long) tileInfo.version);
    }
}
