package dalladex.lib;

import static dalladex.lib.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.backend.Backend;
import stubs.ridecam.RideCam;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the clips' inscription measures its text
public class TripTest {
    private final Application ctx = RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<String> clips = new CopyOnWriteArrayList<>();
    private boolean brakingClips;
    private volatile String tripId;
    private Backend backend;
    private RideCam cam;
    private RideCamera camera;

    @Before
    public void setUp() {
        backend = SdkTestSupport.startBackendAndInitialize(ctx, "trip-key", "trip-secret");
        DriverMonitor.setEventListener(new EventListener() {
            @Override public void onTripStarted(Callback.TripStartedEvent e) { tripId = e.getTripId(); events.add("started"); }
            @Override public void onTripEnded(Callback.TripEndedEvent e) { events.add("ended"); }
            @Override public void onDebugEvent(int code) { events.add("debug " + code); }
            @Override public void onHarshBrakingDetected(Callback.SensorDetectionEvent e) { clips.add(e.getFilename()); events.add("harsh braking"); }
            @Override public void onExternalVideoCaptureStarted(Callback.ExternalVideoCaptureStartedEvent e) { clips.add(e.getFilename()); }
        });
        cam = SdkTestSupport.startRideCam(ctx);
    }

    @After
    public void tearDown() throws Exception {
        if (camera != null && camera.inTripMode()) camera.stopMonitoring();
        if (camera != null && !((BaseCamera) camera).closed) camera.disconnect();
        SdkTestSupport.awaitSdkWork();
        cam.stop();
        backend.stop();
    }

    private void startTrip(boolean activeAccount) throws Exception {
        // The SDK keeps the configuration it fetched for a fleet from one test to the next.
        String fleet = activeAccount ? brakingClips ? "fleet-3" : "fleet-1" : "fleet-2";
        JsonObject config = backend.addFleetConfiguration(fleet, null, activeAccount, "Video").getAsJsonObject("configuration");
        config.addProperty("hardBrakingEnabled", true);
        config.addProperty("hardBrakingThreshold", 5);
        config.addProperty("captureMediaOnEventHardBraking", brakingClips);
        DriverMonitor.setFleetDetails(ctx, fleet, "asset-1");
        waitFor(() -> AdasEngine.loadConfig(ctx, fleet, "asset-1") != null);
        camera = DriverMonitor.connectToRideCam(ctx, new CameraParamsBuilder().addCameraSSID("RideCam", true).setConnectionMode(2).build());
        waitFor(() -> ((RideCameraDevice) camera).getId() != null);
        assertEquals(0, camera.startMonitoring(new TripStartParametersBuilder()).getCode());
        waitFor(() -> events.contains("started"));
    }

    @Test
    public void tripStartsEndsAndIsUploaded() throws Exception {
        startTrip(true);
        waitFor(() -> events.contains("debug -9005"));
        camera.stopMonitoring();
        waitFor(() -> events.contains("ended"));
        waitFor(() -> {
            SdkTestSupport.runStartedService(ctx);
            JsonObject trip = backend.trip("fleet-1", "_UNASSIGNED", tripId);
            return trip != null && trip.get("closed").getAsBoolean();
        });
    }

    @Test
    public void gSensorBrakingGivesHarshBrakingEvent() throws Exception {
        startTrip(true);
        camera.setVehicleMoving(true);
        cam.gSensor = new short[]{-1000, 0, 0};
        // The camera at rest, then braking at 0.3 g, frame by frame (by the frame count, not this
        // loop's pace, which can beat with the 10 fps stream): each rising edge is a candidate.
        waitFor(() -> {
            cam.gSensor = new short[]{-1000, 0, (short) (cam.framesSent % 2 * 300)};
            return events.contains("harsh braking");
        });
    }

    @Test
    public void recordEventAndHarshBrakeClipsAreMadeAndUploaded() throws Exception {
        // Robolectric has no H.264 codec: the encoder gives one slice a frame. Both are registered
        // after the SDK's start, which so finds no codec for recording during trips and makes the
        // clips once the trip has ended.
        SdkTestSupport.addGreyAvcDecoder();
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1280 * 720 * 3 / 2, 64,
                (in, out) -> out.put(new byte[]{0, 0, 0, 1, 0x41, 1})));
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc-encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
        brakingClips = true;
        startTrip(true);
        // Decoded frames reach the trip: its video analysis starts.
        waitFor(() -> events.contains("debug -78"));
        // Record Event; its clip's recording ends before the brake, which gets a clip of its own.
        camera.captureEventVideo(new CaptureEventVideoRequest.Builder("manual")
                .setEventViolationConfig(EventViolationConfig.builder().setPastDuration(1).setFutureDuration(1).build()).build());
        waitFor(() -> events.contains("debug -353"));
        camera.setVehicleMoving(true);
        waitFor(() -> {
            cam.gSensor = new short[]{-1000, 0, (short) (cam.framesSent % 2 * 300)};
            return events.contains("harsh braking");
        });
        camera.stopMonitoring();
        waitFor(() -> events.contains("ended"));
        // The clips are made and uploaded through signed URLs, then their upload statistics, which
        // go as a PATCH. Android's HttpURLConnection sends one; the JDK's knows no PATCH among its
        // methods, so it is given it (in place of TRACE, which nothing sends).
        Field methods = HttpURLConnection.class.getDeclaredField("methods");
        methods.setAccessible(true);
        String[] known = (String[]) methods.get(null);
        known[Arrays.asList(known).indexOf("TRACE")] = "PATCH";
        DriverMonitor.initiateDataTransfer(ctx);
        ExecutorService db = Executors.newSingleThreadExecutor();
        waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50)); // the phone's clock runs on
            SdkTestSupport.runStartedService(ctx);
            return clips.size() == 2 && backend.uploadedObjects().keySet().containsAll(clips)
                    && db.submit(() -> SystemUtil.countPending(ctx)).get() == 0;
        });
    }

    @Test
    public void inactiveFleetConfigurationInvalidatesAccount() throws Exception {
        startTrip(false);
        waitFor(() -> events.contains("debug -9003"));
    }
}
