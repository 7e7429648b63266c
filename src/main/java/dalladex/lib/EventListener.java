/*
 * Default implementation of EventListenerInterface in which most callbacks have empty bodies.
 * onCameraConnected and onRemoteDeviceConnected only assemble a description in a local
 * StringBuilder. Because the class is public and not final, a subclass can override just the
 * callbacks it needs and inherit the no-op behaviour for the rest. None of the methods keep state
 * or call one another, so the order of callbacks does not matter here.
 */
package dalladex.lib;

public class EventListener implements EventListenerInterface {
    /**
     * Static and non-final, so other code can reassign it; no method in this class reads it.
     */
    static String TAG = "EventListener";

    /**
     * Returns immediately, so a manual enable request has no effect through this default listener.
     */
    @Override
    public void requestToEnableHotstopManually() {

    }

    /**
     * Anomalies use the same SensorDetectionEvent type as cornering, harsh acceleration, harsh
     * braking and idling. All five handlers here ignore it.
     */
    @Override
    public void onAnomalyDetected(Callback.SensorDetectionEvent eventData) {

    }

    @Override
    public void onAssetConfigSyncStatus(Callback.AssetConfigSyncStatusEvent eventData) {

    }

    /**
     * Builds one line of the form "onCameraConnected: networkName:A serialNum:B connectionMode:C
     * cameraFirmwareVersion:D", with a space after each field except the last.
     */
    @Override
    public void onCameraConnected(Callback.CameraConnectedEvent cameraConnectedEvent) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("onCameraConnected: ");
        stringBuilder.append("networkName:").append(cameraConnectedEvent.getNetworkName()).append(" ");
        stringBuilder.append("serialNum:").append(cameraConnectedEvent.getSerialNum()).append(" ");
        stringBuilder.append("connectionMode:").append(cameraConnectedEvent.getConnectionMode()).append(" ");
        // The firmware field is appended last and without a trailing space, which ends the line.
        stringBuilder.append("cameraFirmwareVersion:").append(cameraConnectedEvent.getCameraFirmwareVersion());

    }

    @Override
    public void onCameraMode(Callback.CameraModeEvent eventData) {

    }

    @Override
    public void onCameraConnectionClosed(Callback.CameraConnectionClosedEvent cameraConnectionClosedEvent) {

    }

    @Override
    public void onCameraConnectionLost(Callback.CameraConnectionLostEvent cameraConnectionLostEvent) {

    }

    @Override
    public void listOfValidCamerasFound(Callback.ConnectableCamerasFound validCamerasFound) {

    }

    @Override
    public void onCorneringDetected(Callback.SensorDetectionEvent CorneringDetectionEvent) {

    }

    /**
     * Receives a plain int marked with LMConstants.DebugEvent, not an event object; this default
     * ignores it.
     */
    @Override
    public void onDebugEvent(@LMConstants.DebugEvent int debugEvent) {

    }

    @Override
    public void onDiagnosticsEnd(Callback.DiagnosticsEndEvent diagnosticsEndEvent) {

    }

    @Override
    public void onDiagnosticsStreamingProgress(Callback.DiagnosticsStreamingEvent event) {

    }

    @Override
    public void onDistractedDrivingEvent(Callback.DistractedDrivingEvent distractedDrivingEvent) {

    }

    @Override
    public void onDataSyncState(Callback.DataSyncEvent dataSyncEvent) {

    }

    @Override
    public void onDataReceivedFromCameraDevice(Callback.ReceivedDataFromCameraDeviceEvent receivedDataFromCameraDeviceEvent) {

    }

    @Override
    public void onDataReceivedFromClient(Callback.ReceivedDataFromClientEvent receivedDataFromClientEvent) {

    }


    @Override
    public void onExternalImageRequestDone(Callback.ExternalImageRequestDoneEvent externalImageRequestDoneEvent) {

    }

    @Override
    public void onExternalVideoCaptureStarted(Callback.ExternalVideoCaptureStartedEvent externalVideoCaptureStartedEvent) {

    }

    @Override
    public void onEventLimitExceeded(Callback.EventLimitExceededEvent eventLimitExceededEvent) {

    }

    @Override
    public void onLowStorageSpace(Callback.LowStorageSpaceEvent lowStorageSpaceEvent) {

    }

    /**
     * Neither upload outcome is tracked here; a subclass that needs retry or bookkeeping must
     * override both this and onFileUploaded.
     */
    @Override
    public void onFileUploadFailed(Callback.FileUploadFailedEvent event) {

    }

    @Override
    public void onFileUploaded(Callback.FileUploadedEvent event) {

    }

    @Override
    public void onHarshAccelerationDetected(Callback.SensorDetectionEvent HarshAccelerationDetection) {

    }

    @Override
    public void onHarshBrakingDetected(Callback.SensorDetectionEvent HarshBraking) {

    }

    @Override
    public void onIdlingDetected(Callback.SensorDetectionEvent IdlingDetection) {

    }

    @Override
    public void onInstallingSmartCam(Callback.InstallingSmartCamEvent installingSmartCamEvent) {

    }

    @Override
    public void onLaneDeparture(Callback.LaneDepartureEvent laneDepartureEvent) {

    }

    @Override
    public void onLaneDrift(Callback.LaneDriftEvent laneDriftEvent) {

    }

    /**
     * MP4 success and failure arrive as separate callbacks with separate event types, and both are
     * no-ops by default.
     */
    @Override
    public void onMp4Generated(Callback.Mp4GeneratedEvent mp4GeneratedEvent) {

    }

    @Override
    public void onMp4GenerationFailed(Callback.Mp4GeneratedFailedEvent mp4GeneratedFailedEvent) {

    }


    /**
     * Builds the text "onRemoteDeviceConnected: " followed by " serialNum:" and the serial, which
     * leaves two spaces before the field name.
     */
    @Override
    public void onRemoteDeviceConnected(Callback.RemoteDeviceConnectedEvent remoteDeviceConnectedEvent) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("onRemoteDeviceConnected: ");
        stringBuilder.append(" serialNum:").append(remoteDeviceConnectedEvent.getSerialNum());
    }

    /**
     * Disconnects carry their own event type, and nothing here pairs them with earlier connect
     * callbacks.
     */
    @Override
    public void onRemoteDeviceDisconnected(Callback.RemoteDeviceDisconnectedEvent remoteDeviceDisconnectedEvent) {

    }

    @Override
    public void onSpeedLimitCrossed(Callback.SpeedLimitCrossedEvent speedLimitCrossedEvent) {

    }

    @Override
    public void onSpeedSignDetected(Callback.SpeedSignDetectedEvent speedSignDetectedEvent) {

    }

    @Override
    public void onSpeedSignViolated(Callback.SpeedSignViolatedEvent speedSignViolatedEvent) {

    }

    @Override
    public void onStopSignDetected(Callback.StopSignDetectedEvent stopSignDetectedEvent) {

    }

    @Override
    public void onStopSignViolated(Callback.StopSignViolatedEvent stopSignViolatedEvent) {

    }

    @Override
    public void onStoppingDVR(Callback.StoppingDVREvent stoppingDVREvent) {

    }

    @Override
    public void onTGCalibrationDone(Callback.TGCalibrationDoneEvent tgCalibrationDoneEvent) {

    }

    @Override
    public void onTGCalibrationProgress(Callback.TGCalibrationProgressEvent tgCalibrationProgressEvent) {

    }

    @Override
    public void onTailGatingDetected(Callback.TailGatingDetectedEvent tailGatingDetectedEvent) {

    }

    @Override
    public void onTailGatingWarning(Callback.TailGatingWarningEvent tailGatingWarningEvent) {

    }

    /**
     * The trip lifecycle callbacks, from created, started, updated and saved to ended, together
     * with their failure variants, all return without action in this default.
     */
    @Override
    public void onTripCreated(Callback.TripCreatedEvent tripCreatedEvent) {

    }

    @Override
    public void onTripCreationFailed(Callback.TripCreationFailedEvent tripCreationFailedEvent) {

    }

    @Override
    public void onTripEnded(Callback.TripEndedEvent tripEndedEvent) {

    }

    @Override
    public void onTripSaved(Callback.TripSavedEvent tripSavedEvent) {

    }

    @Override
    public void onTripSavingFailed(Callback.TripSaveFailedEvent tripSaveFailedEvent) {

    }

    @Override
    public void onTripStarted(Callback.TripStartedEvent tripStartedEvent) {

    }

    @Override
    public void onTripUpdated(Callback.TripUpdatedEvent tripUpdatedEvent) {

    }

    @Override
    public void onTripUpdationFailed(Callback.TripUpdationFailedEvent tripUpdationFailedEvent) {

    }

    /**
     * Wi-Fi state-change and suggestion requests are received but not acted on, so nothing changes
     * the Wi-Fi state through this listener.
     */
    @Override
    public void onWifiStateChangeRequest(Callback.WifiStateChangeEvent wifiStateChangeEvent) {

    }

    @Override
    public void onWifiSuggestionRequest(Callback.WifiSuggestionEvent wifiSuggestionEvent) {

    }

    /**
     * DVR request status arrives separately from onStoppingDVR, and both are ignored here.
     */
    @Override
    public void onDVRRequestStatus(Callback.DVRRequestEvent DVRRequestEvent) {

    }


    @Override
    public void onDummyVideoCaptured(Callback.DummyVideoCapturedEvent dummyVideoCapturedEvent) {

    }

    /**
     * The SmartCam callbacks for account info, connection, status, LTE, network info and
     * unsupported state all have empty bodies in this class.
     */
    @Override
    public void onSmartCamAccountInfoEvent(Callback.SmartCamAccountInfoEvent accountInfoEvent) {

    }

    @Override
    public void onSmartCamConnected(Callback.SmartCamConnectedEvent smartCamConnectedEvent) {

    }

    @Override
    public void onSmartCamConnectionClosed(Callback.SmartCamConnectionClosedEvent smartCamConnectionClosedEvent) {

    }

    @Override
    public void onSmartCamConnectionLost(Callback.SmartCamConnectionLostEvent smartCamConnectionLostEvent) {

    }

    @Override
    public void onSmartCamCurrentStatusChanged(Callback.SmartCamCurrentStatusChangedEvent smartCamCurrentStatusChangedEvent) {

    }


    @Override
    public void onSmartCamLteConnectivityChangedEvent(Callback.SmartCamLteConnectivityChangedEvent smartCamLteConnectivityChangedEvent) {

    }

    @Override
    public void onSmartCamNetworkInfoChanged(Callback.SmartCamNetworkInfoEvent smartCamNetworkInfoEvent) {

    }

    @Override
    public void onSmartCamUnsupported(Callback.SmartCamUnsupportedEvent smartCamUnsupportedEvent) {

    }


}
