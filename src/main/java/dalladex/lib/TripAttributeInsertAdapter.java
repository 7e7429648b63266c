/*
 * Writes TripAttribute entities into trip_att with INSERT OR REPLACE, so a row conflicting on a
 * uniqueness constraint replaces the stored one. bind fills seven placeholders in createQuery's
 * column order, turning null strings into SQL NULL.
 */
package dalladex.lib;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class TripAttributeInsertAdapter extends EntityInsertionAdapter<TripAttribute> {
    TripAttributeInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `trip_att` (`trip_id`,`name`,`count`,`value`,`type`,`uploaded`,`timestamp`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, final TripAttribute value) {
        if (value.tripId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, value.tripId);
        }
        if (value.name == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, value.name);
        }
        // the count column holds the attribute index
        statement.bindLong(3, value.index);
        if (value.value == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, value.value);
        }
        statement.bindLong(5, value.type);
        final int _tmp;
        // uploaded is stored as 1 or 0; the two MarkTripAttributeUploaded statements set it to 1
        // by trip_id, name and either count or value.
        _tmp = value.uploaded ? 1 : 0;
        statement.bindLong(6, _tmp);
        statement.bindLong(7, value.timestamp);
    }
}
