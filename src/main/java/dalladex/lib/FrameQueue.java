/*
 * FIFO of frames threaded through each frame's nextInPool field and guarded by queueLock. link
 * chains an initial array into the queue. consume takes the head and hands it to a consumer
 * between acquire and release. push appends a frame and wakes any thread waiting on the queue
 * lock.
 */
package dalladex.lib;

final class FrameQueue<T extends RawFrame> {
    private RawFrame head, tail = null;
    private final Object queueLock = new Object();

    final RawFrame getHead() {
        return head;
    }

    final Object getQueueLock() {
        return queueLock;
    }

    /**
     * Requires a non-empty array; head becomes its first element and tail its last.
     */
    final void link(T[] resources) {
        head = resources[0];
        tail = resources[resources.length - 1];
        for(int i = 0; i < resources.length - 1; i++) {
            resources[i].nextInPool = resources[i+1];
        }
    }

    /**
     * An empty queue still calls the consumer, with null. The frame stays locked for the whole
     * reuse, acquire, accept and release sequence, and the timestamp from acquire is passed back
     * to release.
     */
    final void consume(FrameConsumer<T> consumer) {
        T handle = poll();

        if(handle == null) {
            consumer.accept(null);
            return;
        }

        synchronized (handle) {
            handle.prepareForReuse();
            long handleTimestamp = handle.acquire();
            consumer.accept(handle);
            handle.release(handleTimestamp);
        }
    }

    // T extends RawFrame
    private T poll() {
        T handle = null;
        synchronized (queueLock) {
            if (head != null) {
                handle = (T) head;
                head = head.nextInPool;
                handle.nextInPool = null;
            }
            // With A then B queued, the second poll returns B, which equals tail, so tail is
            // cleared. A poll on an empty queue leaves tail null.
            if (handle == tail) {
                tail = null;
            }
        }
        return handle;
    }

    final void push(RawFrame resource) {
        synchronized (queueLock) {
            if (tail != null) {
                tail.nextInPool = resource;
            }

            tail = resource;
            resource.nextInPool = null;
            if (head == null) {
                head = tail;
            }

            queueLock.notifyAll();
        }
    }

    interface FrameConsumer<T> {
        void accept(T resource);
    }
}
