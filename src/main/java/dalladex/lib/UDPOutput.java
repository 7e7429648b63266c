/*
 * Takes outgoing UDP packets from a shared queue and sends each payload through a DatagramChannel
 * kept per destination address, destination port and source port. The first packet for a key opens
 * and connects the channel and has its source and destination swapped. That packet is then
 * registered with the selector as the read attachment, which UDPInput uses to build replies. Each
 * packet's buffer goes back to ByteBufferPool whether it was sent, dropped or failed, and all
 * cached channels are closed when the loop ends.
 */
package dalladex.lib;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UDPOutput implements Runnable {

    private Selector selector;
    private ConcurrentLinkedQueue<Packet> packetQueue;

    /**
     * Channels are kept in an LRUCache created with 50 and a callback that closes whichever
     * channel the cache passes to it on cleanup.
     */
    private LRUCache<String, DatagramChannel> channelCache = new LRUCache<>(50, new UDPOutput$1());

    public UDPOutput(ConcurrentLinkedQueue<Packet> queue, Selector selector) {
        this.packetQueue = queue;
        this.selector = selector;
    }

    @Override
    public void run() {
        try {
            Thread currentThread = Thread.currentThread();
            while (true) {
                Packet currentPacket = packetQueue.poll();
                // On an empty queue the loop waits 10 ms and polls again. An interrupt during the
                // sleep ends the loop through InterruptedException, and one seen after the sleep
                // falls through to the break below.
                if (currentPacket == null) {
                    Thread.sleep(10);
                    if(!currentThread.isInterrupted()) {
                        continue;
                    }
                }

                if(currentThread.isInterrupted()) {
                    break;
                }

                InetAddress dstAddress = currentPacket.ip4Header.destinationAddress;
                int dstPort = currentPacket.udpHeader.destinationPort;
                int srcPort = currentPacket.udpHeader.sourcePort;
                // Because the source port is part of the key, two local sockets talking to the
                // same server port get separate channels.
                String key = dstAddress.getHostAddress() + ":" + dstPort + ":" + srcPort;

                DatagramChannel outputChannel = channelCache.get(key);
                if (outputChannel == null) {
                    // If open, connect or configuration fails, the packet is dropped and its buffer
                    // goes back to the pool.
                    try {
                        outputChannel = DatagramChannel.open();
                        outputChannel.connect(new InetSocketAddress(dstAddress, dstPort));
                        AppLogger.logError("UDPOutput", "initializeConnection", "Opened new socket for address=" + dstAddress);
                        outputChannel.configureBlocking(false);
                    } catch (IOException e) {
                        AppLogger.logStackTrace("UDPOutput", "run", "Failed to open connection to - " + dstAddress + ", Ignoring packet");
                        try {
                            if (outputChannel != null) {
                                outputChannel.close();
                            }
                        } catch (IOException ex) {
                            // ignore
                        }
                        ByteBufferPool.release(currentPacket.backingBuffer);
                        continue;
                    }

                    currentPacket.swapSourceAndDestination();

                    // register blocks while another thread is inside select() on the same
                    // selector, so the wakeup lets registration proceed.
                    selector.wakeup();
                    outputChannel.register(selector, SelectionKey.OP_READ, currentPacket);

                    channelCache.put(key, outputChannel);
                }

                try {
                    ByteBuffer payloadBuffer = currentPacket.backingBuffer;
                    AppLogger.logError("UDPOutput", "run", "Writing to output channel, size=" + payloadBuffer.remaining());
                    // A non-blocking write can send nothing, so the loop retries until the buffer
                    // has no bytes left.
                    while (payloadBuffer.hasRemaining()) {
                        outputChannel.write(payloadBuffer);
                    }
                } catch (IOException e) {
                    // A failed write drops the channel from the cache and closes it, so the next
                    // packet for this key opens a fresh channel.
                    channelCache.remove(key);
                    try {
                        outputChannel.close();
                    } catch (IOException ex) {
                        // ignore
                    }
                }

                ByteBufferPool.release(currentPacket.backingBuffer);
            }
        } catch (InterruptedException e) {
            //do nothing; finish the loop
        } catch (IOException e) {
            AppLogger.logStackTrace("UDPOutput", "run", "Forwarding stopped on I/O error");
        } catch (Throwable thr) {
            throw thr;
        } finally {
            closeAllChannels();
        }
    }

    private void closeAllChannels() {
        Iterator<Map.Entry<String, DatagramChannel>> channels = channelCache.entrySet().iterator();
        while(channels.hasNext()) {
            Map.Entry<String, DatagramChannel> channel = channels.next();
            DatagramChannel datagramChannel = channel.getValue();
            try {
                datagramChannel.close();
            } catch (IOException e) {
                //do nothing
            }
            channels.remove();
        }
    }
}
