/*
 * Checks that a device camera connected through the SDK reaches preview under Robolectric and
 * turns preview buffers into decoded-frame events. The test grants storage permissions, registers
 * one back-facing camera and initialises the SDK with a notification provider. It then pumps the
 * main looper and fires surface-created callbacks by hand until the player's camera previews or 10
 * s pass. Finally it starts streaming, feeds three preview buffers, expects at least two frames
 * and disconnects.
 */
package dalladex.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;


import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class DeviceCameraTest {
    /**
     * Robolectric gives each test its own application, and the shadows and settings below act on
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceCameraConnectionStreamsFrames() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing, so the shadowed Camera API has one camera to
        // report.
        ShadowCamera.addCameraInfo(0, back);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Notification notification = new Notification();
        // Region 1 is a value that DriverMonitorTest shows initialize accepts, while 5 is refused
        // there; the same Notification serves every kind.
        DriverMonitor.initialize(app, "key-id", "key", 1, new NotificationProvider(7) {
            @Override public Notification notificationForTrip() { return notification; }
            @Override public Notification notificationForDataUpload() { return notification; }
            @Override public Notification notificationForDVRRequest() { return notification; }
        });

        // The result is cast to CameraDevice2 to reach its player; the parameters are the
        // builder's defaults.
        CameraDevice2 camera = (CameraDevice2) DriverMonitor.connectToDeviceCamera(app,
                new DeviceCameraConnectParameters.Builder().build());
        long deadline = System.currentTimeMillis() + 10000;
        // Player, raw player and camera may each still be null while set-up runs, so the chain is
        // checked link by link before the shadow is asked whether preview is on.
        while ((camera.getPlayer() == null || camera.getPlayer().rawCameraPlayer == null
                || camera.getPlayer().rawCameraPlayer.camera == null || !shadowOf(camera.getPlayer().rawCameraPlayer.camera).isPreviewing())
                && System.currentTimeMillis() < deadline) {
            // Runs work queued on the main thread, so set-up posted there can advance between
            // checks.
            shadowOf(Looper.getMainLooper()).idle();
            RawCameraPlayer raw = camera.getPlayer() != null ? camera.getPlayer().rawCameraPlayer : null;
            if (raw != null && raw.surfaceView != null) {
                SurfaceHolder holder = raw.surfaceView.getHolder();
                // Robolectric's fake holder does not create a surface by itself, so each
                // registered callback gets surfaceCreated by hand; this repeats on every pass, so
                // a callback can be called more than once.
                for (SurfaceHolder.Callback c : ((ShadowSurfaceView) shadowOf(raw.surfaceView)).getFakeSurfaceHolder().getCallbacks()) {
                    c.surfaceCreated(holder);
                }
            }
            // The sleep lets the SDK's background threads progress between passes.
            Thread.sleep(20);
        }
        DeviceCameraPlayer player = camera.getPlayer();
        AtomicInteger frames = new AtomicInteger();
        player.startStreamingDecodedFrames(null, null, 10, new CameraEventListener() {
            @Override public void onCameraNotWorking() { }
            // Only decoded frames are counted; the other events are ignored.
            @Override public void onFrameDecoded(RawFrame frame) { frames.incrementAndGet(); }
            @Override public void onStreamingStarted() { }
            @Override public void onStreamingStopped() { }
        });
        Camera device = player.rawCameraPlayer.camera;
        // If the loop ran out its 10 s without preview starting, the test fails here.
        assertTrue(shadowOf(device).isPreviewing());
        for (int i = 0; i < 3; i++) {
            // 1280 * 720 * 3 / 2 = 1,382,400 bytes, the size of one 1280x720 YUV 4:2:0 frame at 12
            // bits per pixel.
            shadowOf(device).invokePreviewCallback(new byte[1280 * 720 * 3 / 2]);
            Thread.sleep(110);
        }
        // Two of three buffers are enough, so one buffer may produce no frame without failing the
        // test.
        assertTrue("frames: " + frames.get(), frames.get() >= 2);
        camera.disconnect();
    }
}
