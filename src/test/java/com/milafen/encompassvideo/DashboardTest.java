/*
 * Checks the dashboard's per-type event counts. Events for the signed-in driver and for another
 * driver are saved through the repository, and the summary fragment's counters are read. The start
 * and end labels are then changed through the date-picker fragment. Only the driver's own events
 * inside the range count, and an end date before the start is rejected with a dialog that leaves
 * the counts unchanged. tearDown stops the stub backend.
 */
package com.milafen.encompassvideo;

import static com.milafen.encompassvideo.testutil.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.milafen.encompassvideo.Data.Entity.VideoEvent;
import com.milafen.encompassvideo.Data.Repository.VideoEventRepository;
import com.milafen.encompassvideo.Utility.Enums;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The dashboard's per-type counts of the driver's events in the chosen range (last 7 days at first). */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Midnight today in the default zone; event times are built from it, so range edges fall on
     * whole days.
     */
    private final DateTime today = DateTime.now().withTimeAtStartOfDay();

    @After
    public void tearDown() { stopBackend(); }

    @Test
    public void countsTheDriversEventsPerTypeInTheRangeThePickersSet() {
        MainActivity a = startSignedIn();
        VideoEventRepository events = new VideoEventRepository(ctx);
        int brake = Enums.VideoEventType.HarshDrivingEvent.value, speeding = Enums.VideoEventType.PostedSpeedLimitExceededEvent.value;
        // With the range starting seven days ago, the brake events 1 day ago and one second after
        // that start day count, while the one 10 days ago does not, so harsh-brake shows 2; the
        // E9999 event belongs to another driver and never counts.
        events.saveVideoEvent(event(EMPLOYEE_CODE, brake, today.minusDays(1).plusHours(9)));
        events.saveVideoEvent(event(EMPLOYEE_CODE, brake, today.minusDays(7).plusSeconds(1)));
        events.saveVideoEvent(event(EMPLOYEE_CODE, brake, today.minusDays(10).plusHours(12)));
        events.saveVideoEvent(event(EMPLOYEE_CODE, speeding, DateTime.now()));
        events.saveVideoEvent(event("E9999", brake, today.minusDays(1)));

        VideoEventsSummaryFragment summary = (VideoEventsSummaryFragment) a.getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment_events);
        assertEquals(format(today.minusDays(7)), a.lblDateRangeStart.getText().toString());
        // Counts load asynchronously, so the first one is polled and the others are read once it
        // has passed.
        assertTrue(waitFor(() -> "2".equals(text(summary.txtHarshBrakeCount))));
        assertEquals("1", text(summary.txtSpeedingCount));
        assertEquals("0", text(summary.txtTailgatingCount));

        // Moving the start 12 days back takes in the brake event from 10 days ago, so the count
        // goes from 2 to 3.
        pick(a, a.lblDateRangeStart, today.minusDays(12));
        assertEquals(format(today.minusDays(12)), a.lblDateRangeStart.getText().toString());
        assertTrue(waitFor(() -> "3".equals(text(summary.txtHarshBrakeCount))));

        // an end before the start is refused with its message
        String end = a.lblDateRangeEnd.getText().toString();
        // 13 days ago is before the 12-day start, so the end label keeps its old text.
        pick(a, a.lblDateRangeEnd, today.minusDays(13));
        assertEquals(end, a.lblDateRangeEnd.getText().toString());
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(ctx.getString(R.string.dashboard_invalid_dateRange),
                text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
        // The refused end leaves the range, and so the count, at 3.
        assertEquals("3", text(summary.txtHarshBrakeCount));
    }

    private static VideoEvent event(String driverId, int type, DateTime at) {
        VideoEvent e = new VideoEvent();
        e.driverId = driverId;
        e.tripId = "trip-" + at.getMillis();
        e.eventType = type;
        e.eventDateTimeUtc = at.withZone(DateTimeZone.UTC);
        return e;
    }

    private static void pick(MainActivity a, TextView label, DateTime date) {
        label.performClick();
        // Both labels are looked up under the same fragment tag.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("startDatePicker") != null);
        DatePickerDialog picker = (DatePickerDialog) ((DatePickerFragment) a.getSupportFragmentManager().findFragmentByTag("startDatePicker")).getDialog();
        // DatePickerDialog months are 0-based while Joda's start at 1, so March (3) is passed as
        // 2.
        picker.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the fragment to go makes sure the pick has been handled before the caller
        // reads the labels.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("startDatePicker") == null);
    }

    /**
     * Same MM/dd/yyyy text form the labels show, since the asserts compare text.
     */
    private static String format(DateTime d) { return d.toString("MM/dd/yyyy"); }

    private static String text(Object view) { return ((TextView) view).getText().toString(); }
}
