/*
 * Returns constant settings for the camera type whose id is "lte": each boolean setting here is
 * true, priority is 0 and the default modes are {-1, 1, 1}.
 */
package dalladex.lib;

import androidx.annotation.NonNull;

/**
 * Settings for the "lte" camera type.
 */
final class LteNetworkType extends DriverCameraAttacher {

    @NonNull
    @Override
    final int[] getDefaultModes() {
        // A new array is built on each call, so a caller that edits it leaves later calls
        // unaffected.
        return new int[]{-1, 1, 1};
    }

    @NonNull
    @Override
    final String getCameraId() {
        return "lte";
    }

    @Override
    final boolean isPreviewEnabled() {
        return true;
    }

    @Override
    final int getPriority() {
        return 0;
    }

    @Override
    final boolean isNightMode() {
        return true;
    }

    @Override
    final boolean isFlipped() {
        return true;
    }

    @Override
    final boolean isMirrored() {
        return true;
    }

    @Override
    final boolean isStabilized() {
        return true;
    }

    @Override
    final boolean isHdr() {
        return true;
    }
}
