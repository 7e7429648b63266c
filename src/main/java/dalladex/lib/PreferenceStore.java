/*
 * Reads one integer preference by key, delegating entirely to PrefsStore.getInt.
 */
package dalladex.lib;

import android.content.Context;

final class PreferenceStore {
    private PreferenceStore() {
    }

    static int getValue(Context context, String key) {
        return PrefsStore.getInt(context, key);
    }
}
