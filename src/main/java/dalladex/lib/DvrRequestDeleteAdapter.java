/*
 * Deletes DVRRequest entities from dvr_request by their id: createQuery gives the statement and
 * bind fills its single placeholder.
 */
package dalladex.lib;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class DvrRequestDeleteAdapter extends EntityDeletionOrUpdateAdapter<DVRRequest> {
    DvrRequestDeleteAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, final DVRRequest value) {
        // Only id is read; every other field of the entity is ignored when matching.
        statement.bindLong(1, value.id);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `dvr_request` WHERE `id` = ?";
    }
}
