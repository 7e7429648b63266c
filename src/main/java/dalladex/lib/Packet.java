/*
 * Parses IPv4 packets carrying TCP or UDP read from a tunnel, and writes reply packets into a byte
 * buffer. The constructor records addresses, protocol and ports and leaves the buffer at the
 * payload. swapSourceAndDestination turns these into the reply's direction, and then
 * updateTCPBuffer or updateUDPBuffer writes fresh headers with checksums around the payload.
 * HotspotManager is separate: it turns the phone's local-only hotspot on and off and reports its
 * name, key and IPv4 address.
 */
package dalladex.lib;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * An IPv4 packet with its TCP or UDP header, read from the tunnel. The update methods write the
 * headers of a reply (addresses and ports as held here) in front of a payload already placed at
 * offset 40 (TCP) or 28 (UDP), and leave the buffer positioned there.
 */
final class Packet {
    static final class IP4Header {
        InetAddress sourceAddress;
        InetAddress destinationAddress;
        int protocol;
    }

    static final class TransportHeader {
        int sourcePort;
        int destinationPort;
    }

    final IP4Header ip4Header = new IP4Header();
    TransportHeader tcpHeader;
    TransportHeader udpHeader;
    ByteBuffer backingBuffer;

    /**
     * Leaves the buffer positioned at the payload.
     */
    Packet(ByteBuffer buffer) throws UnknownHostException {
        // The low nibble of byte 0 counts 32-bit words, so 0x45 gives a 20-byte header; using this
        // length skips any options.
        int headerLength = (buffer.get(0) & 0x0F) * 4;
        ip4Header.protocol = buffer.get(9) & 0xFF;
        byte[] address = new byte[4];
        // The source address sits at bytes 12 to 15 and the destination at 16 to 19; each get
        // advances the position by four.
        buffer.position(12);
        buffer.get(address);
        ip4Header.sourceAddress = InetAddress.getByAddress(address);
        buffer.get(address);
        ip4Header.destinationAddress = InetAddress.getByAddress(address);
        TransportHeader ports = new TransportHeader();
        // Both TCP and UDP begin with the source and destination ports, which are read unsigned.
        ports.sourcePort = buffer.getShort(headerLength) & 0xFFFF;
        ports.destinationPort = buffer.getShort(headerLength + 2) & 0xFFFF;
        // Protocol 6 is TCP; any other protocol is handled as UDP with its 8-byte header.
        if (ip4Header.protocol == 6) {
            tcpHeader = ports;
            // The TCP header length is the high nibble of its byte 12, in 32-bit words. Masking
            // and shifting right by 2 multiplies that nibble by 4, so 0x50 gives 20.
            buffer.position(headerLength + ((buffer.get(headerLength + 12) & 0xF0) >> 2));
        } else {
            udpHeader = ports;
            buffer.position(headerLength + 8);
        }
        backingBuffer = buffer;
    }

    final void swapSourceAndDestination() {
        InetAddress address = ip4Header.sourceAddress;
        ip4Header.sourceAddress = ip4Header.destinationAddress;
        ip4Header.destinationAddress = address;
        // Only one of the two headers is set, chosen by the constructor.
        TransportHeader ports = tcpHeader != null ? tcpHeader : udpHeader;
        int port = ports.sourcePort;
        ports.sourcePort = ports.destinationPort;
        ports.destinationPort = port;
    }

    final void updateTCPBuffer(ByteBuffer buffer, byte flags, long sequenceNum, long ackNum, int payloadSize) {
        // For 100 payload bytes, the TCP segment is 120 bytes and the IPv4 total length is 140.
        int tcpLength = 20 + payloadSize;
        writeIp4Header(buffer, 6, 20 + tcpLength);
        // Casting to int keeps the low 32 bits of the sequence and ack numbers. The header is 20
        // bytes (0x50) with no options and a window of 0xFFFF. The checksum and urgent fields are
        // written as zero, and the checksum must be zero while it is computed.
        buffer.putShort((short) tcpHeader.sourcePort).putShort((short) tcpHeader.destinationPort)
                .putInt((int) sequenceNum).putInt((int) ackNum).put((byte) 0x50).put(flags)
                .putShort((short) 0xFFFF).putShort((short) 0).putShort((short) 0);
        // The checksum covers the header and payload starting at offset 20, and is stored at 36,
        // 16 bytes into the TCP header; the position stays at 40.
        buffer.putShort(36, checksum(buffer, 20, tcpLength, pseudoHeaderSum(6, tcpLength)));
    }

    final void updateUDPBuffer(ByteBuffer buffer, int payloadSize) {
        // The total length covers the 20-byte IPv4 header, the 8-byte UDP header and the payload,
        // while the UDP length counts only the last two.
        writeIp4Header(buffer, 17, 28 + payloadSize);
        // A zero UDP checksum means none, which IPv4 allows.
        buffer.putShort((short) udpHeader.sourcePort).putShort((short) udpHeader.destinationPort)
                .putShort((short) (8 + payloadSize)).putShort((short) 0);
    }

    private void writeIp4Header(ByteBuffer buffer, int protocol, int totalLength) {
        // Writes from the start of the buffer, leaving the position at offset 20 for the transport
        // header.
        buffer.position(0);
        // Writes version 4 with a 20-byte header, identification 0, the don't-fragment flag, TTL
        // 64 and a zero checksum placeholder.
        buffer.put((byte) 0x45).put((byte) 0).putShort((short) totalLength).putInt(0x4000)
                .put((byte) 64).put((byte) protocol).putShort((short) 0)
                .put(ip4Header.sourceAddress.getAddress()).put(ip4Header.destinationAddress.getAddress());
        // The header checksum is computed over those 20 bytes and written back into bytes 10 and
        // 11.
        buffer.putShort(10, checksum(buffer, 0, 20, 0));
    }

    /**
     * Sums the pseudo-header TCP needs: the four 16-bit halves of the two addresses, the protocol
     * and the segment length. It uses the addresses as held now, after any swap.
     */
    private long pseudoHeaderSum(int protocol, int length) {
        ByteBuffer pseudo = ByteBuffer.allocate(8);
        pseudo.put(ip4Header.sourceAddress.getAddress()).put(ip4Header.destinationAddress.getAddress());
        return (pseudo.getShort(0) & 0xFFFF) + (pseudo.getShort(2) & 0xFFFF) + (pseudo.getShort(4) & 0xFFFF)
                + (pseudo.getShort(6) & 0xFFFF) + protocol + length;
    }

    private static short checksum(ByteBuffer buffer, int offset, int length, long sum) {
        // Adds big-endian 16-bit words; an odd final byte counts as the high byte of a word padded
        // with zero.
        for (int i = 0; i < length - 1; i += 2) {
            sum += buffer.getShort(offset + i) & 0xFFFF;
        }
        if ((length & 1) != 0) {
            sum += (buffer.get(offset + length - 1) & 0xFF) << 8;
        }
        // Folds carries back in: 0x12345 becomes 0x2345 + 1 = 0x2346, and its complement 0xDCB9 is
        // returned.
        while ((sum >> 16) != 0) {
            sum = (sum & 0xFFFF) + (sum >> 16);
        }
        return (short) ~sum;
    }

    /**
     * The phone's hotspot, run as a local-only hotspot: the system picks its name and key.
     */
    static final class HotspotManager {
        private final WifiManager wifiManager;
        /**
         * Set and cleared by the hotspot callbacks on the main thread and read from other threads,
         * hence volatile.
         */
        private volatile WifiManager.LocalOnlyHotspotReservation reservation;

        HotspotManager(Context context) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }

        final boolean isEnabled() {
            return reservation != null;
        }

        /**
         * Acts only on a change: disabling closes a held reservation, and enabling asks for one
         * when none is held. Starting is asynchronous, so isEnabled stays false until onStarted
         * runs.
         */
        final void setEnabled(boolean enabled) {
            WifiManager.LocalOnlyHotspotReservation current = reservation;
            if (!enabled && current != null) {
                current.close();
                reservation = null;
            } else if (enabled && current == null) {
                wifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
                    @Override
                    public void onStarted(WifiManager.LocalOnlyHotspotReservation started) {
                        reservation = started;
                    }

                    @Override
                    public void onStopped() {
                        reservation = null;
                    }

                    @Override
                    public void onFailed(int reason) {
                        // A failure is only logged; the reservation stays null.
                        AppLogger.logError("HotspotManager", "setEnabled", "Hotspot failed:" + reason);
                    }
                }, new Handler(Looper.getMainLooper()));
            }
        }

        /**
         * Fills in the hotspot's name, key and the phone's address on it.
         */
        @SuppressWarnings("deprecation")
        final boolean start(String[] ssid, String[] pwd, String[] gatewayAddress) {
            // Results go into element 0 of each array. false means there is no running hotspot or
            // no IPv4 address was found; in the second case the name and key have already been
            // filled in.
            WifiManager.LocalOnlyHotspotReservation current = reservation;
            if (current == null || current.getWifiConfiguration() == null) {
                return false;
            }
            WifiConfiguration config = current.getWifiConfiguration();
            ssid[0] = config.SSID;
            pwd[0] = config.preSharedKey;
            try {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    // Only interfaces that are up and named with an "ap" prefix or containing
                    // "wlan" are checked, and the first IPv4 address found wins.
                    if (!ni.isUp() || !(ni.getName().startsWith("ap") || ni.getName().contains("wlan"))) {
                        continue;
                    }
                    for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                        if (address instanceof Inet4Address) {
                            gatewayAddress[0] = address.getHostAddress();
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
            return false;
        }
    }
}
