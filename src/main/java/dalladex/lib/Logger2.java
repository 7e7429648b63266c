package dalladex.lib;

import android.content.Context;

// The upload services' logger: the same sinks as AppLogger.
final class Logger2 {
    private static volatile Logger2 instance;
    private final AppLogger logger;

    private Logger2(AppLogger logger) {
        this.logger = logger;
    }

    static Logger2 getInstance(Context context) {
        if (instance == null) {
            synchronized (Logger2.class) {
                if (instance == null) {
                    instance = new Logger2(AppLogger.getInstance(context));
                }
            }
        }
        return instance;
    }

    void logMessage(String loggerName, String message) {
        logger.logMessage(loggerName, message);
    }

    void logToFile(String loggerName, String threadName, String message) {
        logger.logToFile(loggerName, threadName, message);
    }

    void logDebug(String loggerName, String message, String detailMessage) {
        logger.logDebug(loggerName, message, detailMessage);
    }

    void logErrorToFile(String loggerName, String message, String detailMessage) {
        logger.logErrorToFile(loggerName, message, detailMessage);
    }

    void logWarningToFile(String loggerName, String message, String detailMessage) {
        logger.logWarningToFile(loggerName, message, detailMessage);
    }
}
