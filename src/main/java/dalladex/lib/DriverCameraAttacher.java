/*
 * Camera configuration that reports the driver camera as attached as soon as configure runs, and
 * always reports two cameras.
 */
package dalladex.lib;

import android.content.Context;

class DriverCameraAttacher extends DefaultCameraConfig{
    @Override
    final void configure(Context context, CameraAttachmentListener callback) {
        callback.isDriverCameraAttached(true);
    }

    @Override
    final int getCameraCount(){
        return 2;
    }
}
