/*
 * Controls one ride camera connected through CameraStreamer. It creates frame and calibration
 * players over the shared controller, tracks connection state reported back through
 * CameraConnectionListener, shuts down recording, and installs or downloads firmware. The
 * connected flag is guarded by stateLock: the connection callbacks and stopRecorder set it and
 * notify, and the firmware install thread waits on it until a camera is connected. Installation
 * runs first as a SampleQueue task, then on its own thread, and every firmware listener callback
 * is posted to the main thread.
 */
package dalladex.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

class RideCameraDevice extends LocalCamera implements RideCamera, CameraConnectionListener {

  CameraParams cameraParams;
  CameraStreamer cameraController;
  private DecodedFrameStreamer player = null;

  private boolean connected = false;
  private final Object stateLock = new Object();
  /**
   * True while an install is queued or running; a second install request during that time is
   * dropped without any callback.
   */
  private boolean firmwareInstalling = false;
  @Nullable
  private DeviceInfoSet connectedCamera;
  /**
   * Taken once from the device profile at construction.
   */
  private final StreamParam streamParam;

  static {
    new Preloader();
  }

  RideCameraDevice(SdkInstance lmInstance, CameraParams cameraParams) {
    super(lmInstance);
    this.cameraParams = cameraParams;
    streamParam = SystemUtil.getDeviceProfile().getDefaultStreamParam();
    awaitDisconnect();
  }

  void awaitDisconnect() {
    // Replaces the controller with a new one that reports connection events to this object; the
    // constructor calls it once.
    this.cameraController = new CameraStreamer(context, cameraParams, this, false);
  }

  @Override
  public CameraPlayer getPlayer() {
    // Each call stops the previous player's decoded-frame streaming before creating a new player
    // over the same controller, so only the latest player streams.
    if(player != null){
      player.stopStreamingDecodedFrames();
      player = null;
    }
    player = new DecodedFrameStreamer(context, locationTracker, cameraController);
    player.initBuffers();
    return player;
  }

  @Override
  public CalibrationPreview createCalibrationPlayer(){
    return new CalibrationController(context, cameraController);
  }

  @Override
  public StreamParam getStreamParam() {
    return streamParam;
  }

  @Nullable
  @Override
  public String getId() {
    // Serial number of the connected camera; null before the first connection and after a
    // connection loss.
    return connectedCamera != null ? connectedCamera.deviceInfo.sn : null;
  }

  @Override
  public int numberOfSources() {
    return 1;
  }

  @Override
  public String assetCameraType() {
    return "RIDECAM";
  }

  @Override
  void stopRecorder() throws InterruptedException {
    // stopTime is taken before the stream stops, so the reported duration covers stopping, the
    // state change, the network reset and the close report.
    long stopTime = SystemUtil.getAdjustedTime();
    if(cameraController != null) {
      cameraController.stopStreaming(true);
    }
    // Clears the connected state and wakes any thread waiting for a connection; such a waiter
    // re-checks the flag and keeps waiting.
    synchronized (stateLock) {
      connected = false;
      stateLock.notifyAll();
    }
    WifiConnector2.resetProcessNetwork(context);
    EventReporter.sendClosedCameraConnection(context);
    EventReporter.insertEvent(context, new Event.EventBuilder(context, "DashCameraClose")
        .addAttribute("duration", (SystemUtil.getAdjustedTime() - stopTime)));
    new StringBuilder("close: closed, took:").append((SystemUtil.getAdjustedTime() - stopTime));
  }

  @Override
  public int getConnectionStatus() {
    // Returns -1 when no controller exists.
    return cameraController == null ? -1 : cameraController.getConnectionStatus();
  }

  final void installFirmware(String firmwarePath, InstallCameraFirmwareListener listener) {
    // Queued rather than run directly, so the caller returns before the file lookup.
    SampleQueue.post(() -> prepareFirmwareInstall(firmwarePath, listener));
  }

  private void prepareFirmwareInstall(String firmwarePath, InstallCameraFirmwareListener listener) {
    File firmware = SystemUtil.findFirmwareFile(context, firmwarePath);
    if (firmware == null || !firmware.exists()) {
      // A missing file is reported even while another install is running.
      SystemUtil.postToMain(listener::onFirmwareFileNotFound);
    } else if (!firmwareInstalling) {
      firmwareInstalling = true;
      LmThreadFactory.getInstance().newThread(() -> runFirmwareInstall(firmware, listener)).start();
    }
  }

  @Override
  public void flipStream() {
    cameraController.flip();
  }

  @Override
  public void onCameraConnectionLost() {
    EventReporter.sendCameraConnectionLost(context);
    synchronized (stateLock) {
      connected = false;
      stateLock.notifyAll();
    }
    // Cleared outside the lock, after waiters have been woken.
    connectedCamera = null;
  }

  @Override
  public void onCameraConnected(DeviceInfoSet connectedCamera) {
    // Stored before connected becomes true, so a waiter woken by the notify reads this camera's
    // info.
    this.connectedCamera = connectedCamera;
    synchronized (stateLock) {
      connected = true;
      stateLock.notifyAll();
    }
  }

  private void runFirmwareInstall(File firmware, InstallCameraFirmwareListener listener) {
    try {
      installFirmwareFile(firmware, listener);
      // Disconnect follows every completed install attempt, including early returns for bad or
      // already installed firmware; an interrupt while waiting skips it.
      disconnect();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  private void installFirmwareFile(File firmware, InstallCameraFirmwareListener listener) throws InterruptedException {
    synchronized (stateLock) {
      // Loops so that a wakeup which leaves connected false, such as the notify from a lost
      // connection, sends the thread back to waiting.
      while (!connected) {
        stateLock.wait();
      }
    }

    String currentVersion = null;
    try {
      currentVersion = connectedCamera != null && connectedCamera.deviceInfo != null ?
          connectedCamera.deviceInfo.swVersion : null;
      // A version reported as the literal text "null" is treated like a missing version.
      if (currentVersion == null || currentVersion.equalsIgnoreCase("null")) {
        SystemUtil.postToMain(listener::onInstallFailed);
        firmwareInstalling = false;
        return;
      }
      // For a file named cam-2.4.1.sw, versionIndex is the last hyphen and extensionIndex the
      // start of ".sw", so the extracted version is 2.4.1. An empty version, or a hyphen after
      // ".sw", makes the extraction throw, and the catch turns that into onInstallFailed.
      int extensionIndex = firmware.getName().lastIndexOf(".sw");
      int versionIndex = firmware.getName().lastIndexOf("-");
      if (extensionIndex == -1 || versionIndex == -1) {
        SystemUtil.postToMain(listener::onInvalidFirmwareFile);
        firmwareInstalling = false;
        return;
      }
      String firmwareVersion = firmware.getName().substring(versionIndex + 1, extensionIndex);
      // Versions whose first characters differ, such as 2.4.1 against 3.0.0, mark the file as
      // invalid for this camera.
      if (firmwareVersion.charAt(0) != currentVersion.charAt(0)) {
        SystemUtil.postToMain(listener::onInvalidFirmwareFile);
        firmwareInstalling = false;
        return;
      }
      if (firmwareVersion.equalsIgnoreCase(currentVersion)) {
        SystemUtil.postToMain(listener::onAlreadyInstalled);
        firmwareInstalling = false;
        return;
      }

      // A status of 0 starts the progress countdown; any other value fails the install.
      int status = cameraController.flashFirmware(firmware);
      if (status == 0) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Schedules 31 progress updates on the main looper, 4 seconds apart, each carrying the
        // seconds left. For example, i = 5 posts 100 at 20,000 ms, and i = 30 posts 0 at 120,000
        // ms, the moment success is also scheduled. Each runnable then goes through postToMain
        // before the listener sees it.
        for (int i = 0; i <= 30; i++) {
          int delay = i << 2;
          int status2 = 120 - delay;
          handler.postDelayed(() -> postInstallProgress(listener, status2), delay * 1000);
        }
        handler.postDelayed(() -> postInstallSuccess(listener), 120000);
      } else {
        SystemUtil.postToMain(listener::onInstallFailed);
      }
    } catch (Exception e) {
      e.printStackTrace();
      SystemUtil.postToMain(listener::onInstallFailed);
    }
    // Also reset after a successful flash while the countdown is still pending, so a new install
    // can start during it.
    firmwareInstalling = false;
  }

  private static void postInstallProgress(InstallCameraFirmwareListener listener, int status) {
    SystemUtil.postToMain(() -> reportInstallProgress(listener, status));
  }

  private static void reportInstallProgress(InstallCameraFirmwareListener listener, int status) {
    listener.onInstallProgress(status);
  }

  private static void postInstallSuccess(InstallCameraFirmwareListener listener) {
    SystemUtil.postToMain(listener::onInstallSuccess);
  }

  static void fetchCameraFirmware(@NonNull Context context,
                                  CameraFirmware cameraFirmware,
                                  FetchCameraFirmwareListener listener) {
    SystemUtil.requireNonNull(context, "context cannot be null");
    // Only the application context is used from here on, so the download callbacks hold no
    // reference to the caller's context.
    context = context.getApplicationContext();
    if (!NetworkMonitor.isNetworkAllowed(context)) {
      EventReporter.reportEvent(-7010);
      SystemUtil.postToMain(() -> notifyFirmwareUnavailable(listener));
    } else {
      String firmwarePath = SystemUtil.getFirmwareDir(context).getAbsolutePath()
          + File.separator + cameraFirmware.getFileName();
      File firmware = new File(firmwarePath);
      // A file with the expected name in the firmware directory counts as already downloaded, and
      // no download starts.
      if (firmware.exists()) {
        SystemUtil.postToMain(() -> notifyFetchAlreadyDownloaded(listener, cameraFirmware));
      } else {
        SensorFusion.downloadFileAsync(context, cameraFirmware.getUrl(), firmware,
            new DownloadListener() {
              @Override
              public final void onProgressChanged(int progress) {
                // Each download callback is forwarded to the listener on the main thread.
                SystemUtil.postToMain(() -> reportProgress(listener, progress, cameraFirmware));
              }

              private static void reportProgress(FetchCameraFirmwareListener listener, int progress,
                                                 CameraFirmware cameraFirmware) {
                listener.onProgressDownloadingCameraFirmware(progress, cameraFirmware);
              }

              @Override
              public final void onDownloadComplete() {
                SystemUtil.postToMain(() -> notifyDownloadComplete(listener, cameraFirmware));
              }

              private static void notifyDownloadComplete(FetchCameraFirmwareListener listener,
                                                         CameraFirmware cameraFirmware) {
                listener.onCameraFirmwareDownloadComplete(cameraFirmware);
              }

              @Override
              public final void onDownloadFailed() {
                SystemUtil.postToMain(() -> notifyDownloadFailed(listener));
              }

              private static void notifyDownloadFailed(FetchCameraFirmwareListener listener) {
                // Failures report -1, the same code as a disallowed network.
                listener.unableToGetOrDownload(-1);
              }
            });
      }

    }

  }

  private static void notifyFirmwareUnavailable(FetchCameraFirmwareListener listener) {
    listener.unableToGetOrDownload(-1);
  }

  private static void notifyFetchAlreadyDownloaded(FetchCameraFirmwareListener listener,
                                                   CameraFirmware cameraFirmware) {
    listener.onLatestVersionAlreadyDownloaded(cameraFirmware);
  }

  static final class Preloader {}

}
