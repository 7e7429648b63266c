/*
 * Base class that supplies Android notifications under one fixed id: subclasses must return a trip
 * notification and may return null for data upload and DVR requests.
 */
package dalladex.lib;

import android.app.Notification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class NotificationProvider {
    private int notificationId;

    public NotificationProvider(int id)
    {
        notificationId = id;
    }

    final int getNotificationId()
    {
        return notificationId;
    }
    @NonNull
    public abstract Notification notificationForTrip();

    @Nullable
    public abstract Notification notificationForDataUpload();

    @Nullable
    public abstract Notification notificationForDVRRequest();
}
