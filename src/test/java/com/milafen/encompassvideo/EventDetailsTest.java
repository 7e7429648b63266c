/*
 * Checks event details and playback. A tap on the harsh-brake group of the dashboard summary opens
 * the details fragment listing that type's events in range. Each row's play button starts
 * EventVideoActivity with a file path or an http URL. Close returns to the single-task dashboard
 * with its counts, and the player shows a no-video message and finishes when an event has no video
 * or its file is gone. Started activities are only recorded by Robolectric, so the test reads them
 * from the shadow application and builds them itself.
 */
package com.milafen.encompassvideo;

import static com.milafen.encompassvideo.testutil.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.milafen.encompassvideo.Data.Entity.VideoEvent;
import com.milafen.encompassvideo.Data.Repository.VideoEventRepository;
import com.milafen.encompassvideo.Utility.Enums;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Tapping an event type on the dashboard lists its events in range; an event's video plays, from a file or over http. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() { stopBackend(); }

    @Test
    public void aTypesEventsAreListedAndTheirVideosPlay() throws IOException, PackageManager.NameNotFoundException {
        MainActivity a = startSignedIn();
        File video = new File(ctx.getExternalFilesDir("dalladex"), "event-1.mp4");
        // Four bytes are enough for the file to exist; the player is checked only for the path it
        // is given.
        try (FileOutputStream out = new FileOutputStream(video)) { out.write(new byte[]{0, 0, 0, 24}); }
        String stream = "http://127.0.0.1:18080/files/event-2.mp4";
        int brake = Enums.VideoEventType.HarshDrivingEvent.value;
        VideoEventRepository events = new VideoEventRepository(ctx);
        // Four events are harsh-brake: three inside the default range (1, 2 and 3 days ago) and
        // one 20 days ago outside it; the tailgating one is another type, so the list holds 3 rows
        // and the count stays 3.
        events.saveVideoEvent(event(brake, 1, video.getPath()));
        events.saveVideoEvent(event(brake, 2, stream));
        events.saveVideoEvent(event(brake, 3, null));
        events.saveVideoEvent(event(brake, 20, stream));
        events.saveVideoEvent(event(Enums.VideoEventType.TailgatingEvent.value, 1, stream));

        VideoEventsSummaryFragment summary = (VideoEventsSummaryFragment) a.getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment_events);
        summary.vgHarshBrake.performClick();
        assertTrue(waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("Event Details") != null));
        EventDetailsFragment details = (EventDetailsFragment) a.getSupportFragmentManager().findFragmentByTag("Event Details");
        assertEquals(ctx.getString(R.string.event_type_harsh_brake), details.lblEventTypeText.getText().toString());
        RecyclerView list = details.recyclerView;
        // Rows are bound asynchronously, so the child count is polled.
        assertTrue(waitFor(() -> list.getChildCount() == 3));
        // Rows run newest first, so row 2 is the 3-day event without a video; its play button is
        // hidden but keeps its space.
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.btnEventPlayVideo).getVisibility());

        // The video view's shadow records what the player was given: a path for the file event and
        // a URI string for the streamed one.
        assertEquals(video.getPath(), shadowOf(play(list, 0).videoEvent).getVideoPath());
        EventVideoActivity player = play(list, 1);
        assertEquals(stream, shadowOf(player.videoEvent).getVideoURIString());

        // Close brings the running dashboard back (MainActivity is single-task, so Android hands
        // the intent to it instead of creating another), with its counts; Back then leaves the app.
        player.findViewById(R.id.btnClose).performClick();
        assertTrue(player.isFinishing());
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, ctx.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        assertEquals(View.VISIBLE, a.findViewById(R.id.pnlDashboardContent).getVisibility());
        assertEquals("3", summary.txtHarshBrakeCount.getText().toString());
        a.onBackPressed();
        // Back on the dashboard leaves the app, recorded as a started intent with the HOME
        // category.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void anEventWithoutVideoShowsTheNoVideoMessage() {
        // No video at all, then a video file that is gone from the phone.
        for (String videoUri : new String[]{null, new File(ctx.getCacheDir(), "gone.mp4").getPath()}) {
            // Clearing the previous pass's dialog makes the wait below see only the new one.
            ShadowDialog.reset();
            Intent intent = new Intent(ctx, EventVideoActivity.class).putExtra("eventTypeText", "Speeding").putExtra("eventTimeLocal", "1/2/21 9:00 AM").putExtra("videoUri", videoUri);
            // The player is launched directly with its three extras, skipping the list.
            EventVideoActivity player = Robolectric.buildActivity(EventVideoActivity.class, intent).setup().get();
            assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(ctx.getString(R.string.video_playback_no_video), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // OK on the message must finish the player.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(waitFor(player::isFinishing));
        }
    }

    private static VideoEvent event(int type, int daysAgo, String videoUri) {
        VideoEvent e = new VideoEvent();
        e.driverId = EMPLOYEE_CODE;
        e.tripId = "trip-1";
        e.eventType = type;
        e.eventVideoUri = videoUri;
        // Times are set relative to now in UTC, so daysAgo places each event inside or outside the
        // last-7-days range.
        e.eventDateTimeUtc = DateTime.now(DateTimeZone.UTC).minusDays(daysAgo);
        return e;
    }

    private EventVideoActivity play(RecyclerView list, int row) {
        list.getChildAt(row).findViewById(R.id.btnEventPlayVideo).performClick();
        // The recorded intent is used to build and set up the player, since Robolectric does not
        // run the start itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EventVideoActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(EventVideoActivity.class, started).setup().get();
    }
}
