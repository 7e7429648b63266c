package dalladex.lib;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Broadcasts within this process only, through androidx's LocalBroadcastManager: receivers
 * registered here get the intents sent here, matched by their IntentFilter. sendBroadcast
 * delivers on the main thread, sendBroadcastSync on the caller's.
 */
final class LMLocalBroadcast {
    @SuppressLint("StaticFieldLeak")
    private static LMLocalBroadcast instance;

    private final LocalBroadcastManager manager;

    private LMLocalBroadcast(Context context) {
        manager = LocalBroadcastManager.getInstance(context);
    }

    static LMLocalBroadcast getInstance(Context context) {
        synchronized (LMLocalBroadcast.class) {
            if (instance == null) {
                instance = new LMLocalBroadcast(context);
                // The DVR progress receiver lives as long as the process.
                DvrRequestReceiver.register(instance);
            }
            return instance;
        }
    }

    void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }

    void sendBroadcastSync(Intent intent) {
        manager.sendBroadcastSync(intent);
    }

    void sendAction(String action) {
        sendBroadcast(new Intent(action));
    }
}
