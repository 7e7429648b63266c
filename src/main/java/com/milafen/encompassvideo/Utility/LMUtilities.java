/*
 * Translates detection results from the dalladex callback library into the app's own values. Trip
 * event objects become Enums.VideoEventType members, an integer severity is scaled to a double,
 * and integer debug codes become readable status text. All three methods are static and keep no
 * state, so they can be called in any order. Unmapped inputs fall back to VideoEventType.Unknown
 * or, for debug codes, to null.
 */
package com.milafen.encompassvideo.Utility;

import dalladex.lib.Callback;

public class LMUtilities {
    private final String LOGGER_TAG = "[LMUtilities]";

    /**
     * Picks the category by runtime class, testing the classes top to bottom. A null tripEvent
     * matches no instanceof test and yields Unknown, as does any class not listed. If one listed
     * event class extended another, its place in this chain would decide which category wins.
     */
    public static Enums.VideoEventType eventTypeEnumFromEvent(Callback.TripEvent tripEvent){
        Enums.VideoEventType eventType = Enums.VideoEventType.Unknown;

        if (tripEvent instanceof Callback.SensorDetectionEvent) {
            Callback.SensorDetectionEvent sensorTripEvent = (Callback.SensorDetectionEvent) tripEvent;
            // Sensor detections carry their kind as a string, matched ignoring case, so
            // "harsh-braking" and "Harsh-Braking" both map to HarshDrivingEvent. The string must
            // not be null, because equalsIgnoreCase is called on it.
            String type = sensorTripEvent.getType();
            if (type.equalsIgnoreCase("Cornering")){
                eventType =  Enums.VideoEventType.HarshCorneringEvent;
            } else if (type.equalsIgnoreCase("Anomaly")) {
                eventType =  Enums.VideoEventType.AnomalyEvent;
            } else if (type.equalsIgnoreCase("Harsh-Acceleration")){
                eventType =  Enums.VideoEventType.HarshAccelerationEvent;
            } else if (type.equalsIgnoreCase("Harsh-Braking")){
                eventType =  Enums.VideoEventType.HarshDrivingEvent;
            } else {
                eventType = Enums.VideoEventType.Unknown;
            }
        } else if (tripEvent instanceof Callback.SpeedSignViolatedEvent) {
            eventType =  Enums.VideoEventType.PostedSpeedLimitExceededEvent;
        } else if (tripEvent instanceof Callback.LaneDriftEvent) {
            eventType =  Enums.VideoEventType.LaneDriftEvent;
        } else if (tripEvent instanceof Callback.LaneDepartureEvent) {
            eventType =  Enums.VideoEventType.LaneDepartureEvent;
        } else if (tripEvent instanceof Callback.StopSignViolatedEvent) {
            eventType =  Enums.VideoEventType.StopSignViolationEvent;
        } else if (tripEvent instanceof Callback.TailGatingDetectedEvent) {
            eventType =  Enums.VideoEventType.TailgatingEvent;
        } else if (tripEvent instanceof Callback.ExternalVideoCaptureStartedEvent) {
            eventType = Enums.VideoEventType.ManuallyRecordedEvent;
        }

        return eventType;
    }

    /**
     * Multiplies by 2.23694 and then divides by 1000 in double arithmetic; the cast keeps the
     * fraction. For example, an input of 1000 yields 2.23694, and 50 yields about 0.1118.
     */
    public static double convertSensorEventSeverityToMilesPerHour(int kmPerHourInt)
    {
        return (((double)kmPerHourInt * 2.23694) / 1000);
    }

    /**
     * Returns a fixed message for each recognised code and null for every other value, so callers
     * must handle null before showing or logging the result. Some positive and negative codes
     * share a message: 350 and -350 both give the enabled text. Each branch returns at once, so
     * splitting the checks into several if chains has no effect on the result.
     */
    public static String decodeDebugEventIntoMessage(int debugEventCode)
    {
        if (debugEventCode == -78)
        {
            return "Video Analysis Started";
        }
        else if (debugEventCode == 350)
        {
            return "Event video recording enabled";
        }
        else if (debugEventCode == 351)
        {
            return "Event video recording disabled";
        }

        if (debugEventCode == -350)
        {
            return "Event video recording enabled";
        }
        else if (debugEventCode == -351)
        {
            return "Event video recording disabled";
        }
        else if (debugEventCode == -353)
        {
            return "Event video recording stopped";
        }
        else if (debugEventCode == -352)
        {
            return "Event video recording started";
        }
        else if (debugEventCode == -354)
        {
            return "Raw files converted to media files; Transcode complete";
        }
        else if (debugEventCode == -355)
        {
            return "InitiateDataTransfer called - raw to MP4 conversion initiated";
        }
        else if (debugEventCode == -5000)
        {
            return "Camera Connection Initiated";
        }
        else if (debugEventCode == -5002)
        {
            return "Switching to STA Mode";
        }
        else if (debugEventCode == -75)
        {
            return "Attempt to connect to dashcam";
        }
        else if (debugEventCode == -76)
        {
            return "Dashcam connected in AP mode";
        }
        else if (debugEventCode == -85)
        {
            return "Ending camera connection attempts";
        }
        else if (debugEventCode == -179)
        {
            return "Wifi connection lost";
        }
        else if (debugEventCode == -5007)
        {
            return "Hotspot enabled and needs to be manually disabled";
        }
        else if (debugEventCode == -5008)
        {
            return "Unable to enable Wifi programmatically";
        }
        else if (debugEventCode == -5009)
        {
            return "Failed to connect to camera through WiFi Direct only; Will continue to attempt connection";
        }
        if (debugEventCode == -81)
        {
            return "No network connectivity to transfer files";
        }
        if (debugEventCode == -7010)
        {
            return "Internet not available";
        }
        else if (debugEventCode == -7000)
        {
            return "Event failed - not connected to dashcam";
        }
        else if (debugEventCode == -6001)
        {
            return "Wifi is not connected to JJKCAM. Manually choose camera for diagnostics";
        }
        else if (debugEventCode == -9005)
        {
            return "Camera serial number could not be validated";
        }
        else if (debugEventCode == -9006)
        {
            return "Camera serial number is valid";
        }
        else if (debugEventCode == -9007)
        {
            return "Asset could not be validated";
        }
        else if (debugEventCode == -9008)
        {
            return "Asset is valid";
        }
        else if (debugEventCode == -9003)
        {
            return "Account is invalid; AssetId used in SetFleetDetails needs to be registered";
        }
        else if (debugEventCode == -14)
        {
            return "Speed from GPS cannot be obtained";
        }
        else if (debugEventCode == -87)
        {
            return "Internal error - could not start decoding wifi data";
        }

        if (debugEventCode == -200)
        {
            return "Camera mounted in inverted fashion";
        }
        if (debugEventCode == -210)
        {
            return "Dark frame detected";
        }
        if (debugEventCode == -8004)
        {
            return "Phone screen should be unlocked for Wifi-direct connection to be successful";
        }
        if (debugEventCode == -185)
        {
            return "Location not enabled for WiFi scanning";
        }
        if (debugEventCode == -9004)
        {
            return "Invalid camera";
        }
        if (debugEventCode == -2000)
        {
            return "Smart Cam found";
        }
        if (debugEventCode == -2001)
        {
            return "Connecting to SmartCam";
        }
        if (debugEventCode == -2002)
        {
            return "Verifying SmartCam";
        }
        if (debugEventCode == -2003)
        {
            return "Failed to connect to SmartCam";
        }
        // Reached only when none of the checks above matched.
        return null;
    }

}
