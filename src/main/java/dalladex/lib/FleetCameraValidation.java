/*
 * Validates a trip's fleet account and each camera id, using locally stored results when they are
 * recent and otherwise asking the server on a background handler. startValidation checks the
 * account; setCameraId checks a camera each time the id changes. Network errors are retried every
 * 60 seconds, and one "unable to validate" event is sent once 20 minutes have passed. All outcomes
 * are reported as events to the recorder. stop cancels the listeners and the queued retries and
 * drops the recorder, so later callbacks send nothing. isUsageAllowed reads the flags that the
 * config handlers set.
 */
package dalladex.lib;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.Nullable;

final class FleetCameraValidation {
    @Nullable
    private AssetConfigCallback tripValidator;
    @Nullable
    private ReportOperation currentCameraValidator;

    @Nullable
    TripDataRecorder recorder;
    final String fleetId;
    final String assetId;
    private boolean configChecked;
    private boolean tripValidated = false;
    private boolean hasVideoPackage;
    /**
     * Shared by trip and camera retries: when a network error comes later than this after the
     * matching start time, the one-time "unable" event is sent.
     */
    long validationTimeoutMs = 20 * 60 * 1000; // 20 minutes
    /**
     * Stays at Long.MAX_VALUE until a validation starts, so the elapsed-time check against the
     * timeout stays false before that.
     */
    long tripValidationStart = Long.MAX_VALUE;
    long cameraValidationStart = Long.MAX_VALUE;
    private String lastCameraId = "";
    /**
     * Used only as handler tokens, so stop can remove queued trip retries and camera retries
     * separately.
     */
    private final Object validationLock = new Object();
    private Object cameraLock = new Object();

    private Context context;

    FleetCameraValidation(Context context, TripDataRecorder recorder) {
        this.context = context;
        this.recorder = recorder;
        this.fleetId = recorder.getTrip().fleetId;
        this.assetId = recorder.getTrip().assetId;
    }

    /*
    * Validate account when start of trip
    * */
    final void startValidation() {
        // Read by onFetchError to measure how long the account has gone unvalidated.
        tripValidationStart = SystemUtil.getAdjustedTime();
        tripValidated = false;

        LMConfig config = AdasEngine.loadConfig(context, fleetId, assetId);

        // validate account if there is no valid config
        // or if it is more than 7 days old
        boolean account_validated = false;
        // The network is skipped only if a locally stored config is active and its stored
        // validation date is at most 7 days old; otherwise the account is fetched remotely.
        if (config != null && config.isActive()) {
            long validationDate = PrefsStore.getConfigDate(context, fleetId, assetId);
            if (!isOlderThanAWeek(validationDate)) {
                account_validated = true;
            }
        }

        if (account_validated) {
            handleConfig(config);
        } else {
            tripValidator = new AssetConfigCallback(context, fleetId, assetId) {
                // Per-validator flag, so the "unable" event is sent at most once, while retries go
                // on every minute.
                private boolean unableReportSent = false;

                @Override
                final void handleFetchedConfig(LMConfig config, String rawConfig) {
                    super.handleFetchedConfig(config, rawConfig);
                    handleConfig(config);
                }

                @Override
                final void handleFailedStatus(int statusCode) {
                    super.handleFailedStatus(statusCode);
                    handleInvalidUsage(statusCode);
                }

                @Override
                final void onFetchError(int statusCode) {
                    // Example: with the 20-minute timeout, errors in the first 20 minutes only
                    // reschedule; the first error after that also sends the event.
                    if (SystemUtil.getAdjustedTime() - tripValidationStart > validationTimeoutMs && !unableReportSent) {
                        if (recorder != null)
                            recorder.sendUnableToValidateEvent(statusCode);
                        unableReportSent = true;
                    }
                    validateTripLater(fleetId, assetId, 60 * 1000);
                }
            };
            // A zero delay posts the first fetch right away on the background handler.
            validateTripLater(fleetId, assetId, 0);
        }
    }

    private void handleConfig(LMConfig config) {
        configChecked = true;
        // An inactive config is reported like a rejected request, with status 200.
        if (config.isActive()) {
            markTripValidated();
            hasVideoPackage = config.isHasVideoPackage();
        } else {
            handleInvalidUsage(200);
        }
    }

    private void markTripValidated() {
        tripValidated = true;
        if (recorder != null) recorder.sendAccountValidatedEvent();
    }

    private void handleInvalidUsage(int statusCode) {
        configChecked = true;
        tripValidated = false;
        if (recorder != null) recorder.sendInvalidUsageEvent(statusCode);
    }

    /*
    * validate road camera when ever camera id changes
    * */
    final void setCameraId(String cameraId) {
        // Repeating the same id does nothing, so a validation already in progress keeps running.
        if (lastCameraId.equals(cameraId)) return;
        lastCameraId = cameraId;

        // The old validator stops listening; validateCamera also drops any retry still queued for
        // it.
        if (currentCameraValidator != null) currentCameraValidator.stopListening();
        cameraValidationStart = SystemUtil.getAdjustedTime();

        checkCameraId(cameraId);

        // The validation is valid for 7 days.
        boolean validated = PrefsStore.getValidity(context, fleetId, cameraId)
                && !isOlderThanAWeek(PrefsStore.getValidityTimestamp(context, fleetId, cameraId));

        if (validated) {
            checkCameraId(cameraId);
            if (recorder != null) recorder.sendValidCameraEvent(cameraId);
        } else {
            // Success and failure both end this validator; only network errors reschedule it.
            currentCameraValidator = new ReportOperation(context, fleetId, cameraId) {
                private boolean unableReportSent = false;

                @Override
                final void reportSuccess() {
                    super.reportSuccess();
                    checkCameraId(cameraId);
                    if (recorder != null) recorder.sendValidCameraEvent(cameraId);
                }

                @Override
                final void reportFailure(int statusCode) {
                    super.reportFailure(statusCode);
                    checkCameraId(cameraId);
                    if (recorder != null) recorder.sendInvalidCameraEvent(statusCode, cameraId);
                }

                @Override
                final void onNetworkError(int statusCode) {
                    if (SystemUtil.getAdjustedTime() - cameraValidationStart > validationTimeoutMs && !unableReportSent) {
                        if (recorder != null) recorder.sendUnableToValidateCameraEvent(statusCode);
                        unableReportSent = true;
                    }
                    validateCameraLater(fleetId, cameraId, 60 * 1000);
                }
            };
            validateCameraLater(fleetId, cameraId, 0);
        }
    }

    /**
     *  Schedules validation of the camera on the background handler after the given delay.
     * */
    final void validateCameraLater(String fleetId, String cameraId, long delay) {
        // Captures the validator current at post time; validateCamera compares it with the current
        // one when it runs.
        ReportOperation validator = this.currentCameraValidator;
        final FleetCameraValidation self = this;
        SampleQueue.getHandler().postAtTime(() ->
                self.validateCamera(validator, fleetId, cameraId),
                cameraLock,
                SystemClock.uptimeMillis() + delay
        );
    }

    private void validateCamera(ReportOperation operation, String fleetId, String cameraId) {
        // A retry queued for a validator that a newer camera id has replaced ends here without
        // sending anything.
        if (currentCameraValidator != operation) {
            // this is not the latest operation, return without calling event
            return;
        }
        RecordedDetails.addCameraToFleetAsync(context, fleetId, cameraId, operation);
    }

    private void validateTripLater(String fleetId, String assetId, long delay) {
        final FleetCameraValidation self = this;
        SampleQueue.getHandler().postAtTime(
                () -> self.validateTrip(fleetId, assetId),
                validationLock,
                SystemClock.uptimeMillis() + delay
        );
    }

    private void validateTrip(String fleetId, String assetId) {
        RecordedDetails.fetchAssetConfigurationAsync(context, fleetId, assetId, tripValidator, true);
    }

    final void stop() {
        if (tripValidator != null) tripValidator.stopListening();
        if (currentCameraValidator != null) currentCameraValidator.stopListening();

        // Removes every queued runnable carrying either token, so no further fetch starts after
        // stop.
        SampleQueue.getHandler().removeCallbacksAndMessages(validationLock);
        SampleQueue.getHandler().removeCallbacksAndMessages(cameraLock);
        // Callbacks that still arrive check recorder for null and send no event.
        recorder = null;
    }

    /**
     * Returns false only if a config was checked, the trip was validated, and the config has no
     * video package; before any check, or after invalid usage, it returns true.
     */
    final boolean isUsageAllowed() {
        if (!configChecked) return true;
        if (!tripValidated) return true;
        return hasVideoPackage;
    }

    /**
     * 7 days is 604,800,000 ms, which still fits in an int; the stored date is compared with
     * wall-clock time.
     */
    private static boolean isOlderThanAWeek(long date) {
        return System.currentTimeMillis() - date > 24 * 3600 * 1000 * 7;
    }

    final void checkCameraId(String currentCameraId) {
        lastCameraId.equals(currentCameraId);
    }
}
