package dalladex.lib;

import android.content.Context;

// Fleet/asset identity and transfer settings, kept in the SDK preferences.
final class IdentityProvider {
    private IdentityProvider() {
    }

    static String getFleetId(Context context) {
        return PrefsStore.getFleetId(context);
    }

    static String getAssetId(Context context) {
        return PrefsStore.getAssetId(context);
    }

    static String getString(Context context, String key) {
        return PrefsStore.getString(context, key);
    }

    static void putString(Context context, String key, String value) {
        PrefsStore.putString(context, key, value);
    }

    static int getInt(Context context, String key, int defaultValue) {
        return PrefsStore.getInt(context, key, defaultValue);
    }

    static boolean isLowTransferSpeeds(Context context) {
        return PrefsStore.isLowTransferSpeeds(context);
    }
}
