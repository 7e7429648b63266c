/*
 * Plays recorded files as if they were live cameras. A VideoFrameProcessor decodes videoUri, with
 * optional CSV data from audioUri and locations read from videoUris, and calls back with
 * road-facing and driver-facing frames. Each decoded frame goes to the caller's listener and into
 * a 10-frame pool that feeds a YUV frame source, which YuvToH264Encoder compresses into
 * encodedBuffer. Preview streams read that shared buffer and are tracked in previewStreams until
 * they are stopped.
 */
package dalladex.lib;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

final class FileCameraPlayer extends CameraPlayerBase
        implements DualCameraPlayer, VideoFrameProcessor.FrameListener, StreamingListener, VideoStreamer.StreamListener {

    private Context context;
    private CameraEventListener frameCallback;
    private FileCameraParams cameraParams;

    private YuvEncoderInputGenerator frameSource;
    private FramePool roadFrameBuffer;
    private FramePool driverFrameBuffer;

    /* Encoder instance that receives frames from roadFrameBuffer pool */
    private YUVEncoder encoder;
    /**
     * The same value is given to the frame source and to the encoded buffer's constructor.
     */
    private int bitrate = 2500000;
    private FrameRingBuffer2 encodedBuffer;
    private VideoFrameProcessor streamer;
    private RideMonitor.DriverCameraListener driverCallback;

    /**
     * VideoStreamer objects that can be in any running/stopped state.
     */
    private List<VideoStreamer> previewStreams = new ArrayList<>();
    /**
     * Copied from FileCameraParams in the constructor: videoUri, insUri and accUri respectively.
     */
    private Uri videoUri, fileUri, audioUri;
    private List<Uri> videoUris;

    FileCameraPlayer(Context context, FileCameraParams cameraParams, LocationTracker locationTracker) {
        super(locationTracker);
        this.context = context;
        this.cameraParams = cameraParams;
        this.videoUri = cameraParams.videoUri;
        this.fileUri = cameraParams.insUri;
        this.audioUri = cameraParams.accUri;
        this.videoUris = cameraParams.routeUris;

        encodedBuffer = new FrameRingBuffer2(bitrate);
    }

    // extension of CameraPlayerBase
    @Override
    public final void startStreamingDecodedFrames(@Nullable MetricsRecorder sessionRecorder, @Nullable SensorFusion sensorFusion, int cameraOrientation, @NonNull final CameraEventListener frameCallback) {
        // Each optional input stays null when its URI is absent, and the processor is then built
        // with null.
        String accData = null;
        List<LMLocation> locations = null;
        try {
            this.frameCallback = frameCallback;

            if (audioUri != null) {
                CaptureImage captureImage = new CaptureImage(context, audioUri);
                accData = captureImage.convertToCsv();
            }

            if (videoUris != null) {
                LocationLogReader locationLogReader = new LocationLogReader();
                locations = locationLogReader.readLocations(context, videoUris);
            }

            // The processor calls back into this player through onRoadFacingFrameDecoded and
            // onDriverFacingFrameDecoded.
            streamer = new VideoFrameProcessor(context, this, videoUri, fileUri,
                    accData, locations, device, sensorFusion, cameraParams.isCameraTypeTwo());
            int bufferSize = 10;
            roadFrameBuffer = new FramePool(bufferSize, false);

            // For a single camera, frames are fed as YUV420 semi-planar. For camera type two, a
            // second 10-frame pool collects driver frames and SideBySideEncoder takes both pools.
            if (!cameraParams.isCameraTypeTwo()) {
                frameSource = new YuvEncoderInputGenerator(context, YuvEncoderInputGenerator.YuvFormat.YUV420SemiPlanar, bufferSize, bitrate, roadFrameBuffer);
            } else {
                driverFrameBuffer = new FramePool(10, false);
                frameSource = new SideBySideEncoder(context, bufferSize, bitrate, roadFrameBuffer, false, driverFrameBuffer);
            }

            // The encoder pulls from frameSource and writes into encodedBuffer, the same buffer
            // that preview streams read.
            encoder = new YuvToH264Encoder(context, frameSource, encodedBuffer);

            // Decoding starts before the listener is told streaming began. If an earlier step
            // throws IOException, neither happens.
            streamer.start();
            frameCallback.onStreamingStarted();

        } catch (IOException e) {

        }

    }

    @Override
    public final FrameRingBuffer getEncodedVideoBuffer() {
        new StringBuilder("getEncodedVideoBuffer: curBu").append(encodedBuffer);
        return encodedBuffer;
    }

    @Override
    public final int getRecorderFrameRate() {
        // A fixed rate, whatever the source file contains.
        return 10;
    }

    @Override
    public final void onRoadFacingFrameDecoded(YuvFrame frame) {
        // Read once: stopPreview clears both before the decoder has stopped.
        CameraEventListener callback = frameCallback;
        FramePool pool = roadFrameBuffer;
        if (callback != null) callback.onFrameDecoded(frame);
        if (pool != null) pool.offer(frame);
    }

    /**
     * Relies on startDualCameraStreaming having set driverCallback, and on camera type two, the
     * only case in which driverFrameBuffer is created.
     */
    @Override
    public final void onDriverFacingFrameDecoded(YuvFrame frame) {
        driverCallback.onDriverCameraFramePreview(frame);
        driverFrameBuffer.offer(frame);
    }

    @Override @Nullable
    public final CameraPlayer.GetFrameResult getCurrentFrame() throws InterruptedException {
        // Delegates to the frame source built in startStreamingDecodedFrames.
        return frameSource.getCurrentFrame();
    }


    /**
     * The same listener receives road frames as frameCallback and driver frames as driverCallback.
     */
    @Override
    public final void startDualCameraStreaming(@Nullable MetricsRecorder recorder, @Nullable SensorFusion sensorFusion,
                                         int cameraOrientation, RideMonitor.DriverCameraListener driverCallback) {
        this.driverCallback = driverCallback;
        startStreamingDecodedFrames(recorder, sensorFusion, cameraOrientation, driverCallback);
    }

    /**
     *
     * @param listener can be null
     * @return Can't return null. Should be kept by the caller and used for stream cancel
     */
    @Override
    public final VideoStreamer startPreviewStreaming(OutputStream outputStream, final boolean isRecordedVideo,
                                                      VideoStreamer.StreamListener listener) {

        // Without a caller listener the player listens itself, so onFinish removes the stream when
        // it ends. hasListener false tells the streamer that no caller listener was given.
        boolean hasListener = true;
        if (listener == null) {
            hasListener = false;
            listener = this;
        }

        VideoStreamer liveStreamer = new VideoStreamer(encodedBuffer, outputStream, hasListener, listener);
        previewStreams.add(liveStreamer);

        return liveStreamer;
    }

    @Override
    public final void onStart(VideoStreamer videoStreamer) {
        // Intentionally left blank
    }

    @Override
    public final void onStreamingStopped() {
        // Intentionally left blank
    }

    @Override
    public final void onStreamingStarted() {
        // Intentionally left blank
    }

    /**
     * Stops and forgets a stream that finished on its own, with the same steps as stopStream.
     */
    @Override
    public final void onFinish(VideoStreamer videoStreamer) {
        try {
            videoStreamer.stop();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        previewStreams.remove(videoStreamer);

    }

    @Override
    public final void stopStream(VideoStreamer videoStreamer) {
        try {
            videoStreamer.stop();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        previewStreams.remove(videoStreamer);
    }

    /**
     * Order of teardown: stop and release the encoder, clear the pool and callback, then stop
     * decoding. Entries in previewStreams are left for stopStream.
     */
    @Override
    public final void stopPreview() throws InterruptedException {
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            encoder = null;
        }
        roadFrameBuffer = null;
        frameCallback = null;

        if (streamer != null) {
            streamer.stopDecoding();
        }

        streamer = null;
    }

    @Override
    public final void stopStreamingDecodedFrames() {
        try {
            stopPreview();
        } catch (InterruptedException e) {
        }
    }

    @Override
    public final void stopLiveStreaming() {

    }

    @Override
    public final void flushData(MetricsRecorder recorder) {
    }
}
