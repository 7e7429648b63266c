/*
 * Installs the camera app package shipped in the host app's assets. hasBundledApk checks the asset
 * root for "smartcam.apk". installFromAssets copies that asset to a randomly named temporary file
 * and hands it to FirmwareManager.installFirmware. It then deletes the file and pauses for five
 * seconds.
 */
package dalladex.lib;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class SmartCamAssetInstaller {
    private final Context context;

    static boolean hasBundledApk(Context context) {
        boolean hasBundledApk = false;
        String[] filesList = new String[0];
        try {
            // If listing fails, the empty default array is kept, so the method returns false.
            filesList = context.getAssets().list("");
        } catch (IOException ignored) {
        }
        for (String file : filesList) {
            if (file.equals("smartcam.apk")) {
                hasBundledApk = true;
                break;
            }
        }
        return hasBundledApk;
    }

    SmartCamAssetInstaller(Context context) {
        this.context = context;
    }

    final void installFromAssets(SmartCamConnection connection) {
        AppLogger.getInstance(context).logErrorToFile("SmartCamFromAssetsInstaller",
                "installSupportedSmartCamVersion", "Installing smartcam from assets");

        InputStream apkInput = null;
        File tempApkFile = null;
        try {
            EventReporter.reportEvent(new Callback.InstallingSmartCamEvent());
            apkInput = context.getAssets().open("smartcam.apk");
            // The random ten-character suffix gives each copy a distinct name in the external
            // directory.
            tempApkFile = new File(SystemUtil.getExternalDir(context) + File.separator +
                    "smartcam_" + SystemUtil.randomAlphanumeric(10) +
                    ".apk");
            copyStream(tempApkFile, apkInput);

            FirmwareManager firmwareManager = new FirmwareManager(context);
            ResultHolder activationResultHolder = new ResultHolder<Boolean>();
            AppLogger.getInstance(context).logToFile("SmartCamFromAssetsInstaller",
                    "installSupportedSmartCamVersion", "Installing bundled SmartCam");
            // The finally block deletes the temporary file once installFirmware returns, whether
            // or not an IOException occurred.
            firmwareManager.installFirmware(tempApkFile, connection, activationResultHolder::set);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (tempApkFile != null) {
                tempApkFile.delete();
            }
            // Close failures are ignored so they cannot replace an earlier exception.
            if (apkInput != null) {
                try {
                    apkInput.close();
                } catch (IOException ignored) { }
            }
        }

        try {
            // The five-second pause happens after every attempt, including a failed copy.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    private static void copyStream(File tempFile, InputStream input) throws IOException {
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(tempFile);
            int length;
            // Copies in 8 KB chunks, and the output is closed in finally even when a read or write
            // throws.
            byte[] buffer = new byte[8 * 1024];
            while((length = input.read(buffer)) != -1) {
                if(length > 0) {
                    output.write(buffer, 0, length);
                    output.flush();
                }
            }
        } finally {
            if(output != null) {
                output.close();
            }
        }
    }
}
