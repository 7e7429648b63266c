/*
 * Uploads one diagnostic file per start request, taking the file from a path under the app's
 * external directory. A wake lock is held from onCreate until onDestroy. Each onStartCommand
 * raises uploadCount. The rejection paths and the three final upload callbacks each post
 * onUploadFinished to the main looper, which lowers the count and stops the service when it
 * reaches zero. The upload itself runs on BackgroundExecutor, so onStartCommand returns without
 * waiting for the network.
 */
package dalladex.lib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;

/*
    Separate service for uploading diagnostic logs on demand
 */
public class FileUploadOnDemandService extends Service {
    private PowerManager.WakeLock wakeLock;
    /**
     * Start requests not yet finished; changed only on the main thread, because onStartCommand
     * runs there and decrements are posted to the main looper.
     */
    private int uploadCount;
    private Context context;

    /**
     * The bundle must carry the "relativePath" and "uploadLink" string extras that onStartCommand
     * reads.
     */
    static void startUploadService(Context context, Bundle bundle) {
        Intent intent = new Intent(context, FileUploadOnDemandService.class);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        wakeLock = SystemUtil.acquireWakeLock(getApplicationContext(), "FileUploadOnDemand:UploadingData");
    }

    /*
        relativePath is relative to the external directory, uploadLink is the target of the upload
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Incremented before any check so that the scheduleStopCheck on each rejection path has a
        // matching increment to undo.
        uploadCount++;
        String relativePath = intent.getStringExtra("relativePath");
        String uploadLink = intent.getStringExtra("uploadLink");
        if (SystemUtil.isNullOrEmpty(relativePath) || SystemUtil.isNullOrEmpty(uploadLink)) {
            scheduleStopCheck();
            return START_REDELIVER_INTENT;
        }
        String externalDir = String.valueOf(SystemUtil.getExternalDir(context));
        // A relativePath such as "../x" resolves outside externalDir and is rejected by the next
        // check.
        File file = new File(externalDir + File.separator + relativePath);
        if (!isWithinDir(externalDir, file)) {
            scheduleStopCheck();
            return START_REDELIVER_INTENT;
        }
        LMFileInfo fileInfo = new LMFileInfo.Builder(context).setFile(file, "text/plain", "diagnosticLogs").build();
        // The file info is built on the main thread; only the network upload moves to the
        // background.
        BackgroundExecutor.execute(() -> upload(uploadLink, fileInfo));
        return START_REDELIVER_INTENT;
    }

    private static boolean isWithinDir(String dirPath, File file) {
        try {
            String base = new File(dirPath + File.separator).getCanonicalPath();
            // The trailing separator stops a sibling directory from passing: for base "/ext/dir",
            // the path "/ext/dir2/f" does not start with "/ext/dir/".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            // If a path cannot be canonicalized, the file counts as outside the directory and the
            // request is rejected.
            return false;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void upload(String uploadLink, LMFileInfo fileInfo) {
        SensorFusion.uploadFileInfo(context, uploadLink, fileInfo, new ConnectionTimeoutHandler(context, (byte) 0) {
            @Override
            final void dataSent(long bytesSent) {
                // progress is not tracked
            }

            @Override
            final void onFileUploaded(int httpStatus, String message) {
                scheduleStopCheck();
            }

            @Override
            final void onFailure(int httpStatus, String message) {
                scheduleStopCheck();
            }

            @Override
            final void onFileNotFound() {
                scheduleStopCheck();
            }
        });
    }

    /**
     * The decrement is posted to the main looper so it never races with the increment in
     * onStartCommand.
     */
    private void scheduleStopCheck() {
        Handler handler = new Handler(getMainLooper());
        handler.post(() -> onUploadFinished());
    }

    private void onUploadFinished() {
        uploadCount--;
        // Stops only after the last outstanding request. With two starts, the first finish leaves
        // the count at 1 and the service keeps running.
        if (uploadCount == 0) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SystemUtil.releaseWakeLock(wakeLock);
    }
}
