/*
 * Appends timestamped, fixed-width log entries and formatted exception reports to a text file in
 * the app's private files directory, and bundles that file with the database and recent backups
 * into a zip. Each public RecordException or RecordMessage overload resolves a Context, taking
 * GlobalState's when none is given, builds the entry text and hands it to WriteLogEntry.
 * WriteLogEntry first moves an oversized log into the settings' temp directory and calls Purge to
 * trim old backups, then appends. With a null context only a logcat error is written.
 * GetDiagnosticPack reads the same file locations to build the archive.
 */
package com.milafen.encompassvideo.Utility;

import android.content.Context;
import android.util.Log;

import com.milafen.encompassvideo.Configuration.AppSettings;
import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class ErrorLogHelper {

    private static final String LOGGER_TAG = "[ErrorLogHelper]";
    private static final String LOGFILENAME = "encvideoerrlog.txt";
    private static final String DIAGNOSTIC_FOLDER = "diagnostics";
    private static final String DIAGNOSTIC_FILE = "EncVideoDiagnosticPack.zip";
    /**
     * Widths of the date, level and tag columns. A %-Ns field only pads, so a tag longer than 30
     * is printed whole and pushes the message right. Their sum, 62, is also the indent for
     * exception and stack-trace lines.
     */
    private static final int COL_DATE_WIDTH = 22;
    private static final int COL_LOGTYPE_WIDTH = 10;
    private static final int COL_LOGGERTAG_WIDTH = 30;
    private static final String ENC_VIDEO_CLASS_PACKAGE = "com.milafen";		// used to identify important portions of stack traces in exceptions

    /**
     * Uses the process-wide context from GlobalState; if that is not set yet, the entry is
     * dropped.
     */
    public static void RecordException(String TAG, String message, Throwable ex) {

        if (GlobalState.getInstance().getContext() == null) {
            Log.e(LOGGER_TAG, "RecordException: Null Context passed to method");
        }
        else {
            RecordException(GlobalState.getInstance().getContext(), TAG, message, ex);
        }
    }

    public static void RecordException(Context context, String TAG, String message, Throwable ex) {

        if (context == null) {
            Log.e(LOGGER_TAG, "RecordException: Null Context passed to method");
        }
        else {
            // A null throwable is logged as a plain Error message through the overload that takes
            // GlobalState's context, not the one passed in.
            if (ex == null) {
                RecordException(TAG, message);
            } else {
                WriteLogEntry(context, Enums.LogLevel.Error, FormatException(context, ex, TAG, message));
            }
        }
    }

    public static void RecordException(String TAG, String message) {

        if (GlobalState.getInstance().getContext() == null) {
            Log.e(LOGGER_TAG, "RecordException: Null Context passed to method");
        }
        else {
            RecordMessage(GlobalState.getInstance().getContext(), Enums.LogLevel.Error, TAG, message);
        }
    }

    public static void RecordException(Context context, String TAG, String message) {

        if (context == null) {
            Log.e(LOGGER_TAG, "RecordException: Null Context passed to method");
        }
        else {
            RecordMessage(context, Enums.LogLevel.Error, TAG, message);
        }
    }

    public static void RecordMessage(Enums.LogLevel logType, String TAG, String message) {

        if (GlobalState.getInstance().getContext() == null) {
            Log.e(LOGGER_TAG, "RecordMessage: Null Context passed to method");
        }
        else {
            RecordMessage(GlobalState.getInstance().getContext(), logType, TAG, message);
        }
    }

    public static void RecordMessage(Context context, Enums.LogLevel logType, String TAG, String message) {

        if (context == null) {
            Log.e(LOGGER_TAG, "RecordMessage: Null Context passed to method");
        }
        else {
            // Empty messages are skipped and nothing is written.
            if (message.length() > 0) {
                StringWriter sout = new StringWriter();
                PrintWriter out = new PrintWriter(sout);

                String logentry;
                DateTime dtNow = DateTime.now();

                // The timestamp is 19 characters, so its 22-column field ends with 3 spaces.
                logentry = dtNow.toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));

                try {
                    if (context != null) {
                        if (context.getAssets() != null) {
                            // Row layout: date padded to 22, level name to 10, tag to 30, two
                            // spaces, the message, then the newline string resource. For example,
                            // a 5-character tag gets 25 trailing spaces.
                            out.append(String.format(Locale.getDefault(), "%-" + String.valueOf(COL_DATE_WIDTH) + "s%-" + String.valueOf(COL_LOGTYPE_WIDTH) + "s%-" + String.valueOf(COL_LOGGERTAG_WIDTH) + "s  %s%s", logentry, logType.name(), TAG, message, context.getString(R.string.newline)));
                            WriteLogEntry(context, logType, sout.toString());
                        }
                    }
                } catch (Exception ex) {}
            }
        }
    }

    /**
     * Rotates, then appends. If the log already exceeds the configured byte limit, it is copied
     * into the temp directory, deleted and old backups purged, and the entry goes into a fresh
     * file. Because the size check runs before the write, the file can exceed the limit by up to
     * one entry.
     */
    private static void WriteLogEntry(Context context, Enums.LogLevel logType, String message) {

        try {
            if (context == null) {
                return;
            }

            AppSettings appSettings = GlobalState.getInstance().getAppSettingsFromContext(context);
            int maxErrorLogFileSize = appSettings.getMaxErrorLogFileSize();

            File errorLogFile = new File(context.getFilesDir(), LOGFILENAME);
            // Strict greater-than: a file exactly at the limit is kept and written to.
            if (errorLogFile.exists() && errorLogFile.length() > maxErrorLogFileSize) {
                try
                {
                    String backupFileName;
                    Calendar cal;

                    // If file is greater than the max size, move it into the
                    // "temp" folder; old backups are purged after that.
                    cal = Calendar.getInstance();
                    File tempDir = new File(context.getFilesDir().toString(), "/" + appSettings.getTempDataDirectory());
                    if ( !tempDir.exists() ) {
                        // Created on first rotation; the copy cannot open a file inside a missing
                        // directory.
                        tempDir.mkdirs();
                    }
                    // The name is errorlog, the year, then day of year padded to 3 digits, hour
                    // and minute to 2, and second to 3. For example, day 5 at 9:07:03 gives
                    // errorlog, the year, then 0050907003.txt.
                    backupFileName = String.format("errorlog%1$d%2$03d%3$02d%4$02d%5$03d.txt"
                            , cal.get(Calendar.YEAR)
                            , cal.get(Calendar.DAY_OF_YEAR)
                            , cal.get(Calendar.HOUR_OF_DAY)
                            , cal.get(Calendar.MINUTE)
                            , cal.get(Calendar.SECOND));

                    File backupFile = new File(tempDir, backupFileName);
                    FileUtility.CopyFile(errorLogFile, backupFile);

                    // The live log is deleted only once the copy exists. If CopyFile throws, the
                    // catch below skips deletion and purging.
                    if (backupFile.exists()) {
                        errorLogFile.delete();
                    }

                    Purge(context);
                }
                catch (Throwable t) {
                    // Rotation failures are only logged; the append below still runs.
                    Log.e(LOGGER_TAG, t.getMessage() + ": " + Log.getStackTraceString(t));
                }
            }

            // MODE_APPEND creates the file again after rotation deleted it. The bytes are encoded
            // with the platform default charset.
            FileOutputStream fos = context.openFileOutput(LOGFILENAME, Context.MODE_APPEND);
            try {
                fos.write(message.getBytes());
            } finally {
                fos.close();
            }
        }
        catch (FileNotFoundException ex) {
            Log.e(LOGGER_TAG, ex.getMessage() + ": " + Log.getStackTraceString(ex));
        }
        catch (IOException ex) {
            Log.e(LOGGER_TAG, ex.getMessage() + ": " + Log.getStackTraceString(ex));
        }
    }

    /**
     * Builds the report in three parts. First comes the same header row RecordMessage writes, at
     * Error level. Next is a line indented 62+4 spaces with the exception label and getMessage(),
     * shown as null when absent. Last is a trimmed stack trace capped at 1000 characters. Any
     * failure partway is logged, and the text built so far is returned.
     */
    private static String FormatException(Context context, Throwable throwable, String TAG, String extraMessage) {
        StringWriter sout = new StringWriter();
        try {

            PrintWriter out = new PrintWriter(sout);
            String logentry;
            DateTime dtNow = DateTime.now();
            logentry = dtNow.toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
            out.append(String.format(Locale.getDefault(), "%-" + String.valueOf(COL_DATE_WIDTH) + "s%-" + String.valueOf(COL_LOGTYPE_WIDTH) + "s%-" + String.valueOf(COL_LOGGERTAG_WIDTH) + "s  %s%s", logentry, Enums.LogLevel.Error, TAG, extraMessage, context.getString(R.string.newline)));
            out.append(String.format(Locale.getDefault(), "%-" + String.valueOf(COL_DATE_WIDTH + COL_LOGTYPE_WIDTH + COL_LOGGERTAG_WIDTH) + "s    %s : %s", "", context.getString(R.string.errorlog_exceptionlabel), throwable.getMessage()));

            if (throwable.getStackTrace().length > 0) {
                StringBuilder stackTraceText = new StringBuilder();
                String className;
                boolean searchForKMB = true;
                boolean foundKMB = false;
                boolean lastLineKMB = false;
                int traceMax = 1000;	// keep stack trace from getting bloated
                int linestodisplay = 0;

                int l = 0;
                // First pass: stops at the first frame whose class has the app prefix, or at the
                // end of the trace.
                while (searchForKMB) {
                    // try to narrow the stack trace down to a few lines before we see app code
                    className = throwable.getStackTrace()[l].getClassName();
                    if (className.startsWith(ENC_VIDEO_CLASS_PACKAGE)) {
                        foundKMB = true;
                        searchForKMB = false;
                    }
                    l++;
                    if (l >= throwable.getStackTrace().length) {
                        searchForKMB = false;
                    }
                }

                boolean stackTraceBuilt = false;
                l = 0;
                // Second pass: writes one line per frame, joined by the newline resource. When an
                // app frame exists, each frame from index 3 up to the first app frame becomes a
                // lone "." line. After that frame lastLineKMB stays true, so every later frame is
                // shown in full. With no app frame, all frames are shown.
                while (!stackTraceBuilt) {
                    if (stackTraceText.length() > 0) {
                        // Stops once the text reaches 999 characters. The newline is still
                        // appended, so the block ends with one separator.
                        if (stackTraceText.length() >= traceMax - 1) {
                            stackTraceBuilt = true;
                        }
                        stackTraceText.append(context.getString(R.string.newline));
                    }
                    if (!stackTraceBuilt) {
                        StringBuilder thisLine = new StringBuilder();
                        className = throwable.getStackTrace()[l].getClassName();
                        if (foundKMB && className.startsWith(ENC_VIDEO_CLASS_PACKAGE)) {
                            lastLineKMB = true;
                        }

                        boolean includeLine = true;
                        if (l >= 3 && foundKMB && !lastLineKMB) // only display the first 3 lines before entering app code
                        {
                            includeLine = false;
                        }

                        if (includeLine) {
                            // Frame line: 68 spaces of indent, the "at" resource, then
                            // class.method(file:line).
                            thisLine.append(String.format(Locale.getDefault(), "%-" + String.valueOf(COL_DATE_WIDTH + COL_LOGTYPE_WIDTH + COL_LOGGERTAG_WIDTH) + "s      %s %s.%s(%s:%s)", "", context.getString(R.string.at), className, throwable.getStackTrace()[l].getMethodName(), throwable.getStackTrace()[l].getFileName(), String.valueOf(throwable.getStackTrace()[l].getLineNumber())));
                            // A line that would pass the cap is cut to fit. For example, with 950
                            // characters built and a 120-character line, only 50 are kept,
                            // reaching 1000, and the next iteration stops.
                            if ((stackTraceText.length() + thisLine.length()) > traceMax) {
                                stackTraceText.append(thisLine.toString().subSequence(0, traceMax - stackTraceText.length()));
                            } else {
                                stackTraceText.append(thisLine);
                            }
                        } else {
                            stackTraceText.append(".");
                        }
                        l++;
                        if (l >= throwable.getStackTrace().length) {
                            stackTraceBuilt = true;
                        }
                    }
                }
                out.append(String.format(Locale.getDefault(), "%s%s", context.getString(R.string.newline), stackTraceText.toString()));
            }
        } catch (Exception ex) {
            Log.e(LOGGER_TAG, ex.getMessage() + ": " + Log.getStackTraceString(ex));
        }
        return sout.toString();
    }

    /**
     * Only regular files are listed, so the diagnostics subfolder survives. Every other file in
     * the temp directory counts toward the limit, not only error-log backups. For example, a limit
     * of 3 with 5 files deletes the 2 oldest, and a limit of 0 deletes them all.
     */
    private static void Purge(Context context) {

        try {
            if (context != null) {
                AppSettings appSettings = GlobalState.getInstance().getAppSettingsFromContext(context);
                File tempDir = new File(context.getFilesDir().toString(), "/" + appSettings.getTempDataDirectory());
                int logfileMaxBackups = appSettings.getLogFileMaxBackups();
                // newest files first; everything past the backup limit is deleted
                List<File> orderedFiles = FileUtility.GetOrderedFileList(tempDir, false);
                if (orderedFiles != null) {
                    for (int i = 0; i < orderedFiles.size(); i++) {
                        if (i >= logfileMaxBackups) {
                            orderedFiles.get(i).delete();
                        }
                    }
                }
            }
            else {
                Log.e(LOGGER_TAG, "Purge: Null Context passed to method");
            }
        } catch (Exception ex) {
            Log.e(LOGGER_TAG, ex.getMessage() + ": " + Log.getStackTraceString(ex));
        }
    }

    /**
     * Collects the database path, the live log path and up to getLogFileMaxBackups() newest temp
     * files, then zips them into the diagnostics folder, replacing any earlier pack. Returns that
     * File, or null when an exception reaches the catch here. FileUtility.zip logs its own errors
     * instead of throwing.
     */
    public static File GetDiagnosticPack(Context context) {

        File diagnosticPackFile = null;

        try {
            AppSettings appSettings = GlobalState.getInstance().getAppSettingsFromContext(context);

            ArrayList<String> diagnosticFileList = new ArrayList<String>();

            // add database to the map of files to zip
            File databaseFile = GlobalState.getInstance().getContext().getDatabasePath("encompassvideo.db");
            if ( databaseFile != null ) {
                diagnosticFileList.add(databaseFile.getPath());
            }

            // add error log to the map of files to zip
            File errorLogFile = new File(GlobalState.getInstance().getContext().getFilesDir(), LOGFILENAME);
            // Added whether or not the log exists at this moment, for example right after a
            // rotation.
            diagnosticFileList.add(errorLogFile.getPath());

            // add a few of the most recent temp log files
            File tempDir = new File(GlobalState.getInstance().getContext().getFilesDir(), "/" + appSettings.getTempDataDirectory());
            if (!tempDir.exists()) {
                tempDir.mkdir();
            }
            File diagnosticDir = new File(tempDir, "/" + DIAGNOSTIC_FOLDER);
            if (!diagnosticDir.exists()) {
                diagnosticDir.mkdir();
            }
            List<File> filesToZip = new ArrayList<File>();
            // Only regular files are taken, so the diagnostics folder and the previous pack inside
            // it are left out.
            filesToZip = FileUtility.GetTopFiles(tempDir, appSettings.getLogFileMaxBackups(), false);
            for (File f : filesToZip) {
                diagnosticFileList.add(f.getPath());
            }

            // zip up files for download
            diagnosticPackFile = new File(diagnosticDir, "/" + DIAGNOSTIC_FILE);
            if (diagnosticPackFile.exists()) {
                diagnosticPackFile.delete();
            }
            // Entry names are the text after the last "/", so every file lands at the archive
            // root.
            FileUtility.zip(diagnosticFileList, diagnosticPackFile.getPath());

        } catch (Exception ex) {
            Log.e(LOGGER_TAG, ex.getMessage() + ": " + Log.getStackTraceString(ex));
            diagnosticPackFile = null;
        }

        return diagnosticPackFile;
    }
}
