/*
 * Forwards connectivity change broadcasts to AlarmReceiver with the application context; a null
 * intent or any other action is ignored.
 */
package dalladex.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.Objects;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();
        if (intent == null) {
            return;
        }
        if (Objects.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
            new AlarmReceiver().onReceive(appContext, intent);
        }
    }
}
