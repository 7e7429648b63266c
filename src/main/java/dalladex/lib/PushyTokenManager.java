package dalladex.lib;

import android.content.Context;

/**
 * Device token for DVR push requests (notificationService "Pushy"). The Pushy client is not part
 * of this build, so no registration takes place here: the token stored under "pushy_token" by
 * whoever registered the device is handed out, or null when none is stored.
 */
final class PushyTokenManager {

    static String registerAndGetToken(Context context) {
        String token = PrefsStore.getString(context, "pushy_token");
        return SystemUtil.isNullOrEmpty(token) ? null : token;
    }

    static String resetDevTokenAndGetToken(Context context) {
        return registerAndGetToken(context);
    }
}
