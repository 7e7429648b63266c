package dalladex.lib;

/**
 * Debug logging switches of the sensor and lane engines; all off unless set while debugging.
 */
final class FlagHolder {
    static boolean harshBraking, harshAcceleration, cornering, anomaly, laneDrift, laneDeparture, tailGating;
}
