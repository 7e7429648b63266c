package dalladex.lib;

/**
 * Debug logging switches of the sign engine; off unless set while debugging.
 */
final class DebugFlags {
    static boolean stopSignLogging, fineFrameLogging;
}
