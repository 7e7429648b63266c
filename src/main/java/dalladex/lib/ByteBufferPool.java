/*
 * Shares reusable 16 KiB direct buffers across threads. acquire takes a pooled buffer or allocates
 * a new one, release clears a buffer and returns it to the pool, and clear drops every pooled
 * buffer.
 */
package dalladex.lib;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ByteBufferPool {
  private static ConcurrentLinkedQueue<ByteBuffer> pool = new ConcurrentLinkedQueue<>();
  public static ByteBuffer acquire() {
    final int size = 16 * 1024;

    ByteBuffer p = pool.poll();
    if (p == null) {
      p = ByteBuffer.allocateDirect(size);
    }
    ((Buffer) p).position(0);
    ((Buffer) p).limit(size);
    return p;
  }
  public static void release(ByteBuffer b) {
    ((Buffer) b).clear();
    pool.add(b);
  }
  public static void clear() {
    pool.clear();
  }
}
