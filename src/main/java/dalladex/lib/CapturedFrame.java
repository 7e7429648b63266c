package dalladex.lib;

/**
 * One captured camera frame: its pixel bytes and the frame info they were taken with.
 */
final class CapturedFrame {
    byte[] data;
    FrameInfo info;
}
