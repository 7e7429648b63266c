/*
 * Reproduces a first sign-in with the network down. MainActivity marks the application data sync
 * pending, shows the network-required dialog and keeps the dashboard hidden. The test then
 * restores the saved network info, marks the network validated and tells each registered callback.
 * Draining the main looper afterwards lets the worker's result reach the activity. An event saved
 * after that must reach the backend with no sync started by the test, which shows that the
 * periodic worker was queued.
 */
package com.milafen.encompassvideo;

import static com.milafen.encompassvideo.testutil.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.milafen.encompassvideo.Configuration.GlobalState;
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
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.backend.Backend;

/** A first login without network: ApplicationDataSyncWorker loads the data once the network is back, then PeriodicDataSyncWorker uploads. */
@RunWith(RobolectricTestRunner.class)
public class SyncWorkersTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() { stopBackend(); }

    @Test
    public void firstDownloadWithoutNetworkIsRetriedByTheWorkersWhenTheNetworkComesBack() {
        installProviders();
        Backend b = startBackend();
        registerCompanyAndUser(b);
        registerUnitAndSettings(b);
        android.content.Intent main = signIn();
        grantPermissions();
        enableDeviceSettings();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(cm);
        // The connected info is kept so that the same network can be restored later.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // The active network becomes a disconnected Wi-Fi one before MainActivity starts, so the
        // first download cannot run.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        MainActivity a = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertTrue(waitFor(() -> GlobalState.getInstance().getApplicationDataSyncPending()));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(ctx.getString(R.string.network_required_first_use),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The dashboard stays invisible while the first load is pending.
        assertEquals(View.INVISIBLE, a.pnlDashboardContent.getVisibility());

        // the network comes back (validated, as WorkManager's CONNECTED constraint wants it)
        network.setActiveNetworkInfo(connected);
        Network active = cm.getActiveNetwork();
        NetworkCapabilities caps = cm.getNetworkCapabilities(active);
        // VALIDATED is added to the capabilities, stored on the shadow, and handed to every
        // registered callback by hand.
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        network.setNetworkCapabilities(active, caps);
        for (ConnectivityManager.NetworkCallback callback : network.getNetworkCallbacks()) callback.onCapabilitiesChanged(active, caps);

        // the worker's result is handled on the main thread, which also starts the periodic worker it queues
        for (int i = 0; i < 400 && GlobalState.getInstance().getApplicationDataSyncPending(); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) sleep(25); else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The dashboard shows once the pending load has completed.
        assertEquals(View.VISIBLE, a.pnlDashboardContent.getVisibility());
        VideoEvent e = new VideoEvent();
        e.driverId = EMPLOYEE_CODE;
        e.tripId = "trip-1";
        e.eventType = Enums.VideoEventType.ManuallyRecordedEvent.value;
        e.eventDateTimeUtc = DateTime.now(DateTimeZone.UTC);
        // Saved straight through the repository and with no sync requested, so only the periodic
        // worker can deliver it to the backend.
        new VideoEventRepository(ctx).saveVideoEvent(e);
        assertTrue(waitFor(() -> b.videoEvents().size() == 1));
        // After the delayed load, the unit selection screen is open, as after an online login.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("Select Unit"));
    }
}
