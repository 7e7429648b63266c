package dalladex.lib;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * Transmission control block of one relayed TCP connection: the packet that opened it (addresses
 * already swapped for replies), both sequence numbers and the channel to the real server.
 */
final class TCB {
    enum TCBStatus {
        SYN_SENT,
        SYN_RECEIVED,
        ESTABLISHED,
        CLOSE_WAIT,
        LAST_ACK
    }

    Packet referencePacket;
    long mySequenceNum;
    long myAcknowledgementNum;
    TCBStatus status;
    boolean waitingForNetworkData;
    SocketChannel channel;

    static void closeTCB(TCB tcb) {
        try {
            tcb.channel.close();
        } catch (IOException e) {
            AppLogger.logThrowable(e);
        }
    }
}
