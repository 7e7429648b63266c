/*
 * Picks a per-trip directory on the internal volume or an optional external one for each new
 * recording, and deletes older recorded files so DVR recording keeps a margin above a stop
 * threshold. initStorage fills the per-volume ids, directories and available-space counters.
 * createRecordingInfo reads those counters to choose a volume and, when spare space runs low,
 * starts at most one background deletion thread; that thread runs freeSpace and then refreshes the
 * counters. decrementAvailableSpace lets callers lower the counters between refreshes. stop ends
 * any deletion thread and removes empty trip directories, and no new deletion starts after it.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

final class DvrStorageManager {

    private TripDataRecorder recorder;
    private String[] storageIds;

    private String externalId, internalId;
    private String internalDvrDir, externalDvrDir;
    /**
     * Volumes whose available space is at or below this value are not chosen for DVR files. The
     * constructor raises it to the trip's stop threshold when that is larger, but never below 750
     * MiB (786,432,000 bytes).
     */
    private long dvrThreshold = 750 * 1024 * 1024;
    /**
     * Atomic so the deletion thread's refresh and the compare-and-set updates in
     * decrementAvailableSpace can touch them at the same time.
     */
    private AtomicLong availableInternal = new AtomicLong(0), availableExternal = new AtomicLong(0);
    /**
     * Set by stop. The deletion loop reads it to end early, and startDeletion reads it to refuse
     * new threads.
     */
    private volatile boolean stopped = false;
    /**
     * failedAllocationCount counts freeSpace passes that fell more than 100 MiB short. Once it
     * reaches 5, createRecordingInfo starts a deletion only after the 20*60*1000 window since
     * lastDeletionTime has passed.
     */
    private int failedAllocationCount, allocationCount;
    private Context context;
    private volatile long lastDeletionTime;
    /**
     * Non-null while a deletion runs. runDeletion clears it at the end, which lets the next
     * low-space request start another thread.
     */
    private volatile Thread deletionThread;
    private static volatile String fallbackInternalId;

    /**
     * Storage setup must come first because the threshold check and the start figures read the
     * counters it fills. The threshold is raised only when DVR is enabled; otherwise it keeps the
     * 750 MiB default.
     */
    DvrStorageManager( Context context, TripDataRecorder recorder) {
        this.context = context;
        this.recorder = recorder;
        initStorage();

        if (recorder.getTripStartParameters().isEnableDVR()) {
            dvrThreshold = Math.max(recorder.getTripStartParameters().getStopDVRThreshold(), 750 * 1024 * 1024);
            if (getSpareSpace() < 750 * 1024 * 1024) {
                // freeSpace runs here on the calling thread rather than through startDeletion, so
                // construction waits for the whole pass and deletionThread stays null.
                freeSpace(getTargetSpace(getSpareSpace()));
            }
        }

        // Used totals come from the recorded-file database keyed by storage id; externalId is null
        // here when no external volume was set up.
        long internalSpaceUsed = getUsedSpace(internalId);
        long externalSpaceUsed = getUsedSpace(externalId);
        long internalSpaceLimit = AdasEngine.getInternalStorageLimit(context);
        long externalSpaceLimit = AdasEngine.getExternalStorageLimit(context);
        recorder.setAttribute("storageManager.start.internalSpaceAvailable", availableInternal.get());
        recorder.setAttribute("storageManager.start.internalUsedSpace", internalSpaceUsed);
        recorder.setAttribute("storageManager.internalSpaceLimit", internalSpaceLimit);
        recorder.setAttribute("storageManager.start.externalSpaceAvailable", availableExternal.get());
        recorder.setAttribute("storageManager.start.externalUsedSpace", externalSpaceUsed);
        recorder.setAttribute("storageManager.externalSpaceLimit", externalSpaceLimit);
        AppLogger.getInstance(context).logToFile("DVRStorageManager", "RecordingStorageManager", " internalSpaceAvailable:" + availableInternal.get()
                + ", internalUsedSpace:" + internalSpaceUsed
                + ", internalSpaceLimit:" + internalSpaceLimit
                + ", externalSpaceAvailable:" + availableExternal.get()
                + ", externalUsedSpace:" + externalSpaceUsed
                + ", externalSpaceLimit:" + externalSpaceLimit);
    }

    private long getUsedSpace(String storageId) {
        return AppDatabase.getRecordedFileAccessObject(context).getStorageSize(storageId);
    }

    /**
     * Internal fields are only overwritten, never cleared, so if the internal directory is missing
     * on a rerun the earlier internal directory and id stay. External setup runs only when an
     * external limit above zero is configured and DVR is enabled.
     */
    private void initStorage() {
        externalId = null;
        externalDvrDir = null;
        availableExternal.set(0);
        initInternalStorage();
        String.valueOf(AdasEngine.getExternalStorageLimit(context));
        if (AdasEngine.getExternalStorageLimit(context) > 0 && recorder.getTripStartParameters().isEnableDVR())  {
            initExternalStorage();
        }
        // Built after both setups so freeSpace queries files on both ids; the external slot holds
        // null when no external volume was set up.
        storageIds = new String[]{internalId, externalId};
    }

    /**
     * Each early return leaves externalDvrDir null, so createRecordingInfo and
     * refreshAvailableSpace treat the external volume as absent.
     */
    private void initExternalStorage() {
        final String externalDir = SystemUtil.getExternalRawRecordingDir(context);
        if (externalDir == null) {
            availableExternal.set(0);
            return;
        }

        externalId = SystemUtil.getStorageId(externalDir);
        if (externalId == null) {
            availableExternal.set(0);
            return;
        }

        externalDvrDir = externalDir + File.separator + recorder.getTrip().tripId;

        new File(externalDvrDir).mkdirs();
        availableExternal.set(AdasEngine.calculateAvailableSpace(context, externalDir, externalId, AdasEngine.getExternalStorageLimit(context)));
    }

    /**
     * Unlike the external case, the trip directory is set and created before the id lookup, so a
     * missing id falls back to a random one instead of disabling the volume.
     */
    private void initInternalStorage() {
        final String internalDir = SystemUtil.getRawRecordingDir(context);
        if (internalDir == null) {
            availableInternal.set(0);
            return;
        }

        internalDvrDir = internalDir + File.separator + recorder.getTrip().tripId;

        new File(internalDvrDir).mkdirs();

        String id = SystemUtil.getStorageId(internalDir);
        if (id == null) {
            // A random id keeps internal storage keyed when the platform gives none. It is made
            // once per process and reused, so used-space totals stored under it keep being
            // counted until the process ends.
            synchronized (DvrStorageManager.class) {
                if (fallbackInternalId == null) {
                    fallbackInternalId = SystemUtil.randomAlphanumeric(10);
                }
                id = fallbackInternalId;
            }
        }
        internalId = id;
        availableInternal.set(AdasEngine.calculateAvailableSpace(context, internalDir, id, AdasEngine.getInternalStorageLimit(context)));
    }

    /**
     * True while either volume is above the threshold by any amount.
     */
    final boolean hasDvrData() {
        return getSpareSpace() > 0;
    }

    /**
     * Sums each volume's excess over dvrThreshold and clamps each excess at zero, so a volume
     * below the threshold cannot cancel the other's surplus. Example: 1,000 MiB internal and 500
     * MiB external with a 750 MiB threshold give 250 + 0 = 250 MiB.
     */
    private long getSpareSpace() {
        return Math.max(0, availableInternal.get() - dvrThreshold) + Math.max(0, availableExternal.get() - dvrThreshold);
    }

    /**
     * Logs the current space figures, records them under the interrupted attribute prefix and
     * posts a StoppingDVREvent carrying them with the threshold. It changes no manager state.
     */
    final void reportStoppingDvr() {
        long internalSpaceUsed = getUsedSpace(internalId);
        long externalSpaceUsed = getUsedSpace(externalId);
        long internalSpaceAvailable = availableInternal.get();
        long externalSpaceAvailable = availableExternal.get();

        AppLogger.getInstance(context).logErrorToFile("DVRStorageManager", "stoppingDVR", "Stopping DVR, internalSpaceAvailable:" + internalSpaceAvailable + ", internalUsedSpace:" + internalSpaceUsed + ", externalSpaceAvailable:" + externalSpaceAvailable + ", externalSpaceUsedForDVR:" + externalSpaceUsed);
        recorder.setAttribute("storageManager.interrupted.internalSpaceAvailable", internalSpaceAvailable);
        recorder.setAttribute("storageManager.interrupted.internalUsedSpace", internalSpaceUsed);
        recorder.setAttribute("storageManager.interrupted.externalSpaceAvailable", externalSpaceAvailable);
        recorder.setAttribute("storageManager.interrupted.externalUsedSpace", externalSpaceUsed);
        recorder.setAttribute("storageManager.interrupted.timestampUTC", TimeFormats.nowIso());


        EventReporter.reportEvent(new Callback.StoppingDVREvent(internalSpaceUsed,internalSpaceAvailable,externalSpaceUsed,externalSpaceAvailable, dvrThreshold));
    }

    /**
     * Recomputes both counters from the per-trip directories, overwriting any decrements made
     * since the last refresh. The external counter is zeroed when no external directory or id
     * exists.
     */
    private void refreshAvailableSpace() {
        availableInternal.set(AdasEngine.calculateAvailableSpace(context, internalDvrDir, internalId, AdasEngine.getInternalStorageLimit(context)));
        if (externalDvrDir != null && externalId != null) {
            availableExternal.set(AdasEngine.calculateAvailableSpace(context, externalDvrDir, externalId, AdasEngine.getExternalStorageLimit(context)));
        } else {
            availableExternal.set(0);
        }
    }

    /**
     * Returns file paths for one recording named by ts, or null when no volume qualifies. Non-DVR
     * recordings go to the internal trip directory whenever it exists. DVR recordings go there
     * only while internal space exceeds dvrThreshold, and otherwise to the external directory if
     * its space exceeds the threshold.
     */
    @Nullable
    final RecordedFileInfo createRecordingInfo(String ts, boolean forDvr, int codec) {

        if (forDvr) {
            // The counters are refreshed only when the cached spare looks low, and a deletion is
            // requested only if the spare is still low after that refresh.
            if (getSpareSpace() < 750 * 1024 * 1024) {
                refreshAvailableSpace();
                long availableSpace = getSpareSpace();
                if (availableSpace < 750 * 1024 * 1024
                        && (failedAllocationCount < 5 || SystemUtil.getAdjustedTime() - lastDeletionTime > 20 * 60 * 1000)) {
                    startDeletion(getTargetSpace(availableSpace));
                    // Updated even when startDeletion declined because a thread was already
                    // running or the manager was stopped.
                    lastDeletionTime = SystemUtil.getAdjustedTime();
                }
            }
        }

        String selectedDir = internalDvrDir;
        String selectedId  = internalId;
        boolean isInternal = true;
        // A volume is usable for DVR only when its space is strictly above the threshold; at
        // exactly dvrThreshold it is skipped.
        if (forDvr && availableInternal.get() <= dvrThreshold) {
            selectedDir = null;
            selectedId = null;
            isInternal = false;
        }

        // Also reached for non-DVR files when the internal directory was never set up.
        if (selectedDir == null) {
            if (externalDvrDir != null && availableExternal.get() > dvrThreshold) {
                selectedDir = externalDvrDir;
                selectedId = externalId;
                isInternal = false;
            }
        }

        new StringBuilder("int id").append(internalId);
        new StringBuilder("ext id").append(externalId);

        // Both a directory and an id are required. The three paths share ts, and the video suffix
        // is .h265 only for codec 1, otherwise .h264.
        if (selectedDir != null && selectedId != null) {
            String videoPath = selectedDir + "/vid_" + ts + (codec == 1 ? ".h265" : ".h264");
            String insPath = selectedDir + "/ins_" + ts + ".ins";
            String accxPath = selectedDir + "/acc_" + ts + ".accx";
            RecordedFileInfo info = new RecordedFileInfo();
            info.insFilePath = insPath;
            info.streamFilePath = videoPath;
            info.accFilePath = accxPath;
            info.storageId = selectedId;
            info.internalStorage = isInternal;
            return info;
        }
        return null;
    }

    /**
     * Shares its lock with stop, so no thread can be created between stop setting stopped and its
     * join. Only one deletion thread exists at a time, and requests made while it runs are
     * dropped.
     */
    private synchronized void startDeletion(long space) {
        if (deletionThread == null && !stopped) {
            deletionThread = LmThreadFactory.getInstance().newThread(() -> runDeletion(space));
            deletionThread.start();
        }
    }

    /**
     * Clears deletionThread without taking the lock; the next startDeletion call after this can
     * start a new thread.
     */
    private void runDeletion(long space) {
        freeSpace(space);
        deletionThread = null;
    }

    /**
     * Deletes the files getUnmergedFilesBefore returns for a cutoff 10*60*1000 before the current
     * adjusted time, on both volumes and in the order returned. It stops once the freed total
     * reaches space, stop has been called or the thread is interrupted.
     */
    private void freeSpace(long space) {
        List<RecordedFileInfo> files = AppDatabase.getRecordedFileAccessObject(context).getUnmergedFilesBefore(SystemUtil.getAdjustedTime() - 10 * 60 * 1000, storageIds);
        long deletedInternal = 0, deletedExternal = 0;
        boolean interrupted = false;

        for (RecordedFileInfo info : files) {
            // Thread.interrupted clears the interrupt flag. An interrupted pass is not counted as
            // a failure below.
            if (Thread.interrupted()) {
                interrupted = true;
                break;
            }
            AppDatabase.getRecordedFileAccessObject(context).deleteFilesAndRecord(info);
            if (info.internalStorage) {
                deletedInternal += info.size;
            } else {
                deletedExternal += info.size;
            }

            // Checked after deleting, so a pass deletes at least one returned file even if stop
            // was already called, unless the thread was interrupted.
            if (deletedInternal + deletedExternal >= space || stopped) {
                break;
            }
        }


        long spaceFreed = deletedInternal + deletedExternal;

        // Example: asked for 1,200 MiB and freeing 1,050 MiB leaves a 150 MiB shortfall, over the
        // 100 MiB allowance, so the failure count rises.
        if (!interrupted && space - spaceFreed > 100 * 1024 * 1024) {
            failedAllocationCount++;
            recorder.setAttribute("storageManager.failedAllocationRequestCounter", failedAllocationCount);
            AppLogger.getInstance(context).logToFile("DVRStorageManager", "allocateSpace", "Failed spaceToFree:" + space +", spaceFreed:" + spaceFreed+ ", failedAllocationCounter" +
                    ":" + failedAllocationCount);
        }

        // The counters are refreshed from disk rather than raised by the freed sizes.
        refreshAvailableSpace();
        allocationCount++;
        recorder.setAttribute("storageManager.allocationCount", allocationCount);
        AppLogger.getInstance(context).logToFile("DVRStorageManager", "allocateSpace", "DVR Deletion request " +
                " allocationCount:" + allocationCount + ", spaceToFree:" + space + ", spaceFreed:" + spaceFreed + ", fileFound:" + files.size() + ", availableSpace:" +
                (availableExternal.get() + availableInternal.get()) + ", spaceUntilStop:" + getSpareSpace() + ", interrupted:" + interrupted +
                ", deletedSizeInternal:" + deletedInternal + ", deletedSizeExternal:" + deletedExternal);
    }

    /**
     * Subtracts diff from the counter whose id matches, retrying the compare-and-set until no
     * other update intervened. storageId must be non-null. An id matching both volumes lowers
     * both, and an unknown id changes nothing. Counters may go below zero; getSpareSpace clamps
     * each at zero.
     */
    final void decrementAvailableSpace(long diff, String storageId) {
        if (storageId.equals(externalId)) {
            boolean set = false;
            while (!set) {
                long oldVal = availableExternal.get();
                set = availableExternal.compareAndSet(oldVal, oldVal - diff);
            }
        }

        if (storageId.equals(internalId)) {
            boolean set = false;
            while (!set) {
                long oldVal = availableInternal.get();
                set = availableInternal.compareAndSet(oldVal, oldVal - diff);
            }
        }
        new StringBuilder("decrementAvailableSpace: size:").append(diff).append(" availableInternal:").append(availableInternal.get()).append(" availableExternal:").append(availableExternal.get());
    }

    /**
     * Records the end figures, then sets stopped and interrupts the deletion thread. It
     * re-interrupts and waits in one-second joins until the thread ends, since freeSpace checks
     * for interrupts only between files. Empty trip directories are removed afterwards, and
     * InterruptedException propagates if the caller is interrupted while waiting.
     */
    final synchronized void stop() throws InterruptedException {
        long internalSpaceUsed = getUsedSpace(internalId);
        long externalSpaceUsed = getUsedSpace(externalId);
        recorder.setAttribute("storageManager.stop.internalSpaceAvailable", availableInternal.get());
        recorder.setAttribute("storageManager.stop.internalUsedSpace", internalSpaceUsed);
        recorder.setAttribute("storageManager.stop.externalSpaceAvailable", availableExternal.get());
        recorder.setAttribute("storageManager.stop.externalUsedSpace", externalSpaceUsed);
        AppLogger.getInstance(context).logToFile("DVRStorageManager", "stop", " internalSpaceAvailable:" + availableInternal.get()
                + ", internalUsedSpace:" + internalSpaceUsed
                + ", externalSpaceAvailable:" + availableExternal.get()
                + ", externalUsedSpace:" + externalSpaceUsed);
        stopped = true;
        Thread thread = deletionThread;
        if (thread != null) {
            thread.interrupt();
            while (thread.isAlive()) {
                thread.interrupt();
                thread.join(1000);
            }
        }

        AdasEngine.deleteEmptyDirectories(internalDvrDir);

        if (externalDvrDir != null) {
            AdasEngine.deleteEmptyDirectories(externalDvrDir);
        }
    }

    /**
     * This reruns storage setup. Fields from an earlier external setup are cleared before the new
     * setup runs.
     */
    final void reinitialize() {
        initStorage();
    }

    /**
     * Distance from the given spare up to 1,500 MiB (twice 750 MiB). Example: a spare of 300 MiB
     * gives 750 - 300 + 750 = 1,200 MiB to free.
     */
    private static long getTargetSpace(long available) {
        return 750 * 1024 * 1024 - available + 750 * 1024 * 1024;
    }
}
