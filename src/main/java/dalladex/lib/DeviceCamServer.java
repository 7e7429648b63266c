/*
 * Runs an HTTP server on top of LMNanoServer for device-camera clients. serve first checks the
 * client's API version, then offers the session to the DeviceCamConnectionHandler, and falls back
 * to the base class's serve only when the handler returns null. The typed connect, disconnect,
 * stop-preview and transfer methods pass their request objects straight to that same handler,
 * which also supplies the session given to the base constructor.
 */
package dalladex.lib;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class DeviceCamServer extends LMNanoServer implements DeviceCamServerInterface {

    /**
     * Same signature as the handler's onNewRequestInc, which serve calls first; a null result
     * there means the request was not handled.
     */
    interface NewRequest {
        NanoHTTPD.Response onNewRequestInc(NanoHTTPD.IHTTPSession session) throws UnsupportedEncodingException, IOException, NanoHTTPD.ResponseException;
    }

    private static final String TAG = "Server";
    private static boolean VERBOSE = true;
    private DeviceCamConnectionHandler clientCommInstance;
    /**
     * Clients reporting a lower server-api-version are refused with NOT_ACCEPTABLE before any
     * handler sees the request.
     */
    private static int MINIMUM_CLIENT_API_VERSION = 21;

    DeviceCamServer(DeviceCamConnectionHandler deviceCamConnectionHandler) {
        super(4545, 50, new ArrayList<>(), deviceCamConnectionHandler.getSession());
        clientCommInstance = deviceCamConnectionHandler;
        AppLogger.getInstance(context)
                .logDebug(TAG, "Server", "Initializing Device Server");

        // A failure to secure or start is only logged, so construction still completes after a
        // failed start; the false argument to start asks NanoHTTPD for non-daemon threads.
        try {
            makeSecure();
            // 5000 is socket timeout in ms
            this.start(5000, false);
        } catch (IOException e) {
            AppLogger.getInstance(context)
                    .logWarningToFile(TAG, "startServer", "Unable to create server, port unavailable");
            e.printStackTrace();
        }

        if (VERBOSE) {
            AppLogger.getInstance(context)
                    .logDebug(TAG, "startServer", "Server started on Device");
        }
    }

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {

        // UnsupportedEncodingException is a subclass of IOException, so it has to be caught before
        // the multi-catch below; both paths print the trace and answer through badRequest.
        try {
            if (!isClientSupported(session))
                return newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_ACCEPTABLE,
                        "text/plain",
                        "Minimum api version for client should be " + MINIMUM_CLIENT_API_VERSION);

            NanoHTTPD.Response response = clientCommInstance.onNewRequestInc(session);
            if (response != null) return response;

            return super.serve(session);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return badRequest("method is null");
        } catch (IOException | NanoHTTPD.ResponseException e) {
            e.printStackTrace();
            return badRequest("Internal Error");
        }
    }

    /**
     * NanoHTTPD stores header names in lower case, hence the lowercase key. A missing header gives
     * null, which Integer.valueOf rejects with NumberFormatException just as it rejects "abc", so
     * both return false; "20" returns false and "21" returns true.
     */
    private boolean isClientSupported(NanoHTTPD.IHTTPSession session) {
        Map<String, String> headers = session.getHeaders();
        String value = headers.get("server-api-version");

        int apiVersionInClient = 0;
        try {
            apiVersionInClient = Integer.valueOf(value);
        } catch (NumberFormatException e) {
            // Only supported if the client has server-api-version header
            e.printStackTrace();
            return false;
        }

        return apiVersionInClient >= MINIMUM_CLIENT_API_VERSION;
    }

    @Override
    public ConnectDeviceCam.Response connectDeviceCam(ConnectDeviceCam.Request request) {
        return clientCommInstance.connect(request);
    }

    @Override
    public DisconnectDeviceCam.Response disconnectDeviceCam(DisconnectDeviceCam.Request request) {
        return clientCommInstance.disconnect(request);
    }

    @Override
    public StopLivePreview.Response stopLivePreview(StopLivePreview.Request request) {
        return clientCommInstance.stopLivePreview(request);
    }

    @Override
    public DeviceCamTransferData.Response deviceCamTransferData(DeviceCamTransferData.Request request) {
        return clientCommInstance.handleReceivedData(request);
    }

    public NanoHTTPD.Response api_startLivePreview(NanoHTTPD.IHTTPSession session) {
        return clientCommInstance.api_startLivePreview(session);
    }

    public void close() {
        closeAllConnections();
    }

}
