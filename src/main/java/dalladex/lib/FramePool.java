/*
 * Fixed-capacity ring of ResourceHandle frames shared between a producer calling offer and
 * consumers that peek, await and pop at readIndex. Each stored frame carries an acquire token
 * taken on offer and released on pop, overwrite or close. All state is guarded by one lock object;
 * offer's notifyAll wakes threads blocked in the await methods, and callers may also synchronize
 * on that lock through getLock or getMonitor.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

final class FramePool<T extends ResourceHandle> {

    /**
     * free true means the slot holds no frame; assign leaves free alone, so offer clears it
     * afterwards.
     */
    static final class PoolSlot {
        private boolean free = true;
        private ResourceHandle frame;
        /**
         * Token from frame.acquire(), needed to release exactly this hold.
         */
        private long acquireToken;

        final void assign(ResourceHandle frame) {
            this.frame = frame;
            acquireToken = frame.acquire();
        }

        final void release() {
            if (free || frame == null) {
                return;
            }

            frame.release(acquireToken);

            frame = null;
            free = true;
        }
    }

    private final PoolSlot[] frames;
    private final Object lock = new Object();
    private int readIndex = 0;
    private int headIndex = 0;
    private int count = 0;
    private volatile boolean closed = false;

    private boolean overwriteWhenFull;

    FramePool(int capacity, boolean overwriteWhenFull) {
        frames = new PoolSlot[capacity];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new PoolSlot();
        }
        this.overwriteWhenFull = overwriteWhenFull;
    }

    final boolean offer(T frame) {
        synchronized (lock) {
            if (closed) return false;
            int c = -1;
            if (frames[headIndex].free) {
                c = headIndex;
            } else if (overwriteWhenFull) {
                // The slot to write still holds the oldest unread frame, so the newest one, just
                // behind headIndex, is released and replaced. Example, capacity 3 after three
                // offers: headIndex is 0, slot 2 is reused, and headIndex returns to 0.
                final int overwriteIndex = (headIndex - 1 + frames.length) % frames.length;
                frames[overwriteIndex].release();
                count--;
                c = overwriteIndex;
            }
            if (c != -1) {
                frames[c].assign(frame);
                frames[c].free = false;
                headIndex = (c + 1 + frames.length) % frames.length;
                count++;
            }
            // Wakes threads blocked in awaitHead or awaitHeadWithTimeout.
            lock.notifyAll();
            return c != -1;
        }
    }

    private void setReadIndex(int i) {
        // Wraps around, so an index equal to the capacity becomes 0.
        readIndex = (i + frames.length) % frames.length;
    }

    @Nullable
    final T peek() {
        synchronized (lock) {
            if (frames[readIndex].free){
                return null;
            }
            return (T) frames[readIndex].frame;
        }
    }

    final T awaitHead() throws InterruptedException {
        synchronized (lock) {
            while (frames[readIndex].free) {
                lock.wait();
            }
            return (T) frames[readIndex].frame;
        }
    }

    @Nullable
    final T awaitHeadWithTimeout(int timeoutMs) throws InterruptedException {
        synchronized (lock) {
            long start = SystemUtil.getAdjustedTime();
            while (frames[readIndex].free) {
                // Remaining time is recomputed each pass so early wakeups don't lengthen the
                // total: with 100 ms and a wake after 40 ms, it waits 60 more.
                long waitMs = timeoutMs - (SystemUtil.getAdjustedTime() - start);
                if (waitMs <= 0) {
                    return null;
                }
                lock.wait(waitMs);
            }
            return (T) frames[readIndex].frame;
        }
    }

    final void popIfPresent() throws InterruptedException {
        synchronized (lock) {
            T head = peek();
            if (head == null) {
                return;
            }
            pop();
        }
    }

    final void pop() throws InterruptedException {
        synchronized (lock) {
            // Blocks until a frame is at readIndex, so pop on an empty pool waits for an offer.
            awaitHead();

            PoolSlot frame = frames[readIndex];
            frame.release();
            setReadIndex(readIndex+1);
            count--;
        }
    }

    final void drain() throws InterruptedException {
        synchronized (lock) {
            while (true) {
                T item = peek();
                if (item == null) {
                    break;
                }
                pop();
            }
        }
    }

    final int size() {
        synchronized (lock) {
            return count;
        }
    }

    final boolean isFull() {
        synchronized (lock) {
            return size() == frames.length;
        }
    }

    final Object getLock() {
        return lock;
    }

    final int capacity() {
        return frames.length;
    }

    final Object getMonitor() {
        return lock;
    }

    final void close() {
        synchronized (lock) {
            // Offers made after this return false; drain then releases the hold of every remaining
            // frame.
            closed = true;
            try {
                drain();
            } catch (InterruptedException e) {
                // interrupted; remaining frames are left in place
            }
        }
    }
}
