package dalladex.lib;

/**
 * MediaTek ("alps") dash-camera board: road and driver camera on a legacy-level Camera2 HAL.
 */
final class AlpsDeviceProfile extends GenericDeviceProfile {
    @Override
    boolean isLimitedCameraAllowed() { return true; }

    @Override
    int getDeviceType() { return 1; }
}
