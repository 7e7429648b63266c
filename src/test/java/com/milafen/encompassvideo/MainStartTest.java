/*
 * Walks MainActivity's start-up for a signed-in user, answering each dialog with OK. The chain
 * runs from the end-user agreement through the data notice, the permission request, the location
 * settings and battery optimisation, and ends at the dashboard. The dialogs come in a fixed order,
 * so each clickOk returns the message of the dialog now showing and is asserted before the next
 * step. installSettingsScreen gives each settings intent the app starts a resolvable activity. The
 * test then changes the phone's state and hands back a result as that settings screen would.
 */
package com.milafen.encompassvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;


import com.milafen.encompassvideo.testutil.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import dalladex.lib.DriverMonitor;
import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() { AppTestSupport.stopBackend(); }

    /** MainActivity's start-up chain, each step answered as a person (and the phone's settings screens) would. */
    @Test
    public void signedInUserStartsThroughEulaNoticePermissionsAndSettingsToDashboard() {
        AppTestSupport.installProviders();
        Backend backend = AppTestSupport.startBackend();
        AppTestSupport.registerCompanyAndUser(backend);
        AppTestSupport.registerUnitAndSettings(backend);
        Intent main = AppTestSupport.signIn();
        // Accepted under an older version: MainActivity asks again.
        AppTestSupport.prefs().edit().putString(ctx.getString(R.string.pref_last_app_version_with_accepted_eula_agreement), "20200101.1").commit();
        String pkg = ctx.getPackageName();
        installSettingsScreen(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        installSettingsScreen(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + pkg)));
        // setup() takes the activity through create, start and resume, which is what starts the
        // chain.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, main).setup().get();

        assertTrue(a.getSupportFragmentManager().findFragmentByTag("EULA_DIALOG_TAG") instanceof CancelAcceptDialogFragment);
        // The first OK accepts the agreement; its message is not checked.
        clickOk();
        assertEquals(ctx.getString(R.string.encompass_video_collects_data), clickOk());
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        AppTestSupport.grantPermissions();
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so every requested
        // permission is reported as granted.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);

        // Location is off: OK opens its settings screen; back with it on, battery optimisation is next.
        assertEquals(ctx.getString(R.string.activate_location_services_high_accuracy), clickOk());
        // Location settings are started for a result, so receiveResult with this same intent is
        // what resumes the chain.
        Intent location = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, location.getAction());
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Both providers are on before the result arrives, so the app moves past the location
        // step.
        shadowOf(a).receiveResult(location, Activity.RESULT_OK, null);
        assertEquals(ctx.getString(R.string.stop_battery_optimization_description), clickOk());
        Intent battery = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf((PowerManager) ctx.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(pkg, true);
        // Battery optimisation is ignored for the package before the result is returned, so the
        // check passes and the chain ends.
        shadowOf(a).receiveResult(battery, Activity.RESULT_OK, null);

        // The dashboard becomes visible only at the end of the chain; the wait allows for loading
        // off the main thread.
        assertTrue(AppTestSupport.waitFor(() -> a.pnlDashboardContent.getVisibility() == View.VISIBLE));
        assertEquals("Dana Driver", a.lblUsername.getText().toString());
        DriverMonitor.getLMConfig(ctx, AppTestSupport.FLEET_ID, AppTestSupport.UNIT_ID); // throws unless the SDK was initialised
        // Start-up must have posted a notification under this id.
        assertNotNull(shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8675999));
    }

    /**
     * Registers the system settings app as the resolver for the intent, so the app's
     * startActivityForResult call finds an activity to open.
     */
    private void installSettingsScreen(Intent intent) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.android.settings";
        ri.activityInfo.name = "com.android.settings.Settings";
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(intent, ri);
    }

    /** Clicks OK on the dialog shown last and returns its message. */
    private static String clickOk() {
        // Idles first, so a dialog posted by the previous step is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        AppTestSupport.clickOk(d);
        // The message is read after the click, from the same dialog object.
        return AppTestSupport.message(d);
    }
}
