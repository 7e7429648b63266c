package com.milafen.encompassvideo.testutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.milafen.encompassvideo.Configuration.AppSettings;
import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.LoginActivity;
import com.milafen.encompassvideo.MainActivity;
import com.milafen.encompassvideo.R;
import com.milafen.encompassvideo.Services.DistributionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.backend.Backend;
import stubs.ridecam.RideCam;

/** Shared set-up for the app's tests: the stand-in backend, a signed-in Standalone user, EULA, permissions. */
public final class AppTestSupport {
    public static final String ACTIVATION_CODE = "ACT-1001", COMPANY_ID = "1001", FLEET_ID = "fleet-1001";
    public static final String USERNAME = "driver", PASSWORD = "secret", EMPLOYEE_ID = "2002", EMPLOYEE_CODE = "E2002";
    /** What MainActivity asks for; READ_EXTERNAL_STORAGE comes with WRITE on a phone (one permission group), not under Robolectric. */
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WAKE_LOCK, Manifest.permission.INTERNET, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
    public static final String UNIT_ID = "3003", UNIT_CODE = "TRUCK-7";
    public static final int VEHICLE_TYPE = 1;
    private static Backend backend;

    private AppTestSupport() {}

    /** Starts the backend on 18080 (the port the settings name), waiting up to 2 min for another run to free it. */
    public static Backend startBackend() {
        for (int i = 0; backend == null; i++) {
            try {
                backend = Backend.start(Backend.DEFAULT_PORT);
            } catch (IllegalStateException e) {
                if (i == 240) throw e;
                sleep(500);
            }
        }
        return backend;
    }

    public static void stopBackend() {
        if (backend != null) backend.stop();
        backend = null;
    }

    /** Registers an activated company and a Premium Video (profile 4) driver of it in the backend. */
    public static Backend.User registerCompanyAndUser(Backend b) {
        b.addCompany(ACTIVATION_CODE, COMPANY_ID, "Test Fleet", "dmo-" + COMPANY_ID, "dmo-secret", FLEET_ID);
        Backend.User u = b.addUser(COMPANY_ID, USERNAME, PASSWORD, EMPLOYEE_ID, EMPLOYEE_CODE, 4);
        u.firstName = "Dana"; u.lastName = "Driver"; u.fullName = "Dana Driver";
        return u;
    }

    /** One active unit of the company and the video settings of its vehicle type: the data a login downloads. */
    public static void registerUnitAndSettings(Backend b) {
        b.addUnit(COMPANY_ID, UNIT_ID, UNIT_CODE, VEHICLE_TYPE, true);
        b.addVideoSettings(COMPANY_ID, VEHICLE_TYPE);
    }

    /**
     * Creates the manifest's content providers, as a phone does when it starts the app's process
     * (Robolectric creates one only when it is first asked for): androidx.startup's
     * InitializationProvider initialises WorkManager.
     */
    public static void installProviders() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo p : providers == null ? new ProviderInfo[0] : providers)
                app.getContentResolver().acquireContentProviderClient(p.authority).close();
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static SharedPreferences prefs() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.sharedpreferencefile), 0);
    }

    /** Accepts the EULA for the running version, as its Accept button does. */
    public static void acceptEula() {
        Application app = RuntimeEnvironment.getApplication();
        prefs().edit().putBoolean(app.getString(R.string.pref_is_eula_agreement_accepted), true)
                .putString(app.getString(R.string.pref_last_app_version_with_accepted_eula_agreement), DistributionService.getInstance().getVersionName(app))
                .commit();
    }

    public static void sleep(long millis) {
        try { Thread.sleep(millis); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    /** Runs the main looper (and lets the app's background threads work) until the condition holds, at most 10 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            sleep(50);
        }
        return false;
    }

    /** The dialog's message, or null when there is no dialog or it has no message. */
    public static String message(Dialog d) {
        TextView t = d == null ? null : d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    /** Clicks the dialog's OK button and runs the main looper. */
    public static void clickOk(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /** The device as the start-up checks want it: location on in high accuracy, no battery optimisation for the app. */
    public static void enableDeviceSettings() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    /**
     * Signs the registered user in through the login screen (activation code, username, password),
     * with the EULA accepted; returns the intent for MainActivity that a successful login starts.
     */
    public static Intent signIn() {
        acceptEula();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txtActivationCode)).setText(ACTIVATION_CODE);
        ((EditText) login.findViewById(R.id.txtUsername)).setText(USERNAME);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals("login did not open the dashboard", MainActivity.class.getName(), next[0] == null ? null : next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * The whole start for a signed-in user: providers, company/user/unit in the backend (started
     * if needed), sign-in, permissions and device settings, then MainActivity up to its dashboard.
     */
    public static MainActivity startSignedIn() {
        installProviders();
        Backend b = startBackend();
        if (b.user(COMPANY_ID, USERNAME) == null) { registerCompanyAndUser(b); registerUnitAndSettings(b); }
        Intent main = signIn();
        grantPermissions();
        enableDeviceSettings();
        MainActivity a = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        View dashboard = a.findViewById(R.id.pnlDashboardContent);
        assertTrue("the dashboard was not shown", waitFor(() -> dashboard.getVisibility() == View.VISIBLE));
        return a;
    }

    /**
     * The camera side of the camera jobs: the settings' SDK key registered in the backend (started
     * if needed), the SDK pointed at it, and a RideCam stand-in on a free port that the phone
     * reaches on a Wi-Fi network named as the camera (prefix_serial).
     */
    public static RideCam arrangeRideCam() {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings s = GlobalState.getInstance().getAppSettings();
        Backend b = startBackend();
        b.addSdkKey(s.getLmAuthenticationKeyId(), s.getLmAuthenticationKey());
        RideCam cam = RideCam.start(0);
        app.getSharedPreferences("dalladex_preference", 0).edit().putString("lm_web_api_url", b.baseUrl() + "sdk/v1/")
                .putString("ridecam_ip", "127.0.0.1").putInt("ridecam_port", cam.port()).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(s.getCameraWifiPrefix() + "_" + cam.serialNumber);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        ScanResult scan = new ScanResult();
        scan.SSID = info.getSSID().replace("\"", "");
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setScanResults(List.of(scan));
        shadowOf(wm).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        return cam;
    }

    /** Waits for the unit list, taps the unit with this code and then Select. */
    public static void pickUnit(MainActivity main, String code) {
        Fragment[] f = new Fragment[1];
        assertTrue("no unit list", waitFor(() -> (f[0] = main.getSupportFragmentManager().findFragmentByTag("Select Unit")) != null && f[0].getView() != null));
        RecyclerView list = f[0].getView().findViewById(R.id.rvUnitList);
        assertTrue("unit not listed", waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (code.equals(((TextView) list.getChildAt(i).findViewById(R.id.tvUnitCode)).getText().toString())) return list.getChildAt(i).performClick();
            }
            return false;
        }));
        f[0].getView().findViewById(R.id.btnSelect).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
    }
}
