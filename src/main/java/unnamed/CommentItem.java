/*
 * Holds a reply's status and text and can travel in a Parcel or through Java serialization. The
 * Parcel constructor reads the fields back in the same order writeToParcel writes them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** A reply attached to a comment ("children" entry): its status and text. */
public class CommentItem implements Parcelable, Serializable {
    private String status, text;

    public CommentItem() {
    }

    /**
     * Returns the status field.
     */
    public String getType() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }

    /**
     * Must read status and then text, matching writeToParcel. Swapping the order would swap the
     * two values.
     */
    protected CommentItem(Parcel in) {
        status = in.readString();
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(text);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<CommentItem> CREATOR = new Creator<CommentItem>() {
        public CommentItem createFromParcel(Parcel in) { return new CommentItem(in); }
        public CommentItem[] newArray(int size) { return new CommentItem[size]; }
    };
}
