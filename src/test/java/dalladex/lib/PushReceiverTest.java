/*
 * Checks that upload-request pushes for trip videos become stored DVR requests and are each
 * answered FINISHED once their videos upload. The test sends three pushes: one lacking trip id and
 * times, and two complete ones. It waits for two local broadcasts on the DVR notify action, then
 * reads the pending requests. For each request it broadcasts an upload completion by file name and
 * runs started services until the backend holds one FINISHED reply per complete push.
 */
package dalladex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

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
        // One count per complete push; the receiver listens on the SDK's own local broadcaster,
        // not the system one.
        CountDownLatch notified = new CountDownLatch(2);
        LMLocalBroadcast.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { notified.countDown(); }
        }, new IntentFilter("action_smartcam_dvr_notify"));

        // This push has no trip id or times; the later check for exactly two pending requests
        // shows it is not stored.
        new PushReceiver().onReceive(ctx, new Intent().putExtra("class", "uploadRequest").putExtra("object", "tripVideo")
                .putExtra("notificationId", "n-2"));
        // Two valid requests, one right after the other: each is kept and answered on its own.
        new PushReceiver().onReceive(ctx, tripVideoPush("n-1", "trip-1", "2024-05-01T10:00:00.000Z", "2024-05-01T10:00:30.000Z"));
        new PushReceiver().onReceive(ctx, tripVideoPush("n-3", "trip-3", "2024-05-01T11:00:00.000Z", "2024-05-01T11:00:10.000Z"));

        // await returns false after 10 s, which fails the test.
        assertTrue(notified.await(10, TimeUnit.SECONDS));
        DVRRequest[] pending = Executors.newSingleThreadExecutor().submit(
                () -> AppDatabase.getDataAccessObject(ctx).getPendingDvrRequests(Long.MAX_VALUE)).get();
        assertEquals(2, pending.length);
        // The order of the pending requests is not assumed; n-1's request is picked by id.
        DVRRequest first = "n-1".equals(pending[0].notificationId) ? pending[0] : pending[1];
        assertEquals("trip-1", first.tripId);
        // n-1's window is 30 s long, so the stored times differ by 30000 ms.
        assertEquals(30000, first.endTime - first.startTime);
        assertTrue(first.fileName.startsWith("dvrRequest_"));

        // The videos are uploaded: the requests' handler service, started on LMService, answers the server.
        for (DVRRequest request : pending) {
            // A synchronous broadcast per file name with result 1, as an upload completion would
            // send.
            LMLocalBroadcast.getInstance(ctx).sendBroadcastSync(new Intent("file_upload_complete")
                    .putExtra("extra_video_filename", request.fileName).putExtra("UPLOAD_RESULT", 1));
        }
        SdkTestSupport.waitFor(() -> {
            // Each pass starts the next service the SDK asked for, so its queued work can reply to
            // the backend.
            SdkTestSupport.runStartedService(RuntimeEnvironment.getApplication());
            return finished(backend, "n-1") + finished(backend, "n-3") >= 2;
        });
        // Exactly one reply each: no request is answered twice.
        assertEquals(1, finished(backend, "n-1"));
        assertEquals(1, finished(backend, "n-3"));
        backend.stop();
    }

    private static Intent tripVideoPush(String notificationId, String tripId, String start, String end) {
        return new Intent().putExtra("class", "uploadRequest").putExtra("object", "tripVideo")
                .putExtra("notificationId", notificationId).putExtra("tripId", tripId)
                .putExtra("startTimeUTC", start).putExtra("endTimeUTC", end);
    }

    /**
     * Counts the backend's replies with this notification id and status FINISHED.
     */
    private static long finished(Backend backend, String notificationId) {
        return backend.notificationReplies().stream().filter(r -> r.get("notificationId").getAsString().equals(notificationId)
                && r.get("status").getAsString().equals("FINISHED")).count();
    }
}
