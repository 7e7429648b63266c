/*
 * Dual-camera player built on RoadCameraPlayer. An ImagePlayer drives the first camera, and a
 * Camera2-based raw player, chosen by the device profile, drives the second. Second-camera frames
 * go to the shared hooks with the encode and preview pools, then to an optional
 * DriverCameraListener that startDualCameraStreaming sets and stopStreamingDecodedFrames clears. A
 * CameraMonitor rebuilds the second player through restartRawCameraPlayer. A second id of "-1"
 * leaves encodeBuffers null and skips the second player.
 */
package dalladex.lib;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

final class DualCameraStreamer extends RoadCameraPlayer implements DualCameraPlayer, CameraPipelineHooks{

    private CameraMonitor      previewStreamer;
    private String             cameraId3;
    private        String                    playerName;
    private        int                       rawPlayerCount        = 0;
    private        int                       roadFrameCount;
    private        int                       driverFrameCount;
    private        RawCameraPlayer           rawPlayer;
    /**
     * Null when the second id is "-1"; the low-light branch of recreateRawPlayer reads its
     * capacity, which works because that method runs only after the id check.
     */
    private        FramePool                 encodeBuffers;
    @Nullable
    private volatile FramePool               previewBuffers;
    /**
     * Set and cleared by the streaming calls and read once per frame in onDriverFrame; volatile
     * makes those writes visible there.
     */
    @Nullable
    private volatile RideMonitor.DriverCameraListener driverFrameListener;

    DualCameraStreamer(SdkInstance sdkInstance, String frontCameraId, String backCameraId, LocationTracker locationTracker) {
        super(sdkInstance, frontCameraId, locationTracker);
        cameraId3 = backCameraId;

        playerName =  "DriverCamera2";

        // No pool is made without a second camera, matching the -1 checks in setUp and the preview
        // path.
        if(Integer.parseInt(cameraId3) != -1){
            encodeBuffers = new FramePool(4, true);
        }

        pixelFormat = YuvEncoderInputGenerator.YuvFormat.YUV420SemiPlanar;
    }

    @Override
    final void setUp() {
        super.setUp();

        int backCameraIdInt = Integer.parseInt(cameraId3);
        if(backCameraIdInt == -1) return;

        recreateRawPlayer();

        createWatchdog();
    }

    @Override
    public final void startDualCameraStreaming(@Nullable MetricsRecorder recorder,
                                               @Nullable SensorFusion sensorFusion,
                                               int dataRate, RideMonitor.DriverCameraListener listener){
        // The listener is stored before streaming starts and stays until
        // stopStreamingDecodedFrames.
        driverFrameListener = listener;
        startStreamingDecodedFrames(recorder, sensorFusion, dataRate, listener);
    }

    @Override
    protected final void createPreviewStreamingBuffers(int adjustedPreviewFps) {
        super.createPreviewStreamingBuffers(adjustedPreviewFps);
        // Unlike DriverCameraPlayer, this does not add the pool capacity to frameDelay.
        previewBuffers = new FramePool(4,true);
    }

    @Override
    protected final void createPreviewStreamingEncoder(int previewWidth) {
        if (liveEncoder != null) {
            try {
                liveEncoder.stop();
            } catch (InterruptedException ignored) {
                ignored.printStackTrace();
            }
            liveEncoder = null;
        }

        createPreviewEncoderForDualCamera(this,previewBuffers,previewWidth);
    }

    @Override
    protected final void createRawCameraPlayerForPreviewStreamingIfTheyDoNotExist(){
        super.createRawCameraPlayerForPreviewStreamingIfTheyDoNotExist();

        int backCameraIdInt = Integer.parseInt(cameraId3);
        if(backCameraIdInt == -1 || rawPlayer != null) return;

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

        // Needs a looper on the calling thread; without one the Handler constructor throws.
        previewStreamer = new CameraMonitor(context, rawPlayer, new Handler(Looper.myLooper()),DualCameraStreamer.this);
    }

    private RawCameraPlayer recreateRawPlayer(){
        if (rawPlayer != null) {
            rawPlayer.stop();
            rawPlayer = null;
        }

        // Low-light profiles get a LowResCamera2Player sized by the encode pool's capacity (4);
        // others get a RawCamera2Player with a fixed 14. Both run at 30 fps on stabilized profiles
        // and 10 otherwise.
        if(SystemUtil.getDeviceProfile().isLowLight()){
            rawPlayer = new LowResCamera2Player(context, cameraId3, playerName, encodeBuffers.capacity(), device,
                    (frame, player1) -> DualCameraStreamer.this.onDriverFrame(frame, player1), "rawCameraPlayer."+ playerName +"." + rawPlayerCount++, getFramesPerSecond());
        }
        else {
            rawPlayer = new RawCamera2Player(context, cameraId3, playerName, 14, device,
                    (frame, player1) -> DualCameraStreamer.this.onDriverFrame(frame, player1), "rawCameraPlayer."+ playerName +"." + rawPlayerCount++, getFramesPerSecond());
        }

        rawPlayer.startPreviewAsync();
        return rawPlayer;
    }

    @Override
    public final RawCameraPlayer restartRawCameraPlayer(CameraMonitor monitor) {
        // Only this class's monitor gets a new second player; any other monitor goes to the base
        // class.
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
        // Besides frameDelay and frameRate from the base class, this player also gets the preview
        // fps.
        rawCameraPlayer = new ImagePlayer(context, cameraId, logTag, frameDelay, device,
                DualCameraStreamer.this::onPreviewFrame, (frame,player) -> DualCameraStreamer.this.onRoadFrame(frame,player) ,frameRate, "rawCameraPlayer." + logTag + "." + rawCameraPlayerCount++, getPreviewFps());
        rawCameraPlayer.startPreviewAsync();
        return rawCameraPlayer;
    }

    private static int getFramesPerSecond() {
        // 30 when the profile is stabilized, else 10.
        return SystemUtil.getDeviceProfile().isStabilized() ? 30 : 10;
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
        // encodeBuffers is passed as is, including null when there is no second camera.
        createEncoderForDualCamera(this, encodeBuffers,width);
    }

    @Override
    protected final void onPreviewFrame(final RawFrame frame, final RawCameraPlayer player) {
        onPreviewFrameWithOutDataIntoEncBuffer(this, frame);
    }

    private void onRoadFrame(final RawFrame frame, final RawCameraPlayer player) {
        roadFrameCount++;
        onRoadFacing1080pPreviewFrameToEncoder(this, frame, roadFrameCount);
    }

    private void onDriverFrame(final RawFrame frame, final RawCameraPlayer player) {

        driverFrameCount++;
        // The pools get the frame first; the listener is read once into a local, so a clear during
        // the check cannot null it before the call.
        onFrontCameraPreviewDualCam(frame, driverFrameCount,encodeBuffers,previewBuffers);
        RideMonitor.DriverCameraListener listener = driverFrameListener;
        if(listener != null){
            listener.onDriverCameraFramePreview(frame);
        }
    }

    @Override
    public final void flushData(MetricsRecorder recorder) {
        super.flushData(recorder);

        if (rawPlayer != null) {
            rawPlayer.flushData(recorder);
        }
    }

    @Override
    public final void stopStreamingDecodedFrames() {
        // Clearing after the base stop means later driver frames no longer reach the listener.
        super.stopStreamingDecodedFrames();
        driverFrameListener = null;
    }

    @Override
    public final void stopLiveStreaming() {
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

        // The monitor is stopped before the player it watches; an interrupt here is swallowed and
        // the field is still cleared.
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
