/*
 * Records crashes to disk and reports them on a later call. install sets a single shared instance
 * as the process default uncaught-exception handler and remembers any handler it replaces.
 * uncaughtException or reportCaughtException then writes an exception text file, a logcat dump and
 * a JSON detail file naming both. reportPendingCrashes later reads each detail file, records a
 * "Crash" event and queues the two log files for upload. Crash saving and pending reporting all
 * run under one static lock, and a per-instance flag lets only the first crash be saved.
 */
package dalladex.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Guards crashReported and the crash detail directory across threads; it is shared by the
     * static report methods and the handler.
     */
    private static final Object lock = new Object();
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler previousHandler;
    private Context context;
    /**
     * Set by the first saved crash and never reset. After that, no later uncaught or caught
     * exception on this instance is written to disk.
     */
    private boolean crashReported = false;

    private CrashHandler(final Context ctx) {
        context = ctx;
    }

    /**
     * Only the first call's context is kept; later calls reuse the existing instance.
     */
    static synchronized void install(final Context ctx) {
        if (instance == null) {
            instance = new CrashHandler(ctx);
        }

        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Returning here keeps the instance from storing itself as previousHandler, which would
        // make uncaughtException call itself.
        if (handler == instance) {
            return;
        }

        instance.previousHandler = handler;
        Thread.setDefaultUncaughtExceptionHandler(instance);
    }

    /**
     * Reports any saved crash detail files and deletes each file afterwards,
     * whether reporting succeeded or not.
     *
     * @param ctx Parent context
     */
    static void reportPendingCrashes(final Context ctx) {
        // Holding the lock keeps a detail file from being read while uncaughtException or
        // reportCaughtException is still writing it.
        synchronized (lock) {
            File dir = new File(SystemUtil.getErrorLogDir(ctx));
            if (dir.exists()) {
                File[] listFiles = dir.listFiles();
                if (listFiles != null) {
                    for (File file : listFiles) {
                        String filename = file.getAbsolutePath();
                        // The match is on the absolute path, so any file whose path contains this
                        // text is read as crash detail JSON.
                        if (filename.contains("dalladexCrashDetail")) {
                            try {
                                sendCrashDetail(ctx, file);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The file is deleted even when sending throws, so a malformed
                                // detail file is dropped rather than retried on every call.
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads one JSON detail file written by saveCrashDetail and adds a "Crash" event carrying the
     * two log file names, with the whole JSON as "detail". It then registers both log files for
     * upload. A missing "logFile" or "logcatFile" key makes getString throw JSONException, which
     * the caller catches.
     */
    private static void sendCrashDetail(final Context ctx, final File detailFile) throws Exception {
        final LMFileDAO fileDAO = AppDatabase.getLMFileDao(ctx);

        StringBuilder sb = new StringBuilder();
        String json;
        FileInputStream fis = new FileInputStream(detailFile);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
        try {
            String line = reader.readLine();
            while (line != null) {
                sb.append(line).append("\n");
                line = reader.readLine();
            }
        } finally {
            reader.close();
        }
        json = sb.toString();

        // An empty detail file produces no event; the caller still deletes it.
        if (json.isEmpty()) {
            return;
        }

        // The text is parsed twice: org.json reads the two path fields, and Jackson below builds
        // the tree that the event stores as an attribute.
        JSONObject obj = new JSONObject(json);
        String expLogfile = obj.getString("logFile");
        String logcatFile = obj.getString("logcatFile");


        File crashLogFile = new File(expLogfile);
        File logcat = new File(logcatFile);

        // Populate detail in json and insert it in crash event
        Event.EventBuilder eventBuilder = new Event.EventBuilder(ctx, "Crash").addAttribute("expLog", crashLogFile.getName())
                .addAttribute("logcatFile", logcat.getName());

        JsonNode dJson = SystemUtil.getJsonMapper().readTree(json);
        eventBuilder.addAttribute("detail", dJson);
        EventReporter.insertEvent(ctx, eventBuilder);

        // Prepare file to upload
        fileDAO.insertOrReplaceFileInfo(new LMFileInfo.Builder(ctx)
                .setFile(crashLogFile, "text/plain", "exceptionLogs")
                .setUpload(true)
                .build());
        fileDAO.insertOrReplaceFileInfo(new LMFileInfo.Builder(ctx)
                .setFile(logcat, "text/plain", "exceptionLogs")
                .setUpload(true)
                .build());
    }

    /**
     * Writes the exception text first, then the logcat dump, then the detail JSON, so a detail
     * file only appears after the log files it names have been attempted. t is null for a caught
     * exception, which stores a null thread name.
     */
    private void saveCrashDetail(@Nullable Thread t, String expToLog) {
        String threadTag = null;
        if (t != null) {
            threadTag = t.getName();
        }
        String deviceId = SystemUtil.getDeviceId(context);
        String dateTag = TimeFormats.nowCompact();
        // Example: with dateTag D, device id X and unique id N, the prefix is
        // "exception_4_0_0_70021_D_X_N". The two log files append "dalladexExpLog.txt" and
        // "dalladexLogcat.txt" to it.
        String uniqueFilename = "exception_" +
                "4.0.0".replace(".", "_") +
                "_70021" +
                "_" + dateTag +
                "_" + deviceId +
                "_" + SystemUtil.nextUniqueId();

        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        // A missing package leaves info null, and the three app version fields below fall back to
        // empty strings.
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            // Package info stays null
        }
        String deviceModel = SystemUtil.getDeviceModel();

        String path = SystemUtil.getExternalDir(context);
        String expLogFile = path + File.separator + uniqueFilename + "dalladexExpLog.txt";
        String logcatFile = path + File.separator + uniqueFilename + "dalladexLogcat.txt";

        FileWriter expLogFileWriter = null;
        try {
            expLogFileWriter = new FileWriter(expLogFile);
            expLogFileWriter.write(expToLog);
            expLogFileWriter.flush();
            expLogFileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (expLogFileWriter != null) {
                try {
                    expLogFileWriter.close();
                } catch (IOException e1) {
                }
            }
        }
        // Logcat failures are swallowed inside writeLogcat, so the detail file is still written
        // even if its logcat file is missing or partial.
        writeLogcat(logcatFile, threadTag);

        String fleetId = PrefsStore.getString(context, "fleet_id");
        String assetId = PrefsStore.getString(context, "asset_id");
        String tripId = PrefsStore.getString(context, "trip_id");

        // A JSONException during any put skips the keys after it, but the object built so far is
        // still written below.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("logFile", expLogFile);
            jsonObject.put("logcatFile", logcatFile);
            jsonObject.put("thread", threadTag);
            jsonObject.put("deviceModel", deviceModel);
            jsonObject.put("android-Version", Build.VERSION.SDK_INT);
            jsonObject.put("appVersionId", info == null ? "" : info.versionCode);
            jsonObject.put("appVersionName", info == null ? "" : info.versionName);
            jsonObject.put("appPackageName", info == null ? "" : info.packageName);
            jsonObject.put("sdKVersionCode", 70021);
            jsonObject.put("sdKVersionName", "4.0.0");
            jsonObject.put("timestamp", TimeFormats.nowIso());
            jsonObject.put("fleetId", fleetId);
            jsonObject.put("assetId", assetId);
            jsonObject.put("tripId", tripId);
            jsonObject.put("isTripRunning", TripStatus.getInstance().isTripRunning());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The "dalladexCrashDetail" prefix is what reportPendingCrashes filters on. The
        // adjusted-time suffix keeps successive files apart.
        File fileCrashDetail = new File(SystemUtil.getErrorLogDir(context) + File.separator + "dalladexCrashDetail" +
                SystemUtil.getAdjustedTime());

        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(fileCrashDetail);
            fileWriter.write((jsonObject.toString()));
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e3) {
                }
            }
        }
    }

    /**
     * Writes logcat with some details of device
     *
     * @param path            file name with path in which logcat is written
     * @param threadTag       Name of thread
     */
    private void writeLogcat(String path, String threadTag) {
        // Any IOException closes both streams and leaves whatever was already written in the file;
        // nothing is reported to the caller.
        InputStreamReader input = null;
        FileWriter write = null;
        char[] buffer = new char[1000];

        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            // Package info stays null
        }
        String deviceModel = SystemUtil.getDeviceModel();

        File file = new File(path);

        try {
            int sdk = Build.VERSION.SDK_INT;
            // "-d" dumps the current buffer and exits, so the copy loop below ends. The filter
            // shows MyApp and System.err at every level and silences all other tags.
            final Process process = Runtime.getRuntime().exec("logcat -d -v time MyApp:v System.err:v *:s");
            input = new InputStreamReader(process.getInputStream());

            String fleetId = PrefsStore.getString(context, "fleet_id");
            String assetId = PrefsStore.getString(context, "asset_id");
            String tripId = PrefsStore.getString(context, "trip_id");
            String deviceId = SystemUtil.getDeviceId(context);

            write = new FileWriter(file);

            write.write("deviceId: " + deviceId + "\n");
            write.write("thread: " + threadTag + "\n");
            write.write("Android-Version: " + Build.VERSION.SDK_INT + "\n");
            write.write("Device-Model: " + deviceModel + "\n");
            // Unlike the detail JSON, a missing package is written as "(null)" here.
            write.write("AppVersionId: " + (info == null ? "(null)" : info.versionCode) + "\n");
            write.write("AppVersionName: " + (info == null ? "(null)" : info.versionName) + "\n");
            write.write("AppPackageName: " + (info == null ? "(null)" : info.packageName) + "\n");
            write.write("LMSDKVersion: 70021\n");
            write.write("isTripRunning: " + TripStatus.getInstance().isTripRunning() + "\n");
            write.write("FleetId: " + fleetId + "\n");
            write.write("AssetId: " + assetId + "\n");
            write.write("TripId: " + tripId + "\n");


            int numRead = 0;
            // Copies the process output in chunks of up to 1000 chars until read returns -1 at end
            // of stream.
            while ((numRead = input.read(buffer, 0, 1000)) != -1) {
                write.write(buffer, 0, numRead);
            }

            input.close();
            write.close();
        } catch (IOException e) {
            if (write != null) {
                try {
                    write.close();
                } catch (IOException e1) {
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e1) {
                }
            }
        }

    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        synchronized (lock) {
            // Checked under the lock, so two threads crashing together save only one report.
            if (!crashReported) {
                AppLogger.getInstance(context).logToFile("ExceptionHandler",
                        "uncaughtException", "" + e.getMessage());
                crashReported = true;
                final StringWriter result = new StringWriter();
                final PrintWriter printWriter = new PrintWriter(result);
                // The full stack trace text goes into the exception log file; only the message
                // went to the app log above.
                e.printStackTrace(printWriter);
                String expToLog = result.toString();

                e.printStackTrace();
                saveCrashDetail(t, expToLog);
            }
        }

        // previousHandler is cleared before the call, so a second crash does not forward to it
        // again. The call happens outside the lock, so the chained handler does not run while
        // holding it.
        final Thread.UncaughtExceptionHandler handler = previousHandler;
        if (handler != null) {
            previousHandler = null;
            handler.uncaughtException(t, e);
        }
    }

    /**
     * Saves a caught exception's text as a crash with no thread. Does nothing before install, or
     * once any crash has been saved, since it shares the crashReported flag with
     * uncaughtException.
     */
    static void reportCaughtException(final String expToLog) {
        synchronized (lock) {
            if (instance == null)
                return;
            if (instance.crashReported)
                return;

            instance.crashReported = true;
            instance.saveCrashDetail(null, expToLog);
        }
    }
}
