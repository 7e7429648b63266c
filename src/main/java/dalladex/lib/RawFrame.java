/*
 * Frame buffer with hold counting: each acquire hands out a distinct bit of heldMask stamped with
 * the current generation, and when the last bit is released the frame pushes itself back onto its
 * FrameQueue. prepareForReuse bumps the generation, so tokens from an earlier use are rejected.
 * Each kind of error is logged once per frame.
 */
package dalladex.lib;

import android.content.Context;

abstract class RawFrame implements ResourceHandle {

    byte[] data;

    private int generation;
    private int acquireCount;
    private int heldMask;


    private boolean reportedMaxAcquireError = false;
    private boolean reportedAcquireWhilePooledError = false;
    private boolean reportedInvalidReleaseError = false;

    RawFrame nextInPool;
    private final Context context;
    private final FrameQueue<? extends RawFrame> pool;
    private boolean inPool;

    FrameInfo info = new FrameInfo();
    final FrameInfo frameInfo = info;

    RawFrame(Context context, FrameQueue<? extends RawFrame> pool) {
        this.context = context;
        this.pool = pool;
    }

    /**
     * Walks the pool's list from its head through nextInPool; called only by toString.
     */
    private synchronized int countFreeBuffers() {
        int count = 0;
        RawFrame reader = pool.getHead();
        while(reader!=null) {
            reader = reader.nextInPool;
            count++;
        }
        return count;
    }

    final synchronized void prepareForReuse() {
        generation++;
        inPool = false;
        acquireCount = 0;
    }

    @Override
    public synchronized long acquire() {
        // Long.SIZE/2 is 32, one bit of the int mask per hold, so at most 32 holds per use.
        if (acquireCount >= Long.SIZE/2) {
            if(!reportedMaxAcquireError) {
                AppLogger.getInstance(context).logToFile("RawFrame",
                        "sendMaxAcquireError",
                        "Max acquire count for a RawFrame exceeded");
                reportedMaxAcquireError = true;
            }
            return -1;
        }

        if (inPool) {
            if(!reportedAcquireWhilePooledError) {
                AppLogger.getInstance(context).logToFile("RawFrame",
                        "sendAcquireWhileInPoolError",
                        "Tried to acquire a RawFrame when in pool");
                reportedAcquireWhilePooledError = true;
            }
            return -1;
        }

        // Example: generation 3, third acquire: bit 1<<2 = 4, token (3<<32)|4. The mask keeps the
        // low half unsigned, so bit 1<<31 doesn't spill into the generation.
        int bit = 1 << acquireCount++;
        heldMask |= bit;

        return (long) generation << 32| (0xFFFFFFFFL&bit);
    }

    @Override
    public synchronized boolean release(long token) {
        // Tokens from before the last prepareForReuse carry an older generation and fail here.
        if ((int)(token >> 32) != generation) {
            if(!reportedInvalidReleaseError) {
                AppLogger.getInstance(context).logToFile("RawFrame",
                        "sendInvalidRelease",
                        "Invalid Release");
                reportedInvalidReleaseError = true;
            }
            return false;
        }

        heldMask ^= (int)token;
        if (heldMask == 0) {
            // inPool and the queue change together while the pool's queue lock is held.
            synchronized (pool.getQueueLock()) {
                inPool = true;
                acquireCount = 0;
                pool.push(this);
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "id=" + this.hashCode() + ", numOfFreeBuf=" +
                countFreeBuffers() +
                ", frameNum=" + info.frameNum + ", frameTimestamp=" + info.processTimestamp;
    }
}
