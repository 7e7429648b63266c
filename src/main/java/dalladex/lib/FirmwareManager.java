/*
 * Indexes firmware packages found in a storage folder, and uploads and installs a chosen package
 * on a connected camera. The listing path rebuilds the "smartCamAPK" category in the file database
 * from that folder, reads it back, and turns each matching file name into a version string for the
 * listener. The install path uploads one file through the camera's upload call and records the
 * callback outcome in a result holder. Only if the upload reported success does it send an
 * installAPK RPC, and it passes the final outcome to the listener.
 */
package dalladex.lib;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

final class FirmwareManager {
    private Context context;
    private LMFileDAO fileDao;

    FirmwareManager(Context context) {
        SystemUtil.requireNonNull(context, "Context cannot be null");
        // Holding the application context keeps the manager from holding on to a shorter-lived
        // context such as an activity.
        this.context = context.getApplicationContext();
        this.fileDao = AppDatabase.getLMFileDao(this.context);
    }

    /**
     * Indexes the SmartCam APK files and passes the available firmware versions to the consumer.
     * @param listener : receives the list of {@link SmartCamFirmwareInfo}
     */
    public final void getListOfAvailableFirmwares(Consumer<List<SmartCamFirmwareInfo>> listener) {
        // The scan runs through SampleQueue.post rather than on the caller, and the listener is
        // called from wherever the scan runs.
        SampleQueue.post(() -> scanFirmwareList(listener));
    }

    private void scanFirmwareList(Consumer<List<SmartCamFirmwareInfo>> listener) {
        //indexing all version files.
        fileDao.deleteByCategory("smartCamAPK");
        String rootPath = Environment.getExternalStorageDirectory() + File.separator +
                "smartcam_versions";
        File directory = new File(rootPath);
        if (directory.exists()) {
            File[] files = directory.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // The filter matches "smartcam_" anywhere in the name, not only as a prefix.
                    return name.contains("smartcam_");
                }
            });

            if (files != null) {
                for (File file : files) {
                    LMFileInfo fileInfo = new LMFileInfo.Builder(context)
                            .setFile(file, "dalladex/exe", "smartCamAPK")
                            .setUpload(false)
                            .build();
                    fileDao.insertOrReplaceFileInfo(fileInfo);
                }
            }
        }

        List<LMFileInfo> smartcamFiles = fileDao.getFilesByCategory("smartCamAPK");
        List<SmartCamFirmwareInfo> firmwares = new ArrayList<>();
        for (LMFileInfo info : smartcamFiles) {
            String fileName = info.fileName;
            if (fileName.contains("smartcam_")) {
                // Example: "smartcam_1_2_3.apk" becomes "1_2_3.apk", then "1.2.3.apk", and finally
                // "1.2.3" once ".apk" is stripped below.
                String version = fileName.replace("smartcam_",
                        "").replace("_", ".");
                if (!SystemUtil.isNullOrEmpty(version)) {
                    version = version.replace(".apk", "");
                    firmwares.add(new SmartCamFirmwareInfo(version));
                }
            }
        }

        listener.accept(firmwares);
    }


    /**
     * Uploads the apk to the smartcam and triggers its installation.
     * @param firmwareInfo : File that is to be installed
     * @param camera : {@link SmartCamConnection} instance of smartcamera
     * @param listener : receives whether the upload and installation succeeded
     */
    final void installFirmware(File firmwareInfo, SmartCamConnection camera,
                               Consumer<Boolean> listener) {
        LMFileInfo smartcamApkFile = new LMFileInfo.Builder(context)
                .setFile(firmwareInfo, "dalladex/exe", "smartCamAPK")
                .setReady(true)
                .setUpload(false)
                .build();


        List<LMFileInfo> files = new ArrayList<>();
        files.add(smartcamApkFile);
        ResultHolder resultHolder = new ResultHolder<Boolean>();
        camera.uploadFiles(files, Objects.requireNonNull(camera).new UploadCallback(context) {
            @Override
            final void dataSent(long numBytesRead) { }

            @Override
            final void onConnectionTimeout(Context context) {
                // Timeouts only report an event and never set the holder, so the result stays
                // unset and is treated as failure below.
                if (!NetworkMonitor.isNetworkAllowed(context)) {
                    EventReporter.reportEvent(-7010);
                    return;
                }

                EventReporter.reportEvent(-7011);
            }

            @Override
            final void onFileUploaded(int code, String response) {
                resultHolder.set(true);
            }

            @Override
            final void onFileNotFound() {
                resultHolder.set(false);
            }

            // onFailure in the base callback also ends here, so any upload failure records false.
            @Override
            final void onUploadFinished() {
                resultHolder.set(false);
            }
        });

        // A holder that was never set yields null, which falls into the failure branch just like
        // false.
        Boolean uploadStatus = (Boolean) resultHolder.get();
        if (uploadStatus != null && uploadStatus) {
            InstallAPK.Request request = new InstallAPK.Request(firmwareInfo.getName());
            InstallAPK.Response response = camera.installAPK(request);
            // A null response from the install RPC counts as failure.
            if (response != null && response.value) {
                listener.accept(true);
            } else {
                listener.accept(false);
            }
        } else {
            listener.accept(false);
        }
    }
}
