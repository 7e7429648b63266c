package dalladex.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.backend.Backend;
import stubs.ridecam.RideCam;

/** The SDK set-up the SDK tests share: a stand-in backend that knows the key, and the SDK initialised with it. */
final class SdkTestSupport {
    private SdkTestSupport() {
    }

    static Backend startBackendAndInitialize(Application ctx, String keyId, String key) {
        shadowOf(ctx).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        Backend backend = startBackend(ctx, keyId, key);
        Notification n = new Notification.Builder(ctx, "sdk").setSmallIcon(android.R.drawable.ic_dialog_info).build();
        DriverMonitor.initialize(ctx, keyId, key, 1, new NotificationProvider(7) {
            @Override public Notification notificationForTrip() { return n; }
            @Override public Notification notificationForDataUpload() { return n; }
            @Override public Notification notificationForDVRRequest() { return n; }
        });
        return backend;
    }

    /** A stand-in backend that knows the key, with the SDK's API URL pointed at it. */
    static Backend startBackend(Context ctx, String keyId, String key) {
        Backend backend = Backend.start(0);
        backend.addSdkKey(keyId, key);
        PrefsStore.putString(ctx, "lm_web_api_url", backend.baseUrl() + "sdk/v1/");
        return backend;
    }

    /** The same backend, with the SDK's requests signed by the key as initialize sets it up, without initialising the SDK. */
    static Backend startBackendAndSignRequests(Context ctx, String keyId, String key) {
        Backend backend = startBackend(ctx, keyId, key);
        PrefsStore.setUsername(ctx, keyId);
        PrefsStore.setPassword(ctx, key);
        RequestBuilder.setAuthHeaderPopulator(new HawkAuthHeaderPopulator(ctx));
        return backend;
    }

    /**
     * A RideCam stand-in on a free port, reached on the Wi-Fi network RideCam_42 that the phone
     * sees, has joined and uses in the foreground; the SDK pointed at it.
     */
    static RideCam startRideCam(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(19); // foreground
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onAvailable(cm.getActiveNetwork());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("RideCam_42");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        ScanResult scan = new ScanResult();
        scan.SSID = "RideCam_42";
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(List.of(scan));
        shadowOf(wifi).setConnectionInfo(info);
        RideCam cam = RideCam.start(0);
        PrefsStore.putString(ctx, "ridecam_ip", "127.0.0.1");
        PrefsStore.putInt(ctx, "ridecam_port", cam.port());
        return cam;
    }

    /** Runs the next service the SDK started (it queues its upload work on LMService), as Android would. */
    static void runStartedService(Application ctx) {
        Intent i = shadowOf(ctx).getNextStartedService();
        if (i != null) Robolectric.buildService(LMService.class, i).create().startCommand(0, 1);
    }

    /**
     * Waits for what is queued on the SDK's shared handler thread (a stop, a disconnect) and for the
     * LMService components a test ran: they finish before Robolectric resets the environment under
     * them, or the thread dies for the next test, whose uploads would find the components still
     * registered.
     */
    static void awaitSdkWork() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        SampleQueue.post(done::countDown);
        waitFor(() -> done.getCount() == 0 && !LMService.hasActiveServices());
    }

    /**
     * Robolectric has no H.264 decoder: this one gives a grey NV12 picture for each slice and, as a
     * phone's decoder does, reports its output's colour format (but no stride or slice height).
     */
    static void addGreyAvcDecoder() {
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(4096, 1280 * 720 * 3 / 2,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override public void process(ByteBuffer in, ByteBuffer out) {
                        int type = in.limit() > 4 ? in.get(4) & 0x1f : 0;
                        if (type == 1 || type == 5) while (out.hasRemaining()) out.put((byte) 0x80);
                    }
                    @Override public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                    }
                }));
    }

    interface Check { boolean get() throws Exception; }

    /** Runs the main looper (and lets the SDK's threads work) until the condition holds, at most 20 s. */
    static void waitFor(Check condition) throws Exception {
        for (int i = 0; i < 400 && !condition.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.get());
    }
}
