/*
 * Reports SDK events along two paths that share static state. reportEvent hands an event or a
 * debug code to the registered listener on the main thread. insertEvent fills an
 * Event.EventBuilder with device details, SDK version, adjusted time and trip or fleet identity,
 * stores it in AppDatabase and, for public events, reports it too. Each send method takes one or
 * both paths, and a few only log through AppLogger; startLinking and stopLinking set the trip that
 * events inserted between the two calls are linked to.
 */
package dalladex.lib;

import android.content.Context;
import android.database.sqlite.SQLiteFullException;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

class EventReporter {
    final private static String TAG = "EventReporter";

    /**
     * Shared Jackson mapper that reportLMEvent uses to turn a stored event's JSON value back into
     * a Callback.LMEvent.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    /**
     * Set by startLinking and cleared by stopLinking; insertEvent copies it into a local before
     * testing it, so a concurrent stopLinking cannot null it between the check and the link.
     */
    @Nullable
    private static Trip trip;

    /**
     * Built once by createDeviceDetailNode and merged into the device attribute of each event
     * passing through insertEvent; volatile so the unlocked null check in insertEvent sees a node
     * another thread has already set.
     */
    private static volatile ObjectNode deviceDetailNode;

    static void startLinking(Trip trip) {
        EventReporter.trip = trip;
    }

    static void stopLinking() {
        trip = null;
    }

    static void listOfValidCamerasFound(Context context, ArrayList<String> wifiBrandList) {
        AppLogger.getInstance(context).logToFile(TAG, "listOfValidCamerasFound", " size:" + wifiBrandList.size() + ", list:" + wifiBrandList.toString());
        reportEvent(new Callback.ConnectableCamerasFound(wifiBrandList));
    }

    /******
     *  @param context application context
     *  @param status progress status of connection
     *  @param currentConnectionMode current connection mode of SDK
     */
    static void sendConnectionProgress(Context context, String status, int currentConnectionMode) {
        // Only writes the status and mode to the log file; nothing is stored and the listener is
        // not told.
        AppLogger.getInstance(context).logToFile(TAG, "sendConnectionProgress", "Connection Progress status:" + status + ", currentConnectionMode" + currentConnectionMode);

    }


    /*** Triggered upon connection establishment with dashcam
     *
     * @param context application context
     * @param wifiDashCamNetworkName WIFI network name string
     * @param serialNum Serial number of Dashcam
     */
    static void sendCameraConnected(Context context, int connectionMode, String wifiDashCamNetworkName, long connectionTime, String serialNum, String swVersion) {
        // Stores the event before reporting it; connectionTime goes only into the stored
        // attributes because the callback event is built without it.
        insertEvent(context, new Event.EventBuilder(context, "CameraConnected")
                .addAttribute("connectionMode", connectionMode)
                .addAttribute("wifiDashCamNetworkName", wifiDashCamNetworkName)
                .addAttribute("serialNum", serialNum)
                .addAttribute("connectionTime", connectionTime)
                .addAttribute("swVersion",swVersion));
        reportEvent(new Callback.CameraConnectedEvent(wifiDashCamNetworkName, serialNum,connectionMode,swVersion));
    }

    static void sendRemoteDeviceConnected(Context context, String serialNum) {
        insertEvent(context, new Event.EventBuilder(context, "RemoteDeviceConnected")
                .addAttribute("serialNum", serialNum));
        reportEvent(new Callback.RemoteDeviceConnectedEvent(serialNum));
    }

    static void sendRemoteDeviceDisConnected(Context context, String serialNum) {
        insertEvent(context, new Event.EventBuilder(context, "RemoteDeviceDisConnected")
                .addAttribute("serialNum", serialNum));
        reportEvent(new Callback.RemoteDeviceDisconnectedEvent(serialNum));
    }

    static void sendCameraModeChanged(Context context, int cameraMode) {
        // Reports and logs the new mode but stores no event.
        reportEvent(new Callback.CameraModeEvent(cameraMode));
        AppLogger.getInstance(context).logToFile(TAG, "sendCameraModeChanged", "Camera mode Changed mode:" + cameraMode);
    }

    static void sendCameraConnectionLost(Context context) {
        insertEvent(context, new Event.EventBuilder(context, "CameraConnectionLost"));
        reportEvent(new Callback.CameraConnectionLostEvent());
    }

    static void sendClosedCameraConnection(Context context) {
        insertEvent(context, new Event.EventBuilder(context, "CameraConnectionClosed"));
        reportEvent(new Callback.CameraConnectionClosedEvent());
    }

    static void onAssetConfigSyncStatus(String assetId, String configVersion, int status, LMConfig config) {
        reportEvent(new Callback.AssetConfigSyncStatusEvent(assetId, configVersion, status, config));
    }

    static String getStacktrace(Throwable throwable) {
        StringWriter sw = new StringWriter();
        // printStackTrace writes the trace, including its cause chain, into the StringWriter, so
        // the whole text can be stored as one attribute.
        throwable.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    static Event.EventBuilder exceptionEventBuilder(Context context, String msg, Throwable throwable) {
        return new Event.EventBuilder(context, "CaughtException")
                .addAttribute("reason", msg)
                .addAttribute("stacktrace", EventReporter.getStacktrace(throwable));
    }

    /**
     * The counter is shared by all callers and never reset in this class: the 21st call sees
     * incrementAndGet return 21, which is above 20, so it returns before building the event, as
     * does every later call.
     */
    static void writeExceptionEvent(Context context, String msg, Throwable throwable) {
        // Only the first 20 caught exceptions are recorded.
        if (exceptionCounter.incrementAndGet() > 20) {
            return;
        }
        insertEvent(context, exceptionEventBuilder(context, msg, throwable));
    }

    static void sendConnect(Context context, CameraParams cameraParams) {
        insertEvent(context, new Event.EventBuilder(context, "Connect")
                .addAttribute("params", cameraParams.toJsonNode()));
    }

    /**
     * Counts every writeExceptionEvent call, skipped ones included; being atomic, concurrent
     * callers each get a distinct count.
     */
    private static AtomicInteger exceptionCounter = new AtomicInteger(0);

    static void sendDisconnect(Context context) {
        insertEvent(context, new Event.EventBuilder(context, "Disconnect"));
    }

    static void sendStartMonitoring(Context context, TripStartParametersBuilder builder) {
        insertEvent(context, new Event.EventBuilder(context, "StartMonitoring"));
    }

    static void sendStopMonitoring(Context context) {
        insertEvent(context, new Event.EventBuilder(context, "StopMonitoring"));
    }

    static void sendStartCalibration(Context context) {
        insertEvent(context, new Event.EventBuilder(context, "StartCalibration"));
    }

    static void sendStopCalibration(Context context) {
        insertEvent(context, new Event.EventBuilder(context, "StopCalibration"));
    }

    static void sendStartDiagnostics(Context context, CameraParams cameraParams) {
        insertEvent(context, new Event.EventBuilder(context, "StartDiagnostics")
                .addAttribute("params", cameraParams.toJsonNode()));
    }

    static void sendStopDiagnostics(Context context) {
        insertEvent(context, new Event.EventBuilder(context, "StopDiagnostics"));
    }

    static void sendRequestToEnableHotspot(Context context) {
        // The listener is looked up inside the posted code, so the listener registered at the time
        // that code runs is the one called. When none is registered the request is dropped, but
        // the EnableHotspot event below is stored either way.
        SystemUtil.postToMain(() -> {
            final EventListenerInterface eventListener = SdkInstance.getEventListener();
            if(eventListener != null) {
                eventListener.requestToEnableHotstopManually();
            }
        });

        insertEvent(context, new Event.EventBuilder(context, "EnableHotspot"));
    }

    static void sendDiagnosticsEndEvent(Context context, @LMConstants.DiagnosticsStatus int diagStatus) {
        // Reports the status to the listener before storing it as a DiagnosticsEnd event with the
        // same status attribute.
        reportEvent(new Callback.DiagnosticsEndEvent(diagStatus));
        insertEvent(context, new Event.EventBuilder(context, "DiagnosticsEnd")
                .addAttribute("status", diagStatus));
    }

    /**
     * @param debugEvent debug event to report
     * @param name       event name
     */
    static void cameraConnectionStages(Context context, @LMConstants.DebugEvent int debugEvent, String name, String wifiName, String serialNum) {
        // Only the debug code reaches the listener; the name, serial number and Wi-Fi name go to
        // the log file, and no event is stored.
        reportEvent(debugEvent);
        //Log in the AppLog
        AppLogger.getInstance(context).logToFile(TAG, "cameraConnectionStages", "name:" + name + ", serialNum:" + serialNum + ", wifiDashCamNetworkName" + wifiName);


    }

    /**
     * @param context   application context
     * @param jsonObject Payload received
     * @param timeStamp  Time Stamp of Response
     */
    static void sendDataReceivedFromClient(Context context, JSONObject jsonObject, long timeStamp) {
        // A null payload throws on toString here, before anything is reported.
        AppLogger.getInstance(context).logToFile(TAG, "sendDataReceivedFromClient", "timestamp:" + timeStamp + ", data:" + jsonObject.toString());
        reportEvent(new Callback.ReceivedDataFromClientEvent(jsonObject, timeStamp));
    }

    /**
     * @param context application context
     * @param data Payload received
     * @param timeStamp  Time Stamp of Response
     */
    static void sendDataReceivedFromCameraDevice(Context context, JSONObject data, long timeStamp) {
        AppLogger.getInstance(context).logToFile(TAG, "sendDataReceivedFromCameraDevice", "timestamp:" + timeStamp + ", data:" + data.toString());
        reportEvent(new Callback.ReceivedDataFromCameraDeviceEvent(data, timeStamp));
    }


    static void insertAndReportEvent(Context context, @LMConstants.DebugEvent int eventType, String event) {
        insertAndReportEvent(context, eventType, new Event.EventBuilder(context, event));
    }

    private static void insertAndReportEvent(Context context, @LMConstants.DebugEvent int eventType, Event.EventBuilder event){
        // The report is handed off before the insert is attempted, so an exception thrown by the
        // insert does not stop the listener from hearing of the event.
        reportEvent(eventType);
        insertEvent(context,event);
    }
    static void reportEvent(@LMConstants.DebugEvent int debugEvent) {
        // Every listener callback in this class is posted to the main thread this way; with no
        // listener registered the posted code does nothing.
        SystemUtil.postToMain(() -> {
            final EventListenerInterface eventListener = SdkInstance.getEventListener();
            if (eventListener != null) {
                eventListener.onDebugEvent(debugEvent);
            }
        });
    }

    static Event insertEvent(Context context, String event) {
        return insertEvent(context, new Event.EventBuilder(context, event));
    }

    private static void createDeviceDetailNode(Context context) {
        // Rechecks under the class lock because several threads can pass the unlocked null check
        // in insertEvent together; only the first thread inside the lock builds the node.
        synchronized (EventReporter.class) {
            if (deviceDetailNode == null) {
                deviceDetailNode = SystemUtil.createImeiJson(context);
            }
        }
    }

    static void reportEvent(Callback.LMEvent lmEvent) {
        SystemUtil.postToMain(() -> {
            final EventListenerInterface eventListener = SdkInstance.getEventListener();
            if (eventListener != null) {
                lmEvent.notifyToUser(eventListener);
            }
        });
    }

    static Event insertEvent(Context context, Event.EventBuilder event) {

        // Unlocked fast check, so the lock is taken only until the node exists.
        if (deviceDetailNode == null) {
            createDeviceDetailNode(context);
        }

        // A device object already on the builder is kept, and setAll copies deviceDetailNode's
        // fields into it, so a key present in both takes the device-detail value. Without a device
        // object, deviceDetailNode becomes the device attribute.
        ObjectNode deviceNode = (ObjectNode) event.get("device");
        if(deviceNode != null) {
            ObjectNode objectNode = deviceNode.setAll(deviceDetailNode);
            event.addAttribute("device",objectNode);
        } else {
            event.addAttribute("device",deviceDetailNode);
        }
        // The SDK version and a timestamp from SystemUtil.getAdjustedTime are added at insert
        // time, not when the builder was created.
        event.addAttribute("sdk", VersionInfo.getVersionInfo(context));
        event.setTimeStamp(SystemUtil.getAdjustedTime());
        // Trip events and events already linked keep their own identity. Any other event is linked
        // to the current trip or, with no trip linked, carries the fleet, driver and asset ids
        // saved in PrefsStore.
        if(!event.isTripEvent() && !event.isTripLinked()) {
            Trip linkedTrip = trip;
            if(linkedTrip != null) {
                event.linkTrip(linkedTrip);
            } else {
                event.addAttribute("fleetId", PrefsStore.getFleetId(context))
                        .addAttribute("driverId", PrefsStore.getDriverId(context))
                        .addAttribute("assetId", PrefsStore.getAssetId(context));
            }
        }

        Event toSend = event.event();
        // Even when storage is full the event is still reported below and returned. Any other
        // exception from getInstance or the insert reaches the caller, and the event is then
        // neither reported nor logged.
        try {
            final AppDatabase appDatabase = AppDatabase.getInstance(context);
            appDatabase.dataAccessObject().insertEvent(toSend);
        } catch (SQLiteFullException e) {
            // Storage is full; the event is not stored.
        }

        if (event.isPublic()) {
            // Public events reach the listener by parsing the stored JSON value back into an
            // LMEvent, rather than by reporting the builder.
            reportLMEvent(toSend.value);
        }

        AppLogger.getInstance(context).logToFile(TAG, "insertEvent", "Event captured, name=" + toSend.name);
        new StringBuilder("sendEvent:").append(toSend.toString());
        return toSend;
    }

    static void reportLMEvent(String value) {

        try {
            // If readValue fails with an IOException, the trace is printed and nothing is
            // reported, while the row already inserted stays stored.
            final Callback.LMEvent lmEvent = mapper.readValue(value, Callback.LMEvent.class);
            reportEvent(lmEvent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
