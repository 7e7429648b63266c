/*
 * Holds the string names of trip and driving events as constants, which as interface fields are
 * implicitly public, static and final. The stored text differs from the constant name, for example
 * "Harsh-Braking" for HARD_BRAKING_DETECTED, so any comparison must use the value.
 */
package dalladex.lib;

interface EventName {
    String TRIP_STARTED = "TripStarted";
    String TRIP_ENDED = "TripEnded";
    String LANE_CALIBRATED = "TG-Lane-Calib";
    String HARD_BRAKING_DETECTED = "Harsh-Braking";
    String HARSH_ACCELERATION_DETECTED = "Harsh-Acceleration";
    String DISTRACTED_DRIVING = "Distracted-Driving";
    String CUSTOM_EVENT = "Custom-Triggered";
    String SPEED_SIGN_VIOLATED = "Traffic-Speed-Violated";
    String STOP_SIGN_VIOLATED = "Traffic-STOP-Sign-Violated";
    String LANE_DEPARTURE_DETECTED = "Lane-Departure-Found";
    String LANE_DRIFT_DETECTED = "Lane-Drift-Found";
    String TAIL_GATING_DETECTED = "Tail-Gating-Detected";
    String CORNERING_DETECED = "Cornering";
    String ANOMALY_DETECTED="Anomaly";
    String SPEED_LIMIT_CROSSED="SpeedLimitCrossed";
    String DRIVER_IMAGE_CAPTURE="DriverImageCapture";
}
