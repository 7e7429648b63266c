/*
 * Robolectric tests of the SDK's SmartCam path against a simulated SmartCam and the test backend,
 * recording every listener event in one list. setUp initialises the SDK with a key, points the
 * camera address at loopback and gives the phone validated mobile data, and connect creates the
 * camera and asks the SDK to join it. Each test then waits for events through await, which scans
 * the list from a chosen index so later steps skip earlier events. tearDown disconnects and drains
 * the SDK's queued work before the camera and backend stop. The last test skips the listener and
 * calls the DeviceCam connect request directly.
 */
package dalladex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.SurfaceView;


import com.google.gson.JsonObject;

import dalladex.lib.testutil.ShadowSmartCamP2p;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubs.backend.Backend;
import stubs.smartcam.SmartCam;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowSmartCamP2p.class)
public class SmartCamTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Written by the listener callbacks and read by await while they may still arrive; a
     * copy-on-write list lets await take a sublist and iterate it while new events are appended.
     */
    private final List<Callback.LMEvent> events = new CopyOnWriteArrayList<>();
    private Backend backend;
    private SmartCam cam;
    private SmartCamera camera;

    @Before
    public void setUp() {
        backend = SdkTestSupport.startBackendAndInitialize((Application) ctx, "sc-key", "sc-secret");
        // Loopback, so the SDK reaches the camera simulated in this process.
        PrefsStore.putString(ctx, "smartcam_group_owner_ip", "127.0.0.1");
        // The phone's mobile data, validated, beside its Wi-Fi Direct link to the camera.
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities mobile = ShadowNetworkCapabilities.newInstance();
        shadowOf(mobile).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        // INTERNET, FOREGROUND and VALIDATED together make the cellular network count as usable
        // internet while the camera link is up.
        for (int c : new int[]{NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_FOREGROUND, NetworkCapabilities.NET_CAPABILITY_VALIDATED}) shadowOf(mobile).addCapability(c);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), mobile);
        DriverMonitor.setEventListener(new EventListener() {
            @Override public void onSmartCamConnected(Callback.SmartCamConnectedEvent e) { events.add(e); }
            @Override public void onSmartCamCurrentStatusChanged(Callback.SmartCamCurrentStatusChangedEvent e) { events.add(e); }
            @Override public void onTripStarted(Callback.TripStartedEvent e) { events.add(e); }
            @Override public void onTripEnded(Callback.TripEndedEvent e) { events.add(e); }
            @Override public void onSmartCamUnsupported(Callback.SmartCamUnsupportedEvent e) { events.add(e); }
            @Override public void onSmartCamConnectionClosed(Callback.SmartCamConnectionClosedEvent e) { events.add(e); }
        });
    }

    @After
    public void tearDown() throws Exception {
        try {
            if (camera != null) {
                camera.disconnect();
                // Scans from index 0, so a close event already recorded satisfies it at once.
                await(0, Callback.SmartCamConnectionClosedEvent.class, e -> true);
                // Draining the SDK's handler thread and its services here keeps them from
                // outliving this test's environment.
                SdkTestSupport.awaitSdkWork();
            }
        } finally {
            // In finally, so the camera and backend stop and free their ports even when the
            // disconnect wait fails.
            if (cam != null) cam.stop();
            backend.stop();
        }
    }

    /**
     * Polls up to 400 times with 50 ms sleeps (about 20 s), idling the main looper each round so
     * callbacks posted there run. Returns the first event at or after from that is of the type and
     * meets the condition; otherwise fails with the events seen.
     */
    private <T> T await(int from, Class<T> type, Predicate<T> condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            for (Callback.LMEvent e : events.subList(from, events.size())) {
                if (type.isInstance(e) && condition.test(type.cast(e))) return type.cast(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + events);
    }

    private void connect(int cameraId) throws Exception {
        // The second argument is the only difference between these tests: 2000 connects, 1500 is
        // reported as unsupported.
        cam = new SmartCam(4545, cameraId, 9823);
        // Must be set before connecting, so the shadowed peer-to-peer layer reports this camera's
        // name.
        ShadowSmartCamP2p.peerName = cam.deviceName;
        camera = DriverMonitor.connectToSmartCam(ctx, new SmartCamConnectParameters.Builder().build());
    }

    @Test
    public void tripOnTheCameraIsReportedAndUploadedUnderFleetAndDriver() throws Exception {
        // The camera takes the driver the SDK sends it on connecting, and the fleet it syncs for.
        DriverMonitor.setFleetDetails(ctx, "fleet-1", "asset-1");
        DriverMonitor.setDriverDetails(ctx, "driver-1", "Dee");
        // Syncs for fleet-1, the fleet the uploaded trip is later looked up under.
        SmartCamera.syncData(ctx, true, "fleet-1", null);
        connect(2000);
        await(0, Callback.SmartCamConnectedEvent.class, e -> true);
        camera.startMonitoring(new TripStartParametersBuilder());
        // The camera reports the trip through its currentStatus and pushEvents calls to SmartCamApiServer.
        Callback.SmartCamCurrentStatusChangedEvent running = await(0, Callback.SmartCamCurrentStatusChangedEvent.class, e -> e.getRunningTripId() != null);
        assertEquals(running.getRunningTripId(), await(0, Callback.TripStartedEvent.class, e -> true).getTripId());
        // Snapshot of the event count, so the waits below ignore the start-up status events that
        // also satisfy their types.
        int stopAt = events.size();
        camera.stopMonitoring();
        // After stopping, the status must show no running trip and allow a new one.
        assertTrue(await(stopAt, Callback.SmartCamCurrentStatusChangedEvent.class, e -> e.getRunningTripId() == null).canRunTripNow());
        await(stopAt, Callback.TripEndedEvent.class, e -> running.getRunningTripId().equals(e.getTripId()));
        DriverMonitor.initiateDataTransfer(ctx);
        // initiateDataTransfer starts a service that Robolectric does not run by itself, so each
        // poll runs the next started one; done once the backend holds the trip under fleet-1 and
        // driver-1 and marks it closed.
        SdkTestSupport.waitFor(() -> {
            SdkTestSupport.runStartedService((Application) ctx);
            JsonObject trip = backend.trip("fleet-1", "driver-1", running.getRunningTripId());
            return trip != null && trip.get("closed").getAsBoolean();
        });
    }

    @Test
    public void calibrationShowsTheCamerasPreview() throws Exception {
        // Robolectric has no H.264 decoder: this one counts the pictures (IDR slices) the preview feeds it.
        AtomicInteger pictures = new AtomicInteger();
        // Byte 4 is the NAL header after the 4-byte Annex B start code; its low five bits equal to
        // 5 mark an IDR slice, so only full pictures are counted.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16,
                (in, out) -> pictures.addAndGet((in.get(4) & 0x1f) == 5 ? 1 : 0)));
        connect(2000);
        await(0, Callback.SmartCamConnectedEvent.class, e -> true);
        List<String> preview = new CopyOnWriteArrayList<>();
        camera.startCalibration(new SurfaceView(ctx), new LivePreviewCallback() {
            @Override public void onPreviewStart(int width, int height, Rect region, Rect resized) { preview.add(width + "x" + height); }
            @Override public void onPreviewEnded() { preview.add("ended"); }
        });
        // More than two pictures proves the preview kept feeding the decoder rather than sending
        // one frame.
        SdkTestSupport.waitFor(() -> pictures.get() > 2);
        camera.stopCalibration();
        SdkTestSupport.waitFor(() -> preview.size() == 2);
        // Exactly one start and one end, in that order.
        assertEquals(List.of("2560x720", "ended"), preview);
    }

    @Test
    public void cameraBelowApi2000IsUnsupported() throws Exception {
        connect(1500);
        await(0, Callback.SmartCamUnsupportedEvent.class, e -> true);
    }

    @Test
    public void deviceCamClientConnectsToServer() throws Exception {
        SdkInstance sdk = DriverMonitor.getSdkCore(ctx);
        // The other phone's callback server, which the DeviceCam server checks before accepting it.
        LMNanoServer otherPhone = new LMNanoServer(9823, 50, new ArrayList<>(), sdk) {
            public DeviceCamCheckAlive.Response deviceCamCheckAlive(DeviceCamCheckAlive.Request request) {
                return new DeviceCamCheckAlive.Response(true);
            }
        };
        otherPhone.makeSecure();
        otherPhone.start(5000, false);
        DeviceCamConnectionHandler handler = new DeviceCamConnectionHandler(true);
        handler.init(sdk, new LiveStreamer() {
            @Override public void stopLiveStream(OutputStream outputStream) { }
            @Override public void streamLivePreview(OutputStream outputStream) { }
        });
        var client = new ClientRequestBase(ctx) {
            @Override String getHost() { return "127.0.0.1:4545"; }
            public ConnectDeviceCam.Response connectDeviceCam(ConnectDeviceCam.Request request) { return callRemote("connectDeviceCam", request); }
        };
        ConnectDeviceCam.Response response = null;
        // Retries every 100 ms, at most 100 times (about 10 s), until the server, started in the
        // background, returns a response.
        for (int i = 0; i < 100 && response == null; i++, Thread.sleep(100)) {
            response = client.connectDeviceCam(new ConnectDeviceCam.Request(System.currentTimeMillis(), TimeZone.getDefault().getID(), "4.0.0", 50, "phone", "14"));
        }
        // Closed before the assertions, so a failing assertion leaves no server running.
        handler.close();
        otherPhone.stop();
        assertNotNull(response);
        // The server answers with this phone's device id and a Wi-Fi name of the DV50_ form.
        assertEquals(SystemUtil.getDeviceId(ctx), response.id);
        assertTrue(response.wifiName.startsWith("DV50_"));
    }
}
