/*
 * Keeps an Android app connected to a camera over Wi-Fi and exchanges small XML messages with it
 * on a TCP port taken from the "ridecam_port" preference (default 5677). The four-argument
 * constructor starts a background thread running connectLoop, which repeats connectCamera (network
 * selection, version, authorization, device info, clock) until it succeeds and then polls disk
 * status every five seconds as a liveness check. start runs a second thread with its own socket
 * that requests the live stream and pours the bytes into a CircularPacketBuffer until stop or
 * shutdown. The request helpers that go through connect share the socket and socketAddress fields:
 * each opens a connection, writes one message, parses one reply and calls closeSocket. The callers
 * inside the class hold the instance lock around these helpers.
 */
package dalladex.lib;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.PushbackInputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/* Communicates with the device through its socket API */
 final class CameraStreamer {
     /**
      * Source for preferences, the file logger, the Wi-Fi system service and the network switches
      * that connect performs.
      */
     private Context context = null;
     /**
      * Shared by every request helper that calls connect; connect creates it lazily and
      * closeSocket closes it and sets it back to null, so each connect call works on a new Socket.
      */
     private Socket socket = null;
     /**
      * Cached beside socket; because connect begins with closeSocket, which nulls this field, the
      * address is rebuilt from the ipAddress argument on every call and an earlier camera address
      * never carries over.
      */
     private SocketAddress socketAddress = null;
     /**
      * Brings up the camera network: connect calls connectPrimary or connectSecondary on it before
      * each socket attempt, and connectCamera falls back to its connectToDashCamWifi when neither
      * hotspot nor Wi-Fi Direct setup reports 1.
      */
     private WifiConnector2 networkSwitcher = null;
     /**
      * Receives the timeout event from connectLoop and is handed to
      * WakeLockManager.acquireWakeLocks after each failed socket attempt in connect.
      */
     private EventReporter2 listener;
     /**
      * Entries are compared case-insensitively, as substrings, against deviceId while
      * writeAuthRequest builds the authorization payload.
      */
     private String[] auth_whitelist = new String[]{"R17102002.369","R17121801.504","R17122601.528","R18010401.550"};
    /**
     * Replaced through setDeviceId by connectCamera with the camera's software version text;
     * String.valueOf there turns a version that was never parsed into the text "null" rather than
     * a null reference.
     */
    private String deviceId = "0";

    /**
     * Stores only the three collaborators and starts no thread; wifiConf, connectionListener and
     * connectThread, which connectCamera, connectLoop and shutdown use, are set only by the
     * four-argument constructor below.
     */
    CameraStreamer(Context context, WifiConnector2 networkSwitcher, EventReporter2 listener) {
         this.context = context;
         this.networkSwitcher = networkSwitcher;
         this.listener = listener;
     }

    /** Cameras connected in this process; 0 lets WifiConnector2 take any matching camera. */
    static volatile int magicNum = 0;
    /**
     * Static, so it reflects the stream of whichever instance last started or ended one;
     * streamLoop sets it after the stream request has been written and clears it in its finally
     * block.
     */
    private static volatile boolean streaming = false;
    /**
     * When null, connectCamera uses mode 1 and skips the hotspot, Wi-Fi Direct and scan steps, and
     * connectLoop neither waits for a timeout before the diagnostics report nor sends the timeout
     * event.
     */
    @Nullable private CameraParams cameraParams;
    /**
     * Told of each successful connection by connectCamera and of each lost one by connectLoop.
     */
    private CameraConnectionListener connectionListener;
    /**
     * Built from cameraParams and networkSwitcher; does the hotspot and Wi-Fi Direct setup and the
     * reachability check, and is released by shutdown.
     */
    private CameraWifiConnector wifiConf;
    /** Diagnostics mode reports the connection result to the sink once, then keeps the connection. */
    private boolean diagnostics;
    /**
     * Read into a local before each use, so a setFrameListener(null) from another thread between
     * the null check and the call cannot cause a NullPointerException.
     */
    @Nullable private volatile DiagnosticsSink sink;
    /**
     * Set once by shutdown; connectLoop and streamLoop both test it at the top of their loops.
     */
    private volatile boolean shutdown = false;
    /** Camera address once connected and authorized, null otherwise. */
    @Nullable private volatile String cameraIp;
    /**
     * 0 while disconnected, 1 after connectCamera succeeds, back to 0 when a disk-status poll
     * fails; read through getConnectionStatus and getStreamAttribute.
     */
    private volatile int connectionStatus = 0;
    /**
     * Runs connectLoop; shutdown interrupts it to end the loop.
     */
    private Thread connectThread;
    /**
     * The current stream thread, cleared by stop; stop compares it with the calling thread so the
     * stream thread can call stop without joining itself.
     */
    @Nullable private volatile Thread streamThread;
    /**
     * Published by streamLoop before connecting so stop can close it and unblock a pending connect
     * or read. It is assigned in one place and never cleared, so stop may close a socket that
     * try-with-resources already closed; closing an already closed Socket has no effect.
     */
    @Nullable private volatile Socket streamSocket;
    /**
     * Kept so stop can clear the buffer's streaming flag, which is the condition of both loops in
     * streamLoop.
     */
    @Nullable private volatile CircularPacketBuffer videoBuffer;

    /**
     * Joins the camera's network and connects to it on its own thread, retrying until shutdown;
     * the listener hears of every connection and loss.
     */
    CameraStreamer(Context context, @Nullable CameraParams cameraParams, CameraConnectionListener connectionListener, boolean diagnostics) {
        // Delegates with a WifiConnector2 built from cameraParams and a method reference to
        // EventReporter.insertAndReportEvent as the EventReporter2, so networkSwitcher is already
        // set when wifiConf is built from it below. The connect thread starts last, after every
        // field connectLoop reads has been assigned.
        this(context, new WifiConnector2(context, cameraParams), EventReporter::insertAndReportEvent);
        this.cameraParams = cameraParams;
        this.connectionListener = connectionListener;
        this.diagnostics = diagnostics;
        wifiConf = new CameraWifiConnector(context, cameraParams, networkSwitcher);
        connectThread = LmThreadFactory.getInstance().createNamedThread(this::connectLoop, "CameraStreamer");
        connectThread.start();
    }

    static boolean isStreaming() {
        return streaming;
    }

    /**
     * The sink receives every log line, the one-time diagnostics result from connectLoop and the
     * unable-to-start notice from streamLoop; passing null stops all three.
     */
    final void setFrameListener(@Nullable DiagnosticsSink sink) {
        this.sink = sink;
    }

    final int getConnectionStatus() {
        return connectionStatus;
    }

    /**
     * Writes to the file log under the tag CameraStreamer and mirrors the same line, prefixed with
     * the method name, into the current sink if one is set.
     */
    private void log(String method, String message) {
        AppLogger.getInstance(context).logToFile("CameraStreamer", method, message);
        DiagnosticsSink s = sink;
        if (s != null) s.addLog(method + ": " + message);
    }

    /**
     * The single-element arrays are passed to connectToDashCamWifi on each attempt; being created
     * here, whatever it stores in them persists across attempts. start marks when the current
     * connection effort began and is reset when a connection is lost, so elapsed time and the
     * timeout are measured per outage.
     */
    private void connectLoop() {
        int[] attempts = new int[1];
        boolean[] camInScan = new boolean[1];
        long start = SystemUtil.getAdjustedTime();
        // reported lets the diagnostics result reach the sink at most once per streamer, while
        // timedOut limits the timeout event to once per outage because it is reset on connection
        // loss.
        boolean reported = false, timedOut = false;
        try {
            while (!shutdown) {
                // cameraIp doubles as the connected flag: null means make another connection
                // attempt, non-null means poll the existing connection.
                if (cameraIp == null) {
                    int rc = connectCamera(attempts, camInScan, start);
                    long waited = SystemUtil.getAdjustedTime() - start;
                    DiagnosticsSink s = sink;
                    // The diagnostics log is closed on the first success (rc > 0), at once when
                    // there are no parameters, or once waited passes the configured timeout; rc is
                    // the code of the last attempt, e.g. -10 when the camera was unreachable or -5
                    // when the authorization reply carried no non-negative hexdata.
                    if (diagnostics && !reported && s != null && (rc > 0 || cameraParams == null || waited > cameraParams.timeout)) {
                        s.closeDiagnosticsLog(rc);
                        reported = true;
                    }
                    // A connection that has not come up within the timeout is reported once as
                    // EVENT_CONNECTION_TIMEOUT (-85), which the app shows as a failed connection.
                    if (rc <= 0 && !timedOut && cameraParams != null && waited > cameraParams.timeout) {
                        // Example: with cameraParams.timeout at 30000 in the units of
                        // SystemUtil.getAdjustedTime, failed attempts each sleep a second; the
                        // first check where waited exceeds 30000 sends the event and sets
                        // timedOut, and later failures send nothing until a loss resets the flag.
                        timedOut = true;
                        listener.reportEvent(context, -85, "ConnectionTimeout");
                    }
                    // Back off one second after a failure; after a success the next pass takes the
                    // polling branch, which sleeps on its own.
                    if (rc <= 0) Thread.sleep(1000);
                } else {
                    // Five seconds between liveness polls; an interrupt from shutdown during this
                    // sleep ends the loop through the outer catch.
                    Thread.sleep(5000);
                    try {
                        // The lock keeps this poll from interleaving with connectCamera,
                        // toggleMirror or flashFirmware, which also hold the instance lock.
                        synchronized (this) {
                            // getDiskStatus throws IOException only when connect gives up after
                            // its retries; the reply's content is not looked at here, so the call
                            // serves as a reachability probe and its result array is discarded.
                            getDiskStatus(cameraIp, new DeviceInfoSet[]{new DeviceInfoSet()});
                        }
                    } catch (IOException e) {
                        log("connectLoop", "camera connection lost");
                        // Clearing cameraIp sends the next pass back to connectCamera and makes a
                        // new streamLoop pass wait in 200 ms steps until an address is set again.
                        cameraIp = null;
                        connectionStatus = 0;
                        // Restarting the clock and clearing timedOut lets this outage produce its
                        // own timeout event.
                        start = SystemUtil.getAdjustedTime();
                        timedOut = false;
                        connectionListener.onCameraConnectionLost();
                    }
                }
            }
        } catch (InterruptedException e) {
            log("connectLoop", "stopped");
        }
    }

    /**
     * One attempt: join the network for the connection mode, probe port 5677, read the version,
     * authorize with the SDK key id and API URL, read the device info and set the clock. Returns 1
     * when connected, -10 when the camera can't be reached, and authorize's code when it refuses.
     */
    private synchronized int connectCamera(int[] attempts, boolean[] camInScan, long start) throws InterruptedException {
        // Without parameters the mode is 1. The "ridecam_ip" preference overrides the address;
        // otherwise modes 1 and 3 each have their own default and every other mode shares a third,
        // and connect maps those three addresses back to networks 1, 3 and 2.
        int mode = cameraParams == null ? 1 : cameraParams.connectionMode;
        String ip = PrefsStore.getString(context, "ridecam_ip", mode == 1 ? "192.168.1.202" : mode == 3 ? "192.168.43.202" : "192.168.49.202");
        try {
            String[] ssid = new String[1], pwd = new String[1], gateway = new String[1];
            // Short-circuit order: hotspot mode first, Wi-Fi Direct only when hotspot did not
            // return 1, and the general Wi-Fi join only when both returned something else. ssid,
            // pwd and gateway are passed as holders and are not read afterwards in this method.
            if (cameraParams != null && wifiConf.startHotspotMode(ssid, pwd, gateway) != 1
                    && wifiConf.startWifiDirectMode(ssid, pwd, gateway, new int[1]) != 1) {
                networkSwitcher.connectToDashCamWifi(context, attempts, camInScan, wifiConf, false);
            }
            // Any answer but 1 from the reachability check ends the attempt with -10 before this
            // class sends any request.
            if (wifiConf.checkIfCameraModeInAPorSTA(2, (byte) mode) != 1) {
                log("connectCamera", "camera not reachable at " + ip);
                return -10;
            }
            String[] version = new String[1], mac = new String[1];
            // getVersionInfo throws IOException when connect gives up, which the catch below turns
            // into -10; its return code is not checked, so a reply without swversion leaves
            // version[0] null and deviceId becomes "null".
            getVersionInfo(ip, version, mac);
            setDeviceId(String.valueOf(version[0]));
            // The username goes in as the key and the API base URL as the server address, both
            // hex-encoded into message 1014. authorize returns 0, or -3 (no connection), -4
            // (request not built, e.g. a hex form over 128 characters) or -5 (no non-negative
            // hexdata in the reply).
            int rc = authorize(ip, String.valueOf(PrefsStore.getUsername(context)), SensorFusion.getApiBaseUrl(context));
            if (rc < 0) {
                log("connectCamera", "authorization failed " + rc);
                return rc;
            }
            DeviceInfoSet info = new DeviceInfoSet();
            getDeviceInfo(ip, new DeviceInfoSet[]{info});
            // The version from the 1015 reply fills in when the 1010 reply carried no swversion.
            if (info.deviceInfo.swVersion == null) info.deviceInfo.swVersion = version[0];
            // Sets the camera clock with no offset; its result is not checked.
            setDeviceTime(ip, 0);
            // cameraIp and connectionStatus are set before onCameraConnected runs, so a listener
            // that starts streaming from the callback finds an address for streamLoop.
            cameraIp = ip;
            connectionStatus = 1;
            magicNum++;
            log("connectCamera", "connected " + info);
            // The reported SSID is whatever network the app is on at this moment, and the duration
            // runs from the start passed in by connectLoop, so it covers every retry of this
            // outage.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            EventReporter.sendCameraConnected(context, mode, wifiManager.getConnectionInfo().getSSID(),
                    SystemUtil.getAdjustedTime() - start, info.deviceInfo.sn, info.deviceInfo.swVersion);
            connectionListener.onCameraConnected(info);
            return 1;
        } catch (IOException | RemoteException e) {
            log("connectCamera", "failed: " + e);
            return -10;
        }
    }

    /** Streams the camera's video into buffer until stop, reconnecting while buffer.streaming holds. */
    final void start(CircularPacketBuffer buffer, @Nullable StreamingListener listener) {
        // stop first tells an earlier stream thread to end (buffer flag cleared, socket closed,
        // thread interrupted) before a new one starts; the "mount_mode" preference (default 0)
        // reaches the buffer before any bytes do.
        stop();
        buffer.setMountMode(PrefsStore.getInt(context, "mount_mode", 0));
        // Must be true before the thread starts, since streamLoop tests it on entry to both of its
        // loops.
        buffer.streaming = true;
        videoBuffer = buffer;
        Thread t = LmThreadFactory.getInstance().createNamedThread(() -> streamLoop(buffer, listener), "CameraStreamer.stream");
        streamThread = t;
        t.start();
    }

    final void startStreaming(CircularPacketBuffer buffer, @Nullable StreamingListener listener) {
        start(buffer, listener);
    }

    final void attachStreamRecorder(CircularPacketBuffer buffer, @Nullable StreamingListener listener) {
        start(buffer, listener);
    }

    /**
     * Opens a second connection, asks for the live stream (message 1001) and feeds every byte to
     * the buffer, which parses the packets.
     */
    private void streamLoop(CircularPacketBuffer buffer, @Nullable StreamingListener listener) {
        // The outer loop opens a new connection after the stream ends for any reason, as long as
        // the buffer still wants data and the streamer is not shut down.
        while (buffer.streaming && !shutdown) {
            // Snapshot of the address, so a loss detected in connectLoop cannot change it in the
            // middle of this pass.
            String ip = cameraIp;
            boolean started = false;
            // try-with-resources closes the Socket on every path, including the continue taken
            // while no camera address is known; that path also runs the finally block, which does
            // nothing because started is still false.
            try (Socket s = new Socket()) {
                if (ip == null) {
                    Thread.sleep(200);
                    continue;
                }
                // Published before connect so stop can close it and abort a connect that is still
                // waiting on its 3000 ms timeout.
                streamSocket = s;
                s.connect(new InetSocketAddress(ip, PrefsStore.getInt(context, "ridecam_port", 5677)), 3000);
                // The one-second read timeout lets the inner loop recheck buffer.streaming at
                // least once a second when the camera sends nothing.
                s.setSoTimeout(1000);
                // Sends message 1001 with action 1; its return code is not checked, so a
                // serializer failure still goes on to reading.
                writeActionRequest(s.getOutputStream(), true);
                // started pairs each onStreamingStarted with exactly one onStreamingStopped in the
                // finally block.
                started = streaming = true;
                if (listener != null) listener.onStreamingStarted();
                // Pushback lets the loop block on a single-byte read and then return that byte, so
                // the buffer receives it together with the rest.
                PushbackInputStream in = new PushbackInputStream(s.getInputStream());
                while (buffer.streaming) {
                    int b;
                    try {
                        b = in.read();
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    // -1 means the camera closed the stream; leaving the inner loop lets the outer
                    // loop connect again.
                    if (b < 0) break;
                    // available() of a PushbackInputStream counts pushed-back bytes, so it is at
                    // least 1 here; e.g. one returned byte plus 500 queued in the socket gives
                    // addFromSocket a count of 501.
                    in.unread(b);
                    buffer.addFromSocket(in, in.available());
                }
            } catch (IOException e) {
                // A socket closed by stop arrives here as an IOException. The sink hears
                // unableToStartStream only when the failure came before started was set, such as a
                // refused or timed-out connect.
                log("streamLoop", "stream ended: " + e);
                DiagnosticsSink d = sink;
                if (!started && d != null) d.unableToStartStream();
            } catch (InterruptedException e) {
                // An interrupted wait for an address ends the thread outright instead of retrying.
                break;
            } finally {
                if (started) {
                    streaming = false;
                    if (listener != null) listener.onStreamingStopped();
                }
            }
        }
    }

    /**
     * Order matters: clearing the buffer flag stops both loops at their next check, closing the
     * socket breaks a blocked connect or read, and the interrupt ends a 200 ms wait for an
     * address. The join waits at most two seconds.
     */
    final void stop() {
        CircularPacketBuffer buffer = videoBuffer;
        if (buffer != null) buffer.streaming = false;
        Socket s = streamSocket;
        try {
            if (s != null) s.close();
        } catch (IOException ignored) {
        }
        Thread t = streamThread;
        // The stream thread can reach stop itself; joining the current thread would only wait out
        // the full two-second timeout.
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Cleared even if the join timed out; a slow thread then keeps running until it sees the
        // cleared flag.
        streamThread = null;
    }

    final void stopStreaming() {
        stop();
    }

    final void stopStreaming(boolean close) {
        stop();
        // close = true also shuts down the whole streamer, connect thread included.
        if (close) shutdown();
    }

    final void shutdown() {
        // The early return makes repeated calls do nothing. Setting the flag first makes both
        // loops exit at their next check; the interrupt breaks connectLoop out of its sleeps, and
        // wifiConf is released last, after the stream has been stopped.
        if (shutdown) return;
        shutdown = true;
        stop();
        connectThread.interrupt();
        wifiConf.release();
    }

    final Map<String, Object> getStreamAttribute() {
        // A new map on each call, holding the static streaming flag and this instance's connection
        // status as boxed values; changing the map has no effect on the streamer.
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("dashCamera.streaming", streaming);
        attributes.put("dashCamera.connectionStatus", connectionStatus);
        return attributes;
    }

    final String getExtractorName() {
        return "CircularPacketBuffer";
    }

    /** Toggles the camera's Mirror record setting, off the caller's thread. */
    final void flip() {
        SampleQueue.post(this::toggleMirror);
    }

    private synchronized void toggleMirror() {
        // Reads the record settings and writes the opposite Mirror value: 0 becomes 1 and any
        // other value becomes 0. getRecordSettings returns 0 only when a FrameRate inside
        // MainChn/chn0 was read. The write goes through writeRecordSettings, which sends its own
        // fixed values for the other chn0 fields rather than the ones just read.
        String ip = cameraIp;
        // Nine slots in the order parseRecordSettings fills them: isRec, FrameRate, Resolution,
        // Quality, Gop, Mirror, Bitrate, PicLevel, HaveAudio; index 5 is Mirror.
        int[] settings = new int[9];
        try {
            if (ip != null && getRecordSettings(ip, settings) == 0) {
                log("flip", "mirror " + settings[5] + " -> result " + setMirror(ip, settings[5] == 0 ? 1 : 0));
            }
        } catch (IOException | InterruptedException e) {
            log("flip", "failed: " + e);
        }
    }

    /** Uploads the firmware file (message 1013); returns the camera's result, 0 on success. */
    final synchronized int flashFirmware(File firmware) throws IOException {
        // -1 when no camera is connected; otherwise uploadFile's code.
        String ip = cameraIp;
        return ip == null ? -1 : uploadFile(firmware, ip);
    }


    /**
     * Builds message 1001 for channel 1, type 0, with action 1 when latched and 0 otherwise. The
     * PrintWriter is flushed but not closed, because closing it would close the socket's output
     * stream and with it the socket. Returns 0, or -1 on any failure while writing.
     */
    static int writeActionRequest(OutputStream outStream, boolean latched) throws InterruptedException {
        int rc = 0;
        try {
            XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
            PrintWriter writer = new PrintWriter(outStream);
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("utf-8", false);
            xmlSerializer.startTag(null, "message");
            {
                xmlSerializer.startTag(null, "head");
                {
                    xmlSerializer.startTag(null, "version");
                    xmlSerializer.text("1.1.1.1");
                    xmlSerializer.endTag(null, "version");

                    xmlSerializer.startTag(null, "id");
                    xmlSerializer.text("1001");
                    xmlSerializer.endTag(null, "id");
                }
                xmlSerializer.endTag(null, "head");

                xmlSerializer.startTag(null, "body");
                {
                    xmlSerializer.startTag(null, "chn");
                    xmlSerializer.text("1");
                    xmlSerializer.endTag(null, "chn");

                    xmlSerializer.startTag(null, "type");
                    xmlSerializer.text("0");
                    xmlSerializer.endTag(null, "type");

                    xmlSerializer.startTag(null, "action");
                    xmlSerializer.text((latched == true) ? "1" : "0");
                    xmlSerializer.endTag(null, "action");
                }
                xmlSerializer.endTag(null, "body");
            }
            xmlSerializer.endTag(null, "message");
            xmlSerializer.endDocument();
            xmlSerializer.flush();
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
            rc = -1;
        }

        return rc;
    }

    /**
     * Yields the numeric hexdata element of a reply; -1 when the element is missing or unparsable,
     * or the reply does not start arriving in time.
     */
    private static int readHexDataResult(InputStream inStream) {
        int rc = -1;

        try {
            rc = parseResponse(inStream, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rc;
    }

    /**
     * type selects the number returned: 2 takes <result>, 1 takes <hexdata>, any other value
     * returns -1. id and datalen are parsed but not kept; a non-numeric one throws
     * NumberFormatException, which the last catch turns into the rc held so far. Example: a reply
     * with <result>0</result> and no hexdata gives 0 for type 2 and -1 for type 1. Parsing runs to
     * END_DOCUMENT, so a later matching element overwrites an earlier one.
     */
    private static int parseResponse(InputStream inputSteam, int type) {
        int rc = -1;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            // No bytes within awaitData's wait throws IOException, caught below, so the method
            // returns -1.
            awaitData(inputSteam);

            parser.setInput(inputSteam, "utf-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (tag.equals("id")) {
                            int id = Integer.parseInt(parser.nextText());
                        }
                        if (tag.equals("result")) {
                            int result = Integer.parseInt(parser.nextText());
                            if(type == 2) {
                                rc = result;
                            }
                        }
                        if (tag.equals("datalen")) {
                            int datalen = Integer.parseInt(parser.nextText());
                        }
                        if (tag.equals("hexdata")) {
                            int hexdata = Integer.parseInt(parser.nextText());
                            if(type == 1) {
                            rc = hexdata;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String end_tag = parser.getName();
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rc;
    }

    /**
     * Checks four times with three 50 ms sleeps between, so a reply must begin arriving within
     * about 150 ms of the call or IOException is thrown. Only the first byte is awaited; the
     * parser then reads the rest from the stream.
     */
    private static void awaitData(InputStream inputSteam) throws IOException, InterruptedException {
        for (int i = 0; i < 3; i++) {
            if (inputSteam.available() > 0) break;
            Thread.sleep(50);
        }

        if (inputSteam.available() <= 0) {
            throw new IOException();
        }
    }

    /**
     * Builds message 1014 whose hexdata is 264 hex characters, matching the datalen text: two each
     * for encryption type, key length, port and operation, then 128 for the key and 128 for the
     * URL. Returns -1 without writing if key or URL encode to more than 128 characters, -1 on a
     * serializer failure, else 0; after a write attempt it sleeps one second so the reply can
     * arrive before readHexDataResult looks.
     */
    private int writeAuthRequest(OutputStream outStream, String key, String server_url) throws InterruptedException {
        int rc = 0;
        int i=0;
        String[] hexdata = new String[1];
        // The key's bytes in the default charset are read as an unsigned number and printed in
        // hex; BigInteger drops leading zero digits, so a first byte below 0x10 yields one hex
        // character fewer. Example: "abc" gives "616263", six characters.
        String keyHex = new BigInteger(1, key.trim().getBytes()).toString(16);
        int padlen = 128-keyHex.length();
        if (padlen >= 0) {
            if (padlen > 0) {
                // Right-pads with zeros: formatting 0 with the 0 flag and width padlen yields
                // padlen zeros, so "616263" gets 122 more to reach 128.
                keyHex += String.format("%0" + padlen + "x",0);
            }

        }else{
            // More than 128 hex characters, i.e. over 64 bytes of key, cannot be padded and aborts
            // the request.
            return -1;
        }

        // The server URL is encoded and padded the same way into the next 128 characters.
        String urlHex = new BigInteger(1, server_url.trim().getBytes()).toString(16);
        padlen = 128-urlHex.length();
        if (padlen >= 0) {
            if (padlen > 0) {
                urlHex += String.format("%0" + padlen + "x",0);
            }

        }else{
            return -1;
        }

        // The four header fields are left-padded to two hex digits each: 0 becomes "00", 1 becomes
        // "01" and 120 becomes "78".
        String encType = Integer.toString(0,16);
        padlen = 2-encType.length();
        if (padlen >= 0) {
            if (padlen > 0) {
                encType = String.format("%0" + padlen + "x",0)+encType;
            }

        }else{
            return -1;
        }

        String keyLen = Integer.toString(1,16);
        padlen = 2-keyLen.length();
        if (padlen >= 0) {
            if (padlen > 0) {
                keyLen = String.format("%0" + padlen + "x",0) + keyLen;
            }

        }else{
            return -1;
        }

        String port = Integer.toString(0,16);
        padlen = 2-port.length();
        if (padlen >= 0) {
            if (padlen > 0) {
                port = String.format("%0" + padlen + "x",0)+port;
            }

        }else{
            return -1;
        }

        String operation = Integer.toString(120, 16);
        padlen = 2-operation.length();
        if (padlen >= 0) {
            if (padlen > 0) {
                operation = String.format("%0" + padlen + "x",0)+operation;
            }

        }else{
            return -1;
        }

        for(i=0;i<auth_whitelist.length;i++){
            String temp = auth_whitelist[i].toLowerCase();
            if(deviceId.toLowerCase().contains(temp)==true) {
                break;
            }
        }
            // Concatenation order: encryption type, key length, port, operation, key, URL.
            hexdata[0] = encType+keyLen+port+operation+keyHex+urlHex;

        try {
            XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
            PrintWriter writer = new PrintWriter(outStream);
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("utf-8", false);
            xmlSerializer.startTag(null, "message");
            {
                xmlSerializer.startTag(null, "head");
                {
                    xmlSerializer.startTag(null, "version");
                    xmlSerializer.text("1.1.1.1");
                    xmlSerializer.endTag(null, "version");

                    xmlSerializer.startTag(null, "id");
                    xmlSerializer.text("1014");
                    xmlSerializer.endTag(null, "id");
                }
                xmlSerializer.endTag(null, "head");

                xmlSerializer.startTag(null, "body");
                {
                    xmlSerializer.startTag(null, "datalen");
                    xmlSerializer.text("264");
                    xmlSerializer.endTag(null, "datalen");

                    xmlSerializer.startTag(null, "hexdata");
                    xmlSerializer.text(hexdata[0]);
                    xmlSerializer.endTag(null, "hexdata");

                }
                xmlSerializer.endTag(null, "body");
            }
            xmlSerializer.endTag(null, "message");
            xmlSerializer.endDocument();
            xmlSerializer.flush();
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
            rc = -1;
        }
        Thread.sleep(1000);
        return rc;
    }

    final int authorize(String ipAddress, String key, String serverUrl) throws InterruptedException, IOException {
        // Every exit closes the shared socket. The reply counts as acceptance when its hexdata
        // parses as a non-negative number; that value itself is not returned, success is connect's
        // 0.
        int rc = connect(ipAddress, 5);
        if (rc != 0) {
            closeSocket();
            return -3;
        }

        InputStream inStream = socket.getInputStream();
        if (writeAuthRequest(socket.getOutputStream(), key, serverUrl) < 0) {
            closeSocket();
            return -4;
        }

        if (readHexDataResult(inStream) < 0) {
            closeSocket();
            return -5;
        }

        closeSocket();
        return rc;
    }

    final int connectQuick(String ipAddress) throws InterruptedException {
        int rc = 0;
        // Reachability check with up to ten retries: 0 if a connection was made, -1 otherwise; the
        // socket is closed either way and nothing is sent.
        rc = connect(ipAddress, 10);

        if (rc != 0) {
            rc = -1;
        }
        closeSocket();

        return rc;
    }

    /**
     * Returns 0 once a TCP connection to ipAddress on the preferred port succeeds, -1 after giving
     * up. The network is chosen from the address before every attempt.
     */
    private int connect(String ipAddress, int nTries) throws InterruptedException {
        int rc = 0;
        int i = 0;
        int remotePort = PrefsStore.getInt(context, "ridecam_port", 5677);

        closeSocket();
        // pick the Wi-Fi network that belongs to the device address
        int wifi = -1;
        if (ipAddress.equalsIgnoreCase("192.168.1.202")) {
            wifi = 1;
        } else if(ipAddress.equalsIgnoreCase("192.168.43.202")) {
            wifi = 3;
        } else if(ipAddress.equalsIgnoreCase("192.168.49.202")) {
            wifi = 2;
        }

        // Network 1 uses connectPrimary; networks 3 and 2 and any unknown address (-1) use
        // connectSecondary.
        if (wifi == 1) {
            networkSwitcher.connectPrimary(context.getApplicationContext());
        } else {
            networkSwitcher.connectSecondary(context.getApplicationContext());
        }

        if (socket == null) {
            socket = new Socket();
        }

        if (socketAddress == null) {
            socketAddress = new InetSocketAddress(ipAddress, remotePort);
        }

        // Each failure increments i and the loop stops when i exceeds nTries, so nTries = 5 allows
        // six attempts, each taking up to one second to connect plus a one-second back-off, about
        // twelve seconds at worst.
        do {
            try {
                socket.connect(socketAddress, 1000);
                Thread.sleep(100);
            } catch (Exception e) {
                // A Socket whose connect failed cannot be connected again, so closeSocket discards
                // it and the lines below build a new Socket and address; the network is selected
                // again before the next try.
                closeSocket();
                if (wifi == 1) {
                    networkSwitcher.connectPrimary(context.getApplicationContext());
                } else {
                    networkSwitcher.connectSecondary(context.getApplicationContext());
                }

                if (socket == null) {
                    socket = new Socket();
                }

                if (socketAddress == null) {
                    socketAddress = new InetSocketAddress(ipAddress, remotePort);
                }

                // An interrupt during this back-off propagates to the caller, which is how
                // shutdown stops a connection attempt in progress.
                Thread.sleep(1000);
                rc = -1;
                // Wake locks are requested with the chosen network number and the event reporter
                // after each failed attempt.
                WakeLockManager.acquireWakeLocks(context, wifi, listener);

                i++;
                if (i > nTries) {
                    break;
                }

                continue;
            }
            rc = 0;
            break;
        } while (true);

        return rc;
    }

    /**
     * Flushes and closes the output, the input and the socket each in its own try, so a failure in
     * one step does not skip the rest, then nulls socket and socketAddress so the next connect
     * starts fresh. Does nothing when no socket is held.
     */
    private void closeSocket() {
        if (socket != null) {
            try {
                socket.getOutputStream().flush();
            } catch (Exception e) {
            }

            try {
                socket.getOutputStream().close();
            } catch (Exception e) {
            }

            try {
                socket.getInputStream().close();
            } catch (Exception e) {
            }

            try {
                socket.close();
            } catch (IOException | NullPointerException e) {
            }

            socket = null;
            socketAddress = null;
        }
    }

    /**
     * With newConn == 1 the request goes over a new shared connection and i and o are ignored;
     * otherwise the caller's streams are used. Sends 1019 with type 4 and returns the reply's
     * <result>, or -1 if there is none; the finally block calls closeSocket in both cases.
     */
    final int sendType4Request(String ipAddress, int newConn, InputStream i, OutputStream o) throws InterruptedException, IOException {
        int rc = 0;
        InputStream inStream = i;
        OutputStream outStream = o;

        if (newConn == 1) {
            rc = connect(ipAddress, 5);
            if (rc == -1) {
                closeSocket();
                throw new IOException();
            }
            inStream = socket.getInputStream();
            outStream = socket.getOutputStream();
        }

        try {
            try {
                XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
                PrintWriter writer = new PrintWriter(outStream);
                xmlSerializer.setOutput(writer);
                xmlSerializer.startDocument("utf-8", false);
                xmlSerializer.startTag(null, "message");
                {
                    xmlSerializer.startTag(null, "head");
                    {
                        xmlSerializer.startTag(null, "version");
                        xmlSerializer.text("1.1.1.1");
                        xmlSerializer.endTag(null, "version");

                        xmlSerializer.startTag(null, "id");
                        xmlSerializer.text("1019");
                        xmlSerializer.endTag(null, "id");
                    }
                    xmlSerializer.endTag(null, "head");

                    xmlSerializer.startTag(null, "body");
                    {
                        xmlSerializer.startTag(null, "type");
                        xmlSerializer.text("4");
                        xmlSerializer.endTag(null, "type");
                    }
                    xmlSerializer.endTag(null, "body");
                }
                xmlSerializer.endTag(null, "message");
                xmlSerializer.endDocument();
                xmlSerializer.flush();
                writer.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }

            do {
                try {
                    // A 100 ms pause before parsing gives the reply time to start arriving;
                    // awaitData then waits up to about 150 ms more. The other request methods use
                    // the same pause.
                    Thread.sleep(100);

                    rc = parseResponse(inStream, 2);

                    break;


                } catch (Exception e) {
                    e.printStackTrace();
                }

            } while (false);
        }finally{
            closeSocket();
        }
        return rc;
    }

    /**
     * Sends 1016 type 21 and fills settings through parseRecordSettings; settings needs at least
     * nine slots, and slots for elements absent from the reply keep their earlier values. Returns
     * -1 if the request could not be written, otherwise parseRecordSettings' code, 0 only when
     * FrameRate was read. Throws IOException when no connection could be made.
     */
    final int getRecordSettings(String ipAddress, int[] settings) throws InterruptedException, IOException {
        int rc = connect(ipAddress, 5);
        if (rc == -1) {
            closeSocket();
            throw new IOException();
        }

        InputStream inStream = socket.getInputStream();
        OutputStream outStream = socket.getOutputStream();

        try {
            rc = writeProbeRequest(outStream);

            if (rc == 0) {
                Thread.sleep(100);

                rc = parseRecordSettings(inStream, settings);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeSocket();
        }

        return rc;
    }

    /**
     * Sends 1017 carrying a complete chn0 record block with the given mirror value and returns the
     * reply's <result>, or -1 if it is absent or the request could not be written. Throws
     * IOException when no connection could be made.
     */
    final int setMirror(String ipAddress, int mirror) throws InterruptedException, IOException {
        int rc = connect(ipAddress, 5);
        if (rc == -1) {
            closeSocket();
            throw new IOException();
        }

        InputStream inStream = socket.getInputStream();
        OutputStream outStream = socket.getOutputStream();

        try {
            rc = writeRecordSettings(outStream, mirror);

            if (rc == 0) {
                Thread.sleep(100);

                rc = parseResponse(inStream, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeSocket();
        }

        return rc;
    }

    /**
     * Type 21 with xmllen 0 and an xmlbody holding RECORD/MainChn/chn0. Apart from Mirror every
     * chn0 field is a constant: isRec 1, FrameRate 10, Resolution 1, Quality 0, HaveAudio 0,
     * Bitrate 4096, PicLevel 1, Gop 25. The extra brace blocks only group the code and add no XML
     * nesting.
     */
    private static int writeRecordSettings(OutputStream outStream, int mirror) {
        int rc = 0;
        try {
            XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
            PrintWriter writer = new PrintWriter(outStream);
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("utf-8", false);
            xmlSerializer.startTag(null, "message");
            {
                xmlSerializer.startTag(null, "head");
                {
                    xmlSerializer.startTag(null, "version");
                    xmlSerializer.text("1.1.1.1");
                    xmlSerializer.endTag(null, "version");

                    xmlSerializer.startTag(null, "id");
                    xmlSerializer.text("1017");
                    xmlSerializer.endTag(null, "id");
                }
                xmlSerializer.endTag(null, "head");

                xmlSerializer.startTag(null, "body");
                {
                    xmlSerializer.startTag(null, "type");
                    xmlSerializer.text("21");
                    xmlSerializer.endTag(null, "type");

                    xmlSerializer.startTag(null, "xmllen");
                    xmlSerializer.text("0");
                    xmlSerializer.endTag(null, "xmllen");

                    {
                        xmlSerializer.startTag(null, "xmlbody");
                        {
                            xmlSerializer.startTag(null, "RECORD");
                            {
                                xmlSerializer.startTag(null, "MainChn");
                                {
                                    {
                                        {
                                            xmlSerializer.startTag(null, "chn0");
                                            {
                                                {
                                                    xmlSerializer.startTag(null, "isRec");
                                                    xmlSerializer.text("1");
                                                    xmlSerializer.endTag(null, "isRec");
                                                }
                                                {
                                                    xmlSerializer.startTag(null, "FrameRate");
                                                    xmlSerializer.text(Integer.toString(10));
                                                    xmlSerializer.endTag(null, "FrameRate");
                                                }
                                                {
                                                    xmlSerializer.startTag(null, "Resolution");
                                                    xmlSerializer.text(Integer.toString(1));
                                                    xmlSerializer.endTag(null, "Resolution");
                                                }
                                                {
                                                    xmlSerializer.startTag(null, "Quality");
                                                    xmlSerializer.text(Integer.toString(0));
                                                    xmlSerializer.endTag(null, "Quality");
                                                }
                                                {
                                                    xmlSerializer.startTag(null, "HaveAudio");
                                                    xmlSerializer.text("0");
                                                    xmlSerializer.endTag(null, "HaveAudio");
                                                }
                                                {
                                                    xmlSerializer.startTag(null, "Bitrate");
                                                    xmlSerializer.text("4096");
                                                    xmlSerializer.endTag(null, "Bitrate");
                                                }
                                                {
                                                    xmlSerializer.startTag(null, "PicLevel");
                                                    xmlSerializer.text("1");
                                                    xmlSerializer.endTag(null, "PicLevel");
                                                }
                                                {
                                                    xmlSerializer.startTag(null, "Gop");
                                                    xmlSerializer.text(Integer.toString(25));
                                                    xmlSerializer.endTag(null, "Gop");
                                                }
                                                {
                                                    xmlSerializer.startTag(null, "Mirror");
                                                    xmlSerializer.text(Integer.toString(mirror));
                                                    xmlSerializer.endTag(null, "Mirror");
                                                }
                                            }
                                            xmlSerializer.endTag(null, "chn0");
                                        }
                                    }
                                }
                                xmlSerializer.endTag(null, "MainChn");
                            }
                            xmlSerializer.endTag(null, "RECORD");
                        }
                        xmlSerializer.endTag(null, "xmlbody");
                    }
                }
                xmlSerializer.endTag(null, "body");
            }
            xmlSerializer.endTag(null, "message");
            xmlSerializer.endDocument();
            xmlSerializer.flush();
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
            rc = -1;
        }

        return rc;
    }

    /**
     * Same head layout as the settings write but id 1016 and only type 21 in the body, with no
     * record block; getRecordSettings pairs it with parseRecordSettings.
     */
    private static int writeProbeRequest(OutputStream outStream) {
        int rc = 0;
        try {
            XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
            PrintWriter writer = new PrintWriter(outStream);
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("utf-8", false);
            xmlSerializer.startTag(null, "message");
            {
                xmlSerializer.startTag(null, "head");
                {
                    xmlSerializer.startTag(null, "version");
                    xmlSerializer.text("1.1.1.1");
                    xmlSerializer.endTag(null, "version");

                    xmlSerializer.startTag(null, "id");
                    xmlSerializer.text("1016");
                    xmlSerializer.endTag(null, "id");
                }
                xmlSerializer.endTag(null, "head");

                xmlSerializer.startTag(null, "body");
                {
                    xmlSerializer.startTag(null, "type");
                    xmlSerializer.text("21");
                    xmlSerializer.endTag(null, "type");
                }
                xmlSerializer.endTag(null, "body");
            }
            xmlSerializer.endTag(null, "message");
            xmlSerializer.endDocument();
            xmlSerializer.flush();
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
            rc = -1;
        }

        return rc;
    }

    /**
     * Takes values only from the first chn0 inside the first MainChn: each marker moves from -1 to
     * 1 on its start tag and from 1 to -2 on its end tag, never back to -1. Example:
     * <MainChn><chn0><FrameRate>25</FrameRate> sets settings[1] to 25 and rc to 0; a chn0 outside
     * MainChn or a second MainChn is skipped. rc stays -1 unless FrameRate was read, and a parse
     * error keeps what was read so far.
     */
    private static int parseRecordSettings(InputStream inputSteam, int[] settings) {
        int rc = -1;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            awaitData(inputSteam);

            parser.setInput(inputSteam, "utf-8");

            // -1: not seen yet, 1: inside the element, -2: already left it
            int mainChn = -1;
            int chn0 = -1;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (tag.equals("id")) {
                            int id = Integer.parseInt(parser.nextText());
                        }
                        if (tag.equals("result")) {
                            int result = Integer.parseInt(parser.nextText());
                        }
                        if (tag.equals("isRec")) {
                            if ((mainChn == 1) && (chn0 == 1)) {
                                int isRec = Integer.parseInt(parser.nextText());
                                settings[0] = isRec;
                            }
                        }
                        if (tag.equals("FrameRate")) {
                            if ((mainChn == 1) && (chn0 == 1)) {
                                int frameRate = Integer.parseInt(parser.nextText());
                                settings[1] = frameRate;
                                rc = 0;
                            }
                        }
                        if (tag.equals("Resolution")) {
                            if ((mainChn == 1) && (chn0 == 1)) {
                                int resolution = Integer.parseInt(parser.nextText());
                                settings[2] = resolution;
                            }
                        }
                        if (tag.equals("Quality")) {
                            if ((mainChn == 1) && (chn0 == 1)) {
                                int quality = Integer.parseInt(parser.nextText());
                                settings[3] = quality;
                            }
                        }
                        if (tag.equals("Gop")) {
                            if ((mainChn == 1) && (chn0 == 1)) {
                                int gop = Integer.parseInt(parser.nextText());
                                settings[4] = gop;
                            }
                        }
                        if (tag.equals("Mirror")) {
                            if ((mainChn == 1) && (chn0 == 1)) {
                                int mirror = Integer.parseInt(parser.nextText());
                                settings[5] = mirror;
                            }
                        }
                        if (tag.equals("Bitrate")) {
                            if ((mainChn == 1) && (chn0 == 1)) {
                                int bitrate = Integer.parseInt(parser.nextText());
                                settings[6] = bitrate;
                            }
                        }
                        if (tag.equals("PicLevel")) {
                            if ((mainChn == 1) && (chn0 == 1)) {
                                int picLevel = Integer.parseInt(parser.nextText());
                                settings[7] = picLevel;
                            }
                        }
                        if (tag.equals("HaveAudio")) {
                            if ((mainChn == 1) && (chn0 == 1)) {
                                int haveAudio = Integer.parseInt(parser.nextText());
                                settings[8] = haveAudio;
                            }
                        }
                        if (tag.equals("MainChn")) {

                            if(mainChn == -1) {
                                mainChn = 1;
                            }

                        }
                        if (tag.equals("chn0")) {
                            if((chn0 == -1) && (mainChn == 1)) {
                                chn0 = 1;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String end_tag = parser.getName();
                        if (end_tag.equals("MainChn")) {
                            if(mainChn == 1) {
                                mainChn = -2;
                            }
                        }
                        if (end_tag.equals("chn0")) {
                            if(chn0 == 1) {
                                chn0 = -2;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rc;
    }

    /**
     * Sends 1015 type 0 and hands the reply to parseVersionInfo. pMacAddress starts as "0" and
     * keeps it unless the reply has a Mac element inside productinfo. Throws IOException when no
     * connection could be made.
     */
    final int getVersionInfo(String ipAddress, String[] pVersion, String[] pMacAddress) throws InterruptedException, IOException {
        int rc = 0;

        String macAddress = "0";
        pMacAddress[0] = macAddress;

        rc = connect(ipAddress, 5);
        if (rc == -1) {
            closeSocket();
            throw new IOException();
        }

        InputStream inStream = socket.getInputStream();
        OutputStream outStream = socket.getOutputStream();

        try {
            // The do/while(false) blocks only give break a target; each body runs once. The other
            // request methods use the same shape.
            do {
                try {
                    XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
                    PrintWriter writer = new PrintWriter(outStream);
                    xmlSerializer.setOutput(writer);
                    xmlSerializer.startDocument("utf-8", false);
                    xmlSerializer.startTag(null, "message");
                    {
                        xmlSerializer.startTag(null, "head");
                        {
                            xmlSerializer.startTag(null, "version");
                            xmlSerializer.text("1.1.1.1");
                            xmlSerializer.endTag(null, "version");

                            xmlSerializer.startTag(null, "id");
                            xmlSerializer.text("1015");
                            xmlSerializer.endTag(null, "id");
                        }
                        xmlSerializer.endTag(null, "head");

                        xmlSerializer.startTag(null, "body");
                        {
                            xmlSerializer.startTag(null, "type");
                            xmlSerializer.text("0");
                            xmlSerializer.endTag(null, "type");
                        }
                        xmlSerializer.endTag(null, "body");
                    }
                    xmlSerializer.endTag(null, "message");
                    xmlSerializer.endDocument();
                    xmlSerializer.flush();
                    writer.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                do {
                    try {
                        Thread.sleep(100);

                        rc = parseVersionInfo(inStream, pVersion, pMacAddress);

                        break;


                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }

                } while (false);
            } while (false);
        }finally{
            closeSocket();
        }
        return rc;
    }

    /**
     * deviceflag tracks the section: 0 inside productinfo, 1 inside sysstatus, -1 elsewhere. rc
     * becomes 0 on any start tag within productinfo, the productinfo tag itself included, or when
     * swversion is read in sysstatus. The other fields are parsed and dropped; a non-numeric
     * integer field throws NumberFormatException, which is not caught here and passes to
     * getVersionInfo's catch.
     */
    private static int parseVersionInfo(InputStream inputSteam, String[] pVersion, String[] pMacAddress) throws InterruptedException {
        int rc = -1;
        int deviceflag = -1;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            awaitData(inputSteam);

            parser.setInput(inputSteam, "utf-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (tag.equals("productinfo")) {
                            deviceflag = 0;
                        }else if (tag.equals("sysstatus")) {
                            deviceflag = 1;
                        }
                        if(deviceflag==0){
                            rc = 0;
                            if (tag.equals("DevType")) {
                                int DevType = Integer.parseInt(parser.nextText());
                            }
                            if (tag.equals("VChnCount")) {
                                int VChnCount = Integer.parseInt(parser.nextText());
                            }
                            if (tag.equals("AChnCount")) {
                                int AChnCount = Integer.parseInt(parser.nextText());
                            }
                            if (tag.equals("InCount")) {
                                int InCount = Integer.parseInt(parser.nextText());
                            }
                            if (tag.equals("OutCount")) {
                                int OutCount = Integer.parseInt(parser.nextText());
                            }
                            if (tag.equals("SerialCount")) {
                                int SerialCount = Integer.parseInt(parser.nextText());
                            }
                            if (tag.equals("DiskCount")) {
                                int DiskCount = Integer.parseInt(parser.nextText());
                            }
                            if (tag.equals("DiskArr")) {
                                String DiskArr = parser.nextText();
                            }
                            if (tag.equals("AuthRst")) {
                                String AuthRst = parser.nextText();
                            }
                            if (tag.equals("Mac")) {
                                pMacAddress[0] = parser.nextText();
                                rc = 0;
                            }
                        }else if(deviceflag==1){
                            if (tag.equals("hwversion")) {
                                String hwversion = parser.nextText();
                            }
                            if (tag.equals("swversion")) {
                                pVersion[0] = parser.nextText();
                                rc = 0;
                            }
                            if (tag.equals("mcuversion")) {
                                String mcuversion = parser.nextText();

                            }
                            if (tag.equals("devid")) {
                                String devid = parser.nextText();
                            }
                            if (tag.equals("voltage")) {
                                int voltage = Integer.parseInt(parser.nextText());
                            }
                            if (tag.equals("temperature")) {
                                int temperature = Integer.parseInt(parser.nextText());
                            }
                            if (tag.equals("acc")) {
                                int acc  = Integer.parseInt(parser.nextText());
                            }
                            if (tag.equals("lock")) {
                                int lock = Integer.parseInt(parser.nextText());
                            }
                            if (tag.equals("iostatus")) {
                                String iostatus = parser.nextText();
                            }
                            if (tag.equals("gsensor")) {
                                String gsensor = parser.nextText();
                            }
                            if (tag.equals("gps")) {
                                String gps = parser.nextText();
                            }
                            if (tag.equals("center1")) {
                                String center1 = parser.nextText();
                            }
                            if (tag.equals("center2")) {
                                String center2 = parser.nextText();
                            }
                            if (tag.equals("DiskArry")) {
                                String diskarry = parser.nextText();
                            }
                            if (tag.equals("G4")) {
                                String g4 = parser.nextText();
                            }
                            if (tag.equals("WIFI")) {
                                String wifi = parser.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String end_tag = parser.getName();
                        if (end_tag.equals("productinfo")) {
                            deviceflag = -1;
                        }else if(end_tag.equals("sysstatus")){
                            deviceflag = -1;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rc;
    }

    /**
     * Sends 1010 type 0 and fills deviceInfoArray[0] through parseDeviceInfo; there is no 100 ms
     * pause before parsing here, so only awaitData's wait covers the reply's arrival. Throws
     * IOException when no connection could be made.
     */
    final int getDeviceInfo(String ipAddress, DeviceInfoSet[] deviceInfoArray) throws InterruptedException, IOException {
        int rc = 0;

        rc = connect(ipAddress, 5);
        if (rc == -1) {
            closeSocket();
            throw new IOException();
        }

        InputStream inStream = socket.getInputStream();
        OutputStream outStream = socket.getOutputStream();

        try {
            writeDeviceInfoRequest(outStream, 0);

            rc = parseDeviceInfo(inStream, deviceInfoArray);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeSocket();
        }

        return rc;
    }

    /**
     * type 0 comes from getDeviceInfo and 1 from queryTimeOsdEnabled. Failures are only printed;
     * the caller learns of them when no reply arrives.
     */
    private static void writeDeviceInfoRequest(OutputStream outStream, int type) {
        try {
            XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
            PrintWriter writer = new PrintWriter(outStream);
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("utf-8", false);
            xmlSerializer.startTag(null, "message");
            {
                xmlSerializer.startTag(null, "head");
                {
                    xmlSerializer.startTag(null, "version");
                    xmlSerializer.text("1.1.1.1");
                    xmlSerializer.endTag(null, "version");

                    xmlSerializer.startTag(null, "id");
                    xmlSerializer.text("1010");
                    xmlSerializer.endTag(null, "id");
                }
                xmlSerializer.endTag(null, "head");

                xmlSerializer.startTag(null, "body");
                {
                    xmlSerializer.startTag(null, "type");
                    xmlSerializer.text(String.valueOf(type));
                    xmlSerializer.endTag(null, "type");
                }
                xmlSerializer.endTag(null, "body");
            }
            xmlSerializer.endTag(null, "message");
            xmlSerializer.endDocument();
            xmlSerializer.flush();
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Section start tags set deviceflag and break out of the switch, so the section tag is not
     * also matched as a field. Sections 0 (sysinfo), 1 (imageset), 2 (gsensorset), 3 (diskset) and
     * 6 (keyset) fill matching parts of deviceInfoArray[0]; wifiset (4) and formatop (5) are
     * tracked but read nothing. NumberFormatException on an integer field is not caught here.
     */
    private static int parseDeviceInfo(InputStream inputSteam, DeviceInfoSet[] deviceInfoArray) throws InterruptedException {
        int rc = -1;
        int deviceflag = -1;

        try {
            StringBuilder sb = new StringBuilder();
            sb.append(" paserDeviceInfo :");
            sb.append(deviceInfoArray);

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            awaitData(inputSteam);

            parser.setInput(inputSteam, "utf-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (tag.equals("sysinfo")) {
                            deviceflag = 0;
                            break;

                        }
                        if (tag.equals("imageset")) {
                            deviceflag = 1;
                            break;

                        }
                        if (tag.equals("gsensorset")) {
                            deviceflag = 2;
                            break;

                        }
                        if (tag.equals("diskset")) {
                            deviceflag = 3;
                            break;

                        }
                        if (tag.equals("wifiset")) {
                            deviceflag = 4;
                            break;

                        }
                        if (tag.equals("formatop")) {
                            deviceflag = 5;
                            break;

                        }
                        if (tag.equals("keyset")) {
                            deviceflag = 6;
                            break;

                        }
                        if(deviceflag == 0){
                            if (tag.equals("sn")) {
                                deviceInfoArray[0].deviceInfo.sn = parser.nextText();
                            }
                            if (tag.equals("devtype")) {
                                deviceInfoArray[0].deviceInfo.devType = parser.nextText();
                            }
                            if (tag.equals("hwversion")) {
                                deviceInfoArray[0].deviceInfo.hwVersion = parser.nextText();
                            }
                            if (tag.equals("swversion")) {
                                deviceInfoArray[0].deviceInfo.swVersion = parser.nextText();
                            }
                            if (tag.equals("releasedate")) {
                                deviceInfoArray[0].deviceInfo.releaseDate = parser.nextText();
                            }
                        }else if(deviceflag == 1){
                            if(tag.equals("mainres")) {
                                deviceInfoArray[0].deviceImageInfo.mainRes = Integer.parseInt(parser.nextText());
                            }
                            if(tag.equals("subres")) {
                                deviceInfoArray[0].deviceImageInfo.subRes = Integer.parseInt(parser.nextText());
                            }
                            if(tag.equals("quality")) {
                                deviceInfoArray[0].deviceImageInfo.quality = Integer.parseInt(parser.nextText());
                            }
                            if(tag.equals("enctype")) {
                                deviceInfoArray[0].deviceImageInfo.encType = Integer.parseInt(parser.nextText());
                            }
                            if(tag.equals("timeosd")) {
                                deviceInfoArray[0].deviceImageInfo.isTimeODSOpen = Integer.parseInt(parser.nextText()) != 0;
                            }
                            if(tag.equals("userosd")) {
                                deviceInfoArray[0].deviceImageInfo.userODS = parser.nextText();
                            }
                        }else if(deviceflag == 2){
                            if(tag.equals("enable")) {
                                deviceInfoArray[0].gSensorInfo.enabled = Integer.parseInt(parser.nextText()) != 0;
                            }
                            if(tag.equals("level")) {
                                deviceInfoArray[0].gSensorInfo.level = Integer.parseInt(parser.nextText());
                            }
                        }else if(deviceflag == 3){
                            if(tag.equals("overwrite")) {
                                deviceInfoArray[0].diskSetInfo.isOverWrite = Integer.parseInt(parser.nextText()) != 0;
                            }
                            if(tag.equals("packtime")) {
                                deviceInfoArray[0].diskSetInfo.packageTime = Integer.parseInt(parser.nextText());
                            }
                            if(tag.equals("recordmode")) {
                                deviceInfoArray[0].diskSetInfo.recoderMode = Integer.parseInt(parser.nextText());
                            }
                            if(tag.equals("audioswitch")) {
                                deviceInfoArray[0].diskSetInfo.enableAudio = Integer.parseInt(parser.nextText()) != 0;
                            }
                        }else if(deviceflag == 6){
                            if(tag.equals("mode")) {
                                deviceInfoArray[0].blKeyInfo.keyAction = Integer.parseInt(parser.nextText());
                            }
                            if(tag.equals("recordtime")) {
                                deviceInfoArray[0].blKeyInfo.videoLength = Integer.parseInt(parser.nextText());
                            }
                            if(tag.equals("photocount")) {
                                deviceInfoArray[0].blKeyInfo.captionSize = Integer.parseInt(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // rc turns 0 at the first END_TAG event the loop sees. Fields read with
                        // nextText consume their own end tag, so for
                        // <sysinfo><sn>A1</sn></sysinfo> that first event is </sysinfo>.
                        rc = 0;
                        String end_tag = parser.getName();
                        if (end_tag.equals("sysinfo")) {
                            deviceflag = -1;
                        }
                        if (end_tag.equals("imageset")) {
                            deviceflag = -1;
                        }
                        if (end_tag.equals("gsensorset")) {
                            deviceflag = -1;
                        }
                        if (end_tag.equals("diskset")) {
                            deviceflag = -1;
                        }
                        if (end_tag.equals("wifiset")) {
                            deviceflag = -1;
                        }
                        if (end_tag.equals("formatop")) {
                            deviceflag = -1;
                        }
                        if (end_tag.equals("keyset")) {
                            deviceflag = -1;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rc;
    }

    /**
     * Sends 1009 with an empty body. Returns 0 whenever parsing completes; the only failure a
     * caller sees is the IOException when no connection could be made, which connectLoop treats as
     * a lost camera.
     */
    final int getDiskStatus(String ipAddress, DeviceInfoSet[] diskStatusArray) throws InterruptedException, IOException {
        int rc = 0;

        rc = connect(ipAddress, 5);
        if (rc == -1) {
            closeSocket();
            throw new IOException();
        }

        InputStream inStream = socket.getInputStream();
        OutputStream outStream = socket.getOutputStream();

        try {
            try {
                XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
                PrintWriter writer = new PrintWriter(outStream);
                xmlSerializer.setOutput(writer);
                xmlSerializer.startDocument("utf-8", false);
                xmlSerializer.startTag(null, "message");
                {
                    xmlSerializer.startTag(null, "head");
                    {
                        xmlSerializer.startTag(null, "version");
                        xmlSerializer.text("1.1.1.1");
                        xmlSerializer.endTag(null, "version");

                        xmlSerializer.startTag(null, "id");
                        xmlSerializer.text("1009");
                        xmlSerializer.endTag(null, "id");
                    }
                    xmlSerializer.endTag(null, "head");

                    xmlSerializer.startTag(null, "body");
                    xmlSerializer.endTag(null, "body");
                }
                xmlSerializer.endTag(null, "message");
                xmlSerializer.endDocument();
                xmlSerializer.flush();
                writer.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }


            do {
                try {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Length of DevInfo ");
                    sb.append(diskStatusArray.length);

                    rc = parseDiskStatus(inStream, diskStatusArray);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }

                rc = 0;
            } while (false);
        }finally{
            closeSocket();
        }

        return rc;
    }

    /**
     * Copies record, diskstatus, diskspace, usespace and volate into DiskStatusArray[0].status and
     * returns 0 even when no reply arrived, because awaitData's IOException is caught. A
     * non-numeric value throws NumberFormatException to the caller.
     */
    private static int parseDiskStatus(InputStream inputSteam, DeviceInfoSet[] DiskStatusArray) throws InterruptedException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            awaitData(inputSteam);

            parser.setInput(inputSteam, "utf-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if(tag.equals("record")) {
                            DiskStatusArray[0].status.isRecording = Integer.parseInt(parser.nextText()) != 0;
                        }
                        if(tag.equals("diskstatus")) {
                            DiskStatusArray[0].status.isDiskExit = Integer.parseInt(parser.nextText()) != 0;
                        }
                        if(tag.equals("diskspace")) {
                            DiskStatusArray[0].status.diskSize = Integer.parseInt(parser.nextText());
                        }
                        if(tag.equals("usespace")) {
                            DiskStatusArray[0].status.diskUsed = Integer.parseInt(parser.nextText());
                        }
                        if(tag.equals("volate")) {
                            DiskStatusArray[0].status.battery = Integer.parseInt(parser.nextText());
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Sends 1011 type 3 with a timeset/datetime value and returns the reply's <result>, or -1 if
     * absent. Throws IOException when no connection could be made.
     */
    final int setDeviceTime(String ipAddress, int offsetMinutes) throws InterruptedException, IOException {
        int rc = 0;

        rc = connect(ipAddress, 5);
        if (rc == -1) {
            closeSocket();
            throw new IOException();
        }

        InputStream inStream = socket.getInputStream();
        OutputStream outStream = socket.getOutputStream();

        try {
            do {
                try {
                    XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
                    PrintWriter writer = new PrintWriter(outStream);
                    xmlSerializer.setOutput(writer);
                    xmlSerializer.startDocument("utf-8", false);
                    xmlSerializer.startTag(null, "message");
                    {
                        xmlSerializer.startTag(null, "head");
                        {
                            xmlSerializer.startTag(null, "version");
                            xmlSerializer.text("1.1.1.1");
                            xmlSerializer.endTag(null, "version");

                            xmlSerializer.startTag(null, "id");
                            xmlSerializer.text("1011");
                            xmlSerializer.endTag(null, "id");
                        }
                        xmlSerializer.endTag(null, "head");

                        xmlSerializer.startTag(null, "body");
                        {
                            xmlSerializer.startTag(null, "type");
                            xmlSerializer.text("3");
                            xmlSerializer.endTag(null, "type");

                            int deviceTimeOffsetMillis = TimeFormats.minutesToMillis(offsetMinutes);
                            try {
                                Calendar calendar = Calendar.getInstance();
                                long timeinmillis = calendar.getTimeInMillis();
                                xmlSerializer.startTag(null, "timeset");
                                {
                                    xmlSerializer.startTag(null, "datetime");
                                    // getAdjustedTime plus the offset converted by
                                    // TimeFormats.minutesToMillis, integer-divided by 1000;
                                    // connectCamera passes 0, so the camera then gets the adjusted
                                    // time alone divided by 1000.
                                    xmlSerializer.text(String.valueOf((SystemUtil.getAdjustedTime() + deviceTimeOffsetMillis)/1000L));
                                    xmlSerializer.endTag(null, "datetime");
                                }
                                xmlSerializer.endTag(null, "timeset");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        xmlSerializer.endTag(null, "body");
                    }
                    xmlSerializer.endTag(null, "message");
                    xmlSerializer.endDocument();
                    xmlSerializer.flush();
                    writer.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                do {
                    try {
                        Thread.sleep(100);

                        rc = parseResponse(inStream, 2);

                        break;


                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }

                } while (false);
            } while (false);
        }finally{
            closeSocket();
        }
        return rc;
    }

    /**
     * Turns off the camera's time overlay if it is on. The query repeats while it yields -1, at
     * most six times, after which the setting is taken as off. When off, nothing is sent and 0 is
     * returned; when on, 1011 type 1 is sent with timeosd 0 and the reply's <result> is returned.
     * Throws IOException when no connection could be made.
     */
    final int setImageSettings(String ipAddress) throws InterruptedException, IOException {
        int rc = 0;
        int timeOsdPref = -1;
        int tries = 0;

        while (timeOsdPref == -1) {
            timeOsdPref = queryTimeOsdEnabled(ipAddress);

            tries++;
            if (tries > 5) {
                timeOsdPref = 0;
                break;
            }
        }

        if (timeOsdPref != 0) {
            rc = connect(ipAddress, 5);
            if (rc == -1) {
                closeSocket();
                throw new IOException();
            }

            InputStream inStream = socket.getInputStream();
            OutputStream outStream = socket.getOutputStream();

            try {
                do {
                    try {
                        XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
                        PrintWriter writer = new PrintWriter(outStream);
                        xmlSerializer.setOutput(writer);
                        xmlSerializer.startDocument("utf-8", false);
                        xmlSerializer.startTag(null, "message");
                        {
                            xmlSerializer.startTag(null, "head");
                            {
                                xmlSerializer.startTag(null, "version");
                                xmlSerializer.text("1.1.1.1");
                                xmlSerializer.endTag(null, "version");

                                xmlSerializer.startTag(null, "id");
                                xmlSerializer.text("1011");
                                xmlSerializer.endTag(null, "id");
                            }
                            xmlSerializer.endTag(null, "head");

                            xmlSerializer.startTag(null, "body");
                            {
                                xmlSerializer.startTag(null, "type");
                                xmlSerializer.text("1");
                                xmlSerializer.endTag(null, "type");

                                xmlSerializer.startTag(null, "imageset");
                                {
                                    {
                                        xmlSerializer.startTag(null, "mainres");
                                        xmlSerializer.text("");
                                        xmlSerializer.endTag(null, "mainres");
                                    }
                                    {
                                        xmlSerializer.startTag(null, "enctype");
                                        xmlSerializer.text("0");
                                        xmlSerializer.endTag(null, "enctype");
                                    }
                                    {
                                        xmlSerializer.startTag(null, "timeosd");
                                        xmlSerializer.text(Integer.toString(0));
                                        xmlSerializer.endTag(null, "timeosd");
                                    }
                                }
                                xmlSerializer.endTag(null, "imageset");

                            }
                            xmlSerializer.endTag(null, "body");
                        }
                        xmlSerializer.endTag(null, "message");
                        xmlSerializer.endDocument();
                        xmlSerializer.flush();
                        writer.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    do {
                        try {
                            Thread.sleep(100);

                            rc = parseResponse(inStream, 2);

                            break;


                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }

                    } while (false);
                } while (false);
            } finally {
                closeSocket();
            }
        }

        return rc;
    }

    /**
     * Returns 1 when the 1010 type 1 reply parses and reports the time overlay on, and 0 when it
     * is off or the reply did not parse. Throws IOException when no connection could be made.
     */
    private int queryTimeOsdEnabled(String ipAddress) throws InterruptedException, IOException {
        int rc = 0;

        rc = connect(ipAddress, 5);
        if (rc == -1) {
            closeSocket();
            throw new IOException();
        }

        InputStream inStream = socket.getInputStream();
        OutputStream outStream = socket.getOutputStream();

        try {
            writeDeviceInfoRequest(outStream, 1);

            DeviceInfoSet[] deviceInfo = new DeviceInfoSet[1];
            deviceInfo[0] = new DeviceInfoSet();

            if (parseDeviceInfo(inStream, deviceInfo) == 0) {
                rc = deviceInfo[0].deviceImageInfo.isTimeODSOpen ? 1 : 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeSocket();
        }

        return rc;
    }

    /**
     * Returns -1 without connecting when file is null or missing. Uses a local Socket rather than
     * the shared field, with a connect timeout of 1,000,000 ms. Writes a 1013 header message
     * (name, type 0, size, crc and version both "1"), then the raw file bytes, and returns
     * sendFileContent's result code.
     */
    final int uploadFile(File file, String ipAddress) throws IOException {
        int rc = -1;

        if ((file != null) && file.exists()) {
            Socket socket = new Socket();
            SocketAddress sockaddr = new InetSocketAddress(ipAddress, PrefsStore.getInt(context, "ridecam_port", 5677));
            socket.connect(sockaddr, 1000000);

            InputStream inStream = socket.getInputStream();
            OutputStream outStream = socket.getOutputStream();

            do {
                try {
                    long filesize = file.length();
                    String filename = file.getName();

                    try {
                        XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
                        PrintWriter writer = new PrintWriter(outStream);
                        xmlSerializer.setOutput(writer);
                        xmlSerializer.startDocument("utf-8", false);
                        xmlSerializer.startTag(null, "message");
                        {
                            xmlSerializer.startTag(null, "head");
                            {
                                xmlSerializer.startTag(null, "version");
                                xmlSerializer.text("1.1.1.1");
                                xmlSerializer.endTag(null, "version");

                                xmlSerializer.startTag(null, "id");
                                xmlSerializer.text("1013");
                                xmlSerializer.endTag(null, "id");
                            }
                            xmlSerializer.endTag(null, "head");

                            xmlSerializer.startTag(null, "body");
                            {
                                xmlSerializer.startTag(null, "filename");
                                xmlSerializer.text(filename);
                                xmlSerializer.endTag(null, "filename");

                                xmlSerializer.startTag(null, "filetype");
                                xmlSerializer.text("0");
                                xmlSerializer.endTag(null, "filetype");

                                xmlSerializer.startTag(null, "filesize");
                                xmlSerializer.text(String.valueOf(filesize));
                                xmlSerializer.endTag(null, "filesize");

                                xmlSerializer.startTag(null, "filecrc");
                                xmlSerializer.text("1");
                                xmlSerializer.endTag(null, "filecrc");

                                xmlSerializer.startTag(null, "fileversion");
                                xmlSerializer.text("1");
                                xmlSerializer.endTag(null, "fileversion");
                            }
                            xmlSerializer.endTag(null, "body");
                        }
                        xmlSerializer.endTag(null, "message");
                        xmlSerializer.endDocument();
                        xmlSerializer.flush();
                        writer.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    rc = sendFileContent(outStream, inStream, file);

                    break;

                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            } while (false);

            // closeSocket acts on the shared field; the local socket is closed when
            // sendFileContent closes its output stream, since closing a socket's stream closes the
            // socket.
            closeSocket();
        }

        return rc;
    }

    /**
     * Copies the file in 1024-byte chunks, flushing after each, then reads the camera's <result>
     * before closing the output, because closing the output closes the socket. If copying fails,
     * the catch runs the same close-read-close steps and returns their code.
     */
    private static int sendFileContent(OutputStream outStream, InputStream inStream, File file) {
        int rc = -1;

        StringBuffer fileTail = new StringBuffer();
        fileTail.append(new String("</message>"));

        FileInputStream fInStream = null;
        DataOutputStream dataOutputStream = null;

        try {
            fInStream = new FileInputStream(file);
            dataOutputStream = new DataOutputStream(outStream);

            byte[] buffer = new byte[1024];
            int readLength = 0;
            while ((readLength = fInStream.read(buffer, 0, buffer.length)) > 0) {
                dataOutputStream.write(buffer, 0, readLength);
                dataOutputStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (fInStream != null) {
                    fInStream.close();
                }

                if (dataOutputStream != null) {
                    rc = parseResultCode(inStream);
                }

                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            return rc;
        }

        try {
            fInStream.close();

            rc = parseResultCode(inStream);

            dataOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return rc;
    }

    /**
     * No awaitData here: the parser blocks on the socket until a reply comes. The loop stops right
     * after a result element, since nextText leaves the parser on </result> while str_result
     * already holds "result". Returns -1 when the stream ends or fails without one.
     */
    private static int parseResultCode(InputStream inputSteam) throws InterruptedException {
        int rc = -1;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(inputSteam, "utf-8");

            String str_result = "";
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        str_result = tag;
                        if (tag.equals("result")) {
                            int result = Integer.parseInt(parser.nextText());
                            rc = result;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String end_tag = parser.getName();
                        str_result = end_tag;
                        break;
                }
                if (str_result.equals("result")) {
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rc;
    }

    /**
     * Called by connectCamera with the version text; writeAuthRequest reads the value.
     */
    final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
