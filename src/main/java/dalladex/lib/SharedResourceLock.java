package dalladex.lib;

import java.util.concurrent.locks.StampedLock;

// One process-wide lock over the SDK's stored files; acquire returns the stamp release takes.
final class SharedResourceLock {
    private static final StampedLock lock = new StampedLock();

    private SharedResourceLock() {
    }

    static long acquire() {
        return lock.writeLock();
    }

    static boolean release(long stamp) {
        try {
            lock.unlockWrite(stamp);
            return true;
        } catch (IllegalMonitorStateException e) {
            return false;
        }
    }
}
