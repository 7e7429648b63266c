/*
 * Runs the device-camera side of a peer link. DeviceCamServer hands each incoming request to
 * onNewRequestInc, which admits one remote client at a time after probing it back with a
 * check-alive call. init starts a ClientCommunication handler thread and builds the server, wake
 * lock and P2pGroupCreator there; close queues teardown on the same thread, so it always runs
 * after setup. The client and liveStreamOutput are guarded by this object's monitor, while
 * remoteDeviceId is touched only on the handler thread. Live preview flows from the streamer
 * callbacks through a pipe into an HTTP response.
 */
package dalladex.lib;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONException;
import org.json.JSONObject;

final class DeviceCamConnectionHandler implements
        DeviceCamServer.NewRequest,
        DeviceCamClient.ClientUnreachableListener,
        DeviceCamConnection {

    /**
     * Created in initialize and set to null by releaseResources; connect answers null while it is
     * null.
     */
    private P2pGroupCreator cameraStateTracker;
    /**
     * The one admitted remote client; replaced or cleared only through setClient, under this
     * object's monitor.
     */
    @Nullable private DeviceCamClient client;

    private DeviceCamServer server;

    private PowerManager.WakeLock wakeLock;
    private Context context;

    /**
     * Write end of the current preview pipe; closeClient and stopLivePreview stop the stream
     * through it.
     */
    PipedOutputStream liveStreamOutput;

    /**
     * When true, the device name suffix comes from the serial number instead of the IMEI.
     */
    private boolean useFakeId;
    private Handler handler;
    private SdkInstance session;
    /**
     * Id last reported as connected; read and written only on the handler thread, so connect and
     * disconnect reports pair up.
     */
    private String remoteDeviceId;

    private LiveStreamer callbacks;

    public DeviceCamConnectionHandler(boolean useFakeId) {
        this.useFakeId = useFakeId;
    }

    @Override
    public final void init(SdkInstance session, LiveStreamer callbacks) {
        this.session = session;
        this.context = session.getContext();
        this.callbacks = callbacks;

        EventReporter2 sendEvent = EventReporter::insertAndReportEvent;

        HandlerThread clientThread = LmThreadFactory.getInstance().createHandlerThread("ClientCommunication");
        clientThread.start();
        this.handler = new Handler(clientThread.getLooper());
        this.handler.post(this::initialize);
    }

    final SdkInstance getSession() {
        return session;
    }

    public final void initialize() {
        String idSuffix;
        if (useFakeId) {
            idSuffix = SystemUtil.getSerialNumber();
        } else {
            idSuffix = SystemUtil.getImei(context);
        }
        // For example, serial ABC123 with useFakeId gives the name DV50_ABC123.
        String deviceName = "DV50_" + idSuffix;

        wakeLock = SystemUtil.acquireWakeLock(context,
                "MainSDK:DeviceCameraConnection");

        // The tracker gets closeClient and reportWifiStateChange as its two callbacks. The server
        // is created last, so any request it delivers finds the wake lock and tracker already in
        // place.
        cameraStateTracker = new P2pGroupCreator(
                context,
                this::closeClient,
                this::reportWifiStateChange,
                deviceName);
        server = new DeviceCamServer(this);
    }

    private void reportWifiStateChange() {
        // Moves the report onto the main thread; the event always carries true.
        SystemUtil.postToMain(DeviceCamConnectionHandler::reportWifiConnected);
    }

    private static void reportWifiConnected() {
        EventReporter.reportEvent(new Callback.WifiStateChangeEvent(true));
    }

    @Override
    public final NanoHTTPD.Response onNewRequestInc(NanoHTTPD.IHTTPSession session) throws IOException, NanoHTTPD.ResponseException {
        AppLogger.getInstance(context).logToFile(
                "ClientCommunication",
                "serve",
                "Incoming HTTP request from client");

        String id = session.getHeaders().get("device-id");

        // Requests without a device-id header are rejected before any client state is read.
        if (id == null) {
            return server.badRequest("deviceId should be specified in header");
        }

        // The sender is called back at its own IP on the fixed port 9823.
        String host = session.getRemoteIpAddress() + ":9823";
        // Held for the whole admission, including the network probes below, so other synchronized
        // methods wait until it finishes.
        synchronized (this) {
            boolean clientExists = client != null;
            // isClient is true only when a client exists and its parseResponse accepts this host
            // and id pair.
            boolean isClient = clientExists && client.parseResponse(host, id);

            Map<String, String> data = server.splitQuery(session.getQueryParameterString());
            String method = data.get("method");
            boolean isConnectionReq = method != null && method.equals("connectDeviceCam");

            if (!isClient) {
                AppLogger.getInstance(context).logErrorToFile(
                        "ClientCommunication",
                        "onNewRequestInc", "Request from new Client deviceId=" + id + " ipAddress=" + host);

                // Unknown senders may only call connectDeviceCam; any other method gets a bad
                // request.
                if (!isConnectionReq) {
                    AppLogger.getInstance(context).logErrorToFile(
                            "ClientCommunication",
                            "onNewRequestInc",
                            "Bad Request, new client should call connect first" +
                                    ", method=" + method);
                    return server.badRequest("call connect first");
                }

                // A live old client keeps its slot and the newcomer gets 503 naming the current
                // client id. An old client that is dead or does not answer falls through and is
                // replaced.
                if (clientExists) {

                    AppLogger.getInstance(context).logErrorToFile(
                            "ClientCommunication",
                            "serve",
                            "New Client connect request while old client exists");

                    DeviceCamCheckAlive.Response response = client.deviceCamCheckAlive(
                            new DeviceCamCheckAlive.Request());
                    if (response != null && response.alive) {
                        // Reads the request body before replying, so it is not left unread on the
                        // connection.
                        session.parseBody(new HashMap<>());

                        return
                                LMNanoServer.newFixedLengthResponse(
                                        NanoHTTPD.Response.Status.SERVICE_UNAVAILABLE,
                                        "text/plain",
                                        "serving another client:" + client.getDeviceId());
                    }
                }
            }

            if (!isClient) {
                if (client != null) {
                    AppLogger.getInstance(context).logToFile(
                            "ClientCommunication",
                            "onNewRequestInc",
                            "Closing old client=" + client);
                    closeClient();
                }

                // This local shadows the field, which changes only in setClient after the probe
                // succeeds. The old client was already closed above, so a failed probe leaves no
                // client at all.
                DeviceCamClient client =
                        new DeviceCamClient(
                                this.session,
                                host,
                                id,
                                this);

                // Checks that the connection works in the reverse direction before the client is
                // accepted.
                DeviceCamCheckAlive.Response response = client.deviceCamCheckAlive(
                        new DeviceCamCheckAlive.Request());
                if (response == null || !response.alive) {
                    AppLogger.getInstance(context).logErrorToFile(
                            "ClientCommunication",
                            "onNewRequestInc",
                            "Unable to connect back to the client");
                    session.parseBody(new HashMap<>());
                    return server.badRequest("unable to connect to client");
                }

                setClient(client);
                AppLogger.getInstance(context).logToFile(
                        "ClientCommunication",
                        "onNewRequestInc",
                        "Client changed to, client=" + client);
            }
        }
        // Null means no rejection: the sender is now, or already was, the registered client.
        return null;
    }

    private void setClient(DeviceCamClient client) {
        this.client = client;
        // Reporting is posted to the handler thread, so connect and disconnect events keep the
        // order of the setClient calls.
        handler.post(() -> updateRemoteDevice(client));
    }

    private void updateRemoteDevice(DeviceCamClient client) {
        // A null client sends a disconnect only if a device was reported as connected, so repeated
        // clears send a single event.
        if (client != null) {
            remoteDeviceId = client.getDeviceId();
            EventReporter.sendRemoteDeviceConnected(context, remoteDeviceId);

        } else if (remoteDeviceId != null) {
            EventReporter.sendRemoteDeviceDisConnected(context, remoteDeviceId);
            remoteDeviceId = null;
        }
    }

    /**
     * Also runs with no client: then only setClient(null) takes effect, and updateRemoteDevice
     * sends nothing unless a device was reported earlier.
     */
    private void closeClient() {
        synchronized (this) {
            if (liveStreamOutput != null) {
                stopLivePreviewStream(liveStreamOutput);
            }
            if (client != null) {
                AppLogger.getInstance(context).logErrorToFile(
                        "ClientCommunication",
                        "clientLeft",
                        "Closing client:" + client);
                client.close();
            }
            setClient(null);
        }
    }

    /**
     * Returns null when no client has been admitted, or when the tracker is not yet created or
     * already released. Otherwise it answers with this device's id and name, the current adjusted
     * time, and the phone model and OS release.
     */
    public final synchronized ConnectDeviceCam.Response connect(
            final ConnectDeviceCam.Request request) {

        DeviceCamClient client = this.client;
        if (client == null){
            AppLogger.getInstance(context).logErrorToFile(
                    "ClientCommunication",
                    "connect",
                    "Error no client before connect");
            return null;
        }

        ConnectDeviceCam.Response response = null;
        if (cameraStateTracker != null) {

            String id = Build.MODEL;
            String osVersion = Build.VERSION.RELEASE;
            String sessionId = "111";
            long currTime = SystemUtil.getAdjustedTime();

            response = new ConnectDeviceCam.Response(
                    SystemUtil.getDeviceId(context),
                    33,
                    cameraStateTracker.getDeviceName(),
                    currTime,
                    sessionId,
                    id,
                    osVersion);
        }

        return response;
    }

    public final synchronized DisconnectDeviceCam.Response disconnect(DisconnectDeviceCam.Request request) {

        // The response timestamp is taken before the client is closed.
        DisconnectDeviceCam.Response response =
                new DisconnectDeviceCam.Response(SystemUtil.getAdjustedTime(), true);
        closeClient();
        return response;
    }

    /**
     * Always answers success, even when no stream was running.
     */
    public final synchronized StopLivePreview.Response stopLivePreview(StopLivePreview.Request request) {

        if (liveStreamOutput != null) {
            stopLivePreviewStream(liveStreamOutput);
        }

        StopLivePreview.Response response =
                new StopLivePreview.Response(SystemUtil.getAdjustedTime(), true);
        return response;
    }

    final synchronized DeviceCamTransferData.Response handleReceivedData(DeviceCamTransferData.Request request){

        new StringBuilder("receivedData: ").append(request.jsonObject);

        // Forwards the received JSON and the sender's timestamp as an event, then acknowledges
        // with the local adjusted time.
        EventReporter.sendDataReceivedFromClient(context, request.jsonObject, request.currentTimeMillis);
        DeviceCamTransferData.Response response =
                new DeviceCamTransferData.Response(SystemUtil.getAdjustedTime(),
                        true);
        return response;
    }

    @Override
    public final synchronized DeviceCamTransferData.Response sendData(final JSONObject data) {
        // Returns null when no client is admitted or data is null; otherwise returns the client's
        // reply.
        if (client == null) {
            return null;
        }
        if (data == null) {
            return null;
        }

        DeviceCamTransferData.Response response = client.deviceCamTransferData(
                new DeviceCamTransferData.Request(SystemUtil.getAdjustedTime(),
                        data));
        return response;
    }

    @Override
    public final synchronized DeviceCamTransferData.Response sendLMSDKEvent(final int event) {
        // Wraps the value as {"lm_sdk_event": value}. A put failure is only printed, and the
        // object is still sent.
        JSONObject data = new JSONObject();
        try {
            data.put("lm_sdk_event", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendData(data);
    }

    @Override
    public final synchronized DeviceCamTransferData.Response sendLMSDKEvent(final String event) {
        // Same wrapping as the int overload, with a string value.
        JSONObject data = new JSONObject();
        try {
            data.put("lm_sdk_event", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendData(data);
    }

    @Override
    public final synchronized void onClientNotReachable(
            DeviceCamClient client) {

        // Compares by identity, so a report from a client that was already replaced cannot close
        // its successor.
        if (this.client != null && this.client == client) {
            AppLogger.getInstance(context).logToFile(
                    "ClientCommunication",
                    "onClientNotReachable", "Client:" + client + " not reachable, closing it");
            closeClient();
        }
    }

    /**
     * Starts the streamer writing to the given stream and returns a cleanup that stops streaming
     * on whatever stream it is handed.
     */
    private synchronized Consumer<OutputStream> startLivePreviewStream(OutputStream stream) {
        callbacks.streamLivePreview(stream);
        return (s -> stopLivePreviewStream(s));
    }

    private void stopLivePreviewStream(OutputStream stream) {
        callbacks.stopLiveStream(stream);
    }

    public final NanoHTTPD.Response api_startLivePreview(NanoHTTPD.IHTTPSession session) {

        try {
            // Pipe with a 16384-byte buffer: the streamer writes into output while the HTTP
            // response reads pipedInputStream.
            PipedInputStream pipedInputStream = new PipedInputStream(16384);
            PipedOutputStream output = new PipedOutputStream();
            synchronized (this) {
                // Published under the monitor so closeClient and stopLivePreview can stop this
                // stream.
                liveStreamOutput = output;
            }
            pipedInputStream.connect(output);

            // Streaming starts before the response exists; writes into the pipe block once its
            // buffer is full, until the server begins reading.
            Consumer<OutputStream> cleanup = startLivePreviewStream(output);
            NanoHTTPD.Response response =
                    new NanoHTTPD.Response(
                            NanoHTTPD.Response.Status.OK,
                            "video/mp4",
                            pipedInputStream,
                            -1) {

                        @Override
                        public final void close() throws IOException {
                            cleanup.accept(output);
                            super.close();
                        }
                    };
            return response;

        } catch (java.io.IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            return LMNanoServer.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.INTERNAL_ERROR,
                    "text/plain",
                    "Internal Error");
        }

        return LMNanoServer.newFixedLengthResponse(
                NanoHTTPD.Response.Status.BAD_REQUEST,
                "text/plain",
                "Bad Request");
    }

    @Override
    public final void close(){
        // Posted to the handler, so teardown runs after initialize, which was queued first on the
        // same looper.
        handler.post(this::releaseResources);
    }
    
    private void releaseResources(){
        // closeClient posts the disconnect report before the looper quits. quitSafely still
        // delivers messages that are already due, so that report is still sent.
        closeClient();
        server.close();
        cameraStateTracker.close();
        cameraStateTracker = null;
        SystemUtil.releaseWakeLock(wakeLock);
        handler.getLooper().quitSafely();
    }
}
