/*
 * Shows camera frames in a 1280x720 overlay window. The constructor adds a SurfaceView to the
 * window manager on the main thread and blocks until that is done. It then starts a render thread
 * that takes each frame from a FramePool queue, converts its YUV bytes to ARGB and draws them to
 * the surface. PreviewSurfaceCallback sets surfaceReady, so frames are skipped until the surface
 * exists. release stops the thread and removes the view.
 */
package dalladex.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

final class CameraPreviewWindow {
    //
    // SurfaceView is used to render the camera stream.
    //
    private SurfaceView surfaceView;
    /**
     * The constructor sets the size again, and every buffer below is sized for 1280x720, so
     * changing the size means resizing yuvBuffer and the bitmap as well.
     */
    private int width = 1280;
    private int height = 720;

    /**
     * Volatile because release writes it on the caller's thread while the render loop reads it on
     * its own thread.
     */
    private volatile boolean stopped;
    private final FramePool<RawFrame> frameQueue;
    private final Thread renderThread;
    private boolean topGravity;
    private Context context;

    //
    // Commonly used state that doesn't require reallocations
    //
    private Bitmap bitmap = null;
    private byte[] argbBytes = null;
    private ByteBuffer pixelBuffer = null;
    /**
     * 1280 * 720 * 3 / 2 = 1,382,400 bytes, which is one 4:2:0 frame: a full-size luma plane plus
     * two quarter-size chroma planes.
     */
    private byte[] yuvBuffer = new byte[1280 * 720 * 3 / 2];

    private CameraPreviewWindow(final Context context, boolean debug) {

        this.context = context;
        this.topGravity = true;
        this.width = 1280;
        this.height = 720;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The buffer is backed by an array, and argbBytes is that same array, so the native
        // converter writes straight into the bytes that copyPixelsFromBuffer reads (1280 * 720 * 4
        // = 3,686,400).
        pixelBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        argbBytes = pixelBuffer.array();

        frameQueue = new FramePool<>(10, true);

        // The semaphore starts with zero permits, so the constructor waits until the main-thread
        // runnable has created the view. The constructor must therefore run off the main thread,
        // because the posted runnable can only run once that thread is free.
        final Semaphore semaphore = new Semaphore(0);
        final CameraPreviewWindow self = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The window type is chosen by API level. The flags keep the overlay unfocusable
                // and let touches outside it reach the windows behind it.
                WindowManager.LayoutParams FLAG_NOT_SENSITIVE_TAP = new WindowManager.LayoutParams(
                        self.width,
                        self.height,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT
                );

                // topGravity is set to true just above and nowhere else, so the overlay is
                // anchored top-left.
                if (self.topGravity) {
                    FLAG_NOT_SENSITIVE_TAP.gravity = Gravity.TOP | Gravity.START;
                } else {
                    FLAG_NOT_SENSITIVE_TAP.gravity = Gravity.BOTTOM | Gravity.START;
                }

                WindowManager windowManager = (WindowManager)self.context.getApplicationContext().getSystemService
                        (Context.WINDOW_SERVICE);
                surfaceView = new SurfaceView(self.context);
                surfaceView.setVisibility(View.VISIBLE);
                surfaceView.getHolder().addCallback(new PreviewSurfaceCallback(self));
                // The semaphore is released even when no window manager is available, so the
                // constructor still returns, but nothing is shown.
                if (windowManager != null) {
                    windowManager.addView(surfaceView, FLAG_NOT_SENSITIVE_TAP);
                }

                semaphore.release();
            }
        });

        try {
            // If interrupted, the stack trace is printed and construction goes on without waiting
            // further.
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        renderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The frame is popped only after it is rendered, so it stays in the pool while
                    // it is being read. The interrupt sent by release ends the loop through
                    // InterruptedException.
                    while (!self.stopped) {
                        RawFrame frame = self.frameQueue.awaitHead();
                        self.renderFrame(frame);
                        self.frameQueue.pop();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        renderThread.start();
    }

    CameraPreviewWindow(final Context context) {
        this(context, false);
    }

    /**
     * Ends the render thread and removes the overlay.
     */
    final void release() {
        // stopped is set before the interrupt so the loop also exits if the interrupt lands
        // between frames. The view is removed on the main thread, which is the thread that added
        // it.
        stopped = true;
        renderThread.interrupt();
        new Handler(Looper.getMainLooper()).post(() -> {
            WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.removeView(surfaceView);
            }
        });
    }

    //
    // Set variables required for rendering in the Holder callback
    //
    volatile boolean surfaceReady;

    /**
     * When the surface is not ready, the method returns at once. The caller still pops the frame,
     * so that frame is dropped.
     */
    final void renderFrame(RawFrame frame) {
        try {
            if (!surfaceReady) {
                return;
            }
            final byte[] buffer = frame.data;

            // YuvConverter first writes the frame into yuvBuffer, and the native call then fills
            // argbBytes from it at full size.
            YuvConverter.swapChromaBytes(buffer, yuvBuffer, width, height);

            NativeLMLibFunc.convertYUVToARGB8888(yuvBuffer, argbBytes, width, height, width, height);
            ((Buffer) pixelBuffer).rewind();
            // copyPixelsFromBuffer reads from the buffer's position and advances it, so the rewind
            // above is what lets every frame start at byte zero.
            bitmap.copyPixelsFromBuffer(pixelBuffer);

            // Any exception, such as a failed canvas lock after the surface has gone, is printed
            // and only that frame is skipped.
            Canvas canvas = surfaceView.getHolder().lockCanvas();
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), null);
            surfaceView.getHolder().unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
