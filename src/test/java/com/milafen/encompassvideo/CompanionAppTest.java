/*
 * Delivers companion-app intents to the communication activity and checks sign-in, unit selection,
 * driver switch, logout and refusal of intents without the right secret. setUp starts a stub
 * backend with a company, a user, three units (the first with an ELD serial) and video settings,
 * makes sure WorkManager is initialised, and prepares device settings, EULA and permissions. Each
 * send builds a fresh activity instance through its full lifecycle and then idles, so every intent
 * arrives as one launch. tearDown finishes and destroys the dashboard if one was started, then
 * stops the backend.
 */
package com.milafen.encompassvideo;

import static com.milafen.encompassvideo.testutil.AppTestSupport.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;
import androidx.work.WorkManager;

import com.google.gson.JsonObject;
import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Services.UserService;
import com.milafen.encompassvideo.Utility.Enums;
import com.milafen.encompassvideo.ViewModel.CameraServiceViewModelFactory;
import com.milafen.encompassvideo.ViewModel.TripViewModel;
import com.milafen.encompassvideo.testutil.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.backend.Backend;

/** Plays the companion app: its intents to KellerMobileCommunicationActivity carry the settings' shared secret. */
@RunWith(RobolectricTestRunner.class)
public class CompanionAppTest {
    /**
     * companion() appends each short action name to this prefix, so every action is the activity
     * name, a dot and the suffix.
     */
    private static final String ACTIVITY = KellerMobileCommunicationActivity.ENCVIDEO_KMB_ACTIVITY_NAME + ".";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read once per test instance from the live settings; every intent meant to be accepted
     * carries it as the secretKey extra.
     */
    private final String secret = GlobalState.getInstance().getAppSettings().getKmbSecretKey();
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void setUp() {
        Backend backend = AppTestSupport.startBackend();
        AppTestSupport.registerCompanyAndUser(backend);
        JsonObject u1 = backend.addUnit(AppTestSupport.COMPANY_ID, "U1", "T100", 3, true);
        u1.addProperty("EobrSerialNumber", "ELD-100");
        backend.putUnit(AppTestSupport.COMPANY_ID, u1);
        backend.addUnit(AppTestSupport.COMPANY_ID, "U2", "T200", 3, true);
        backend.addUnit(AppTestSupport.COMPANY_ID, "U3", "T300", 3, true);
        backend.addVideoSettings(AppTestSupport.COMPANY_ID, 3);
        // WorkManager.getInstance throws IllegalStateException while WorkManager is uninitialised,
        // and the catch installs the providers instead.
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException e) {
            AppTestSupport.installProviders();
        }
        AppTestSupport.enableDeviceSettings();
        AppTestSupport.acceptEula();
        AppTestSupport.grantPermissions();
    }

    @After
    public void tearDown() {
        // The app's own end: finishing the dashboard disposes its services and state.
        if (mainController != null) {
            main.finish();
            mainController.pause().stop().destroy();
        }
        AppTestSupport.stopBackend();
    }

    @Test
    public void appAsksTheCompanionWithTheSecretAndItsUserInformationSignsTheDriverIn() throws Exception {
        // User information before the app runs puts it in Integrated mode and starts it.
        send(userInformation("E1", "Ann Driver", "ELD-100", "T999"));
        assertEquals(Enums.OperationalMode.Integrated, GlobalState.getInstance().getOperationalMode());
        // The app is not running yet, so besides switching the mode the activity starts the splash
        // screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        startDashboard();
        // Starting the dashboard makes it start a request-user-information intent, which the test
        // forwards to the communication activity itself.
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals("sendrequestKmbUserInto", ask.getAction());
        send(ask);
        assertNull("no companion installed, nothing to start", shadowOf(app).getNextStartedActivity());

        ComponentName companion = new ComponentName("com.milafen.kmb", KellerMobileCommunicationActivity.KMB_ENCVIDEO_ACTIVITY_NAME);
        IntentFilter filter = new IntentFilter(KellerMobileCommunicationActivity.REQUESTKMBUSERINFO_ACTION);
        filter.addDataType("text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering an activity whose filter matches the action, text/plain and the default
        // category makes the companion resolvable, so the second send does start it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(companion);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(companion, filter);
        send(ask);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(KellerMobileCommunicationActivity.REQUESTKMBUSERINFO_ACTION, request.getAction());
        assertEquals(secret, request.getStringExtra("secretKey"));
        assertEquals("the secret goes to the companion alone", "com.milafen.kmb", request.getPackage());

        // The reply signs the driver in; the unit is matched by the ELD serial number.
        send(userInformation("E1", "Ann Driver", "ELD-100", "T999"));
        // The reply's tractor number T999 matches no unit, so the label reading T100 shows the
        // unit came from serial ELD-100 set on U1 in setUp.
        waitFor(() -> "Unit: T100".equals(main.lblUnit.getText().toString()));
        assertEquals("E1", GlobalState.getInstance().getCurrentKmbUser().DmoEmployeeCode);
        assertEquals("Ann Driver", main.lblUsername.getText().toString());
        assertEquals(View.VISIBLE, main.pnlDashboardContent.getVisibility());
        closeCannotActivateNotice();
    }

    @Test
    public void activateEldSelectsTheUnitWithThatTractorNumber() {
        // Signed in on U2 (T200); the activate-ELD signal naming T300 must switch to U3.
        signIn("T200");
        send(companion("signalkmbactivateeld", secret).putExtra("eld_tractorNumber", "T300").putExtra("eld_isOnline", true));
        waitFor(() -> "Unit: T300".equals(main.lblUnit.getText().toString()));
        assertEquals("U3", GlobalState.getInstance().getUnit().unitId);
        closeCannotActivateNotice(); // the trip start on the new unit
    }

    @Test
    public void teamDriverSwitchRestartsTheTripForTheNewDriver() {
        signIn("T100");
        // The switch carries only the new driver's code, name and id; the username label changing
        // is the sign it went through.
        send(companion("signalkmbateamdriverswitch", secret).putExtra("employeeCode", "E2")
                .putExtra("employeeFullName", "Bob Second").putExtra("dmoEmployeeId", "2"));
        waitFor(() -> "Bob Second".equals(main.lblUsername.getText().toString()));
        assertEquals("E2", GlobalState.getInstance().getCurrentKmbUser().DmoEmployeeCode);
        closeCannotActivateNotice(); // the new driver's trip is started at once
    }

    @Test
    public void logoutStopsTheTripPromptsForTheCompanionAndClearsTheUserAfterTheDelay() throws Exception {
        signIn("T100");
        send(companion("signalkmblogout", secret));
        // Logout hides the dashboard content first; the trip view model, got through the same
        // factory, must then report no trip in progress.
        waitFor(() -> main.pnlDashboardContent.getVisibility() != View.VISIBLE);
        TripViewModel trip = ViewModelProviders.of(main, CameraServiceViewModelFactory.getInstance(app)).get(TripViewModel.class);
        assertEquals(Boolean.FALSE, trip.getIsTripInProgress().getValue());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.kmb_will_launch_message), message(prompt));

        // The user stays until the settings' delay has passed; the scheduled logout is run here in its place.
        Field f = UserService.class.getDeclaredField("_delayedLogoutScheduledTask");
        f.setAccessible(true);
        // The private scheduled future held by the UserService singleton is read by reflection so
        // its delay can be checked and its task run without waiting.
        ScheduledFuture<?> logout = (ScheduledFuture<?>) f.get(UserService.getInstance());
        assertEquals("E1", GlobalState.getInstance().getCurrentKmbUser().DmoEmployeeCode);
        // Dividing the remaining seconds by 60 and rounding absorbs the seconds already elapsed:
        // 598 s gives 9.97, which rounds to 10 minutes.
        assertEquals(10, Math.round(logout.getDelay(TimeUnit.SECONDS) / 60.0));
        ((Runnable) logout).run();
        assertNull(GlobalState.getInstance().getCurrentKmbUser());
        assertNull(GlobalState.getInstance().getUnit());

        // OK opens the companion; with none installed the app only closes the dashboard.
        shadowOf(app).clearNextStartedActivities();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void intentsWithoutTheSecretAreRefused() {
        signIn("T100");
        // An intent with no action and no secret makes the activity finish at once.
        assertTrue(send(new Intent(app, KellerMobileCommunicationActivity.class)).isFinishing());
        // The intents below carry a wrong or missing secretKey; none may change the signed-in
        // driver, the unit or the dashboard.
        send(userInformation("E9", "Eve Other", null, "T200").putExtra("secretKey", "wrong"));
        send(companion("signalkmbactivateeld", null).putExtra("eld_tractorNumber", "T200"));
        send(companion("signalkmbateamdriverswitch", "wrong").putExtra("employeeCode", "E2"));
        send(companion("signalkmblogout", ""));
        // Forty idles of at least 50 ms each give any wrongly accepted intent about two seconds to
        // take effect before the state is checked.
        for (int i = 0; i < 40; i++) idle();
        assertEquals("E1", GlobalState.getInstance().getCurrentKmbUser().DmoEmployeeCode);
        assertEquals("Unit: T100", main.lblUnit.getText().toString());
        assertEquals(View.VISIBLE, main.pnlDashboardContent.getVisibility());
    }

    /** Integrated mode, the dashboard, and driver E1 signed in on the unit with this tractor number. */
    private void signIn(String tractorNumber) {
        // The first send, before the dashboard exists, enters Integrated mode; the second, with
        // the dashboard running, signs the driver in.
        send(userInformation("E1", "Ann Driver", null, tractorNumber));
        startDashboard();
        send(userInformation("E1", "Ann Driver", null, tractorNumber));
        waitFor(() -> ("Unit: " + tractorNumber).equals(main.lblUnit.getText().toString()));
        // The trip starts on the matched unit; it has no camera asset here, so the app says it cannot activate it.
        closeCannotActivateNotice();
    }

    /** Waits for the notice that the unit's camera cannot be activated (no asset here) and taps OK. */
    private void closeCannotActivateNotice() {
        // The dialog must be showing and carry the cannot-activate message, so an earlier or
        // different dialog is not tapped by mistake.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && app.getString(R.string.dashboard_could_not_activate_unit).equals(message(ShadowDialog.getLatestDialog())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void startDashboard() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // setup() runs create, start and resume; the wait then covers start-up work that finishes
        // later, marked by GlobalState's started flag.
        waitFor(() -> GlobalState.getInstance().getHasBeenStarted());
    }

    private Intent companion(String action, String secretKey) {
        Intent intent = new Intent(app, KellerMobileCommunicationActivity.class).setAction(ACTIVITY + action);
        // A null secretKey leaves the extra out entirely, which is how the refusal test sends an
        // intent without a secret.
        return secretKey == null ? intent : intent.putExtra("secretKey", secretKey);
    }

    private Intent userInformation(String employeeCode, String fullName, String eldSerial, String tractorNumber) {
        // Builds a user-information intent with the correct secret; a null eldSerial still puts
        // the key, with a null value.
        return companion("kmbuserinformation", secret).putExtra("isLoggedIn", true)
                .putExtra("dmoCompanyId", AppTestSupport.COMPANY_ID).putExtra("dmoCompanyName", "Test Fleet")
                .putExtra("dmoUsername", "dmo-" + AppTestSupport.COMPANY_ID).putExtra("dmoPassword", "dmo-secret")
                .putExtra("fleetId", AppTestSupport.FLEET_ID).putExtra("kmbUsername", "kmb-" + employeeCode)
                .putExtra("employeeCode", employeeCode).putExtra("employeeFullName", fullName).putExtra("dmoEmployeeId", employeeCode)
                .putExtra("eld_tractorNumber", tractorNumber).putExtra("eld_serialNumber", eldSerial).putExtra("eld_isOnline", true);
    }

    private KellerMobileCommunicationActivity send(Intent intent) {
        // A new activity built through the full setup lifecycle is how a launch from another app
        // arrives; the idle afterwards runs any work it posted.
        KellerMobileCommunicationActivity a = Robolectric.buildActivity(KellerMobileCommunicationActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private static void waitFor(BooleanSupplier condition) {
        // AppTestSupport.waitFor returns whether the condition became true, so a timeout fails the
        // test here.
        assertTrue(AppTestSupport.waitFor(condition));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // The 50 ms sleep gives background threads time to post results that the next idle then
        // runs.
        AppTestSupport.sleep(50);
    }
}
