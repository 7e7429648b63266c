package dalladex.lib;

import android.content.Context;

// The upload and violation-check classes' name for AdasEngine's shared helpers.
final class StorageUtils {
    private StorageUtils() {
    }

    static void broadcastUploadComplete(Context context, LMFileInfo fileInfo, int result) {
        AdasEngine.broadcastUploadComplete(context, fileInfo, result);
    }

    static void postDelayed2(Runnable task, long delayMs) {
        AdasEngine.postDelayed2(task, delayMs);
    }

    static void removeCallbacks(Runnable task) {
        AdasEngine.removeCallbacks(task);
    }

    static LMConfig loadConfig(Context context, String fleetId, String assetId) {
        return AdasEngine.loadConfig(context, fleetId, assetId);
    }
}
