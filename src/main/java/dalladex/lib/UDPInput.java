package dalladex.lib;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Reads replies from channels registered by UDPOutput into pooled buffers and queues them on
 * pendingBuffers.
 */
public class UDPInput implements Runnable {
    private static final String TAG = UDPInput.class.getSimpleName();

    private Selector selector;
    private ConcurrentLinkedQueue<ByteBuffer> pendingBuffers;

    public UDPInput(ConcurrentLinkedQueue<ByteBuffer> pendingBuffers, Selector selector) {
        this.pendingBuffers = pendingBuffers;
        this.selector = selector;
    }

    @Override
    public void run() {
        try {
            while (!Thread.interrupted()) {
                // select blocks until a channel is readable or wakeup is called. A wakeup gives 0,
                // which leads to a short sleep and a retry.
                int readyChannels = selector.select();

                if(readyChannels == 0) {
                    Thread.sleep(10);
                    continue;
                }

                Set<SelectionKey> keys = selector.selectedKeys();
                Iterator<SelectionKey> keyIterator = keys.iterator();

                while(keyIterator.hasNext() && !Thread.interrupted()) {
                    SelectionKey key = keyIterator.next();
                    // Keys that are not valid or not readable stay in the selected set.
                    if (key.isValid() && key.isReadable()) {
                        // We've found a channel with data available, remove it from the ready list
                        keyIterator.remove();

                        // use a temp ByteBuffer
                        ByteBuffer content = ByteBufferPool.acquire();

                        // Leave space for the IPv4 (20) and UDP (8) headers
                        content.position(28);

                        // Read data from UDP port into buffer
                        DatagramChannel inputChannel = (DatagramChannel) key.channel();
                        int readBytes;
                        try {
                            readBytes = inputChannel.read(content);
                        } catch (IOException e) {
                            // A read error on one channel must not stop replies from the others
                            ByteBufferPool.release(content);
                            continue;
                        }

                        // The attachment is the packet UDPOutput registered, with source and
                        // destination already swapped, so the reply header is addressed back.
                        Packet referencePacket = (Packet) key.attachment();
                        referencePacket.updateUDPBuffer(content, readBytes);
                        // Marks the end of header plus payload, e.g. 100 bytes read gives position
                        // 128.
                        content.position(readBytes + 28);

                        // Ownership of the buffer passes to the consumer of pendingBuffers.
                        pendingBuffers.offer(content);

                    }
                }

            }
        } catch (InterruptedException e) {
            // We've been interrupted, nothing special to do; just return and wait for tear down
        } catch (IOException e) {
            // The selector has probably been closed, nothing special to do; just return and wait for tear down
        }
    }
}
