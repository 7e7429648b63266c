/*
 * Groups the app's enums, each tying a constant to a fixed integer code used by stored data, Gson
 * JSON and the server. Most enums fill a static code-to-constant HashMap once when the class
 * loads, and their from method looks codes up in it. Some from methods fall back to an Unknown
 * constant for unmapped codes and others return null. Constants marked with a serialized name are
 * read and written by Gson as numeric strings rather than names. PermissionRequest uses a linear
 * search instead, plus Android string resources for its text.
 */
package com.milafen.encompassvideo.Utility;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.milafen.encompassvideo.R;

import java.util.HashMap;
import java.util.Map;

public class Enums {

    // ****************************************************
    // Enum: CheckUpdateAvailabilty
    //  Summary: Represents the possible statuses when checking for an app update
    // ****************************************************
    public enum CheckUpdateAvailabilty {
        /**
         * Unknown is code 0 and is also the fallback from returns for any unmapped code.
         */
        Unknown(0),
        AppIsUpToDate(1),
        UpdateIsAvailable(2),
        UnableToCheckForUpdates(3);

        /**
         * The map is filled once in the static initializer and only read afterward; codes must be
         * unique, since a duplicate would overwrite the earlier entry.
         */
        private static final Map<Integer, CheckUpdateAvailabilty> _map = new HashMap<>();
        static {
            for (CheckUpdateAvailabilty entry : CheckUpdateAvailabilty.values()) {
                _map.put(entry.value, entry);
            }
        }

        public final int value;

        CheckUpdateAvailabilty(int val) {
            value = val;
        }

        /**
         * Unmapped codes fall back to Unknown, so from(7) returns Unknown rather than null.
         */
        public static CheckUpdateAvailabilty from(int val) {
            return _map.containsKey(val) ? _map.get(val) : CheckUpdateAvailabilty.Unknown;
        }
    }

    // ****************************************************
    // Enum: AuthenticationResponse
    //  Summary: Represents the possible authentication responses
    // ****************************************************
    public enum AuthenticationResponse {
        Successful(0),
        NetworkUnavailable(1),
        UsernamePasswordFailure(2),
        UserPermissionFailure(3);

        private static final Map<Integer, AuthenticationResponse> _map = new HashMap<>();
        static {
            for (AuthenticationResponse entry : AuthenticationResponse.values()) {
                _map.put(entry.value, entry);
            }
        }

        public final int value;

        AuthenticationResponse(int val) {
            value = val;
        }

        /**
         * Returns null for a code with no constant, for example from(9), so callers must check
         * before using the result.
         */
        public static AuthenticationResponse from(int val) {
            return _map.get(val);
        }
    }

    // ****************************************************
    // Enum: ActivationResponse
    //  Summary: Represents the available possible responses after an attempt to activate the device
    // ****************************************************
    public enum ActivationResponse {
        Successful(0),
        NetworkUnavailable(1),
        Failure(2);

        private static final Map<Integer, ActivationResponse> _map = new HashMap<>();
        static {
            for (ActivationResponse entry : ActivationResponse.values()) {
                _map.put(entry.value, entry);
            }
        }

        public final int value;

        ActivationResponse(int val) {
            value = val;
        }

        /**
         * Null is returned for codes outside 0 to 2.
         */
        public static ActivationResponse from(int val) {
            return _map.get(val);
        }
    }

    // ****************************************************
    // Enum: DriverManagementProfile
    //  Summary: Represents all possible configurable driver management profiles.
    // ****************************************************
    public enum DriverManagementProfile {
        /**
         * Gson writes this constant as the string "0" and reads "0" back into it, so the JSON
         * carries the code, not the constant name.
         */
        @SerializedName("0")
        NoProfile(0),
        @SerializedName("1")
        EssentialDriverManagement(1),
        @SerializedName("2")
        AdvancedDriverManagement(2),
        @SerializedName("3")
        PremiumDriverManagement(3),
        @SerializedName("4")
        PremiumVideoDriverManagement(4),
        @SerializedName("5")
        PlatinumDriverManagement(5);

        private static final Map<Integer, DriverManagementProfile> _map = new HashMap<>();
        static {
            for (DriverManagementProfile entry : DriverManagementProfile.values()) {
                _map.put(entry.value, entry);
            }
        }

        public final int value;

        DriverManagementProfile(int val) {
            value = val;
        }

        /**
         * Null for codes outside 0 to 5.
         */
        public static DriverManagementProfile from(int val) {
            return _map.get(val);
        }
    }

    // ****************************************************
    // Enum: TimeZone
    //  Summary: Represents all possible configurable time zones.
    // ****************************************************
    public enum TimeZone {
        /**
         * Codes start at 1, so from(0) returns null. Inside Enums this type's name hides
         * java.util.TimeZone.
         */
        @SerializedName("1")
        AtlanticStandardTime(1),

        @SerializedName("2")
        EasternStandardTime(2),

        @SerializedName("3")
        CentralStandardTime(3),

        @SerializedName("4")
        MountainStandardTime(4),

        @SerializedName("5")
        PacificStandardTime(5),

        @SerializedName("6")
        AlaskaStandardTime(6);

        private static final Map<Integer, TimeZone> _map = new HashMap<>();
        static {
            for (TimeZone entry : TimeZone.values()) {
                _map.put(entry.value, entry);
            }
        }

        public final int value;

        TimeZone(int val) {
            value = val;
        }

        /**
         * Returns null for any code outside 1 to 6.
         */
        public static TimeZone from(int val) {
            return _map.get(val);
        }
    }

    // ****************************************************
    // Enum: OperationalMode
    //  Summary: Represents the available possible operational modes of the app
    // ****************************************************
    public enum OperationalMode {
        Unknown(0),
        Integrated(1),
        Standalone(2);

        private static final Map<Integer, OperationalMode> _map = new HashMap<>();
        static {
            for (OperationalMode entry : OperationalMode.values()) {
                _map.put(entry.value, entry);
            }
        }

        public final int value;

        OperationalMode(int val) {
            value = val;
        }

        /**
         * Any code other than 0, 1 or 2 maps to Unknown, so a bad stored value still yields a
         * usable mode.
         */
        public static OperationalMode from(int val) {
            return _map.containsKey(val) ? _map.get(val) : OperationalMode.Unknown;
        }
    }

    // ****************************************************
    // Enum: TripStatus
    //  Summary: Represents all possible trip statuses.
    // ****************************************************
    public enum TripStatus {
        /**
         * Without serialized names, Gson reads and writes these constants by name, such as
         * "InProgress", not by code.
         */
        InProgress(0),
        CompleteEndedSuccessfully(1),
        CompleteNotEndedSuccessfully(2);

        private static final Map<Integer, TripStatus> _map = new HashMap<Integer, TripStatus>();
        static {
            for(TripStatus type : TripStatus.values()) {
                _map.put(type.value, type);
            }
        }

        public final int value;

        private TripStatus(int val) {
            value = val;
        }

        /**
         * Returns null for codes other than 0, 1 or 2.
         */
        public static TripStatus from(int val) {
            return _map.get(val);
        }
    }

    // ****************************************************
    // Enum: VideoEventType
    //  Summary: Represents all possible video event types.
    // ****************************************************
    public enum VideoEventType {
        Unknown(0),
        /**
         * Most event codes are negative and not in sequence; each must still be distinct, or the
         * lookup map would keep only the last constant with that code.
         */
        AnomalyEvent(-42),
        HarshDrivingEvent(-40),
        HarshAccelerationEvent(-43),
        HarshCorneringEvent(-41),
        LaneDepartureEvent(-120),
        LaneDriftEvent(-121),
        PostedSpeedLimitExceededEvent(-21),
        StopSignViolationEvent(-23),
        TailgatingEvent(-123),
        TailgatingWarningEvent(-119),
        /**
         * A manual recording uses the positive code 999, apart from the negative range.
         */
        ManuallyRecordedEvent(999);

        private static final Map<Integer, VideoEventType> _map = new HashMap<>();
        static {
            for (VideoEventType entry : VideoEventType.values()) {
                _map.put(entry.value, entry);
            }
        }

        public final int value;

        VideoEventType(int val) {
            value = val;
        }

        /**
         * For example, from(-120) returns LaneDepartureEvent, while from(-99) has no entry and
         * returns Unknown.
         */
        public static VideoEventType from(int val) {
            return _map.containsKey(val) ? _map.get(val) : VideoEventType.Unknown;
        }
    }

    // ****************************************************
    // Enum: LogLevel
    //  Summary: Represents all possible log levels.
    // ****************************************************
    public enum LogLevel {
        /**
         * The codes are 3, 4 and 6 with no 5, so from(5) returns null.
         */
        @SerializedName("3")
        Debug(3),

        @SerializedName("4")
        Info(4),

        @SerializedName("6")
        Error(6);

        private static final Map<Integer, LogLevel> _map = new HashMap<>();
        static {
            for (LogLevel entry : LogLevel.values()) {
                _map.put(entry.value, entry);
            }
        }

        public final int value;

        LogLevel(int val) {
            value = val;
        }

        public static LogLevel from(int val) {
            return _map.get(val);
        }
    }

    // ****************************************************
    // Enum: PermissionRequest
    //  Summary: Represents all possible permissions the app requires.
    // ****************************************************
    public enum PermissionRequest {
        // The permission request reason that will display on main activity onCreate and App startup logic
        MAIN_ACTIVITY_HANDLEONCREATEANDSTARTUP(1);

        /**
         * This enum keeps no lookup map; its private code is reached through getValue and the
         * switches below.
         */
        private final int value;

        private PermissionRequest (int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Chooses the request text by code from string resources; a code with no case returns an
         * empty string.
         */
        public String getRequest(Context context) {
           switch (value) {
               case 1:
                   return context.getString(R.string.permission_request_main_startup);
               default:
                   return "";
           }
        }

        /**
         * Uses the same code-to-resource pattern as getRequest, but for the longer explanation
         * text.
         */
        public String getExplanation(Context context) {
            switch (value) {
                case 1:
                    return context.getString(R.string.permission_request_main_startup_explanation);
                default:
                    return "";
            }
        }

        /**
         * This int overload sits beside the generated valueOf(String). It scans every constant in
         * declaration order and throws for an undefined code, so valueOf(1) returns the startup
         * request and valueOf(2) throws.
         */
        public static PermissionRequest valueOf(int value) throws IllegalArgumentException  {
            for (PermissionRequest pr : values()) {
                if (pr.getValue() == value) {
                    return pr;
                }
            }
            throw new IllegalArgumentException("PermissionRequest value undefined");
        }
    }

    // ****************************************************
    // Enum: EventVideoResolution
    //  Summary: Represents all possible configurable video resolutions.
    // ****************************************************
    public enum EventVideoResolution {
        /**
         * Gson reads and writes the resolution as "0" for low and "1" for high.
         */
        @SerializedName("0")
        Low(0),

        @SerializedName("1")
        High(1);

        private static final Map<Integer, EventVideoResolution> _map = new HashMap<>();
        static {
            for (EventVideoResolution entry : EventVideoResolution.values()) {
                _map.put(entry.value, entry);
            }
        }

        public final int value;

        EventVideoResolution(int val) {
            value = val;
        }

        /**
         * Returns null for codes other than 0 or 1.
         */
        public static EventVideoResolution from(int val) {
            return _map.get(val);
        }
    }

    // ****************************************************
    // Enum: LMVehicleTypeClassification
    //  Summary: Represents all vehicle classification types.
    // ****************************************************
    public enum LMVehicleTypeClassification {
        /**
         * Unknown is code 0 here, but from does not fall back to it.
         */
        @SerializedName("0")
        Unknown(0),
        @SerializedName("1")
        LightCommercialVehicle(1),
        @SerializedName("2")
        MediumCommercialVehicle(2),
        @SerializedName("3")
        HeavyCommercialVehicle(3);

        private static final Map<Integer, LMVehicleTypeClassification> _map = new HashMap<Integer, LMVehicleTypeClassification>();
        static {
            for (LMVehicleTypeClassification type : LMVehicleTypeClassification.values()) {
                _map.put(type.value, type);
            }
        }

        public final int value;

        private LMVehicleTypeClassification(int val) {
            value = val;
        }

        /**
         * An unmapped code such as 4 returns null, not Unknown.
         */
        public static LMVehicleTypeClassification from(int val) {
            return _map.get(val);
        }
    }
}
