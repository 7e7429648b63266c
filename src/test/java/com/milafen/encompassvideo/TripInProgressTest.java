/*
 * Follows one trip with the test camera. Picking a unit and saving its calibration tries to start
 * a trip, which the backend refuses while the asset is unregistered. Once the asset exists, the
 * start button succeeds. During the trip the bench-test switch feeds positions and a manual event
 * is recorded and uploaded with its clip. Ending the trip sends it as an IoT message and closes
 * the camera connection. setUp turns the debug options on, which the bench-test switch needs, and
 * tearDown stops the camera and the backend.
 */
package com.milafen.encompassvideo;

import static com.milafen.encompassvideo.testutil.AppTestSupport.clickOk;
import static com.milafen.encompassvideo.testutil.AppTestSupport.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.JsonObject;
import com.milafen.encompassvideo.Configuration.AppSettings;
import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.ViewModel.CameraServiceViewModelFactory;
import com.milafen.encompassvideo.ViewModel.TripViewModel;
import com.milafen.encompassvideo.Utility.Enums;
import com.milafen.encompassvideo.testutil.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import stubs.backend.Backend;
import stubs.ridecam.RideCam;

@RunWith(RobolectricTestRunner.class)
public class TripInProgressTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private RideCam cam;

    @Before
    public void setUp() throws Exception {
        cam = AppTestSupport.arrangeRideCam();
        backend = AppTestSupport.startBackend();
        AppTestSupport.registerCompanyAndUser(backend);
        AppTestSupport.registerUnitAndSettings(backend);
        backend.addFleetConfiguration(AppTestSupport.FLEET_ID, null, true, "Video");
        // The field is set by reflection on the settings object that GlobalState holds, so the
        // change applies to the instance the app reads.
        Field debug = AppSettings.class.getDeclaredField("enableDebugOptions");
        debug.setAccessible(true);
        debug.set(GlobalState.getInstance().getAppSettings(), true);
    }

    @After
    public void tearDown() {
        cam.stop();
        AppTestSupport.stopBackend();
    }

    @Test
    public void tripIsRefusedUntilTheAssetIsRegisteredThenCountsEventsAndSubmitsTheTripAfterItEnds() {
        MainActivity main = AppTestSupport.startSignedIn();
        // The unit list opens after the login; the unit's camera is calibrated first. Saving the
        // calibration starts the trip, which the backend refuses.
        AppTestSupport.pickUnit(main, AppTestSupport.UNIT_CODE);
        shadowOf(Looper.getMainLooper()).idle();
        // Dismisses the dialog raised after the unit is picked, which leads on to the calibration
        // screen.
        clickOk(ShadowDialog.getLatestDialog());
        Fragment calibration = main.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.title_activity_calibration));
        EditText serial = calibration.getView().findViewById(R.id.txtCameraSerialNumber);
        // The serial field fills in from the connected camera; waiting for it makes sure the
        // camera is connected before Save.
        assertTrue(AppTestSupport.waitFor(() -> cam.serialNumber.equals(serial.getText().toString())));
        calibration.getView().findViewById(R.id.btnSave).performClick();
        String refused = app.getString(R.string.dashboard_could_not_activate_unit);
        assertTrue(AppTestSupport.waitFor(() -> refused.equals(message(ShadowDialog.getLatestDialog()))));
        clickOk(ShadowDialog.getLatestDialog());
        // The refused start leaves the asset inactive, and the wait below checks that no trip
        // screen stays open.
        assertFalse(backend.isAssetActive(AppTestSupport.FLEET_ID, AppTestSupport.UNIT_ID));
        assertTrue(AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Trip In Progress") == null));

        // With the asset registered now, the next start is accepted and activates it.
        backend.addAsset(AppTestSupport.FLEET_ID, AppTestSupport.UNIT_ID);
        main.fabStartTrip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("Trip In Progress");
        assertNotNull(f);
        assertTrue(backend.isAssetActive(AppTestSupport.FLEET_ID, AppTestSupport.UNIT_ID));
        assertTrue("the manual event button was not enabled", AppTestSupport.waitFor(() -> f.getView().findViewById(R.id.btnRecordManualEvent).isEnabled()));
        // With the debug options on, the bench-test switch feeds the camera the fake GPS positions.
        ((Switch) main.navigationView.getMenu().findItem(R.id.menu_action_bench_test).getActionView().findViewById(R.id.bench_switch)).performClick();
        // Three seconds of main-looper time let the switch's posted work begin feeding positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A driver records the event with the camera's video flowing: its clip takes the stream's
        // last seconds.
        assertTrue(AppTestSupport.waitFor(() -> cam.framesSent > 10));
        f.getView().findViewById(R.id.btnRecordManualEvent).performClick();
        TextView manual = f.getView().findViewById(R.id.txtManualEventCount);
        assertTrue(AppTestSupport.waitFor(() -> "1".equals(manual.getText().toString())));
        assertTrue(AppTestSupport.waitFor(() -> backend.videoEvents().size() == 1));
        JsonObject event = backend.videoEvents().get(0);
        assertEquals(Enums.VideoEventType.ManuallyRecordedEvent.value, event.get("VideoEventType").getAsInt());
        // Latitude and longitude within 0.01 of the fed position show that the event took the
        // bench-test fix.
        assertEquals(12.97, event.get("Latitude").getAsDouble(), 0.01);
        assertEquals(77.59, event.get("Longitude").getAsDouble(), 0.01);
        // The event carries its clip's file, in the camera SDK's folder.
        File clip = new File(event.get("EventVideoUri").getAsString());
        // The clip lies in the external files subfolder that the camera SDK uses.
        assertEquals(app.getExternalFilesDir("dalladex"), clip.getParentFile());
        // The file name carries the event's trip id and the primary stream, and ends in .mp4.
        assertTrue(clip.getName().matches("eventVideo_external_capture__" + event.get("TripId").getAsString() + "_.*_primary_.*\\.mp4"));

        // End Trip stops it; the ended trip goes to the IoT Hub with the upload at its end (the
        // delayed submission retries what is left).
        f.getView().findViewById(R.id.btnEndTrip).performClick();
        assertTrue(AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Trip In Progress") == null));
        // Exactly one IoT message follows the end of the trip; its body is checked against the
        // event's trip and the unit.
        assertTrue(AppTestSupport.waitFor(() -> backend.iotMessages().size() == 1));
        JsonObject trip = backend.iotMessages().get(0).getAsJsonObject("body");
        assertEquals(event.get("TripId"), trip.get("TripId"));
        assertEquals(AppTestSupport.UNIT_ID, trip.get("UnitId").getAsString());
        // The camera connection closes with the trip, and no other trip starts by itself.
        TripViewModel tripState = ViewModelProviders.of(main, CameraServiceViewModelFactory.getInstance(app)).get(TripViewModel.class);
        assertTrue(AppTestSupport.waitFor(() -> Boolean.FALSE.equals(tripState.getIsCameraConnected().getValue())));
        // getValue() is unboxed directly here, so the trip flag must already be set, and it must
        // be false.
        assertFalse(tripState.getIsTripInProgress().getValue());
    }
}
