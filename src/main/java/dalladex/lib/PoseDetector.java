package dalladex.lib;

/**
 * Head pose estimation for the driver camera.
 */
public final class PoseDetector {

    /**
     * Head rotation in degrees, serialised into distraction events.
     */
    public static final class Pose {
        public float eulerx, eulery;

        @Override
        public String toString() {
            return "Pose{eulerx=" + eulerx + ", eulery=" + eulery + '}';
        }
    }
}
