/*
 * Runs the RideCam connection through the SDK against a local RideCam and backend. Set-up starts
 * both and initialises the SDK, and tear-down disconnects a still-open camera and waits for
 * streaming to stop. Tests record listener callbacks as text in one shared list, then check
 * streaming of decoded frames, calibration preview start and end, and firmware fetch. They also
 * check firmware install, which reports a missing file and, once the file exists, sends it to the
 * camera with progress and success.
 */
package dalladex.lib;

import static dalladex.lib.SdkTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.backend.Backend;
import stubs.ridecam.RideCam;

@RunWith(RobolectricTestRunner.class)
public class RideCamTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Callbacks arrive on SDK threads while the test reads, hence the copy-on-write list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private RideCam cam;
    private Backend backend;
    private RideCamera camera;

    @Before
    public void setUp() {
        backend = SdkTestSupport.startBackendAndInitialize((Application) ctx, "rc-key", "rc-secret");
        cam = SdkTestSupport.startRideCam(ctx);
    }

    @After
    public void tearDown() throws Exception {
        // Tests may disconnect themselves, so the closed flag keeps tear-down from disconnecting
        // twice.
        if (camera != null && !((BaseCamera) camera).closed) camera.disconnect();
        // isStreaming is a static check, so waiting here keeps one test's stream from running into
        // the next.
        waitFor(() -> camera == null || !CameraStreamer.isStreaming());
        cam.stop();
        backend.stop();
    }

    private RideCamera connect() throws Exception {
        camera = DriverMonitor.connectToRideCam(ctx, new CameraParamsBuilder().addCameraSSID("RideCam", true).setConnectionMode(2).build());
        // The id is null until the camera has answered, so later calls wait for it.
        waitFor(() -> ((RideCameraDevice) camera).getId() != null);
        return camera;
    }

    @Test
    public void connectsAndStreamsFrames() throws Exception {
        SdkTestSupport.addGreyAvcDecoder();
        // RC0001 is the id the local RideCam reports.
        assertEquals("RC0001", ((RideCameraDevice) connect()).getId());
        CameraPlayer player = ((RideCameraDevice) camera).getPlayer();
        player.startStreamingDecodedFrames(null, null, 2, new CameraEventListener() {
            @Override public void onCameraNotWorking() { }
            @Override public void onFrameDecoded(RawFrame frame) { events.add("frame " + frame.info.frameNum); }
            @Override public void onStreamingStarted() { events.add("started"); }
            @Override public void onStreamingStopped() { }
        });
        // More than three events: the start event plus at least three frames.
        waitFor(() -> events.size() > 3);
        assertEquals("started", events.get(0));
        player.stopStreamingDecodedFrames();
        // The RideCam side has counted more than three frames sent.
        assertTrue(cam.framesSent > 3);
    }

    @Test
    public void calibrationReportsStartAndStop() throws Exception {
        connect().startCalibration(new SurfaceView(ctx), new LivePreviewCallback() {
            @Override public void onPreviewStart(int width, int height, Rect region, Rect resized) { events.add(width + "x" + height); }
            @Override public void onPreviewEnded() { events.add("ended"); }
        });
        // Exactly one event, the preview start, and at least one frame sent before calibration
        // stops.
        waitFor(() -> events.size() == 1 && cam.framesSent > 0);
        camera.stopCalibration();
        waitFor(() -> events.size() == 2);
        // The preview starts at 1280x720 and then ends.
        assertEquals(List.of("1280x720", "ended"), events);
    }

    /**
     * Records fetch outcomes as text; progress and plain fetch results are ignored.
     */
    private final FetchCameraFirmwareListener fetchListener = new FetchCameraFirmwareListener() {
        @Override public void onLatestCameraFirmwareFetched(CameraFirmware f) { }
        @Override public void onCurrentVersionIsLatest(CameraFirmware f) { events.add("latest " + f.getSwVersion()); }
        @Override public void unableToGetOrDownload(int code) { events.add("failed " + code); }
        @Override public void onLatestVersionAlreadyDownloaded(CameraFirmware f) { events.add("present " + f.getFileName()); }
        @Override public void onProgressDownloadingCameraFirmware(int progress, CameraFirmware f) { }
        @Override public void onCameraFirmwareDownloadComplete(CameraFirmware f) { events.add("downloaded " + f.getFileName()); }
    };

    @Test
    public void fetchReportsLatestOrDownloads() throws Exception {
        byte[] image = "ridecam firmware image".getBytes();
        // The backend offers version R17102002.400 under this file name with these bytes.
        backend.addFirmware("R17102002.400", "rc-R17102002.400.sw", "2018-01-04", image);
        WifiInfo office = ShadowWifiInfo.newInstance();
        shadowOf(office).setSSID("Office");
        shadowOf(office).setSupplicantState(SupplicantState.COMPLETED);
        // The phone is joined to a Wi-Fi network named Office, not the camera's, before fetching.
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(office);
        // The current version equals the backend's, so the latest-version callback is expected.
        RideCamera.getLatestCameraFirmwareVersion(ctx, "R17102002.400", true, fetchListener);
        waitFor(() -> events.size() == 1);
        // An older current version leads to a download of the backend's file.
        RideCamera.getLatestCameraFirmwareVersion(ctx, "R17102002.369", true, fetchListener);
        waitFor(() -> events.size() == 2);
        assertEquals(List.of("latest R17102002.400", "downloaded rc-R17102002.400.sw"), events);
        // The downloaded file in the firmware folder holds the backend's bytes.
        assertArrayEquals(image, Files.readAllBytes(new File(SystemUtil.getFirmwareDir(ctx), "rc-R17102002.400.sw").toPath()));
    }

    @Test
    public void installUploadsFirmwareOrReportsMissingFile() throws Exception {
        InstallCameraFirmwareListener listener = new InstallCameraFirmwareListener() {
            @Override public void onFirmwareFileNotFound() { events.add("not found"); }
            @Override public void onInstallFailed() { events.add("failed"); }
            @Override public void onInvalidFirmwareFile() { events.add("invalid"); }
            @Override public void onAlreadyInstalled() { events.add("installed"); }
            @Override public void onInstallSuccess() { events.add("success"); }
            // Only progress 120 is recorded; the test waits for that value before advancing time.
            @Override public void onInstallProgress(int percent) { if (percent == 120) events.add("progress"); }
        };
        // No firmware file exists yet, so the file-not-found callback is expected.
        camera = RideCamera.upgradeCameraFirmware(ctx, "RideCam_42", "R17102002.401", listener);
        waitFor(() -> events.contains("not found"));
        camera.disconnect();

        byte[] image = "new firmware".getBytes();
        // The file is named like the downloaded one, rc- plus version plus .sw, in the firmware
        // folder.
        Files.write(new File(SystemUtil.getFirmwareDir(ctx), "rc-R17102002.401.sw").toPath(), image);
        camera = RideCamera.upgradeCameraFirmware(ctx, "RideCam_42", "R17102002.401", listener);
        waitFor(() -> events.contains("progress"));
        // Advances the main looper's clock by 121 s, running the tasks scheduled in that span,
        // after which success is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(List.of("not found", "progress", "success"), events);
        // The RideCam received exactly the written bytes and now reports the new version.
        assertArrayEquals(image, cam.firmware);
        assertEquals("R17102002.401", cam.swVersion);
    }
}
