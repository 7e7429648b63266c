/*
 * Holds a file name, an integer result, a cancelled flag, a message and a category, and moves them
 * through a Parcel. The Parcel constructor reads the fields back in exactly the order
 * writeToParcel writes them. Changing one order without the other shifts every later field.
 */
package dalladex.lib;

import android.os.Parcel;
import android.os.Parcelable;

class MediaGenerationStatus implements Parcelable {
    String fileName;
    int result;
    boolean cancelled;
    String message;
    int mediaCategory;

    /**
     * No-op
     */
    MediaGenerationStatus() {
    }

    /**
     * Builds a cancelled status: result is fixed at 2 and cancelled at true, with the caller's
     * file name, message and category.
     */
    MediaGenerationStatus(String fileName, String message, int mediaCategory) {
        this.fileName = fileName;
        this.result = 2;
        this.cancelled = true;
        this.message = message;
        this.mediaCategory = mediaCategory;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileName);
        dest.writeInt(this.result);
        // The boolean travels as one byte, 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte((byte) (this.cancelled ? 1 : 0));
        dest.writeString(this.message);
        dest.writeInt(this.mediaCategory);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays when reading from a Parcel.
     */
    public static final Creator<MediaGenerationStatus> CREATOR = new Creator<MediaGenerationStatus>() {
        @Override
        public MediaGenerationStatus createFromParcel(Parcel source) {
            return new MediaGenerationStatus(source);
        }

        @Override
        public MediaGenerationStatus[] newArray(int size) {
            return new MediaGenerationStatus[size];
        }
    };

    protected MediaGenerationStatus(Parcel in) {
        this.fileName = in.readString();
        this.result = in.readInt();
        this.cancelled = in.readByte() != 0;
        this.message = in.readString();
        this.mediaCategory = in.readInt();
    }

    @Override
    public String toString() {
        return "MediaGenerationResult{" +
                "fileName='" + fileName + '\'' +
                ", result=" + result +
                ", cancelled=" + cancelled +
                ", message='" + message + '\'' +
                ", mediaCategory=" + mediaCategory +
                '}';
    }
}
