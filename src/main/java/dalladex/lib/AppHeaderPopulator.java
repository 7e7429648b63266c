package dalladex.lib;

import android.content.Context;

/**
 * Base of the header populators set through RequestBuilder.setAuthHeaderPopulator. It adds the
 * SDK's app headers (CameraPipelineHooks.populateAllHeaders) and keeps the context subclasses read
 * their settings from.
 */
class AppHeaderPopulator implements CameraPipelineHooks {
    final Context context;

    AppHeaderPopulator(Context context) {
        this.context = context.getApplicationContext();
    }
}
