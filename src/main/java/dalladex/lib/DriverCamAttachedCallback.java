/*
 * A callback that receives a single flag saying whether the driver camera is attached.
 */
package dalladex.lib;

public interface DriverCamAttachedCallback {
    void isDriverCameraAttached(boolean attached);
}
