/*
 * Watches free space in the base directory. It checks once at register and again on each storage
 * low or ok broadcast. Below 500 MiB (524288000 bytes) it logs, tells the listener and stops
 * rescheduling. When the system reports low storage, or space is under lowThreshold, it
 * reschedules itself on a private handler thread. Otherwise it tears that thread down. unregister
 * stops all of this.
 */
package dalladex.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

final class LowStorageReceiver extends BroadcastReceiver {
    /**
     * Set by unregister so that checks already posted return at once.
     */
    private volatile boolean stopped = false;
    private Context appContext;

    /* low storage monitor threshold in bytes */
    private long lowThreshold;
    /**
     * Created on the first check that needs monitoring; stopMemoryCheck quits its looper and
     * clears it.
     */
    private Handler checkHandler;
    private LowMemoryListener listener;

    interface LowMemoryListener {
        void onLowMemory(long freeSpace);
    }

    LowStorageReceiver(Context ctx, LowMemoryListener listener) {
        this.appContext = ctx.getApplicationContext();
        /* set default low storage monitor threshold in bytes */
        this.lowThreshold = 2147483648L;
        this.listener = listener;
    }

    final void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
        filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);

        // Broadcasts are delivered on SampleQueue's handler. The immediate check covers the
        // current state, since broadcasts arrive only on change.
        appContext.getApplicationContext().registerReceiver(this, filter, null, SampleQueue.getHandler());
        checkStorage();
    }

    /**
     * This is the main onReceive of the broadcast receiver
     *
     * @param context 3rd party application context
     * @param intent  intent received from the OS.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(intent.getAction()) ||
                Intent.ACTION_DEVICE_STORAGE_OK.equals(intent.getAction())) {
            checkStorage();
        }
    }

    /**
     * Synchronized because register's caller, the broadcast handler and the check thread all call
     * it.
     */
    private synchronized void checkStorage() {
        if (this.stopped) {
            return;
        }
        final long alertThreshold = 524288000L;
        long usableSpace = SystemUtil.getBaseDirFile(appContext).getUsableSpace();
        // Example: 400 MiB free calls the listener and returns without rescheduling and without
        // quitting the check thread.
        if (usableSpace < alertThreshold) {
            /* Usable space got hit the alert threshold, hence notify consumer and stop memory check */
            AppLogger.getInstance(appContext).logErrorToFile("LowMemoryAlert", "checkStorageState", "Alert threshold got hit usableSpace:" + usableSpace + ", alertThreshold" + alertThreshold);
            if (listener != null) {
                listener.onLowMemory(usableSpace);
            }
            return;
        }

        IntentFilter lowStorageFilter = new IntentFilter();
        lowStorageFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        // A null receiver only returns the current sticky low-storage intent, or null if there is
        // none.
        Intent stateIntent = appContext.getApplicationContext().registerReceiver(null, lowStorageFilter);
        boolean deviceState = stateIntent != null && Intent.ACTION_DEVICE_STORAGE_LOW.equals(
                stateIntent.getAction());
        boolean isMonitoringNecessary = deviceState || (usableSpace < this.lowThreshold);
        if (isMonitoringNecessary) {
            if (this.checkHandler == null) {
                HandlerThread checkThread = LmThreadFactory.getInstance().createHandlerThread("MemoryHandlerThread");
                checkThread.start();
                this.checkHandler = new Handler(checkThread.getLooper());
                AppLogger.getInstance(appContext).logErrorToFile("LowMemoryAlert", "checkStorageState", "Starting Memory check handler, In low storage state, usableSpace:" + usableSpace + ", monitorThreshold:" + this.lowThreshold + ", " + "deviceState:" + deviceState);

            }
            // Free space divided by 60 MiB per second: 1 GiB free gives 1073741824 * 1000 /
            // 62914560 = 17066 ms. Less space means sooner checks.
            long checkTime = usableSpace * 1000L / 62914560L;

            this.checkHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    checkStorage();
                }
            }, checkTime);
        } else {
            AppLogger.getInstance(appContext).logToFile("LowMemoryAlert", "checkStorageState", "Device has enough storage space, will cancel memory check timer if any, usableSpace" + String.valueOf(usableSpace));
            stopMemoryCheck();
        }
    }

    private synchronized void stopMemoryCheck() {
        if (this.checkHandler != null) {
            this.checkHandler.removeCallbacksAndMessages(null);
            if (this.checkHandler.getLooper() != null) {
                this.checkHandler.getLooper().quit();
            }
        }
        this.checkHandler = null;
    }

    /**
     * Must follow register, since unregisterReceiver on a receiver that is not registered throws
     * IllegalArgumentException.
     */
    final synchronized void unregister() {
        this.stopped = true;
        this.listener = null;
        this.appContext.unregisterReceiver(this);
        this.stopMemoryCheck();
    }
}
