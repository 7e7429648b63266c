/*
 * Drives unit selection for a signed-in driver end to end under Robolectric, against a backend and
 * a RideCam camera that the test starts itself. The backend holds three units of one company. The
 * first is the login's unit. U2 (code T200) has video settings for type 3 and a fleet asset. U3
 * (code T300) has no asset. The test dismisses the unit list that opens on its own, picks the
 * login's unit and expects a calibration prompt. It then stores the camera's serial on U2 and U3
 * so that picking either starts a trip. U3 must be refused exactly once, and a later pick of T200
 * must start exactly one new trip, counted from the CameraService log and the shown dialogs.
 */
package com.milafen.encompassvideo;

import static com.milafen.encompassvideo.testutil.AppTestSupport.COMPANY_ID;
import static com.milafen.encompassvideo.testutil.AppTestSupport.FLEET_ID;
import static com.milafen.encompassvideo.testutil.AppTestSupport.UNIT_CODE;
import static com.milafen.encompassvideo.testutil.AppTestSupport.message;
import static com.milafen.encompassvideo.testutil.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.Repository.UnitRepository;
import com.milafen.encompassvideo.Utility.Enums.LMVehicleTypeClassification;
import com.milafen.encompassvideo.ViewModel.CameraServiceViewModelFactory;
import com.milafen.encompassvideo.ViewModel.TripViewModel;
import com.milafen.encompassvideo.testutil.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import stubs.backend.Backend;
import stubs.ridecam.RideCam;

@RunWith(RobolectricTestRunner.class)
public class UnitSelectionTest {
    /**
     * Robolectric's application, used to resolve expected strings and to build the UnitRepository
     * that writes camera serials.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Assigned at the start of the test and stopped in tearDown.
     */
    private RideCam cam;

    /**
     * Stops the camera, then the shared backend, so that the next test can bind the backend's
     * fixed port again.
     */
    @After
    public void tearDown() {
        cam.stop();
        AppTestSupport.stopBackend();
    }

    @Test
    public void changeUnitAsksForCalibrationAndTheDrawersUnitWithACameraOffersTheTrip() {
        cam = AppTestSupport.arrangeRideCam();
        Backend backend = AppTestSupport.startBackend();
        AppTestSupport.registerCompanyAndUser(backend);
        AppTestSupport.registerUnitAndSettings(backend);
        // Video settings for type 3 are added next, so that selecting U2 switches the vehicle type
        // held by GlobalState.
        backend.addUnit(COMPANY_ID, "U2", "T200", 3, true);
        backend.addVideoSettings(COMPANY_ID, 3);
        // Only U2 gets a fleet asset; U3 gets none, which is why its trip start is refused further
        // down.
        backend.addAsset(FLEET_ID, "U2");
        backend.addUnit(COMPANY_ID, "U3", "T300", 3, true);
        backend.addFleetConfiguration(FLEET_ID, null, true, "Video");
        // The user is already registered, so startSignedIn reuses the backend started above and
        // skips registering the company again.
        MainActivity main = AppTestSupport.startSignedIn();
        // No unit matched the login, so the list opens by itself; the driver closes it first.
        Fragment[] list = new Fragment[1];
        // The one-element array lets the lambda hand the found fragment back; waiting for its view
        // ensures the Cancel button exists before it is clicked.
        assertTrue(waitFor(() -> (list[0] = main.getSupportFragmentManager().findFragmentByTag("Select Unit")) != null && list[0].getView() != null));
        list[0].getView().findViewById(R.id.btnCancel).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Select Unit") == null));

        main.btnChangeUnit.performClick();
        AppTestSupport.pickUnit(main, UNIT_CODE);
        assertTrue(waitFor(() -> ("Unit: " + UNIT_CODE).equals(main.lblUnit.getText().toString())));
        // The login's unit has VEHICLE_TYPE 1, and selecting it sets LightCommercialVehicle.
        assertEquals(LMVehicleTypeClassification.LightCommercialVehicle, GlobalState.getInstance().getVideoSettings().vehicleType);
        assertTrue(waitFor(() -> app.getString(R.string.unit_calibration_required).equals(message(ShadowDialog.getLatestDialog()))));
        ShadowDialog.getLatestDialog().dismiss();

        // A unit calibrated earlier has its camera serial stored; picking it starts its trip over
        // the camera on the unit service's thread: the asset is activated, the camera connects,
        // and no error is shown.
        new UnitRepository(app).updateCameraSerialNumber("U2", cam.serialNumber);
        // Opens the unit list from the navigation menu instead of the dashboard button.
        main.navigationView.getMenu().performIdentifierAction(R.id.menu_action_select_unit, 0);
        AppTestSupport.pickUnit(main, "T200");
        // pickUnit runs pending fragment transactions, so the trip screen is expected at once,
        // without waiting.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("Trip In Progress"));
        assertTrue(waitFor(() -> "Unit: T200".equals(main.lblUnit.getText().toString())));
        assertEquals(LMVehicleTypeClassification.HeavyCommercialVehicle, GlobalState.getInstance().getVideoSettings().vehicleType);
        assertTrue(waitFor(() -> backend.isAssetActive(FLEET_ID, "U2")));
        // Returns the TripViewModel held in the activity's ViewModel store; the app's factory is
        // used only if no instance exists yet.
        TripViewModel trip = ViewModelProviders.of(main, CameraServiceViewModelFactory.getInstance(app)).get(TripViewModel.class);
        assertTrue(waitFor(() -> Boolean.TRUE.equals(trip.getIsCameraConnected().getValue())));
        // More than ten frames shows the stream is running, not only that the connection is up.
        assertTrue(waitFor(() -> cam.framesSent > 10));
        // Advances the main looper's clock by three seconds, so that any delayed failure or retry
        // has fired before the checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("Trip In Progress"));
        assertFalse(trip.getIsTripStartFailed().getValue());
        // message returns null both when there is no dialog and when the dialog has no text.
        assertEquals(null, message(ShadowDialog.getLatestDialog()));

        // End Trip; a unit whose asset the fleet never registered is refused once, and picking
        // the good unit again after it starts one trip and shows no error.
        main.getSupportFragmentManager().findFragmentByTag("Trip In Progress").getView().findViewById(R.id.btnEndTrip).performClick();
        // Waits for the camera to disconnect, so that the next pick starts with no trip running.
        assertTrue(waitFor(() -> Boolean.FALSE.equals(trip.getIsCameraConnected().getValue())));
        // U3 gets the same serial, so the missing fleet asset is its only difference from U2.
        new UnitRepository(app).updateCameraSerialNumber("U3", cam.serialNumber);
        main.navigationView.getMenu().performIdentifierAction(R.id.menu_action_select_unit, 0);
        AppTestSupport.pickUnit(main, "T300");
        String refused = app.getString(R.string.dashboard_could_not_activate_unit);
        assertTrue(waitFor(() -> refused.equals(message(ShadowDialog.getLatestDialog()))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Counts every shown dialog with the refusal text, so the screen's single retry must not
        // bring up a second one.
        assertEquals(1, refusals(refused));
        // The trip screen retries the refused start once.
        assertEquals(1, ShadowLog.getLogsForTag("[TripInProgressFrag]").stream().filter(l -> l.msg.equals("TripInProgressFragment cannot activate unit.")).count());
        AppTestSupport.clickOk(ShadowDialog.getLatestDialog());
        // OK on the refusal closes the trip screen.
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Trip In Progress") == null));

        // Baseline taken from the log, which already holds the first T200 trip.
        int tripsBefore = tripsStarted();
        main.navigationView.getMenu().performIdentifierAction(R.id.menu_action_select_unit, 0);
        AppTestSupport.pickUnit(main, "T200");
        assertTrue(waitFor(() -> tripsStarted() == tripsBefore + 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(waitFor(() -> Boolean.TRUE.equals(trip.getIsTripInProgress().getValue())));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("Trip In Progress"));
        // Checked again after three idle seconds, so that a duplicate start would be caught.
        assertEquals(tripsBefore + 1, tripsStarted());
        // The refusal count is still one, so picking T200 did not bring back U3's error.
        assertEquals(1, refusals(refused));
    }

    /**
     * Counts CameraService log lines of the form Trip [...] started at ...; ShadowLog keeps the
     * whole test's lines, so the count is cumulative.
     */
    private static int tripsStarted() {
        return (int) ShadowLog.getLogsForTag("[CameraService]").stream().filter(l -> l.msg.matches("Trip \\[.*\\] started at .*")).count();
    }

    /**
     * Counts every dialog shown during the test, dismissed ones included, whose message equals the
     * given text.
     */
    private static long refusals(String refused) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> refused.equals(message(d))).count();
    }
}
