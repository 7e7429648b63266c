/*
 * Callback interface of four notifications; only one carries data, a RawFrame.
 */
package dalladex.lib;

interface CameraEventListener {

    void onCameraNotWorking();

    void onFrameDecoded(RawFrame frame);

    void onStreamingStarted();

    void onStreamingStopped();
}
