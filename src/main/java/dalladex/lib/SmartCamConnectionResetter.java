/*
 * Forces a reconnect to the camera ten minutes after scheduleReset, unless cancelReset runs first.
 * When the delayed task fires on the timeout handler, it pauses the Wi-Fi Direct connector. It
 * then has the background handler wait for disconnect and restart the connection. After that it
 * blocks up to 20 seconds for the link to come back, and reports a lost connection if it does not.
 * scheduleReset and stop wake that wait through this object's monitor.
 */
package dalladex.lib;

import android.os.Handler;

import java.util.concurrent.Semaphore;

final class SmartCamConnectionResetter {
    private final Handler backgroundHandler;
    private final Handler timeoutHandler;
    private final SmartCameraImpl smartCamLink;
    private SmartCamEventReporter connectionEvents;
    private volatile boolean stopRequested = false;
    private volatile boolean resetInProgress;
    private WifiDirectConnector stateListener;

    SmartCamConnectionResetter(final SmartCameraImpl smartCamLink, WifiDirectConnector stateListener,
                               SmartCamEventReporter connectionEvents, final Handler timeoutHandler,
                               final Handler backgroundHandler) {
        this.smartCamLink = smartCamLink;
        this.connectionEvents = connectionEvents;
        this.timeoutHandler = timeoutHandler;
        this.backgroundHandler = backgroundHandler;
        this.stateListener = stateListener;
    }

    final void scheduleReset() {
        // Wakes a resetConnection that is waiting for the link, so it rechecks isConnected at
        // once.
        synchronized (this) {
            notifyAll();
        }

        // 10 * 60 * 1000 = 600000 ms; removing the pending runnable first keeps a single reset
        // queued, so each call restarts the countdown.
        long timeoutMillis = 10 * 60 * 1000L;
        AppLogger.logError("SmartCamConnectionResetter", "connected",
                "Resetting connection in " + timeoutMillis);
        timeoutHandler.removeCallbacks(resetRunnable);
        timeoutHandler.postDelayed(resetRunnable, timeoutMillis);
    }

    final void cancelReset() {
        AppLogger.logError("SmartCamConnectionResetter", "disconnected", "Cancelling any previous reconnection requests");
        timeoutHandler.removeCallbacks(resetRunnable);
    }

    private Runnable resetRunnable = () -> SmartCamConnectionResetter.this.checkAndResetConnection();

    private void checkAndResetConnection() {
        timeoutHandler.removeCallbacks(resetRunnable);
        if (stopRequested) {
            return;
        }
        try {
            resetConnection();
        } catch (InterruptedException e) {
            AppLogger.logStackTrace("SmartCamConnectionResetter", "checkAndResetConnection",
                    "Interrupted while resetting");
        }
    }

    final boolean isResetInProgress() {
        return resetInProgress;
    }

    private void setResetInProgress(boolean resetInProgress) {
        this.resetInProgress = resetInProgress;
        // The connector stays paused for the whole reset and is resumed when it ends.
        stateListener.setPaused(resetInProgress);
    }

    private void resetConnection() throws InterruptedException {
        if (!smartCamLink.isConnected()) {
            AppLogger.logError("SmartCamConnectionResetter", "resetConnection",
                    "Not connected to SmartCam, no need");
            return;
        }
        AppLogger.logError("SmartCamConnectionResetter", "resetConnection",
                "Resetting connection!");
        setResetInProgress(true);

        Semaphore semaphore = new Semaphore(0);
        backgroundHandler.post(() -> connectAndRelease(semaphore));
        // Blocks this thread until the background handler has finished awaitDisconnect and
        // restarted the connection, so the 20-second wait starts only after that.
        semaphore.acquire();
        if (stopRequested) {
            setResetInProgress(false);
            return;
        }

        long timeoutMillis = 20000L;
        long start = SystemUtil.getAdjustedTime();
        synchronized (this) {
            while (true) {
                if (stopRequested) {
                    break;
                }
                if (smartCamLink.isConnected()) {
                    break;
                }
                long elapsed = SystemUtil.getAdjustedTime() - start;
                if (elapsed >= timeoutMillis) {
                    break;
                }
                // Waits only the remaining time; for example, 5000 ms already elapsed gives
                // wait(15000). notifyAll from scheduleReset or stop ends the wait early.
                wait(timeoutMillis - elapsed);
            }
        }

        setResetInProgress(false);
        if (stopRequested) {
            return;
        }

        AppLogger.logError("SmartCamConnectionResetter", "resetConnection",
                "connected=" + smartCamLink.isConnected() + ", timeTaken=" + (SystemUtil.getAdjustedTime() - start));

        // Loss is reported only when the wait ran out without a connection, never after stop was
        // requested.
        if (!smartCamLink.isConnected()) {
            connectionEvents.reportConnectionLost();
        }
    }

    private void connectAndRelease(Semaphore semaphore) {
        smartCamLink.awaitDisconnect();
        stateListener.resetConnection();
        semaphore.release();
    }

    final void stop() {
        // Setting the flag before notifyAll lets a woken waiter see it and leave the loop.
        stopRequested = true;
        synchronized (this) {
            notifyAll();
        }
    }
}
