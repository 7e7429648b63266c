/*
 * Watches a RawCameraPlayer from its own thread, restarting it through the callback when frames
 * stop and reporting failure when none arrive for a minute. The monitor thread only reads the
 * player's lastFrameTime and waits between checks. Restarts and the failure report are posted to
 * the handler, and the monitor thread blocks on a semaphore until each restart finishes. stop()
 * ends the thread by flag and interrupt.
 */
package dalladex.lib;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Semaphore;

final class CameraMonitor {

    /**
     * Volatile because the handler thread replaces it while the monitor thread reads it; a null
     * here ends the loop.
     */
    private volatile RawCameraPlayer player;
    private volatile boolean stopRequested = false;
    private Context context;
    private final CameraMonitorCallback callback;
    private final Handler handler;
    /**
     * Newest frame time seen from any player, kept across restarts; it starts at construction, so
     * a player that never delivers counts toward the 60 s limit from then.
     */
    private long lastFrameSeen = SystemUtil.getAdjustedTime();
    private Thread monitorThread;

    CameraMonitor(Context context, RawCameraPlayer rawCameraPlayer, Handler handler,
                  CameraMonitorCallback callback) {
        this.context = context;
        player = rawCameraPlayer;
        if (player == null) {
            throw new NullPointerException("error........");
        }
        this.handler = handler;
        this.callback = callback;
        monitorThread = LmThreadFactory.getInstance().createNamedThread(this::run, "Monitor");
        monitorThread.start();
    }

    final void run() {
        try {
            monitorLoop();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so wait() may be called; wait releases the monitor. Example: frames stop at T;
     * past T+500 ms a restart is posted, then restarts repeat about every 10 s, since a new
     * player's lastFrameTime starts at 0; once now passes T+60 s the failure is posted and the
     * loop returns.
     */
    private synchronized void monitorLoop() throws InterruptedException {
        Thread.sleep(10000);
        AppLogger.getInstance(context).logToFile("RawCameraPlayerMonitor",
                "run", "Started checking for RawCameraPlayer=" + player);
        while(!stopRequested && player != null) {
            long now = SystemUtil.getAdjustedTime();
            long playerLastFrameTime = player.lastFrameTime;
            if(playerLastFrameTime > lastFrameSeen) {
                lastFrameSeen = playerLastFrameTime;
            }
            long timeSinceLastFrame = now - playerLastFrameTime;
            if ((now - lastFrameSeen) > (60 * 1000)) {
                handler.post(this::notifyCameraNotWorking);
                return;
            } else if (timeSinceLastFrame > 500) {
                final Semaphore sema = new Semaphore(0);
                final long lastFrmTime = timeSinceLastFrame;
                handler.post(() -> handleStalledPlayer(sema, lastFrmTime));
                // Waits for handleStalledPlayer to release the semaphore on the handler thread, so
                // the next check reads the new player.
                sema.acquire();

                if(!stopRequested) {
                    wait(10000);
                }
            } else {
                if(!stopRequested) {
                    wait(2000);
                }
            }
        }
    }

    private void handleStalledPlayer(Semaphore sema, long lastFrameTime) {
        if (stopRequested) {
            sema.release();
            return;
        }
        AppLogger.getInstance(context).logErrorToFile("RawCameraPlayerMonitor", "Monitor:run", player + " isn't" +
                " giving frames, no of total frames previewed=" + player.framesPreviewed + " no frame since=" +
                lastFrameTime + "ms");
        player.stop();
        player = null;
        player = callback.restartRawCameraPlayer(this);
        if(player == null) {
            AppLogger.getInstance(context).logErrorToFile("RawCameraPlayerMonitor", "run", "Error null rawCameraPlayer!");
        }
        sema.release();
    }

    private void notifyCameraNotWorking() {
        AppLogger.getInstance(context).logToFile("RawCameraPlayerMonitor", "sendCameraNotGivingFramesCallback",
                "for " + player);
        // A stop between posting and running this suppresses the callback.
        if(!stopRequested) {
            callback.onCameraNotWorking(this);
        }
    }

    final void stop() throws InterruptedException {
        // Interrupting wakes the monitor thread from sleep, wait or acquire; run() catches the
        // InterruptedException and the thread ends, and the 20 ms join repeats until it has.
        stopRequested = true;

        Thread t = monitorThread;
        while (t.isAlive()) {
            t.interrupt();
            t.join(20);
        }
    }
}
