/*
 * Declares the Room database over eight entity tables at schema version 13 and hands out one
 * shared instance per process. getInstance builds that instance lazily with double-checked locking
 * on the class, and createDatabase sets truncate journaling, a creation log callback and the
 * migration list before building it. Callers then reach each table through the abstract DAO
 * accessors on that instance. dispose closes the shared instance and clears the field, so a later
 * getInstance opens a fresh database, while any caller still holding the old reference has a
 * closed one.
 */
package com.milafen.encompassvideo.Data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.milafen.encompassvideo.Data.Dao.CompanyDao;
import com.milafen.encompassvideo.Data.Dao.EmployeeRuleDao;
import com.milafen.encompassvideo.Data.Dao.UnitDao;
import com.milafen.encompassvideo.Data.Dao.UserDao;
import com.milafen.encompassvideo.Data.Dao.UserDataSyncDao;
import com.milafen.encompassvideo.Data.Dao.VideoEventDao;
import com.milafen.encompassvideo.Data.Dao.VideoSettingsDao;
import com.milafen.encompassvideo.Data.Dao.VideoTripDao;
import com.milafen.encompassvideo.Data.Entity.Company;
import com.milafen.encompassvideo.Data.Entity.EmployeeRule;
import com.milafen.encompassvideo.Data.Entity.Unit;
import com.milafen.encompassvideo.Data.Entity.User;
import com.milafen.encompassvideo.Data.Entity.UserDataSync;
import com.milafen.encompassvideo.Data.Entity.VideoEvent;
import com.milafen.encompassvideo.Data.Entity.VideoSettings;
import com.milafen.encompassvideo.Data.Entity.VideoTrip;
import com.milafen.encompassvideo.Data.Migration.DatabaseMigrations;
import com.milafen.encompassvideo.Utility.Log;

/**
 * Raising version needs a migration path in DatabaseMigrations.MIGRATION_LIST that reaches the new
 * number, because no destructive fallback is configured and Room will not open the file without
 * one.
 */
@Database(entities = {
        Company.class,
        EmployeeRule.class,
        User.class,
        Unit.class,
        VideoSettings.class,
        VideoEvent.class,
        VideoTrip.class,
        UserDataSync.class},
        version = 13, exportSchema = true)

public abstract class AppDatabase extends RoomDatabase {
    private final static String LOGGER_TAG = "[AppDatabase]";
    public static final String DATABASE_NAME = "encompassvideo.db";
    // Volatile so that a thread skipping the lock in getInstance sees a fully built instance
    // rather than a partly published reference.
    private volatile static AppDatabase singleton;

    public abstract CompanyDao companyDao();
    public abstract EmployeeRuleDao employeeRuleDao();
    public abstract UserDao userDao();
    public abstract UserDataSyncDao userDataSyncDao();
    public abstract UnitDao unitDao();
    public abstract VideoSettingsDao settingsDao();
    public abstract VideoTripDao videoTripDao();
    public abstract VideoEventDao videoEventDao();

    // Returns null when the first call gets a null context, and also when createDatabase fails.
    // That null is stored, so the next call tries again. Once an instance exists, the context
    // argument is ignored.
    public static AppDatabase getInstance(final Context context) {
        if (singleton == null) {
            if (context == null) {
                Log.e(LOGGER_TAG, "Attempt to open database, but context is null");
                return null;
            }
            synchronized (AppDatabase.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building a database.
                if (singleton == null) {
                    singleton = createDatabase(context);
                }
            }
        }
        return singleton;
    }

    private static AppDatabase createDatabase(Context context) {
        AppDatabase database = null;
        try {
            // build() does not open the file, so schema or migration errors show up on the first
            // DAO call rather than in this catch. TRUNCATE keeps a rollback journal instead of
            // write-ahead logging.
            database = Room.databaseBuilder(
                    context,
                    AppDatabase.class,
                    DATABASE_NAME)
                    .setJournalMode(JournalMode.TRUNCATE)
                    .addCallback(new Callback() {
                        @Override
                        public void onCreate(@NonNull SupportSQLiteDatabase db) {
                            super.onCreate(db);
                            Log.d(LOGGER_TAG, "Initial database creation ");
                        }
                    })
                    .addMigrations(DatabaseMigrations.MIGRATION_LIST)
                    .build();
        }
        catch(Exception ex) {
            Log.e(LOGGER_TAG, "Error occurred creating the database", ex);
        }
        return database;
    }

    // After close the instance cannot serve queries; dispose also clears the shared field so it is
    // not handed out again.
    public void teardown(Context context) {
        Log.d(context, LOGGER_TAG, "Teardown");
        close();
    }

    // Closes and drops the cached instance so the next getInstance builds a new one.
    public static void dispose(Context context) {
        Log.d(context, LOGGER_TAG, "dispose");
        if (singleton != null) {
            singleton.teardown(context);
            singleton = null;
        }
    }
}
