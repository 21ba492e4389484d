/*
 * Holds a supermarket category's id, name and picture path for Parcel or Java serialization. The
 * Parcel fields are written and read in the same order: id, name, pic.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** A supermarket category (GetCAtegory "Category" entry): id, name and picture. */
public class ItemRecord implements Parcelable, Serializable {
    private int id;
    /**
     * Both start empty, so a new record has non-null strings until a setter or the Parcel
     * constructor changes them.
     */
    private String name = "", pic = "";

    public ItemRecord() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPic() { return pic; }
    public void setPic(String pic) { this.pic = pic; }

    /**
     * The order must match writeToParcel, or the name and picture would be swapped.
     */
    protected ItemRecord(Parcel in) {
        id = in.readInt();
        name = in.readString();
        pic = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(pic);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<ItemRecord> CREATOR = new Creator<ItemRecord>() {
        public ItemRecord createFromParcel(Parcel in) { return new ItemRecord(in); }
        public ItemRecord[] newArray(int size) { return new ItemRecord[size]; }
    };
}
