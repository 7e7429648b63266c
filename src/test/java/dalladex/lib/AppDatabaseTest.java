/*
 * Tests the Room database in AppDatabase: a new file opens at version 88 and stores events, and a
 * version-40 file is migrated to 88. Before each test, reflection clears the static instance and
 * the file is deleted, so getInstance and getDataAccessObject open the database from scratch under
 * the external directory. All DAO work runs on a worker thread through offMain.
 */
package dalladex.lib;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDatabaseTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private String path;

    @Before
    public void freshSingleton() throws Exception {
        // The singleton field is private, so reflection closes any open instance before nulling
        // it; otherwise the next test would get a database whose file was deleted.
        Field f = AppDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        if (f.get(null) != null) ((AppDatabase) f.get(null)).close();
        f.set(null, null);
        // The external directory must exist before SQLite can create the file in it.
        new File(SystemUtil.getExternalDir(ctx)).mkdirs();
        path = SystemUtil.getExternalDir(ctx) + File.separator + AppDatabase.DATABASE_NAME;
        ctx.deleteDatabase(path);
    }

    // Room refuses the main thread, and the SDK uses its DAOs from worker threads.
    private static void offMain(Runnable r) throws Exception {
        // get() waits for the task and rethrows a failed assertion from the worker as an
        // ExecutionException, so the test still fails.
        Executors.newSingleThreadExecutor().submit(r).get();
    }

    @Test
    public void opensAtVersion88AndEventRoundTrips() throws Exception {
        offMain(this::eventRoundTrip);
    }

    private void eventRoundTrip() {
        DataAccessObject dao = AppDatabase.getDataAccessObject(ctx);
        // The event counts as pending for "t1" until markEventUploaded marks it, after which the
        // pending list is empty.
        dao.insertEvent(new Event("speeding", "{}", "e1", "dev", 5L, "t1", 3, true, false, 10, false, false));
        Event[] pending = dao.getUnuploadedEvents("t1");
        assertEquals(1, pending.length);
        assertEquals("speeding", pending[0].name);
        assertEquals(3, pending[0].index);
        dao.markEventUploaded("e1", "t1");
        assertEquals(0, dao.getUnuploadedEvents("t1").length);
        // The version is read from the instance the DAO came from.
        assertEquals(88, AppDatabase.getInstance(ctx).getOpenHelper().getReadableDatabase().getVersion());
    }

    @Test
    public void version40FileIsMigratedTo88() throws Exception {
        // A file at 40 with the tables the 27 to 40 step creates.
        SupportSQLiteOpenHelper old = new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(ctx).name(path)
                        .callback(new SupportSQLiteOpenHelper.Callback(40) {
                            // onCreate runs only for a file that does not exist yet, so the new
                            // file is created at version 40 holding just what this migration
                            // builds.
                            public void onCreate(SupportSQLiteDatabase db) { new AppDatabase$19(ctx).migrate(db); }
                            public void onUpgrade(SupportSQLiteDatabase db, int o, int n) { }
                        }).build());
        // Closed so that Room can open the same file and migrate it from 40 to 88.
        old.close();

        offMain(() -> {
            DataAccessObject dao = AppDatabase.getDataAccessObject(ctx);
            assertEquals(88, AppDatabase.getInstance(ctx).getOpenHelper().getReadableDatabase().getVersion());
            // Writing and reading an access point checks that the migrated schema works through
            // the DAO.
            dao.insertAccessPoint(new WIFIAccessPoint("cam", "pw", 7L));
            assertEquals("cam", dao.getAllAccessPoints().get(0).SSID);
        });
    }
}
