/*
 * Loops on a shared Selector until interrupted, turning events on connecting socket channels into
 * TCP packets queued for the device. Each key carries a TCB. A completed connect yields SYN|ACK
 * and switches the key to read interest, and later reads yield a data packet, a FIN or an RST. The
 * TCB's reference packet writes each packet into a pooled buffer, which is then offered to
 * outputQueue. The TCB's sequence number advances by one for SYN and by the byte count for data.
 */
package dalladex.lib;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Picks up any responses from the server and writes it to the client through
 * the vpn socket.
 */
public class TCPInput implements Runnable {
    /**
     * Every key this selector reports must carry a TCB attachment, because both handlers cast the
     * attachment to TCB.
     */
    private Selector selector;

    /**
     * Buffers taken from ByteBufferPool are offered here filled and are not released by this
     * class.
     */
    private ConcurrentLinkedQueue<ByteBuffer> outputQueue;

    public TCPInput(ConcurrentLinkedQueue<ByteBuffer> outputQueue, Selector selector) {
        this.outputQueue = outputQueue;
        this.selector = selector;
    }

    @Override
    public void run() {
        try {
            // An InterruptedException from the sleep or an IOException from select also ends run,
            // through the empty catch.
            while (!Thread.interrupted()) {
                int readyChannels = selector.select();

                // select can return zero, for example after a wakeup, so the loop pauses 10 ms
                // instead of spinning.
                if (readyChannels == 0) {
                    Thread.sleep(10);
                    continue;
                }

                Set<SelectionKey> keys = selector.selectedKeys();
                Iterator<SelectionKey> keyIterator = keys.iterator();

                while (keyIterator.hasNext() && !Thread.interrupted()) {
                    SelectionKey key = keyIterator.next();
                    if (key.isValid()) {
                        if (key.isConnectable()) {
                            processConnect(key, keyIterator);
                        } else if (key.isReadable()) {
                            handleRead(key, keyIterator);
                        }
                    }
                }
            }
        } catch (InterruptedException | IOException e) {
        }
    }


    private void handleRead(SelectionKey key, Iterator<SelectionKey> keyIterator) {
        // Removing the key from the selected set first lets the next select report it again.
        keyIterator.remove();

        ByteBuffer receiveBuffer = ByteBufferPool.acquire();
        // Leave space for the IP and TCP headers
        receiveBuffer.position(40);

        TCB tcb = (TCB) key.attachment();
        // Sequence numbers and status are read and updated under the TCB's monitor, keeping them
        // consistent with any other code that locks the same TCB.
        synchronized (tcb) {
            Packet referencePacket = tcb.referencePacket;
            SocketChannel inputChannel = (SocketChannel) key.channel();
            int readBytes;
            try {
                readBytes = inputChannel.read(receiveBuffer);
            }
            catch (IOException e) {
                // RST
                referencePacket.updateTCPBuffer(receiveBuffer, (byte) 4, 0, tcb.myAcknowledgementNum, 0);
                outputQueue.offer(receiveBuffer);
                TCB.closeTCB(tcb);
                return;
            }

            // A read of -1 means the peer closed. A FIN is queued only when the TCB is in
            // CLOSE_WAIT. In any other state the buffer goes back to the pool and nothing is sent.
            if (readBytes == -1) {
                // Connection has been closed normally.
                key.interestOps(0);
                tcb.waitingForNetworkData = false;

                if (tcb.status != TCB.TCBStatus.CLOSE_WAIT) {
                    ByteBufferPool.release(receiveBuffer);
                    return;
                }

                tcb.status = TCB.TCBStatus.LAST_ACK;
                // FIN
                referencePacket.updateTCPBuffer(receiveBuffer, (byte) 1, tcb.mySequenceNum, tcb.myAcknowledgementNum, 0);
                tcb.mySequenceNum++; // FIN consumes a sequence number.
            } else {
                // Forward to device (ACK | PSH)
                referencePacket.updateTCPBuffer(
                        receiveBuffer,
                        (byte) 24,
                        tcb.mySequenceNum,
                        tcb.myAcknowledgementNum,
                        readBytes);

                // Example: with mySequenceNum 1000 and 500 bytes read, the packet carries sequence
                // 1000, the next becomes 1500, and the position is set to 540. A read of 0 bytes
                // still queues an empty ACK|PSH and leaves the number unchanged.
                tcb.mySequenceNum += readBytes; // Next sequence number
                receiveBuffer.position(40 + readBytes);
            }
        }
        outputQueue.offer(receiveBuffer);
    }


    private void processConnect(SelectionKey key, Iterator<SelectionKey> keyIterator) {
        TCB tcb = (TCB) key.attachment();
        Packet referencePacket = tcb.referencePacket;
        try {
            // If finishConnect returns false, the key stays selected with its interest unchanged
            // and nothing is sent until a later call completes the connection.
            if (tcb.channel.finishConnect()) {
                keyIterator.remove();
                tcb.status = TCB.TCBStatus.SYN_RECEIVED;

                ByteBuffer responseBuffer = ByteBufferPool.acquire();
                // SYN | ACK
                referencePacket.updateTCPBuffer(responseBuffer, (byte) 18, tcb.mySequenceNum, tcb.myAcknowledgementNum, 0);
                outputQueue.offer(responseBuffer);

                tcb.mySequenceNum ++; // SYN counts as a byte
                key.interestOps(SelectionKey.OP_READ);
            }
        } catch (IOException e) {
            // A failed connect answers with RST at sequence 0 and closes the TCB, the same as
            // handleRead does on a read error.
            ByteBuffer responseBuffer = ByteBufferPool.acquire();
            // RST
            referencePacket.updateTCPBuffer(responseBuffer, (byte) 4, 0, tcb.myAcknowledgementNum, 0);
            outputQueue.offer(responseBuffer);
            TCB.closeTCB(tcb);
        }
    }
}
