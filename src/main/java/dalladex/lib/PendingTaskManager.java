package dalladex.lib;

import androidx.annotation.Nullable;

/**
 * The SDK's upload listener: starts the LMService components that have work waiting. Trip data
 * goes through DataUploadService, recorded files through FileUploadService; each component
 * checks its own pending work and network policy before it starts.
 */
final class PendingTaskManager extends DataUploadTask {

    PendingTaskManager(SdkInstance sdkInstance) {
        super(sdkInstance);
    }

    @Override
    void execute() {
        scheduleUpload();
        LMService.startComponent(context.getApplicationContext(), EventVideoGenerationService.class,
                !TripStatus.getInstance().isTripRunning());
        startFileUpload();
    }

    /**
     * Counts pending trips, events and files on the SDK queue, starts the uploads if any are
     * pending and reports the result to the consumer.
     */
    @Override
    void checkForPendingTasks(@Nullable Consumer<Boolean> consumer) {
        SampleQueue.post(() -> {
            boolean pending = SystemUtil.countPending(context) > 0;
            AppLogger.getInstance(context).logToFile("PendingTaskManager", "checkForPendingTasks",
                    "pending=" + pending);
            if (pending) {
                execute();
            }
            if (consumer != null) {
                consumer.accept(pending);
            }
        });
    }

    @Override
    void uploadPending() {
        scheduleUpload();
    }

    @Override
    void uploadNow() {
        execute();
    }

    @Override
    void onFileReady() {
        startFileUpload();
    }

    @Override
    void triggerUpload() {
        scheduleUpload();
    }

    private void startFileUpload() {
        LMService.startComponent(context.getApplicationContext(), FileUploadService.class,
                !TripStatus.getInstance().isTripRunning());
    }
}
