/*
 * Room DAO that records the files of a trip's route and tracks which have been uploaded.
 */
package dalladex.lib;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public abstract class RouteFileDAO {

    /**
     * With IGNORE, inserting a row whose (trip_id, file_index) key already exists leaves the
     * stored row unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract void insertFileInfo(RouteFileInfo fileInfo);

    @Query("UPDATE route_file_info set uploaded = 1 where trip_id = :tripId AND file_index = :index")
    abstract void markUploaded(String tripId, int index);

    @Query("SELECT * FROM route_file_info WHERE uploaded = 0 AND trip_id = :tripId")
    abstract List<RouteFileInfo> getPendingFilesForTrip(String tripId);

    /**
     * Runs one update per entry, each in its own transaction; an empty list does nothing.
     */
    final void markAllUploaded(List<RouteFileInfo> fileInfos) {
        for (RouteFileInfo fileInfo : fileInfos) {
            markUploaded(fileInfo.tripId, fileInfo.index);
        }
    }
}
