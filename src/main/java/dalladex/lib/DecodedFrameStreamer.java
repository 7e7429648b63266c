/*
 * Receives decoded video frames, copies them into pooled YuvFrame buffers and hands them to a
 * CameraEventListener, while getCurrentFrame callers can wait for a copy of the next frame.
 * startStreamingDecodedFrames must run first: it builds the converter, the packet buffer, the
 * frame pool and the streaming objects, then starts the CameraStreamer with this object as its
 * callback. onFrameDecoded keeps at most one frame per 100 ms of presentation time.
 * decodeIntoBuffer fills a pooled frame and, when a caller is waiting, publishes a copy through
 * the shared frameMessage monitor. stopPreview shuts down the streamer and the preview decoder.
 */
package dalladex.lib;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

final class DecodedFrameStreamer extends CameraPlayerBase implements FrameDecodeListener, StreamingListener {
    /**
     * Serves as the lock and as the carrier: its obj field takes the copied frame from
     * decodeIntoBuffer to getCurrentFrame.
     */
    private final Message frameMessage = new Message();
    /**
     * Set by getCurrentFrame while it waits; volatile because decodeIntoBuffer reads it outside
     * the lock, so it can skip the copy when nobody is waiting.
     */
    private volatile boolean waitingForFrame = false;
    /**
     * Single permit, so only one getCurrentFrame call waits on frameMessage at a time.
     */
    private final Semaphore frameSemaphore = new Semaphore(1);
    private int framesReceived = 0;
    /**
     * Last accepted 100 ms bucket of presentation time; a later frame in the same bucket is
     * dropped.
     */
    private long lastFrameTime;
    /**
     * Running sequence number stamped into each filled frame.
     */
    private int frameIndex = 0;
    private Context context;
    private FrameQueue<YuvFrame> rawBufferPool;
    private CircularPacketBuffer videoBuffer;
    private YuvFrameConverter decoder;
    private CameraStreamer streamingController;
    @Nullable
    private MetricsRecorder attributes;
    private LatestLocationProvider locationCallback;
    private CameraEventListener frameListener;
    private WifiStreamDecoder previewStreamer;
    private AccSensorListener frameProcessor;
    DecodedFrameStreamer(Context ctx, LocationTracker tracker, CameraStreamer streamer) {
        super(tracker);
        this.context = ctx;
        streamingController = streamer;
    }

    final void initBuffers() {
        // Both are created lazily, so repeated calls reuse one callback and one buffer. The
        // callback fills each location from the device's latest fix.
        if (locationCallback == null) {
            locationCallback = location -> adjustLocation(location);
        }
        if (videoBuffer == null) {
            videoBuffer = new CircularPacketBuffer(this.context, locationCallback, false, frameProcessor, attributes);
        }
    }

    private LMLocation adjustLocation(LMLocation location) {
        return device.fillLatestLocation(location);
    }

    @Override
    final public void startStreamingDecodedFrames(@Nullable MetricsRecorder recorder, @Nullable SensorFusion sensorFusion, int queueSize, @NonNull CameraEventListener listener) {
        attributes = recorder;
        frameListener = listener;
        decoder = new YuvFrameConverter();
        initBuffers();
        frameProcessor = (values, timestamp, first, second) -> forwardFrame(sensorFusion, values, timestamp, first, second);
        // initBuffers ran before this listener existed, so the buffer got whatever frameProcessor
        // held at that time; the current listener is attached here.
        videoBuffer.setAccListener(frameProcessor);
        previewStreamer = new WifiStreamDecoder(this.context, videoBuffer, this, null, recorder);
        rawBufferPool = new FrameQueue<>();

        // Pre-allocates queueSize YuvFrame objects, each tied back to rawBufferPool, and links
        // them into the pool before streaming starts.
        YuvFrame[] frameList = new YuvFrame[queueSize];
        for (int i = 0; i < queueSize; i++) {
            frameList[i] = new YuvFrame(this.context, rawBufferPool);
        }
        rawBufferPool.link(frameList);
        // Started last because the streamer calls back into onFrameDecoded, which needs decoder
        // and rawBufferPool in place.
        streamingController.start(videoBuffer, this);
    }

    private static void forwardFrame(SensorFusion sensorFusion, float[] values, long timestamp, float first, float second) {
        if (sensorFusion != null) {
            sensorFusion.processSample(values, timestamp);
        }
    }

    @Override
    public final FrameRingBuffer getEncodedVideoBuffer() {
        return videoBuffer;
    }

    @Override
    public final void onOutputFormatChanged(MediaFormat format) {
        // The field is read once into a local, so the null check and the use see the same
        // converter.
        YuvFrameConverter converter = decoder;
        if (converter != null) {
            converter.readFormat(format);
            if (attributes != null) {
                attributes.setAttribute("decoder.colorFormat", converter.getColorFormat());
                attributes.setAttribute("decoder.outputWidth", converter.getStride());
                attributes.setAttribute("decoder.outputHeight", converter.getSliceHeight());
            }
            // Runs after readFormat, once its colour format, stride and slice height have been
            // recorded as metrics.
            converter.selectOutputFormat();
        }
    }

    // Waits up to 300 ms for the next decoded frame and returns a copy of it, or null on timeout.
    @Override
    public final CameraPlayer.GetFrameResult getCurrentFrame() throws InterruptedException {
        frameSemaphore.acquire();

        long timeMillis = SystemUtil.getAdjustedTime();
        CameraPlayer.GetFrameResult frame = null;
        synchronized (frameMessage) {
            // Clearing obj first keeps a result published for an earlier call from being returned.
            frameMessage.obj = null;
            waitingForFrame = true;
            while (waitingForFrame) {
                // The loop recomputes what is left of the 300 ms budget after each wakeup,
                // including a spurious one. Waking 120 ms in leaves 180 ms.
                long remaining = 300 - (SystemUtil.getAdjustedTime() - timeMillis);
                if (remaining <= 0) {
                    break;
                }
                try {
                    frameMessage.wait(remaining);
                } catch (InterruptedException e) {
                    waitingForFrame = false;
                    frameSemaphore.release();
                    throw e;
                }
            }
            waitingForFrame = false;
            // On timeout obj is still null, so null is returned.
            if (frameMessage.obj instanceof CameraPlayer.GetFrameResult) {
                frame = (CameraPlayer.GetFrameResult) frameMessage.obj;
            }
        }
        frameSemaphore.release();
        return frame;
    }

    @Override
    public final void onFrameDecoded(ByteBuffer buffer, MediaCodec.BufferInfo info, NalUnit nalUnit) {
        YuvFrameConverter converter = decoder;
        FrameQueue<YuvFrame> pool = rawBufferPool;
        if (converter != null && pool != null) {
            ++framesReceived;

            // Presentation time is bucketed by 100 ms. 1234 ms and 1290 ms both give 12, so the
            // second frame has delta 0 and is dropped, while 1305 ms gives 13 and passes.
            long currentSecond = nalUnit.presentationMillis() / 100;
            long delta = currentSecond - lastFrameTime;
            // A bucket earlier than the last one, as after a timestamp reset, becomes the new
            // reference and its frame is dropped too.
            if (delta < 0) {
                lastFrameTime = currentSecond;
                delta = 0;
            }
            if (delta == 0) {
                return;
            }
            lastFrameTime = currentSecond;

            // The pool hands a YuvFrame, or null, to decodeIntoBuffer.
            pool.consume(frame -> decodeIntoBuffer(nalUnit, buffer, frame));
        }

    }

    private void decodeIntoBuffer(NalUnit nalUnit, ByteBuffer buffer, YuvFrame yuvFrame) {
        // A null frame means no pooled buffer was free, and this decoded frame is skipped.
        if (yuvFrame == null) {
            new StringBuilder("onFrameDecoded: all raw buffers are full ").append(this.framesReceived);
            return;
        }

        yuvFrame.copyMetadata(nalUnit, ++frameIndex);
        // colorMode is 3 while fillFrame writes the pixels and becomes 1 once it has finished.
        yuvFrame.frameInfo.colorMode = 3;
        decoder.fillFrame(buffer, yuvFrame.pixelBuffer);
        yuvFrame.frameInfo.colorMode = 1;

        // Pixels and info are copied under the lock, so the waiter owns its data and the pooled
        // frame can be reused.
        if (waitingForFrame) {
            byte[] pixels = yuvFrame.pixelBuffer;
            FrameInfo frameInfo = yuvFrame.frameInfo;

            synchronized (frameMessage) {
                FrameInfo info = new FrameInfo();
                info.copyFrom(frameInfo);

                byte[] copy = new byte[pixels.length];
                System.arraycopy(pixels, 0, copy, 0, pixels.length);

                frameMessage.obj = new CameraPlayer.GetFrameResult(copy, info);
                waitingForFrame = false;
                frameMessage.notifyAll();
            }
        }

        CameraEventListener listener = frameListener;
        if (listener != null) {
            listener.onFrameDecoded(yuvFrame);
        }
    }

    @Override
    final public VideoStreamer startPreviewStreaming(OutputStream dest, boolean localOnly, VideoStreamer.StreamListener listener) {
        throw new RuntimeException("Not supported yet");
    }

    @Override
    public final void onStreamingStarted() {
        CameraEventListener listener = frameListener;
        if (listener != null) {
            listener.onStreamingStarted();
        }
        MetricsRecorder recorder = attributes;
        if (recorder != null) {
            recorder.setAttribute(streamingController.getStreamAttribute());
        }
    }

    @Override
    public final void onStreamingStopped() {
        // Marks the packet buffer as no longer receiving a stream.
        videoBuffer.streaming = false;
    }

    @Override
    public final void flushData(MetricsRecorder recorder) {
        recorder.setAttribute("dashCameraPlayer.extractor", streamingController.getExtractorName());
        this.videoBuffer.flushData(recorder);
    }

    @Override
    public final void stopStreamingDecodedFrames() {
        // Delegates to stopPreview; an interrupt during shutdown is not passed on to the caller.
        try {
            stopPreview();
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public final void stopPreview() throws InterruptedException {
        long startTime = SystemUtil.getAdjustedTime();
        MetricsRecorder recorder = attributes;
        if (recorder != null) {
            // The stream attribute is read before stop is called on the streamer.
            recorder.setAttribute(streamingController.getStreamAttribute());
        }
        streamingController.stop();
        this.previewStreamer.stop(true);
        videoBuffer.reportStatus();
        new StringBuilder("stopPreview: stopped, took:").append(SystemUtil.getAdjustedTime() - startTime);
    }

    @Override
    public final int getRecorderFrameRate() {
        return 12;
    }
}
