/*
 * Room entity for table tile_info, one row per integer tile id, holding the tile's
 * latitude/longitude bounding box, its local file path, its download, last-update and next-update
 * timestamps, and a version number.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "tile_info")
public class LMTileInfo {

    @NonNull @PrimaryKey @ColumnInfo(name = "tile_id") int tileId;
    @ColumnInfo(name = "lat_min") double latMin;
    @ColumnInfo(name = "lon_min") double lonMin;
    @ColumnInfo(name = "lat_max") double latMax;
    @ColumnInfo(name = "lon_max") double lonMax;

    @ColumnInfo(name = "file_path") String filePath;
    @ColumnInfo(name = "download_timestamp") long downloadTimestamp;
    @ColumnInfo(name = "last_update_timestamp") long lastUpdateTimestamp;
    @ColumnInfo(name = "next_update_timestamp") long nextUpdateTimestamp;

    /**
     * New rows start at version 1 unless changed elsewhere.
     */
    @ColumnInfo(name = "version") int version = 1;




    /**
     * Only the id and bounds are set here; filePath stays null and all three timestamps stay 0
     * until assigned.
     */
    public LMTileInfo(int tileId, double latMin, double lonMin, double latMax, double lonMax) {
        this.tileId = tileId;
        this.latMin = latMin;
        this.lonMin = lonMin;
        this.latMax = latMax;
        this.lonMax = lonMax;
    }


    @Override
    public String toString() {
        return "LMTileInfo{" +
                "tileId=" + tileId +
                ", latMin=" + latMin +
                ", lonMin=" + lonMin +
                ", latMax=" + latMax +
                ", lonMax=" + lonMax +
                ", filePath='" + filePath + '\'' +
                ", downloadTimestamp=" + downloadTimestamp +
                ", lastUpdateTimestamp=" + lastUpdateTimestamp +
                ", nextUpdateTimestamp=" + nextUpdateTimestamp +
                ", version=" + version +
                '}';
    }
}
