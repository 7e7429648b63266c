package dalladex.lib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.provider.Settings;

import stubs.backend.Backend;

/** The SDK set-up the SDK tests share: a stand-in backend that knows the key, and the SDK initialised with it. */
final class SdkTestSupport {
    private SdkTestSupport() {
    }

    static Backend startBackendAndInitialize(Application ctx, String keyId, String key) {
        shadowOf(ctx).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        Backend backend = Backend.start(0);
        backend.addSdkKey(keyId, key);
        PrefsStore.putString(ctx, "lm_web_api_url", backend.baseUrl() + "sdk/v1/");
        Notification n = new Notification.Builder(ctx, "sdk").setSmallIcon(android.R.drawable.ic_dialog_info).build();
        DriverMonitor.initialize(ctx, keyId, key, 1, new NotificationProvider(7) {
            @Override public Notification notificationForTrip() { return n; }
            @Override public Notification notificationForDataUpload() { return n; }
            @Override public Notification notificationForDVRRequest() { return n; }
        });
        return backend;
    }
}
