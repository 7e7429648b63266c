/*
 * Device configuration for the JC400 board family. The constructor tries to set a Wi-Fi Direct
 * system property through reflection and picks the model name JC400P or JC400 from
 * persist.sys.subcam.type. configure reports to the listener whether a driver camera is attached:
 * JC400P and every failure path report true, while JC400 opens the front-facing camera and reads a
 * sysfs flag on the SampleQueue thread. The other overrides return fixed values.
 */
package dalladex.lib;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

final class Jc400CameraConfig extends DefaultCameraConfig2 {

    private String cameraModel = "UNKNOWN";

    Jc400CameraConfig(Context context) {
        try {
            String p2pProp = "persist.p2p.pass";
            String p2pVal = "P2P_PASSPHRASE";

            new StringBuilder(" key = ").append(p2pProp).append(" value = ").append(p2pVal);
            // sets the Wi-Fi Direct passphrase through the hidden SystemProperties API
            Class<?> systemPropClass = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method setMethod = systemPropClass.getMethod("set", String.class, String.class);
            setMethod.invoke(systemPropClass, p2pProp, p2pVal);
            AppLogger.getInstance(context).logToFile("JC400Config", "setSystemProperties", "Setting Wifi-Direct P2P SUCCESS!!!");
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance(context).logToFile("JC400Config", "setSystemProperties", "Setting Wifi-Direct P2P FAILED!!!");
        }

        // Only GS5604, compared ignoring case, selects JC400P; a missing property or any other
        // value gives JC400.
        String prop = SystemUtil.getSystemProperty(context, "persist.sys.subcam.type");
        if (prop != null && prop.equalsIgnoreCase("GS5604")) {
            this.cameraModel = "JC400P";
        } else {
            this.cameraModel = "JC400";
        }

        new StringBuilder("JC400Config: ").append(cameraModel);
    }

    @Override
    final void configure(Context context, CameraAttachmentListener listener) {
        // JC400P skips the camera probe and reports attached at once.
        if (this.cameraModel != null && this.cameraModel.equals("JC400P")) {
            listener.isDriverCameraAttached(true);
            return;
        }

        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String id = null;
        try {
            // The loop never breaks, so if several cameras face front, the last one listed is
            // used.
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics c = manager.getCameraCharacteristics(cameraId);
                Integer facing = c.get(CameraCharacteristics.LENS_FACING);
                // On JC400 board, camera device is facing-front
                if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    id = cameraId;
                }
            }
        } catch (Exception e) {
            // A failure while listing or querying cameras counts as attached, and no camera is
            // opened after the failure.
            listener.isDriverCameraAttached(true);
            e.printStackTrace();
            return;
        }
        // Finding no front-facing camera is reported as attached, not as missing.
        if (id == null) {
            listener.isDriverCameraAttached(true);
            return;
        }

        if (this.cameraModel != null && this.cameraModel.equals("JC400P")) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            // The callbacks run on the SampleQueue handler thread, so the 200 ms sleep in onOpened
            // holds up other work posted to that queue.
            manager.openCamera(id, new CameraDevice.StateCallback() {
                @Override
                public final void onOpened(@NonNull CameraDevice camera) {
                    boolean mode = true;
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    final boolean connected = isBackCameraAttached();
                    try {
                        // The device is closed after the sysfs check; a failure to close is only
                        // printed.
                        camera.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    CameraAttachmentListener cameraAttachmentListener = listener;
                    if (!connected) {
                        mode = false;
                    }
                    // Reports false only when the sysfs file reads exactly "no" after trimming.
                    cameraAttachmentListener.isDriverCameraAttached(mode);
                }

                @Override
                public final void onDisconnected(@NonNull CameraDevice camera) {
                    listener.isDriverCameraAttached(true);
                }

                @Override
                public final void onError(@NonNull CameraDevice camera, int error) {
                    listener.isDriverCameraAttached(true);
                }
            }, SampleQueue.getHandler());
        } catch (Exception e2) {
            // openCamera can throw, for example a SecurityException when camera permission is
            // missing; that also counts as attached.
            listener.isDriverCameraAttached(true);
            e2.printStackTrace();
        }
    }

    @Override
    final int getCameraCount() {
        return 2;
    }

    @Override
    final boolean isPreviewEnabled() {
        return true;
    }

    @Override
    @Nullable
    final String getCameraId() {
        // Returns the model name chosen in the constructor, not a camera2 device id.
        return this.cameraModel;
    }

    @Override
    final boolean isDashcamSupported() {
        return true;
    }

    @Override
    final boolean isRearCamera() {
        return true;
    }

    @Override
    final boolean isSpeedEnabled() {
        return true;
    }

    @Override
    final boolean isFrontCamera() {
        return true;
    }

    /**
     * Reads the whole sysfs file into one string. The content "no", with surrounding whitespace
     * ignored, means not attached; any IOException, a missing file included, counts as attached.
     */
    static boolean isBackCameraAttached() {
        String contents = "";
        try {
            InputStream fin = new FileInputStream("/sys/class/jimi_misc/jimi_misc_ctrl/check_ahd_exist");
            InputStreamReader inputStreamReader = new InputStreamReader(fin);
            BufferedReader bufReader = new BufferedReader(inputStreamReader);
            String readLine;
            while (true) {
                readLine = bufReader.readLine();
                if (readLine == null) {
                    break;
                }
                contents = contents + readLine;
            }
            bufReader.close();
            inputStreamReader.close();
            fin.close();
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }
        boolean connected = !"no".equals(contents.trim());
        new StringBuilder("isBackCameraAttached: ").append(contents).append(" : ").append(connected);
        return connected;
    }

    @Override
    @NonNull
    final int[] getDefaultModes() {
        return new int[]{1, 1, 1};
    }

    @Override
    final StreamParam getDefaultStreamParam() {
        return new StreamParam(3.75f, 3.65f, 1280, 720, 3.75f, 0.0f, 1.0f);
    }

    @Override
    final boolean isFlipped() {
        return false;
    }

    @Override
    final boolean isLowLight() {
        return true;
    }
}
