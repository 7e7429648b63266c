/*
 * Named negative int codes, grouped in separate numeric bands. Each value belongs to only one
 * constant, and most bands have gaps between defined values.
 */
package com.milafen.encompassvideo.Utility;

public class LMCallbackConstants
{
    /**
     * Two codes in the -200 band, 10 apart.
     */
    public static final int CAMERA_INVERTED = -200;
    public static final int DARK_FRAME = -210;

    public static final int CAMERA_CONNECTION_LOST = -179;

    /**
     * A mixed group: most values lie between -14 and -185, alongside -7000 and -7010.
     */
    public static final int NO_SPEED_FROM_GPS = -14;
    public static final int VIDEO_ANALYSIS_STARTED = -78;
    public static final int ATTEMPT_TO_CONNECT_DASHCAM = -75;
    public static final int CAMERA_CONNECTED_IN_AP_MODE = -76;
    public static final int FAILED_TO_CONNECT_DASHCAM = -85;
    public static final int INTERNAL_ERROR_DECODING_WIFI_DATA = -87;
    public static final int MOBILE_DEVICE_NO_NETWORK = -81;
    public static final int FIRMWARE_DOWNLOAD_NO_NETWORK_AVAILABLE = -7010;
    public static final int EVENT_FAILED_NOT_CONNECTED_TO_DASHCAM = -7000;
    public static final int EVENT_LOCATION_NOT_ENABLED_FOR_SCANNING = -185;

    /**
     * The -5000 band; -5001 and -5003 to -5006 are not defined here.
     */
    public static final int CAMERA_CONNECTION_INITIATED = -5000;
    public static final int CAMERA_SWITCH_TO_STA_MODE = -5002;
    public static final int CAMERA_HOTSPOT_ENABLED = -5007;
    public static final int CAMERA_UNABLE_TO_ENABLE_WIFI_PROGRAMATICALLY = -5008;
    public static final int CAMERA_UNABLE_TO_CONNECT_THROUGH_WIFI_DIRECT = -5009;

    public static final int DIAGNOSTICS_WIFI_NOT_CONNECTED = -6001;

    // Smart Cam
    public static final int EVENT_SMART_CAM_FOUND = -2000;
    /**
     * -2000 to -2003 are consecutive.
     */
    public static final int EVENT_TRYING_TO_CONNECT_TO_SMARTCAM = -2001;
    public static final int EVENT_VERIFYING_SMARTCAM = -2002;
    public static final int EVENT_UNABLE_TO_ESTABLISH_CONNECTION_WITH_SMARTCAM = -2003;
    /**
     * -350 to -355 are consecutive; the transcode pair has complete numbered before initiated.
     */
    public static final int EVENT_VIDEO_RECORDING_ENABLED = -350;
    public static final int EVENT_VIDEO_RECORDING_DISABLED = -351;
    public static final int EVENT_VIDEO_RECORDING_STARTED = -352;
    public static final int EVENT_VIDEO_RECORDING_FINISHED = -353;
    public static final int EVENT_VIDEO_TRANSCODE_COMPLETE = -354;
    public static final int EVENT_VIDEO_TRANSCODE_INITIATED = -355;
    /**
     * -9003 to -9008 are all defined, split between this pair and the blocks around it.
     */
    public static final int CAMERA_SERIAL_NUMBER_NOT_VALIDATED = -9005;
    public static final int CAMERA_SERIAL_NUMBER_VALIDATED = -9006;
    public static final int ASSET_NOT_VALIDATED = -9007;
    public static final int ASSET_VALIDATED = -9008;
    public static final int INVALID_ACCOUNT = -9003;
    public static final int INVALID_CAMERA = -9004;
    /**
     * The only code in the -8000 band.
     */
    public static final int PHONE_SCREEN_LOCKED = -8004;

}
