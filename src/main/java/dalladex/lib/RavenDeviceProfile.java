package dalladex.lib;

/**
 * Raven dash camera: road and driver camera, recorded picture-in-picture.
 */
final class RavenDeviceProfile extends GenericDeviceProfile {
    @Override
    int getMode() { return 1; }

    @Override
    int getDualCameraLayout() { return 1; }

    @Override
    int getDeviceType() { return 3; }
}
