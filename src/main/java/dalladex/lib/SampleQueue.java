/*
 * The class has two parts that share no state. The static part starts one HandlerThread named
 * DriverMonitor on first use and posts runnables to it, so work posted from the camera classes
 * runs one task at a time on that thread. Each instance is a fixed ring of 50 samples, each nine
 * floats plus a timestamp. writeIndex and readIndex are plain fields, so the ring holds together
 * only with one thread calling enqueueSample and one calling dequeueSample.
 */
package dalladex.lib;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicInteger;

final class SampleQueue {

    private static HandlerThread handlerThread;
    private static Handler handler;

    /**
     * The class-level lock makes sure only one thread is started, even with several callers at
     * once on first use.
     */
    static synchronized Handler getHandler() {
        if (handlerThread == null) {
            startThread();
        } else if (handler == null) {
            HandlerThread thread = handlerThread;
            startThread();
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return handler;
    }

    static synchronized void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    static synchronized void postDelayed(Runnable runnable, long delayMilliseconds) {
        getHandler().postDelayed(runnable, delayMilliseconds);
    }

    private static synchronized void startThread() {
        handlerThread = ThreadPools.create().newThread("DriverMonitor");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    // Ring buffer of 9-value samples.
    // Full - enqueue returns 2 without storing the sample
    // Empty - Block on consume when the queue is empty
    private float[][] samples = null;
    private long[] timestamps = null;
    private final Object lock = new Object();

    private int writeIndex = 0;
    private int readIndex = 0;
    private AtomicInteger count = null;
    private int capacity = 50;

    /* Producer calling this, each sample has 9 values */
    final int enqueueSample(final float[] sensorData, long timestamp) {
        // compareAndSet with equal expected and new values is an atomic test for count ==
        // capacity.
        if (count.compareAndSet(this.capacity, this.capacity)) {
            return 2;
        }
        for (int k = 0; k < 9; k++) {
            samples[writeIndex][k] = sensorData[k];
        }
        timestamps[writeIndex] = timestamp;
        // E.g. after slot 49 the index wraps to 0.
        writeIndex = (writeIndex + 1) % this.capacity;
        this.count.incrementAndGet();
        // The count rises before the lock is taken, and the consumer checks the count and waits
        // under this same lock, so this notify cannot fall between its check and its wait.
        synchronized (lock) {
            lock.notifyAll();
        }
        return 1;
    }

    SampleQueue() {
        this.samples = new float[50][9];
        this.timestamps = new long[50];
        this.count = new AtomicInteger(0);
    }

    private int takeSample(float[] sensorData, long[] outTimeStamp) throws InterruptedException {
        while (true) {
            synchronized (lock) {
                if (!this.count.compareAndSet(0, 0)) {
                    break;
                }
                lock.wait();
            }
        }
        // Oldest unread slot, tracked only by the consumer.
        int readIndex = this.readIndex;
        outTimeStamp[0] = timestamps[readIndex];
        for (int k = 0; k < 9; k++) {
            sensorData[k] = samples[readIndex][k];
        }
        this.readIndex = (readIndex + 1) % capacity;
        return 1;
    }

    /* Consumer calling this*/
    final int dequeueSample(float[] sensorData, long[] outTimeStamp) throws InterruptedException {
        int ans = takeSample(sensorData, outTimeStamp);
        // The count drops only after the slot has been copied out, so the producer cannot
        // overwrite a slot that is still being read.
        this.count.decrementAndGet();
        return ans;
    }

    final synchronized int size() {
        return count.get();
    }
}
