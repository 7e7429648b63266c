/*
 * Tests LoginActivity against the test backend: activation with a code, sign-in by user name and
 * password, the messages shown for refusals, the profile check, and sign-in without network. setUp
 * starts the backend, registers a company and a user, and accepts the EULA. tearDown stops the
 * backend and disposes the database and the singleton services, so state saved by one test does
 * not reach the next. Each test drives the screen through login(), which returns either the class
 * of the next activity or the text of the alert. That lets one assertEquals cover both outcomes.
 */
package com.milafen.encompassvideo;

import static com.milafen.encompassvideo.testutil.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.AppDatabase;
import com.milafen.encompassvideo.Data.Repository.EmployeeRuleRepository;
import com.milafen.encompassvideo.Services.NetworkDataService;
import com.milafen.encompassvideo.Services.UserService;
import com.milafen.encompassvideo.Utility.Enums;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private Backend backend;
    /**
     * Kept so that a test can recreate the last login screen after login() has returned.
     */
    private ActivityController<LoginActivity> lastLogin;

    @Before public void setUp() { backend = startBackend(); registerCompanyAndUser(backend); acceptEula(); }

    @After public void tearDown() {
        stopBackend();
        AppDatabase.dispose(ctx); UserService.dispose(ctx); NetworkDataService.dispose(ctx); GlobalState.dispose(ctx);
    }

    /** Clicks Login (or Activate) with the given entries; returns the started activity's class name or the alert's message. */
    private String login(String code, String username, String password) {
        lastLogin = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = lastLogin.get();
        // The activation code field is shown only while the app is not yet activated; passing a
        // null code asserts that the field is hidden.
        assertEquals(code == null ? View.GONE : View.VISIBLE, login.txtActivationCode.getVisibility());
        if (code != null) login.txtActivationCode.setText(code);
        login.txtUsername.setText(username);
        login.txtPassword.setText(password);
        // Clearing the dialog record means getLatestDialog can only return a dialog raised by this
        // click.
        ShadowDialog.reset();
        login.btnLogin.performClick();
        // Up to 200 rounds, each idling the main looper and sleeping 50 ms, give the backend call
        // about 10 seconds of sleep before the AssertionError is thrown.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null) return next.getComponent().getClassName();
            Dialog d = ShadowDialog.getLatestDialog();
            // A showing dialog counts as the answer only once the Login button is visible, so a
            // dialog shown while the button is hidden is passed over.
            if (d != null && d.isShowing() && login.btnLogin.getVisibility() == View.VISIBLE) return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
            sleep(50);
        }
        throw new AssertionError("no answer to the login");
    }

    @Test public void activationCodeThenLoginSavesCompanyUserAndRuleAndOpensMain() {
        assertEquals(MainActivity.class.getName(), login(ACTIVATION_CODE, USERNAME, PASSWORD));
        // A successful activation stores the company's fleet id, the user's employee code, an
        // employee rule with the premium video profile, and the user name in preferences.
        assertEquals(FLEET_ID, UserService.getInstance().getCompany().lmFleetId);
        assertEquals(EMPLOYEE_CODE, UserService.getInstance().getUser(USERNAME).employeeCode);
        assertEquals(Enums.DriverManagementProfile.PremiumVideoDriverManagement,
                new EmployeeRuleRepository(ctx).getEmployeeRuleByUsername(USERNAME).driverManagementProfile);
        assertEquals(USERNAME, prefs().getString(ctx.getString(R.string.pref_login_username), null));
        // Activated: the next start asks for user name and password only.
        assertEquals(MainActivity.class.getName(), login(null, USERNAME, PASSWORD));
    }

    @Test public void unknownCodeAndNoNetworkAreRefusedWithTheirMessages() {
        // The backend rejects an unknown code, and the screen shows the invalid-activation
        // message.
        assertEquals(ctx.getString(R.string.message_activation_invalid_text), login("ACT-9999", USERNAME, PASSWORD));
        stopBackend();
        // With the backend stopped, the same request fails for want of network; neither attempt
        // leaves a company stored.
        assertEquals(ctx.getString(R.string.message_activation_network_unavailable_text), login(ACTIVATION_CODE, USERNAME, PASSWORD));
        assertNull(UserService.getInstance().getCompany());
    }

    @Test public void aRefusalStillOpenIsNotShownAgainOnTheRecreatedScreen() {
        assertEquals(ctx.getString(R.string.message_activation_invalid_text), login("ACT-9999", USERNAME, PASSWORD));
        // Recreates the activity while the refusal is still open, to check that the alert is not
        // shown again.
        lastLogin.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment restored = (DialogFragment) lastLogin.get().getSupportFragmentManager().findFragmentByTag("AlertDialogWrapped");
        // Either outcome passes: the wrapped alert fragment was not restored, or it was restored
        // with no dialog.
        assertTrue(restored == null || restored.getDialog() == null);
    }

    @Test public void wrongPasswordAndProfilesOtherThanPremiumVideoOrPlatinumAreRefused() {
        // The two users differ in their last argument; the test expects the first to be refused as
        // unauthorised and the second to be let in.
        backend.addUser(COMPANY_ID, "premium", "pw3", "3003", "E3003", 3);
        backend.addUser(COMPANY_ID, "platinum", "pw5", "5005", "E5005", 5);
        // A wrong password during activation gives the invalid-authentication message; the asserts
        // below show that no user is saved.
        assertEquals(ctx.getString(R.string.message_authentication_invalid_text), login(ACTIVATION_CODE, USERNAME, "wrong"));
        assertEquals(ctx.getString(R.string.message_authentication_unauthorized_text), login(null, "premium", "pw3"));
        assertNull(UserService.getInstance().getUser("premium"));
        assertNull(UserService.getInstance().getUser(USERNAME));
        assertEquals(MainActivity.class.getName(), login(null, "platinum", "pw5"));
    }

    @Test public void offlineOnlyAnEarlierUserGetsInOnTheStoredPassword() {
        assertEquals(MainActivity.class.getName(), login(ACTIVATION_CODE, USERNAME, PASSWORD));
        // Offline, the stored credentials decide: a wrong password for the known user is invalid,
        // an unknown user gets the network message, and the known user's right password opens
        // main.
        stopBackend();
        assertEquals(ctx.getString(R.string.message_authentication_invalid_text), login(null, USERNAME, "wrong"));
        assertEquals(ctx.getString(R.string.message_authentication_network_unavailable_text), login(null, "stranger", PASSWORD));
        assertEquals(MainActivity.class.getName(), login(null, USERNAME, PASSWORD));
    }
}
