/*
 * Implements the camera's RPC interface on top of SmartCamUploader by sending each request to a
 * path named after the method. Most calls go through invokeRpc, which passes the shared failure
 * listener. connect retries without a listener before its last attempt, and dataTransfer never
 * uses the listener. The response type is inferred from each method's return type.
 */
package dalladex.lib;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

abstract class SmartCamRpcClient extends SmartCamUploader implements SmartCamServerAndClient.ServerInterface {
    /**
     * Static, so every instance hands the same list to the superclass; nothing here adds to it.
     */
    private static List<FaceDetectionInput> interceptors = new ArrayList<>();

    SmartCamRpcClient(Context context, int numRetry, boolean killConnection,
                      AbstractHttpLink.FailureListener uploadCallback) {
        super(context, interceptors, numRetry, killConnection, uploadCallback);
    }

    @Override
    public Connect.Response connect(Connect.Request request) {
        // The first five attempts pass no listener; only the sixth passes uploadCallback. Example:
        // if every send returns null, send is called six times and the method returns the sixth
        // result, which may be null.
        for (int i = 0; i < 5; ++i) {
            Connect.Response response = send("connect", request, null);
            if (response != null) {
                return response;
            }
        }
        return send("connect", request, uploadCallback);
    }

    @Override
    public UpdateDeviceConfiguration.Response updateDeviceConfiguration(
            UpdateDeviceConfiguration.Request request) {
        // This and the wrappers below differ only in the path, and each returns send's result
        // unchanged, so callers must handle null as CheckAliveMonitor and FirmwareManager do.
        return invokeRpc("updateDeviceConfiguration", request);
    }

    @Override
    public UpdateDriver.Response updateDriver(UpdateDriver.Request request) {
        return invokeRpc("updateDriver", request);
    }

    @Override
    public UpdateDeviceConfiguration2.Response updateDeviceConfiguration2(
            UpdateDeviceConfiguration2.Request request) {
        // The "2" variant uses its own path, so both versions stay callable side by side.
        return invokeRpc("updateDeviceConfiguration2", request);
    }

    @Override
    public SyncData2.Response syncData2(SyncData2.Request request) {
        return invokeRpc("syncData2", request);
    }

    @Override
    public StartMonitoring.Response startMonitoring(StartMonitoring.Request request) {
        return invokeRpc("startMonitoring", request);
    }

    @Override
    public StartMonitoring2.Response startMonitoring2(StartMonitoring2.Request request) {
        return invokeRpc("startMonitoring2", request);
    }

    @Override
    public CaptureImage.Response captureImage(CaptureImage.Request request) {
        return invokeRpc("captureImage", request);
    }

    @Override
    public CaptureVideo2.Response captureVideo2(CaptureVideo2.Request request) {
        return invokeRpc("captureVideo2", request);
    }

    @Override
    public GenerateVideo.Response generateVideo(GenerateVideo.Request request) {
        return invokeRpc("generateVideo", request);
    }

    @Override
    public StopMonitoring.Response stopMonitoring(StopMonitoring.Request request) {
        return invokeRpc("stopMonitoring", request);
    }

    @Override
    public RefreshAssetConfig.Response refreshAssetConfig(RefreshAssetConfig.Request request) {
        return invokeRpc("refreshAssetConfig", request);
    }

    @Override
    public PendingDataToTransfer.Response pendingDataToTransfer(PendingDataToTransfer.Request record) {
        // The parameter is named record, but it is sent the same way as the other requests.
        return invokeRpc("pendingDataToTransfer", record);
    }

    @Override
    public SyncData.Response syncData(SyncData.Request request) {
        return invokeRpc("syncData", request);
    }

    @Override
    public PendingDVRRequests.Response pendingDVRRequests(PendingDVRRequests.Request request) {
        return invokeRpc("pendingDVRRequests", request);
    }

    @Override
    public InstallAPK.Response installAPK(InstallAPK.Request request) {
        // FirmwareManager sends an InstallAPK request built from the uploaded file's name, and
        // only after its upload reports success.
        return invokeRpc("installAPK", request);
    }

    @Override
    public ChangeVolume.Response changeVolume(ChangeVolume.Request request) {
        return invokeRpc("changeVolume", request);
    }

    @Override
    public SwitchIRLED.Response switchIRLED(SwitchIRLED.Request request) {
        return invokeRpc("switchIRLED", request);
    }

    @Override
    public UpdateVehicleConfiguration.Response updateVehicleConfiguration(UpdateVehicleConfiguration.Request request) {
        return invokeRpc("updateVehicleConfiguration", request);
    }

    @Override
    public UpdateGPS.Response updateGPS(UpdateGPS.Request request) {
        return invokeRpc("updateGPS", request);
    }

    @Override
    public ConfigureDataTransfer.Response configureDataTransfer(ConfigureDataTransfer.Request request) {
        return invokeRpc("configureDataTransfer", request);
    }

    @Override
    public UpdateAudioAlertsConfiguration.Response updateAudioAlertsConfiguration(UpdateAudioAlertsConfiguration.Request request) {
        return invokeRpc("updateAudioAlertsConfiguration", request);
    }

    @Override
    public UpdateMasterTripParameters.Response updateMasterTripParameters(UpdateMasterTripParameters.Request request) {
        return invokeRpc("updateMasterTripParameters", request);
    }

    @Override
    public CheckAlive.Response checkAlive(CheckAlive.Request request) {
        // CheckAliveMonitor calls this every 1 or 10 seconds; like the others, it passes
        // uploadCallback through invokeRpc.
        return invokeRpc("checkAlive", request);
    }

    @Override
    public JsonRecords.TimestampFlag dataTransfer(JsonRecords.JsonEventRecord record) {
        // Calls send directly with a null listener and returns a TimestampFlag rather than a
        // Response type.
        return send("dataTransfer", record, null);
    }
}
