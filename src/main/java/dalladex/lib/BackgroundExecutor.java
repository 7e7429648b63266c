/*
 * Shared pool of up to 30 worker threads for background tasks. Idle threads exit after 10 seconds,
 * and the unbounded queue holds tasks while all 30 are busy.
 */
package dalladex.lib;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Provide thread pooling for parallelization and dynamic task calls requiring background
final class BackgroundExecutor {
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
        30,
        30,
        10L,
        TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()
        ) {
            @Override protected final void afterExecute(Runnable r, Throwable t) {
                super.afterExecute(r, t);
                // A task that threw is rethrown on its worker thread, which ends that thread; the
                // pool starts a replacement thread when one is needed.
                if (t != null) throw new RuntimeException(t);
            }
        };

    static {
        executor.allowCoreThreadTimeOut(true);
    }

    static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
