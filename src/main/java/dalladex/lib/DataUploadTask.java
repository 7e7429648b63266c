/*
 * Base for upload tasks: holds the SDK context, decides whether to start DataUploadService, and
 * leaves each upload step to subclasses.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

abstract class DataUploadTask {

    Context context;

    DataUploadTask(SdkInstance sdkInstance) {
        this.context = sdkInstance.getContext();
    }

    void scheduleUpload() {
        // Nothing is started when the connectivity info rules out data transfer.
        if (!SdkInstance.getConnectivityInfo().canDataTx(context)) {
            return;
        }

        Context appContext = context.getApplicationContext();
        // The flag passed to startComponent is true only while no trip is running.
        boolean cancelPreviousWork = TripStatus.getInstance().isTripRunning() == false;
        LMService.startComponent(appContext, DataUploadService.class, cancelPreviousWork);
    }

    abstract void execute();

    abstract void checkForPendingTasks(@Nullable Consumer<Boolean> consumer);

    abstract void uploadPending();

    abstract void uploadNow();

    abstract void onFileReady();

    abstract void triggerUpload();
}
