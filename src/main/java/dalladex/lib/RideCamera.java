package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * Camera device obtained through DriverMonitor.connectToRideCam. Also offers static helpers for
 * camera firmware and frame orientation.
 */
public interface RideCamera extends LMCamera {
    /**
     * Connects to the camera in upgrade mode and installs the given firmware on it.
     *
     * @param context       the context for the operation
     * @param cameraSSID    the Service Set Identifier of the camera. In general it is the id of wifi that has to be connected to
     * @param firmwareVersion the firmware upgrade package
     * @param installFirmwareListener listener receiving the installation callbacks
     * @return                RideCamera object on operation success and null when the device is
     *                        not connected to the camera's wifi.
     */
    static RideCamera upgradeCameraFirmware(@NonNull Context context, @NonNull String cameraSSID, String firmwareVersion, InstallCameraFirmwareListener installFirmwareListener) {
        SystemUtil.requireNonNull(context, "context cannot be null");
        // An empty SSID is rejected here; firmwareVersion is checked for emptiness separately
        // below.
        SystemUtil.requireNotEmpty(cameraSSID, "cameraSSID cannot be null");
        SystemUtil.requireNonNull(firmwareVersion, "firmwareVersion cannot be null");
        Context appCtx = context.getApplicationContext();
        if(firmwareVersion.length()==0){
            throw new RuntimeException("firmwareVersion cannot be of length zero");
        }
        // This runs before any connection attempt, while the SSID is still unchecked.
        DriverMonitor.assertNoOngoingConnection(appCtx);
        // Quotes are stripped, so a quoted SSID, as Android wifi APIs report it, matches the bare
        // name.
        String camSSID = cameraSSID.replaceAll("\"","");
        // When not connected to the camera's wifi, event -7000 is reported and null is returned,
        // with no connection attempt.
        if(!DriverMonitor.isConnectedToSsid(camSSID, appCtx)){
            EventReporter.reportEvent(-7000);
            return null;
        }
        RideCamera rideCamera = DriverMonitor.connectToRideCam(appCtx, new CameraParamsBuilder().addCameraSSID(camSSID, false).setConnectionMode(4).build());
        // Firmware is installed only on a RideCameraDevice. Any other result, including null, is
        // returned untouched.
        if(rideCamera instanceof RideCameraDevice){
            ((RideCameraDevice)rideCamera).installFirmware(firmwareVersion, installFirmwareListener);
        }
        return rideCamera;
    }

    /**
     * Function to query latest firmware information for the current firmware. The callback returns a {@link CameraFirmware} object.
     *
     * @param context the context for the operation
     * @param currentCameraFirmwareVersion the currently installed firmware
     * @param download flag indicating whether we should download if the current version is low
     * @param fetchFirmwareListener FetchCameraFirmwareListener which calls back once the operation is complete
     * @throws RuntimeException if currentCameraFirmwareVersion is empty
     *
     */
    static void getLatestCameraFirmwareVersion(@NonNull Context context, String currentCameraFirmwareVersion, boolean download,  FetchCameraFirmwareListener fetchFirmwareListener) {
        SystemUtil.requireNonNull(context, "context cannot be null");
        SystemUtil.requireNonNull(currentCameraFirmwareVersion, "currentCameraFirmwareVersion cannot be null");
        if(currentCameraFirmwareVersion.length()==0){
            throw new RuntimeException("currentCameraFirmwareVersion cannot be of length zero");
        }
        final Context appCtx = context.getApplicationContext();
        // When the network is not allowed, the listener gets code -1 on the main thread and no
        // fetch happens.
        if(!NetworkMonitor.isNetworkAllowed(appCtx)){
            EventReporter.reportEvent(-7010);
            SystemUtil.postToMain(() -> notifyFirmwareUnavailable(fetchFirmwareListener));
            return;
        }
        RecordedDetails.fetchFirmwareVersionAsync(appCtx, currentCameraFirmwareVersion, new RecordedDetails.FirmwareCallback() {
            @Override
            final void handleFirmware(CameraFirmware cameraFirmware) {
                // The latest firmware is always reported first. A download starts only if an
                // upgrade is needed and download is true. When no upgrade is needed,
                // onCurrentVersionIsLatest follows only if download is true.
                SystemUtil.postToMain(() -> notifyLatestFirmware(fetchFirmwareListener, cameraFirmware));
                //Check if firmware upgrade is needed or not
                if(cameraFirmware.isUpgradeNeeded() && download){
                    //If user requests for download when upgrade is needed
                    RideCameraDevice.fetchCameraFirmware(appCtx, cameraFirmware, fetchFirmwareListener);
                }
                else if(download){
                    SystemUtil.postToMain(() -> notifyCurrentIsLatest(fetchFirmwareListener, cameraFirmware));
                }
            }

            private static void notifyLatestFirmware(FetchCameraFirmwareListener fetchFirmwareListener, CameraFirmware cameraFirmware) {
                fetchFirmwareListener.onLatestCameraFirmwareFetched(cameraFirmware);
            }

            private static void notifyCurrentIsLatest(FetchCameraFirmwareListener fetchFirmwareListener, CameraFirmware cameraFirmware) {
                fetchFirmwareListener.onCurrentVersionIsLatest(cameraFirmware);
            }

            // Only the code reaches the listener; the description is dropped.
            @Override
            final void onFailure(int code, String description) {
                //Notify user of failure in getting latest firmware
                SystemUtil.postToMain(() -> notifyUnableToFetch(fetchFirmwareListener, code));
            }

            private static void notifyUnableToFetch(FetchCameraFirmwareListener fetchFirmwareListener, int code) {
                fetchFirmwareListener.unableToGetOrDownload(code);
            }
        });
    }

    /**
     *
     * @param fetchFirmwareListener FetchCameraFirmwareListener which calls back once the operation is complete
     */
    static void notifyFirmwareUnavailable(FetchCameraFirmwareListener fetchFirmwareListener) {
        // -1 is the code for "network not allowed" from getLatestCameraFirmwareVersion.
        fetchFirmwareListener.unableToGetOrDownload(-1);
    }

    /**  flipCameraFrameOrientation:
     *  Toggles the stored mount mode between 0 and 2
     *  @param context      the context for the operation
     *
     */
    static void flipCameraFrameOrientation(@NonNull Context context) {
        SystemUtil.requireNonNull(context, "context cannot be null");
        Context appCtx = context.getApplicationContext();

        // Any stored value other than 0 becomes 0, so 1 flips to 0 and not to 2.
        int mountMode = PrefsStore.getInt(appCtx, "mount_mode", 0);
        PrefsStore.putInt(appCtx, "mount_mode", mountMode == 0 ? 2 : 0);
    }

    /**
     *  Delete fw from device
     *  @param context            the context for the operation
     *  @param firmwareVersion    the firmware version whose file is deleted
     *
     */
    static void deleteFirmwareVersion(@NonNull Context context, String firmwareVersion) {
        SystemUtil.requireNonNull(context, "context cannot be null");
        SystemUtil.requireNonNull(firmwareVersion, "firmwareVersion cannot be null");
        // Arguments are checked on the caller's thread; the file deletion itself is posted to
        // SampleQueue.post.
        if(firmwareVersion.length()==0){
            throw new RuntimeException("firmwareVersion cannot be of length zero");
        }
        SampleQueue.post(() -> deleteFirmwareFile(context, firmwareVersion));
    }

    static void deleteFirmwareFile(Context context, String firmwareVersion) {
        File srcFile = SystemUtil.findFirmwareFile(context.getApplicationContext(), firmwareVersion);
        // A missing file is a no-op, and the result of delete is ignored.
        if(srcFile!=null && srcFile.exists()){
            srcFile.delete();
        }
    }
}
