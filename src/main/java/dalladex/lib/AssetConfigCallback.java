/*
 * Handles the result of an asset configuration fetch. onSuccess parses the body and either stores
 * it or passes it to onFailure, which sends status 0 to the subclass's onFetchError and every
 * other code to the failure bookkeeping. Writes of the stored configuration from all instances are
 * serialized on one static lock. On success the failed-request record for this asset is deleted;
 * on failure one is added or updated and the stored configuration may be cleared.
 */
package dalladex.lib;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

abstract class AssetConfigCallback extends NetworkTimeoutOperation {

    private Context context;
    private String assetName, assetKey;
    private static final Object configLock = new Object();

    AssetConfigCallback(Context _context, String _assetName, String _assetKey) {
        context = _context;
        assetName = _assetName;
        assetKey = _assetKey;
    }

    @Override
    public final void onSuccess(int statusCode, String respContent) {
        LMConfig lmconfig = LMConfig.parse(respContent);

        // A body that does not parse counts as a failure with the original status, so a 200 with
        // bad content ends in handleFailedStatus.
        if (lmconfig != null)
            handleFetchedConfig(lmconfig, respContent);
        else {
            onFailure(statusCode, respContent);
        }
    }

    @Override
    final void onFailure(final int statusCode, String response) {

        if (statusCode == 0) {
            AppLogger.logErrorLine("Unable to fetch asset configuration");
            onFetchError(statusCode);
        }
        else {
            handleFailedStatus(statusCode);
        }
    }

    void handleFetchedConfig(LMConfig config, String configJson) {
        AppLogger.logInfoLine("Asset Configuration fetched");

        AppDatabase.getDataAccessObject(context)
                .deleteFailedRequest(FailedHTTPRequestUtil
                        .getRequestIdForAssetConfiguration(assetName, assetKey));

        synchronized (configLock) {
            PrefsStore.putConfig(
                    context, assetName,
                    assetKey, configJson);
        }

        if (config.hasDvrPackage()) {
            PushyTokenManager.registerAndGetToken(context);
        }

        AdasEngine.broadcastAssetConfigSuccess(context);
    }

    void handleFailedStatus(int statusCode) {

        AppLogger.logErrorLine("Invalid asset: statusCode:"+statusCode);
        addOrUpdateFailedRequest(
                FailedHTTPRequestUtil.getRequestIdForAssetConfiguration(assetName, assetKey),
                statusCode,
                context);

        synchronized (configLock) {
            long currentTime = SystemUtil.getAdjustedTime();
            long configTime = PrefsStore.getConfigDate(context, assetName, assetKey);
            // The stored config is kept only for a 401 arriving less than five days after it was
            // stored. A 401 at 2 days keeps it; a 401 at 6 days, or any other code such as 500,
            // overwrites it with an empty string.
            boolean resetConfig = statusCode != HttpURLConnection.HTTP_UNAUTHORIZED ||
                    (currentTime - configTime) >= TimeUnit.DAYS.toMillis(5);
            if (resetConfig) {
                PrefsStore.putConfig(context, assetName, assetKey, "");
            }
        }
    }

    abstract void onFetchError(int statusCode);
}
