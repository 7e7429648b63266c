/*
 * Holds one connection to a camera at a given IP address, as an RPC client whose host is that
 * address on port 4545. The constructor also creates the camera-facing SmartCamApiServer, which
 * starts at once. applyConnectResponse must run after a successful connect: it caches the
 * response's id, versions, volume and status and creates the two receivers and the
 * CheckAliveMonitor. close stops the superclass first, then the live preview, the server and the
 * pollers, and skips any of them that were never created. startLivePreview, stopLivePreview and
 * close are synchronized on this instance.
 */
package dalladex.lib;

import android.os.Handler;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class SmartCamConnection extends SmartCamRpcClient {

    private CheckAliveMonitor statusPoller;
    private SmartCamChangeReceiver eventPoller;
    private DvrNotifyReceiver statusSync;

    private SmartCamApiServer apiServer;

    private final String ipAddress;

    /**
     * Volatile because it is replaced through setCurrentStatus and read through getStatus,
     * possibly from different threads.
     */
    private volatile CurrentStatus.Request currentStatus;

    private String workId;

    private int volume;

    private int maxVolume;

    private Connect.Response connectResponse;
    private String appVersion;

    private String wifiName;

    private PreviewStateListener failureListener;

    @Nullable
    private LivePreviewConnector livePreview;

    /**
     * The camera id is parsed from the device name; ids of 310 and above set the superclass's
     * boolean flag. The preview failure listener forwards only code -1, as failed(0, "").
     */
    SmartCamConnection(SdkInstance sdkInstance, DeviceInfo deviceInfo, String ipAddress, SmartCamApiServer.CurrentStatusListener listener, AbstractHttpLink.FailureListener _failureListener) {
        super(sdkInstance.getContext(),
                parseCameraId(deviceInfo.deviceName),
                parseCameraId(deviceInfo.deviceName) >= 310,
                _failureListener);

        initialize();

        this.ipAddress = ipAddress;
        apiServer = new SmartCamApiServer(sdkInstance, listener);

        this.failureListener = (i) -> {
            if (i == -1) {
                _failureListener.failed(0, "");
            }
        };
    }

     /**
      * The name must be "SC", optional digits, "_" and then 14 or 15 digits. For example, "SC312_"
      * followed by 14 digits gives 312. "SC_" followed by 14 digits matches too, but parsing the
      * empty id throws and is logged, so it gives -1, as any name that does not match does.
      */
     static int parseCameraId(String deviceName) {
        if (deviceName.matches("(SC)([0-9]*_)([0-9]{14,15})$")) {
            try {
                return Integer.parseInt(deviceName.substring(2, deviceName.indexOf("_")));
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }
        return -1;
    }

    /**
     * Until this runs, the id, versions, volume, status and pollers stay at their defaults or
     * null.
     */
    final void applyConnectResponse(Connect.Response response, Handler handler) {
        workId = response.id;
        appVersion = response.appVersion;
        volume = response.volume;
        maxVolume = response.maxVolume;
        wifiName = response.wifiName;
        currentStatus = response.currentStatus;
        connectResponse = response;

        eventPoller = new SmartCamChangeReceiver(context, handler, this);
        statusSync = new DvrNotifyReceiver(context, handler, this);

        statusPoller = new CheckAliveMonitor(SmartCamConnection.this);
    }

    final void setCurrentStatus(CurrentStatus.Request req) {
        currentStatus = req;
    }

    final CurrentStatus.Request getStatus() {
        return currentStatus;
    }

    final Connect.Response getConnectResponse() {
        return connectResponse;
    }

    final String getId() {return workId;}

    final String getWifiName() {
        return wifiName;
    }

    /**
     * Does nothing after close or while a preview is running. A second call with another surface
     * is ignored until stopLivePreview clears the connector.
     */
    final synchronized void startLivePreview(@NonNull SurfaceView surfaceView,
                                              @Nullable LivePreviewCallback _previewCallback,
                                              MetricsRecorder recorder) {
        if (stopped) {
            return;
        }

        if (livePreview == null) {
            livePreview = new LivePreviewConnector(context, surfaceView, _previewCallback, failureListener, recorder);
            livePreview.start(SmartCamConnection.this);
        }
    }

    final synchronized void stopLivePreview() {
        if(livePreview == null ){
            return;
        }
        try {
            livePreview.stop();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Cleared even when stopping was interrupted, so a later start builds a new connector.
        livePreview = null;
    }

    @Override
    final String getHost() {
        return ipAddress + ":4545";
    }

    final int getVolume() {
        return volume;
    }

    final int getMaxVolume() {
        return maxVolume;
    }

    final String getAppVersion() {
        return appVersion;
    }

    @Override
    final synchronized void close() {

        super.close();

        stopLivePreview();

        if(apiServer != null) {
            apiServer.stop();
        }

        if(statusPoller != null) {
            statusPoller.stop();
        }

        if(statusSync!=null) {
            statusSync.unregister();
        }

        if(eventPoller != null) {
            eventPoller.stop();
        }

    }
}
