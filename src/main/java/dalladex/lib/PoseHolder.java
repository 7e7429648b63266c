package dalladex.lib;

/**
 * Holds the driver's calibrated head pose that DistractionDetector compares new poses against.
 */
final class PoseHolder {
    PoseDetector.Pose pose;
}
