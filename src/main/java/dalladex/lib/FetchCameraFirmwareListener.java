/*
 * Callbacks for fetching camera firmware: a newer version found, already current, already
 * downloaded, download progress and completion, or failure with an error code.
 */
package dalladex.lib;

public interface FetchCameraFirmwareListener {
    void onLatestCameraFirmwareFetched(CameraFirmware firmware);

    void onCurrentVersionIsLatest(CameraFirmware currentFirmware);

    void unableToGetOrDownload(int errorCode);

    void onLatestVersionAlreadyDownloaded(CameraFirmware firmware);

    void onProgressDownloadingCameraFirmware(int progress, CameraFirmware firmware);

    void onCameraFirmwareDownloadComplete(CameraFirmware firmware);
}
