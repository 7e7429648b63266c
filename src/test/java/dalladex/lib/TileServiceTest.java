/*
 * Tests the speed-sign tile path: TileService downloads a tile from the test backend with requests
 * signed by the key, hands the parsed result to a TileParseHandler, and stores it so loadTile can
 * read it back. The stored tile is then fed to a LocationEventEmitter to check that the sign is
 * matched only when approached in its direction.
 */
package dalladex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import co.dalladex.locee.Boundary;
import co.dalladex.locee.Configuration;
import co.dalladex.locee.Location;
import co.dalladex.locee.LocationEventEmitter;
import co.dalladex.locee.PollResult;
import co.dalladex.locee.TileInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class TileServiceTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() {
        // Set before the requests are signed, so the device id the signing reads is fixed.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        backend = SdkTestSupport.startBackendAndSignRequests(ctx, "key-id-1", "s3cret");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void downloadedTileIsStoredAndMatchesItsSign() throws Exception {
        // The sign at latitude 60 lies outside the tile's boundary of 51.5 to 52.5, so only the
        // sign at 52.0 belongs to tile 3 and the stored tile holds one event.
        backend.addSpeedSign(7, 52.0, 5.0, 90, 80, false);
        backend.addSpeedSign(8, 60.0, 5.0, 90, 50, false);
        TileInfo info = new TileInfo(3, new Boundary(51.5, 4.5, 52.5, 5.5));
        CountDownLatch done = new CountDownLatch(1);
        CameraPlayerFactory[] got = new CameraPlayerFactory[1];
        String[] failure = new String[1];
        // Both outcomes count the latch down, so the 20 s wait ends on success or failure alike.
        TileService.fetchSpeedSigns(ctx, info, new TileParseHandler(ctx, info) {
            @Override void deliverTile(CameraPlayerFactory result) { got[0] = result; done.countDown(); }
            @Override void onFailure(int status, String text) { failure[0] = status + " " + text; done.countDown(); }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // The failure text, status and message, becomes the assertion message when no tile
        // arrived.
        assertNotNull(failure[0], got[0]);
        assertEquals(1, got[0].type);

        // Loaded on a separate single-thread executor; get() returns its result or rethrows its
        // failure.
        CameraPlayerFactory stored = Executors.newSingleThreadExecutor().submit(() -> TileService.loadTile(ctx, 3)).get();
        assertEquals(1, stored.tile.getEvents().length);
        Configuration config = new Configuration(0.04, 15, 0.01, 2, 6, 49, 0.005, 0.01, 0.25);
        LocationEventEmitter emitter = new LocationEventEmitter(t -> { }, id -> { }, id -> { }, (lat, lon) -> config,
                new TileInfo[]{info}, new Location(52, 5, 90, 20, 5), (level, text) -> { });
        emitter.loadTile(3, stored.tile);
        // 0.00005 degrees north of the sign (about 5.5 m) with heading 92, near the sign's 90, so
        // it matches and reports the sign's 80.
        PollResult result = emitter.check(new Location(52.00005, 5.0, 92, 20, 5));
        assertTrue(result.isMatched());
        assertEquals(80, ((SpeedSignEvent) result.getMatch().getEventValue()).getSpeed());
        // Same point, heading 270, opposite the sign's direction: no match.
        assertTrue(!emitter.check(new Location(52.00005, 5.0, 270, 20, 5)).isMatched());
        // 10 m past the sign, still heading its way: it lies behind.
        assertTrue(!emitter.check(new Location(52.0, 5.00015, 90, 20, 5)).isMatched());
    }
}
