/*
 * Robolectric tests of app start and the EULA. The launcher intent must resolve to the splash
 * screen, which after its delay starts login and finishes. On a fresh install, login asks for an
 * activation code. The EULA dialog appears on login: declining closes login, accepting stops it
 * from appearing again, and a stored acceptance from an older app version brings it back.
 */
package com.milafen.encompassvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void freshInstallGoesFromSplashToLoginAskingForActivationCode() {
        // Resolving the launch intent through the package manager checks that the manifest's
        // launcher entry is the splash screen.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Five seconds of main-looper time cover the splash screen's delayed start of login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.txtActivationCode.getVisibility());
    }

    @Test
    public void eulaIsAskedOncePerVersionAndDecliningClosesLogin() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Declining the EULA finishes the login activity.
        answerEula(clickLogin(login), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(login.isFinishing());

        answerEula(clickLogin(Robolectric.setupActivity(LoginActivity.class)), DialogInterface.BUTTON_POSITIVE);
        // After one acceptance, a new login shows no EULA dialog.
        assertNull(clickLogin(Robolectric.setupActivity(LoginActivity.class)));

        // Accepted under an older version: asked again.
        ctx.getSharedPreferences(ctx.getString(R.string.sharedpreferencefile), 0).edit()
                .putString(ctx.getString(R.string.pref_last_app_version_with_accepted_eula_agreement), "20200101.1").commit();
        assertNotNull(clickLogin(Robolectric.setupActivity(LoginActivity.class)));
    }

    /**
     * Fills all three login fields and clicks login. It returns the EULA dialog fragment, or null
     * when none was shown.
     */
    private static CancelAcceptDialogFragment clickLogin(LoginActivity login) {
        login.txtUsername.setText("driver");
        login.txtPassword.setText("secret");
        login.txtActivationCode.setText("code");
        login.btnLogin.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (CancelAcceptDialogFragment) login.getSupportFragmentManager().findFragmentByTag("EULA_DIALOG_TAG");
    }

    private static void answerEula(CancelAcceptDialogFragment eula, int button) {
        ((AlertDialog) eula.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
