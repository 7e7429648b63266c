/*
 * Holder that maps a Room column named trip_id onto tripId, with no table of its own.
 */
package dalladex.lib;

import androidx.room.ColumnInfo;

public class UploadStatsData {

    @ColumnInfo(name = "trip_id")
    String tripId;
}
