/*
 * Room entity, also read and written by Jackson, that stores one typed key/value attribute of a
 * trip in the trip_att table. A row is keyed by trip id, name and the count column, so one name
 * can hold several values per trip at different indexes. The value is always kept as a string, and
 * the int type code tells a reader how to interpret it. The uploaded flag and the creation
 * timestamp travel with the row and take part in equality.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Objects;

/**
 * Jackson reads and writes the fields directly and ignores any getters and setters, so the field
 * names are the JSON property names.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
                getterVisibility = JsonAutoDetect.Visibility.NONE,
                isGetterVisibility = JsonAutoDetect.Visibility.NONE,
                setterVisibility = JsonAutoDetect.Visibility.NONE)
@Entity(tableName="trip_att", primaryKeys = {"trip_id", "name", "count"})
public class TripAttribute {
    // Codes stored in the type field to say how value should be parsed.
    static final int TYPE_STRING = 0;
    static final int TYPE_INT = 1;
    static final int TYPE_DOUBLE = 2;
    static final int TYPE_ARRAY = 3;
    static final int TYPE_BOOLEAN = 4;
    static final int TYPE_JSON = 5;

    @NonNull
    @ColumnInfo(name="trip_id")
    String tripId;

    @NonNull
    @ColumnInfo
    String name;

    // The Java field is index but the column is "count", and it is part of the primary key.
    // Writing the same trip, name and index again with a REPLACE insert overwrites the earlier
    // row.
    @ColumnInfo(name="count")
    int index;

    @ColumnInfo
    String value;

    @ColumnInfo
    int type;

    // Room still persists fields that have no @ColumnInfo and no @Ignore, using the field name as
    // the column name.
    boolean uploaded;

    long timestamp;

    // Private no-argument constructor that Jackson uses when it deserialises; the fields are then
    // filled directly.
    @JsonCreator
    private TripAttribute() {}

    @Ignore
    TripAttribute(@NonNull String trip, @NonNull String key, String v, int type) {
        this.tripId = trip;
        this.name = key;
        this.value = v;
        this.type = type;
        this.index = 0;
        this.uploaded = false;
        this.timestamp = SystemUtil.getAdjustedTime();
    }

    TripAttribute(@NonNull String trip, @NonNull String k, int kIndex, String v, int type) {
        this.tripId = trip;
        this.name = k;
        this.value = v;
        this.type = type;
        this.index = kIndex;
        this.uploaded = false;
        this.timestamp = SystemUtil.getAdjustedTime();
    }

    public String toString() {
        return "TripAttribute{" +
                "tripId='" + tripId + '\'' +
                ", name='" + name + '\'' +
                ", index=" + index +
                ", value='" + value + '\'' +
                ", type=" + type +
                ", uploaded=" + uploaded +
                ", timestamp=" + timestamp +
                '}';
    }

    // Compares all seven fields, including uploaded and timestamp, so two attributes with the same
    // key and value but created at different times are not equal. tripId and name are dereferenced
    // as @NonNull.
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TripAttribute)) return false;

        TripAttribute attr = (TripAttribute) o;

        if (index != attr.index) return false;
        if (type != attr.type) return false;
        if (uploaded != attr.uploaded) return false;
        if (timestamp != attr.timestamp) return false;
        if (!tripId.equals(attr.tripId)) return false;
        if (!name.equals(attr.name)) return false;
        return Objects.equals(value, attr.value);
    }

    // Hashes the same seven fields that equals compares, which keeps the two consistent.
    public int hashCode() {
        return Objects.hash(tripId, name, index, value, type, uploaded, timestamp);
    }


}
