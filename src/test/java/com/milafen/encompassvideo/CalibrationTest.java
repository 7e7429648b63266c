/*
 * Robolectric test of unit calibration against a stub camera that is arranged before each test.
 * With the camera stopped, picking the unit asks for calibration and reports a failure once the
 * connection times out. The camera is then restarted on the same port. Recalibrating fills in the
 * serial number and streams a preview, rotating stores the mount mode and restarts the preview,
 * and saving writes the serial number to both the unit repository and global state.
 */
package com.milafen.encompassvideo;

import static com.milafen.encompassvideo.testutil.AppTestSupport.clickOk;
import static com.milafen.encompassvideo.testutil.AppTestSupport.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.Repository.UnitRepository;
import com.milafen.encompassvideo.testutil.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stubs.ridecam.RideCam;

@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RideCam cam;

    @Before
    public void setUp() {
        cam = AppTestSupport.arrangeRideCam();
    }

    @After
    public void tearDown() {
        cam.stop();
        AppTestSupport.stopBackend();
    }

    @Test
    public void failedConnectionIsReportedThenRecalibrateShowsPreviewFillsSerialRotatesAndSavesIt() {
        MainActivity main = AppTestSupport.startSignedIn();
        // The camera is stopped before the unit is picked, so the calibration connection cannot
        // succeed.
        cam.stop();
        AppTestSupport.pickUnit(main, AppTestSupport.UNIT_CODE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.unit_calibration_required), message(ShadowDialog.getLatestDialog()));
        clickOk(ShadowDialog.getLatestDialog());
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.title_activity_calibration));
        assertNotNull(f);
        // The connection's timeout (the settings' 60 s, at least 90 s) passes with no camera answering.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        String failed = app.getString(R.string.calibration_has_failed);
        // waitFor polls until the failure message becomes the latest dialog's text.
        assertTrue("no failure shown", AppTestSupport.waitFor(() -> failed.equals(message(ShadowDialog.getLatestDialog()))));
        clickOk(ShadowDialog.getLatestDialog());

        // Restarting on the same port lets the app reach the camera again at the address it
        // already uses.
        cam = RideCam.start(cam.port());
        f.getView().findViewById(R.id.btnRecalibrate).performClick();
        EditText serial = f.getView().findViewById(R.id.txtCameraSerialNumber);
        assertTrue(AppTestSupport.waitFor(() -> "RC0001".equals(serial.getText().toString())));
        // The frame count taken here is the baseline; more than three further frames show the
        // preview is live.
        int frames = cam.framesSent;
        assertTrue("no live preview", AppTestSupport.waitFor(() -> cam.framesSent > frames + 3));

        // Rotate flips the frames of the preview, which starts again.
        View rotate = f.getView().findViewById(R.id.fabCalibrationAction);
        assertTrue(AppTestSupport.waitFor(() -> rotate.getVisibility() == View.VISIBLE));
        rotate.performClick();
        // Rotating writes mount_mode 2 into the SDK's preference file.
        assertEquals(2, app.getSharedPreferences("dalladex_preference", 0).getInt("mount_mode", 0));
        int rotated = cam.framesSent;
        assertTrue("no preview after rotating", AppTestSupport.waitFor(() -> cam.framesSent > rotated + 3));

        f.getView().findViewById(R.id.btnSave).performClick();
        // Saving updates both the persisted unit record and the unit held in global state.
        assertEquals("RC0001", new UnitRepository(app).getUnitForCompanyWithId(AppTestSupport.UNIT_ID).cameraSerialNumber);
        assertEquals("RC0001", GlobalState.getInstance().getUnit().cameraSerialNumber);
    }
}
