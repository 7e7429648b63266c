/*
 * Supplies threads that all share one uncaught-exception handler, through a lazily created
 * process-wide instance. Threads from newThread get sequential names built from the prefix and a
 * counter, while createNamedThread and createHandlerThread take the caller's name and leave the
 * counter alone. An uncaught SQLiteFullException is posted to the main thread only after
 * setContext has stored a context; any other exception, or any exception before setContext, goes
 * to the default handler.
 */
package dalladex.lib;

import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

class LmThreadFactory implements ThreadFactory {

    private static LmThreadFactory instance;
    private Context appContext;
    private final Object lock = new Object();
    private int threadCount = 0;
    private String namePrefix;
    private Thread.UncaughtExceptionHandler uncaughtHandler;

    private LmThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
        // Built once per instance, so every thread made here shares this same handler object.
        uncaughtHandler = (thread, ex) -> handleUncaught(thread, ex);
    }

    private void handleUncaught(Thread thread, Throwable ex) {
        synchronized (lock) {
            if (ex instanceof SQLiteFullException && appContext != null) {
                SystemUtil.postToMain(() -> retryAfterDiskFull());
            } else {
                // Call the default handler
                Thread.UncaughtExceptionHandler handler =
                        Thread.getDefaultUncaughtExceptionHandler();
                handler.uncaughtException(thread, ex);
            }
        }
    }

    private void retryAfterDiskFull() {
    }

    static synchronized LmThreadFactory getInstance() {
        if (instance == null) {
            synchronized (LmThreadFactory.class) {
                if (instance == null) {
                    instance = new LmThreadFactory("LMThreadFactory");
                }
            }
        }
        return instance;
    }

    protected void setContext(Context c) {
        // Keeps the application context rather than the given one, so a passed Activity is not
        // held.
        appContext = c.getApplicationContext();
    }

    @Override
    public synchronized Thread newThread(@NonNull Runnable r) {
        // The method is synchronized, so concurrent calls get distinct numbers: the first thread
        // is named "LMThreadFactory:1", the next "LMThreadFactory:2".
        threadCount++;
        String name = namePrefix + ":" + threadCount;
        Thread thread = new Thread(r, name);
        thread.setUncaughtExceptionHandler(uncaughtHandler);
        return thread;
    }

    final Thread createNamedThread(Runnable runnable, String name) {
        Thread t = new Thread(runnable, name);
        t.setUncaughtExceptionHandler(uncaughtHandler);
        return t;
    }

    final HandlerThread createHandlerThread(String name) {
        HandlerThread t = new HandlerThread(name);
        t.setUncaughtExceptionHandler(uncaughtHandler);
        return t;
    }
}
