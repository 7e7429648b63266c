package dalladex.lib;

import android.content.Context;

/**
 * A phone used with its front camera as the driver camera.
 */
class GenericDeviceProfile extends DeviceProfile {
    @Override
    void configure(Context context, CameraAttachmentListener listener) {
        listener.isDriverCameraAttached(CameraSelector.findFrontCameraId() != -1);
    }

    @Override
    int getCameraCount() {
        return CameraSelector.findFrontCameraId() != -1 ? 2 : 1;
    }
}
