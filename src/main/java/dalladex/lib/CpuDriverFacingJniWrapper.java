/*
 * Loads the native library when the class is first initialized and passes non-null log text to the
 * app's error log.
 */
package dalladex.lib;

class CpuDriverFacingJniWrapper {
    static {
        try {
            System.loadLibrary("LMLibCPUDriverFacingJni");
        } catch (UnsatisfiedLinkError e) {
            new StringBuilder("Library not loaded").append(e);
            new StringBuilder("static initializer:Failed to load LMLibCPUDriverFacingJni based face detection")
                    .append(e);
        }
    }

    /**
     * The int argument is ignored, and null text is dropped.
     */
    public static void log(int i, String text) {
        if (text == null) {
            return;
        }
        AppLogger.logError("CpuJniWrapper", "log", text);
    }
}
