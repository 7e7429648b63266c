/*
 * Moves data from an on-device legacy SQLite store of recorded event videos into the app's newer
 * database, on a background thread. migrateOldVideoData checks a shared-preferences flag and the
 * store's folder, then starts at most one worker, which opens the store through a lazily created
 * singleton. The worker copies each row whose event_vid_generated is 0 into recorded-file,
 * event-video and file-info records. It then turns each row marked 1 or -1 into a file-info entry
 * typed by its file name, tagging every handled row with a new status so later queries skip it.
 * Finally it clears the flag once no 1 or -1 rows remain, closes the store and drops the
 * singleton.
 */
package dalladex.lib;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.TimeZone;

class VideoDataManager {

    /**
     * Kept so openDatabase can build the store path and helper; the constructor sets it before
     * calling openDatabase.
     */
    private Context context = null;
    /**
     * Guards the open-once check in openDatabase.
     */
    private final Object dbLock = new Object();

    private SQLiteDatabase database = null;
    private EventDbHelper dbHelper = null;
    /**
     * The shared instance. getInstance creates it and release clears it, so the next migration run
     * opens the store afresh.
     */
    private static VideoDataManager instance;

    /**
     * Exceptions from opening are printed and swallowed, so an instance can exist with a null
     * database. The query and update methods below check for that and return an empty result or do
     * nothing.
     */
    private VideoDataManager(Context context) {
        try {
            this.context = context;
            openDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no instance exists yet and context is null. The method is synchronized so
     * that concurrent callers build only one instance.
     */
    private synchronized static VideoDataManager getInstance(Context context) {
        if (null == instance && null != context) {
            instance = new VideoDataManager(context);
        }
        return instance;
    }

    /**
     * Closes the database before its helper and nulls both, so a later openDatabase would create
     * new ones. Clearing instance makes the next getInstance build a fresh manager.
     */
    private void release() {
        instance = null;
        if (null != database) {
            database.close();
            database = null;
        }
        if (null != dbHelper) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    /**
     * The legacy store lives in the video_list folder under SystemUtil's external dir.
     * hasOldVideoData also treats this folder's existence as a sign that old data is present.
     */
    private static String getVideoListDir(Context context) {
        return SystemUtil.getExternalDir(context) + File.separator + "video_list";
    }

    /**
     * Creates the helper for the path video_list/videoDataDB_v0 only when the helper or the
     * database is missing, so repeat calls reuse the open connection. A writable database is
     * needed because markEventGenerated updates rows.
     */
    private void openDatabase() throws Exception {
        synchronized (dbLock) {
            if (dbHelper == null || database == null) {
                dbHelper = new EventDbHelper(context.getApplicationContext(), getVideoListDir(context) + File.separator + "videoDataDB_v0", "videoDataDB_v0");
                database = dbHelper.getWritableDatabase();
            }
        }
    }

    /**
     * Reads one row per vidid for events with status 0 into EventInfo objects; SQLite fills the
     * other columns from one row of each group. Returns an empty array when the database or cursor
     * is missing, there are no rows, or a column is absent.
     */
    private EventInfo[] queryUngeneratedEvents() {
        if (database == null) {
            return new EventInfo[0];
        }
        Cursor cursor = database.rawQuery("SELECT * FROM videoDataDB_v0 WHERE event_vid_generated = 0 GROUP BY vidid", null);
        EventInfo[] eventInfoArray = null;
        try {
            if (cursor == null || cursor.getCount() == 0) {
                return new EventInfo[0];
            }
            String tripId, fileName, tripDocName, startTime;
            String extraIns, timeZone, endTS;
            int eventResolution_id, eventBitrate_id, eventMetric_id, mp4_attempt_count;

            // getColumnIndexOrThrow throws if the legacy schema lacks a column. Because the array
            // is not allocated yet, the catch below then leads to an empty result.
            int tripId_index = cursor.getColumnIndexOrThrow("tid");
            int tripDocName_index = cursor.getColumnIndexOrThrow("trip_doc_name");
            int startTime_index = cursor.getColumnIndexOrThrow("event_abs_ts");
            int endTS_index = cursor.getColumnIndexOrThrow("event_end_ts");
            int fileName_index = cursor.getColumnIndexOrThrow("vidid");
            int eventResolution_index = cursor.getColumnIndexOrThrow("evnt_resolution");
            int eventBitrate_index = cursor.getColumnIndexOrThrow("evnt_bitrate");
            int eventMetric_index = cursor.getColumnIndexOrThrow("evnt_metric");
            int extraIns_index = cursor.getColumnIndexOrThrow("evnt_extra_ins");
            int mp4_attempt_index = cursor.getColumnIndexOrThrow("mp4_attempt_count");
            int timeZone_index = cursor.getColumnIndexOrThrow("ins_text_time_zone");

            // The array is sized from the row count, so index never exceeds it. If a getter throws
            // mid-loop, the rows read so far are returned and the later slots stay null; the
            // per-row catch in runOldDataMigration absorbs those null entries.
            eventInfoArray = new EventInfo[cursor.getCount()];
            if (!cursor.moveToFirst())
                return new EventInfo[0];
            int index = 0;
            do {
                EventInfo eventInfo = new EventInfo();
                tripId = cursor.getString(tripId_index);
                tripDocName = cursor.getString(tripDocName_index);
                startTime = cursor.getString(startTime_index);
                endTS = cursor.getString(endTS_index);
                fileName = cursor.getString(fileName_index);
                eventResolution_id = cursor.getInt(eventResolution_index);
                eventBitrate_id = cursor.getInt(eventBitrate_index);
                eventMetric_id = cursor.getInt(eventMetric_index);
                extraIns = cursor.getString(extraIns_index);
                mp4_attempt_count = cursor.getInt(mp4_attempt_index);
                timeZone = cursor.getString(timeZone_index);
                eventInfo.tripId = tripId;
                eventInfo.tripDocName = tripDocName;
                eventInfo.eventStartTime = startTime;
                eventInfo.endTS = endTS;
                eventInfo.fileName = fileName;
                eventInfo.resolutionId = eventResolution_id;
                eventInfo.bitrateId = eventBitrate_id;
                eventInfo.metricId = eventMetric_id;
                eventInfo.extraIns = extraIns;
                eventInfo.mp4AttemptCount = mp4_attempt_count;
                eventInfo.timeZone = timeZone;
                eventInfoArray[index++] = eventInfo;
            } while (cursor.moveToNext());
            closeCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            closeCursor(cursor);
        } finally {
            // closeCursor skips cursors that are already closed, so the repeated calls from the
            // try, catch and finally blocks do no harm.
            closeCursor(cursor);
        }
        if (null == eventInfoArray) {
            eventInfoArray = new EventInfo[0];
        }
        return eventInfoArray;
    }

    /**
     * Sets event_vid_generated on every row with that vidid. The migration writes 5 after copying
     * a status 0 event and 6 after registering a file record. Neither value matches the filters of
     * the two queries, so a marked row is not processed again.
     */
    private void markEventGenerated(String videoFileName, int status) {
        ContentValues values = new ContentValues();
        values.put("event_vid_generated", status);
        if (null != database) {
            database.update("videoDataDB_v0", values, "vidid=?", new String[]{videoFileName});
        }
    }

    private static void closeCursor(Cursor cursor) {
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
    }

    // Returns 0 on success, -1 if the query or any row failed.
    private int loadVideoRecords(LinkedList<VideoRecord> videoArray) {
        // A missing database leaves res at 0, the same result as an empty table. res drops to -1
        // before the query, so an exception thrown by the query returns -1.
        int res = 0;
        if (null != database) {
            res = -1;
            Cursor cursor = null;
            try {
                // Status 1 and -1 rows are the ones runOldDataMigration turns into file records;
                // grouping by vidid yields one record per file name.
                cursor = database.rawQuery("SELECT * from videoDataDB_v0 where (event_vid_generated == 1 OR event_vid_generated == -1) GROUP BY vidid", null);
                if (null != cursor) {
                    cursor.moveToFirst();
                }

                if (null != cursor && cursor.moveToFirst()) {
                    // A failing row sets the result to -1, but the loop continues, so the list
                    // still receives every readable row. getColumnIndex returns -1 for a missing
                    // column, which makes the getter throw into the catch below.
                    int rowResult = 0;
                    do {
                        try {
                            VideoRecord videoRecord = new VideoRecord();
                            videoRecord.vidId = cursor.getString(cursor.getColumnIndex("vidid"));
                            videoRecord.tripId = cursor.getString(cursor.getColumnIndex("tid"));
                            // The migration treats any nonzero SS value as a file that has already
                            // been uploaded.
                            videoRecord.streamSeq = cursor.getInt(cursor.getColumnIndex("SS"));
                            videoArray.add(videoRecord);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            rowResult = -1;
                        }
                    } while (cursor.moveToNext());
                    res = rowResult;
                } else {
                    res = 0;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                closeCursor(cursor);
            }
        }
        return res;
    }

    /**
     * Returns at once when the flag or the folder shows no old data. The check-and-set of
     * migrationRunning under the class lock lets only one worker run at a time. The worker clears
     * the flag in its finally block, so a later call can start another run.
     */
    static void migrateOldVideoData(Context context) {
        try {
            if (hasOldVideoData(context)) {
                synchronized (VideoDataManager.class) {
                    if (!migrationRunning) {
                        migrationRunning = true;
                        LmThreadFactory.getInstance().createNamedThread(() -> runOldDataMigration(context), "oldVideoDataToNewDB").start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag defaults to true, so until a run stores false, old data is assumed whenever the
     * video_list folder exists. Once false is stored, the folder is no longer checked.
     */
    private static boolean hasOldVideoData(Context context) {
        boolean hasOldData = context.getApplicationContext().getSharedPreferences("DB_login", Context.MODE_PRIVATE).getBoolean("allOldVideoDataTx", true);
        if (hasOldData) {
            File vdDir = new File(getVideoListDir(context));
            hasOldData = vdDir.exists();
        }
        return hasOldData;
    }

    /**
     * True while a worker runs; it is set and cleared under the class lock.
     */
    private static volatile boolean migrationRunning;

    // Moves the records of the legacy video database into the app database.
    private static void runOldDataMigration(Context context) {
        // Declared outside the try so that the finally block can run the completion check and
        // close the store, even after a failure.
        VideoDataManager dataManager = null;
        try {
            // Checked again because the preferences or the folder may have changed before this
            // thread started.
            if (hasOldVideoData(context)) {
                dataManager = getInstance(context);
                EventInfo[] ungeneratedVideosList = dataManager.queryUngeneratedEvents();
                ArrayList<EventInfo> ungeneratedVideoArray = SystemUtil.toArrayList(ungeneratedVideosList);
                // Each event is handled inside its own try, so a bad row skips only that row, and
                // its status stays at 0.
                for (EventInfo e : ungeneratedVideoArray) {
                    RecordedFileInfo recordedFileInfo = new RecordedFileInfo();
                    EventVideo eventVideo = new EventVideo();
                    try {
                        // Paths are rebuilt from the trip document name and the start time. For
                        // example, a start time of 12345 gives ins_12345.ins and vid_12345.h264 in
                        // the trip's raw recording folder.
                        String rawRecDirPath = SystemUtil.getRawRecordingDir(context) + File.separator + e.tripDocName;
                        recordedFileInfo.insFilePath = rawRecDirPath + "/ins_" + e.eventStartTime + ".ins";
                        recordedFileInfo.streamFilePath = rawRecDirPath + "/vid_" + e.eventStartTime + ".h264";
                        String storageId = SystemUtil.getStorageId(rawRecDirPath);
                        // The event is skipped before it is marked, so it stays at status 0 and is
                        // picked up again on the next run.
                        if(storageId == null) {
                            continue;
                        }
                        recordedFileInfo.storageId = storageId;
                        File insFile = new File(recordedFileInfo.insFilePath);
                        // File.length returns 0 for a missing file, so size counts only the parts
                        // that exist.
                        recordedFileInfo.size = new File(recordedFileInfo.streamFilePath).length() + insFile.length();
                        recordedFileInfo.internalStorage = true;
                        // Long.valueOf throws NumberFormatException on a non-numeric start or end
                        // time; the per-row catch swallows it and leaves the row unmarked.
                        recordedFileInfo.startTs = Long.valueOf(e.eventStartTime);
                        recordedFileInfo.tripId = e.tripId;
                        recordedFileInfo.forDvr = 0;
                        recordedFileInfo.endTs = Long.valueOf(e.endTS);
                        recordedFileInfo.ready = true;
                        // Combines the start time with ten random characters, for example 12345_
                        // followed by ten characters. streamFileId below reuses this value to link
                        // the event video to its recorded file.
                        recordedFileInfo.fileId = recordedFileInfo.startTs + "_" + SystemUtil.randomAlphanumeric(10);
                        recordedFileInfo.accFilePath = "";
                        recordedFileInfo.swapUV = false;
                        recordedFileInfo.timeLapse = false;
                        recordedFileInfo.version = 0;
                        String extraInscriptionsLatest = e.extraIns;
                        // Legacy rows may hold the text null in any case, or an empty string; both
                        // are turned into a real null.
                        if (null != extraInscriptionsLatest && extraInscriptionsLatest.equalsIgnoreCase("null")) extraInscriptionsLatest = null;
                        if (null != extraInscriptionsLatest && extraInscriptionsLatest.length() == 0) extraInscriptionsLatest = null;
                        // Takes the default zone's offset at the adjusted time, so daylight saving
                        // at that moment is included, and converts it to minutes for
                        // timeZoneOffset.
                        TimeZone rightNow = TimeZone.getTimeZone(TimeZone.getDefault().getID());
                        long updatedTime = SystemUtil.getAdjustedTime();
                        int timeZoneOffsetInMinutes = TimeFormats.millisToMinutes(rightNow.getOffset(updatedTime));

                        eventVideo.tripId = e.tripId;
                        eventVideo.fileName = e.fileName;
                        eventVideo.startTime = Long.valueOf(e.eventStartTime);
                        eventVideo.endTime = Long.valueOf(e.endTS);
                        // Negative legacy resolution ids fall back to 1; for example, -1 becomes
                        // 1.
                        if (e.resolutionId < 0) e.resolutionId = 1;
                        eventVideo.resolutionId = e.resolutionId;
                        int eventBitrate = e.bitrateId;
                        // Values of 10 or less are replaced with 1000000: a value of 8 becomes
                        // 1000000, while 2500000 is kept.
                        if (eventBitrate <= 10) eventBitrate = 1000000;
                        eventVideo.bitrate = eventBitrate;
                        eventVideo.streamFileId = recordedFileInfo.fileId;
                        eventVideo.extraInscription = extraInscriptionsLatest;
                        eventVideo.metrics = e.metricId;
                        eventVideo.timeZoneID = TimeZone.getDefault().getID();
                        eventVideo.timeZoneOffset = timeZoneOffsetInMinutes;
                        eventVideo.videoGenerated = false;
                        eventVideo.videoDeleteTime = 0L;
                        eventVideo.mediaCategory = 0;
                        eventVideo.eventIndex = 10000000;
                        eventVideo.rowId = SystemUtil.nextUniqueId();
                        eventVideo.mp4AttemptCount = 0;

                        LMFileDAO fileAccessObject = AppDatabase.getLMFileDao(context);
                        LMFileInfo fileInfo = new LMFileInfo.Builder(context)
                                .setTrip(e.tripId, null, null)
                                .setFile(e.fileName, "video/mp4", "violationMedia")
                                .setUpload(true)
                                .build();


                        // The three inserts run before the status update, so a throw in any of
                        // them leaves the row at status 0, even if an earlier insert succeeded.
                        AppDatabase.getRecordedFileAccessObject(context).insertRecordedFile(recordedFileInfo);
                        AppDatabase.getDataAccessObject(context).insertEventVideo(eventVideo);
                        fileAccessObject.insertOrReplaceFileInfo(fileInfo);
                        dataManager.markEventGenerated(e.fileName, 5);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                LinkedList<VideoRecord> vidRecordList = new LinkedList<>();
                // The return value is ignored; rows that failed to read are simply absent from the
                // list.
                dataManager.loadVideoRecords(vidRecordList);
                for (int i = 0; i < vidRecordList.size(); i++) {
                    String videoFileName = vidRecordList.get(i).vidId;
                    // Files are classified by name, and the first matching branch wins.
                    // event_7.mp4 is a video and event_7.jpg an image. diagnostic_1.txt is a log,
                    // dataBuff_eventAcc_3.bin an event bin file and dataBuff_x_v2.bin path info.
                    // Anything else, such as event_7.txt, falls to the final text/plain branch.
                    boolean isH264 = videoFileName.endsWith(".h264");
                    boolean isTxt = videoFileName.endsWith(".txt");
                    boolean isDiagnosticLogFile = (videoFileName.startsWith("diagnostic") && (isH264 | isTxt));
                    boolean isMp4 = videoFileName.endsWith(".mp4");
                    boolean isEventFile = videoFileName.startsWith("event");
                    boolean isJpg = videoFileName.endsWith(".jpg");
                    boolean isEventBinFile = videoFileName.contains("eventAcc_");
                    boolean isData2 = videoFileName.startsWith("dataBuff_") && videoFileName.endsWith(".bin");
                    boolean isPathInfoFile2 = videoFileName.startsWith("dataBuff_") && videoFileName.endsWith("_v2.bin");
                    // A streamSeq other than 0 is taken to mean the file was already uploaded;
                    // that result is copied into each new file record.
                    boolean uploaded = vidRecordList.get(i).streamSeq != 0;

                    // This branch builds the record from the name and full path and sets no trip,
                    // unlike the other branches.
                    if (isEventFile && isMp4) {
                        LMFileDAO fileAccessObject = AppDatabase.getLMFileDao(context);
                        String filePath = SystemUtil.getExternalDir(context) + File.separator + videoFileName;
                        LMFileInfo fileInfo = new LMFileInfo.Builder(context)
                                .setFile(videoFileName, filePath, "video/mp4", "violationMedia")
                                .setUpload(true)
                                .build();
                        fileInfo.uploaded = uploaded;
                        fileAccessObject.insertOrReplaceFileInfo(fileInfo);
                    } else if (isEventFile && isJpg) {
                        String tripDocName = vidRecordList.get(i).tripId;
                        LMFileDAO fileAccessObject = AppDatabase.getLMFileDao(context);
                        File mediaFile = new File(SystemUtil.getExternalDir(context) + File.separator + videoFileName);
                        LMFileInfo fileInfo = new LMFileInfo.Builder(context)
                                .setTrip(tripDocName, null, null)
                                .setFile(mediaFile, "image/jpeg", "violationMedia")
                                .setUpload(true)
                                .build();
                        fileInfo.uploaded = uploaded;
                        fileAccessObject.insertOrReplaceFileInfo(fileInfo);
                    } else if (isDiagnosticLogFile) {
                        String tripDocName = vidRecordList.get(i).tripId;
                        LMFileDAO fileAccessObject = AppDatabase.getLMFileDao(context);
                        File diagnosticFile = new File(SystemUtil.getExternalDir(context) + File.separator + videoFileName);
                        LMFileInfo fileInfo = new LMFileInfo.Builder(context)
                                .setTrip(tripDocName, null, null)
                                .setFile(diagnosticFile, "text/plain", "diagnosticLogs")
                                .setUpload(true)
                                .build();
                        fileInfo.uploaded = uploaded;
                        fileAccessObject.insertOrReplaceFileInfo(fileInfo);

                    } else if (isData2 && isEventBinFile) {
                        String tripDocName = vidRecordList.get(i).tripId;
                        LMFileDAO fileAccessObject = AppDatabase.getLMFileDao(context);
                        File binFile = new File(SystemUtil.getExternalDir(context) + File.separator + videoFileName);
                        LMFileInfo fileInfo = new LMFileInfo.Builder(context)
                                .setTrip(tripDocName, null, null)
                                .setFile(binFile, "dalladex/acc", "eventBinFiles")
                                .setUpload(true)
                                .build();
                        fileInfo.uploaded = uploaded;
                        fileAccessObject.insertOrReplaceFileInfo(fileInfo);
                    } else if (isPathInfoFile2) {
                        String tripDocName = vidRecordList.get(i).tripId;
                        LMFileDAO fileAccessObject = AppDatabase.getLMFileDao(context);
                        File binFile = new File(SystemUtil.getExternalDir(context) + File.separator + videoFileName);
                        LMFileInfo fileInfo = new LMFileInfo.Builder(context)
                                .setTrip(tripDocName, null, null)
                                .setFile(binFile, "dalladex/route", "pathInfo")
                                .setUpload(true)
                                .build();
                        fileInfo.uploaded = uploaded;
                        fileAccessObject.insertOrReplaceFileInfo(fileInfo);
                    } else {
                        String tripDocName = vidRecordList.get(i).tripId;
                        LMFileDAO fileAccessObject = AppDatabase.getLMFileDao(context);
                        File generalLogFile = new File(SystemUtil.getExternalDir(context) + File.separator + videoFileName);
                        LMFileInfo fileInfo = new LMFileInfo.Builder(context)
                                .setTrip(tripDocName, null, null)
                                .setFile(generalLogFile, "text/plain", "diagnosticLogs")
                                .setUpload(true)
                                .build();
                        fileInfo.uploaded = uploaded;
                        fileAccessObject.insertOrReplaceFileInfo(fileInfo);
                    }
                    // Status 6 takes the row out of the 1/-1 query, which the finally block relies
                    // on to decide whether the migration is complete.
                    dataManager.markEventGenerated(vidRecordList.get(i).vidId, 6);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Stores the time of the first attempt once and keeps it across runs.
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences("DB_login", Context.MODE_PRIVATE);
            long time = pref.getLong("allOldVideoDataTxTime", -1);
            if(time == -1) {
                time = System.currentTimeMillis();
                pref.edit().putLong("allOldVideoDataTxTime", time).apply();
            }
            // On a first run the stamp was just written, so this check passes only if the clock
            // has moved past it. The flag is cleared only when no 1 or -1 rows remain; status 0
            // rows left by skipped events do not block this.
            if (dataManager != null && System.currentTimeMillis() - time > 0) {
                LinkedList<VideoRecord> array = new LinkedList<VideoRecord>();
                dataManager.loadVideoRecords(array);
                if (array.size() == 0) {
                    pref.edit().putBoolean("allOldVideoDataTx", false).apply();
                }
            }
            // release closes the store and drops the singleton, so the next run reopens it.
            if (dataManager != null) {
                dataManager.release();
            }
            // Cleared under the same lock that migrateOldVideoData uses, so a new run can start
            // afterward.
            synchronized (VideoDataManager.class) {
                migrationRunning = false;
            }
        }
    }


    /**
     * One grouped legacy row as read by loadVideoRecords: vidId holds vidid (the file name),
     * tripId holds tid, and streamSeq holds SS.
     */
    final class VideoRecord {
        int streamSeq;
        String vidId;
        String tripId;
    }
}
