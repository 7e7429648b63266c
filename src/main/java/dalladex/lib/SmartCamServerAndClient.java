/*
 * Declares the request/response calls of the smartcam link, one method per message type, each
 * taking a Request and returning that type's Response. Both nested interfaces extend the outer
 * one, so any implementation of either must also handle checkAlive and dataTransfer. Several
 * deprecated calls sit beside numbered replacements, such as startMonitoring and startMonitoring2
 * or syncData and syncData2, and both stay part of the contract.
 */
package dalladex.lib;

/**
 * Handshakes and data transfer with the smartcam.
 */
interface SmartCamServerAndClient {
    // Server API: calls made to the smartcam
    interface ServerInterface extends SmartCamServerAndClient {


        /**
         * Interface fields are implicitly public static final, so these three version numbers act
         * as shared constants for any implementer or caller.
         */
        int SMARTCAM_HTTPS_START_VERSION = 310;

        int SMARTCAM_START_MONITORINGV2 = 2000;

        int MINIMUM_VERSION_FOR_MASTER_CONFIGURATION = 350;


        Connect.Response connect(Connect.Request request);

        /**
         * Deprecated methods still have to be implemented by every ServerInterface implementation.
         */
        @Deprecated
        UpdateVehicleConfiguration.Response updateVehicleConfiguration(UpdateVehicleConfiguration.Request request);

        @Deprecated
        StartMonitoring.Response startMonitoring(StartMonitoring.Request request);

        /**
         * Replacement for the deprecated startMonitoring.
         */
        StartMonitoring2.Response startMonitoring2(StartMonitoring2.Request request);

        StopMonitoring.Response stopMonitoring(StopMonitoring.Request request);

        UpdateGPS.Response updateGPS(UpdateGPS.Request request);

        @Deprecated
        SwitchIRLED.Response switchIRLED(SwitchIRLED.Request request);

        @Deprecated
        ChangeVolume.Response changeVolume(ChangeVolume.Request request);

        RefreshAssetConfig.Response refreshAssetConfig(RefreshAssetConfig.Request request);

        UpdateDriver.Response updateDriver(UpdateDriver.Request request);

        GenerateVideo.Response generateVideo(GenerateVideo.Request request);

        PendingDVRRequests.Response pendingDVRRequests(PendingDVRRequests.Request request);

        CaptureVideo2.Response captureVideo2(CaptureVideo2.Request request);

        CaptureImage.Response captureImage(CaptureImage.Request request);

        InstallAPK.Response installAPK(InstallAPK.Request request);

        PendingDataToTransfer.Response pendingDataToTransfer(PendingDataToTransfer.Request request);

        @Deprecated
        SyncData.Response syncData(SyncData.Request request);

        @Deprecated
        ConfigureDataTransfer.Response configureDataTransfer(ConfigureDataTransfer.Request request);

        @Deprecated
        UpdateMasterTripParameters.Response updateMasterTripParameters(UpdateMasterTripParameters.Request request);

        @Deprecated
        UpdateAudioAlertsConfiguration.Response updateAudioAlertsConfiguration(UpdateAudioAlertsConfiguration.Request request);

        @Deprecated
        UpdateDeviceConfiguration.Response updateDeviceConfiguration(UpdateDeviceConfiguration.Request request);

        /**
         * Replacement for the deprecated updateDeviceConfiguration.
         */
        UpdateDeviceConfiguration2.Response updateDeviceConfiguration2(UpdateDeviceConfiguration2.Request request);

        /**
         * Replacement for the deprecated syncData.
         */
        SyncData2.Response syncData2(SyncData2.Request request);
    }

    // Client API: calls made by the smartcam
    interface ClientInterface extends SmartCamServerAndClient {


        /**
         * These three calls exist only on the client side, not on ServerInterface.
         */
        ConnectedAccessPoint.Response connectedAccessPoint(ConnectedAccessPoint.Request request);

        CurrentStatus.Response currentStatus(CurrentStatus.Request request);

        PushEvents.Response pushEvents(PushEvents.Request request);
    }

    /**
     * Shared by both sides, unlike the calls declared in the nested interfaces.
     */
    CheckAlive.Response checkAlive(CheckAlive.Request request);

    /**
     * Unlike the other calls, this takes a single JSON event record and returns a timestamp flag
     * rather than a Response type.
     */
    JsonRecords.TimestampFlag dataTransfer(JsonRecords.JsonEventRecord record);


}
