/*
 * Room entity and JSON-creatable value for one route file of a trip, keyed by trip id plus file
 * index.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Objects;

/**
 * Two files of the same trip may share a name but never an index.
 */
@Entity(tableName = "route_file_info", primaryKeys = {"trip_id", "file_index"})
public class RouteFileInfo {
    @NonNull
    @ColumnInfo(name = "trip_id")
    String tripId;
    @ColumnInfo(name = "file_index")
    int index;
    @NonNull
    @ColumnInfo
    String name;
    long timestamp;
    boolean uploaded;

    // Room ignores this constructor and uses the no-arg one; timestamp and uploaded start at 0 and
    // false.
    @Ignore
    RouteFileInfo(String tripId, String name, int index)  {
        this.tripId = tripId;
        this.name = name;
        this.index = index;
    }

    @JsonCreator
    RouteFileInfo() {}

    // Compares all five fields, so two entries with the same key but different upload state are
    // not equal.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RouteFileInfo)) return false;
        RouteFileInfo fileInfo = (RouteFileInfo) o;
        return index == fileInfo.index &&
                timestamp == fileInfo.timestamp &&
                uploaded == fileInfo.uploaded &&
                tripId.equals(fileInfo.tripId) &&
                name.equals(fileInfo.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, which keeps the two consistent.
        return Objects.hash(tripId, name, index, timestamp, uploaded);
    }
}
