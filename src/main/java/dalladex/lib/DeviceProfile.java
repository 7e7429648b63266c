package dalladex.lib;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;

/**
 * What the SDK needs to know about the device it runs on. The defaults describe a plain phone
 * with one road camera; the profiles SystemUtil.createDeviceProfile picks change what differs.
 */
abstract class DeviceProfile {
    void checkAttached(Context context, CameraAttachmentListener listener) {
        configure(context, listener);
    }

    void configure(Context context, CameraAttachmentListener listener) {
        listener.isDriverCameraAttached(false);
    }

    String getModel() { return SystemUtil.getDeviceModel(); }
    @Nullable String getSubVariant() { return null; }
    int getDeviceType() { return 0; }
    /** 1 records the two cameras picture-in-picture. */
    int getMode() { return 0; }
    /** 1 lays the two cameras out picture-in-picture, otherwise side by side. */
    int getDualCameraLayout() { return 0; }
    int getCameraCount() { return 1; }
    boolean isFrontCamera() { return false; }
    @Nullable StreamParam getDefaultStreamParam() { return null; }
    @Nullable StreamParam getCachedStreamParam() { return null; }
    /** True keeps the SDK from opening the camera to measure it. */
    boolean isExcluded() { return false; }
    boolean isCamera2Enabled() { return false; }
    boolean isLimitedCameraAllowed() { return false; }
    boolean isLowLight() { return false; }
    boolean isStabilized() { return false; }
    boolean isStabilizationDisabled() { return false; }
    boolean shouldDisableVideoStabilization() { return false; }
    boolean supportsLongExposure() { return false; }
    boolean isAtLeastQ() { return Build.VERSION.SDK_INT >= 29; }
    boolean isH265Unsupported() { return false; }
    boolean isHighProfileSupported() { return false; }
    boolean isHighProfileEnabled() { return false; }
    boolean usesNativeUvOrder() { return true; }
    boolean isAdditionalSlackEnabled() { return false; }
    boolean isAxisSwapEnabled() { return false; }
    boolean isAxisScalingEnabled() { return false; }
    int[] getAxisScaling() { return new int[]{1, 1, 1}; }
}
