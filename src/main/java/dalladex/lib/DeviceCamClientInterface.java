package dalladex.lib;

/**
 * Calls the DeviceCam server makes back to its client.
 */
interface DeviceCamClientInterface {
    DeviceCamCheckAlive.Response deviceCamCheckAlive(DeviceCamCheckAlive.Request request);

    DeviceCamTransferData.Response deviceCamTransferData(DeviceCamTransferData.Request request);
}
