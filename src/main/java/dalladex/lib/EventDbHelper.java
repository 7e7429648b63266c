/*
 * SQLiteOpenHelper at schema version 3 for an events table whose name the caller supplies.
 * onCreate creates nothing, so the table must already exist when an upgrade runs. onUpgrade brings
 * older databases up to date by adding columns in two steps, one for below version 2 and one for
 * below version 3. A version 1 database runs both steps in order.
 */
package dalladex.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class EventDbHelper extends SQLiteOpenHelper {
    /**
     * Set to 1 by the constructor; onUpgrade applies migrations only while it is 1.
     */
    private int initialized;
    private String TABLE_EVENTS;

    EventDbHelper(final Context context, final String DATABASE_NAME, final String tableName) {
        // Version 3 makes SQLiteOpenHelper call onUpgrade with the stored version whenever an
        // existing database reports a lower one.
        super(context, DATABASE_NAME, null, 3);
        this.initialized = 0;
        this.TABLE_EVENTS = "0";
        this.initialized = 1;
        // The table name is placed directly into the ALTER statements below.
        this.TABLE_EVENTS = tableName;
    }

    @Override
    public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (this.initialized == 1) {
            // Example: upgrading from 1 adds these 8 columns and then the 11 columns below;
            // upgrading from 2 adds only the 11.
            if (oldVersion < 2) {
                final String alterTable = "ALTER TABLE ";
                final String addUploadNeed = " ADD COLUMN UPLOAD_NEED INTEGER DEFAULT 1;";
                db.execSQL(alterTable + this.TABLE_EVENTS + addUploadNeed);
                db.execSQL(alterTable + this.TABLE_EVENTS + " ADD COLUMN " + "evnt_type" + " TEXT DEFAULT OLD;");
                db.execSQL(alterTable + this.TABLE_EVENTS + " ADD COLUMN " + "evnt_vio_val" + " INTEGER DEFAULT -1;");
                db.execSQL(alterTable + this.TABLE_EVENTS + " ADD COLUMN " + "evnt_val" + " INTEGER DEFAULT -1;");
                db.execSQL(alterTable + this.TABLE_EVENTS + " ADD COLUMN " + "evnt_TS" + " TEXT DEFAULT OLD");
                db.execSQL(alterTable + this.TABLE_EVENTS + " ADD COLUMN " + "evnt_lat" + " FLOAT DEFAULT 0;");
                db.execSQL(alterTable + this.TABLE_EVENTS + " ADD COLUMN " + "evnt_lon" + " FLOAT DEFAULT 0;");
                db.execSQL(alterTable + this.TABLE_EVENTS + " ADD COLUMN " + "evnt_bearing" + " FLOAT DEFAULT 0;");
            }
            // The checks are separate ifs, not else-ifs, so both steps apply when both are due.
            if (oldVersion < 3) {
                final String alterTable = "ALTER TABLE ";
                final String addColumn = " ADD COLUMN ";
                final String textDefault = " TEXT DEFAULT ";
                // SQLiteOpenHelper runs onUpgrade inside a transaction, so if any ALTER throws,
                // the columns added earlier are rolled back with it.
                db.execSQL(alterTable + this.TABLE_EVENTS + addColumn + "bucket_name" + textDefault + "OLD" + ";");
                db.execSQL(alterTable + this.TABLE_EVENTS + addColumn + "event_end_ts" + textDefault + "''" + ";");
                db.execSQL(alterTable + this.TABLE_EVENTS + addColumn + "event_vid_generated" + " INTEGER DEFAULT -1" + ";");
                db.execSQL(alterTable + this.TABLE_EVENTS + addColumn + "evnt_resolution" + " INTEGER DEFAULT 0" + ";");
                db.execSQL(alterTable + this.TABLE_EVENTS + addColumn + "evnt_bitrate" + " INTEGER DEFAULT 1" + ";");
                db.execSQL(alterTable + this.TABLE_EVENTS + addColumn + "evnt_metric" + " INTEGER DEFAULT 0" + ";");
                db.execSQL(alterTable + this.TABLE_EVENTS + addColumn + "evnt_extra_ins" + textDefault + "''" + ";");
                db.execSQL(alterTable + this.TABLE_EVENTS + addColumn + "trip_doc_name" + textDefault + "''" + ";");
                db.execSQL(alterTable + this.TABLE_EVENTS + addColumn + "mp4_attempt_count" + " INTEGER DEFAULT 0" + ";");
                db.execSQL(alterTable + this.TABLE_EVENTS + addColumn + "event_abs_ts" + textDefault + "'0'" + ";");
                db.execSQL(alterTable + this.TABLE_EVENTS + addColumn + "ins_text_time_zone" + textDefault + "'0'" + ";");
            }
        }
    }
}
