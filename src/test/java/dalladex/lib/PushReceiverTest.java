package dalladex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void uploadRequestPushMakesDvrRequestThatIsAnswered() throws Exception {
        Backend backend = SdkTestSupport.startBackendAndInitialize(RuntimeEnvironment.getApplication(), "push-key", "push-secret");
        CountDownLatch notified = new CountDownLatch(1);
        LMLocalBroadcast.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { notified.countDown(); }
        }, new IntentFilter("action_smartcam_dvr_notify"));

        Intent push = new Intent().putExtra("class", "uploadRequest").putExtra("object", "tripVideo")
                .putExtra("notificationId", "n-1").putExtra("tripId", "trip-1")
                .putExtra("startTimeUTC", "2024-05-01T10:00:00.000Z").putExtra("endTimeUTC", "2024-05-01T10:00:30.000Z");
        new PushReceiver().onReceive(ctx, new Intent().putExtra("class", "uploadRequest").putExtra("object", "tripVideo")
                .putExtra("notificationId", "n-2"));
        new PushReceiver().onReceive(ctx, push);

        assertTrue(notified.await(10, TimeUnit.SECONDS));
        DVRRequest[] pending = Executors.newSingleThreadExecutor().submit(
                () -> AppDatabase.getDataAccessObject(ctx).getPendingDvrRequests(Long.MAX_VALUE)).get();
        assertEquals(1, pending.length);
        assertEquals("n-1", pending[0].notificationId);
        assertEquals("trip-1", pending[0].tripId);
        assertEquals(30000, pending[0].endTime - pending[0].startTime);
        assertTrue(pending[0].fileName.startsWith("dvrRequest_"));

        // The video is uploaded: the request's handler service, started on LMService, answers the server.
        LMLocalBroadcast.getInstance(ctx).sendBroadcastSync(new Intent("file_upload_complete")
                .putExtra("extra_video_filename", pending[0].fileName).putExtra("UPLOAD_RESULT", 1));
        for (int i = 0; i < 200 && !backend.notificationReplies().toString().contains("FINISHED"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SdkTestSupport.runStartedService(RuntimeEnvironment.getApplication());
            Thread.sleep(50);
        }
        assertTrue(backend.notificationReplies().stream().anyMatch(r ->
                r.get("notificationId").getAsString().equals("n-1") && r.get("status").getAsString().equals("FINISHED")));
        backend.stop();
    }
}
