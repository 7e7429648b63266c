/*
 * Keeps the stored driver id and name in PrefsStore in line with set and reset requests, and
 * announces each change with a local broadcast. A reset also reports its outcome to the
 * notifications/reply endpoint through AdasEngine, retrying failed replies after RETRY_DELAY until
 * the request's state counter reaches MAX_ATTEMPT. Both entry points are static synchronized on
 * the class, so a set and a reset never interleave.
 */
package dalladex.lib;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

class DriverDetailsUpdater {
    static final String TAG = "DriverDetailsUpdater";

    private static final int MAX_ATTEMPT = 5;
    private static final int RETRY_DELAY = 10 * 1000;

    static synchronized void setDriverDetails(@NonNull Context context,
                                              @Nullable String driverId,
                                              @Nullable String driverName,
                                              boolean sendNRDP) {

        SystemUtil.requireNonNull(context, "context cannot be null");
        // The application context is used for prefs and the broadcast so that no activity is kept
        // alive by them.
        Context appContext = context.getApplicationContext();

        AppLogger.getInstance(appContext)
                .logDebug(TAG, "setDriverDetails", "Driver Details driverId:" + driverId + " driverName:" + driverName);

        // Notify this change to interesting entity
        boolean hasDriverDetailsChanged = !Objects.equals(PrefsStore.getDriverId(appContext), driverId) ||
                !Objects.equals(PrefsStore.getDriverName(appContext), driverName);

        // Change detection compares the incoming values before this write, but with sendNRDP
        // false, nulls are stored instead. With "A"/"Ann" stored, a call with ("A", "Ann", false)
        // clears both prefs and sends no broadcast.
        PrefsStore.setDriverId(appContext, sendNRDP ? driverId : null);
        PrefsStore.setDriverName(appContext, sendNRDP ? driverName : null);


        // The extra carries the new driverId, which may be null.
        if (hasDriverDetailsChanged) {
            Intent intent = new Intent("action_driver_details_changed");
            intent.putExtra("extra_driver_details_changed", driverId);
            LMLocalBroadcast.getInstance(appContext).sendBroadcastSync(intent);
        }

    }

    static synchronized void resetDriverDetails(@NonNull Context context,
                                                @NonNull RequestState driverResetRequest) {
        SystemUtil.requireNonNull(context, "context cannot be null");
        Context appContext = context.getApplicationContext();
        String persistedDriverId = PrefsStore.getDriverId(context);

        AppLogger.getInstance(context)
                .logDebug(TAG, "resetDriverDetails", "Driver Id to reset : " + driverResetRequest.getKey() + "Persisted Driver Id : " + persistedDriverId);

        // A reset applies only when a driver is stored and the key is either null, which matches
        // any driver, or equal to it: with "D1" stored, key "D2" changes nothing, while key null
        // or "D1" clears both.
        boolean valid = persistedDriverId != null && (driverResetRequest.getKey() == null || driverResetRequest.getKey().equals(persistedDriverId));

        if (valid) {
            PrefsStore.setDriverId(context, null);
            PrefsStore.setDriverName(context, null);

            Intent intent = new Intent("action_driver_details_changed");
            intent.putExtra("extra_driver_details_changed", (String) null);
            LMLocalBroadcast.getInstance(context).sendBroadcastSync(intent);
        }

        // The request is marked completed and replied to whether or not anything was cleared.
        // replyNotification is not synchronized, so posting it lets the reply and its retries run
        // outside the class lock.
        driverResetRequest.markCompleted();
        AdasEngine.post(() -> replyNotification(appContext, driverResetRequest));
    }

    private static void replyNotification(Context context, RequestState driverResetRequest) {
        new StringBuilder("replyNotification: ").append(driverResetRequest.getCompleted());
        NetworkTimeoutOperation callback = new NetworkTimeoutOperation() {
            @Override
            final void onSuccess(int statusCode, String httpBodyResponse) {
                AppLogger.getInstance(context).logToFile("NetworkOperation",
                        "replyNotification",
                        "Updated driver reset request ["
                                + driverResetRequest.getValue()
                                + "] status["
                                + driverResetRequest.getCompleted()
                                + "] retry count:"
                                + driverResetRequest.getState()
                );
            }

            @Override
            final void onFailure(int statusCode, String httpBodyResponse) {
                // state doubles as the retry counter and is increased before the check: starting
                // from 0, failures 1 to 4 reschedule, and the fifth stops retrying.
                driverResetRequest.setState(driverResetRequest.getState() + 1);
                AppLogger.getInstance(context).logErrorToFile("NetworkOperation",
                        "replyNotification",
                        "Failed to update driver reset request ["
                                + driverResetRequest.getValue()
                                + "] status["
                                + driverResetRequest.getCompleted()
                                + "] retry count:"
                                + driverResetRequest.getState()
                                + " status code:"
                                + statusCode
                                + " response:"
                                + httpBodyResponse
                );

                if (driverResetRequest.getState() < MAX_ATTEMPT) {
                    // RETRY_DELAY is 10 * 1000 = 10000, the delay handed to postDelayed. Each
                    // retry rebuilds the body from the current request state.
                    AdasEngine.postDelayed(() -> replyNotification(context, driverResetRequest), RETRY_DELAY);
                } else {
                    AppLogger.getInstance(context).logToFile("NetworkOperation",
                            "replyNotification",
                            "Cancelling driver reset request update ["
                                    + driverResetRequest.getValue()
                                    + "] status["
                                    + driverResetRequest.getCompleted()
                                    + "] retry count:"
                                    + driverResetRequest.getState()
                    );
                }
            }
        };

        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("notificationId", driverResetRequest.getValue());
            // notificationId comes from the request's value, and status is FINISHED only when
            // getCompleted() is 1, otherwise CANCELED. If a put throws, the partly built object is
            // still sent.
            requestObject.put("status", driverResetRequest.getCompleted() == 1 ? "FINISHED" : "CANCELED");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The path is appended straight onto the base URL, so the base must end with a separator.
        SensorFusion.postRequest(context,
                SensorFusion.getApiBaseUrl(context) + "notifications/reply",
                requestObject.toString(),
                callback);
    }
}
