/*
 * Records video from a FrameRingBuffer of NAL packets into stream, index and acc files, and stores
 * event video rows in the database. Writing happens on a HandlerThread owned by the inner
 * VideoWriter, which runs posted tasks one at a time. In continuous DVR mode it writes files back
 * to back. Otherwise captureEvent posts a recording request, and an event that arrives while the
 * writer is busy is merged into the pending one. start must run before captureEvent,
 * resetEventState, flushData or close, because it creates the writer whose lock guards the
 * pending-event fields shared with the writer thread.
 */
package dalladex.lib;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.Flushable;
import java.io.IOException;

final class VideoRecorder implements DataFlusher {
    private final TripStartParameters tripStartParameters;
    private FrameRingBuffer packetBuffer;
    private final DvrStorageManager recordingFileManager;
    private final String tripId;
    private final LMFileDAO fileDao;
    private final Context context;
    private final TripDataRecorder tripDataRecorder;
    private final int timeZoneOffset;
    private final String timeZoneId;
    private EventAccumulator accDataStore;
    private int codecType;
    private volatile boolean started = false;
    private volatile boolean stopped = false;
    boolean needsNotify;

    /**
     * @param tripDataRecorder source of the trip parameters and the acc data store
     * @param codecType        codec of the recorded stream
     */
    VideoRecorder(Context applicationContext, @NonNull TripDataRecorder tripDataRecorder, int codecType) {
        context = applicationContext;
        database = AppDatabase.getDataAccessObject(context);
        tripStartParameters = tripDataRecorder.getTripStartParameters();
        // When this is set and DVR is on, generateStreamFile queues all three files of each
        // recording for upload.
        uploadAllDvr = tripDataRecorder.getTripStartParameters().shouldUploadAllDVRData();
        if (uploadAllDvr) {
            AppLogger.logErrorLine("Warning:Upload All DVR data is enabled!!");
        }
        this.tripDataRecorder = tripDataRecorder;
        this.tripId = tripDataRecorder.getTripId();
        timeZoneOffset = tripStartParameters.getMediaInscriptionTimeZoneOffset();
        timeZoneId = tripStartParameters.getMediaInscriptionTimeZoneId();
        fileDao = AppDatabase.getLMFileDao(context);
        this.codecType = codecType;

        recordingFileManager = new DvrStorageManager(context, tripDataRecorder);

        SystemUtil.getRawRecordingSubdir(context, this.tripId);

        // This is fixed here, but finishContinuous clears it when DVR storage has no room; later
        // events then use request mode.
        dvrEnabled = tripStartParameters.isEnableDVR();
    }

    final void start(@NonNull final FrameRingBuffer buffer, int fps) {
        accDataStore = tripDataRecorder.getAccDataStore();
        packetBuffer = buffer;
        frameRate = fps;
        // Creating the writer starts its HandlerThread.
        writer = new VideoWriter();
        if (dvrEnabled) {
            writer.startContinuous();
        }
        started = true;
        // The reset sentinels make the first merge adopt the new request's frame range.
        resetEventState();
    }

    /**
     * Package-visible because EventEndListener writes the final end time through it.
     */
    DataAccessObject database;

    /**
     * This field and the event fields below hold the pending, possibly merged, request;
     * captureEvent and resetEventState write them only under the writer's lock.
     */
    @LMConstants.Resolution
    private int resolutionId;
    private int bitrate;
    private long edvrEndTime;
    private String primaryFileName = "";
    private String dvrFileName = "";
    private String lastSecondaryFileName = "";
    private long eventStartTime;
    private long eventEndTime;
    private int startFrameNum, endFrameNum;
    private String lastEventType = null;
    private int frameRate;
    /**
     * This is the number requestRecording returned for the pending request; it becomes the packet
     * limit when a request restarts, so the older request is dropped.
     */
    private int pendingRequests;
    private String streamFileId = "";
    private boolean uploadable;
    private boolean uploadAllDvr;
    boolean dvrEnabled;

    /**
     * Records the video of an event, merging it into the pending recording request when one is active.
     */
    final void captureEvent(RecordedDetails details, EventViolationConfig eventAndACCConfig, String eventType,
                            int eventAndACCConfigId, int sequenceNumber, int orientation) {
        if (!started || (packetBuffer == null || !packetBuffer.isStarted())) {
            // A null primary name tells the caller that no video was recorded.
            details.primaryVideoFileName = null;
            return;
        }

        new StringBuilder("captureEvent: event capture requested ").append(eventAndACCConfig.toString());
        String timestamp = TimeFormats.nowCompact();
        // Names are built by appending to the prefixes the caller put in details; for example,
        // prefix "evt" becomes "evt_primary_<timestamp>.mp4".
        details.primaryVideoFileName += ("_primary_" + timestamp + ".mp4");
        if (SystemUtil.resolveLabel(eventAndACCConfig.getMediaType(), orientation).equals("separate")) {
            details.secondaryVideoFileName += ("_secondary_" + timestamp + ".mp4");
        }
        details.accFileName = "eventAcc_" + details.accFileName + "_" + timestamp + "_v5.bin";

        synchronized (writer.getLock()) {
            // close may have run while this thread waited for the lock; this path reports an empty
            // name rather than the null returned above.
            if (stopped) {
                details.primaryVideoFileName = "";
                return;
            }

            /*
             * getPastDuration returns seconds, while timestamps in packets use millisecond resolution, so multiply the
             * seconds by 1000
             */
            long first_pkt_of_interest = packetBuffer.getLatestTimestamp() - eventAndACCConfig.getPastDuration() * 1000;
            // For example, a latest timestamp of 50000 ms and a past duration of 10 s search for
            // the packet near 40000 ms.
            int fIdx = packetBuffer.findPacketIndex(first_pkt_of_interest);

            long currentEventStart = packetBuffer.getPacket(fIdx).captureTimeMs;
            // A packet without a capture time falls back to the adjusted clock minus the past
            // duration.
            if (currentEventStart == 0) {
                currentEventStart = SystemUtil.getAdjustedTime() - eventAndACCConfig.getPastDuration() * 1000;
            }
            int currentStartFrame = packetBuffer.getPacket(fIdx).sequence;
            // The duration counts from the first packet of the past window; for example, start
            // frame 1200, 20 s and 30 fps give end frame 1800, and the end time is start plus
            // 20000 ms.
            int currentEndFrame = currentStartFrame + eventAndACCConfig.getDuration() * frameRate;
            long currentEnd = currentEventStart + eventAndACCConfig.getDuration() * 1000;
            String currentFileName = details.primaryVideoFileName;
            String currentAccFileName = details.accFileName;
            String secondaryFileName = details.secondaryVideoFileName;
            int currentResolutionId = eventAndACCConfig.getResolutionId();
            int currentBitrate = eventAndACCConfig.getBitrate();
            long currentEdvrEnd = 0;
            boolean uploadable = !eventAndACCConfig.getViolationMediaFlag();
            if (tripDataRecorder.getTripStartParameters().isEnableEDVR() && eventAndACCConfig.getEnableForEDVR()) {

                int eDVRtriggerDays = tripDataRecorder.getADASParamaters().getNumOfDaysForEDVR();

                // For example, 7 days puts the EDVR end 604800000 ms after the event start.
                currentEdvrEnd = currentEventStart + eDVRtriggerDays * 24 * 3600 * 1000L;
            }
            String streamFileId = null;
            // A stream id is only built in request mode; DVR rows keep a null id.
            if (!dvrEnabled) {
                streamFileId = writer.buildStreamName(packetBuffer.getPacket(fIdx));
            }

            AppLogger.getInstance(context).logToFile("VideoRecorder", "noteEventAndStartRecording", " eventStartTime - " + currentEventStart + ", filename - " + currentFileName + ":" + currentAccFileName + ", startFrameNum - " + currentStartFrame + ", endFrameNum - " + currentEndFrame + ", estimatedSystemTimeForEndPkt - " + currentEnd + ", streamFileId - " + streamFileId + ", dvrEnabled - " + dvrEnabled);

            String mediaType = SystemUtil.resolveLabel(eventAndACCConfig.getMediaType(), orientation);
            // The writer is idle, so a fresh request starts at fIdx; maxFrame is set before the
            // post so the writer reads the right limit.
            if (!dvrEnabled && !writer.isActive()) {
                writer.setMaxFrame(currentEndFrame);
                pendingRequests = writer.requestRecording(fIdx, streamFileId);
            } else if (!dvrEnabled) {
                // A restart is needed when the new event starts before the pending one, because
                // the pending file began too late to cover it.
                boolean shouldRestartRequest = !dvrEnabled && currentStartFrame < startFrameNum;
                // merge this request into the pending one
                currentFileName = primaryFileName;
                currentAccFileName = dvrFileName;
                if (!shouldRestartRequest) {
                    streamFileId = this.streamFileId;
                }
                // For example, pending frames 1200-1800 and new frames 1500-2100 merge to
                // 1200-2100 with no restart.
                currentStartFrame = Math.min(currentStartFrame, startFrameNum);
                currentEndFrame = Math.max(currentEndFrame, endFrameNum);

                currentEventStart = Math.min(currentEventStart, eventStartTime);
                currentEnd = Math.max(currentEnd, eventEndTime);

                currentResolutionId = Math.max(resolutionId, currentResolutionId);
                currentBitrate = Math.max(bitrate, currentBitrate);
                // The first event type of a merged run is kept.
                if (lastEventType != null && lastEventType.length() > 0) {
                    eventType = lastEventType;
                }

                currentEdvrEnd = Math.max(currentEdvrEnd, edvrEndTime);
                // A merged video is uploadable only if every merged event was.
                uploadable = uploadable & this.uploadable;
                // This rewrites the existing row with the merged window, quality and EDVR end.
                database.updateEventVideoDetails(currentFileName, currentAccFileName, streamFileId, currentEventStart,
                        currentEnd, currentResolutionId, currentBitrate, uploadable, currentEdvrEnd);

                if (mediaType.equals("separate")) {
                    database.updateEventVideoDetails(lastSecondaryFileName, null, streamFileId, currentEventStart,
                            currentEnd, currentResolutionId, currentBitrate, uploadable, currentEdvrEnd);
                }

                if (!dvrEnabled) {
                    writer.setMaxFrame(currentEndFrame);
                }
                if (shouldRestartRequest) {
                    // This marks the pending request as superseded: its running write stops, and
                    // its file and record are deleted. The new request uses the stream id built
                    // above.
                    writer.setPacketLimit(pendingRequests);
                    pendingRequests = writer.requestRecording(fIdx, streamFileId);
                }


                AppLogger.getInstance(context).logToFile("VideoRecorder", "noteEventAndStartRecording", " MERGING eventStartTime - " + currentEventStart + ", filename - " + currentFileName + ":" + currentAccFileName + ", startFrameNum - " + currentStartFrame + ", endFrameNum - " + currentEndFrame + ", estimatedSystemTimeForEndPkt - " + currentEnd + ", streamFileId - " + streamFileId + ", dvrEnabled - " + dvrEnabled + ", shouldRestartRequest - " + shouldRestartRequest);
            }

            writer.clearListener();
            // A single listener covers the merged end frame and replaces any listener from earlier
            // requests.
            writer.setEndListener(new EventEndListener(this, currentEndFrame, currentFileName,
                    currentAccFileName, secondaryFileName));

            // The second id is used only when the secondary row is inserted.
            long[] vIds = {SystemUtil.nextUniqueId(), SystemUtil.nextUniqueId()};


            // In separate mode, the primary row is labelled road and the secondary row driver.
            EventVideo video = new EventVideo(tripId, currentFileName, currentAccFileName, streamFileId,
                    currentEventStart, currentEnd, currentResolutionId, currentBitrate, eventType,
                    eventAndACCConfigId, timeZoneOffset, uploadable, currentEdvrEnd, 0,
                    sequenceNumber, vIds[0], null, timeZoneId, mediaType.equals("separate") ? "road" : mediaType,
                    SystemUtil.resolveLabelAlt(eventAndACCConfig.getPictureInPictureType(), orientation));

            database.insertEventVideo(video);

            if (mediaType.equals("separate")) {
                EventVideo video2 = new EventVideo(tripId, secondaryFileName, null, streamFileId, currentEventStart,
                        currentEnd, currentResolutionId, currentBitrate, eventType,
                        eventAndACCConfigId, timeZoneOffset, uploadable, currentEdvrEnd, 0,
                        sequenceNumber, vIds[1], null, timeZoneId, "driver",
                        SystemUtil.resolveLabelAlt(eventAndACCConfig.getPictureInPictureType(), orientation));

                database.insertEventVideo(video2);
            }
            // This saves the merged values so the next event merges against them.
            edvrEndTime = currentEdvrEnd;
            this.uploadable = uploadable;

            lastEventType = eventType;
            resolutionId = currentResolutionId;
            bitrate = currentBitrate;
            this.primaryFileName = currentFileName;
            dvrFileName = currentAccFileName;
            lastSecondaryFileName = secondaryFileName;
            this.streamFileId = streamFileId;
            eventStartTime = currentEventStart;
            eventEndTime = currentEnd;

            startFrameNum = currentStartFrame;
            endFrameNum = currentEndFrame;


            EventReporter.reportEvent(-352);

            // After a merge, details receives the pending names, not the ones built at the top.
            details.primaryVideoFileName = currentFileName;
            details.secondaryVideoFileName = secondaryFileName;
            details.accFileName = currentAccFileName;
            details.eventRowIds = vIds;
        }

    }

    /**
     * No-op before start, since writer does not exist yet.
     */
    final void resetEventState() {
        if (!started) {
            return;
        }

        synchronized (writer.getLock()) {

            primaryFileName = "";
            dvrFileName = "";
            lastSecondaryFileName = "";
            resolutionId = 0;
            bitrate = 0;
            eventStartTime = 0;
            eventEndTime = 0;
            // These sentinels make Math.min and Math.max adopt the next request's frames. Because
            // any start frame is below Integer.MAX_VALUE, the next event after a reset while the
            // writer is busy always restarts.
            endFrameNum = -1000;
            startFrameNum = Integer.MAX_VALUE;
        }

    }

    final void close() throws InterruptedException {
        // stopped is set first so that the continuous and packet loops exit. The looper is then
        // quit, the thread is interrupted to wake any packet wait, and the call joins the thread
        // before stopping storage.
        stopped = true;
        writer.thread.quit();
        writer.thread.interrupt();
        writer.thread.join();
        recordingFileManager.stop();
    }

    private VideoWriter writer;

    @Override
    public final void flushData(MetricsRecorder recorder) {
        writer.flushData(recorder);
    }

    /**
     * Flush and close are caught separately, so close still runs when flush throws.
     */
    private static <T extends Flushable & Closeable> void flushAndClose(T stream) {
        try {
            stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final class VideoWriter implements DataFlusher {
        /**
         * The thread starts in the constructor; its Handler serializes every recording task.
         */
        final HandlerThread thread = LmThreadFactory.getInstance().createHandlerThread("VideoWriter");
        private VideoRecorder owner = VideoRecorder.this;
        private int maxFrame;
        private boolean active = false;
        private final Object lock = new Object();
        private boolean continuous = false;
        /**
         * Requests numbered at or below this are superseded; -1 means none are.
         */
        private int packetLimit = -1;
        private int packetsSeen = 0;
        private int requestCount = 0;
        private int packetsWritten = 0;
        private long dataSize = 0;
        private int timeouts = 0;
        private int filesWritten = 0;
        private Handler handler;

        VideoWriter() {
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        final boolean isActive() {
            return active;
        }

        final Object getLock() {
            return lock;
        }

        private FrameEndListener endListener;

        /**
         * Clearing the listener keeps a superseded write from firing the end callback for the
         * merged event.
         */
        final void setPacketLimit(int nPings) {
            packetLimit = nPings;
            endListener = null;
        }

        private boolean isPacketLimitReached() {
            // This is true when the request now being written is numbered at or below the limit.
            // In continuous mode packetsSeen stays 0, so with the default -1 it is false.
            return packetLimit >= packetsSeen;
        }

        final void startContinuous() {
            continuous = true;
            // The loop occupies the handler thread until it stops, which is why requestRecording
            // refuses while continuous is set.
            handler.post(this::continuousLoop);
        }

        private void continuousLoop() {
            // DVR starts at the newest packet in the buffer.
            int index = owner.packetBuffer.getLatestIndex();
            while (!owner.stopped) {
                try {
                    active = true;
                    if (owner.recordingFileManager.hasDvrData()) {
                        NalUnit pkt = owner.packetBuffer.waitForPacket(index, 1000000000);
                        if (pkt != null) {
                            // Each DVR file spans up to 600 sequence numbers past its first
                            // packet; for example, first sequence 3000 ends the file after 3600.
                            maxFrame = pkt.sequence + 600;
                            // generateStreamFile returns the first index not written, so the next
                            // file continues from there.
                            index = generateStreamFile(index, buildStreamName(pkt));
                        }
                        packetsWritten = index;
                    } else {
                        finishContinuous();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void finishContinuous() {
            owner.recordingFileManager.reportStoppingDvr();
            // This runs under the lock so captureEvent sees DVR off and the writer idle together.
            synchronized (lock) {
                continuous = false;
                owner.dvrEnabled = false;
                active = false;
            }
        }

        final void clearListener() {
            endListener = null;
        }

        final void setMaxFrame(int nFrames) {
            maxFrame = nFrames;
        }

        final void setEndListener(FrameEndListener listener) {
            endListener = listener;
        }

        final String buildStreamName(NalUnit firstPkt) {
            // The id combines trip id, first capture time and a random 10-character suffix.
            return owner.tripId + "_" + firstPkt.captureTimeMs + "_" + SystemUtil.randomAlphanumeric(10);
        }

        final int requestRecording(final int startIndex, final String streamName) {
            if (continuous) {
                // Request mode cannot share the handler thread with the continuous loop.
                throw new IllegalStateException("cannot record on request when continuous recording is on");
            }
            // active is set before the post so captureEvent, under the lock, merges rather than
            // posting a second fresh request.
            active = true;
            requestCount++;
            handler.post(() -> handleRequest(startIndex, streamName));
            // The returned number matches the packetsSeen value the task gets, since the handler
            // runs posts in order.
            return requestCount;
        }

        /**
         * Handles a recording request
         *
         * @param startIndex Start index of the packet
         */
        private void handleRequest(int startIndex, String streamName) {

            try {
                packetsSeen++;
                // A superseded or post-close request is skipped without writing.
                if (packetLimit < packetsSeen && !owner.stopped) {
                    generateStreamFile(startIndex, streamName);
                }
            } catch (Exception e) {
                // After a failure the writer counts as idle, so the next event starts a fresh
                // request.
                active = false;
                e.printStackTrace();
            }
        }

        private static void deleteFile(String filePath) {

            try {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Steps run in this order: wait for the first packet, insert a not-ready record, remove
         * leftover files, open the three outputs, and write packets. The finally block then sizes
         * the files and marks them ready or deletes them. The return value is the index after the
         * last written packet, or 0 if the write was interrupted.
         */
        private int generateStreamFile(int startIndex, String streamName) throws Exception {

            // This fails before any file is created if the start packet is not available in time.
            NalUnit firstPkt = owner.packetBuffer.waitForPacket(startIndex, 1000);
            int frameNum = 0;
            if (firstPkt == null) {
                throw new Exception();
            }
            RecordedFileInfo recordedFiles = owner.recordingFileManager.createRecordingInfo(streamName, continuous, codecType);

            if (recordedFiles == null) {
                owner.recordingFileManager.reinitialize();
                throw new Exception();
            }
            recordedFiles.startTs = firstPkt.captureTimeMs;

            recordedFiles.tripId = owner.tripId;
            recordedFiles.forDvr = continuous ? 1 : 0;
            recordedFiles.endTs = firstPkt.captureTimeMs;
            recordedFiles.swapUV = owner.packetBuffer.isUVSwapped();
            recordedFiles.fileId = streamName;
            recordedFiles.ready = false;
            // The row is inserted as not ready, so readers skip the file until markReady runs.
            long rows = AppDatabase.getRecordedFileAccessObject(owner.context).insertRecordedFile(recordedFiles);
            if (rows == -1) {
                AppLogger.getInstance(owner.context).logErrorToFile("VideoRecorder", "generateStreamFile", "Insert info RecordingFileInfo db failed:" + recordedFiles);
                throw new Exception();
            }
            new StringBuilder("writing new file:").append(recordedFiles.toString());
            // Leftover files with the same paths are removed before writing.
            deleteFile(recordedFiles.insFilePath);
            deleteFile(recordedFiles.streamFilePath);
            deleteFile(recordedFiles.accFilePath);


            File streamFile = new File(recordedFiles.streamFilePath);
            FileOutputStream fileOutputStream = new FileOutputStream(streamFile);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

            File dvrAccfile = new File(recordedFiles.accFilePath);
            File insFile = new File(recordedFiles.insFilePath);
            FileOutputStream dvrAccfileOutputStream = null;
            BufferedWriter insFileWriter;
            try {
                dvrAccfileOutputStream = new FileOutputStream(dvrAccfile);
                // If the acc or index file cannot be opened, the streams already opened are closed
                // before the error is rethrown.
                insFileWriter = new BufferedWriter(new FileWriter(insFile));
            } catch (IOException e) {
                flushAndClose(fileOutputStream);
                if (dvrAccfileOutputStream != null) {
                    flushAndClose(dvrAccfileOutputStream);
                }
                throw e;
            }
            BufferedOutputStream dvrAccBufferedOutputStream = new BufferedOutputStream(dvrAccfileOutputStream);

            try {

                frameNum = writePackets(startIndex, recordedFiles, bufferedOutputStream, insFileWriter, dvrAccBufferedOutputStream);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // After an I/O failure, storage is reinitialized.
                owner.recordingFileManager.reinitialize();
                throw new IOException();
            } catch (Exception e) {
                e.printStackTrace();
                owner.tripDataRecorder.recordEvent(new Event.EventBuilder(owner.context, "Error")
                        .addAttribute("reason", "exception while generating stream file")
                        .addAttribute("exception", e.getMessage()));

                throw new Exception(e);
            } finally {
                flushAndClose(bufferedOutputStream);

                flushAndClose(insFileWriter);

                flushAndClose(dvrAccBufferedOutputStream);

                // The recorded size is the sum of all three files and is subtracted from that
                // storage's free space.
                recordedFiles.size = streamFile.length() + insFile.length() + dvrAccfile.length();
                owner.recordingFileManager.decrementAvailableSpace(recordedFiles.size, recordedFiles.storageId);
                dataSize += recordedFiles.size;
                filesWritten++;

                if (uploadAllDvr && dvrEnabled) {
                    owner.fileDao.insertOrReplaceFileInfo(new LMFileInfo.Builder(owner.context)
                            .setFile(streamFile,
                                    codecType == 1 ? "video/h265" : "video/h264", "violationMedia")
                            .setUpload(true)
                            .setMediaCategory(2)
                            .build()
                    );
                    owner.fileDao.insertOrReplaceFileInfo(new LMFileInfo.Builder(owner.context)
                            .setFile(insFile,
                                    "text/plain", "violationMedia")
                            .setUpload(true)
                            .setMediaCategory(2)
                            .build()
                    );

                    owner.fileDao.insertOrReplaceFileInfo(new LMFileInfo.Builder(owner.context)
                            .setFile(dvrAccfile,
                                    "dalladex/dvr_acc", "violationMedia")
                            .setUpload(true)
                            .setMediaCategory(2)
                            .build()
                    );
                }

                // A superseded write deletes its files and record; any other write is marked ready
                // with its final end time.
                if (!isPacketLimitReached()) {
                    AppDatabase.getRecordedFileAccessObject(owner.context).markReady(recordedFiles.tripId, recordedFiles.fileId, recordedFiles.size, recordedFiles.endTs);
                } else {
                    AppDatabase.getRecordedFileAccessObject(owner.context).deleteFilesAndRecord(recordedFiles);
                }

                // The needs-notify check runs only after the files are closed and marked.
                if (owner.needsNotify) {
                    boolean updateRequired = CaptureUtils.canRecordDuringTrip(owner.context);
                    owner.needsNotify = false;
                    if (updateRequired) {
                        EventVideoGenerationService.notifyCurrentInstance(owner.context);
                    }
                }
            }
            return frameNum;
        }

        private int writePackets(int startIndex, RecordedFileInfo recordedFiles, BufferedOutputStream bufferedOutputStream, BufferedWriter insFileWriter, BufferedOutputStream dvrBufferedOutputStream) throws Exception {

            int frameCount = 0;
            byte[] packetBuffer = owner.packetBuffer.buffer;
            int ping = startIndex;
            long lastProcessFrameTime = 0;
            int totalBytesWritten = 0;
            boolean firstFileAfterECEInitiated = true;
            while (true) {
                // Each pass waits up to 10000 for the next ring index; a null result counts as a
                // timeout.
                NalUnit currentPkt = owner.packetBuffer.waitForPacket(ping, 10000);
                synchronized (lock) {
                    if (currentPkt == null) {
                        timeouts++;
                    }

                    boolean invalidPacket = currentPkt == null;

                    if (invalidPacket) {
                        owner.tripDataRecorder.recordEvent(new Event.EventBuilder(owner.context, "Error")
                                .addAttribute("reason", "invalid packet")
                                .addAttribute("dvrEnabled", owner.dvrEnabled)
                                .addAttribute("framesWritten", frameCount)
                                .addAttribute("lastProcessFrameTime", lastProcessFrameTime));
                    }


                    // The listener fires at most once, with the capture time of the last packet
                    // written, when the stream passes its end frame or a wait fails.
                    if (endListener != null && (invalidPacket || currentPkt.sequence > endListener.endFrame)) {
                        endListener.onEnd(lastProcessFrameTime);
                        endListener = null;
                    }

                    boolean superseded = isPacketLimitReached();
                    // Writing continues only for a valid packet, before close, while not
                    // superseded and within maxFrame.
                    active = !invalidPacket && !owner.stopped && !superseded && currentPkt.sequence <= maxFrame;
                    if (!active) {
                        // A superseded write leaves its replacement request queued, so the writer stays busy.
                        active = superseded && !owner.stopped;
                        break;
                    }
                }

                // Only video slices are counted; the count is reported in the error event.
                if (currentPkt.isVideoSlice()) {
                    frameCount++;
                }
                int offset = currentPkt.offset;
                int size = currentPkt.size;

                // the packet wraps around the end of the ring buffer
                if (offset + size > packetBuffer.length) {
                    // For example, with a buffer length of 1000, offset 900 and size 250, 100
                    // bytes are written from 900 and then 150 from 0.
                    bufferedOutputStream.write(packetBuffer, offset, packetBuffer.length - offset);
                    size -= packetBuffer.length - offset;
                    offset = 0;
                }
                if (size > 0) {
                    bufferedOutputStream.write(packetBuffer, offset, size);
                }


                // This is true only for the first packet of a request-mode file.
                boolean isNewFile = firstFileAfterECEInitiated & !owner.dvrEnabled;

                // Acc data accumulated since the last packet is appended per packet; its byte
                // count goes into the index line.
                int bytesWritten = owner.accDataStore.writeTo(dvrBufferedOutputStream, isNewFile);
                totalBytesWritten += bytesWritten;
                // Each index line holds the NAL header, size, presentation time, capture time,
                // longitude, latitude, speed, acc bytes and cumulative acc bytes.
                insFileWriter.write((int) currentPkt.nalHeader + "," + currentPkt.size + "," + currentPkt.presentationTimeUs + "," + currentPkt.captureTimeMs + "," + currentPkt.location.longitude + "," + currentPkt.location.latitude + "," + currentPkt.location.speed + "," + bytesWritten + "," + totalBytesWritten + "" + "\n");
                lastProcessFrameTime = recordedFiles.endTs = currentPkt.captureTimeMs;
                firstFileAfterECEInitiated = false;
                ping++;
            }
            // This is the index of the first packet not written, where a continuous recording
            // resumes.
            return ping;
        }

        @Override
        public final void flushData(MetricsRecorder recorder) {
            recorder.setAttribute("videoRecorder.packetsWritten", packetsWritten);
            recorder.setAttribute("videoRecorder.dataSize", dataSize);
            recorder.setAttribute("videoRecorder.numberOfTimeouts", timeouts);
            recorder.setAttribute("videoRecorder.numberOfFiles", filesWritten);
        }

    }

    abstract static class FrameEndListener {
        /**
         * This is the packet sequence number after which onEnd fires.
         */
        int endFrame;

        FrameEndListener(int frameNum) {
            endFrame = frameNum;
        }

        abstract void onEnd(long lastProcessFrameTime);
    }
}
