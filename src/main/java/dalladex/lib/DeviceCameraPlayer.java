/*
 * Turns raw camera frames into encoded video. The raw player calls onPreviewFrame, which numbers
 * each frame and sends it to three places: a recording pool feeding an H.264 or H.265 encoder that
 * writes encodedBuffer, an optional live pool feeding a separate H.264 encoder whose output
 * VideoStreamers write to output streams, and a decoded-frame listener. setUp must run first; the
 * watchdog may ask restartRawCameraPlayer for a fresh raw player, and stopPreview tears everything
 * down.
 */
package dalladex.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

class DeviceCameraPlayer extends CameraPlayerBase implements CameraPlayer, CameraMonitorCallback,
		VideoStreamer.StreamListener {

	protected final Context context;
	protected final String cameraId;

	FramePool                frameQueue;
	protected YUVEncoder      encoder;
	YuvEncoderInputGenerator  encodingBuffer;
	FrameRingBuffer2          encodedBuffer;
	/**
	 * onPreviewFrame reads this once into a local, so the null check and the offer see the same
	 * pool even if stopLiveStreaming clears the field in between.
	 */
	@Nullable volatile
	FramePool                liveFrameQueue;
	YUVEncoder                liveEncoder;
	YuvEncoderInputGenerator  liveEncodingBuffer;
	FrameRingBuffer2          liveEncodedBuffer;

	@Nullable
	private MotionSensorListener   decodedFrameStreamer;
	@Nullable
	volatile  CameraEventListener  decodedFrameListener;
	protected String               logTag;
	YuvEncoderInputGenerator.YuvFormat pixelFormat;
	private CameraMonitor watchdog;
	protected RawCameraPlayer rawCameraPlayer;
	/**
	 * Frames are numbered from 1 by framesReceived; framesAddedToEncoder counts only frames the
	 * recording pool accepted, so the gap is the number refused.
	 */
	int framesReceived;
	int framesAddedToEncoder;
	int rawCameraPlayerCount = 0;
	int frameRate = 10;
	int bitrate = 2500000;
	/**
	 * Stays -1 until setUp or createPreviewStreamingBuffers sets it, and is only read when a raw
	 * player is constructed.
	 */
	int frameDelay = -1;
	private List<VideoStreamer> streams = new ArrayList<>();

	DeviceCameraPlayer(SdkInstance sdk, String cameraId, LocationTracker settings) {
		super(settings);
		context = sdk.getContext();
		this.cameraId = cameraId;
		logTag = "RoadCamera";
		pixelFormat = YuvEncoderInputGenerator.YuvFormat.NV21;
	}

	/**
	 * Order matters: the buffer and pool must exist before createEncoder wires them in. frameDelay
	 * (15 plus the pool capacity) must be set before the raw player is built with it, and the
	 * watchdog comes last because it takes the current raw player.
	 */
	void setUp() {
		encodedBuffer = new FrameRingBuffer2(bitrate);
		frameQueue = new FramePool<>(5, false);
		frameDelay = 15 + frameQueue.capacity();
		createEncoder(0);
		createRawCameraPlayer();
		createWatchdog();
	}

	@Override
	public void startStreamingDecodedFrames(@Nullable MetricsRecorder recorder,
										 @Nullable SensorFusion sensorFusion,
										 int frameRate,
										 @NonNull CameraEventListener listener) {
		// The motion listener is replaced only when sensorFusion is given; with null, the previous
		// one stays registered.
		if(sensorFusion != null) {
			if(decodedFrameStreamer != null) decodedFrameStreamer.unregister();
			decodedFrameStreamer = new MotionSensorListener(sensorFusion, context);
		}
		listener.onStreamingStarted();
		this.decodedFrameListener = listener;
	}

	@Override
	public VideoStreamer startPreviewStreaming(OutputStream outputStream, boolean lowBitrate, VideoStreamer.StreamListener listener) {
		AppLogger.logInfo("DeviceCamPlayer", "startPreviewStreaming", "Starting live preview, lowBitrate=" + lowBitrate);

		// Only one live pipeline exists at a time, so the previous live encoder, the live pool and
		// every stream are stopped first.
		stopLiveStreaming();

		createPreviewStreamingBuffers(10);
		int bitrate = this.bitrate;
		// Low bitrate halves the encoder target, for example 2,500,000 to 1,250,000, while the
		// live buffer is still sized from the full bitrate.
		if(lowBitrate) bitrate/=2;
		createPreviewStreamingEncoder(bitrate);
		// An existing raw player is kept, so the frameDelay just written does not reach it.
		createRawCameraPlayerForPreviewStreamingIfTheyDoNotExist();
		return addStream(outputStream, liveEncodedBuffer, listener);
	}

	@Override
	public FrameRingBuffer getEncodedVideoBuffer() {
		return encodedBuffer;
	}

	@Override
	public CameraPlayer.GetFrameResult getCurrentFrame() throws InterruptedException {
		return encodingBuffer.getCurrentFrame();
	}

	/**
	 * Any existing player is stopped before it is replaced. Each instance gets a distinct name
	 * from the counter, for example rawCameraPlayer.RoadCamera.0 and then .1, and delivers its
	 * frames to onPreviewFrame.
	 */
	synchronized RawCameraPlayer createRawCameraPlayer() {
		if(rawCameraPlayer != null) {
			rawCameraPlayer.stop();
			rawCameraPlayer = null;
		}
		rawCameraPlayer =  new RawCameraPlayer(context, cameraId, logTag, frameDelay, this.device, this::onPreviewFrame,  "rawCameraPlayer." + logTag + "." + rawCameraPlayerCount++);
		rawCameraPlayer.startPreviewAsync();
		return rawCameraPlayer;
	}

	final int getPreviewFps() {
		return (SystemUtil.getDeviceProfile().supportsLongExposure() && !PrefsStore.getBoolean(context, "enable_long_exposure")) ? 30 : 10;
	}

	private void createWatchdog() {
		if(watchdog != null) {
			try {
				watchdog.stop();
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
			watchdog = null;
		}
		// The monitor's handler is bound to the calling thread's looper, and the monitor watches
		// whichever raw player is current at this moment.
		watchdog = new CameraMonitor(context, rawCameraPlayer, new Handler(Looper.myLooper()),
				this);
	}

	/**
	 * codecType 1 selects H.265 and any other value selects H.264. The input generator is rebuilt
	 * over the current frameQueue, and the encoder writes to the current encodedBuffer, so both
	 * must already exist.
	 */
	protected void createEncoder(int codecType) {
		if(encoder != null) {
			try {
				encoder.stop();
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
			encoder = null;
		}

		encodingBuffer = new YuvEncoderInputGenerator(context, pixelFormat, frameRate,
				bitrate, frameQueue);
		if(codecType == 1) {
			encoder = new YuvToH265Encoder(context, encodingBuffer, encodedBuffer);
		} else {
			encoder = new YuvToH264Encoder(context, encodingBuffer, encodedBuffer);
		}
	}

	protected void createPreviewStreamingBuffers(int previewFrameDelay) {
		liveEncodedBuffer = new FrameRingBuffer2(bitrate);
		liveFrameQueue = new FramePool<>(5, false);
		frameDelay = previewFrameDelay + liveFrameQueue.capacity();
	}

	protected void createPreviewStreamingEncoder(int bitrate) {
		liveEncodingBuffer = new YuvEncoderInputGenerator(context, pixelFormat, frameRate,
				bitrate, liveFrameQueue);
		liveEncoder = new YuvToH264Encoder(context, liveEncodingBuffer, liveEncodedBuffer);
	}

	protected void createRawCameraPlayerForPreviewStreamingIfTheyDoNotExist() {
		if(rawCameraPlayer != null) {
			return;
		}
		createRawCameraPlayer();
		createWatchdog();
	}

	@Override
	public RawCameraPlayer restartRawCameraPlayer(CameraMonitor monitor) {
		// A request from a monitor that is no longer current, including any request after
		// stopPreview nulls the watchdog, gets null and starts nothing.
		if(watchdog != monitor) {
			return null;
		}
		return createRawCameraPlayer();
	}

	@Override
	public void onCameraNotWorking(CameraMonitor monitor) {
		CameraEventListener listener = decodedFrameListener;
		if(listener != null) {
			listener.onCameraNotWorking();
		}
	}

	public VideoStreamer addStream(OutputStream outputStream, FrameRingBuffer2 frameBuffer,
								   VideoStreamer.StreamListener listener) {
		// When the caller gives no listener, this player listens itself and the streamer is told
		// not to forward events; onFinish then stops and removes the streamer.
		boolean receiveListenerEvent = true;
		if(listener == null) {
			listener = this;
			receiveListenerEvent = false;
		}
		VideoStreamer streamer = new VideoStreamer(frameBuffer, outputStream, receiveListenerEvent,
				listener);
		streams.add(streamer);
		return streamer;
	}

	@Override
	public void stopStream(@NonNull VideoStreamer streamer) {
		try {
			streamer.stop();
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
		streams.remove(streamer);
	}

	protected void onPreviewFrame(RawFrame frame, RawCameraPlayer source) {
		++framesReceived;
		frame.info.frameNum = framesReceived;
		if(frameQueue != null) {
			if(frameQueue.offer(frame)) ++framesAddedToEncoder;
		}
		FramePool liveQueue = liveFrameQueue;
		if(liveQueue != null) {
			liveQueue.offer(frame);
		}
		CameraEventListener listener = decodedFrameListener;
		if(listener != null) {
			listener.onFrameDecoded(frame);
		}
	}

	@Override
	public void flushData(MetricsRecorder recorder) {
		if(encodingBuffer != null) encodingBuffer.flushData(recorder);
		if(liveEncodingBuffer != null) liveEncodingBuffer.flushData(recorder);
		if(rawCameraPlayer != null) rawCameraPlayer.flushData(recorder);
		recorder.setAttribute("deviceCameraPlayer.framesAddedToEncoder", framesAddedToEncoder);
	}

	/**
	 * The live input generator and buffer stay referenced, so flushData still reports from the
	 * last live session; interrupts while stopping are ignored.
	 */
	void stopLiveStreaming() {
		if(liveEncoder != null) {
			try {
				liveEncoder.stop();
			} catch(InterruptedException e) {}
			liveEncoder = null;
		}
		FramePool liveQueue = liveFrameQueue;
		if(liveQueue != null) liveQueue.close();
		liveFrameQueue = null;
		for(VideoStreamer streamer: streams) {
			try {
				streamer.stop();
			} catch (InterruptedException e) {
			}
		}
		streams.clear();
	}

	@Override
	public void stopStreamingDecodedFrames() {
		decodedFrameListener = null;
		if(decodedFrameStreamer != null) {
			decodedFrameStreamer.unregister();
			decodedFrameStreamer = null;
		}
	}

	@Override
	public void stopPreview() {
		stopLiveStreaming();
		stopStreamingDecodedFrames();
		if(encoder != null) {
			try {
				encoder.stop();
			} catch(InterruptedException e) {}
			encoder = null;
		}
		frameQueue = null;
		encodedBuffer = null;
		// The watchdog is cleared before the raw player is stopped, and once it is null,
		// restartRawCameraPlayer refuses every monitor.
		if(watchdog != null) {
			try {
				watchdog.stop();
			} catch(InterruptedException e) {}
			watchdog = null;
		}
		if(rawCameraPlayer != null) {
			rawCameraPlayer.stop();
			rawCameraPlayer = null;
		}
	}

	@Override
	public int getRecorderFrameRate() {
		return 10;
	}

	@Override
	public void onStart(VideoStreamer streamer) {

	}

	@Override
	public void onFinish(VideoStreamer streamer) {
		try {
			streamer.stop();
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
		streams.remove(streamer);
	}
}
