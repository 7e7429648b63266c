/*
 * Appends log text to timestamp-named files on one shared background thread: each message's obj is
 * a String written to the current .log file in the log directory and, after openCurrentLog, also
 * to a current_log mirror. A file is replaced when its estimated size or its age from the name's
 * timestamp passes a limit. selectLogFile then picks a file that is still usable, or creates one,
 * and compresses, encrypts, saves and queues for upload every other parseable file before deleting
 * it. Write failures close the file and sleep with a growing back-off.
 */
package dalladex.lib;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

final class LogWriter extends Handler {

    /**
     * One thread shared by every LogWriter and started when the class loads, so messages from all
     * instances are written one at a time.
     */
    private static HandlerThread logThread = new HandlerThread("logger");
    private Context context;
    /**
     * Current timestamped log file in append mode; null until the first message and again after
     * rotation or a write failure.
     */
    private FileWriter writer;
    /**
     * Bytes in the file when opened plus estimates for each entry since, compared with
     * ROTATE_THRESHOLD.
     */
    private long fileSize;
    private FileWriter mirrorWriter;
    /**
     * Parsed from the file name, not from file metadata.
     */
    private long fileStartTime;
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes.
     */
    private static final long ROTATE_THRESHOLD = 1024 * 1024 * 100;
    /**
     * 1000 * 60 * 60 * 12 = 43,200,000 ms, or 12 hours.
     */
    private static final long FILE_LIFE_MAX = 1000 * 60 * 60 * 12;
    /**
     * Counts failures in a row; reset to 0 after any successful write.
     */
    private AtomicInteger failureCount = new AtomicInteger(0);

    static {
        logThread.start();
        logThread.setUncaughtExceptionHandler(
                (thread, ex) -> handleUncaught(thread, ex)
        );
    }

    LogWriter(Context context) {
        super(logThread.getLooper());
        this.context = context;
    }

    /**
     * Opens an append-mode mirror of every entry in the dalladex_log directory. If opening
     * fails, mirrorWriter stays as it was and handleMessage skips mirroring while it is null.
     */
    final void openCurrentLog() {
        String logDir = SystemUtil.getExternalDir(context) + File.separator + "dalladex_log";
        File dir = new File(logDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(logDir + File.separator + "current_log");
        // rotate to keep current_log to max at 10 MB
        if (file.exists() && file.length() > 1024 * 1024 * 10) {
            // Renamed once it is over 10,485,760 bytes, so the mirror file below is recreated
            // empty.
            file.renameTo(new File(logDir + File.separator + "finished_log"));
        }
        File mirrorFile = new File(logDir + File.separator + "current_log");
        try {
            if (!mirrorFile.exists()) {
                mirrorFile.createNewFile();
            }
            mirrorWriter = new FileWriter(mirrorFile, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        // The cast requires every message's obj to be a String.
        String txt = (String)msg.obj;
        try {
            // Closing here lets the block below pick or create the next file through
            // selectLogFile.
            if (shouldRotate(fileSize, fileStartTime) && writer != null) {
                writer.flush();
                writer.close();
                fileSize = 0;
                writer = null;
                fileStartTime = 0;
            }
            try {
                if (writer == null) {
                    File file = selectLogFile();
                    fileSize = file.length();
                    fileStartTime = parseLogTime(file);
                    writer = new FileWriter(file, true);
                }
                // Estimate how much storage this entry uses
                long size = ((txt.length() << 1) + 45) / 8 * 8;
                // Two bytes per character plus 45, rounded down to a multiple of 8: a 10-character
                // entry gives (20 + 45) / 8 * 8 = 64.
                fileSize += size;
                writer.write(txt);
                writer.flush();
                if (mirrorWriter != null) {
                    mirrorWriter.write(txt);
                    mirrorWriter.flush();
                }
                failureCount.set(0);
            } catch (IOException e) {
                e.printStackTrace();
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException closeEx) {
                        closeEx.printStackTrace();
                    }
                }
                writer = null;
                // Close the log for a while
                int count = failureCount.incrementAndGet();
                // Blocks the logger thread, so queued entries wait too. The count grows with each
                // failure in a row: 1 s, then 4 s, then 9 s.
                Thread.sleep(1000 * count * count);
            } catch (ParseException e) {
                // A name that fails to parse leaves writer null, so the next message tries again.
                e.printStackTrace();
            }
        } catch (IOException|InterruptedException ex) {
            // Catches a flush or close failure during rotation and an interrupted back-off sleep.
            ex.printStackTrace();
        }
    }

    private static long parseLogTime(File file) throws ParseException {
        String name = file.getName();
        name = name.replace(".log", "");
        return TimeFormats.parseCompactTime(name);
    }

    private File selectLogFile() throws IOException {
        String logDir = SystemUtil.getLogDir(context);
        File file = null;
        File[] children = new File(logDir).listFiles();
        if (children != null) {
            List<File> files = SystemUtil.toArrayList(children);
            // Visited in listFiles order: the first file that parses and is not due for rotation
            // becomes the target, and every later parseable file is archived and deleted.
            for (File f: files) {
                try {
                    long time = parseLogTime(f);
                    if (file == null && !shouldRotate(f.length(), time)) {
                        file = f;
                    } else {
                        // Save this file and delete original
                        try {
                            LMFileDAO dao = AppDatabase.getLMFileDao(context);
                            byte[] encrypted = AdasEngine.encryptBytes(AdasEngine.deflateFile(f));
                            String name = buildLogName(f);
                            File saveFile = new File(SystemUtil.getInternalDir(context) + File.separator + name);
                            FileOutputStream fos = new FileOutputStream(saveFile);
                            try {
                                fos.write(encrypted);
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                            LMFileInfo fileInfo = new LMFileInfo.Builder(context)
                                    .setFile(saveFile, "text/plain", "diagnosticLogs")
                                    .setUpload(true)
                                    .build();
                            dao.insertOrReplaceFileInfo(fileInfo);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Deleted in finally, so an IOException while archiving still removes
                            // the original.
                            if (f.exists()) {
                                f.delete();
                            }
                        }
                    }
                } catch (ParseException e) {
                    // Files whose names do not parse are left in place and never chosen.
                    e.printStackTrace();
                }
            }
        }
        if (file == null) {
            // A new file is named from the current compact time plus ".log", which parseLogTime
            // reads back as its start time.
            String timeText = TimeFormats.nowCompact();
            String name = timeText + ".log";
            String logDir2 = SystemUtil.getLogDir(context);
            file = new File(logDir2 + File.separator + name);
            if (!file.exists()) {
                file.createNewFile();
            }
        }
        return file;
    }

    private static void handleUncaught(Thread thread, Throwable e) {
    }

    private static boolean shouldRotate(long fileSize, long fileStartTime) {
        long now = SystemUtil.getAdjustedTime();
        // True when either limit is passed; a start time of 0 always counts as expired.
        return fileSize > ROTATE_THRESHOLD || now - fileStartTime > FILE_LIFE_MAX;
    }

    private String buildLogName(File f) {
        String filename = f.getName().replace(".log", "");
        String timePart;
        try {
            TimeFormats.parseCompactTime(filename);
            timePart = filename;
        } catch (ParseException e) {
            e.printStackTrace();
            timePart = TimeFormats.nowCompact() + "_time_err";
        }
        // Takes the first seven characters, so timePart needs at least seven or substring throws.
        String yyyymm = timePart.substring(0, 7);
        String device16 = SystemUtil.getDeviceId(context);
        String random10 = SystemUtil.randomAlphanumeric(10);
        return "log_sdk_android_70021_" +
                yyyymm +
                "_" +
                device16 +
                "_" +
                timePart +
                "_" +
                random10 +
                ".log";
    }
}
