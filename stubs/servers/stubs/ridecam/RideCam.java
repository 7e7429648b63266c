// Stand-in for the RideCam Wi-Fi dash camera on 127.0.0.1: the XML control protocol on TCP port
// 5677 that CameraStreamer speaks (one message a connection, the reply followed by a close), the
// live stream that message 1001 opens (8 x '#', timestamp, packet type, size, Annex B NAL units,
// as CircularPacketBuffer parses them; frames of its own making, not a decodable picture; G-sensor
// readings as type-5 packets while a test sets one), and the
// firmware upload (1013), whose file name gives the version the camera reports afterwards.
package stubs.ridecam;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RideCam {
    public volatile String serialNumber = "RC0001";
    public volatile String swVersion = "R17102002.369";
    public volatile int mirror = 0;
    public volatile boolean timeOsd = true;
    public volatile long clockSeconds;
    public volatile byte[] firmware;
    public volatile int framesSent;
    /** G-sensor reading (x, y, z in mg) sent five times a frame as type-5 packets while set. */
    public volatile short[] gSensor;
    private final ServerSocket server;

    private RideCam(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread t = new Thread(this::acceptLoop, "RideCam");
        t.setDaemon(true);
        t.start();
    }

    public static RideCam start(int port) {
        try {
            return new RideCam(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() { return server.getLocalPort(); }

    public void stop() {
        try { server.close(); } catch (IOException ignored) { }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "RideCam-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            String msg = readMessage(in);
            if (msg == null) return;
            OutputStream out = socket.getOutputStream();
            int id = Integer.parseInt(tag(msg, "id", "0"));
            if (id == 1001) {
                if ("1".equals(tag(msg, "action", "0"))) stream(out);
                return;
            }
            out.write(reply(id, handle(id, msg, in)).getBytes(StandardCharsets.UTF_8));
            out.flush();
            socket.shutdownOutput();
            socket.setSoTimeout(3000);
            while (in.read() >= 0) { }
        } catch (IOException | RuntimeException ignored) {
        }
    }

    /** Reads one XML message: everything up to and including its closing message tag. */
    private static String readMessage(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            buf.write(b);
            if (b == '>' && buf.toString(StandardCharsets.UTF_8).endsWith("</message>")) return buf.toString(StandardCharsets.UTF_8);
        }
        return null;
    }

    private static String tag(String xml, String name, String dflt) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : dflt;
    }

    private static String reply(int id, String body) {
        return "<?xml version='1.0' encoding='utf-8' ?><message><head><version>1.1.1.1</version><id>" + id
                + "</id></head><body>" + body + "</body></message>";
    }

    private synchronized String handle(int id, String msg, InputStream in) throws IOException {
        String type = tag(msg, "type", "0");
        switch (id) {
            case 1015:
                return "<productinfo><DevType>1</DevType><Mac>02:00:00:00:52:43</Mac></productinfo>"
                        + "<sysstatus><swversion>" + swVersion + "</swversion></sysstatus>";
            case 1014: {
                String hex = tag(msg, "hexdata", "");
                boolean ok = "264".equals(tag(msg, "datalen", "")) && hex.matches("00010078[0-9a-f]{256}");
                return "<hexdata>" + (ok ? 0 : -1) + "</hexdata>";
            }
            case 1010: {
                String image = "<imageset><mainres>1</mainres><subres>0</subres><quality>0</quality><enctype>0</enctype><timeosd>"
                        + (timeOsd ? 1 : 0) + "</timeosd><userosd></userosd></imageset>";
                if ("1".equals(type)) return image;
                return "<sysinfo><sn>" + serialNumber + "</sn><devtype>RideCam</devtype><hwversion>1</hwversion><swversion>"
                        + swVersion + "</swversion><releasedate>2018-01-04</releasedate></sysinfo>" + image
                        + "<gsensorset><enable>1</enable><level>2</level></gsensorset>"
                        + "<diskset><overwrite>1</overwrite><packtime>60</packtime><recordmode>0</recordmode><audioswitch>0</audioswitch></diskset>"
                        + "<keyset><mode>0</mode><recordtime>10</recordtime><photocount>1</photocount></keyset>";
            }
            case 1011:
                if ("3".equals(type)) clockSeconds = Long.parseLong(tag(msg, "datetime", "0"));
                else if ("1".equals(type)) timeOsd = !"0".equals(tag(msg, "timeosd", "1"));
                return "<result>0</result>";
            case 1016:
                return "<result>0</result><xmlbody><RECORD><MainChn><chn0><isRec>1</isRec><FrameRate>10</FrameRate><Resolution>1</Resolution>"
                        + "<Quality>0</Quality><HaveAudio>0</HaveAudio><Bitrate>4096</Bitrate><PicLevel>1</PicLevel><Gop>25</Gop><Mirror>"
                        + mirror + "</Mirror></chn0></MainChn></RECORD></xmlbody>";
            case 1017:
                mirror = Integer.parseInt(tag(msg, "Mirror", String.valueOf(mirror)));
                return "<result>0</result>";
            case 1009:
                return "<record>1</record><diskstatus>1</diskstatus><diskspace>30000</diskspace><usespace>1200</usespace><volate>12</volate>";
            case 1013: {
                byte[] data = new byte[Integer.parseInt(tag(msg, "filesize", "0"))];
                new DataInputStream(in).readFully(data);
                Matcher m = Pattern.compile("-([^-]+)\\.sw$").matcher(tag(msg, "filename", ""));
                if (!m.find()) return "<result>-1</result>";
                firmware = data;
                swVersion = m.group(1);
                return "<result>0</result>";
            }
            default:
                return "<result>-1</result>";
        }
    }

    /** 10 frames a second until the client goes away: SPS, PPS and IDR every 10th frame, else one slice. */
    private void stream(OutputStream out) throws IOException {
        long start = System.nanoTime();
        for (int n = 0; ; n++) {
            long ptsUs = (System.nanoTime() - start) / 1000;
            byte[] data = n % 10 == 0
                    ? concat(nal(0x67, 8, n), nal(0x68, 4, n), nal(0x65, 400, n))
                    : nal(0x41, 200, n);
            ByteBuffer head = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
            head.put("########".getBytes(StandardCharsets.US_ASCII)).putInt((int) ptsUs).putInt((int) (ptsUs >>> 32))
                    .putInt(n % 10 == 0 ? 1 : 0).putInt(0).putInt(data.length).putInt(0);
            short[] g = gSensor;
            for (int k = 0; g != null && k < 5; k++) {
                out.write(ByteBuffer.allocate(60).order(ByteOrder.LITTLE_ENDIAN).put(head.array(), 0, 16).putInt(5).putInt(0).putInt(28).putInt(0)
                        .putInt(1).putInt(0).putShort((short) 1).putShort(g[0]).putShort(g[1]).putShort(g[2]).putShort((short) 1000).array());
            }
            out.write(head.array());
            out.write(data);
            out.flush();
            framesSent = n + 1;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A start code, the NAL header, then payload bytes that never form a start code. */
    private static byte[] nal(int header, int payload, int frame) {
        byte[] b = new byte[5 + payload];
        b[3] = 1;
        b[4] = (byte) header;
        for (int i = 5; i < b.length; i++) b[i] = (byte) (1 + (frame + i) % 200);
        return b;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) b.write(p, 0, p.length);
        return b.toByteArray();
    }

    public static void main(String[] args) throws InterruptedException {
        RideCam cam = start(args.length > 0 ? Integer.parseInt(args[0]) : 5677);
        System.out.println("RideCam stand-in on 127.0.0.1:" + cam.port());
        Thread.currentThread().join();
    }
}
