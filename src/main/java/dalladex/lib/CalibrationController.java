/*
 * Runs a calibration preview by pairing a camera stream with a decoder that share one packet
 * buffer. startCalibration builds a fresh buffer, hands it to the streamer, attaches a decoder
 * that reads the same buffer and draws into the given surface, then logs a calibrationStarted
 * event. stopPreview takes these down in the opposite order.
 */
package dalladex.lib;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

/**
 * Registers itself as the decoder's listener, but its decoded-frame and format-change callbacks do
 * nothing here.
 */
final class CalibrationController implements FrameDecodeListener, CalibrationPreview {
    private Context appContext;
    private WifiStreamDecoder calibrationPreview;
    private CircularPacketBuffer calibrationSession;
    private CameraStreamer sessionManager;

    CalibrationController(Context context, CameraStreamer controller) {
        appContext = context;
        sessionManager = controller;
    }

    @Override
    public final void startCalibration(SurfaceView preview) {
        calibrationSession = new CircularPacketBuffer(appContext, null, true, null, null);
        CircularPacketBuffer circularPacketBuffer = calibrationSession;
        sessionManager.startStreaming(circularPacketBuffer, null);
        calibrationPreview = new WifiStreamDecoder(appContext, circularPacketBuffer, this, preview, null);
        Context context = appContext;
        EventReporter.insertEvent(context, new Event.EventBuilder(context, "calibrationStarted"));
    }

    @Override
    public final void onFrameDecoded(ByteBuffer mediaBuffer, MediaCodec.BufferInfo codecBuffer, NalUnit nalUnit) {
    }

    @Override
    public final void stopPreview() throws InterruptedException {
        // Must follow startCalibration, the only place these fields are set; streaming stops
        // before the decoder, and the buffer reports its status last.
        sessionManager.stopStreaming();
        calibrationPreview.stop(true);
        calibrationSession.reportStatus();
    }

    @Override
    public final void onOutputFormatChanged(MediaFormat mediaFormat) {
    }

}
