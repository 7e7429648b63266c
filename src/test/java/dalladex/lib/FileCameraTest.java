/*
 * Replays a generated H.264 file and its index through connectToFile and checks that a trip runs:
 * start event, debug code -78, end event. The backend is started and the SDK initialised with its
 * key, and a listener records events as text. A fleet configuration is registered on the backend
 * and set on the SDK, and the test waits until AdasEngine loads it. The grey decoder is added
 * before the file camera is connected.
 */
package dalladex.lib;

import static dalladex.lib.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FileCameraTest {
    private final Application ctx = RuntimeEnvironment.getApplication();
    /**
     * Listener callbacks may arrive on SDK threads while the test thread reads, hence the
     * copy-on-write list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Test
    public void fileReplayRunsTrip() throws Exception {
        Backend backend = SdkTestSupport.startBackendAndInitialize(ctx, "file-key", "file-secret");
        DriverMonitor.setEventListener(new EventListener() {
            @Override public void onTripStarted(Callback.TripStartedEvent e) { events.add("started"); }
            @Override public void onTripEnded(Callback.TripEndedEvent e) { events.add("ended"); }
            @Override public void onDebugEvent(int code) { events.add("debug " + code); }
        });
        backend.addFleetConfiguration("fleet-1", null, true, "Video");
        DriverMonitor.setFleetDetails(ctx, "fleet-1", "asset-1");
        // waitFor retries the load until it returns a configuration, so monitoring starts with the
        // fleet's settings available.
        waitFor(() -> AdasEngine.loadConfig(ctx, "fleet-1", "asset-1") != null);

        SdkTestSupport.addGreyAvcDecoder();
        // The replay: an Annex B stream and its index, one line a NAL unit
        // (header, size, pts us, capture ms, longitude, latitude, speed), 10 frames a second.
        File video = new File(ctx.getCacheDir(), "replay.h264"), index = new File(ctx.getCacheDir(), "replay.ins");
        try (FileOutputStream v = new FileOutputStream(video); PrintWriter ins = new PrintWriter(index)) {
            // In frames 0, 10 and 20, three NAL units are written: 0x67, 0x68 and 0x65 are SPS,
            // PPS and IDR slice (types 7, 8, 5). Every other frame writes one 0x41, a non-IDR
            // slice (type 1). The grey decoder outputs a picture only for types 1 and 5.
            for (int f = 0; f < 30; f++) {
                for (int type : f % 10 == 0 ? new int[]{0x67, 0x68, 0x65} : new int[]{0x41}) {
                    byte[] nal = new byte[type == 0x65 ? 400 : type == 0x41 ? 200 : 12];
                    // Bytes 0 to 2 stay zero, so with byte 3 set each unit begins with the 4-byte
                    // start code 00 00 00 01 and has its header at index 4.
                    nal[3] = 1;
                    nal[4] = (byte) type;
                    // Payload bytes run from 1 to 200 and are never zero, so no start code can
                    // appear inside a unit.
                    for (int i = 5; i < nal.length; i++) nal[i] = (byte) (1 + (f + i) % 200);
                    v.write(nal);
                    // For f = 3, the pts is 300000 us and the capture time 1300 ms: 100 ms a
                    // frame, 10 frames a second, and all units of one frame share both values.
                    ins.println(type + "," + nal.length + "," + f * 100000 + "," + (1000 + f * 100) + ",-122.4,37.7,12");
                }
            }
        }
        LMCamera camera = DriverMonitor.connectToFile(ctx, new FileCameraParams.Builder()
                .video(Uri.fromFile(video)).ins(Uri.fromFile(index)).build());
        // The test requires result code 0 from startMonitoring.
        assertEquals(0, camera.startMonitoring(new TripStartParametersBuilder()).getCode());
        waitFor(() -> events.contains("started"));
        // The replayed frames reach the trip: its video analysis starts.
        waitFor(() -> events.contains("debug -78"));
        camera.stopMonitoring();
        // The end event is awaited before disconnect, so the trip finishes on its own stop.
        waitFor(() -> events.contains("ended"));
        camera.disconnect();
        backend.stop();
    }
}
