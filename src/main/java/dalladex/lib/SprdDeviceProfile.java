/*
 * Device profile that reads the board's sub-variant once, from a system property, when it is
 * constructed. It reports device type 2 and allows limited camera use.
 */
package dalladex.lib;

import android.content.Context;

/**
 * Spreadtrum ("sprd") dash-camera board; its sub-variant is the board's product property.
 */
final class SprdDeviceProfile extends GenericDeviceProfile {
    private final String subVariant;

    SprdDeviceProfile(Context context) {
        String value = null;
        // If the property lookup throws IllegalArgumentException, the sub-variant stays null
        // instead of construction failing.
        try {
            value = SystemUtil.getSystemProperty(context, "ro.product.device");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        subVariant = value;
    }

    @Override
    String getSubVariant() { return subVariant; }

    @Override
    boolean isLimitedCameraAllowed() { return true; }

    @Override
    int getDeviceType() { return 2; }
}
