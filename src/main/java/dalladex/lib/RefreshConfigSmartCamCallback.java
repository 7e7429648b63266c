package dalladex.lib;

/**
 * Outcome of SmartCamera.refreshAssetConfig; errorCode 0 means no SmartCam with a running trip.
 */
public interface RefreshConfigSmartCamCallback {
    void onConfigUpdated();

    void onConfigUpdateFailed(int errorCode);
}
