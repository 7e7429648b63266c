// Stand-in for the SmartCam, the Android dash camera that the camera SDK's SmartCam path
// (SmartCameraImpl -> SmartCamConnection/SmartCamRpcClient) joins over Wi-Fi Direct. It serves the
// camera's JSON RPC (POST /?method=<name>, HTTPS from camera id 310 on, as the SDK expects) on
// 127.0.0.1 and calls the phone's callback server (SmartCamApiServer: currentStatus, pushEvents) back
// as a camera does. A trip started stays in progress until it is stopped. startLivePreview answers
// with an endless Annex B H.264 stream, as LivePreviewBase reads it: pictures of its own making
// (uncompressed I_PCM macroblocks, a moving diagonal ramp), 10 a second, until the phone hangs up.
// Run alone: java stubs.smartcam.SmartCam [port=4545] [cameraId=2000] [phonePort=9823]
package stubs.smartcam;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SmartCam {
    public final int cameraId;
    /** The Wi-Fi Direct name the camera advertises, SC<id>_<15 digits>. */
    public final String deviceName;
    private final int phonePort;
    private final HttpServer server;
    private final ObjectMapper json = new ObjectMapper();
    private final ExecutorService phoneCalls = Executors.newSingleThreadExecutor();
    private final ExecutorService requests = Executors.newCachedThreadPool();
    private final String serial = String.valueOf(100000000000000L + (System.nanoTime() & 0xFFFFFFFFFL));

    private String runningTripId, runningTripRequestId, driverId, fleetId, assetId;
    private long tripStartTime;
    private int eventIndex, volume = 10;
    private final List<Map<String, Object>> tripEvents = new ArrayList<>();
    private final List<Map<String, Object>> unsentTrips = new ArrayList<>();
    private final Map<String, JsonNode> configuration = new HashMap<>();
    private Map<String, Object> firstFix, lastFix = fix(0, 0, 0, 0, 0);

    public SmartCam(int port, int cameraId, int phonePort) throws Exception {
        this.cameraId = cameraId;
        this.phonePort = phonePort;
        this.deviceName = "SC" + cameraId + "_" + serial;
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        if (cameraId >= 310) {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
            server = https;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/", this::handle);
        // A preview stream holds its request open: the other calls are served beside it.
        server.setExecutor(requests);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        new SmartCam(args.length > 0 ? Integer.parseInt(args[0]) : 4545, args.length > 1 ? Integer.parseInt(args[1]) : 2000,
                args.length > 2 ? Integer.parseInt(args[2]) : 9823);
    }

    public void stop() {
        server.stop(0);
        phoneCalls.shutdownNow();
        requests.shutdownNow();
    }

    private static SSLContext selfSigned() throws Exception {
        File store = File.createTempFile("smartcam", ".p12");
        store.delete();
        char[] password = "smartcam".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-alias", "smartcam", "-dname", "CN=smartcam", "-validity", "30",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "smartcam").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        store.delete();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String method = query != null && query.startsWith("method=") ? query.substring(7)
                : exchange.getRequestURI().getPath().substring(1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        JsonNode request = body.length == 0 ? json.createObjectNode() : json.readTree(body);
        if (method.equals("startLivePreview")) {
            streamPreview(exchange);
            return;
        }
        Object response;
        synchronized (this) {
            response = answer(method, request);
        }
        byte[] out = response instanceof String ? ((String) response).getBytes("UTF-8") : json.writeValueAsBytes(response);
        int code = response == null ? 404 : response instanceof String ? 409 : 200;
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The answer to one RPC: a map sent as JSON, a String refused with 409, or null for an unknown method. */
    private Object answer(String method, JsonNode request) {
        switch (method) {
            case "connect":
                return map("tripId", runningTripId, "id", serial, "imei", serial, "apiVersion", cameraId,
                        "wifiName", "DIRECT-" + deviceName, "currentTimeMillis", System.currentTimeMillis(),
                        "appVersion", cameraId + ".0", "sdkVersion", request.path("sdkVersion").asText(),
                        "volume", volume, "maxVolume", 15, "currentStatus", status(), "deviceOS", "Android",
                        "deviceName", deviceName, "watchdogInterval", 10000);
            case "checkAlive":
                return map("alive", true);
            case "startMonitoring2": {
                JsonNode params = request.path("tripStartParametersBuilder");
                if (runningTripId != null) {
                    return map("tripRequestId", runningTripRequestId, "cannotRunTripNow", true, "message", "trip in progress");
                }
                runningTripId = UUID.randomUUID().toString();
                runningTripRequestId = params.path("requestId").asText(null);
                driverId = params.path("driverId").asText(driverId);
                fleetId = params.path("fleetId").asText(fleetId);
                assetId = params.path("assetId").asText(assetId);
                tripStartTime = System.currentTimeMillis();
                firstFix = lastFix;
                tripEvents.clear();
                eventIndex = 0;
                addEvent("TripStartedEvent");
                Map<String, Object> trip = trip(false);
                phoneCalls.execute(() -> {
                    callPhone("currentStatus", status());
                    pushEvents(trip);
                });
                return map("tripRequestId", runningTripRequestId, "cannotRunTripNow", false);
            }
            case "stopMonitoring": {
                String tripId = runningTripId;
                if (tripId == null || !request.path("tripRequestId").asText("").equals(runningTripRequestId)) {
                    return map("tripId", null);
                }
                addEvent("TripEndedEvent");
                Map<String, Object> trip = trip(true);
                runningTripId = null;
                runningTripRequestId = null;
                unsentTrips.add(trip);
                phoneCalls.execute(() -> {
                    callPhone("currentStatus", status());
                    pushEvents(trip);
                });
                return map("tripId", tripId);
            }
            case "updateGPS":
                lastFix = fix(request.path("latitude").asDouble(), request.path("longitude").asDouble(),
                        request.path("speed").asDouble(), request.path("bearing").asDouble(), System.currentTimeMillis());
                return map("value", true);
            case "captureVideo2":
            case "captureImage":
            case "generateVideo":
                if (runningTripId == null) {
                    return "no trip running";
                }
                addEvent(method.equals("captureImage") ? "ImageCapturedEvent" : "EventVideoCapturedEvent");
                return map("requestId", request.path("requestId").asLong());
            case "pendingDataToTransfer":
                return map("count", unsentTrips.size());
            case "syncData2":
                if (request.path("enabled").asBoolean()) {
                    driverId = request.path("driverId").asText(driverId);
                    fleetId = request.path("fleetId").asText(fleetId);
                }
                return map("success", true);
            case "updateDeviceConfiguration2":
            case "updateVehicleConfiguration":
            case "updateDriver":
                if (method.equals("updateDriver")) {
                    // The camera records the phone's driver on the trips it runs from now on.
                    driverId = request.path("driverId").textValue();
                }
                request.fields().forEachRemaining(e -> {
                    if (!e.getValue().isNull()) {
                        configuration.put(e.getKey(), e.getValue());
                    }
                });
                if (configuration.containsKey("volume")) {
                    volume = configuration.get("volume").asInt();
                }
                return map("value", true);
            case "refreshAssetConfig":
                return map("isConfigUpdated", runningTripId != null && !request.path("fleetId").isMissingNode(), "errorCode", 0);
            case "dataTransfer":
                return map("timestamp", System.currentTimeMillis(), "flag", true);
            default:
                return null;
        }
    }

    private static void streamPreview(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "video/avc");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream os = exchange.getResponseBody()) {
            for (int n = 0; ; n++) {
                os.write(previewFrame(n));
                os.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // The phone stopped the preview, or the camera stops.
        }
    }

    /** One 256x80 picture: SPS, PPS and an IDR slice of I_PCM macroblocks (Baseline, CAVLC). */
    private static byte[] previewFrame(int n) {
        int mbWidth = 16, mbHeight = 5;
        Bits sps = new Bits().u(8, 66).u(8, 0).u(8, 30).ue(0).ue(0).ue(2).ue(1).u(1, 0)
                .ue(mbWidth - 1).ue(mbHeight - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0);
        Bits pps = new Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0)
                .ue(0).ue(0).ue(0).u(1, 0).u(1, 0).u(1, 0);
        // first_mb 0, slice type I, pps 0, frame_num 0, idr_pic_id (differs between neighbours),
        // no_output_of_prior_pics 0, long_term_reference 0, slice_qp_delta 0
        Bits slice = new Bits().ue(0).ue(7).ue(0).u(4, 0).ue(n & 1).u(1, 0).u(1, 0).ue(0);
        for (int mb = 0; mb < mbWidth * mbHeight; mb++) {
            slice.ue(25).align();
            for (int i = 0; i < 256; i++) {
                int x = mb % mbWidth * 16 + i % 16, y = mb / mbWidth * 16 + i / 16;
                slice.u(8, 16 + ((x + y + 4 * n) & 0x7F));
            }
            for (int i = 0; i < 128; i++) {
                slice.u(8, 128);
            }
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.writeBytes(sps.nal(0x67));
        frame.writeBytes(pps.nal(0x68));
        frame.writeBytes(slice.nal(0x65));
        return frame.toByteArray();
    }

    /** An H.264 bit writer: fixed-width and Exp-Golomb fields, then the NAL unit with its start code. */
    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int bits, count;

        Bits u(int width, int value) {
            for (int i = width - 1; i >= 0; i--) {
                bits = bits << 1 | (value >> i & 1);
                if (++count == 8) {
                    out.write(bits);
                    bits = count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int width = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(width - 1, 0).u(width, value + 1);
        }

        Bits align() {
            while (count != 0) {
                u(1, 0);
            }
            return this;
        }

        /** Ends the payload (stop bit) and escapes any 00 00 0x with an emulation prevention byte. */
        byte[] nal(int header) {
            u(1, 1).align();
            ByteArrayOutputStream nal = new ByteArrayOutputStream();
            nal.writeBytes(new byte[]{0, 0, 0, 1, (byte) header});
            int zeros = 0;
            for (byte b : out.toByteArray()) {
                if (zeros >= 2 && (b & 0xFF) <= 3) {
                    nal.write(3);
                    zeros = 0;
                }
                nal.write(b);
                zeros = b == 0 ? zeros + 1 : 0;
            }
            return nal.toByteArray();
        }
    }

    private Map<String, Object> status() {
        return map("pendingTrips", unsentTrips.size(), "pendingFiles", 0, "ignitionOn", true, "powerPlugged", true,
                "canRunTrip", runningTripId == null, "runningTripId", runningTripId,
                "runningTripRequestId", runningTripRequestId, "isShuttingDown", false, "driverIdSource", "PHONE");
    }

    private void addEvent(String type) {
        long now = System.currentTimeMillis();
        String value = "{\"classType\":\"dalladex.lib.Callback$" + type + "\",\"tripId\":\"" + runningTripId
                + "\",\"timestampUTC\":\"" + now + "\",\"eventIndex\":" + eventIndex + "}";
        tripEvents.add(map("eventId", runningTripId + "_" + eventIndex, "name", type, "value", value, "deviceId", serial,
                "timestamp", now, "tripId", runningTripId, "index", eventIndex++, "tripEvent", true, "isPublic", true,
                "priority", 1));
    }

    /** A trip as the camera pushes it; with no driver set it is the SDK's unassigned driver, never null. */
    private Map<String, Object> trip(boolean finished) {
        return map("tripId", runningTripId, "requestId", runningTripRequestId, "fleetId", fleetId, "assetId", assetId,
                "driverId", driverId != null ? driverId : "_UNASSIGNED", "deviceId", serial, "cameraType", "RIDECAM_PLUS",
                "tripStartTime", tripStartTime,
                "tripStopTime", finished ? System.currentTimeMillis() : null, "finished", finished,
                "eventCount", tripEvents.size(), "versionName", cameraId + ".0", "versionCode", cameraId, "dutyType", "",
                "packages", "[]", "firstLocation", firstFix, "lastLocation", lastFix, "events", new ArrayList<>(tripEvents));
    }

    private static Map<String, Object> fix(double latitude, double longitude, double speed, double bearing, long timestamp) {
        return map("latitude", latitude, "longitude", longitude, "speed", speed, "bearing", bearing,
                "hasSpeed", timestamp != 0, "timestamp", timestamp);
    }

    private void pushEvents(Map<String, Object> trip) {
        Object events = trip.remove("events");
        Map<String, Object> data = map("trip", trip, "shouldUpload", true, "shouldDoContinuousUpdate", false);
        if (callPhone("pushEvents", map("tripDataList", List.of(data), "events", events, "attributes", List.of(),
                "routeFileInfoList", List.of())) && Boolean.TRUE.equals(trip.get("finished"))) {
            synchronized (this) {
                unsentTrips.remove(trip);
            }
        }
    }

    private boolean callPhone(String method, Object body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + phonePort + "/?method=" + method).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("server-api-version", String.valueOf(cameraId));
            try (OutputStream os = c.getOutputStream()) {
                os.write(json.writeValueAsBytes(body));
            }
            boolean ok = c.getResponseCode() == 200;
            c.getInputStream().close();
            return ok;
        } catch (IOException e) {
            System.err.println("SmartCam stand-in: " + method + " to phone failed: " + e);
            return false;
        }
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }
}
