package dalladex.lib;

import androidx.annotation.Nullable;

/**
 * <p>
 * Blocks on a accesses to get() until value is provided through set()
 */

final class ResultHolder<T> {
    private volatile T value;
    /**
     * ready is never reset, and a later set overwrites the value.
     */
    private volatile boolean ready;

    /**
     * Sets the value and wakes up waiting readers
     */
    final void set(@Nullable T t) {
        synchronized (this) {
            value = t;
            ready = true;
            this.notifyAll();
        }
    }

    @Nullable
    final T get() {
        try {
            // once the value is ready, no need to wait on monitor
            if (!ready) {
                synchronized (this) {
                    while (!ready) {
                        this.wait();
                    }
                }
            }

            return value;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }
}
