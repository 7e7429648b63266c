package dalladex.lib;

import android.os.HandlerThread;

// Creates the SDK's named handler threads and runs delayed work on the SDK queue.
final class ThreadPools {
    private static final ThreadPools instance = new ThreadPools();

    private ThreadPools() {
    }

    static ThreadPools create() {
        return instance;
    }

    HandlerThread newThread(String name) {
        return LmThreadFactory.getInstance().createHandlerThread(name);
    }

    static void postDelayed(Runnable task, long delayMs) {
        SampleQueue.postDelayed(task, delayMs);
    }
}
