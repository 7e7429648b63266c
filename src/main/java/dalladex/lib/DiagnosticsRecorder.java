/*
 * The constructor names and opens a log file and an .h264 stream file in the external directory,
 * then posts startDiagnostics. That method attaches a packet buffer, with this object as its sink,
 * to the camera controller made in awaitDisconnect and starts a preview decoder. Stream bytes
 * arrive through addStream until just over 1 MiB has been written, and log lines arrive through
 * addLog. Closing either file registers it with the file database for upload, and stopRecorder
 * closes both and shuts the controllers down.
 */
package dalladex.lib;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.SurfaceView;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;

/*
 * Writes a diagnostics log and the raw camera stream to files that are queued for upload.
 */

final class DiagnosticsRecorder extends RideCameraDevice implements FrameDecodeListener, DiagnosticsSink {

    private WifiStreamDecoder previewStreamController;
    private boolean logClosed = false;
    private boolean streamClosed = false;
    @Nullable
    private SurfaceView previewView;
    private LMFileDAO fileDao;
    private final File logFile;
    private final File streamFile;
    @Nullable private FileWriter logWriter;
    @Nullable private FileOutputStream streamOutput;
    private long streamedBytes = 0;
    private CircularPacketBuffer streamRecorder;

    DiagnosticsRecorder(SdkInstance sdk, @Nullable CameraParams cameraParams,
                        @Nullable SurfaceView previewView) {
        super(sdk, cameraParams);
        this.previewView = previewView;
        fileDao = AppDatabase.getLMFileDao(this.context);

        // Each name reads the elapsed-nanosecond clock and the compact time separately, so the log
        // name and the stream name need not share a prefix.
        String logName = "diagnostics_" + SystemUtil.getElapsedNanos() + "_" + TimeFormats.nowCompact() + ".txt";
        final String streamName = "diagnostics_" + SystemUtil.getElapsedNanos() + "_" +  TimeFormats.nowCompact() + ".h264";
        logFile =  new File(SystemUtil.getExternalDir(context) + File.separator + logName);
        streamFile = new File(SystemUtil.getExternalDir(context) + File.separator +  streamName);
        final EventCallBack eventCallBack = new EventCallBack() {
            @Override
            public void reportEvent(int code) {
                EventReporter.reportEvent(code);
            }

            @Override
            public void insertEvent(String event) {
                EventReporter.insertEvent(context, event);
            }
        };
        // If either open fails, its field stays null and the matching addStream or addLog does
        // nothing.
        try {
            streamOutput = new FileOutputStream(streamFile);
            logWriter = new FileWriter(logFile);
        } catch(IOException e) {
            e.printStackTrace();
        }
        SampleQueue.post(this::startDiagnostics);
    }

    @Override
    void awaitDisconnect() {
        cameraController = new CameraStreamer(context, cameraParams, this, true);
        cameraController.setFrameListener(this);
    }

    private void startDiagnostics() {
        streamRecorder = new CircularPacketBuffer(context, null, true, null, null);
        streamRecorder.setStreamSink(this);
        cameraController.attachStreamRecorder(streamRecorder, null);
        previewStreamController = new WifiStreamDecoder(context, streamRecorder, this, previewView, null);
        EventReporter.insertEvent(context,
                new Event.EventBuilder(context, "DiagnosticsStarted")
                .addAttribute("logFile", logFile.getName())
                .addAttribute("streamFile", streamFile.getName()));
    }

    @Override
    public void addStream(byte[] inputData, int i, int inputLength) {
        if(streamOutput == null) return;
        try {
            streamOutput.write(inputData, i, inputLength);
            streamedBytes += inputLength;
            // Reports kibibytes left before the 1 MiB cap: after 524,288 bytes, (1,048,576 -
            // 524,288) / 1024 = 512, and the value is clamped at 0 once past the cap.
            int timeLeft = (1024*1024 - (int)streamedBytes)/1024;
            timeLeft = Math.max(timeLeft, 0);
            EventReporter.reportEvent(new Callback.DiagnosticsStreamingEvent(timeLeft));
        } catch(IOException e) {
            e.printStackTrace();
        }
        // The chunk that crosses the cap is already written, so the file can exceed 1 MiB by up to
        // one chunk before it is closed.
        if(streamedBytes > 1024*1024) {
            stopStreamRecording();
        }
    }

    @Override
    public void addLog(String string) {
        if(logWriter != null) {
            try {
                // Each line is the ISO timestamp, a comma and a space, the text, and a newline.
                logWriter.write(TimeFormats.nowIso() + ", " + string + '\n');
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFrameDecoded(ByteBuffer frame, MediaCodec.BufferInfo info, NalUnit frameNal) {

    }

    @Override
    public void onOutputFormatChanged(MediaFormat format) {

    }

    @Override
    public void closeDiagnosticsLog(int code) {
        // This guard makes closing idempotent, so the -100 from stopRecorder after an earlier
        // close neither registers the file again nor sends a second end event.
        if(logClosed) return;
        if(logWriter != null) try {
            logWriter.flush();
            logWriter.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
        logClosed = true;

        LMFileInfo fileInfo = new LMFileInfo.Builder(context).setFile(logFile,
                "text/plain", "diagnosticLogs").setUpload(true).build();
        fileDao.insertOrReplaceFileInfo(fileInfo);

        // Codes map to statuses as follows: positive gives 0, -4 to 0 gives 1, -5 to -29 gives 2
        // except -10, which gives 3, and -30 or lower gives 4. For example, stopRecorder's -100
        // gives 4.
        int status = 1;
        if(code > 0) {
            status = 0;
        } else if(code <= -5) {
            if(code > -30) {
                status = code == -10 ? 3 : 2;
            } else {
                status = 4;
            }
        }
        EventReporter.sendDiagnosticsEndEvent(context, status);
    }

    @Override
    public void unableToStartStream() {
        stopStreamRecording();
    }

    private void stopStreamRecording() {
        // Runs at most once, whether triggered by the cap, a failure to start or stopRecorder, and
        // the controller is stopped even if the stream file never opened.
        if(streamClosed) return;
        streamClosed = true;
        if(streamOutput != null) {
            try {
                streamOutput.flush();
                streamOutput.close();
            } catch(Exception e) {
                e.printStackTrace();
            }
            streamOutput = null;
            LMFileInfo fileInfo = new LMFileInfo.Builder(context).setFile(streamFile,
                    "text/plain", "diagnosticLogs").setUpload(true).build();
            fileDao.insertOrReplaceFileInfo(fileInfo);
        }
        cameraController.stop();
        if(streamRecorder != null) {
            streamRecorder.setStreamSink((DiagnosticsSink) null);
        }
    }

    @Override
    void stopRecorder() throws InterruptedException {
        // Order: superclass stop, stream file closed and registered, log closed with -100, then
        // controller shutdown, preview stop and a final status report from the packet buffer.
        super.stopRecorder();
        stopStreamRecording();
        closeDiagnosticsLog(-100);
        cameraController.shutdown();
        previewStreamController.stop(true);
        streamRecorder.reportStatus();
    }
}
