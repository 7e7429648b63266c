/*
 * Tells a CameraPreviewWindow when its overlay surface can be drawn on: surfaceReady is set when
 * the surface is created and cleared when it is destroyed, so renderFrame skips frames at other
 * times.
 */
package dalladex.lib;

import android.view.SurfaceHolder;

final class PreviewSurfaceCallback implements SurfaceHolder.Callback {
    private CameraPreviewWindow window;
    PreviewSurfaceCallback(CameraPreviewWindow window) {
        this.window = window;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        // surfaceReady is set here and cleared again in surfaceDestroyed.
        this.window.surfaceReady = true;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        this.window.surfaceReady = false;
    }
}
