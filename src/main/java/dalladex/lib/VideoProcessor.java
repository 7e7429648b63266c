/*
 * Builds an MP4 clip of a requested time range from a trip's recorded stream files, and writes a
 * matching compressed slice of the per-file acceleration data. generateVideo reads the trip, the
 * file list and the codec, and sets size, bitrate and timeout. It then either starts at a given
 * stream file or calls seekStartSample to find the key frame and the acceleration offset for the
 * start time. startProcessing runs one loop on the caller's thread: feedDecoder slices samples
 * from the memory-mapped stream file into a MediaCodec decoder, and drainDecoder converts each
 * decoded frame through EventVideoEncoderInputGenerator. The frame may get a text bar, then goes
 * to the encoder, and drainEncoder hands encoded samples to the MediaMuxer. Acceleration bytes are
 * copied sample by sample into a temp file, which finalizeOutputFile deflates into the requested
 * file name.
 */
package dalladex.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import androidx.annotation.Nullable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private and final; every step runs on the calling thread, and startProcessing checks
 * that thread's interrupt flag after each queued encoder frame.
 */
final class VideoProcessor {
    private static final String VIDEO_MIME_TYPE = "video/avc";
    private static final String VIDEO_MIME_TYPE265 = "video/hevc";
    /**
     * Default timelapse display interval in seconds: drainEncoder adds interval * 1,000,000 µs per
     * encoded sample, so 0.5 plays two captured frames per second.
     */
    private static final double FRAMERATE_FOR_TIMELAPSE_DURATION = 0.5;
    /**
     * Upper clamp for the timelapse display interval taken from the event.
     */
    private static final double MAX_PLAYBACK_TIMELAPSE_SECOND_DURATION = 10.0;
    /**
     * Copies of at most this many bytes reuse scratchBuffer instead of allocating a new array each
     * time.
     */
    private static final int MAX_FRAME_SIZE = 512;
    /**
     * Set as KEY_PROFILE only when codecType is 0 and the device profile reports high-profile
     * support.
     */
    private static final int AVC_PROFILE_HIGH = 0x8;
    /**
     * Switched to the HEVC type when codecType is 1; the decoder and encoder are both created with
     * this type, so the output codec matches the input codec.
     */
    private String mimeType = VIDEO_MIME_TYPE;
    private final Context context;
    private final boolean inscriptionEnabled;
    private Bitmap inscriptionBitmap = null;
    /**
     * Starting value only; the first drawInscription call replaces it with twice the measured text
     * height.
     */
    private int inscriptionHeight = 36;
    private Canvas inscriptionCanvas = null;
    private ByteBuffer inscriptionBuffer = null;
    private Paint textPaint = null;
    /**
     * Set by the first drawInscription call, so text size, bitmap and buffer are sized once from
     * the first inscription and reused for every later frame.
     */
    private boolean inscriptionReady;
    private final SimpleDateFormat dateFormat;
    /**
     * Recorded files of the trip as returned by the DAO; seekStartSample walks them in array order
     * comparing startTs, and nextInputSample moves to the next index.
     */
    private RecordedFileInfo[] files;
    private RandomAccessFile currentFile;
    /**
     * Record reader for the current file's ins index; getRecord(i) returns the i-th record or null
     * past the end, and open() re-targets it at the next file.
     */
    private DeviceCamTransferData transferData;
    /**
     * Index of the file holding the start key frame; -1 after setup makes generateVideo return
     * ERROR_BAD_ARGUMENTS.
     */
    private int matchedFileIndex = -1;
    private EventVideo eventVideo;
    private VideoResult result;
    /**
     * 1 or 2 sources; with 2 and collageMode 0 the decoded input is two 1280-wide pictures side by
     * side.
     */
    private int sourceCount;
    private int frameRate;
    private int collageMode;
    private int inputWidth;
    private int inputHeight;
    private int outputWidth;
    private int outputHeight;
    private int bitrate;
    private ByteBuffer metadataBuffer;
    // Generated output file
    private BufferedOutputStream outputStream;
    /**
     * Record index at which the transfer reader starts decoding; -1 means the start search failed.
     */
    private int startPacketPos = -1;
    /**
     * Byte offset of the next input sample inside mappedInput; advanceInputSample adds each
     * sample's size, and a switch to the next file resets it to 0.
     */
    private int startBytePos = -1;
    /**
     * File currently being fed to the decoder.
     */
    private int fileIndex;
    private MediaMuxer muxer;
    private MediaCodec decoder;
    private MediaCodec encoder;
    private ByteBuffer[] decoderOutputBuffers;
    private ByteBuffer[] encoderOutputBuffers;
    /**
     * Presentation millis of the last fed sample; a later sample with a smaller value ends input.
     */
    private long lastSampleOffset;
    private boolean encoderStarted;
    private long lastSampleTime;
    private boolean noMoreInput;
    /**
     * queuedFrames minus decodedFrames is the number of frames in flight; feeding only happens
     * while this is below maxQueuedFrames.
     */
    private int queuedFrames;
    private int decodedFrames;
    /**
     * Starts at 4 and grows by one for each empty decoder poll after the first 20 consecutive
     * ones.
     */
    private int maxQueuedFrames;
    /**
     * Whole stream file mapped read-only; each sample's bytes are the range startBytePos to
     * startBytePos + size.
     */
    private MappedByteBuffer mappedInput;
    /**
     * Once set, feedDecoder is never called again in this run.
     */
    private boolean eosSent;
    /**
     * Record index of the next sample to feed; it is not reset when nextInputSample opens the next
     * file.
     */
    private int inputIndex;
    /**
     * Record index used to pair each decoded frame with the next video-slice record for the
     * inscription text.
     */
    private int outputIndex;
    /**
     * Consecutive decoder polls that returned nothing; reset only when a frame is delivered.
     */
    private int dequeueRetries;
    /**
     * Set when the decoder emits its end-of-stream buffer; it ends the main loop in
     * startProcessing.
     */
    private boolean outputEos;
    private ByteBuffer[] legacyInputBuffers;
    /**
     * Acceleration file position taken from the last SPS record seen by seekStartSample
     * (temporalId minus layer); currentFile is left positioned here for writeSample.
     */
    private int endOffset = -1;
    private int sampleIndex = -1;
    private ByteBuffer[] encoderInputBuffers;
    /**
     * Assigned when the encoder first reports its output format.
     */
    private int muxerTrack = -1;
    private MediaCodec.BufferInfo decoderBufferInfo;
    /**
     * Decoded frames whose timestamp is not greater than this are dropped.
     */
    private long lastPresentationTime;
    /**
     * Requested end in capture milliseconds; samples captured later stop both the search and the
     * feeding.
     */
    private long endTime;
    private float speedMultiplier = 0f;
    private String extraInscription;
    /**
     * Format for latitude, longitude and an integer speed, with the unit suffix appended in
     * generateVideo.
     */
    private String overlayFormat = "";
    private EventVideoEncoderInputGenerator frameGenerator;
    /**
     * Latest converted frame from frameGenerator; it is reused as encoder input, and
     * queueEncoderInput throws while it is still null.
     */
    private byte[] frame;
    /**
     * Minutes added to each capture time before formatting, because dateFormat itself is fixed to
     * GMT.
     */
    private int timeZoneOffset = 0;
    private int textWidth;
    /**
     * presentationTimeUs of the first input sample; subtracted so that non-timelapse decoder
     * timestamps start near zero.
     */
    private long baseTimestamp;
    private boolean timelapse;
    /**
     * Seconds between kept key frames in timelapse mode; values of 0 or less fall back to 5.
     */
    private int timelapseInterval = 5;
    /**
     * Synthetic decoder input timestamp for timelapse, advanced by 1/frameRate seconds for each
     * kept IDR frame.
     */
    private long timelapseTimestamp = 0;
    /**
     * Muxer timestamp for timelapse output, advanced by the display interval for each encoded
     * sample.
     */
    private long timelapseOutputTime = 0;
    private MediaCodec.BufferInfo encoderBufferInfo = new MediaCodec.BufferInfo();
    private double timelapseDisplayInterval = FRAMERATE_FOR_TIMELAPSE_DURATION;
    private boolean timelapseStarted;
    /**
     * Capture time up to which timelapse samples are skipped; it is set 200 ms short of the last
     * kept IDR time plus the interval.
     */
    private long nextTimelapseTime;
    private int codecType = -1;
    /**
     * Base timeout of 5 minutes; generateVideo scales it by bitrate and clip length.
     */
    private long timeoutMs = 300000L;
    /**
     * Acceleration paths of each stream file opened, in the order they were opened.
     */
    private ArrayList<String> processedFiles = new ArrayList<>();
    /**
     * Start of the acceleration copy: byte offset within the file at startFileIndex;
     * startSampleIndex is the record index it came from.
     */
    private int startOffset = -1;
    private int startSampleIndex = -1;
    private int startFileIndex = -1;
    /**
     * Set when the seek scan meets a sample captured after endTime; it stops the search from
     * trying another file.
     */
    private boolean reachedEnd;
    /**
     * Acceleration bytes copied before the video start; syncAccBytes counts the bytes copied
     * alongside fed samples.
     */
    private int pastAccBytes = 0;
    private int syncAccBytes = 0;
    /**
     * Gates all acceleration output; it stays false when no start was located or the acceleration
     * file is missing.
     */
    private boolean startFound = false;
    /**
     * Set once an SPS record has been fed; from then on, SPS records at the feed point are
     * skipped, and timelapse skipping no longer stops at them.
     */
    private boolean inputEosUnused;
    /**
     * Capture time of the last sample whose acceleration bytes were written; older samples write
     * nothing, while equal times still write.
     */
    private long lastWrittenTime = -1;
    private byte[] scratchBuffer = new byte[MAX_FRAME_SIZE];

    /**
     * Appends "tmp" with no separator, so "trip.acc" becomes "trip.acctmp".
     */
    private static String tempFileName(String fileName) {
        return fileName + "tmp";
    }

    /**
     * Reads the whole temp file into memory, writes it deflated under the final name through
     * SystemUtil.deflateTo, then deletes the temp file. Any IOException is printed and swallowed,
     * so a failure before the delete leaves the temp file in place.
     */
    private static void finalizeOutputFile(String fileName) {
        try {
            String tempName = tempFileName(fileName);
            File f = new File(tempName);
            FileInputStream in = new FileInputStream(f);
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(fileName)));
            int read = 0;
            byte[] inBytes;
            try {
                // The array is sized from available() and the loop keeps reading until that many
                // bytes have arrived.
                inBytes = new byte[in.available()];
                while (read != inBytes.length) {
                    read += in.read(inBytes, read, inBytes.length - read);
                }
            } finally {
                in.close();
            }
            try {
                SystemUtil.deflateTo(inBytes, inBytes.length, out);
                out.flush();
            } finally {
                out.close();
            }
            if (f.exists()) {
                f.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The inscription settings are read once here; a date-format preference other than the two
     * listed patterns gives year-month-day order.
     */
    VideoProcessor(Context context) {
        this.context = context;
        inscriptionEnabled = !PrefsStore.getBoolean(context, "disable_media_inscription");
        switch (PrefsStore.getMediaInscriptionDateFormat(context)) {
            case "MM-dd-yyyy":
                dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
                break;
            case "dd-MM-yyyy":
                dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
                break;
            default:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        }
        // GMT keeps the formatter from applying the device zone, since the capture time already
        // has timeZoneOffset added before it is formatted.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Copies from the input's current position, so consecutive calls on currentFile read the
     * acceleration file sequentially; it returns at once for a size of 0 or less or a null input,
     * and stops early at end of file.
     */
    private void copyBytes(RandomAccessFile inputStream, BufferedOutputStream outputStream, int size) throws IOException {
        if (size <= 0 || inputStream == null) {
            return;
        }
        int bytesLeft = size;
        byte[] buff = (size <= MAX_FRAME_SIZE) ? scratchBuffer : new byte[size];
        do {
            if (bytesLeft <= 0) {
                break;
            }
            int read = inputStream.read(buff, 0, size);
            if (read <= 0) {
                break;
            }
            outputStream.write(buff, 0, read);
            bytesLeft -= read;
        } while (bytesLeft >= 0);
    }

    /**
     * Entry point: returns a VideoResult whose code is OK, ERROR_BAD_ARGUMENTS, TIMEOUT,
     * INTERRUPTED or ERROR. Exceptions are caught and turned into codes, codecs and files are
     * released in the finally block, and timeTaken is set only when the method runs to its final
     * return.
     */
    final VideoResult generateVideo(EventVideo ev, RecordedDetails recordedDetails, String metaDataJson) {
        eventVideo = ev;
        try {
            // A missing key or malformed JSON leaves codecType at -1, and it is later derived from
            // the stream file's extension.
            JSONObject videoMetadata = new JSONObject(metaDataJson);
            String encodingFormat = videoMetadata.getString("codec_type");
            codecType = SystemUtil.codecToInt(encodingFormat);
        } catch (JSONException e) {
            new StringBuilder().append("requestVid: CodecType not found ")
                    .append(e.getMessage());
        }
        long startTime = SystemUtil.getAdjustedTime();
        result = new VideoResult();

        // Category 3 switches the run to timelapse mode.
        if (ev.mediaCategory == 3) {
            timelapse = true;
        }

        try {
            // Defaults used when the trip row is absent: one source at 10 frames per second.
            sourceCount = 1;
            frameRate = 10;
            Trip trip = AppDatabase.getTripDao(context).getTrip(ev.tripId);
            if (trip != null) {
                sourceCount = trip.sourceCount;
                frameRate = trip.recorderFrameRate;
                collageMode = trip.collageMode;
            }
            endTime = ev.endTime;
            long startTimestamp = ev.startTime;
            long duration = (endTime - startTimestamp) / 1000;
            new StringBuilder().append("Video requested for ").append(duration)
                    .append("seconds name:").append(ev.fileName)
                    .append(": from: ").append(startTimestamp)
                    .append(" to: ").append(endTime);

            int[] resolution = CaptureUtils.resolutionDimensions(ev.resolutionId);
            // Each source is decoded at a fixed 1280x720, and the output size comes from the
            // event's resolution id.
            inputWidth = 1280;
            inputHeight = 720;
            outputWidth = resolution[0];
            outputHeight = resolution[1];
            bitrate = ev.bitrate;
            // With two sources, sideBySide output doubles the width and bitrate, and
            // pictureInPicture raises the bitrate by 20% through an int *= float, for example
            // 4,000,000 to 4,800,000.
            if (sourceCount == 2) {
                if (collageMode == 0)
                    inputWidth *= 2;
                if (ev.type.equals("sideBySide")) {
                    outputWidth *= 2;
                    bitrate *= 2;
                } else if (ev.type.equals("pictureInPicture")) {
                    bitrate *= 1.2f;
                }
            }
            timeoutMs = 300000;
            // Scales 5 minutes by bitrate in Mbps and by clip length in 20-second units, with a
            // floor of 5 minutes. For example, 8 Mbps and 60 s give 300000*8*3 = 7,200,000 ms,
            // while 2 Mbps and 10 s give 300000*2*0.5 = 300,000.
            timeoutMs = Math.round((timeoutMs * (bitrate / 1000000f)) *
                    ((endTime - startTimestamp) / 20000f));
            timeoutMs = Math.max(timeoutMs, 300000);
            // Unknown or HEVC input gets double the timeout.
            if ((codecType == -1) || (codecType == 1)) {
                timeoutMs <<= 1;
            }
            new StringBuilder().append("requestVid: Timeout : ").append(300000)
                    .append(" : ").append(bitrate).append(" : ").append(endTime).append(" : ")
                    .append(startTimestamp).append(" : ").append(timeoutMs)
                    .append(" : encodingFormat: ").append(codecType);

            frameGenerator = new EventVideoEncoderInputGenerator(context);
            overlayFormat = "lat:%f lon:%f speed:%d";
            if (ev.metrics == 1) {
                speedMultiplier = 2.237f;    // For converting speed to MPH
                overlayFormat += "mph";
            } else {
                speedMultiplier = 3.6f;    // For converting speed to kmph
                overlayFormat += "kmph";
            }
            extraInscription = ev.extraInscription;
            timeZoneOffset = ev.timeZoneOffset;
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Timelapse settings are clamped so that the capture interval is positive and the
            // display interval lies in (0, 10] seconds.
            if (timelapse) {
                timelapseInterval = ev.timelapseCaptureInterval;
                timelapseDisplayInterval = ev.timelapseDisplayInterval;
                if (timelapseInterval <= 0) {
                    timelapseInterval = 5;
                }

                if (timelapseDisplayInterval <= 0) {
                    timelapseDisplayInterval = FRAMERATE_FOR_TIMELAPSE_DURATION;
                } else if (timelapseDisplayInterval > MAX_PLAYBACK_TIMELAPSE_SECOND_DURATION) {
                    timelapseDisplayInterval = MAX_PLAYBACK_TIMELAPSE_SECOND_DURATION;
                }
                // Without the DVR flag, timelapse events read the timelapse file list; with it,
                // they read the normal recordings.
                if (!AppDatabase.getTripDao(context).getDVRFlag(ev.tripId)) {
                    files = AppDatabase.getRecordedFileAccessObject(context).getTimelapseFilesByTrip(ev.tripId);
                } else {
                    files = AppDatabase.getRecordedFileAccessObject(context).getNonTimelapseFilesByTrip(ev.tripId);
                }
            } else {
                files = AppDatabase.getRecordedFileAccessObject(context).getNonTimelapseFilesByTrip(ev.tripId);
            }

            // An empty or missing file list ends the run before any codec is created.
            if (files == null || files.length == 0) {
                result.code = VideoResult.ERROR_BAD_ARGUMENTS;
                return result;
            }

            // With an explicit stream file, decoding and acceleration copying both start at offset
            // 0 of that file; a missing acceleration file only disables the acceleration output.
            if (ev.streamFileId != null){
                for (int i = 0; i < files.length; i++) {
                    if (ev.streamFileId.equals(files[i].fileId)) {
                        matchedFileIndex = i;
                        break;
                    }
                }
                if (matchedFileIndex != -1) {
                    new StringBuilder().append("streamFileId exists:").append(ev.streamFileId);
                    startPacketPos = 0;
                    startBytePos = 0;
                    startOffset = 0;
                    startSampleIndex = 0;
                    startFound = true;
                    if (!(new File(files[matchedFileIndex].accFilePath)).exists()) {
                        startFound = false;
                    }
                    endOffset = 0;
                    sampleIndex = 0;
                    startFileIndex = matchedFileIndex;
                }
            } else {
                seekStartSample(startTimestamp);
            }
            // Fallback codec choice: an "h265" extension means HEVC (1), anything else AVC (0).
            if (codecType == -1 && matchedFileIndex != -1){
                codecType = (AdasEngine.getFileExtension(files[matchedFileIndex].streamFilePath).equals("h265")) ? 1 : 0;
            }
            if (codecType == 1) {
                mimeType = VIDEO_MIME_TYPE265;
                // HEVC halves the bitrate, rounding up, and timelapse then multiplies it by 1.4;
                // for example, 4,000,000 becomes 2,000,000 and then 2,800,000.
                bitrate = (int) Math.ceil(bitrate * 0.5f);
            }
            if (timelapse) {
                bitrate *= 1.4f;
            }

            // Either path can leave these unset; seekStartSample sets them only when it finds a
            // start.
            if (matchedFileIndex == -1 || startBytePos == -1 || startPacketPos == -1) {
                result.code = VideoResult.ERROR_BAD_ARGUMENTS;
                return result;
            }
            new StringBuilder().append("startFileId - ").append(files[matchedFileIndex].fileId)
                    .append(", pktPos - ").append(startPacketPos).append(", pkyBytePos - ").append(startBytePos).append(", bitrate - ").append(bitrate);


            // Copies the acceleration bytes that lie before the video start. When the start lies
            // in an earlier file, its tail from startOffset is copied first; then the matched file
            // is copied from sOffset up to endOffset. For example, start at 1200 in file 3 and
            // endOffset 500 in file 4 copy length-1200 bytes, then 500 bytes. currentFile stays
            // open at endOffset, where writeSample continues.
            if (startFound && (recordedDetails.accFileName != null)) {
                String tmpFile = tempFileName(recordedDetails.accFileName);
                outputStream = new BufferedOutputStream(new FileOutputStream(new File(tmpFile)));
                try {
                    int sOffset = startOffset;
                    if (startFileIndex != matchedFileIndex) {
                        RandomAccessFile accInput = new RandomAccessFile(new File(files[startFileIndex].accFilePath), "r");
                        int toCopy = (int) accInput.length() - sOffset;
                        try {
                            accInput.seek(sOffset);
                            copyBytes(accInput, outputStream, toCopy);
                        } finally {
                            accInput.close();
                        }
                        pastAccBytes += toCopy;
                        sOffset = 0;
                    }
                    if (currentFile != null) {
                        currentFile.close();
                    }
                    currentFile = new RandomAccessFile(new File(files[matchedFileIndex].accFilePath), "r");
                    int toCopy = endOffset - sOffset;
                    currentFile.seek(sOffset);
                    copyBytes(currentFile, outputStream, toCopy);
                    pastAccBytes += toCopy;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Output format 0 is MediaMuxer's MPEG-4 container; the track is added later, when the
            // encoder reports its format.
            muxer = new MediaMuxer(recordedDetails.primaryVideoFileName, 0);
            metadataBuffer = ByteBuffer.allocate(metaDataJson.getBytes().length);
            metadataBuffer.put(metaDataJson.getBytes());
            startProcessing();
            long endTime = SystemUtil.getAdjustedTime();
            new StringBuilder().append(ev.fileName)
                    .append(" file generated  in ").append(endTime - startTime)
                    .append(" video length - ").append(this.endTime - startTimestamp);
            new StringBuilder().append("Acceleration dump: for: ")
                    .append(recordedDetails.accFileName).append(":").append(startTimestamp).append(":")
                    .append(this.endTime).append(":").append((this.endTime - startTimestamp) / 1000)
                    .append(":accDataFromPast : ").append(pastAccBytes / 34)
                    .append(": accDataAfterVideoSync : ").append(syncAccBytes / 34);
            // On success the stream is closed and set to null, so the finally block does not
            // finalize the file a second time.
            if (startFound && (recordedDetails.accFileName != null)) {
                outputStream.flush();
                outputStream.close();
                outputStream = null;
                currentFile.close();
                finalizeOutputFile(recordedDetails.accFileName);
            }
        } catch (TimeoutException e) {
            e.printStackTrace();
            reportError(ev, e);
            result.code = VideoResult.TIMEOUT;
        } catch (Exception e) {
            reportError(ev, e);
            e.printStackTrace();
            result.code = VideoResult.ERROR;
        } finally {
            // Any failure path still closes the open acceleration stream and finalizes whatever
            // bytes were written.
            releaseCodecs();
            if (currentFile != null) {
                try {
                    currentFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                currentFile = null;
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                outputStream = null;
                finalizeOutputFile(recordedDetails.accFileName);
            }
        }
        result.timeTaken = SystemUtil.getAdjustedTime() - startTime;
        return result;
    }

    /**
     * Records an Error event that carries the stack trace and the event's JSON, so failures are
     * reported as well as returned as a code.
     */
    private void reportError(EventVideo ev, Exception e) {
        Event.EventBuilder eventBuilder = new Event.EventBuilder(context, "Error");
        eventBuilder.addAttribute("module", "VideoProcessor");
        eventBuilder.addAttribute("reason", "exception while mp4 generation");
        eventBuilder.addAttribute("stacktrace", SystemUtil.getStackTrace(e));
        eventBuilder.addAttribute("eventInfo", ev.toJsonNode());
        EventReporter.insertEvent(context, eventBuilder);
    }

    /**
     * Finds the start point for the requested time. It begins at the last file whose startTs is at
     * or before the start and scans at most two files. The last SPS record seen becomes the
     * key-frame candidate; the first record captured at or after the start, once an SPS has been
     * seen, fixes startPacketPos and startBytePos. For readers reporting isExtended, it also picks
     * where the acceleration copy begins by walking back 25500 in layer units. Only a successful
     * search sets the matchedFileIndex field.
     */
    private void seekStartSample(long startTimestamp) throws IOException {
        int fIndex = 0;
        boolean found = false;
        while ((fIndex < files.length) && (files[fIndex].startTs <= startTimestamp)) {
            fIndex++;
        }
        if (fIndex > 0) {
            fIndex--;
        }
        int attempts = 0;
        int matchedFileIndex = 0;
        // The local matchedFileIndex and transferData shadow the fields; the field is only
        // assigned after the loop when found.
        while (!reachedEnd && (attempts < 2) && (fIndex < files.length)) {
            String path = files[fIndex].insFilePath;
            if (codecType == -1){
                codecType = (AdasEngine.getFileExtension(files[fIndex].streamFilePath).equals("h265")) ? 1 : 0;
            }
            DeviceCamTransferData transferData = new DeviceCamTransferData(path, 0, codecType);
            NalUnit nalUnit;
            int bytePos = 0;
            int pktSampleIndex = 0;
            int pktBytePos = 0;
            long prevKPI = -1;
            long targetKPI = startTimestamp;
            int pps = 0;
            ArrayList<Integer> ppsRange = new ArrayList<>();
            ArrayList<Integer> sizeRange = new ArrayList<>();
            while ((nalUnit = transferData.getRecord(pktSampleIndex)) != null) {
                if (nalUnit.isSps()) {
                    pps = nalUnit.layer;
                    // endOffset is the SPS record's temporalId minus its layer, which is where its
                    // acceleration bytes begin.
                    endOffset = nalUnit.temporalId - nalUnit.layer;
                    sampleIndex = pktSampleIndex;
                    pktBytePos = bytePos;
                    prevKPI = pktSampleIndex;
                }
                // Per-record layer and temporalId values are kept so that the acceleration start
                // can be found by walking backwards from the SPS.
                ppsRange.add(nalUnit.layer);
                sizeRange.add(nalUnit.temporalId);
                bytePos += nalUnit.size;
                if (nalUnit.captureTimeMs > endTime) {
                    reachedEnd = true;
                    break;
                } else if (nalUnit.captureTimeMs >= targetKPI && prevKPI != -1) {
                    startPacketPos = (int) prevKPI;
                    startBytePos = pktBytePos;
                    new StringBuilder().append("Acceleration dump: checkFile: [")
                            .append(sampleIndex).append(":").append(endOffset).append(" ] ").append(pps);
                    if (!startFound && transferData.isExtended()) {
                        if (pps == 25500) {
                            startFileIndex = fIndex;
                            startOffset = endOffset;
                            startSampleIndex = sampleIndex;
                            startFound = true;
                        } else if (endOffset >= 25500) {
                            int i = sampleIndex - 1;
                            int sum = 25500;
                            while ((i >= 0)) {
                                sum -= ppsRange.get(i);
                                if (sum <= 0) {
                                    startFound = true;
                                    startFileIndex = fIndex;
                                    startOffset = sizeRange.get(i) - ppsRange.get(i);
                                    startSampleIndex = i;
                                    break;
                                }
                                i--;
                            }
                            if (!startFound) {
                                startFileIndex = fIndex;
                                startOffset = 0;
                                startSampleIndex = 0;
                                startFound = true;
                            }
                        } else if (fIndex > 0) {
                            String prevPath = files[fIndex - 1].insFilePath;
                            DeviceCamTransferData prevTransferData = new DeviceCamTransferData(prevPath, 0, codecType);
                            sizeRange.clear();
                            ppsRange.clear();
                            int prevSampleIndex = 0;
                            NalUnit prevUnit;
                            while ((prevUnit = prevTransferData.getRecord(prevSampleIndex)) != null) {
                                ppsRange.add(prevUnit.layer);
                                sizeRange.add(prevUnit.temporalId);
                                prevSampleIndex++;
                            }
                            prevTransferData.close();
                            int i = sizeRange.size() - 1;
                            int sum = 25500 - endOffset;
                            while ((i >= 0)) {
                                sum -= ppsRange.get(i);
                                if (sum <= 0) {
                                    startFound = true;
                                    startFileIndex = fIndex - 1;
                                    startOffset = sizeRange.get(i) - ppsRange.get(i);
                                    startSampleIndex = i;
                                    break;
                                }
                                i--;
                            }
                            if (!startFound) {
                                startFileIndex = fIndex - 1;
                                startOffset = 0;
                                startSampleIndex = 0;
                                startFound = true;
                            }
                        } else {
                            startFileIndex = fIndex;
                            startOffset = 0;
                            startSampleIndex = 0;
                            startFound = true;
                        }
                    }
                    if (startFileIndex >= 0) {
                        new StringBuilder().append("Acceleration dump: checkFile: ")
                                .append(files[startFileIndex].accFilePath).append(":[")
                                .append(startFileIndex).append(":").append(fIndex)
                                .append("]:[").append(startOffset)
                                .append(":").append(endOffset).append("]:[")
                                .append(startSampleIndex).append(":").append(startPacketPos)
                                .append("]");
                    } else {
                        new StringBuilder().append("Acceleration dump: checkFile: ").append(startFileIndex);
                    }
                    matchedFileIndex = fIndex;
                    found = true;
                    break;
                }
                pktSampleIndex++;
            }
            transferData.close();
            // No usable start in this file: the next file is tried, up to two files in total.
            if (!found) {
                ++attempts;
                ++fIndex;
            } else {
                break;
            }
        }
        if (found)
            this.matchedFileIndex = matchedFileIndex;
    }

    /**
     * Creates the decoder (configured now) and the encoder (configured only when drainDecoder sees
     * the decoder's first output format). It then loops feed, drain, convert, inscribe and encode
     * until the decoder signals end of stream or the timeout passes. Afterwards it sends end of
     * stream to the encoder, drains it and releases the codecs, which also stops the muxer.
     */
    private void startProcessing() throws Exception {
        fileIndex = matchedFileIndex;
        processedFiles.add(files[fileIndex].accFilePath);
        setupDecoder();
        encoder = MediaCodec.createEncoderByType(mimeType);
        decoderBufferInfo = new MediaCodec.BufferInfo();
        mappedInput = mapInputFile(files[fileIndex]);
        File file = new File(files[fileIndex].accFilePath);
        if (file.exists()) {
            // The acceleration copy in generateVideo leaves currentFile already open at endOffset;
            // this only opens it when that copy did not run.
            if (currentFile == null) {
                currentFile = new RandomAccessFile(file, "r");
                currentFile.seek(endOffset);
            }
        }
        encoderInputBuffers = null;
        encoderOutputBuffers = null;
        inputIndex = 0;
        outputIndex = 0;
        eosSent = false;
        outputEos = false;
        encoderStarted = false;
        noMoreInput = false;
        lastSampleTime = 0;
        lastSampleOffset = 0;
        queuedFrames = 0;
        decodedFrames = 0;
        maxQueuedFrames = 4;
        dequeueRetries = 0;
        lastPresentationTime = -1;
        transferData = new DeviceCamTransferData(files[fileIndex].insFilePath, startPacketPos, codecType);
        baseTimestamp = 0;
        // Peeks without advancing, so the first sample is still fed later.
        NalUnit nalUnit = nextInputSample();
        if (nalUnit != null)
            baseTimestamp = nalUnit.presentationTimeUs;

        long startTimeMs = SystemUtil.getAdjustedTime();
        while (!outputEos) {
            if (SystemUtil.getAdjustedTime() - startTimeMs > timeoutMs) {
                throw new TimeoutException("unable to generate in:" + timeoutMs);
            }
            // Feeds only when fewer than maxQueuedFrames frames are in flight, which keeps the
            // decoder from receiving input faster than it produces output.
            if (!eosSent && ((queuedFrames - decodedFrames) < maxQueuedFrames)) {
                feedDecoder();
            }
            boolean got_frame = drainDecoder();

            if (!got_frame) {
                continue;
            }
            // Pairs this decoded frame with the next video-slice record in order, which supplies
            // the capture time and location for the text bar.
            NalUnit nal = nextEncodedSample();

            if (inscriptionEnabled && (nal != null) && (frame != null)) {
                String inscription;
                // For all three patterns, the first 10 characters are the date and everything
                // after index 11 is the time.
                String dateTime = dateFormat.format(nal.captureTimeMs + TimeFormats.minutesToMillis(timeZoneOffset));
                inscription = String.format("%s %s", dateTime.substring(0, 10),
                        dateTime.substring(11, dateTime.length()).replace('-', ':'));
                float speed = nal.location.speed * speedMultiplier;
                // A positive speed becomes its truncated value plus one, so 12.0 and 12.3 both
                // give 13; zero gives 0, and negative gives -1.
                int speedInt = (speed > 0) ? (int) (speed + 1) : ((speed == 0) ? 0 : -1);
                inscription += " " + String.format(Locale.US, overlayFormat, nal.location.latitude,
                        nal.location.longitude, speedInt);
                if (extraInscription != null) {
                    inscription += " " + extraInscription;
                }
                drawInscription(frame, inscription);
            }

            // Until the encoder is configured, decoded frames are converted but not encoded.
            if (encoderStarted) {
                drainEncoder(0);
                long startMs = SystemUtil.getAdjustedTime();
                int i = 0;
                boolean filled;
                // Up to 11 attempts to get an encoder input buffer; each failure drains encoder
                // output with a 100 ms wait to free buffers.
                for (; ; ) {
                    filled = queueEncoderInput(false);
                    if (filled || i >= 10) {
                        break;
                    }
                    i++;
                    drainEncoder(100000);
                }
                if (filled) {
                    drainEncoder(0);
                    // Interruption is checked only after a frame was queued, and it stops the run
                    // with INTERRUPTED.
                    if (Thread.currentThread().isInterrupted()) {
                        releaseCodecs();
                        result.code = VideoResult.INTERRUPTED;
                        return;
                    }
                }
            }
        }

        // Sends end of stream to the encoder, retrying up to 11 times 50 ms apart, then drains the
        // remaining output.
        drainEncoder(100);
        int i = 0;
        boolean isQueued;
        for (; ; ) {
            isQueued = queueEncoderInput(true);
            if (isQueued || i >= 10) {
                break;
            }
            i++;
            Thread.sleep(50);
        }

        if (isQueued) {
            try {
                drainEncoder(100000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        new StringBuilder().append("startProcessing: end inputIndex - ").append(inputIndex)
                .append(" outputIndex:- ").append(outputIndex);
        new StringBuilder().append("startProcessing: end inputIndex - ").append(queuedFrames)
                .append(" outputIndex:- ").append(decodedFrames);
        releaseCodecs();
        result.code = VideoResult.OK;
        result.framesConverted = decodedFrames;
    }

    /**
     * No output surface is given, so decoded frames arrive in byte buffers for frameGenerator.
     * Both frame counters restart with the new decoder.
     */
    private void setupDecoder() throws IOException {
        decoder = null;
        decoder = MediaCodec.createDecoderByType(mimeType);
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, inputWidth, inputHeight);
        decoder.configure(format, null, null, 0);
        decoder.start();
        refreshBuffers();
        queuedFrames = 0;
        decodedFrames = 0;
    }

    /**
     * Replaces a failed decoder, ignoring stop or release errors, then skips input up to the next
     * SPS record so the new decoder begins at a parameter set.
     */
    private void restartDecoder() throws IOException {
        try {
            if (decoder != null) {
                decoder.stop();
                decoder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setupDecoder();
        NalUnit nalUnit = nextInputSample();
        while (nalUnit != null && !nalUnit.isSps()) {
            advanceInputSample();
            nalUnit = nextInputSample();
        }
    }

    /**
     * The buffer arrays are used only below API 21 and must be reloaded on
     * INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private void refreshBuffers() {
        decoderOutputBuffers = decoder.getOutputBuffers();
        legacyInputBuffers = decoder.getInputBuffers();
    }

    /**
     * Returns null when the codec throws; feedDecoder then restarts the decoder.
     */
    private ByteBuffer inputBufferAt(int index) {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                return decoder.getInputBuffer(index);
            } else {
                return legacyInputBuffers[index];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private ByteBuffer outputBufferAt(int index) {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                return decoder.getOutputBuffer(index);
            } else {
                return decoderOutputBuffers[index];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the sample's layer bytes from currentFile's current position, so acceleration bytes
     * follow the order of the fed samples. Nothing is written when there is no open file or
     * output, or when the sample is older than the last written one.
     */
    private void writeSample(NalUnit sample) {
        if (sample.layer > 0 && sample.captureTimeMs >= lastWrittenTime && currentFile != null && outputStream !=
                null) {
            try {
                syncAccBytes += sample.layer;
                copyBytes(currentFile, outputStream, sample.layer);
                lastWrittenTime = sample.captureTimeMs;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The peek must come first because nextInputSample may switch files and reset startBytePos to
     * 0 before the sample's size is added.
     */
    @Nullable
    private NalUnit advanceInputSample() throws IOException {
        NalUnit result = nextInputSample();
        if (result != null) {
            startBytePos += result.size;
            inputIndex++;
        }
        return result;
    }

    /**
     * Peeks at the record at inputIndex. At the end of a file, if the next file starts before
     * endTime, it re-opens the reader, remaps the stream, re-opens the acceleration file and
     * retries the same index; otherwise it sets noMoreInput.
     */
    @Nullable
    private NalUnit nextInputSample() throws IOException {
        NalUnit nextSample = transferData.getRecord(inputIndex);
        if (nextSample == null) {
            if (fileIndex + 1 < files.length && files[fileIndex + 1].startTs < endTime) {
                fileIndex += 1;
                transferData.open(files[fileIndex].insFilePath);
                processedFiles.add(files[fileIndex].accFilePath);
                if (mappedInput != null) {
                    mappedInput.clear();
                }
                startBytePos = 0;
                mappedInput = mapInputFile(files[fileIndex]);
                if (currentFile != null) {
                    currentFile.close();
                }
                File f = new File(files[fileIndex].accFilePath);
                if (f.exists()) {
                    currentFile = new RandomAccessFile(f, "r");
                }
            } else {
                noMoreInput = true;
            }
            nextSample = transferData.getRecord(inputIndex);
        }
        return nextSample;
    }

    /**
     * Moves outputIndex past non-slice records to the next video slice; it returns null at the end
     * of records.
     */
    private NalUnit nextEncodedSample() throws IOException {
        NalUnit out = null;
        do {
            out = transferData.getRecord(outputIndex);
            if (out == null) {
                return null;
            }
            outputIndex++;
        } while (!out.isVideoSlice());
        return out;
    }

    /**
     * Returns false when no input buffer is free right now. Otherwise it copies the current frame
     * with the decoder's presentation time, or, when release is true, sends end of stream 100 ms
     * after that time.
     */
    private boolean queueEncoderInput(boolean release) {
        int inputIndex = encoder.dequeueInputBuffer(0);
        if (inputIndex < 0) {
            return false;
        }
        ByteBuffer inputBuffer;
        if (frame == null) {
            throw new RuntimeException("No buffer from Decoder");
        }
        if (Build.VERSION.SDK_INT >= 21) {
            inputBuffer = encoder.getInputBuffer(inputIndex);
        } else {
            inputBuffer = encoderInputBuffers[inputIndex];
        }
        if (inputBuffer == null) {
            return false;
        }
        inputBuffer.clear();
        if (!release) {
            inputBuffer.put(frame);
            inputCount++;
            encoder.queueInputBuffer(inputIndex, 0, frame.length, decoderBufferInfo.presentationTimeUs, 0);
        } else {
            try {
                encoder.queueInputBuffer(inputIndex, 0, 0, decoderBufferInfo.presentationTimeUs + 100000,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Puts at most one sample into the decoder per call. It skips repeated parameter sets and, in
     * timelapse mode, samples between kept key frames. It sends end of stream at the end of input,
     * on a backwards timestamp or past endTime. Each sample fed or ended on writes its
     * acceleration bytes first.
     */
    private void feedDecoder() throws IOException {
        int bufferIndex;
        try {
            bufferIndex = decoder.dequeueInputBuffer(100);
        } catch (Exception e) {
            e.printStackTrace();
            restartDecoder();
            return;
        }
        if (bufferIndex < 0)
            return;

        ByteBuffer inputBuffer = inputBufferAt(bufferIndex);
        if (inputBuffer == null) {
            restartDecoder();
            return;
        }
        inputBuffer.clear();
        NalUnit nalUnit = nextInputSample();
        // After the first SPS has been fed, later SPS records at the feed point are skipped.
        while (inputEosUnused && nalUnit != null
                && nalUnit.isSps()) {
            advanceInputSample();
            nalUnit = nextInputSample();
        }
        // Timelapse: once started, samples captured up to nextTimelapseTime are skipped, then
        // input moves on to the next IDR, VPS, codec config or (before any SPS) SPS record. For
        // example, a 5 s interval and an IDR at 10,000 ms skip samples up to 14,800 ms.
        if (timelapse && timelapseInterval > 0 && nalUnit != null) {
            boolean skipSps = !inputEosUnused;
            if (timelapseStarted) {
                do {
                    if (nalUnit.captureTimeMs > nextTimelapseTime) {
                        break;
                    }
                    boolean skip = skipSps && nalUnit.isSps();
                    if (nalUnit.isVps() || skip) {
                        break;
                    }
                    advanceInputSample();
                    nalUnit = nextInputSample();
                } while (nalUnit != null);
            }
            while (nalUnit != null && !nalUnit.isIdrFrame() && !nalUnit.isVps() && !nalUnit.isCodecConfig() && !(skipSps && nalUnit.isSps())) {
                advanceInputSample();
                nalUnit = nextInputSample();
            }
        }
        // Finish when timestamp decreased relative to previous sample.
        if (!noMoreInput && nalUnit != null && (nalUnit.captureTimeMs < lastSampleTime || nalUnit.presentationMillis() < lastSampleOffset)) {
            noMoreInput = true;
        }
        // Also finish past the requested end time.
        if (noMoreInput || nalUnit == null || nalUnit.captureTimeMs > endTime) {
            eosSent = true;
            if (nalUnit != null) {
                writeSample(nalUnit);
            }
            try {
                decoder.queueInputBuffer(bufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            writeSample(nalUnit);
            // A duplicate is sliced so that the shared mapping's position and limit stay
            // untouched.
            ByteBuffer nalBuffer = mappedInput.duplicate();
            nalBuffer.limit(startBytePos + nalUnit.size);
            nalBuffer.position(startBytePos);
            inputBuffer.put(nalBuffer);
            advanceInputSample();
            try {
                // Timelapse uses the synthetic clock; otherwise video slices use their time
                // relative to baseTimestamp, and non-slice records use 0.
                long timestamp = timelapse ? (long) timelapseTimestamp : (nalUnit.isVideoSlice() ? (nalUnit.presentationTimeUs - baseTimestamp) : 0);
                if (timelapse) {
                    if (nalUnit.isIdrFrame()) {
                        // At 10 fps each kept IDR advances the clock by 100,000 µs; the current
                        // sample uses the value from before the increment.
                        timelapseTimestamp += (long) ((1.0f / frameRate) * 1000000.0f);
                        timelapseStarted = true;
                        nextTimelapseTime = nalUnit.captureTimeMs + (timelapseInterval * 1000) - 200;
                    } else if (nalUnit.isSps()) {
                    } else if (nalUnit.isVps()) {
                    }
                }
                decoder.queueInputBuffer(bufferIndex, 0, nalUnit.size, timestamp, nalUnit.getBufferFlags());
                if (nalUnit.isVideoSlice()) {
                    queuedFrames++;
                }
                if (nalUnit.isSps()) {
                    inputEosUnused = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                restartDecoder();
                return;
            } finally {
                lastSampleTime = nalUnit.captureTimeMs;
                lastSampleOffset = nalUnit.presentationMillis();
            }
        }
    }

    /**
     * Polls the decoder once with a 100 µs wait; it returns true only when a new frame has been
     * converted into frame.
     */
    private boolean drainDecoder() throws IOException {
        int bufferIndex = decoder.dequeueOutputBuffer(decoderBufferInfo, 100);
        switch (bufferIndex) {
            // Only the first format change configures the encoder, because the encoder's color
            // format has to be chosen from the decoder's actual output format.
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                if (encoderStarted) {
                    break;
                }
                frameGenerator.setInputFrameFormat(decoder.getOutputFormat(), inputWidth, inputHeight);
                MediaCodec encoder = this.encoder;
                MediaFormat decoderOutputFormat = decoder.getOutputFormat();
                MediaFormat encoderFormat = MediaFormat.createVideoFormat(mimeType, outputWidth, outputHeight);
                encoderFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
                encoderFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!timelapse) {
                        encoderFormat.setInteger(MediaFormat.KEY_BITRATE_MODE,
                                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
                    }
                    if (SystemUtil.getDeviceProfile().isHighProfileSupported() && codecType == 0) {
                        encoderFormat.setInteger(MediaFormat.KEY_PROFILE, AVC_PROFILE_HIGH);
                    }
                }

                int decoderColor = decoderOutputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                int colorFormat = 0;
                // Uses the decoder's color format if the encoder accepts it; otherwise the first
                // encoder format that frameGenerator can produce; otherwise it throws.
                if (encoder != null) {
                    MediaCodecInfo codecInfo = encoder.getCodecInfo();
                    MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(mimeType);
                    final int[] colorFormats = codecCapabilities.colorFormats;
                    colorFormat = decoderColor;
                    boolean found = false;
                    for (int f : colorFormats) {
                        if (f == decoderColor) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        List<Integer> formats = frameGenerator.getSupportedOutputFormat();
                        for (int f : colorFormats) {
                            if (formats.contains(f)) {
                                found = true;
                                colorFormat = f;
                                break;
                            }
                        }
                        if (!found) {
                            throw new RuntimeException("Not supported color formats! Decoder color format: " + decoderColor + " encoder supported formats: " + Arrays.toString(colorFormats));
                        }
                    }
                }
                // Two sources in collageMode 1 are treated as a single source by the frame
                // generator.
                int sources = ((sourceCount == 2) && (collageMode == 1)) ? 1 : sourceCount;
                frameGenerator.setOutputFormat(colorFormat, eventVideo.resolutionId, sources, eventVideo.type, eventVideo.pictureInPictureType);
                encoderFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
                // Asks the encoder for a key frame every 10 seconds.
                encoderFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
                encoder.configure(encoderFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                this.encoder.start();
                encoderInputBuffers = this.encoder.getInputBuffers();
                encoderOutputBuffers = this.encoder.getOutputBuffers();
                encoderStarted = true;
                break;
            // After 20 empty polls in a row, each further empty poll allows one more frame in
            // flight; for example, the 21st raises the limit from 4 to 5.
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                dequeueRetries++;
                if (dequeueRetries > 20) {
                    maxQueuedFrames++;
                }
                break;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                refreshBuffers();
                break;
            default:
                if (bufferIndex < 0) {
                    break;
                }
                if ((decoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputEos = true;
                    decoder.releaseOutputBuffer(bufferIndex, false);
                } else if (decoderBufferInfo.size == 0) {
                    try {
                        decoder.releaseOutputBuffer(bufferIndex, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        restartDecoder();
                    }
                } else if (lastPresentationTime >= decoderBufferInfo.presentationTimeUs) {
                    new StringBuilder().append("decoder: invalid presentationTime:")
                            .append(decoderBufferInfo.presentationTimeUs).append(" lastPresentationTime:")
                            .append(lastPresentationTime);
                    decoder.releaseOutputBuffer(bufferIndex, false);
                } else {
                    dequeueRetries = 0;
                    ByteBuffer outputBuffer = outputBufferAt(bufferIndex);
                    if (outputBuffer != null) {
                        int length = decoderBufferInfo.size;
                        decodedFrames++;
                        outputBuffer.position(decoderBufferInfo.offset);
                        outputBuffer.limit(decoderBufferInfo.offset + length);
                        lastPresentationTime = decoderBufferInfo.presentationTimeUs;
                        frame = frameGenerator.getEventVideoFrame(outputBuffer);
                        // Per-file flag that makes frameGenerator swap the chroma planes of the
                        // converted frame.
                        if (files[fileIndex].swapUV) {
                            frameGenerator.swapUV(frame);
                        }
                        decoder.releaseOutputBuffer(bufferIndex, false);
                        return true;
                    } else {
                        try {
                            decoder.releaseOutputBuffer(bufferIndex, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            restartDecoder();
                        }
                        restartDecoder();
                    }
                }
        }
        return false;
    }

    /**
     * Each close or release is wrapped on its own, so one failure does not skip the rest; stopping
     * the muxer completes the MP4 file. The codec fields are nulled, so a second call skips them.
     */
    private void releaseCodecs() {
        if (transferData != null) {
            try {
                transferData.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (decoder != null) {
            try {
                decoder.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                decoder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                decoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (encoder != null) {
            try {
                encoder.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                encoder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                encoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (muxer != null) {
            try {
                muxer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                muxer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mappedInput != null) {
            try {
                mappedInput.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mappedInput = null;
        decoder = null;
        encoder = null;
        muxer = null;
    }

    private int inputCount = 0;
    private int samplesWritten = 0;

    /**
     * Loops until the encoder has no output ready, waiting up to maxWaitTime µs per poll. The
     * first format change adds the track and starts the muxer, which must happen before any
     * writeSampleData. Codec config buffers are dropped by zeroing their size.
     */
    private void drainEncoder(long maxWaitTime) throws IllegalArgumentException {
        for (; ; ) {
            int bufferIndex = encoder.dequeueOutputBuffer(encoderBufferInfo, maxWaitTime);
            switch (bufferIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    MediaFormat encoderOutputFormat = encoder.getOutputFormat();
                    muxerTrack = muxer.addTrack(encoderOutputFormat);
                    muxer.start();
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    return;
                default:
                    if (bufferIndex < 0) {
                        return;
                    }
                    ByteBuffer outBuffer;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        outBuffer = encoder.getOutputBuffer(bufferIndex);
                    } else {
                        outBuffer = encoderOutputBuffers[bufferIndex];
                    }
                    if ((encoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        encoderBufferInfo.size = 0;
                    }
                    if (outBuffer != null && encoderBufferInfo.size != 0) {
                        outBuffer.position(encoderBufferInfo.offset);
                        outBuffer.limit(encoderBufferInfo.offset + encoderBufferInfo.size);
                        if (((encoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) || encoderBufferInfo.flags == 0) {
                            samplesWritten++;
                        }
                        // Timelapse output gets evenly spaced timestamps: with a 0.5 s display
                        // interval, the samples are stamped 500,000, 1,000,000, 1,500,000 µs and
                        // so on.
                        if (timelapse) {
                            timelapseOutputTime += (long) (timelapseDisplayInterval * 1000000);
                            encoderBufferInfo.presentationTimeUs = timelapseOutputTime;
                        }
                        muxer.writeSampleData(muxerTrack, outBuffer, encoderBufferInfo);
                    }
                    encoder.releaseOutputBuffer(bufferIndex, false);
            }
        }
    }

    /**
     * Maps the entire stream file read-only; the mapping stays usable after the channel is closed.
     */
    private static MappedByteBuffer mapInputFile(RecordedFileInfo inputFile) throws IOException {
        File file = new File(inputFile.streamFilePath);
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        FileChannel fc = raf.getChannel();
        MappedByteBuffer buffer = fc.map(FileChannel.MapMode.READ_ONLY, 0L, fc.size());
        fc.close();
        return buffer;
    }

    /**
     * The first call sets the text size so that the inscription plus six padding characters spans
     * 98% of the output width, and makes a bitmap twice the text height. Each call draws white
     * text on black, then writes one byte per pixel into the frame starting at row outputHeight -
     * inscriptionHeight, using outputWidth bytes per row.
     */
    private void drawInscription(byte[] frame, String inscription) {
        if (!inscriptionReady) {
            inscriptionReady = true;
            textWidth = (int) (outputWidth * 0.98f);
            final int textSize = 48;
            textPaint.setFakeBoldText(true);
            textPaint.setColor(Color.rgb(255, 255, 255));
            textPaint.setTypeface(Typeface.MONOSPACE);
            textPaint.setAntiAlias(true);
            textPaint.setStrokeWidth(11);
            String maxWidthTxt = inscription + "000000";
            textPaint.setTextSize(textSize);
            Rect bounds = new Rect();
            textPaint.getTextBounds(maxWidthTxt, 0, maxWidthTxt.length(), bounds);
            float width = (float) textWidth;
            textPaint.setTextSize(textSize * width / (float) bounds.width());
            bounds = new Rect();
            textPaint.getTextBounds(maxWidthTxt, 0, maxWidthTxt.length(), bounds);
            inscriptionHeight = bounds.height() << 1;
            inscriptionBitmap = Bitmap.createBitmap(outputWidth, inscriptionHeight, Bitmap.Config.ARGB_8888);
            inscriptionCanvas = new Canvas(inscriptionBitmap);
            inscriptionBuffer = ByteBuffer.allocate(inscriptionBitmap.getByteCount());
        }
        inscriptionBitmap.eraseColor(Color.BLACK);
        inscriptionCanvas.setBitmap(inscriptionBitmap);
        inscriptionCanvas.drawText(inscription, outputWidth * 0.01f, inscriptionHeight * 0.75f, textPaint);
        inscriptionBuffer.clear();
        inscriptionBitmap.copyPixelsToBuffer(inscriptionBuffer);
        byte[] color = inscriptionBuffer.array();
        int total = outputWidth * inscriptionHeight;
        int y = outputHeight - inscriptionHeight;
        int i = 0;
        for (int n = y * outputWidth; i < total; i++) {
            int j = i << 2;
            // Averages the second and third bytes of each 4-byte pixel as signed bytes: white
            // reads as -1 and -1, giving -1, stored as 0xFF; black gives 0 and is skipped.
            byte c = (byte) (0.5f * ((float) color[j + 1] + (float) color[j + 2]));
            // Keep the frame's own pixel where the text bitmap is dark
            if (c < 50 && c >= 0) {
                continue;
            }
            frame[n + i] = c;
        }
    }

    /**
     * Result returned by generateVideo: code is one of the constants below, timeTaken is in the
     * units of SystemUtil.getAdjustedTime, and framesConverted counts decoded frames.
     */
    final class VideoResult {
        static final int OK = 0;
        static final int ERROR = 1;
        static final int ERROR_BAD_ARGUMENTS = 2;
        static final int INTERRUPTED = 3;
        static final int TIMEOUT = 4;
        int code;
        long timeTaken;
        private int framesConverted;

        @Override
        public String toString() {
            return "Result{" +
                    "code=" + code +
                    ", framesConverted=" + framesConverted +
                    ", timeTaken=" + timeTaken +
                    '}';
        }
    }
}
