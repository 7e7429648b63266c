package dalladex.lib;

/**
 * Head pose estimation for the driver camera.
 */
final class PoseDetector {

    /**
     * Head rotation in degrees, serialised into distraction events.
     */
    static final class Pose {
        public float eulerx, eulery;

        @Override
        public String toString() {
            return "Pose{eulerx=" + eulerx + ", eulery=" + eulery + '}';
        }
    }
}
