/*
 * Exercises DriverMonitor's entry points on Robolectric's application. The first test shows
 * initialize rejecting an empty key and region 5, and initiateDataTransfer throwing until a valid
 * initialize has run. It then shows that a valid call stores the key id, key and region in
 * PrefsStore. The second test stores a file record with upload off, calls uploadFiles with its
 * name, waits for SDK work, and reads the record back with its upload flag set.
 */
package dalladex.lib;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DriverMonitorTest {

    @Test
    public void initializeRefusesEmptyKeyAndBadRegionThenAcceptsKeys() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // An empty key string is refused.
        assertThrows(RuntimeException.class, () -> DriverMonitor.initialize(app, "key-id-1", "", 1, null));
        // Region 5 is refused, while region 1 is accepted below.
        assertThrows(RuntimeException.class, () -> DriverMonitor.initialize(app, "key-id-1", "s3cret", 5, null));
        // Before any accepted initialize in this test, initiateDataTransfer throws.
        assertThrows(RuntimeException.class, () -> DriverMonitor.initiateDataTransfer(app));

        DriverMonitor.initialize(app, "key-id-1", "s3cret", 1, null);
        assertEquals("key-id-1", PrefsStore.getUsername(app));
        assertEquals("s3cret", PrefsStore.getPassword(app));
        assertEquals(1, PrefsStore.getRegionId(app));
        // After a valid initialize, the same call must not throw.
        DriverMonitor.initiateDataTransfer(app);
    }

    @Test
    public void uploadFilesQueuesTheNamedFileForUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // A null notification provider is accepted here.
        DriverMonitor.initialize(app, "key-id-1", "s3cret", 1, null);
        LMFileInfo file = new LMFileInfo.Builder(app).setFile("event_7.mp4", "video/mp4", "eventVideos").setUpload(false).build();
        // The insert runs on another thread and is joined with get(), so the record exists before
        // uploadFiles looks it up.
        Executors.newSingleThreadExecutor().submit(() -> AppDatabase.getLMFileDao(app).insertFileInfos(new LMFileInfo[]{file})).get();

        DriverMonitor.uploadFiles(app, new String[]{"event_7.mp4"});
        // Without this wait, the read below could run before the SDK has set the flag.
        SdkTestSupport.awaitSdkWork();
        assertTrue(Executors.newSingleThreadExecutor().submit(() -> AppDatabase.getLMFileDao(app).getFileByName("event_7.mp4")).get().upload);
    }
}
