/*
 * Streams encoded NAL units from a FrameRingBuffer to an output stream on its own thread, which
 * the constructor starts. The thread writes one stream header, then repeatedly waits for the next
 * packet index. For each packet it writes a magic-prefixed packet header and the NAL bytes,
 * handling ring-buffer wrap, and then flushes. The listener hears onStart after the first packet
 * and onFinish when the loop ends. stop() sets the flag, interrupts the thread and joins it.
 */
package dalladex.lib;

import androidx.annotation.NonNull;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class VideoStreamer {
  private Thread thread;
  /**
   * Volatile because stop() sets it on the caller's thread while writeLoop polls it.
   */
  private volatile boolean stopRequested = false;
  private FrameRingBuffer packetQueue;
  private OutputStream output;
  private boolean keepOpen;
  /**
   * Eight '#' bytes that open the stream header and every packet header.
   */
  private byte[] frameMagic = new byte[]{'#', '#', '#', '#', '#', '#', '#', '#'};
  private StreamListener listener;
  /**
   * True until the first packet has been written, then cleared, so onStart fires at most once.
   */
  private boolean startNotified = true;

  interface StreamListener {
    void onStart(VideoStreamer streamer);

    void onFinish(VideoStreamer streamer);
  }


  VideoStreamer(FrameRingBuffer packetQueue, OutputStream output,
      boolean keepOpen,
      @NonNull StreamListener listener) {
    this.packetQueue = packetQueue;
    // Buffered so the many small header writes are batched until the flush after each packet.
    this.output = new BufferedOutputStream(output);
    this.keepOpen = keepOpen;
    this.listener = listener;
    thread =
        LmThreadFactory.getInstance().createNamedThread(this::writeLoop, "VideoStreamer");
    thread.start();
  }

  private void writeLoop() {
    try {
      if (packetQueue != null) {
        // Stream header.
        output.write(frameMagic);
        output.write(SystemUtil.longToBytes(SystemUtil.getAdjustedTime()));
        output.write(SystemUtil.intToBytes(10));
        output.write(SystemUtil.intToBytes(10));
        output.write(SystemUtil.intToBytes(packetQueue.width));
        output.write(SystemUtil.intToBytes(packetQueue.height));
        output.write(SystemUtil.intToBytes(10));
        output.write(SystemUtil.intToBytes(1000));

        byte[] ringBuffer = packetQueue.buffer;

        // Reading starts at the index findPacketIndex returns for the current adjusted time,
        // rather than at the oldest stored packet.
        int latest = packetQueue.findPacketIndex(SystemUtil.getAdjustedTime());

        int SKIP_CHUNK_DURATION = 40;
        while (!stopRequested) {
          if (packetQueue == null) {
            Thread.sleep(100);
            continue;
          }

          while (true) {
            // If more than 40 packets are pending, jump forward to drop the backlog. For example,
            // latest 100 with 55 pending becomes latest 155, and the loop then re-checks.
            int pending = packetQueue.pktsLeft(latest, packetQueue.getLatestIndex());
            if (pending <= SKIP_CHUNK_DURATION || packetQueue == null) {
              break;
            }

            // Skip ahead a bit.
            latest += pending;
          }

          NalUnit unit;
          if (packetQueue == null) {
            break;
          } else {
            // Waits using the largest int timeout; a null unit ends streaming.
            unit = packetQueue.waitForPacket(latest, Integer.MAX_VALUE);
          }

          if (unit == null) {
            break;
          }

          int packetStart = unit.offset;

          // Write out the NAL.
          int packetLength = unit.size;

          // Write packet header first.
          output.write(frameMagic);
          output.write(SystemUtil.longToBytes(unit.captureTimeMs));
          output.write(SystemUtil.intToBytes(unit.nalHeader));
          output.write(SystemUtil.intToBytes(1));

          output.write(SystemUtil.intToBytes(unit.size));

          // Wrap around if NAL is split.
          if (packetStart + packetLength > ringBuffer.length) {
            output.write(ringBuffer, packetStart, ringBuffer.length - packetStart);
            packetLength -= ringBuffer.length - packetStart;
            packetStart = 0;
          }

          if (packetLength > 0) {
            output.write(ringBuffer, packetStart, packetLength);
          }

          // Flushing after each packet sends every NAL out without waiting for the buffer to fill.
          output.flush();

          // Inching forward for future packets.
          ++latest;

          if (startNotified) {
            listener.onStart(this);
            startNotified = false;
          }
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    // With keepOpen the caller's stream stays open, but any remaining buffered bytes are still
    // flushed.
    if (!keepOpen) {
      try {
        output.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      try {
        output.flush();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // Runs after a normal end of the loop and after a caught IO or interrupt exception.
    listener.onFinish(this);
  }

  final void stop() throws InterruptedException {
    stopRequested = true;
    // The interrupt breaks Thread.sleep, and join returns only after writeLoop, including
    // onFinish, has completed.
    thread.interrupt();
    thread.join();
  }

}
