package dalladex.lib;

/**
 * Result of a request forwarded to the SmartCam; runs on the main thread.
 */
public interface RequestToSmartCamCallback {
    void onFinished(boolean status);
}
