/*
 * Process-wide logger that sends each message to an optional static Logger sink, to the LogWriter,
 * or to both, as a flag mask selects. getInstance must be called once with a Context before the
 * static helpers do anything; until then peekInstance returns null and those helpers drop their
 * messages. File lines are formatted on the caller's thread and posted to the writer as Message
 * objects, so the writing happens on the writer's own looper thread.
 */
package dalladex.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

class AppLogger {

    @Nullable
    static Logger logger;

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile AppLogger instance;
    private LogWriter writer;

    private static boolean hasLogger() {
        return logger != null;
    }

    static AppLogger getInstance(Context _context) {
        if (instance == null) {
            synchronized (AppLogger.class) {
                if (instance == null) {
                    // Stores the application context rather than the caller's, so the long-lived
                    // singleton never holds a short-lived context such as an Activity.
                    instance = new AppLogger(_context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Nullable
    private static AppLogger peekInstance() {
        if (instance == null) {
            synchronized (AppLogger.class) {
                return instance;
            }
        }
        return instance;
    }

    /**
     * openCurrentLog runs here only when the print_log_to_public_file preference is true;
     * otherwise the writer exists with no log opened, and flushFile is the other caller of
     * openCurrentLog.
     */
    private AppLogger(Context _context) {
        this.writer = new LogWriter(_context);
        if (PrefsStore.getBoolean(_context, "print_log_to_public_file")) {
            this.writer.openCurrentLog();
        }
    }

    // flags: bit 1 sends to the attached Logger, bit 2 writes to the log file
    private void logInternal(@Nullable String loggerName, @Nullable String threadName, @NonNull String message, int flags) {
        if ((flags & 1) == 1 && hasLogger()) {
            logInfoLine(message);
        }
        if ((flags & 2) == 2) {
            LogWriter writer = this.writer;
            // The message is obtained for the writer, and the line travels in obj; e.g.
            // logToFile("LMCamera", "startCalibration", "") gives "<ISO
            // time>:[MSG]:LMCamera:startCalibration:" plus a newline, and a null name or thread
            // prints as "null".
            Message msg = Message.obtain(writer);
            msg.obj = String.format(Locale.US, "%s:[MSG]:%s:%s:%s\n",
                    TimeFormats.nowIso(), loggerName, threadName, message);
            writer.sendMessage(msg);
        }
        new StringBuilder()
                .append(threadName)
                .append(": ")
                .append(message);
    }

    /**
     * Same routing as logInternal, but the file line is marked [ERR] and the Logger sink gets e
     * instead of i.
     */
    private void logErrorInternal(String loggerName, String threadName, String message, int flags) {
        if ((flags & 1) == 1 && hasLogger()) {
            logErrorLine(message);
        }

        if ((flags & 2) == 2) {
            LogWriter writer = this.writer;
            Message msg = Message.obtain(writer);
            msg.obj = String.format(Locale.US, "%s:[ERR]:%s:%s:%s\n",
                    TimeFormats.nowIso(), loggerName, threadName, message);
            writer.sendMessage(msg);
        }
        new StringBuilder()
                .append(threadName)
                .append(" : ")
                .append(message);
    }

    final void logMessage(String loggerName, String message) {
        logInternal(loggerName, null, message, 1);
    }

    final void logToFile(String loggerName, String threadName, String message) {
        logInternal(loggerName, threadName, message, 2);
    }

    /**
     * Dropped if no instance exists yet; it goes through logInternal with flag 2, so its file line
     * is marked [MSG].
     */
    static void logError(String tag, String method, String message) {
        AppLogger instance2 = peekInstance();
        if (instance2 == null) {
            return;
        }
        instance2.logInternal(tag, method, message, 2);
    }

    static void logStackTrace(String tag, String method, String message) {
        AppLogger instance2 = peekInstance();
        if (instance2 == null) {
            return;
        }
        instance2.logErrorToFile(tag, method, message);
    }

    static void logThrowable(Throwable throwable) {
        String stackTrace = SystemUtil.getStackTrace(throwable);
        logStackTrace("LMLog",
                "PRINT_STACKTRACE",
                "message=" + throwable.getMessage() + ", stacktrace=" + stackTrace);
    }

    static void log(String message) {
        log(null, null, message);
    }

    static void log(String tag, String method, String message) {
        AppLogger instance2 = peekInstance();
        if (instance2 != null) {
            instance2.logInternal(tag, method, message, 2);
        }
    }

    /**
     * Flag 3 sets both bits: Logger sink, if one is set, and file.
     */
    static void logInfo(String tag, String method, String message) {
        AppLogger instance2 = peekInstance();
        if (instance2 != null) {
            instance2.logInternal(tag, method, message, 3);
        }
    }

    final void logInfo(String loggerName, String message) {
        logInternal(loggerName, null, message, 3);
    }

    final void logDebug(String loggerName, String message, String detailMessage) {
        logInternal(loggerName, message, detailMessage, 3);
    }

    final void logErrorToFile(String loggerName, String message, String detailMessage) {
        logErrorInternal(loggerName, message, detailMessage, 2);
    }

    final void logWarningToFile(String loggerName, String message, String detailMessage) {
        logErrorInternal(loggerName, message, detailMessage, 3);
    }

    /**
     * Flag 0 sets neither bit, so no output is produced.
     */
    final void logSilent(String loggerName, String message) {
        logErrorInternal(loggerName, null, message, 0);
    }

    /**
     * Only getMessage is written, without the stack trace; a null message is written as the text
     * null.
     */
    final void logException(String type, Exception exception) {
        logErrorToFile(type, null, exception.getMessage());
    }

    final void flushFile() {
        LogWriter writer = this.writer;
        writer.openCurrentLog();
    }

    static void logInfoLine(String message) {
        // The local copy keeps a concurrent reset of logger to null, between the check and the
        // call, from causing a NullPointerException.
        Logger logger2 = logger;
        if (logger2 != null) {
            logger2.i(message);
        }
    }

    static void logErrorLine(String message) {
        Logger logger2 = logger;
        if (logger2 != null) {
            logger2.e(message);
        }
    }
}
