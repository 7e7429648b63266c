/*
 * Fetches the asset configuration once for the fleet and asset ids stored in preferences, then
 * stops itself. start schedules the service under a fixed job id. onCreate stops at once when
 * either id is missing; otherwise it issues an async fetch whose success, error and failed-status
 * callbacks each end the service.
 */
package dalladex.lib;

import android.content.Context;

public class ConfigFetchService extends BackgroundService {
    private static final int JOB_ID = 4912923;

    static void start(Context applicationContext) {
        launchService(applicationContext, ConfigFetchService.class, null, JOB_ID);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String fleetId = PrefsStore.getString(getApplicationContext(), "fleet_id");
        String assetId = PrefsStore.getString(getApplicationContext(), "asset_id");
        "onCreate:....".concat(String.valueOf(fleetId)).concat(" : ").concat(String.valueOf(assetId));

        if (SystemUtil.isNullOrEmpty(fleetId) || SystemUtil.isNullOrEmpty(assetId)) {
            stop();
            return;
        }
        // On success and on a failed status the base callback runs before stopping, while a fetch
        // error stops without calling it.
        RecordedDetails.fetchAssetConfigurationAsync(getApplicationContext(), fleetId, assetId, new AssetConfigCallback(getApplicationContext(), fleetId, assetId) {
            @Override
            final void handleFetchedConfig(LMConfig config, String jsonConfig) {
                super.handleFetchedConfig(config, jsonConfig);
                stop();
            }

            @Override
            final void onFetchError(int statusCode) {
                stop();
            }

            @Override
            final void handleFailedStatus(int statusCode) {
                super.handleFailedStatus(statusCode);
                stop();
            }
        }, true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    final int getJobId() {
        return JOB_ID;
    }

}
