/*
 * Downloads custom audio alert files for the configured language packs and keeps the local alert
 * table in step with the server. startProcessing decides whether a full refresh is due and posts
 * the work to a private handler thread, which loads the pending packs and sends one request per
 * pack. Each response is handled back on that thread: new or changed files download into a
 * temporary folder and are recorded, and once every listed file has a row the folder is renamed
 * into place. Finished or failed packs leave the shared pendingPacks list, and when it empties the
 * sync time is stored and the service stops.
 */
package dalladex.lib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioAlertDownloadService implements ProcessingService {
  private final Context context;
  private final LanguagePackDao languagePackDao;
  private final AudioAlertDao audioAlertDao;
  private final DataAccessObject failedRequestDao;
  private final HandlerThread handlerThread;
  private final Handler handler;
  /**
   * Set once by stopProcessing; the sync loop and the request callbacks check it so that work
   * arriving after shutdown is dropped.
   */
  private boolean stopped;
  private ProcessListener listener;
  /**
   * Packs still waiting for an answer; loadLanguagePacks replaces the list and the response
   * handlers, posted to the handler thread, remove entries.
   */
  private List<LanguagePack> pendingPacks = new ArrayList<>();
  /**
   * Built with the same number that getID returns.
   */
  static final StreamParamCalculator logger = new StreamParamCalculator(785643, AudioAlertDownloadService.class);

  /**
   * The handler thread starts right away, so each instance owns a running thread until
   * stopProcessing quits its looper.
   */
  public AudioAlertDownloadService(Context context) {
    this.context = context;
    this.languagePackDao = AppDatabase.getLanguagePackDao(this.context);
    this.audioAlertDao = AppDatabase.getAudioAlertDao(this.context);
    this.failedRequestDao = AppDatabase.getDataAccessObject(this.context);
    this.handlerThread = LmThreadFactory.getInstance().createHandlerThread(getServiceName());
    this.handlerThread.start();
    this.handler = new Handler(this.handlerThread.getLooper());
  }

  /**
   * Besides answering, this ensures a language pack row exists for the asset and driver language
   * codes, only refreshing the requested timestamp of an existing row. It returns false without a
   * usable file connection; otherwise true if any pack is due now, or if more than one day
   * (86,400,000 ms) has passed since the last recorded sync.
   */
  public static boolean hasPendingWork(Context context) {
    String assetCode = PrefsStore.getAssetLanguageCode(context);
    String driverCode = PrefsStore.getDriverLanguageCode(context);
    if (assetCode != null) {
      if (AppDatabase.getLanguagePackDao(context).getLanguagePack(assetCode) == null) {
        LanguagePack languagePack = new LanguagePack(assetCode);
        AppDatabase.getLanguagePackDao(context).insertLanguagePack(languagePack);

      } else AppDatabase.getLanguagePackDao(context)
          .updateRequestedTimestamp(assetCode, SystemUtil.getAdjustedTime());
    }
    if (driverCode != null) {
      if (AppDatabase.getLanguagePackDao(context).getLanguagePack(driverCode) == null) {
        LanguagePack languagePack = new LanguagePack(driverCode);
        AppDatabase.getLanguagePackDao(context).insertLanguagePack(languagePack);
      } else {
        AppDatabase.getLanguagePackDao(context)
            .updateRequestedTimestamp(driverCode, SystemUtil.getAdjustedTime());
      }
    }
    // Checked after the row updates, so the packs are registered even when the device cannot
    // transfer files.
    if (!SdkInstance.getConnectivityInfo().canFileTx(context)) return false;

    int numberOfPacksToDownload = AppDatabase.getLanguagePackDao(context)
        .countPendingDownloads(SystemUtil.getAdjustedTime());
    if (numberOfPacksToDownload > 0) {
      AppLogger.getInstance(context).logDebug("AudioAlertDownloadService", "hasPendingWork",
          "Checking to start audio file download, Packs to download now :" +
              numberOfPacksToDownload);
      return true;
    } else {
      long timeSinceLastSync = SystemUtil.getAdjustedTime() -
          PrefsStore.getAudioAlertSyncTimestamp(context);
      // For example, a last sync 90,000,000 ms ago exceeds 86,400,000 and returns true, while one
      // 3,600,000 ms ago returns false.
      if (timeSinceLastSync > TimeUnit.DAYS.toMillis(1)) {
        AppLogger.getInstance(context).logDebug("AudioAlertDownloadService", "hasPendingWork",
            "Checking to start audio file download, Time since last sync :" + timeSinceLastSync +
                "ms");
        return true;
      } else {
        return false;
      }
    }
  }

  @Override
  public String getServiceName() {
    return this.getClass().getSimpleName();
  }

  /**
   * Children are deleted before their folder, since a directory must be empty to be removed; a
   * null listFiles result just skips to the delete attempt.
   */
  private static void deleteRecursively(File file) {
    if (file.isDirectory()) {
      File[] files = file.listFiles();
      if (files != null) {
        for (File child : files) {
          deleteRecursively(child);
        }
      }
    }
    if (file.exists()) {
      file.delete();
    }
  }

  /**
   * Sends one request per pack for its language code, each with its own listener; once stopped,
   * the remaining packs are not requested but stay in pendingPacks.
   */
  private void syncLanguagePacks(List<LanguagePack> languagePacks) {
    AppLogger.getInstance(context).logToFile("AudioAlertDownloadService",
        "handlerSyncLanguagePacks", "Language packs to be synced : " + pendingPacks.size());
    for (LanguagePack pack : languagePacks) {
      AppLogger.getInstance(context).logToFile("AudioAlertDownloadService",
          "handlerSyncLanguagePacks", "Downloading mp3 for language pack : " + pack.languageCode);
      if (!stopped) {
        String url = SensorFusion.getApiBaseUrl(context) + "resources/audio-alerts/" +
            pack.languageCode;
        LanguagePackFetchListener listener = new LanguagePackFetchListener(pack);
        SensorFusion.sendRequestWithFlag(context, url, listener, true);
      }
    }
  }

  /**
   * Called after each pack finishes; only when none remain is the sync time stored, the value
   * hasPendingWork and startProcessing compare against one day.
   */
  final void stopIfIdle() {
    if (pendingPacks.isEmpty()) {
      PrefsStore.setAudioAlertSyncTimestamp(context, SystemUtil.getAdjustedTime());
      stopProcessing();
    }
  }

  /**
   * The stopped flag makes repeated calls do nothing, so the listener hears processStopped at most
   * once.
   */
  @Override
  public void stopProcessing() {
    if (!stopped) {
      stopped = true;
      handlerThread.getLooper().quitSafely();
      handlerThread.quitSafely();
      if (listener != null) {
        listener.processStopped(context, getServiceName());
      }
    }
  }

  /**
   * The listener is stored and told of the start only when one is given; the one-day check is
   * computed here and everything else runs on the handler thread, keeping database and network
   * work off the caller's thread.
   */
  @Override
  public synchronized void startProcessing(Context context, Bundle extras,
      ProcessListener listener) {
    if (listener != null) {
      this.listener = listener;
      this.listener.processStarted(this.context, getServiceName());
    }
    boolean isAudioSyncOutDated = SystemUtil.getAdjustedTime() -
        PrefsStore.getAudioAlertSyncTimestamp(this.context) > TimeUnit.DAYS.toMillis(1);
    handler.post(() -> loadLanguagePacks(isAudioSyncOutDated));
  }

  /**
   * Downloads audio files for the provided language pack.
   */
  final class LanguagePackFetchListener extends NetworkTimeoutOperation {
    /**
     * The pack this listener answers for, used for its language code, stored timestamp and removal
     * from pendingPacks.
     */
    private final LanguagePack pack;

    public LanguagePackFetchListener(LanguagePack languagePack) {
      this.pack = languagePack;
    }

    @Override
    final void onSuccess(int requestID, String response) {
      // The failed-request record is cleared before the stopped check, so even a late success
      // resets the retry state for this pack.
      failedRequestDao.deleteFailedRequest(getLanguagePackRequestKey(pack.languageCode));
      if (stopped) return;
      // Parsing, database and file work is moved onto the handler thread.
      handler.post(() -> handleResponse(response));
    }

    private void handleResponse(@Nullable String response) {
      AppLogger.getInstance(context).logToFile("NetworkOperation", "LanguagePackFetchListener",
          "Download Success : " + (response != null));
      if (response != null) {
        try {
          JSONObject object = new JSONObject(response);
          // optString returns an empty string when lastUpdatedAt is absent, which skips all
          // processing while the pack is still removed below.
          String lastModifiedString = object.optString("lastUpdatedAt");
          if (!SystemUtil.isNullOrEmpty(lastModifiedString)) {
            long lastModifiedTimestamp = TimeFormats.parseIsoTime(lastModifiedString);
            AppLogger.getInstance(context).logToFile("NetworkOperation",
                "LanguagePackFetchListener",
                "lastModifiedTimestamp: " + lastModifiedTimestamp +
                    " , audioFilesModifiedTimestamp: " + pack.audioFilesModifiedTimestamp);
            // Only a server time newer than the stored one triggers work; for example 1,700
            // against a stored 1,600 proceeds, while equal values skip straight to removing the
            // pack.
            if (lastModifiedTimestamp > pack.audioFilesModifiedTimestamp) {
              AppLogger.getInstance(context).logToFile("NetworkOperation",
                  "LanguagePackFetchListener",
                  "checking to download Audio files");
              JSONObject audioObject = object.optJSONObject("audio");
              if (audioObject != null) {
                // The pack is marked as not downloaded while this pass runs.
                if (pack.audioFilesDownloaded) {
                  languagePackDao.resetAudioDownloaded(pack.languageCode);
                }
                // Copying files to temp
                if (SystemUtil.audioAlertExists(context, pack.languageCode)) {
                  // Moving the current language folder to the temp location keeps unchanged files
                  // in the set that is renamed back once every file id has a row.
                  File audioFolder =
                      new File(SystemUtil.getAudioAlertPath(context, pack.languageCode));
                  File tempFolder =
                      new File(SystemUtil.getTempAudioDir(context, pack.languageCode));
                  audioFolder.renameTo(tempFolder);

                }
                Iterator<String> keys = audioObject.keys();
                ArrayList<String> fileIds = new ArrayList<>();
                //audio key iteration
                while (keys.hasNext()) {
                  String fileId = keys.next();
                  AppLogger.getInstance(context).logToFile("AudioAlertDownloadService",
                      "downloadAudioFiles", "Downloading for : " + fileId);
                  fileIds.add(fileId);
                  JSONObject object1 = audioObject.getJSONObject(fileId);
                  // Each file id is compared with its stored row: no row means download, an empty
                  // url means the cloud file was withdrawn, and a different URL path means the
                  // file changed.
                  final CustomAudioAlert storedAlert = audioAlertDao.getAlert(pack.languageCode,
                      fileId);
                  if (storedAlert == null) {
                    downloadAudioFile(pack.languageCode, fileId, object1);
                  } else {
                    // optString gives an empty string both when url is missing and when it is
                    // empty.
                    String cloudFileURL = object1.optString("url");
                    if (cloudFileURL.isEmpty()) {
                      // No cloud file any more: clear the stored paths and delete the local file
                      if (storedAlert.cloudFileName != null) {
                        // Only an alert that still has a cloud name is cleared, so repeating the
                        // same response does not delete the file again.
                        audioAlertDao.updatePaths(pack.languageCode, fileId);
                        deleteAudioFile(storedAlert);
                      }
                    } else {
                      String fileName = getUrlPath(cloudFileURL);
                      AppLogger.getInstance(context).logToFile("AudioAlertDownloadService",
                          "downloadAudioFiles",
                          "stored filename : " + storedAlert.cloudFileName + ", cloud filename: " +
                              fileName);
                      // Only the URL path is compared, so a change in host or query string alone
                      // does not cause a new download.
                      if (!fileName.equals(storedAlert.cloudFileName)) {
                        deleteAudioFile(storedAlert);
                        // The row goes before the new download starts, so the file id has no
                        // stored row until its download completes and inserts one.
                        audioAlertDao.delete(storedAlert);
                        downloadAudioFile(pack.languageCode, fileId, object1);
                      }
                    }
                  }
                }
                // Every file id in the response must have a row; rows cleared by updatePaths still
                // count, but downloads run asynchronously, so ids whose completion has not yet
                // inserted a row make this check fail and the stored modified timestamp stays as
                // it was.
                final List<String> storedList = audioAlertDao.getFileIds(pack.languageCode);
                if (storedList.containsAll(fileIds)) {
                  File audioFolder =
                      new File(SystemUtil.getTempAudioDir(context, pack.languageCode));
                  File tempFolder = new File(SystemUtil.getAudioAlertPath(context, pack.languageCode));
                  // The temp folder is renamed to the language folder, and only then is the server
                  // time stored, so a later response with the same time is skipped.
                  audioFolder.renameTo(tempFolder);
                  languagePackDao.updateModifiedTimestamp(pack.languageCode,
                      lastModifiedTimestamp);
                  AppLogger.getInstance(context).logToFile("AudioAlertDownloadService",
                      "downloadAudioFiles",
                      "Audio alert download COMPLETE : " + pack.languageCode + ", temp Folder: " +
                          audioFolder.getAbsolutePath() + ", language folder: " +
                          tempFolder.getAbsolutePath());
                } else {
                  AppLogger.getInstance(context).logToFile("AudioAlertDownloadService",
                      "downloadAudioFiles",
                      "Audio alert download failed for : " + pack.languageCode);
                }
              }

            }
          }
        } catch (JSONException | ParseException e) {
          // A parse failure is logged and the pack is still removed from pendingPacks below.
          e.printStackTrace();
          AppLogger.logErrorLine("Language pack sync failed with " + e.getMessage());
          AppLogger.getInstance(context).logToFile("NetworkOperation",
              "LanguagePackFetchListener",
              "Exception while parsing response!!! : ");
        }
      }
      // Reached for null, unparsable and processed responses alike, so each answered pack is
      // counted off before stopIfIdle checks for an empty list.
      pendingPacks.remove(pack);
      stopIfIdle();
    }

    @Override
    final void onFailure(int requestID, String response) {
      // Unlike onSuccess, nothing at all is recorded once the service has stopped.
      if (stopped) return;
      handler.post(() -> handleFailure(requestID, response));
    }

    private void handleFailure(int requestID, String response) {
      // The failure is recorded or updated under the pack's key first, so the drop check below
      // sees the latest state of that record.
      addOrUpdateFailedRequest(getLanguagePackRequestKey(pack.languageCode), requestID, context);
      checkForDroppedRequest(pack.languageCode);
      AppLogger.getInstance(context).logErrorToFile("AudioAlertDownloadService",
          "LanguagePackFetchListener", "Language pack sync FAILED!!! : " +
              "Language code: " + pack + "," + "Status: " + requestID + "," + "Response: " + response);
      pendingPacks.remove(pack);
      stopIfIdle();
    }
  }

  /**
   * Removes all local data of a language pack whose download request has been dropped.
   */
  private void checkForDroppedRequest(String languageCode) {
    FailedHTTPRequest request =
        failedRequestDao.findFailedRequest(getLanguagePackRequestKey(languageCode));
    // Only a record flagged with dropRequest triggers cleanup; removing the failed request, the
    // pack row and all its alert rows lets hasPendingWork insert a new pack row if the language is
    // still configured.
    if (request != null && request.dropRequest) {
      File audioFolder = new File(SystemUtil.getAudioAlertPath(context, languageCode));
      if (audioFolder.exists()) {
        deleteRecursively(audioFolder);
      }
      File tempFolder = new File(SystemUtil.getTempAudioDir(context, languageCode));
      if (tempFolder.exists()) {
        deleteRecursively(tempFolder);
      }
      failedRequestDao.deleteFailedRequest(request.requestId);
      languagePackDao.deleteLanguagePack(languageCode);
      audioAlertDao.deleteByLanguage(languageCode);
      AppLogger.getInstance(context).logDebug("AudioAlertDownloadService", "checkForDroppedRequest",
          "Language pack download dropped after multiple attempts :" + languageCode);
    }
  }

  /**
   * Deletes the file at the path SystemUtil.toTempName derives from the stored local path and
   * language code, matching handleResponse moving the language folder to temp first; a null path
   * or a missing file is ignored.
   */
  private static void deleteAudioFile(@NonNull CustomAudioAlert alert) {
    String code = alert.languageCode;
    String oldPath = SystemUtil.toTempName(alert.localFilePath, code);
    if (oldPath != null) {
      File file = new File(oldPath);
      if (file.exists()) {
        file.delete();
      }
    }
  }

  /**
   * Starts an asynchronous download into the temp folder and returns at once; only on completion
   * is a row inserted, pointing at the path from getAudioFilePath rather than the temp file. A
   * missing url throws JSONException, which handleResponse catches.
   */
  @WorkerThread
  private void downloadAudioFile(@NonNull String languageCode, @NonNull String fileId,
      @NonNull JSONObject object) throws JSONException {
    String folderPath = SystemUtil.getTempAudioDir(context, languageCode);
    String filePath = SystemUtil.buildAudioPath(folderPath, fileId);
    File file = new File(filePath);
    String url = object.getString("url");
    AppLogger.getInstance(context).logToFile("AudioAlertDownloadService", "downloadAudioFile",
        "Download STARTED for fileId : " + fileId + ", languageCode: " + languageCode +
            ", downloaded to: " + file.getAbsolutePath() + ", fileName: " +
            getUrlPath(url));
    // step - 2 download file
    SensorFusion.downloadFile(context, url, file, new DownloadListener() {
      @Override
      public void onDownloadComplete() {
        AppLogger.getInstance(context).logToFile("AudioAlertDownloadService",
            "downloadAudioFile",
            "Download COMPLETED for fileId : " + fileId + ", languageCode: "
                + languageCode + ", downloaded to: " + file.getAbsolutePath());
        String completePath = SystemUtil.getAudioFilePath(context, languageCode, fileId);
        String description = object.optString("description");
        String id = object.optString("url");
        // An empty url gives a null cloud name, the same state updatePaths leaves behind.
        String fileName = id.isEmpty() ? null : getUrlPath(id);
        CustomAudioAlert audioAlert = new CustomAudioAlert(fileId, languageCode, description,
            fileName, completePath);
        audioAlertDao.insert(audioAlert);
      }

      @Override
      public void onProgressChanged(int i) {
        // do nothing
      }

      @Override
      public void onDownloadFailed() {
        AppLogger.getInstance(context).logErrorToFile("AudioAlertDownloadService",
            "downloadAudioFile", "Download FAILED for fileId : " + fileId + ", languageCode: "
                + languageCode + ", being downloaded to: " + file.getAbsolutePath());
      }
    });
  }

  /**
   * Returns only the path part, so a URL with path /alerts/beep.mp3 plus a query string yields
   * /alerts/beep.mp3; a malformed URL yields an empty string.
   */
  private static String getUrlPath(String urlString) {
    String path = "";
    try {
      URL url = new URL(urlString);
      path = url.getPath();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    return path;
  }

  /**
   * The key failed requests for a pack are stored under; for code en it gives language_pack_en.
   */
  private static String getLanguagePackRequestKey(@NonNull String language) {
    return "language_pack_" + language;
  }

  /**
   * Runs on the handler thread: with a refresh due it loads the retryable packs, otherwise only
   * the pending ones, and it stops at once when there is nothing to sync.
   */
  private void loadLanguagePacks(boolean refreshRequired) {
    if (refreshRequired) {
      pendingPacks = languagePackDao.getRetryablePacks(SystemUtil.getAdjustedTime());
    } else {
      pendingPacks = languagePackDao.getPendingLanguagePacks(SystemUtil.getAdjustedTime());
    }
    AppLogger.getInstance(context).logToFile("AudioAlertDownloadService", "startProcessing"
        , "refreshRequired: " + refreshRequired + ", Language pack to sync: " +
            pendingPacks.size());
    if (pendingPacks == null || pendingPacks.isEmpty()) {
      AppLogger.getInstance(context).logToFile("AudioAlertDownloadService", "startProcessing",
          "Stopping Language pack sync");
      stopProcessing();
      return;
    }
    syncLanguagePacks(pendingPacks);
  }

  @Override
  public int getID() {
    // Same number as the one passed to the logger above.
    return 785643;
  }
}
