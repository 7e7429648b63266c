/*
 * Polls the camera's checkAlive RPC on a thread that the constructor starts. It waits 10 seconds
 * between calls while the camera answers alive and 1 second otherwise. stop sets the flag and
 * interrupts the sleep, which ends the loop.
 */
package dalladex.lib;

final class CheckAliveMonitor {
    private volatile boolean stopped;
    private Thread monitorThread;
    private SmartCamServerAndClient client;

    CheckAliveMonitor(SmartCamServerAndClient client) {
        this.client = client;
        this.monitorThread = new Thread(() -> pollAlive());
        monitorThread.start();
    }

    private void pollAlive() {
        try {
            while (!stopped) {
                CheckAlive.Response response = client.checkAlive(new CheckAlive.Request());
                // A null response counts as not alive, so polling switches to the short interval.
                boolean alive = response != null && response.alive;

                long sleepTime = alive ? 10000 : 1000;
                if (stopped) {
                    break;
                }
                Thread.sleep(sleepTime);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    final void stop() {
        this.stopped = true;
        monitorThread.interrupt();
    }
}
