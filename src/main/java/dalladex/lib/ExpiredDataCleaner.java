/*
 * Removes expired files from storage and their rows from the database, in stages that each have
 * their own timer. cleanUp first runs the daily event-table purge and then the file-record pass,
 * which has no timer. After those come a daily event-video purge, a ten-day sweep of the external
 * directory and a ten-day sweep of raw trip folders. Each timer's last run time is kept in
 * PrefsStore, except the hourly other-device pass, whose time lives only in a static field. The
 * entry points are static synchronized, so they never run at the same time on the class lock.
 */
package dalladex.lib;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ExpiredDataCleaner implements ResourceLock {

    static synchronized void cleanUp(Context context) {
        cleanUpEventTables(context);

        cleanUpFileRecords(context);

        long lastRunAt = PrefsStore.getLong(context, "last_event_video_clean_up_run");
        long time = SystemUtil.getAdjustedTime();
        // Runs when at least 86,400,000 ms of adjusted time have passed since the stored run; e.g.
        // a call 23 hours after the last run is skipped.
        if ((time - lastRunAt) >= 24 * 60 * 60 * 1000) {
            DataAccessObject dao = AppDatabase.getDataAccessObject(context);
            List<EventVideo> eventVideosToDelete = dao.getEventVideosDueForDeletion(time);
            for (EventVideo eventVideo : eventVideosToDelete) {
                dao.deleteEventVideoAndStream(eventVideo, context);
            }
            // The time is stored only after every video has been deleted, so an exception leaves
            // this stage to run again on the next call.
            PrefsStore.putLong(context, "last_event_video_clean_up_run", time);
        }

        long lastFileCleanUpRun = PrefsStore.getLong(context, "last_file_clean_up_run");
        long now = SystemUtil.getAdjustedTime();
        // Ten days is 864,000,000 ms, which still fits in int range, so this product needs no
        // long.
        if ((now - lastFileCleanUpRun) >= 10 * 24 * 60 * 60 * 1000) {
            LMFileDAO dao = AppDatabase.getLMFileDao(context);
            String externalDirName = SystemUtil.getExternalDir(context);
            // With no external directory the time is not stored, so this check repeats on every
            // call.
            if (externalDirName != null) {
                File externalDir = new File(externalDirName);
                File[] intialFiles = externalDir.listFiles();
                if (intialFiles != null) {
                    for (File file : intialFiles) {
                        if (file.exists()) {
                            String name = file.getName();
                            // The raw recording, database and audio alert entries are never swept
                            // here; names are trimmed and compared ignoring case.
                            if (!name.trim().equalsIgnoreCase("raw_recording") && !name.trim().equalsIgnoreCase("dalladex_db")
                                    && !name.trim().equalsIgnoreCase("audio_alerts")) {

                                // A name containing "event" or "routeinfo" is kept while its
                                // record is under a day old or not uploaded; a name with no record
                                // falls through to the age check.
                                if (name.trim().toLowerCase().contains("event")) {
                                    LMFileInfo fileInfo = dao.getFileByName(name);
                                    if (fileInfo != null && ((now - fileInfo.timestamp) < 24 * 60 * 60 * 1000 || !fileInfo.uploaded))
                                        continue;
                                }
                                if (name.trim().toLowerCase().contains("routeinfo")) {
                                    LMFileInfo fileInfo = dao.getFileByName(name);
                                    if (fileInfo != null && ((now - fileInfo.timestamp) < 24 * 60 * 60 * 1000 || !fileInfo.uploaded))
                                        continue;
                                }
                                // Age is measured from the file's last-modified time against the
                                // system clock, not adjusted time; 60 days needs the long literal
                                // because 5,184,000,000 overflows int.
                                long createdOn = file.lastModified();
                                if (((long) System.currentTimeMillis() - createdOn > 60L * 24 * 60 * 60 * 1000)) {
                                    // delete the file and record from db
                                    AppLogger.getInstance(context).logToFile(TAG, "deleteExpiredFilesFromDevice", " Deleting the data from filesystem and database it is older than 60days: " + file.getAbsolutePath());
                                    // Directories are emptied first, and each deleted entry's
                                    // record is marked deleted.
                                    deleteFileAndRecord(file, dao);
                                }
                            }
                        }
                    }
                }
                PrefsStore.putLong(context, "last_file_clean_up_run", now);
            }
        }
        // The raw trip sweep gets the system clock for folder ages but gates itself on adjusted
        // time.
        deleteExpiredRawTrips(context, System.currentTimeMillis());
    }

    /**
     * Kept only in memory, so it starts at 0 in each process.
     */
    private static long lastDeviceSyncTime;
    private static final String TAG = "DBCleanUpUtil";

    private static synchronized void cleanUpEventTables(Context context) {
        long now = SystemUtil.getAdjustedTime();
        final long lastCleanedAt = PrefsStore.getLong(context, "event_table_cleanup_timestamp", 0L);
        if ((now - lastCleanedAt) < 24 * 60 * 60 * 1000) {
            return;
        }
        // The timestamp is written before any deletion, so a run that throws is not repeated for a
        // day.
        PrefsStore.putLong(context, "event_table_cleanup_timestamp", now);

        AppDatabase.getTripDao(context);
        DBCleanUpDao dbCleanUpDao = AppDatabase.getInstance(context).dbCleanUpDao();
        DataAccessObject dataAccessObject = AppDatabase.getDataAccessObject(context);

        // E.g. data_expiry_days of 30 gives now minus 2,592,000,000 ms; only uploaded rows older
        // than that are deleted.
        long toClearBefore = now - 24L * 60 * 60 * 1000 * PrefsStore.getInt(context, "data_expiry_days");
        dbCleanUpDao.deleteUploadedEventsBefore(toClearBefore);
        dbCleanUpDao.deleteUploadedTripAttBefore(toClearBefore);
        dbCleanUpDao.deleteUploadedRouteFileInfoBefore(toClearBefore);
        long tripBefore = now - 2L * 30 * 24 * 60 * 60 * 1000; // 60 days old timestamp
        dbCleanUpDao.deleteFinishedTripsBefore(tripBefore);

        // These run after the trip deletions, so they see the trips removed just above.
        dbCleanUpDao.deleteOrphanTripMetadata();
        dbCleanUpDao.deleteOrphanTripAtt();
        dbCleanUpDao.deleteOrphanEvents();
        dbCleanUpDao.deleteOrphanRouteFileInfo();
        dataAccessObject.deleteOrphanEvents(tripBefore);
    }

    /**
     * Runs on every call with no timer. It handles files past the data expiry first, then applies
     * fixed ages of 60 days for all files and 50 days for tiles, then runs the hourly other-device
     * pass.
     */
    static synchronized void cleanUpFileRecords(Context context) {
        LMFileDAO lmFileDAO = AppDatabase.getLMFileDao(context);
        long timeExpireAt = SystemUtil.getAdjustedTime() - PrefsStore.getDataExpiryMillis(context);

        List<LMFileInfo> filesForDeletion = lmFileDAO.getUploadedNotDeleted(timeExpireAt);
        for (LMFileInfo fileInfo : filesForDeletion) {
            // A record with no path or with a missing file is still marked deleted.
            if (fileInfo.filePath != null) {
                File file = new File(fileInfo.filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            lmFileDAO.markDeleted(fileInfo.fileName);
        }

        // Unlike the pass above, these two call deleteFileInfo instead of markDeleted.
        deleteExpiredRecords(lmFileDAO, timeExpireAt);

        deleteStaleRecords(lmFileDAO, timeExpireAt);
        deleteOldFiles(lmFileDAO);

        deleteExpiredTiles(context);

        deleteOtherDeviceFiles(SystemUtil.getAdjustedTime(), lmFileDAO, context);
    }

    private static void deleteExpiredRecords(LMFileDAO lmFileDAO, long timeExpireAt) {
        List<LMFileInfo> filesFor = lmFileDAO.getDeletableFiles(timeExpireAt);
        for (LMFileInfo fileInfo : filesFor) {
            if (fileInfo.filePath != null) {
                File file = new File(fileInfo.filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            lmFileDAO.deleteFileInfo(fileInfo);
        }
    }

    private static void deleteStaleRecords(LMFileDAO lmFileDAO, long timeExpireAt) {
        // Selects records that are not uploaded and older than the expiry cut-off.
        List<LMFileInfo> staleFiles = lmFileDAO.getNotUploadedOlderThan(timeExpireAt);
        for (LMFileInfo fileInfo : staleFiles) {
            if (fileInfo.filePath != null) {
                File file = new File(fileInfo.filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            lmFileDAO.deleteFileInfo(fileInfo);
        }
    }

    private static void deleteOldFiles(LMFileDAO lmFileDAO) {
        // 60 * 24 * 60 * 60 is evaluated as int (5,184,000) before the long multiply, so it stays
        // in range.
        long timeExpireAt = SystemUtil.getAdjustedTime() - 60 * 24 * 60 * 60 * 1000L;
        List<LMFileInfo> oldFiles = lmFileDAO.getFilesOlderThan(timeExpireAt);
        for (LMFileInfo fileInfo : oldFiles) {
            if (fileInfo.filePath != null) {
                File file = new File(fileInfo.filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            lmFileDAO.deleteFileInfo(fileInfo);
            new StringBuilder("Deleted old file:").append(fileInfo.fileName);
        }
    }

    private static void deleteOtherDeviceFiles(long now, LMFileDAO lmFileDAO, Context context) {
        // Runs at most once per hour of adjusted time within a process.
        if (now - lastDeviceSyncTime < 60 * 60 * 1000) {
            return;
        }
        lastDeviceSyncTime = now;

        int[] categories = {2};
        List<LMFileInfo> otherDeviceFiles
                = lmFileDAO.getStaleUploadedFiles(now, categories);
        for (LMFileInfo fileInfo : otherDeviceFiles) {
            // Only files of other devices are removed from disk, but the row is deleted for every
            // returned record, this device's included.
            if (fileInfo.filePath != null && !fileInfo.deviceId.equals(SystemUtil.getDeviceId(context))) {
                File file = new File(fileInfo.filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            lmFileDAO.deleteFileInfo(fileInfo);
        }
        // A second query removes category 2 records older than three days, with the same device
        // rule.
        otherDeviceFiles
                = lmFileDAO.getFilesOlderThanInCategories(now - 3 * 24 * 60 * 60 * 1000, new int[]{2});
        for (LMFileInfo fileInfo : otherDeviceFiles) {
            if (fileInfo.filePath != null && !fileInfo.deviceId.equals(SystemUtil.getDeviceId(context))) {
                File file = new File(fileInfo.filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            lmFileDAO.deleteFileInfo(fileInfo);
        }
    }

    private static void deleteExpiredTiles(Context context) {
        DataAccessObject dao = AppDatabase.getDataAccessObject(context);
        long now = SystemUtil.getAdjustedTime() - 50L * 24 * 60 * 60 * 1000;
        List<LMTileInfo> oldTiles = dao.getTilesDownloadedBefore(now);
        for (LMTileInfo tileInfo : oldTiles) {
            // A tile row is removed only when its file existed, so rows whose files are already
            // missing remain.
            File file = new File(tileInfo.filePath);
            if (file.exists()) {
                file.delete();
                dao.deleteTile(tileInfo.tileId);
            }
        }
    }

    private static void deleteExpiredRawTrips(Context context, long now) {
        long lastRunAt = PrefsStore.getLong(context, "last_raw_file_clean_up_run");
        long time = SystemUtil.getAdjustedTime();
        if ((time - lastRunAt) < 10 * 24 * 60 * 60 * 1000) {
            return;
        }
        String rawRecordingDirName = SystemUtil.getRawRecordingDir(context);
        String externalRawRecordingDirName = SystemUtil.getExternalRawRecordingDir(context);
        // Returns without storing the time when neither directory is set, so the check repeats on
        // the next call.
        if (rawRecordingDirName == null && externalRawRecordingDirName == null) {
            return;
        }
        Map<String, Integer> tripsToDelete = new HashMap<>();
        // Folder candidates are tagged 0x01; trip ids from the database overwrite them with 0x03,
        // which excludes those folders from deletion.
        final int TYPE_FILES_SYSTEM = 0x01, TYPE_IN_DB = 0x03;
        if (rawRecordingDirName != null) {
            File rawRecordingDir = new File(rawRecordingDirName);
            File[] files = rawRecordingDir.listFiles();
            if (files != null) {
                for (File folder : files) {
                    if (folder.isDirectory()) {
                        // Only folders modified more than a day ago that hold at least one entry
                        // qualify.
                        if ((now - folder.lastModified()) > 24 * 60 * 60 * 1000) {
                            File[] children = folder.listFiles();
                            if (children != null && children.length > 0) {
                                tripsToDelete.put(folder.getName(), TYPE_FILES_SYSTEM);
                            }
                        }
                    }
                }
            }
        }
        new StringBuilder("deleteExpiredDVRFilesFromDevice: # of trips in internal storage: ").append(tripsToDelete.size());
        if (externalRawRecordingDirName != null) {
            File externalRawRecordingDir = new File(externalRawRecordingDirName);
            File[] files = externalRawRecordingDir.listFiles();
            if (files != null) {
                for (File folder : files) {
                    if (folder.isDirectory()) {
                        if ((now - folder.lastModified()) > 24 * 60 * 60 * 1000) {
                            File[] children = folder.listFiles();
                            if (children != null && children.length > 0) {
                                tripsToDelete.put(folder.getName(), TYPE_FILES_SYSTEM);
                            }
                        }
                    }
                }
            }
        }
        new StringBuilder("deleteExpiredDVRFilesFromDevice: # of trips in internal and external storage which are atleast a day before : ").append(tripsToDelete.size());
        // Database ids are loaded only when some folder qualified; e.g. folders A and B with
        // database trips B and C give A=1, B=3, C=3, and only A is deleted.
        if (tripsToDelete.size() > 0) {
            String[] trips = AppDatabase.getRecordedFileAccessObject(context).getTripIds();
            new StringBuilder("deleteExpiredDVRFilesFromDevice: # of trips in database: ").append(trips.length);
            if (trips.length > 0) {
                for (String trip : trips) {
                    tripsToDelete.put(trip, TYPE_IN_DB);
                }
            }
        }
        for (Map.Entry<String, Integer> kv : tripsToDelete.entrySet()) {
            if (kv.getValue() == TYPE_FILES_SYSTEM) {
                String tripToDelete = kv.getKey();
                boolean tripRunning = TripStatus.getInstance().isTripRunning();
                // The running trip's folder is skipped even when it qualified.
                if (!(tripRunning && TripStatus.getInstance().getRunningTripId().equals(tripToDelete))) {
                    AppLogger.getInstance(context).logToFile(TAG,
                            "deleteExpiredDVRFilesFromDevice",
                            " Deleting the raw data of the trip from filesystem as it is not in database: " + tripToDelete);
                    // Each qualifying name is deleted under both roots, whichever root it was
                    // found in.
                    File tripFolderInternal = new File(rawRecordingDirName + File.separator + tripToDelete);
                    deleteRecursively(tripFolderInternal);
                    File tripFolderExternal = new File(externalRawRecordingDirName + File.separator + tripToDelete);
                    deleteRecursively(tripFolderExternal);
                }
            }
        }
        // Stored even when nothing was deleted.
        PrefsStore.putLong(context, "last_raw_file_clean_up_run", time);
    }

    /**
     * Depth-first, so each directory is emptied before File.delete, which does not remove a
     * non-empty directory.
     */
    private static void deleteRecursively(File file) {
        if (file == null) {
            return;
        }
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] nestedFiles = file.listFiles();
                if (nestedFiles != null) {
                    for (File nestedFile : nestedFiles) {
                        deleteRecursively(nestedFile);
                    }
                }
            }
            file.delete();
        }
    }

    /**
     * Recurses into directories first; the record is looked up by bare file name and marked
     * deleted only when the file's delete succeeded.
     */
    private static void deleteFileAndRecord(File file, LMFileDAO lmFileDAO) {
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles != null) for (File child : childFiles) {
                deleteFileAndRecord(child, lmFileDAO);
            }
        }
        LMFileInfo lmFileInfo = lmFileDAO.getFileByName(file.getName());
        if (file.exists()) {
            if (file.delete()) {
                if (lmFileInfo != null) {
                    lmFileDAO.markDeleted(lmFileInfo.fileName);
                }
            }
        }
    }

    @Override
    public long acquire() {
        return ((SharedResourceLock) null).acquire();
    }

    @Override
    public boolean release(long stamp) {
        return ((SharedResourceLock) null).release(stamp);
    }

    @Override
    public String toString() {
        return ((SharedResourceLock) null).toString();
    }

}
