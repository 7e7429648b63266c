package com.milafen.encompassvideo.Utility;

import android.app.Notification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.R;

import dalladex.lib.NotificationProvider;

/**
 * NotificationProvider that supplies a notification only for trips. Data uploads and DVR requests
 * get null.
 */
public class LMNotificationProvider extends NotificationProvider {

    private int _Id;

    /**
     * The id is kept so the trip notification is built with the same id handed to super.
     */
    public LMNotificationProvider(int id) {
        super(id);
        _Id = id;
    }

    /**
     * Return the Notification object to be associated with the callback interface's ongoing call
     *
     * @return notification
     */
    @NonNull
    @Override
    public Notification notificationForTrip() {
        // The context is read from GlobalState at call time, not construction, and must be set by
        // then.
        return NotificationUtilities.SetupNotification(
                GlobalState.getInstance().getContext(),
                _Id,
                GlobalState.getInstance().getContext().getString(R.string.app_notification_title),
                GlobalState.getInstance().getContext().getString(R.string.app_trip_in_progress_message),
                false);
    }

    /**
     * Return the Notification object to be associated with the callback interface's Data Upload call
     *
     * @return notification or null to indicate not to start a foreground service
     */
    @Nullable
    @Override
    public Notification notificationForDataUpload() {
        // Per the base contract, null means no foreground service is started for uploads.
        return null;
    }

    /**
     * Return the Notification object to be associated with the callback interface's DVRRequest call
     *
     * @return notification or null to indicate not to start a foreground service
     */
    @Nullable
    @Override
    public Notification notificationForDVRRequest() {
        // Null here likewise means no foreground service for DVR requests.
        return null;
    }
}
