/*
 * Checks the Room database singleton. A fresh database opens at schema version 13, dispose closes
 * the cached instance, and a file rolled back by hand to version 9 is migrated to 13 with its rows
 * kept. Every DAO call goes through offMain on a worker thread. After each test the database is
 * closed and the cached instance dropped, so the next getInstance opens the file again.
 */
package com.milafen.encompassvideo.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import org.robolectric.RuntimeEnvironment;

import com.milafen.encompassvideo.Data.Entity.VideoEvent;
import com.milafen.encompassvideo.Data.Entity.VideoTrip;
import com.milafen.encompassvideo.Utility.Enums;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        // Closing first releases the file; dispose then drops the cached instance, so the next
        // getInstance reopens it from disk.
        AppDatabase.getInstance(ctx).close();
        AppDatabase.dispose(ctx);
    }

    // Room refuses DAO calls on the main thread, which is the test thread here.
    private static <T> T offMain(Callable<T> call) throws Exception {
        // A new single-thread executor per call; get() blocks until the DAO call returns and
        // rethrows any failure wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    private int insertAnomalyEvent() throws Exception {
        VideoEvent event = new VideoEvent();
        event.companyId = "c1";
        event.eventType = Enums.VideoEventType.AnomalyEvent.value;
        // insertEvent returns the row id as a long; the cast to int suits the small ids of a fresh
        // database.
        return offMain(() -> (int) AppDatabase.getInstance(ctx).videoEventDao().insertEvent(event));
    }

    @Test
    public void opensAtVersion13() throws Exception {
        int id = insertAnomalyEvent();
        assertEquals(13, AppDatabase.getInstance(ctx).getOpenHelper().getReadableDatabase().getVersion());
        assertEquals(-42, offMain(() -> AppDatabase.getInstance(ctx).videoEventDao().getEventById(id)).eventType);
        // dispose closes the cached database before it drops it.
        AppDatabase opened = AppDatabase.getInstance(ctx);
        AppDatabase.dispose(ctx);
        assertFalse(opened.isOpen());
    }

    @Test
    public void version9FileIsMigratedTo13() throws Exception {
        int id = insertAnomalyEvent();
        // Back to the version 9 schema: no trips, no sync history, no critical flag on events.
        SupportSQLiteDatabase db = AppDatabase.getInstance(ctx).getOpenHelper().getWritableDatabase();
        // Dropping both tables and the column and setting the version to 9 makes the file look
        // like version 9, so reopening must run the migrations.
        db.execSQL("DROP TABLE VideoTrip");
        db.execSQL("DROP TABLE UserDataSync");
        db.execSQL("ALTER TABLE VideoEvent DROP COLUMN isCritical");
        db.setVersion(9);
        // Closing and disposing forces the next getInstance to reopen the file, which triggers the
        // migration from 9 to 13.
        closeDatabase();

        assertEquals(13, AppDatabase.getInstance(ctx).getOpenHelper().getReadableDatabase().getVersion());
        // The old event survives, and isCritical, added back by the migration, reads false.
        assertFalse(offMain(() -> AppDatabase.getInstance(ctx).videoEventDao().getEventById(id)).isCritical);
        VideoTrip trip = new VideoTrip();
        trip.tripId = "t1";
        // upsertTrip returns nothing, so the lambda returns null to fit Callable.
        offMain(() -> { AppDatabase.getInstance(ctx).videoTripDao().upsertTrip(trip); return null; });
        assertEquals("t1", offMain(() -> AppDatabase.getInstance(ctx).videoTripDao().getTripByTripId("t1")).tripId);
    }
}
