/*
 * Each call takes a nested Request and returns the matching Response; deviceCamTransferData
 * mirrors the client interface's method, so data can travel both ways.
 */
package dalladex.lib;

/**
 * Calls a client makes to the DeviceCam server.
 */
interface DeviceCamServerInterface {
    ConnectDeviceCam.Response connectDeviceCam(ConnectDeviceCam.Request request);

    DisconnectDeviceCam.Response disconnectDeviceCam(DisconnectDeviceCam.Request request);

    StopLivePreview.Response stopLivePreview(StopLivePreview.Request request);

    DeviceCamTransferData.Response deviceCamTransferData(DeviceCamTransferData.Request request);
}
