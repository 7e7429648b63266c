/*
 * Uploads pending files in batches. startProcessing posts three steps to a private worker
 * HandlerThread: take a static one-permit semaphore, migrate old video data, then
 * fetchLinksAndUpload. That method requests signed URLs for the files due now and queues one
 * uploadFile per linked file on a thread pool. Upload and link callbacks post their results back
 * to the worker handler, so inFlightFiles and failureCounts are touched only on that thread. Each
 * result ends in stopIfDone, which fetches the next batch until nothing is due, connectivity is
 * lost or a failure count passes 5. stopProcessing then releases the permit, quits the worker
 * thread and shuts the pool down.
 */
package dalladex.lib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.core.util.BufferRecyclers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileUploadService implements ProcessingService {
	public static final String TAG = "FileUploadService";
	static final StreamParamCalculator logger = new StreamParamCalculator(981739, FileUploadService.class);
	/**
	 * Runs uploadFile calls; their outcomes are handed back to the worker handler.
	 */
	@NonNull
	final ThreadPoolExecutor uploadExecutor;
	@NonNull
	private final HandlerThread workerThread;
	Context context;
	/**
	 * Handler of the worker thread. Responses may be delivered on another thread ( e.g. the main thread ),
	 * so all subsequent operations on the file state are posted to this handler.
	 */
	Handler handler;
	LMFileDAO fileDao;
	/**
	 * Failure counts keyed by file name plus the shared key "linkGenerationError"; kept in memory
	 * for this instance only and read by hasHighFailCount.
	 */
	HashMap<String, Integer> failureCounts;
	/**
	 * Files queued for upload whose result has not yet been handled; stopIfDone waits until this
	 * list is empty.
	 */
	List<LMFileInfo> inFlightFiles;
	private DataAccessObject dao;
	private NetworkMonitor.NetworkState connectionInfo;
	/**
	 * Static with one permit, so only one instance processes at a time. A second instance's worker
	 * thread blocks in acquireProcessPermit until the first instance calls stopProcessing.
	 */
	private static final Semaphore processSemaphore = new Semaphore(1);
	private volatile boolean stopped = false;
	private ProcessListener processCallbacks;

	public FileUploadService(Context context) {
		this.context = context.getApplicationContext();
		dao = AppDatabase.getDataAccessObject(this.context);
		fileDao = AppDatabase.getLMFileDao(this.context);

		failureCounts = new HashMap<>();
		inFlightFiles = new ArrayList<>();


		// Core and maximum sizes are equal and the queue is unbounded, so extra uploads wait in
		// the queue rather than adding threads.
		int threadPoolSize = 4;
		if (PrefsStore.isLowTransferSpeeds(this.context)) {
			threadPoolSize = 1;
		}

		uploadExecutor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 20L, TimeUnit.SECONDS,
												new LinkedBlockingQueue<Runnable>()) {
			@Override
			protected final void afterExecute(Runnable r, Throwable t) {
				super.afterExecute(r, t);
				// An exception that escapes an upload task is rethrown wrapped, so it reaches the
				// thread's uncaught-exception handling instead of being dropped.
				if (t != null) {
					throw new RuntimeException(t);
				}
			}
		};
		// Idle threads, core ones included, end after 20 seconds without work.
		uploadExecutor.allowCoreThreadTimeOut( true );
		uploadExecutor.setThreadFactory(LmThreadFactory.getInstance());

		workerThread = LmThreadFactory.getInstance().createHandlerThread(getServiceName());
		workerThread.start();
		handler = new Handler(workerThread.getLooper());

		// The network state is captured once here and written with every status update this
		// instance makes.
		if (connectionInfo == null) {
			connectionInfo = new NetworkMonitor.NetworkState();
			NetworkMonitor.updateNetworkState(this.context, connectionInfo);
		}
	}

	/**
	 * Returns true only when at least one file is due now and file transfer is currently allowed;
	 * the debug line is logged only in that case.
	 */
	public static boolean hasPendingWork(Context context) {
		boolean connectionAvailable = SdkInstance.getConnectivityInfo().canFileTx(context);
		LMFileDAO fileDao = AppDatabase.getLMFileDao(context);
		long time = SystemUtil.getAdjustedTime();
		int pendingFileCount = fileDao.countUploadableFiles(time);
		if (pendingFileCount > 0 && connectionAvailable) {
			AppLogger.getInstance(context).logDebug(TAG, "start", "Checking to start file upload, " +
				"Files to upload now:" + pendingFileCount + ", Network available for file upload:" + connectionAvailable);
			return true;
		}
		return false;
	}

	/**
	 * Runs on the worker thread. When nothing is due, stopIfDone rechecks and ends processing.
	 */
	void fetchLinksAndUpload() {
		List<LMFileInfo> pendingFiles = fileDao.getUploadableFiles(SystemUtil.getAdjustedTime());
		if (pendingFiles.size() == 0) {
			stopIfDone();
			return;
		}
		AppLogger.getInstance(context).logToFile(TAG, "fetchS3Links", "Fetching links for:" + pendingFiles.size());

		RecordedDetails.requestSignedUrls(new ResponseHandler(pendingFiles, context) {
			private FileUploadService service = FileUploadService.this;
			private List requestedFiles = pendingFiles;

			@Override
			final void onLinksGenerated(final Map<String, String> linksMap) {
				// The callback may arrive on another thread, so the handling moves to the worker
				// thread, which owns inFlightFiles.
				service.handler.post(() -> onLinksReady(requestedFiles, linksMap));
			}

			@Override
			final void onFailure(int httpStatus, String message) {
				super.onFailure(httpStatus, message);
				AppLogger.getInstance(service.context).logToFile(TAG, "fetchS3Links:onFailure", "status:" + httpStatus + ", response:" +
					SystemUtil.truncate(message));
				// The two posts run in order, so files are checked for drop before the error is
				// counted and stopIfDone runs.
				service.handler.post(() -> markPendingFailed(requestedFiles));
				service.handler.post(() -> recordLinkError());
			}

			private void markPendingFailed(List pendingFiles) {
				for (Object o : pendingFiles) {
					LMFileInfo fileInfo = (LMFileInfo) o;
					service.checkForDroppedRequest(fileInfo.fileName);
				}
			}

			private void onLinksReady(List pendingFiles, Map<String, String> linksMap) {
				for (Object o : pendingFiles) {
					LMFileInfo fileInfo = (LMFileInfo) o;
					String fileName = fileInfo.fileName;
					String link = linksMap.get(fileName);
					// files without a generated link are skipped
					if (link != null) {
						service.inFlightFiles.add(fileInfo);
						service.uploadExecutor.execute(() -> service.uploadFile(fileInfo, link));
					}
				}
				// No link was returned for any file, so nothing was queued; count it as a link
				// failure so stopIfDone still runs.
				if (service.inFlightFiles.isEmpty()) {
					recordLinkError();
				}
			}

			// Record the link generation failure in the fail counts
			private void recordLinkError() {
				// Link failures share the map with file names, so a sixth link failure makes
				// hasHighFailCount stop processing, just as a sixth failure of one file would.
				Integer failCount = service.failureCounts.get("linkGenerationError");
				if (failCount == null) failCount = 0;
				service.failureCounts.put("linkGenerationError", failCount + 1);//record fail count

				service.stopIfDone();
			}
		});
	}

	/**
	 * Acts only when a failed-request record exists with dropRequest set: the file is marked
	 * dropped and the record deleted.
	 */
	final void checkForDroppedRequest(String fileName) {
		FailedHTTPRequest request = dao.findFailedRequest(fileName);
		if (request != null && request.dropRequest) {
			fileDao.markDropped(fileName);
			dao.deleteFailedRequest(request.requestId);
			AppLogger.getInstance(context).logDebug(TAG, "checkForDroppedRequest",
				"File upload dropped after multiple attempts " + "filename:" + fileName);
		}
	}

	/**
	 * Runs on the worker thread. The full length counts as both the size considered and the bytes
	 * uploaded. The file is removed from inFlightFiles before stopIfDone so the count can reach
	 * zero.
	 */
	final void markUploaded(LMFileInfo fileInfo, long uploadLength, long duration) {
		dao.deleteFailedRequest(fileInfo.fileName);// clear failed reason, if any
		inFlightFiles.remove(fileInfo);
		updateUploadStats(fileInfo, uploadLength, uploadLength, duration);

		fileDao.updateUploadStatus(fileInfo.fileName,
			"UPLOADED", null, null, fileInfo.attemptCount, connectionInfo.networkType,
			connectionInfo.subtype, connectionInfo.signalLevel);
		AdasEngine.broadcastUploadComplete(context, fileInfo, 1);
		DataSyncStatusManager.onSyncSuccess(context);
		EventReporter.reportEvent(new Callback.FileUploadedEvent(fileInfo.fileName, (int) uploadLength));

		stopIfDone();
	}

	/**
	 * Counts the failure, drops the file if its failed-request record says so, and updates
	 * statistics. It then maps the failure to a reason code: missing file, status 0 (no
	 * connection, refined by network type), or any other status (rejected).
	 */
	final void onUploadFailed(LMFileInfo fileInfo, long uploadConsidered, final long uploadedBytes, long duration,
		int httpStatus, String message, boolean fileNotFound) {
		//record fail count
		Integer failCount = failureCounts.get(fileInfo.fileName);
		if (failCount == null) failCount = 0;
		failureCounts.put(fileInfo.fileName, failCount + 1);//record fail count

		checkForDroppedRequest(fileInfo.fileName);
		inFlightFiles.remove(fileInfo);
		// update stats
		updateUploadStats(fileInfo, uploadConsidered, uploadedBytes, duration);
		// Log error

		String statusReason = null;
		String statusReasonCode = null;
		StringBuilder msg = new StringBuilder();
		msg.append("upload failed with status:").append(httpStatus).append(" and message:").append(message);
		if (fileNotFound) {

			statusReasonCode = "DATA_UNAVAILABLE";
			statusReason = "File not found";
		} else if (httpStatus == 0 /*unknown host or unable to establish connection*/) {
			statusReasonCode = "UPLOAD_FAILED_UNABLE_TO_ESTABLISH_CONNECTION";
			statusReason = "Network not available";

			msg.append("Connection info").append(connectionInfo.connected).append(connectionInfo.networkType).append(connectionInfo.signalLevel);
			// The reason is refined only when the device reports a connection with signal level 1
			// or lower; other network types keep "Network not available".
			if (connectionInfo.connected && connectionInfo.networkType != null && connectionInfo.signalLevel <= 1) {
				switch (connectionInfo.networkType.toUpperCase()) {
					case "MOBILE":
						statusReasonCode = "UPLOAD_FAILED_LOW_SIGNAL";
						statusReason = "Upload failed due to low signal";
						break;
					case "WIFI":
						String ssid = NetworkMonitor.getWifiSsid(context);
						if (ssid != null) {
							ssid = ssid.replace("\"", "");
							String regex = PrefsStore.getString(context, "ridecam_regex");
							// Quotes are stripped from the SSID before matching. An empty regex or
							// a non-matching SSID is reported as low bandwidth.
							if (SystemUtil.isNullOrEmpty(regex) || !ssid.matches(regex)) {
								statusReasonCode = "UPLOAD_FAILED_LOW_BANDWIDTH";// connected to an unknown ssid
								statusReason = "Upload failed due to low bandwidth";
							} else {// connected to ridecam wifi
								statusReasonCode = "CONNECTED_TO_RIDECAM";
								statusReason = "Connected to RideCam";
							}
						} else {
							statusReasonCode = "UPLOAD_FAILED_LOW_BANDWIDTH";
							statusReason = "Upload failed due to low bandwidth";
						}
						break;
				}
			}
		} else {/*Connection refused*/
			// Only the first 50 characters of the message are kept, JSON-escaped, so the reason
			// stays short and safe to embed in JSON.
			statusReason = "Connection refused with:" + httpStatus + " and message:" + new String(BufferRecyclers.getJsonStringEncoder().quoteAsString(
				message.substring(0, Math.min(50, message.length()))));// only the first 50 characters are kept
			statusReasonCode = "UPLOAD_FAILED_CONNECTION_REJECTED";
		}

		// check again if the file is marked as dropped.
		// In that case, we should mark the status as cancelled

		String uploadStatus = fileDao.getFileByName(fileInfo.fileName).dropped ? "CANCELLED" : "UPLOADING";
		fileDao.updateUploadStatus(fileInfo.fileName, uploadStatus, statusReasonCode, statusReason, fileInfo.attemptCount,
			connectionInfo.networkType, connectionInfo.subtype, connectionInfo.signalLevel);
		DataSyncStatusManager.onSyncSuccess(context);
		EventReporter.reportEvent(new Callback.FileUploadFailedEvent(fileInfo.fileName, httpStatus));
		stopIfDone();
	}

	final void stopIfDone() {
		// While any upload is outstanding this returns at once, so only the last result of a batch
		// decides whether to continue.
		if (inFlightFiles.size() != 0) return;

		LMService.startComponent(context, PostUploadStatisticsService.class, false);

		// recheck again, if we should still be working
		int numPendingFiles = fileDao.countUploadableFiles(SystemUtil.getAdjustedTime());
		boolean highFailCount = hasHighFailCount();
		AppLogger.getInstance(context).logToFile(TAG, "stopIfDone", ", Number of files to upload now:" + numPendingFiles +
			", High fail count:" + highFailCount);

		// Stopping needs just one of three conditions: no file transfer, nothing due, or a high
		// fail count. Otherwise the next batch is fetched, which makes this a loop over batches.
		if (!SdkInstance.getConnectivityInfo().canFileTx(context) || numPendingFiles <= 0 || highFailCount) {
			stopProcessing();
		} else {
			fetchLinksAndUpload();
		}
	}

	private boolean hasHighFailCount() {
		Iterator<String> iter = failureCounts.keySet().iterator();
		while (iter.hasNext()) {
			String filename = iter.next();
			Integer failCount = failureCounts.get(filename);
			// The threshold is strict: a key stops processing at its sixth failure, not its fifth.
			if (failCount != null && failCount > 5) return true;
		}
		return false;
	}

	/**
	 * The running totals add this attempt's bytes and duration onto the values fileInfo held when
	 * it was loaded.
	 */
	private void updateUploadStats(LMFileInfo fileInfo, long uploadLength, long uploadedBytes, long duration) {
		fileDao.updateUploadSizeAndDuration(fileInfo.fileName,/*last trial duration in millis*/
			uploadLength, duration, fileInfo.totalDataUploadedSize + uploadedBytes,
			fileInfo.totalTimeTakenForUpload + duration);
	}

	@Override
	public String getServiceName() {
		return getClass().getSimpleName();
	}

	@Override
	public synchronized void startProcessing(Context context, Bundle extras, ProcessListener listener) {
		if (listener != null) {
			processCallbacks = listener;
			processCallbacks.processStarted(this.context, getServiceName());
		}
		handler.post(FileUploadService::acquireProcessPermit);
		if (handler != null) {
			AppLogger.getInstance(this.context).logToFile(TAG, "startProcessing", "Starting File upload service " + " threadPoolSize=" + uploadExecutor.getMaximumPoolSize());
			/* init services */
			handler.post(() -> initServices());
			/* fetch links and upload */
			handler.post(() -> fetchLinksAndUpload());
		} else {
			if (processCallbacks != null) {
				processCallbacks.processStopped(this.context, getServiceName());
			}
		}
	}

	/**
	 * Blocks the worker thread until the permit held by another instance is released.
	 */
	private static void acquireProcessPermit() {
		try {
			processSemaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void initServices() {
		VideoDataManager.migrateOldVideoData(context);
	}

	@Override
	public void stopProcessing() {
		stopped = true;
		// The release is posted before quitSafely, which still delivers messages already due, so
		// the permit is returned before the looper ends.
		handler.post(processSemaphore::release);
		workerThread.getLooper().quitSafely();
		workerThread.quitSafely();
		// Interrupts uploads that are still running and discards queued ones.
		uploadExecutor.shutdownNow();
		if (processCallbacks != null) {
			processCallbacks.processStopped(context, getServiceName());
		}
		NetworkMonitor.stopSignalListening(context);
	}

	@Override
	public int getID() {
		return 981739;
	}

	private void uploadFile(LMFileInfo fileInfo, String link) {
		final int fileSize = (int) new File(fileInfo.filePath).length();

		// attemptCount is raised only in memory here; the next status update writes it to the
		// database.
		fileDao.setFirstUploadAttempt(fileInfo.fileName, SystemUtil.getAdjustedTime(), "UPLOADING");
		fileInfo.attemptCount++;
		AppLogger.getInstance(context).logToFile(TAG, "uploadFile", "Uploading File:" + fileInfo.fileName);
		SensorFusion.uploadFileInfo(context, link, fileInfo, new ConnectionTimeoutHandler(context, (byte) 0) {
			private FileUploadService service = FileUploadService.this;
			private int totalSize = fileSize;
			private LMFileInfo info = fileInfo;
			private volatile long uploadedBytes = 0L;
			private long startTime = SystemUtil.getAdjustedTime();
			private volatile String failureMessage = "";

			@Override
			final void dataSent(long bytesSent) {
				// For an empty file, progress is not computed and uploadedBytes stays 0.
				if (totalSize == 0) return;
				StringBuilder msg = new StringBuilder();
				// Percent progress: 512 bytes sent of 2048 gives 25.0.
				msg.append("Upload File: ").append(this.hashCode()).append(" progress:").append((float) (100L * bytesSent) / totalSize);
				uploadedBytes = bytesSent;
			}

			@Override
			final void onFileUploaded(int httpStatus, String message) {
				AppLogger.getInstance(service.context).logDebug(TAG, "onFileUploaded", "File uploaded:" + info.fileName + ", size:" + totalSize);
				service.handler.post(() -> finishUpload(info, totalSize));
			}

			private void finishUpload(LMFileInfo info, int totalSize) {
				service.markUploaded(info, totalSize, SystemUtil.getAdjustedTime() - startTime /*duration*/);
			}

			@Override
			final void onFailure(int httpStatus, String message) {
				AppLogger.getInstance(service.context).logWarningToFile(TAG, "onFailure",
					"File upload failed:" + info.fileName + ", status:" + httpStatus + " response:" +
						SystemUtil.truncate(message) + ", Uploaded bytes:" + uploadedBytes + ", File length:" + totalSize);
				// The failed-request record is written first, so checkForDroppedRequest in
				// onUploadFailed can read its dropRequest flag.
				addOrUpdateFailedRequest(info.fileName, httpStatus, service.context);
				// broadcast the status to any active intent receivers($BroadcastReceiver)
				AdasEngine.broadcastUploadComplete(service.context, info, 2);
				// A null message is stored as empty because the posted step reads this field
				// later.
				failureMessage = message != null ? message : "";
				service.handler.post(() -> finishFailedUpload(info, totalSize, httpStatus));
			}

			private void finishFailedUpload(LMFileInfo info, int totalSize, int httpStatus) {
				service.onUploadFailed(info, totalSize, uploadedBytes, SystemUtil.getAdjustedTime() - startTime, httpStatus, failureMessage, false);

			}

			@Override
			final void onFileNotFound() {
				AdasEngine.broadcastUploadComplete(service.context, info, 3/*no file*/);
				AppLogger.getInstance(service.context).logDebug(TAG, "onFileNotFound", "File upload failed, File not found: " + info.fileName);
				service.handler.post(() -> handleFileNotFound(info));
			}

			// The file is marked dropped before onUploadFailed, so that method reads dropped and
			// records CANCELLED with reason DATA_UNAVAILABLE.
			private void handleFileNotFound(LMFileInfo info) {
				service.fileDao.markDropped(info.fileName);
				service.onUploadFailed(info, 0,/*uploadLength*/
					0,/*uploadedBytes*/
					0/*duration*/, -100/*httpStatus*/, "FileNotFound", /*fileNotFound*/ true);

			}
		});
	}
}
