package dalladex.lib;

import static dalladex.lib.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;
import stubs.ridecam.RideCam;

@RunWith(RobolectricTestRunner.class)
public class TripTest {
    private final Application ctx = RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<>();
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
            @Override public void onHarshBrakingDetected(Callback.SensorDetectionEvent e) { events.add("harsh braking"); }
        });
        cam = SdkTestSupport.startRideCam(ctx);
    }

    @After
    public void tearDown() throws Exception {
        if (camera != null && camera.inTripMode()) camera.stopMonitoring();
        if (camera != null && !((BaseCamera) camera).closed) camera.disconnect();
        // Stop and disconnect run on the SDK's shared handler thread: let them finish before
        // Robolectric resets the environment under it, or the thread dies for the next test.
        CountDownLatch done = new CountDownLatch(1);
        SampleQueue.post3(done::countDown);
        waitFor(() -> done.getCount() == 0);
        cam.stop();
        backend.stop();
    }

    private void startTrip(boolean activeAccount) throws Exception {
        String fleet = activeAccount ? "fleet-1" : "fleet-2";
        JsonObject config = backend.addFleetConfiguration(fleet, null, activeAccount, "Video").getAsJsonObject("configuration");
        config.addProperty("hardBrakingEnabled", true);
        config.addProperty("hardBrakingThreshold", 5);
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
        // The SDK queues its upload work on LMService; run the started service as Android would.
        waitFor(() -> {
            Intent i = shadowOf(ctx).getNextStartedService();
            if (i != null) Robolectric.buildService(LMService.class, i).create().startCommand(0, 1);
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
    public void captureEventVideoStoresEventVideoRow() throws Exception {
        startTrip(true);
        // The recorder takes an event only once the camera's stream fills its packet buffer.
        waitFor(() -> cam.framesSent > 10);
        camera.captureEventVideo(new CaptureEventVideoRequest.Builder("manual")
                .setEventViolationConfig(EventViolationConfig.builder().build()).build());
        ExecutorService db = Executors.newSingleThreadExecutor();
        File dir = new File(SystemUtil.getRawRecordingSubdir(ctx, tripId));
        waitFor(() -> db.submit(() -> AppDatabase.getDataAccessObject(ctx).countPendingVideoFiles()).get() > 0
                && dir.listFiles((d, name) -> name.endsWith(".h264") && new File(d, name).length() > 0).length > 0);
    }

    @Test
    public void inactiveFleetConfigurationInvalidatesAccount() throws Exception {
        startTrip(false);
        waitFor(() -> events.contains("debug -9003"));
    }
}
