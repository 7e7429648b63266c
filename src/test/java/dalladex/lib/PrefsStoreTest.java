/*
 * Checks PrefsStore against the raw preferences file it is read through here. The first test
 * writes credentials through PrefsStore and reads them back unchanged, while the stored value,
 * base64-decoded, does not contain the plain key. The second test puts a username under its plain
 * key; reading it returns the value, removes the plain key, and later reads still return it.
 * Before each test the store's static instance is cleared by reflection.
 */
package dalladex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrefsStoreTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The file is opened by name, so the tests can see what sits under each key.
     */
    private final SharedPreferences raw = ctx.getSharedPreferences("dalladex_preference", Context.MODE_PRIVATE);

    @Before
    public void forgetEarlierApplication() throws Exception {
        // The store keeps the first application's preferences; each test has a new application.
        java.lang.reflect.Field instance = PrefsStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null receiver sets the static field; the next PrefsStore call then works on this
        // test's application.
        instance.set(null, null);
    }

    @Test
    public void credentialsAreStoredEncryptedAndReadBack() {
        PrefsStore.setUsername(ctx, "key-id-1");
        PrefsStore.setPassword(ctx, "s3cret");
        assertEquals("key-id-1", PrefsStore.getUsername(ctx));
        assertEquals("s3cret", PrefsStore.getPassword(ctx));
        // Base64 flag 0 is the default alphabet with line breaks allowed.
        byte[] stored = Base64.decode(raw.getString("hawk_password_encrypted", ""), 0);
        assertFalse(new String(stored).contains("s3cret"));
    }

    @Test
    public void legacyPlainCredentialIsMigrated() {
        raw.edit().putString("hawk_username", "old-id").commit();
        assertEquals("old-id", PrefsStore.getUsername(ctx));
        // The first read has removed the plain entry.
        assertNull(raw.getString("hawk_username", null));
        // A second read still returns the value after the plain entry is gone.
        assertEquals("old-id", PrefsStore.getUsername(ctx));
    }
}
