/*
 * Road-facing camera player that builds a Camera API raw player and YUV-to-H.264/H.265 encoders
 * for the DeviceCameraPlayer pipeline. The raw player receives two callbacks: onPreviewFrame
 * passes the frame to onPreviewFrameWithOutDataIntoEncBuffer, and forwardPreviewFrame numbers it
 * and passes it to onRoadFacing1080pPreviewFrameToEncoder. Each create method first stops and
 * drops any existing instance, so a repeat call replaces that instance instead of adding another.
 */
package dalladex.lib;

class CroppedRoadCamera extends DeviceCameraPlayer implements CameraPipelineHooks {
    private int frameCount;

    CroppedRoadCamera(SdkInstance sdkInstance, String cameraid, LocationTracker locationTracker) {
        super(sdkInstance, cameraid, locationTracker);
        logTag = "CroppedRoadCamera";
    }

    @Override
    RawCameraPlayer createRawCameraPlayer() {
        if (rawCameraPlayer != null) {
            rawCameraPlayer.stop();
            rawCameraPlayer = null;
        }

        // The counter is post-incremented, so a count of 0 names this player
        // "roadCameraPlayer.CroppedRoadCamera.0" and the next one ".1".
        rawCameraPlayer = new CameraApiPlayer(context, cameraId, logTag, frameDelay, device,
                this::onPreviewFrame,
                this::forwardPreviewFrame, frameRate, "roadCameraPlayer." + logTag + "." + rawCameraPlayerCount++);
        rawCameraPlayer.startPreviewAsync();
        return rawCameraPlayer;
    }

    void forwardPreviewFrame(RawFrame rawFrame, RawCameraPlayer player) {
        // The count is raised before forwarding, so the first forwarded frame carries number 1,
        // and this class never resets it.
        frameCount++;
        onRoadFacing1080pPreviewFrameToEncoder(this, rawFrame, frameCount);
    }

    @Override
    protected void onPreviewFrame(RawFrame rawFrame, RawCameraPlayer player) {
        onPreviewFrameWithOutDataIntoEncBuffer(this, rawFrame);
    }

    /**
     * Creates the input generator and the encoder for the given video codec.
     * @param videoCodec
     */
    @Override
    protected void createEncoder(int videoCodec) {
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            encoder = null;
        }
        encodingBuffer = new ConvertingInputGenerator(context, pixelFormat, frameRate, bitrate, frameQueue);
        // Only the value 1 selects H.265; 0 and any other value fall back to H.264.
        if (videoCodec == 1) {
            encoder = new YuvToH265Encoder(context, encodingBuffer, encodedBuffer);
        } else {
            encoder = new YuvToH264Encoder(context, encodingBuffer, encodedBuffer);
        }
    }

    @Override
    protected void createPreviewStreamingEncoder(int bitrate) {
        if (liveEncoder != null) {
            try {
                liveEncoder.stop();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            liveEncoder = null;
        }
        // The live path always uses H.264, with its own frame queue and output buffer, whatever
        // codec the recording encoder uses.
        liveEncodingBuffer = new ConvertingInputGenerator(context, pixelFormat, frameRate, bitrate, liveFrameQueue);
        liveEncoder = new YuvToH264Encoder(context, liveEncodingBuffer, liveEncodedBuffer);
    }
}
