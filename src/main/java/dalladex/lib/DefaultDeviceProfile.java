package dalladex.lib;

/**
 * A phone used as a road camera only.
 */
class DefaultDeviceProfile extends DeviceProfile {
}
