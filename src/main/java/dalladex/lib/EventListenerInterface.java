/*
 * Declares the callbacks an SDK client implements to hear about camera connection, trip, upload,
 * calibration, diagnostics and driving-detection events. EventReporter fetches the registered
 * implementation from SdkInstance.getEventListener() inside code handed to SystemUtil.postToMain,
 * and skips the call when no listener is registered. It then either calls onDebugEvent or
 * requestToEnableHotstopManually directly, or passes the listener to an event's notifyToUser. Any
 * method added here has to be added to every implementation as well.
 */
package dalladex.lib;

interface EventListenerInterface {

    /**
     * Receives a bare LMConstants.DebugEvent code rather than an event object;
     * EventReporter.reportEvent(int) sends it for connection stages and from insertAndReportEvent.
     */
    void onDebugEvent(@LMConstants.DebugEvent int debugEvent);

    void onStoppingDVR(Callback.StoppingDVREvent stoppingDVREvent);

    /**
     * Shares the Callback.SensorDetectionEvent payload with the harsh acceleration, harsh braking,
     * idling and anomaly callbacks, so the method being called, not the payload type, tells an
     * implementation which detection occurred.
     */
    void onCorneringDetected(Callback.SensorDetectionEvent sensorDetectionEvent);

    void onHarshAccelerationDetected(Callback.SensorDetectionEvent sensorDetectionEvent);

    void onHarshBrakingDetected(Callback.SensorDetectionEvent sensorDetectionEvent);

    /**
     * Takes no argument; EventReporter.sendRequestToEnableHotspot calls it directly and stores an
     * EnableHotspot event whether or not a listener is registered.
     */
    void requestToEnableHotstopManually();

    void onSmartCamUnsupported(Callback.SmartCamUnsupportedEvent smartCamUnsupportedEvent);

    /**
     * EventReporter builds this event and its disconnected counterpart from the serial number
     * alone, after storing a matching RemoteDeviceConnected or RemoteDeviceDisConnected event.
     */
    void onRemoteDeviceConnected(Callback.RemoteDeviceConnectedEvent remoteDeviceConnectedEvent);

    void onRemoteDeviceDisconnected(Callback.RemoteDeviceDisconnectedEvent remoteDeviceDisconnectedEvent);

    void onDVRRequestStatus(Callback.DVRRequestEvent dvrRequestEvent);

    void onExternalImageRequestDone(Callback.ExternalImageRequestDoneEvent externalImageRequestDoneEvent);

    void onSmartCamAccountInfoEvent(Callback.SmartCamAccountInfoEvent smartCamAccountInfoEvent);

    void onExternalVideoCaptureStarted(Callback.ExternalVideoCaptureStartedEvent externalVideoCaptureStartedEvent);

    void onSpeedSignDetected(Callback.SpeedSignDetectedEvent speedSignDetectedEvent);

    void onSmartCamNetworkInfoChanged(Callback.SmartCamNetworkInfoEvent smartCamNetworkInfoEvent);

    void onSmartCamLteConnectivityChangedEvent(Callback.SmartCamLteConnectivityChangedEvent smartCamLteConnectivityChangedEvent);

    void onDataSyncState(Callback.DataSyncEvent dataSyncEvent);

    void onSmartCamCurrentStatusChanged(Callback.SmartCamCurrentStatusChangedEvent smartCamCurrentStatusChangedEvent);

    void onLaneDeparture(Callback.LaneDepartureEvent laneDepartureEvent);

    void onLaneDrift(Callback.LaneDriftEvent laneDriftEvent);

    void onStopSignDetected(Callback.StopSignDetectedEvent stopSignDetectedEvent);

    void onStopSignViolated(Callback.StopSignViolatedEvent stopSignViolatedEvent);

    void onInstallingSmartCam(Callback.InstallingSmartCamEvent installingSmartCamEvent);

    void onDiagnosticsStreamingProgress(Callback.DiagnosticsStreamingEvent diagnosticsStreamingEvent);

    void onDiagnosticsEnd(Callback.DiagnosticsEndEvent diagnosticsEndEvent);

    void onEventLimitExceeded(Callback.EventLimitExceededEvent eventLimitExceededEvent);

    void onTripStarted(Callback.TripStartedEvent tripStartedEvent);

    void onMp4GenerationFailed(Callback.Mp4GeneratedFailedEvent mp4GeneratedFailedEvent);

    void onSpeedSignViolated(Callback.SpeedSignViolatedEvent speedSignViolatedEvent);

    void onTripSavingFailed(Callback.TripSaveFailedEvent tripSaveFailedEvent);

    void onFileUploadFailed(Callback.FileUploadFailedEvent fileUploadFailedEvent);

    /**
     * The event built by EventReporter.sendCameraConnected carries the network name, serial
     * number, connection mode and software version; the connection time goes only into the stored
     * event.
     */
    void onCameraConnected(Callback.CameraConnectedEvent cameraConnectedEvent);

    void onTGCalibrationProgress(Callback.TGCalibrationProgressEvent tgCalibrationProgressEvent);

    void onWifiStateChangeRequest(Callback.WifiStateChangeEvent wifiStateChangeEvent);

    void onTGCalibrationDone(Callback.TGCalibrationDoneEvent tgCalibrationDoneEvent);

    void onCameraConnectionLost(Callback.CameraConnectionLostEvent cameraConnectionLostEvent);

    void onTripUpdated(Callback.TripUpdatedEvent tripUpdatedEvent);

    void onCameraConnectionClosed(Callback.CameraConnectionClosedEvent cameraConnectionClosedEvent);

    void onMp4Generated(Callback.Mp4GeneratedEvent mp4GeneratedEvent);

    void onTripSaved(Callback.TripSavedEvent tripSavedEvent);

    void onTripEnded(Callback.TripEndedEvent tripEndedEvent);

    void onCameraMode(Callback.CameraModeEvent cameraModeEvent);

    void onFileUploaded(Callback.FileUploadedEvent uploadedEvent);

    void onSmartCamConnected(Callback.SmartCamConnectedEvent smartCamConnectedEvent);

    void onSmartCamConnectionClosed(Callback.SmartCamConnectionClosedEvent smartCamConnectionClosedEvent);

    void onSmartCamConnectionLost(Callback.SmartCamConnectionLostEvent smartCamConnectionLostEvent);

    void onDistractedDrivingEvent(Callback.DistractedDrivingEvent distractedDrivingEvent);

    void onWifiSuggestionRequest(Callback.WifiSuggestionEvent wifiSuggestionEvent);

    /**
     * Both data-received callbacks get the payload JSONObject and a timestamp; EventReporter logs
     * the full payload to file before reporting it and stores no event.
     */
    void onDataReceivedFromClient(Callback.ReceivedDataFromClientEvent receivedDataFromClientEvent);

    void onDataReceivedFromCameraDevice(Callback.ReceivedDataFromCameraDeviceEvent receivedDataFromCameraDeviceEvent);

    void onDummyVideoCaptured(Callback.DummyVideoCapturedEvent dummyVideoCapturedEvent);

    void onTripCreated(Callback.TripCreatedEvent tripCreatedEvent);

    void onTripUpdationFailed(Callback.TripUpdationFailedEvent tripUpdationFailedEvent);

    void onTripCreationFailed(Callback.TripCreationFailedEvent tripCreationFailedEvent);

    void onLowStorageSpace(Callback.LowStorageSpaceEvent lowStorageSpaceEvent);

    void onIdlingDetected(Callback.SensorDetectionEvent sensorDetectionEvent);

    void onSpeedLimitCrossed(Callback.SpeedLimitCrossedEvent speedLimitCrossedEvent);

    void onTailGatingDetected(Callback.TailGatingDetectedEvent tailGatingDetectedEvent);

    void onTailGatingWarning(Callback.TailGatingWarningEvent tailGatingWarningEvent);

    void onAnomalyDetected(Callback.SensorDetectionEvent sensorDetectionEvent);

    /**
     * Fed by EventReporter.onAssetConfigSyncStatus with asset id, config version, status code and
     * the LMConfig, without any event being stored.
     */
    void onAssetConfigSyncStatus(Callback.AssetConfigSyncStatusEvent assetConfigSyncStatusEvent);

    /**
     * Named without the on prefix; EventReporter builds its argument from the list of Wi-Fi brand
     * strings after logging the list size and contents.
     */
    void listOfValidCamerasFound(Callback.ConnectableCamerasFound callback);
}
