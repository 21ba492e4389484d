/*
 * Holds two lists, ItemRecord and MenuItem2 items, that can be passed through a Parcel or
 * serialized. writeToParcel writes the primary list and then the secondary list, and the Parcel
 * constructor reads them back in that same order, so the two must stay in step.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class ParcelableLists implements Parcelable, Serializable {

    public ArrayList<ItemRecord> primaryItems;
    public ArrayList<MenuItem2> secondaryItems;

    /**
     * Leaves both lists null until the setters are called.
     */
    public ParcelableLists(){}

    public ArrayList<ItemRecord> getPrimaryItems() {
        return primaryItems;
    }

    public ArrayList<MenuItem2> getSecondaryItems() {
        return secondaryItems;
    }

    public void setPrimaryItems(ArrayList<ItemRecord> primaryItems) {
        this.primaryItems = primaryItems;
    }

    public void setSecondaryItems(ArrayList<MenuItem2> secondaryItems) {
        this.secondaryItems = secondaryItems;
    }

    /**
     * The read order must match writeToParcel; swapping it would hand each list the other's
     * records. A null list written by writeTypedList comes back as null here.
     */
    public ParcelableLists(Parcel in) {
        primaryItems = in.createTypedArrayList(ItemRecord.CREATOR);
        secondaryItems = in.createTypedArrayList(MenuItem2.CREATOR);
    }

    public static final Creator<ParcelableLists> CREATOR = new Creator<ParcelableLists>() {
        @Override
        public ParcelableLists createFromParcel(Parcel in) {
            return new ParcelableLists(in);
        }

        @Override
        public ParcelableLists[] newArray(int size) {
            return new ParcelableLists[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(primaryItems);
        dest.writeTypedList(secondaryItems);
    }
}
