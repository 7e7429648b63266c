/*
 * SQLiteOpenHelper that never creates tables itself and only upgrades an existing event table in
 * version steps. The create statements and table names passed to the constructor are stored in
 * fields. onUpgrade runs each step whose version is newer than the stored one, so a database
 * opened from version 1 receives every column added up to version 4.
 */
package dalladex.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class TripDBHelper extends SQLiteOpenHelper {
    private int DATABASE_VERSION = 0;
    private String DATABASE_NAME = "0";
    private final String tripTableName;
    private final String eventTableName;
    private final String mergedTableName;
    private final String tempTableName;
    private final String mTripTableCreateStr;
    private final String mEventTableCreateStr;
    private final String mMergedTableCreateStr;
    private final String mTempTableCreateStr;

    TripDBHelper(Context context,
                 String tableName,
                 String databaseName,
                 int version,
                 String tripTableCreateStr,
                 String eventTableCreateStr,
                 String mergedTableCreateStr,
                 String tempTableCreateStr,
                 String tripTable,
                 String eventTable,
                 String tempTable,
                 String mergedTable) {

        // The framework gets tableName as the database name. databaseName is only kept in
        // DATABASE_NAME.
        super(context, tableName, null, version);
        this.DATABASE_VERSION = version;
        this.DATABASE_NAME = databaseName;

        this.mTripTableCreateStr = tripTableCreateStr;
        this.mEventTableCreateStr = eventTableCreateStr;
        this.mMergedTableCreateStr = mergedTableCreateStr;
        this.mTempTableCreateStr = tempTableCreateStr;
        this.tripTableName = tripTable;
        this.eventTableName = eventTable;
        this.mergedTableName = mergedTable;
        this.tempTableName = tempTable;
    }

    /**
     * Left empty, so a newly created database gets no tables from this helper.
     */
    public void onCreate(SQLiteDatabase db) {}

    /**
     * The checks use "<" and are not exclusive, so the steps add up. Example: oldVersion 2 runs
     * the version 3 and version 4 blocks, in that order. ADD COLUMN fails if the column already
     * exists, so each step must run only once per database.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE " + eventTableName + " ADD COLUMN cam_serial_num TEXT DEFAULT 0;");
        }

        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE " + eventTableName + " ADD COLUMN event_external_str_info TEXT DEFAULT '';");
        }

        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE " + eventTableName + " ADD COLUMN mp4Stats TEXT DEFAULT NULL;");
            db.execSQL("ALTER TABLE " + eventTableName + " ADD COLUMN s3UploadStats TEXT DEFAULT NULL;");
            db.execSQL("ALTER TABLE " + eventTableName + " ADD COLUMN tripUploadStats TEXT DEFAULT NULL;");
        }
    }
}
