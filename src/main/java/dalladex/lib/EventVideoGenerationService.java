/*
 * Runs a background worker that turns queued event videos into MP4 files, records each outcome in
 * the database and broadcasts it. startProcessing starts a dedicated thread whose run() takes a
 * class-wide lock, publishes itself as the current instance, and loops: it fetches due event
 * videos, generates each in turn, and waits on its own monitor between empty polls while a trip is
 * running and capture is allowed. Trip status changes and notifyCurrentInstance wake that wait;
 * stopCurrentInstance interrupts the thread and sets didStop, which the loops check between steps.
 * Failures are either postponed with a delay taken from RETRY_DELAY or cancelled outright, and
 * when the loop ends, empty event directories are removed and the listener is told that processing
 * stopped.
 */
package dalladex.lib;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventVideoGenerationService implements Runnable, ProcessingService
{
    // region Variables

    private static final String TAG = "EventVideoGenService";
    private static final int ID = 9102938;
    private static final long ONE_DAY = 1000 * 60 * 60 * 24;
    private static final String PENDING_WORK_KEY = "event_gen_pending_work";

    // Delay before the next attempt, indexed by the number of attempts made so far
    private static int[] RETRY_DELAY = new int[]
            {
                    0, // dummy value to use index 0 somewhere
                    0, // first attempt should be right after occurrence
                    300000, // Failed once, wait 5 minutes
                    1200000, // Failed second time, wait 20 minutes
                    18000000, // wait 5 hours
                    86400000, 86400000, 86400000, 86400000, 86400000, 86400000, 86400000, 86400000, 86400000
            };

    private final Context context;
    private final DataAccessObject dao;
    LMFileDAO fileDao;
    /**
     * Static, so only one instance's run body can execute at a time; a second instance's thread
     * blocks here until the first finishes.
     */
    private static final Object lock = new Object();
    /**
     * Set only while run() holds the lock and null otherwise; the static helpers read it without
     * the lock, so they copy it to a local before checking and using it.
     */
    private static EventVideoGenerationService instance;

    static final StreamParamCalculator eventGenServiceInfo = new StreamParamCalculator(ID, EventVideoGenerationService.class);
    private Thread runningThread = null;

    /**
     * Written by the thread that calls stopCurrentInstance and read by the worker, hence volatile;
     * nothing resets it, so a stopped instance cannot be resumed.
     */
    private volatile boolean didStop = false;

    /**
     * Null when startProcessing got no listener, in which case stopProcessing reports nothing.
     */
    private ProcessListener lmServiceCallback;

    // endregion Variables

    // region helper methods

    private static long timePassed(EventVideo eventVideo)
    {
        // Milliseconds elapsed since the event started, measured on the adjusted clock.
        return SystemUtil.getAdjustedTime() - eventVideo.startTime;
    }


    private boolean didExpire(EventVideo video)
    {
        // Abandon events that are 4 days old
        long passed = timePassed(video);
        return passed > 345600000L;
    }

    /**
     * Wakes a worker that is waiting for work so it re-queries the database at once instead of
     * after up to a minute, then asks LMService to start the component, which covers the case
     * where no worker is running.
     */
    static void notifyCurrentInstance(Context context)
    {
        EventVideoGenerationService instance = EventVideoGenerationService.instance;
        if (instance != null)
        {
            // notifyAll must be called while holding the object's monitor, otherwise Java throws
            // IllegalMonitorStateException.
            synchronized (instance)
            {
                instance.notifyAll();
            }
        }

        // Start service if not already running
        LMService.startComponent(context,
                EventVideoGenerationService.class,
                !TripStatus.getInstance().isTripRunning());
    }

    /**
     * Does nothing when no worker is currently inside run().
     */
    static void stopCurrentInstance(Context context)
    {
        EventVideoGenerationService instance = EventVideoGenerationService.instance;
        if (instance != null)
        {
            instance.interrupt();
        }
    }

    /**
     * True when at least one event video is ready at the current adjusted time, or when a trip is
     * running and recording during the trip is allowed.
     */
    public static boolean hasPendingWork(Context context)
    {
        DataAccessObject dao = AppDatabase.getDataAccessObject(context);
        int pending = dao.countReadyEventVideos(SystemUtil.getAdjustedTime());
        return pending > 0 | (TripStatus.getInstance().isTripRunning() && CaptureUtils.canRecordDuringTrip(context));
    }

    /**
     * Registered as a TripStatus listener; waking the wait makes the worker re-check the trip
     * state and exit promptly once the trip ends.
     */
    private void onTripStatusChange()
    {
        synchronized (this)
        {
            notifyAll();
        }
    }

    /**
     * The interrupt breaks a pending wait with InterruptedException, which propagates up to run();
     * didStop also covers a worker that is busy generating rather than waiting.
     */
    private void interrupt()
    {
        runningThread.interrupt();
        didStop = true;
    }

    // endregion helper methods

    public EventVideoGenerationService(Context context)
    {
        // The application context is kept so the long-lived worker holds no reference to a
        // shorter-lived context.
        this.context = context.getApplicationContext();
        dao = AppDatabase.getDataAccessObject(this.context);
        this.fileDao = AppDatabase.getLMFileDao(this.context);
        String serviceName = getServiceName();
        // The thread is only created here; startProcessing starts it.
        runningThread = LmThreadFactory.getInstance().createNamedThread(this, serviceName);
    }

    // region generation

    @Override
    public void run()
    {
        synchronized (lock)
        {
            instance = this;
            try
            {
                startGeneratingEventVideos();
            }
            catch (InterruptedException e)
            {
                // Catching here lets run() still clear the instance, report and call
                // stopProcessing after an interrupt.
                e.printStackTrace();
            }
            // Cleared before the lock is released, so the static helpers stop targeting a worker
            // that has finished.
            instance = null;
            EventReporter.reportEvent(-356);
            stopProcessing();
        }
    }

    /**
     * Returns a non-empty list of due videos, or an empty list once the worker is stopped,
     * recording is not allowed, or no trip is running.
     */
    private List<EventVideo> getToBeGeneratedEventVideos() throws InterruptedException
    {
        List<EventVideo> videos;
        long currentTime;

        while (true)
        {
            currentTime = SystemUtil.getAdjustedTime();
            videos = dao.getEventVideosReadyForUpload(currentTime);

            // The wait below needs this monitor; it returns after 60 s, on notifyAll from
            // onTripStatusChange or notifyCurrentInstance, or throws when the thread is
            // interrupted.
            synchronized (this)
            {
                // Need to stop service
                if (didStop)
                {
                    break;
                }

                // Need to continue
                if (videos.size() != 0)
                {
                    break;
                }

                // Need to end
                if (!CaptureUtils.canRecordDuringTrip(context))
                {
                    break;
                }

                // Need to end
                if (!TripStatus.getInstance().isTripRunning())
                {
                    break;
                }

                // Need to Wait
                this.wait(1000 * 60); // Poll DB every minute
            }
        }
        return videos;
    }

    private void startGeneratingEventVideos() throws InterruptedException
    {
        EventReporter.reportEvent(-355);

        TripStatus status = TripStatus.getInstance();
        // Listening to trip changes lets the per-minute wait end as soon as the trip status
        // changes.
        TripStatus.TripStatusChange changeCallback = () -> EventVideoGenerationService.this.onTripStatusChange();
        status.listen(changeCallback);

        try
        {
        while (true)
        {
            List<EventVideo> readyVideos = getToBeGeneratedEventVideos();

            // An empty list means a stop, no recording permission, or no running trip, so
            // generation ends.
            if (readyVideos.size() == 0)
            {
                break;
            }

            if (didStop)
            {
                break;
            }

            // Videos are processed one at a time; a postponed video with a zero delay, such as
            // attempt count 1 giving RETRY_DELAY[1] = 0, is due again and is fetched on the next
            // pass.
            for (EventVideo video : readyVideos)
            {
                if (didStop)
                {
                    // Returning here skips the report and the clean-up below; the listener is still
                    // removed, and run() still reports and stops.
                    return;
                }

                AppLogger.getInstance(context).logInfo(
                        TAG, "Starting MP4 generation for file: " +
                                video.fileName);
                generateEventVideoFor(video);
            }
        }

        }
        finally
        {
            // Runs on every exit, including the early return and an InterruptedException.
            status.stopListening(changeCallback);
        }

        int pending = dao.countPendingVideoFiles();

        // Event -354 is reported only when no video files are pending and no trip is running.
        if (pending == 0 && !TripStatus.getInstance().isTripRunning())
        {
            EventReporter.reportEvent(-354);
        }

        deleteEmptyFiles();

        AppLogger.getInstance(context).logToFile(TAG, "startGeneratingEventVideos",
                "Finished, pending:" + pending + ", hasPendingMp4Now:" + dao.countReadyEventVideos(SystemUtil.getAdjustedTime()) + ", didStop:" + didStop);
    }

    // endregion generation

    // region event video generation

    private LMFileInfo getAndValidateLMFileInfo(EventVideo video)
    {
        // A missing file-info row makes the event unprocessable: its event video and stream are
        // removed, a "no entry in file" status is broadcast, and null tells the caller to skip it.
        LMFileInfo lmFileInfo = dao.getLmFileInfo(video.fileName);
        if (lmFileInfo == null)
        {
            dao.deleteEventVideoAndStream(video, context);
            AdasEngine.broadcastVideoGenerationComplete(context, new MediaGenerationStatus(video.fileName, "no entry in file", video.mediaCategory));
            return null;
        }

        return lmFileInfo;
    }

    private void generateEventVideoFor(EventVideo video)
    {
        RecordedDetails recordedDetails = new RecordedDetails();

        // Paths are built as external dir + separator + name; the acc path is set only when the
        // event has an acc file.
        recordedDetails.primaryVideoFileName = (SystemUtil.getExternalDir(context) + File.separator + video.fileName);
        if (video.accFileName != null)
        {
            recordedDetails.accFileName = (SystemUtil.getExternalDir(context) + File.separator + video.accFileName);
        }
        LMFileInfo lmFileInfo = getAndValidateLMFileInfo(video);
        if (lmFileInfo == null)
        {
            return;
        }
        try
        {
            // The event's start and end times are merged into the stored metadata as strings and
            // saved, and the in-memory copy is updated so generateVideoFor receives the new
            // values.
            JSONObject metaData = new JSONObject(lmFileInfo.metadata);
            metaData.put("startTimeStamp",String.valueOf(video.startTime));
            metaData.put("endTimeStamp",String.valueOf(video.endTime));
            fileDao.updateMetadata(lmFileInfo.id,metaData.toString());
            lmFileInfo.metadata = metaData.toString();
        }
        catch (JSONException e)
        {
            // On invalid JSON the metadata is left unchanged and generation still proceeds with
            // it.
            e.printStackTrace();
        }
        int result = generateVideoFor(video, recordedDetails, lmFileInfo.metadata);
        MediaGenerationStatus status = updateDBStatusesBasedOnResult(result, video, lmFileInfo, recordedDetails);

        // Every outcome, success or failure, is broadcast once the database has been updated.
        AdasEngine.broadcastVideoGenerationComplete(context, status);
    }

    private MediaGenerationStatus updateDBStatusesBasedOnResult(int result, EventVideo video, LMFileInfo lmFileInfo,
                                                                RecordedDetails details)
    {
        MediaGenerationStatus status = new MediaGenerationStatus();
        status.fileName = video.fileName;
        status.message = "";
        status.result = result;
        status.cancelled = false;
        status.mediaCategory = video.mediaCategory;
        // Overwritten with the data-unavailable reason when result is 2.
        String reason = "MP4_GEN_FAILED";

        // 0 is the only success code; any other value takes the failure path.
        if (result == 0)
        {
            status.message = "generated";
            onSuccessfulEventMP4Generation(video, details); // update db, notify user
            //Notify SDK user that the file is ready
            notifyFileReadyToUpload();
        }
        else
        {
            status.message = "Error, VideoProcessor Result=" + result;
            if (result == 2)
            {
                status.message = "Error, Data unavailable";
                reason = "MP4_GEN_FAILED_DATA_UNAVAILABLE";
            }
            /**
             * If Mp4GeneratedFailedEvent is triggered with Data Unavailable result then immediately cancel upload
             */
            if (result == 2 || video.mp4AttemptCount >= RETRY_DELAY.length)
            {
                // Cancel upload
                status.cancelled = true;
                // This branch runs when result is 2 or the attempt count has reached
                // RETRY_DELAY.length (14). It stores Integer.MAX_VALUE and Long.MAX_VALUE as the
                // attempt count and next time, resets and marks both files CANCELLED, then deletes
                // the event video.
                dao.updateEventVideoRetry(video.fileName,
                        Integer.MAX_VALUE, Long.MAX_VALUE);
                EventReporter.reportEvent(new Callback.Mp4GeneratedFailedEvent(lmFileInfo.fileName, getReasonForFailure(result), true));
                fileDao.resetUploadState(video.fileName);
                fileDao.resetUploadState(video.accFileName);
                fileDao.updateUploadStatus(video.fileName, "CANCELLED", reason, "MP4 Generation Failed : " + result, video.mp4AttemptCount, null, null, 0);
                fileDao.updateUploadStatus(video.accFileName, "CANCELLED", reason, "MP4 Generation Failed : " + result, video.mp4AttemptCount, null, null, 0);
                dao.deleteEventVideoAndStream(video, context);
                AppLogger.getInstance(context).logWarningToFile(TAG, "generateEventVideoFor",
                        "Mp4 generation failed:" + video.fileName + " cancelled:true");
            }
            else
            {
                // Postpone upload
                video.nextAttemptTimestamp = SystemUtil.getAdjustedTime()
                        + RETRY_DELAY[video.mp4AttemptCount];
                // Postponement example: count 3 gives a next attempt at now + RETRY_DELAY[3] =
                // 1200000 ms and stores count 4; count 13 waits 86400000 ms and stores 14, so the
                // next failure cancels.
                video.mp4AttemptCount = video.mp4AttemptCount + 1;
                dao.updateEventVideoRetry(video.fileName,
                        video.mp4AttemptCount, video.nextAttemptTimestamp);
                fileDao.updateUploadFailure(video.fileName, reason, "result:" + result, SystemUtil.getAdjustedTime());
                EventReporter.reportEvent(new Callback.Mp4GeneratedFailedEvent(lmFileInfo.fileName, getReasonForFailure(result), false));
                AppLogger.getInstance(context).logWarningToFile(TAG, "generateEventVideoFor",
                        "Mp4 generation failed:" + video.fileName + " cancelled:false Postponed to " + video.nextAttemptTimestamp);
            }
        }
        return status;
    }

    private int generateVideoFor(EventVideo video, RecordedDetails recordedDetails, String metadata)
    {
        VideoProcessor processor = new VideoProcessor(context);
        long duration = video.endTime - video.startTime;
        if (duration < 0)
        {
            AppLogger.getInstance(context).logWarningToFile(TAG, "generateVideoFor",
                    "Invalid record duration:" + duration + " For event video" + video.fileName);
            // A negative duration returns 2, which the caller treats as data unavailable and
            // cancels at once; a zero duration still goes to the processor.
            return 2; // data unavailable
        }
        return processor.generateVideo(video, recordedDetails, metadata).code;
    }

    /**
     * Marks both files ready with their absolute paths, reports the generated event, flags the
     * video as generated and records the acc file with the current time.
     */
    private void onSuccessfulEventMP4Generation(EventVideo video, RecordedDetails details)
    {
        AppLogger.logInfoLine("Mp4 generated:" + video.fileName + ":" + video.accFileName);

        int resultP = fileDao.markReadyWithPath(video.fileName, details.primaryVideoFileName);
        if(resultP == 0)
        {
           new StringBuilder("onSuccessfulEventMP4Generation: error db update failed : ").append(video.fileName);
        }

        int resultS = fileDao.markReadyWithPath(video.accFileName, details.accFileName);
        if(resultS == 0)
        {
            new StringBuilder("onSuccessfulEventMP4Generation: error db update failed : ").append(video.accFileName);
        }
        EventReporter.reportEvent(new Callback.Mp4GeneratedEvent(video.fileName));
        dao.markVideoGenerated(video.fileName);
        long currentTime = SystemUtil.getAdjustedTime();
        dao.updateEventVideoAccFile(video.fileName, video.accFileName, currentTime);
        EventVideo event = dao.getEventVideoByFileName(video.fileName);
        // If the event video row no longer exists after these updates, the stream file is linked
        // to the trip directly.
        if (event == null)
        {
            AppDatabase.getStreamDao(context).linkStreamFile(video.tripId, video.streamFileId);
        }
    }
    // endregion

    // region upload
    private void notifyFileReadyToUpload()
    {
        // Does nothing when no SDK instance exists.
        SdkInstance instance = SdkInstance.getInstance();
        if (instance != null)
        {
            instance.getListener().onFileReady();
        }
    }


    // endregion upload

    // region clean up

    private void deleteEmptyFiles()
    {
        // listFiles returns null when the raw recording directory is missing or unreadable, and
        // then nothing is deleted.
        File x = new File(SystemUtil.getRawRecordingDir(context));
        File[] listOfEventDir = x.listFiles(new FilenameFilter()
        {
            @Override
            public boolean accept(final File dir, final String name)
            {
                // Accepts only directories whose name contains "event_" and that have no entries;
                // a directory whose listing returns null also counts as empty.
                if (name.contains("event_") && new File(
                        dir.getAbsolutePath() + File.separator + name).isDirectory())
                {
                    File[] dirs = new File(
                            dir.getAbsolutePath() + File.separator + name).listFiles();
                    if (dirs == null || dirs.length == 0)
                    {
                        return true;
                    }
                }
                return false;
            }
        });
        // Deletion is skipped when the worker thread has been interrupted.
        if (listOfEventDir != null && !Thread.currentThread().isInterrupted())
        {
            for (int i = 0; i < listOfEventDir.length; i++)
            {
                listOfEventDir[i].delete();
            }
        }
    }
// endregion clean up

    private int getReasonForFailure(int reason)
    {
        // Codes 1 to 4 map to themselves and any other code maps to 1; for example, result 5
        // reports reason 1.
        int result;
        switch (reason)
        {
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            case 3:
                result = 3;
                break;
            case 4:
                result = 4;
                break;
            default: result = 1;
        }
        return  result;
    }

    @Override
    public int getID()
    {
        return ID;
    }

    @Override
    public String getServiceName()
    {
        // Returns "EventVideoGenerationService", which is also used as the worker thread's name.
        return this.getClass().getSimpleName();
    }

    @Override
    public void startProcessing(Context context, Bundle params, ProcessListener listener)
    {
        if (listener != null)
        {
            lmServiceCallback = listener;
            lmServiceCallback.processStarted(this.context, getServiceName());
        }
        // A Thread can be started only once, so calling startProcessing twice on the same instance
        // throws IllegalThreadStateException.
        if (runningThread != null)
        {
            runningThread.start();
        }
    }

    @Override
    public void stopProcessing()
    {
        if (lmServiceCallback != null)
        {
            lmServiceCallback.processStopped(context, getServiceName());
        }
    }
}
