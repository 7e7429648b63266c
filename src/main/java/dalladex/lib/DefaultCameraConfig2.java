package dalladex.lib;

/**
 * Base of the Camera2 dash-camera boards: a recording driver camera with the optional features
 * off. The boards supply the rest.
 */
abstract class DefaultCameraConfig2 extends CameraConfig {
    @Override boolean isCamera2Enabled() { return true; }
    @Override boolean isDriverCamera() { return true; }
    @Override boolean isGpsEnabled() { return false; }
    @Override boolean isStabilized() { return false; }
    @Override boolean isAudioEnabled() { return false; }
    @Override boolean isCalibrated() { return false; }
    @Override int getFormat() { return 0; }
    @Override boolean isHdr() { return false; }
    @Override boolean isRecordingEnabled() { return true; }
    @Override boolean isMirrored() { return false; }
    @Override boolean isNightMode() { return false; }
    @Override int getPriority() { return 1; }
}
