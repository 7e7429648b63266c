/*
 * Drives the camera update screen end to end against the test backend and the test camera. The
 * backend offers one firmware image, and the phone's active network is made to look like LTE
 * mobile data. The test opens the screen from the navigation menu, checks the current and latest
 * versions, downloads and installs the image, and finally sees the screen report that it is up to
 * date. setUp arranges the camera and backend before every test, and tearDown stops both after it.
 * Each menu action or click that changes fragments is followed by idling the main looper, because
 * those transactions are posted rather than run at once.
 */
package com.milafen.encompassvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.milafen.encompassvideo.testutil.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;

import stubs.backend.Backend;
import stubs.ridecam.RideCam;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These bytes are registered with the backend; after installing, the camera's firmware field
     * must hold exactly these bytes.
     */
    private final byte[] image = "ridecam firmware R17102002.400".getBytes();
    private RideCam cam;

    @Before
    public void setUp() {
        cam = AppTestSupport.arrangeRideCam();
        Backend backend = AppTestSupport.startBackend();
        // Registers R17102002.400 as the latest version; the camera reports R17102002.369 as
        // current (asserted below), so the screen offers the update.
        backend.addFirmware("R17102002.400", "rc-R17102002.400.sw", "2018-01-04", image);
        // The camera's Wi-Fi has no internet: the phone's mobile data carries it.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is given the cellular transport and the foreground capability, so the
        // app sees a mobile-data path for its backend calls.
        NetworkCapabilities mobile = ShadowNetworkCapabilities.newInstance();
        shadowOf(mobile).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(mobile).addCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), mobile);
        // The telephony data network type is set to LTE to match the cellular transport above.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
    }

    @After
    public void tearDown() {
        // JUnit runs @After whether the test passed or failed, so the camera and the backend are
        // always stopped before the next test.
        cam.stop();
        AppTestSupport.stopBackend();
    }

    @Test
    public void firmwareScreenShowsVersionsDownloadsAndInstallsTheNewFirmware() {
        MainActivity main = AppTestSupport.startSignedIn();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // As Android does for a registered callback (Robolectric does not): the active network is up.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onAvailable(cm.getActiveNetwork());
        main.navigationView.getMenu().performIdentifierAction(R.id.menu_action_upgrade_firmware, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is looked up by its fragment tag; a null here means the menu action did not
        // open it.
        Fragment first = main.getSupportFragmentManager().findFragmentByTag("Camera Update");
        TextView firstLatest = first.getView().findViewById(R.id.tvFirmwareLatest);
        // Waiting for the latest-version label to show the backend's version confirms that the
        // first opening reached the backend before the screen is closed.
        assertTrue(AppTestSupport.waitFor(() -> "R17102002.400".equals(firstLatest.getText().toString())));

        // Closed and opened again over the connected camera, the screen shows its versions again.
        first.getView().findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.navigationView.getMenu().performIdentifierAction(R.id.menu_action_upgrade_firmware, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("Camera Update");
        TextView current = f.getView().findViewById(R.id.tvFirmwareCurrent), latest = f.getView().findViewById(R.id.tvFirmwareLatest);
        TextView status = f.getView().findViewById(R.id.tvFirmwareUpdateStatus);
        String available = app.getString(R.string.camera_fw_new_version_available);
        // The status text is awaited first, so the labels and the button checked directly below
        // are read after the screen has settled.
        assertTrue(AppTestSupport.waitFor(() -> available.equals(status.getText().toString())));
        assertEquals("R17102002.400", latest.getText().toString());
        assertEquals("R17102002.369", current.getText().toString());
        assertTrue(f.getView().findViewById(R.id.btnDownload).isEnabled());

        // Download fetches the image from the backend; its success is reported through the status
        // label, which is what the wait below reads.
        f.getView().findViewById(R.id.btnDownload).performClick();
        assertTrue(AppTestSupport.waitFor(() -> app.getString(R.string.camera_fw_download_successful).equals(status.getText().toString())));

        // Install asks the phone to join the camera's Wi-Fi; the broadcast below reports that
        // connection as the system would.
        f.getView().findViewById(R.id.btnInstall).performClick();
        // The phone has joined the camera's network, as the app asked.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        // The installing status and a non-null camera firmware together show that the image was
        // sent to the camera.
        assertTrue(AppTestSupport.waitFor(() -> app.getString(R.string.camera_fw_installing).equals(status.getText().toString()) && cam.firmware != null));
        // Moves the main looper's clock on by 121 seconds, so timers posted during the install
        // fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(AppTestSupport.waitFor(() -> app.getString(R.string.camera_fw_install_successful).equals(status.getText().toString())));
        assertArrayEquals(image, cam.firmware);
        // The current-version label shows the new version on the same screen, without reopening
        // it.
        assertEquals("R17102002.400", current.getText().toString());

        // Opened again, the screen finds nothing newer.
        f.getView().findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.navigationView.getMenu().performIdentifierAction(R.id.menu_action_upgrade_firmware, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment again = main.getSupportFragmentManager().findFragmentByTag("Camera Update");
        TextView againStatus = again.getView().findViewById(R.id.tvFirmwareUpdateStatus);
        // Now that current equals latest, the status reads up to date on a fresh opening.
        assertTrue(AppTestSupport.waitFor(() -> app.getString(R.string.camera_fw_upto_date).equals(againStatus.getText().toString())));
        assertEquals("R17102002.400", ((TextView) again.getView().findViewById(R.id.tvFirmwareCurrent)).getText().toString());
    }
}
