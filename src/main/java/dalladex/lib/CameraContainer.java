package dalladex.lib;

import android.hardware.Camera;
import android.view.SurfaceHolder;

/**
 * A wrapper for Android's Camera class exposing a subset of its methods.
 */
public interface CameraContainer {

    /**
     * Mirrors Camera.addCallbackBuffer and pairs with setPreviewCallbackWithBuffer below.
     */
    void addCallbackBuffer(byte[] data);

    void release();

    void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb);

    Camera.Parameters getParameters();

    void setParameters(Camera.Parameters parameters);

    void setPreviewDisplay(SurfaceHolder holder);

    void startPreview();

    void stopPreview();
}
