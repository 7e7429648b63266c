/*
 * Robolectric tests of the signed-in account screens, run against a stub backend. Each test gets a
 * new backend with a registered company and user. openDashboard takes the app through sign-in,
 * permissions, WorkManager setup and device settings up to the dashboard. The tests then check the
 * Contact Us details, the change-password validation and its effect on the backend and stored
 * user, and that logout ends the process so that the next start lands on login.
 */
package com.milafen.encompassvideo;

import static com.milafen.encompassvideo.testutil.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Services.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private ActivityController<MainActivity> controller;

    /**
     * A new backend per test, so one test's password change does not leak into the next test.
     */
    @Before public void setUp() { backend = startBackend(); registerCompanyAndUser(backend); }

    @After public void tearDown() {
        stopBackend();
        // Ends the app as a process end does, so the next test's application starts afresh.
        if (controller != null && !controller.get().isDestroyed()) controller.get().disposeResources();
    }

    /**
     * Signs in, then opens MainActivity with the resulting intent once permissions and device
     * settings are in place. It returns only after the dashboard shows the registered user's
     * display name.
     */
    private MainActivity openDashboard() {
        Intent intent = signIn();
        grantPermissions();
        // WorkManager.getInstance throws IllegalStateException until WorkManager is initialized,
        // so a default configuration is installed only on first use.
        try { WorkManager.getInstance(app); } catch (IllegalStateException e) { WorkManager.initialize(app, new Configuration.Builder().build()); }
        enableDeviceSettings();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity a = controller.get();
        // Signed in once the login actions have put the user's name on the dashboard.
        waitFor(() -> a.lblUsername.getText().length() > 0);
        assertEquals("Dana Driver", a.lblUsername.getText().toString());
        return a;
    }

    /**
     * Runs the main looper's queued work, so effects posted by clicks and text changes appear
     * before the next assertion.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Selects a navigation menu item as a tap would, then lets the resulting fragment transaction
     * finish.
     */
    private static void drawer(MainActivity a, int item) {
        a.navigationView.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    @Test public void contactUsShowsTheSettingsPhoneAndEmail() {
        MainActivity a = openDashboard();
        drawer(a, R.id.menu_action_contact_us);
        ContactUsFragment f = (ContactUsFragment) a.getSupportFragmentManager().findFragmentByTag("Contact Us");
        assertTrue(f.lnkCall.getText().toString().contains(GlobalState.getInstance().getAppSettings().getContactUsPhone()));
        assertTrue(f.lnkEmail.getText().toString().contains(GlobalState.getInstance().getAppSettings().getContactUsEmail()));
    }

    @Test public void changePasswordValidatesThenReachesTheBackendAndTheStoredUser() {
        MainActivity a = openDashboard();
        drawer(a, R.id.menu_action_change_password);
        ChangePasswordFragment f = (ChangePasswordFragment) a.getSupportFragmentManager().findFragmentByTag("Change Password");
        // Save starts disabled while all three fields are empty.
        assertFalse(f.btnSave.isEnabled());
        // Confirmation typed first: leaving the field flags it without a new password to match.
        f.txtConfirmNewPassword.requestFocus();
        f.txtConfirmNewPassword.setText("fresh1");
        f.txtCurrentPassword.requestFocus();
        idle();
        assertEquals("Password confirmation is not correct", String.valueOf(f.confirmNewPasswordInputLayout.getError()));
        // All three fields hold the current password, so the new-password check rejects it.
        save(f, PASSWORD, PASSWORD, PASSWORD);
        assertEquals("New password must be different than current password", f.newPasswordInputLayout.getError());
        save(f, "nope", "fresh1", "fresh1");
        assertEquals("Current password is not correct", f.currentPasswordInputLayout.getError());
        save(f, PASSWORD, "fresh1", "fresh2");
        assertEquals("Password confirmation is not correct", f.confirmNewPasswordInputLayout.getError());
        // None of the three rejected attempts reached the backend; the stored password is
        // unchanged.
        assertEquals(PASSWORD, backend.user(COMPANY_ID, USERNAME).password);

        // A valid change shows the success dialog and updates both the backend and the locally
        // stored user.
        save(f, PASSWORD, "fresh1", "fresh1");
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.notification_change_password_success), ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        assertEquals("fresh1", backend.user(COMPANY_ID, USERNAME).password);
        assertEquals("fresh1", UserService.getInstance().getUser(USERNAME).password);
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the success dialog closes the Change Password fragment.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("Change Password"));
    }

    /**
     * Idles after filling the fields so that work posted by the text changes runs before the
     * click.
     */
    private static void save(ChangePasswordFragment f, String current, String fresh, String confirm) {
        f.txtCurrentPassword.setText(current);
        f.txtNewPassword.setText(fresh);
        f.txtConfirmNewPassword.setText(confirm);
        idle();
        f.btnSave.performClick();
        idle();
    }

    @Test public void logoutEndsTheAppAndTheNextStartAsksToLogIn() {
        MainActivity a = openDashboard();
        drawer(a, R.id.menu_action_logout);
        assertTrue(a.isFinishing());
        // Drives the finishing activity through destroy; ShadowProcess then records whether the
        // process was killed.
        controller.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Rerunning the application's onCreate stands in for the next process start.
        app.onCreate();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The next login is prefilled with the username, hides the activation code and keeps the
        // login button disabled until a password is entered.
        assertEquals(USERNAME, login.txtUsername.getText().toString());
        assertEquals(View.GONE, login.txtActivationCode.getVisibility());
        assertFalse(login.btnLogin.isEnabled());
    }
}
