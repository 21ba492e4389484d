/*
 * Parcelable base that fixes describeContents at 0; the method is final, so subclasses cannot
 * change it.
 */
package unnamed;

import android.os.Parcelable;

public abstract class ParcelableBase implements Parcelable {
    public final int describeContents() {
        return 0;
    }
}
