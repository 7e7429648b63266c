/*
 * Bundles a Notification with an integer id so both can travel through a Parcel. The Parcel
 * constructor reads the notification and then the id, the same order writeToParcel writes them.
 */
package dalladex.lib;

import android.app.Notification;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

class NotificationData implements Parcelable {
    final Notification n;
    final int id;

    NotificationData(@NonNull Notification n, int id) {
        this.n = n;
        this.id = id;
    }

    private NotificationData(Parcel in) {
        // Notification's own class loader is passed so the nested parcelable can be recreated when
        // read.
        this.n = in.readParcelable(Notification.class.getClassLoader());
        this.id = in.readInt();
    }

    public static final Creator<NotificationData> CREATOR = new Creator<NotificationData>() {
        @Override
        public NotificationData createFromParcel(Parcel in) {
            return new NotificationData(in);
        }

        @Override
        public NotificationData[] newArray(int size) {
            return new NotificationData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.n, flags);
        dest.writeInt(this.id);
    }

}
