// Stand-in for Play services' parcel helper (com.google.android.gms.internal.common.zzc): reads an
// object that the writer marked present with a leading 1.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelHelper {
    public static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }
}
