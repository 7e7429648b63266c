package dalladex.lib;

import android.content.Context;

// The device identity values ("imei", "random_device_id") in the SDK preferences.
final class FleetIdentity {
    private FleetIdentity() {
    }

    static String getString(Context context, String key) {
        return PrefsStore.getString(context, key);
    }

    static void putString(Context context, String key, String value) {
        PrefsStore.putString(context, key, value);
    }
}
