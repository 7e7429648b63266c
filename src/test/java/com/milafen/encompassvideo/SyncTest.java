/*
 * Checks the sync that the drawer's Sync now action runs after a login that loaded units and video
 * settings. Local units, events and ended trips are uploaded to the test backend, and old
 * submitted events are purged. A new IoT token is used after the old one expires, and an emptied
 * database is refilled with the recent events only. syncNow is the only path into a sync here; it
 * waits for a new toast and asserts that it is the success message. event and saveEndedTrip build
 * the rows that the sync uploads, and localEvents reads back a 30-day window.
 */
package com.milafen.encompassvideo;

import static com.milafen.encompassvideo.testutil.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.milafen.encompassvideo.Data.AppDatabase;
import com.milafen.encompassvideo.Data.Entity.VideoEvent;
import com.milafen.encompassvideo.Data.Entity.VideoTrip;
import com.milafen.encompassvideo.Data.Repository.VideoEventRepository;
import com.milafen.encompassvideo.Data.Repository.VideoTripRepository;
import com.milafen.encompassvideo.Services.UnitService;
import com.milafen.encompassvideo.Services.VideoSettingsService;
import com.milafen.encompassvideo.Utility.Enums;

import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.Backend;

/** Post-login load, then the drawer's Sync now: uploads what the app holds, purges, downloads the events in range. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * One event type is used both for the saved rows and for reading them back.
     */
    private final int harshBrake = Enums.VideoEventType.HarshDrivingEvent.value;

    @After
    public void tearDown() { stopBackend(); }

    @Test
    public void loginLoadsDataAndSyncNowUploadsPurgesAndDownloadsEventsInRange() {
        Backend b = startBackend();
        registerCompanyAndUser(b);
        registerUnitAndSettings(b);
        b.addAsset(FLEET_ID, UNIT_ID);
        // A token lifetime of 2000 ms lets the later sleep(2100) outlast the first IoT token.
        b.iotTokenLifetimeMillis = 2000;
        // Gives ANDROID_ID a known value before sign-in.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "android-7");
        MainActivity a = startSignedIn();
        assertTrue(UnitService.getInstance().containsAnyUnits() && VideoSettingsService.getInstance().containsAnyVideoSettings());
        // A login that loaded its data ends on the unit selection screen.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("Select Unit"));

        // what the app holds for upload: a unit given its camera by calibration, two events, an ended trip
        UnitService.getInstance().setSelectedUnit(UnitService.getInstance().getUnit(UNIT_ID));
        // CAM-1 is the serial that the backend must later hold as the unit's camera.
        UnitService.getInstance().updateCameraSerialForCurrentUnit("CAM-1");
        VideoEventRepository events = new VideoEventRepository(ctx);
        // Events aged 2 and 20 days both reach the backend; only the 20-day one lies beyond the
        // 14-day purge, so 1 local event remains.
        events.saveVideoEvent(event(2));
        events.saveVideoEvent(event(20));
        saveEndedTrip("trip-1");
        syncNow(a);
        assertTrue(b.isAssetActive(FLEET_ID, UNIT_ID));
        assertEquals("CAM-1", b.cameraAssignment(COMPANY_ID, UNIT_ID));
        assertEquals(2, b.videoEvents().size());
        // The first IoT message's body carries the ended trip's id.
        assertEquals("trip-1", b.iotMessages().get(0).getAsJsonObject("body").get("TripId").getAsString());
        // the submitted event older than userDataPurgeDays (14) is purged
        assertEquals(1, localEvents(events).size());

        // the IoT Hub token has expired: the next trip goes with a new one
        sleep(2100);
        saveEndedTrip("trip-2");
        syncNow(a);
        // (the periodic worker that the start queued may have sent trip-1 a second time alongside the first sync)
        List<JsonObject> sent = b.iotMessages();
        assertEquals("trip-2", sent.get(sent.size() - 1).getAsJsonObject("body").get("TripId").getAsString());

        // with no events held (as after a reinstall), the download brings back those of the last 14 days only
        AppDatabase.getInstance(ctx).getOpenHelper().getWritableDatabase().execSQL("DELETE FROM VideoEvent");
        // UserDataSync is cleared along with VideoEvent, so the next sync runs as it would on a
        // fresh install.
        AppDatabase.getInstance(ctx).getOpenHelper().getWritableDatabase().execSQL("DELETE FROM UserDataSync");
        syncNow(a);
        List<VideoEvent> back = localEvents(events);
        // Of the two events on the backend, only the 2-day-old one is within 14 days, so exactly
        // one comes back.
        assertEquals(1, back.size());
        // Compares local calendar dates, so the time of day does not matter.
        assertEquals(DateTime.now().minusDays(2).toLocalDate(), back.get(0).eventDateTimeUtc.withZone(DateTimeZone.getDefault()).toLocalDate());
        // A downloaded event arrives already marked as submitted.
        assertTrue(back.get(0).isSubmitted);
    }

    private VideoEvent event(int daysAgo) {
        VideoEvent e = new VideoEvent();
        e.driverId = EMPLOYEE_CODE;
        e.unitId = UNIT_ID;
        e.tripId = "trip-1";
        e.eventType = harshBrake;
        // Ages are counted back from UTC now, so each event's age does not depend on the device
        // zone.
        e.eventDateTimeUtc = DateTime.now(DateTimeZone.UTC).minusDays(daysAgo);
        return e;
    }

    private void saveEndedTrip(String tripId) {
        VideoTrip t = new VideoTrip();
        t.tripId = tripId;
        t.companyId = COMPANY_ID;
        t.fleetId = FLEET_ID;
        t.unitId = UNIT_ID;
        t.driverId = EMPLOYEE_CODE;
        t.dmoEmployeeId = EMPLOYEE_ID;
        t.tripStartDateTimeUtc = DateTime.now(DateTimeZone.UTC).minusHours(1);
        t.tripEndDateTimeUtc = DateTime.now(DateTimeZone.UTC);
        t.tripStatus = Enums.TripStatus.CompleteEndedSuccessfully;
        VideoTripRepository trips = new VideoTripRepository(ctx);
        trips.saveVideoTrip(t);
        // Confirms that the trip row was written before the sync runs.
        assertNotNull(trips.getTripByTripId(tripId));
    }

    private List<VideoEvent> localEvents(VideoEventRepository events) {
        // A 30-day window takes in both the 2- and 20-day events, so any drop in the count comes
        // from the purge, not the query.
        return events.getVideoEventsByDriverAndDateRange(harshBrake, EMPLOYEE_CODE, DateTime.now().minusDays(30), DateTime.now());
    }

    private void syncNow(MainActivity a) {
        // Counting shown toasts first keeps a toast from an earlier sync from satisfying the wait.
        int toasts = ShadowToast.shownToastCount();
        a.navigationView.getMenu().performIdentifierAction(R.id.menu_action_sync_data, 0);
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() > toasts));
        assertEquals(ctx.getString(R.string.sync_data_success), ShadowToast.getTextOfLatestToast());
    }
}
