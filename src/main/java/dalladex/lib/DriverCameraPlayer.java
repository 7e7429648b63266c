/*
 * Runs two cameras side by side. The inherited player drives the first camera through a
 * CameraApiPlayer, and this class owns a RawCameraPlayer for the camera given as backCameraId.
 * Frames arrive through onRoadFrame and onDriverFrame, which count them and pass them to the
 * shared CameraPipelineHooks helpers together with the encode and preview pools. A CameraMonitor
 * watches the second player and calls restartRawCameraPlayer to rebuild it. A second id of "-1"
 * disables the second player, and stopPreview stops the monitor before the player it watches.
 */
package dalladex.lib;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

final class DriverCameraPlayer extends DeviceCameraPlayer implements CameraPipelineHooks {

    /**
     * Rebuilt after each new raw player from setUp or the preview path; restartRawCameraPlayer
     * compares against it by identity.
     */
    private CameraMonitor      previewStreamer;
    /**
     * Decimal camera id; "-1" makes setUp and the preview path skip the second player, and
     * non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    private String             cameraId4;
    private String playerName;
    /**
     * Appended to each raw player's tag and incremented per build, e.g.
     * rawCameraPlayer.DriverCamera.0 then .1.
     */
    private        int                       rawPlayerCount        = 0;
    private        int                       roadFrameCount;
    private        int                       driverFrameCount;
    private        RawCameraPlayer           rawPlayer;
    /**
     * Four-slot pool handed both to the second camera's frame hook and to the encoder; its
     * capacity also sets the raw player's buffer count.
     */
    private        FramePool<RawFrame>       encodeBuffers;
    /**
     * Exists only between createPreviewStreamingBuffers and stopLiveStreaming; volatile so a clear
     * on one thread is seen by readers on others.
     */
    @Nullable
    private volatile FramePool<RawFrame>     previewBuffers;

    DriverCameraPlayer(SdkInstance sdkInstance, String frontCameraId, String backCameraId, LocationTracker locationTracker) {
        super(sdkInstance, frontCameraId, locationTracker);
        cameraId4 = backCameraId;

        playerName =  "DriverCamera";
        encodeBuffers = new FramePool<RawFrame>(4, true);
    }

    @Override
    final void setUp() {
        super.setUp();

        int backCameraIdInt = Integer.parseInt(cameraId4);
        if(backCameraIdInt == -1) return;

        recreateRawPlayer();

        createWatchdog();
    }

    private void createWatchdog(){
        if(previewStreamer != null) {
            try {
                previewStreamer.stop();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            previewStreamer = null;
        }

        // Uses the calling thread's looper, so this must run on a thread that has one; with no
        // looper the Handler constructor throws.
        previewStreamer = new CameraMonitor(context, rawPlayer, new Handler(Looper.myLooper()),DriverCameraPlayer.this);
    }

    @Override
    protected final void createPreviewStreamingBuffers(int adjustedPreviewFps) {
        super.createPreviewStreamingBuffers(adjustedPreviewFps);
        previewBuffers = new FramePool<RawFrame>(4,true);
        // Each call adds the pool capacity (4) to frameDelay again; createRawCameraPlayer reads
        // frameDelay only when it next builds the first player.
        frameDelay+= previewBuffers.capacity();
    }

    @Override
    protected final void createRawCameraPlayerForPreviewStreamingIfTheyDoNotExist(){
        super.createRawCameraPlayerForPreviewStreamingIfTheyDoNotExist();

        int backCameraIdInt = Integer.parseInt(cameraId4);
        // Builds the second player only when an id is set and none is running, so repeated preview
        // starts reuse the existing player.
        if(backCameraIdInt == -1 || rawPlayer != null) return;

        recreateRawPlayer();

        createWatchdog();
    }

    private RawCameraPlayer recreateRawPlayer(){
        // The old player is stopped before the new one is created and started.
        if (rawPlayer != null) {
            rawPlayer.stop();
            rawPlayer = null;
        }
        rawPlayer = new RawCameraPlayer(context, cameraId4, playerName, encodeBuffers.capacity(), device,
                    (frame, player1) -> DriverCameraPlayer.this.onDriverFrame(frame, player1), "rawCameraPlayer."+ playerName +"." + rawPlayerCount++);
        rawPlayer.startPreviewAsync();
        return rawPlayer;
    }

    @Override
    public final RawCameraPlayer restartRawCameraPlayer(CameraMonitor monitor) {
        // Only the monitor created here gets a fresh second player; any other monitor is passed to
        // the base class.
        if(previewStreamer == monitor) {
            return recreateRawPlayer();
        }

        return super.restartRawCameraPlayer(monitor);
    }

    @Override
    final RawCameraPlayer createRawCameraPlayer() {
        if (rawCameraPlayer != null) {
            rawCameraPlayer.stop();
            rawCameraPlayer = null;
        }
        // Preview frames go to onPreviewFrame and encoder frames to onRoadFrame; frameDelay
        // already includes any preview pool capacity added earlier.
        rawCameraPlayer = new CameraApiPlayer(context, cameraId, logTag, frameDelay, device,
                DriverCameraPlayer.this::onPreviewFrame, (frame,player) -> DriverCameraPlayer.this.onRoadFrame(frame,player) ,frameRate, "roadCameraPlayer." + logTag + "." + rawCameraPlayerCount++);
        rawCameraPlayer.startPreviewAsync();
        return rawCameraPlayer;
    }

    @Override
    protected final void createEncoder(int width) {
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (InterruptedException ignored) {
                ignored.printStackTrace();
            }
            encoder = null;
        }
        // The encoder receives the same encodeBuffers that onDriverFrame fills, which ties the
        // second camera's frames to this encoder.
        createEncoderForDualCamera(this, encodeBuffers, width);
    }

    @Override
    protected final void createPreviewStreamingEncoder(int width) {
        if (liveEncoder != null) {
            try {
                liveEncoder.stop();
            } catch (InterruptedException ignored) {
                ignored.printStackTrace();
            }
            liveEncoder = null;
        }

        // previewBuffers is null here if createPreviewStreamingBuffers has not run.
        createPreviewEncoderForDualCamera(this,previewBuffers,width);
    }

    @Override
    protected final void onPreviewFrame(final RawFrame frame, final RawCameraPlayer player) {
        onPreviewFrameWithOutDataIntoEncBuffer(this, frame);
    }

    private void onRoadFrame(final RawFrame frame, final RawCameraPlayer player) {
        // Counts every first-camera encoder frame since construction and is never reset.
        roadFrameCount++;
        onRoadFacing1080pPreviewFrameToEncoder(this, frame, roadFrameCount);
    }

    private void onDriverFrame(final RawFrame frame, final RawCameraPlayer player) {

        driverFrameCount++;
        // previewBuffers is passed as read at this moment and may be null once live streaming has
        // stopped.
        onFrontCameraPreviewDualCam(frame, driverFrameCount,encodeBuffers,previewBuffers);
    }

    @Override
    public final void flushData(MetricsRecorder recorder) {
        super.flushData(recorder);

        // The second player's data goes into the same recorder after the base player's.
        if (rawPlayer != null) {
            rawPlayer.flushData(recorder);
        }
    }

    @Override
    final void stopLiveStreaming() {
        super.stopLiveStreaming();

        // Reads the volatile field once, so the null check and close act on the same pool.
        FramePool pool = previewBuffers;
        if(pool != null){
            pool.close();
        }

        previewBuffers = null;
    }

    @Override
    public final void stopPreview() {
        super.stopPreview();

        // An interrupt while stopping the monitor is swallowed, and the field is cleared anyway.
        if(previewStreamer != null) {
            try {
                previewStreamer.stop();
            } catch (InterruptedException ignored) {

            }
            previewStreamer = null;
        }

        if (rawPlayer != null) {
            rawPlayer.stop();
            rawPlayer = null;
        }
    }
}
