/*
 * Wraps one IBinder so it can travel inside a Parcel: the CREATOR rebuilds it by reading one
 * strong binder, and writeToParcel writes that same binder back.
 */
package dalladex.lib;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

class ParcelableBinder implements Parcelable {
  public static final Parcelable.Creator<ParcelableBinder> CREATOR = new Parcelable.Creator<ParcelableBinder>() {
    @Override
    public ParcelableBinder createFromParcel(Parcel in) {
      return new ParcelableBinder(in);
    }

    @Override
    public ParcelableBinder[] newArray(int size) {
      return new ParcelableBinder[size];
    }
  };

  private IBinder binder;

  /**
   * The only constructor, so every instance comes from a Parcel.
   */
  private ParcelableBinder(Parcel in) {
     binder = in.readStrongBinder();
  }

  @Override
  public int describeContents() {
      return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
      out.writeStrongBinder(binder);
  }
}
