/*
 * Turns camera connection and status updates into analytics records and callback events.
 * reportStatus builds status, account, LTE and trip-state events from each status request. It
 * reports each one only when it differs from the last one sent, keeping those last values in
 * fields. reportConnectionLost resets the connection timer and part of that cache, so the next
 * status after a reconnect is reported again.
 */
package dalladex.lib;

import android.content.Context;

final class SmartCamEventReporter {
    private final Context context;
    private long connectionStartTime;
    private Callback.SmartCamCurrentStatusChangedEvent lastStatusEvent;
    private Callback.SmartCamAccountInfoEvent lastAccountInfoEvent;
    private Callback.SmartCamLteConnectivityChangedEvent lastLteEvent;
    /**
     * Starts at -351, the value used when no trip is running, so a first status without a running
     * trip sends nothing for trip state.
     */
    private int lastTripState = -351;

    SmartCamEventReporter(SdkInstance instance) {
        this.context = instance.getContext();
        // The timer runs from construction until the first connect, and afterwards from each lost
        // connection.
        this.connectionStartTime = SystemUtil.getAdjustedTime();
    }

    final void reportConnected(SmartCamConnection connection, boolean isInternal) {
        Event.EventBuilder builder = new Event.EventBuilder(context, "SmartCamConnected")
                .addAttribute("cameraId", connection.getId())
                .addAttribute("wifiName", connection.getWifiName())
                .addAttribute("version", connection.getAppVersion())
                .addAttribute("connectionTime", SystemUtil.getAdjustedTime() - connectionStartTime);
        EventReporter.insertEvent(context, builder);

        // Internal connections only record the analytics event and skip the callback.
        if (isInternal) {
            return;
        }

        String deviceId = connection.getConnectResponse().imei;
        // Falls back to the Wi-Fi name when the connect response has no imei.
        if (deviceId == null) {
            deviceId = connection.getWifiName();
        }
        Callback.SmartCamConnectedEvent connectedEvent = new Callback.SmartCamConnectedEvent(
                deviceId, connection.getAppVersion(), connection.getVolume(), connection.getMaxVolume(),
                connection.getStatus().isSmartCamLTE, connection.getStatus().isDirectUploadEnabled
        );
        EventReporter.reportEvent(connectedEvent);
    }

    final void reportStatus(CurrentStatus.Request request) {
        Callback.SmartCamCurrentStatusChangedEvent event = new Callback.SmartCamCurrentStatusChangedEvent(request.ignitionOn,
                request.powerPlugged, request.canRunTrip, request.isShuttingDown, request.pendingTrips,
                request.pendingFiles, request.runningTripId, request.provisionedDeviceDetails,
                request.driverIdSource);
        // Reports only when the event differs from the cached one; the cache is cleared on
        // connection loss so the next status is sent.
        if (!event.equals(lastStatusEvent)) {
            EventReporter.reportEvent(event);
            lastStatusEvent = event;
        }

        FleetDetails fleetDetails = request.fleetDetails;
        DriverDetails driverDetails = request.driverDetails;
        // Missing fleet or driver details become null fields, so losing them counts as a change
        // when they were present before.
        Callback.SmartCamAccountInfoEvent accountInfoEvent = new Callback.SmartCamAccountInfoEvent(
            fleetDetails != null ? fleetDetails.fleetId : null,
            fleetDetails != null ? fleetDetails.assetId : null,
            driverDetails != null ? driverDetails.driverId : null,
            driverDetails != null ? driverDetails.driverName : null
        );
        if (!accountInfoEvent.equals(lastAccountInfoEvent)) {
            EventReporter.reportEvent(accountInfoEvent);
            lastAccountInfoEvent = accountInfoEvent;
        }

        if (request.simState != null) {
            SimState simState = request.simState;
            Callback.SmartCamLteConnectivityChangedEvent lteEvent = new Callback.SmartCamLteConnectivityChangedEvent(simState.state,
                    simState.signalStrength, simState.downstreamBandwidthKbps, simState.upstreamBandwidthKbps);
            if (!lteEvent.equals(lastLteEvent)) {
                EventReporter.reportEvent(lteEvent);
                lastLteEvent = lteEvent;
            }
        }

        // Uses -350 when a trip id is present and -351 otherwise, and reports only transitions
        // between the two.
        int tripState = request.runningTripId != null ? -350 : -351;
        if (tripState != lastTripState) {
            EventReporter.reportEvent(tripState);
            lastTripState = tripState;
        }
    }

    final void reportDisconnectedIfNeeded(SmartCamConnection connection) {
        if (connection == null) {
            return;
        }
        reportConnectionLost();
    }

    final void reportConnectionLost() {
        connectionStartTime = SystemUtil.getAdjustedTime();
        EventReporter.insertEvent(context, new Event.EventBuilder(context,
                "ConnectionToSmartCameraLost"));
        // The account and LTE caches are kept, so unchanged values are not re-sent after a
        // reconnect.
        lastStatusEvent = null;
        lastTripState = -351;
        // Sends the no-trip state directly, since the cache now holds it and reportStatus will not
        // repeat it.
        EventReporter.reportEvent(lastTripState);
        EventReporter.reportEvent(new Callback.SmartCamConnectionLostEvent());
    }
}
