/*
 * HTTP client for one remote device camera at a fixed IP address, identified by its device id.
 * Remote methods go through callRemote with this object as its own failure listener. failed counts
 * failures with code 0 that follow each other within 30 seconds, and once more than 10 have piled
 * up it reports the client as unreachable. parseResponse checks whether an address and id pair
 * refers to this client.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;

final class DeviceCamClient extends ClientRequestBase implements DeviceCamClientInterface, AbstractHttpLink.FailureListener {
    private final Context appContext;
    private final String ipAddress;
    private final String deviceId;
    private ClientUnreachableListener unreachableListener;
    private long lastFailureTime;
    private int failureCount;

    DeviceCamClient(final SdkInstance sdkInstance, @NonNull final String ipAddress, @NonNull final String deviceId, final ClientUnreachableListener unreachableListener) {
        super(sdkInstance.getContext());
        this.appContext = sdkInstance.getContext();
        this.ipAddress = ipAddress;
        this.deviceId = deviceId;
        this.listener = this;
        this.unreachableListener = unreachableListener;
    }

    final String getDeviceId() {
        return this.deviceId;
    }

    @Override
    public final DeviceCamCheckAlive.Response deviceCamCheckAlive(final DeviceCamCheckAlive.Request request) {
        return this.callRemote("deviceCamCheckAlive", request);
    }

    @Override
    public final DeviceCamTransferData.Response deviceCamTransferData(final DeviceCamTransferData.Request request) {
        return this.callRemote("deviceCamTransferData", request);
    }

    final boolean parseResponse(final String otherIpAddress, final String otherDeviceId) {
        // Both values must match; the fields are marked non-null, so equals is never called on
        // null here.
        return this.ipAddress.equals(otherIpAddress) && this.deviceId.equals(otherDeviceId);
    }

    @Override
    final String getHost() {
        return this.ipAddress;
    }

    @Override
    public final synchronized void failed(final int code, final String message) {
        // Only failures with code 0 are counted; every other code is ignored.
        if (code != 0) {
            return;
        }
        // Failures more than 30 seconds apart start a new count
        if (SystemUtil.getAdjustedTime() - this.lastFailureTime > 30000L) {
            this.failureCount = 0;
        }
        this.lastFailureTime = SystemUtil.getAdjustedTime();
        ++this.failureCount;
        // Example: 11 failures each within 30 seconds of the previous one bring the count to 11 >
        // 10 and notify the listener; further failures in the same run notify again, because the
        // count is not reset here.
        if (this.failureCount > 10) {
            this.unreachableListener.onClientNotReachable(this);
        }
    }

    @Override
    synchronized final void close() {
        super.close();
        AppLogger.getInstance(this.appContext).logErrorToFile("DeviceCamClient_ClientHandler", "close", "Closing  before start!");
    }

    @Override
    public final String toString() {
        return "Client{" +
                "context=" + this.appContext +
                ", ipAddress='" + this.ipAddress + '\'' +
                ", deviceId='" + this.deviceId + '\'' +
                '}';
    }

    interface ClientUnreachableListener {
        void onClientNotReachable(DeviceCamClient client);
    }
}
