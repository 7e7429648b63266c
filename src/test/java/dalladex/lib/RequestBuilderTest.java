/*
 * Checks request signing and key checking against the local backend, with the SDK's requests
 * signed but the SDK not initialised. The first test captures the headers RequestBuilder writes to
 * a connection that never connects and parses the Authorization fields. It rebuilds the Hawk
 * header string and checks that its HMAC-SHA256 under the key equals the header's mac. The second
 * test posts a reply and expects 200, then 401 once the stored key id is one the backend does not
 * know.
 */
package dalladex.lib;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() {
        // Sets the stored key id and key and the Hawk populator without calling initialize.
        backend = SdkTestSupport.startBackendAndSignRequests(ctx, "key-id-1", "s3cret");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void hawkHeaderMacVerifiesWithKey() throws Exception {
        // The query a=1 must reappear in the normalized string below.
        RequestBuilder request = new RequestBuilder(SensorFusion.getApiBaseUrl(ctx) + "firmwareVersion/cam?a=1", ctx);
        Map<String, String> sent = new HashMap<>();
        // A connection subclass that records header values instead of sending them; connect and
        // disconnect do nothing, so no network is used.
        HttpURLConnection connection = new HttpURLConnection(request.buildNormalizedUrl()) {
            @Override public void setRequestProperty(String key, String value) { sent.put(key, value); }
            @Override public void disconnect() { }
            @Override public boolean usingProxy() { return false; }
            @Override public void connect() { }
        };
        request.getCallbacks().populateAllHeaders(request, connection);

        Map<String, String> a = new HashMap<>();
        // Pulls each name="value" pair of the header into a map.
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(sent.get("Authorization"));
        while (m.find()) a.put(m.group(1), m.group(2));
        assertEquals("key-id-1", a.get("id"));
        assertTrue(a.get("ext").startsWith("sdk:"));
        URL url = connection.getURL();
        String normalized = "hawk.1.header\n" + a.get("ts") + "\n" + a.get("nonce") + "\nGET\n" + url.getPath() + "?a=1\n"
                + "127.0.0.1\n" + url.getPort() + "\n\n" + a.get("ext") + "\n";
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("s3cret".getBytes(UTF_8), "HmacSHA256"));
        // Equality means the header's mac was computed over exactly this string with the key.
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(normalized.getBytes(UTF_8))), a.get("mac"));
    }

    @Test
    public void backendAcceptsOnlyRegisteredKeyId() {
        assertEquals(200, postReply());
        // Only the stored key id changes, and the backend then answers 401.
        PrefsStore.setUsername(ctx, "unregistered-id");
        assertEquals(401, postReply());
    }

    private int postReply() {
        // A one-element array lets the anonymous listener store the code.
        int[] status = new int[1];
        SensorFusion.postRequest(ctx, SensorFusion.getApiBaseUrl(ctx) + "notifications/reply",
                "{\"notificationId\":\"n1\",\"status\":\"FINISHED\"}", new ResponseListener() {
                    @Override public void onResponse(Context context, int code, String response) { status[0] = code; }
                    @Override public void stopListening() { }
                });
        // The code is read as soon as postRequest returns; if the listener has not run by then, 0
        // is returned.
        return status[0];
    }
}
