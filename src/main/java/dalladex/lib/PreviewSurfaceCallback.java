package dalladex.lib;

import android.view.SurfaceHolder;

final class PreviewSurfaceCallback implements SurfaceHolder.Callback {
    private CameraPreviewWindow window;
    PreviewSurfaceCallback(CameraPreviewWindow window) {
        this.window = window;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Only creation is handled. Nothing in this callback ever clears surfaceReady.
        this.window.surfaceReady = true;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
