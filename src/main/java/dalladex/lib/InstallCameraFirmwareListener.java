/*
 * Callbacks for installing camera firmware, with one method per outcome plus progress reports.
 */
package dalladex.lib;

public interface InstallCameraFirmwareListener {
    void onFirmwareFileNotFound();

    void onInstallFailed();

    void onInvalidFirmwareFile();

    void onAlreadyInstalled();

    void onInstallSuccess();

    void onInstallProgress(int percent);
}
