/*
 * Draws live camera frames onto a SurfaceView from a background thread while calibration runs.
 * startCalibration clears the stop flag and starts a thread that runs drawLoop. Each pass of
 * drawLoop takes the player's current frame, rearranges its chroma bytes into a reusable YUV
 * buffer, converts that to ARGB in native code, copies the result into a Bitmap and draws it onto
 * the surface's canvas. stopPreview sets the flag, then interrupts and joins the thread, so
 * drawing has ended when it returns. Buffers are allocated from the first frame's size and reused
 * after that.
 */
package dalladex.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;

final class CalibrationPlayer implements CalibrationPreview {
    private DeviceCameraPlayer player;
    private Thread thread;
    /**
     * Volatile so that the draw thread sees the write made by stopPreview on another thread.
     */
    private volatile boolean stopped;
    private byte[] yuvBuffer;
    private Bitmap bitmap;
    private byte[] argbBuffer;
    private ByteBuffer pixelBuffer;

    CalibrationPlayer(final DeviceCameraPlayer player) {
        this.yuvBuffer = null;
        this.bitmap = null;
        this.argbBuffer = null;
        this.pixelBuffer = null;
        this.player = player;
    }

    @Override
    public final void startCalibration(final SurfaceView view) {
        this.stopped = false;
        (this.thread = new Thread(() -> this.drawLoop(view))).start();
    }

    private void drawLoop(final SurfaceView view) {
        while (!this.stopped) {
            try {
                final CameraPlayer.GetFrameResult currentFrame = this.player.getCurrentFrame();
                // Checked again after the blocking getCurrentFrame call, so a stop that arrived
                // during the wait does not lead to one more draw.
                if (this.stopped) {
                    return;
                }
                try {
                    final int width = currentFrame.frameInfo.width;
                    final int height = currentFrame.frameInfo.height;
                    // Sized only from the first frame. For example, a 1280x720 frame gives 1.5 ×
                    // 921600 = 1382400 YUV bytes and 921600 << 2 = 3686400 ARGB bytes.
                    if (this.yuvBuffer == null) {
                        this.yuvBuffer = new byte[(int) (1.5f * (width * height))];
                        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        this.pixelBuffer = ByteBuffer.allocate(width * height << 2);
                        // argbBuffer is the ByteBuffer's backing array, so pixels written by the
                        // native converter can be read through pixelBuffer without a copy.
                        this.argbBuffer = this.pixelBuffer.array();
                    }
                    YuvConverter.swapChromaBytes(currentFrame.frameBytes, this.yuvBuffer, width, height);
                    NativeLMLibFunc.convertYUVToARGB8888(this.yuvBuffer, this.argbBuffer, width, height, width, height);
                    ((Buffer) this.pixelBuffer).rewind();
                    this.bitmap.copyPixelsFromBuffer(this.pixelBuffer);
                    final SurfaceHolder holder;
                    if ((holder = view.getHolder()) != null) {
                        final Canvas lockCanvas = holder.lockCanvas();
                        // The destination rectangle is fixed at 1280x720, so the bitmap is scaled
                        // to that size whatever the frame's dimensions.
                        lockCanvas.drawBitmap(this.bitmap, null, new Rect(0, 0, 1280, 720), null);
                        holder.unlockCanvasAndPost(lockCanvas);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void stopPreview() throws InterruptedException {
        // The flag is set before the interrupt, so the loop condition fails once the interrupted
        // wait returns.
        this.stopped = true;
        if (this.thread != null) {
            this.thread.interrupt();
            this.thread.join();
            this.thread = null;
        }
    }
}
