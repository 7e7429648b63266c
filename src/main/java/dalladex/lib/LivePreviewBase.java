/*
 * Shows a peer's live video. start runs stream on its own thread, which requests the preview over
 * the link and cuts H.264 units from the response. Each unit goes to a MediaCodec decoder that
 * renders onto the SurfaceView's surface, and the optional callback is told when showing starts
 * and ends. width and height set the decoder format, and previewWidth and previewHeight are passed
 * to the callback. stop sets a flag, cancels the HTTP call to break a blocked read and waits for
 * the thread, so failures caused by stopping are not reported.
 */
package dalladex.lib;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.SurfaceView;

import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Asks the peer for its live preview (startLivePreview) and decodes the H.264 byte stream it
 * answers with onto the SurfaceView. A stream that fails or stays silent for timeoutMs reports -1
 * to the state listener.
 */
abstract class LivePreviewBase {
    String logTag = "LivePreview";
    int width;
    int height;
    int previewWidth;
    int previewHeight;
    long timeoutMs = 10000;

    private final Context context;
    private final SurfaceView surfaceView;
    @Nullable
    private final LivePreviewCallback callback;
    private final PreviewStateListener stateListener;
    /**
     * Set by stop and read by the streaming thread, hence volatile.
     */
    private volatile boolean stopped;
    /**
     * Written by the streaming thread and read by stop, so stop can cancel the request.
     */
    private volatile Call call;
    private Thread thread;

    LivePreviewBase(Context context, SurfaceView surfaceView, @Nullable LivePreviewCallback callback,
                    PreviewStateListener stateListener, MetricsRecorder metricsRecorder) {
        this.context = context;
        this.surfaceView = surfaceView;
        this.callback = callback;
        this.stateListener = stateListener;
    }

    final void start(AbstractHttpLink link) {
        thread = new Thread(() -> stream(link), logTag);
        thread.start();
    }

    private void stream(AbstractHttpLink link) {
        MediaCodec codec = null;
        try {
            call = link.newCall("startLivePreview", new BaseRequest(), timeoutMs);
            try (Response response = call.execute()) {
                // A refused or empty answer is thrown, so the catch reports it like any other
                // failure.
                if (!response.isSuccessful() || response.body() == null) {
                    throw new java.io.IOException("preview refused, code=" + response.code());
                }
                InputStream in = new BufferedInputStream(response.body().byteStream());
                codec = MediaCodec.createDecoderByType("video/avc");
                codec.configure(MediaFormat.createVideoFormat("video/avc", width, height),
                        surfaceView.getHolder().getSurface(), null, 0);
                codec.start();
                if (callback != null) {
                    callback.onPreviewStart(previewWidth, previewHeight, null, null);
                }
                // Annex-B stream: each 00 00 01 start code ends the unit before it.
                ByteArrayOutputStream unit = new ByteArrayOutputStream();
                // Counts the zero bytes just read, so a 1 after two or more of them marks a start
                // code.
                int zeros = 0;
                int b;
                while (!stopped && (b = in.read()) >= 0) {
                    if (b == 1 && zeros >= 2) {
                        byte[] data = unit.toByteArray();
                        // Trailing zeros belong to the next start code and are left out, and a
                        // unit of 4 bytes or fewer holds only the start-code prefix and is
                        // skipped. For example, 4 prefix bytes and 10 NAL bytes followed by 00 00
                        // 01 give 16 bytes of data and a decoded length of 14.
                        if (data.length - zeros > 4) {
                            decode(codec, data, data.length - zeros);
                        }
                        unit.reset();
                        // Each unit reaches the decoder with a four-byte 00 00 00 01 in front,
                        // whether the stream used three or four bytes.
                        unit.write(new byte[]{0, 0, 0, 1}, 0, 4);
                        zeros = 0;
                        continue;
                    }
                    unit.write(b);
                    zeros = b == 0 ? zeros + 1 : 0;
                }
            }
        } catch (Exception e) {
            // Errors after stop, such as the read failing on the cancelled call, are not reported.
            if (!stopped) {
                AppLogger.getInstance(context).logErrorToFile(logTag, "stream", "Preview failed:" + e);
                stateListener.onStateChanged(-1);
            }
        } finally {
            // stop throws if the codec was never started; that is ignored so release still runs.
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception ignored) {
                }
                codec.release();
            }
            // onPreviewEnded is called on every exit, whether the stream failed or not.
            if (callback != null) {
                callback.onPreviewEnded();
            }
        }
    }

    private void decode(MediaCodec codec, byte[] data, int length) {
        // Waits up to timeoutMs for an input buffer, passed in microseconds; if none frees up, the
        // unit is dropped.
        int index = codec.dequeueInputBuffer(timeoutMs * 1000);
        if (index >= 0) {
            ByteBuffer buffer = codec.getInputBuffer(index);
            buffer.clear();
            buffer.put(data, 0, length);
            // The presentation time is the arrival time in microseconds.
            codec.queueInputBuffer(index, 0, length, System.nanoTime() / 1000, 0);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int out;
        // Drains every output buffer that is ready now, without waiting, rendering each one to the
        // surface.
        while ((out = codec.dequeueOutputBuffer(info, 0)) >= 0) {
            codec.releaseOutputBuffer(out, true);
        }
    }

    final void stop() throws InterruptedException {
        stopped = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
        // join waits for stream to finish its cleanup, so the codec has been released by the time
        // stop returns.
        if (thread != null) {
            thread.join();
        }
    }
}
