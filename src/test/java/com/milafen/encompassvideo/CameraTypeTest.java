/*
 * Drives the debug drawer's camera-type choice end to end under Robolectric. The SmartCam radio
 * button is picked, kept across an activity re-creation and confirmed with OK. A unit is then
 * picked, and the test checks that calibration shows the SmartCam stub's serial while the RideCam
 * stub gets no frames. setUp starts both camera stubs, points the P2P shadow at the SmartCam,
 * stores a group-owner address and turns the debug options on, all before the test opens the
 * drawer. tearDown stops both stubs and the backend.
 */
package com.milafen.encompassvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.milafen.encompassvideo.Configuration.AppSettings;
import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.testutil.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import dalladex.lib.testutil.ShadowSmartCamP2p;
import stubs.ridecam.RideCam;
import stubs.smartcam.SmartCam;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSmartCamP2p.class)
public class CameraTypeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RideCam rideCam;
    private SmartCam smartCam;

    @Before
    public void setUp() throws Exception {
        rideCam = AppTestSupport.arrangeRideCam();
        smartCam = new SmartCam(4545, 2000, 9823);
        // The shadow's peerName is set to this stub's device name, so the peer the shadowed P2P
        // layer reports is the SmartCam started here.
        ShadowSmartCamP2p.peerName = smartCam.deviceName;
        // The group-owner address goes into the app's preference file under the loopback address;
        // commit() writes synchronously, so the value is there before the activity reads it.
        app.getSharedPreferences("dalladex_preference", 0).edit().putString("smartcam_group_owner_ip", "127.0.0.1").commit();
        // A build with the debug options on.
        Field debug = AppSettings.class.getDeclaredField("enableDebugOptions");
        // setAccessible lets the private field be written on the AppSettings instance that
        // GlobalState holds.
        debug.setAccessible(true);
        debug.set(GlobalState.getInstance().getAppSettings(), true);
    }

    @After
    public void tearDown() {
        smartCam.stop();
        rideCam.stop();
        AppTestSupport.stopBackend();
    }

    @Test
    public void smartCamChosenInTheDebugMenuIsStoredAndUsedByTheNextConnection() {
        MainActivity main = AppTestSupport.startSignedIn();
        main.navigationView.getMenu().performIdentifierAction(R.id.menu_action_select_camera_type, 0);
        // Idling the main looper runs the pending fragment transaction, so the dialog fragment can
        // be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment choice = main.getSupportFragmentManager().findFragmentByTag("Select Camera Type");
        choice.getView().findViewById(R.id.smartcamRadioButton).performClick();
        // A rotation while the dialog is open: the system re-creates it, and the choice stays.
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() replaces the activity instance, so the new one is taken from GlobalState and
        // the fragment is looked up again; the old references point at destroyed views.
        main = (MainActivity) GlobalState.getInstance().getActivityContext();
        choice = main.getSupportFragmentManager().findFragmentByTag("Select Camera Type");
        assertTrue(((RadioButton) choice.getView().findViewById(R.id.smartcamRadioButton)).isChecked());
        choice.getView().findViewById(R.id.btnSelectCamOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK must have written the SmartCam choice to this preference before any unit is picked.
        assertTrue(AppTestSupport.prefs().getBoolean(app.getString(R.string.pref_if_smartcamera_selected), false));

        AppTestSupport.pickUnit(main, AppTestSupport.UNIT_CODE);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment calibration = main.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.title_activity_calibration));
        assertNotNull(calibration);
        EditText serial = calibration.getView().findViewById(R.id.txtCameraSerialNumber);
        // The expected serial is the device name after its first underscore: for a name like
        // X_1234, indexOf gives 1 and substring(2) yields 1234, while a name with no underscore
        // gives -1 and so the whole name.
        String smartCamId = smartCam.deviceName.substring(smartCam.deviceName.indexOf('_') + 1);
        // The serial arrives asynchronously from the camera, so the text field is polled until it
        // holds it.
        assertTrue(AppTestSupport.waitFor(() -> smartCamId.equals(serial.getText().toString())));
        // Rotating the frames is a RideCam feature.
        assertEquals(View.GONE, calibration.getView().findViewById(R.id.fabCalibrationAction).getVisibility());
        // The RideCam stub sending no frames shows the connection went to the SmartCam alone.
        assertEquals(0, rideCam.framesSent);
    }
}
