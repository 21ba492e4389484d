/*
 * Holds one restaurant's display data, including its CommentItem list, and passes it between
 * components as a Parcelable or Serializable. writeToParcel and the Parcel constructor must handle
 * fields in the same order: name, code, phone, address, city, count, rating, logo, image, then
 * items. CREATOR builds instances through that constructor. Plain getters and setters expose the
 * fields; phone has a setter but no getter.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class RestaurantInfo implements Parcelable, Serializable {
    public String name;
    public String address;
    public String city;
    public float rating;
    public int count;
    public ArrayList<CommentItem> items;
    public String image;
    public String logo;
    public String code;
    public String phone;

    public String getLogo() {
        return logo;
    }

    public String getImage() {
        return image;
    }

    public String getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }


    public RestaurantInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must be added at
     * the same position in both methods or every later value shifts.
     */
    public RestaurantInfo(Parcel in) {
        name = in.readString();
        code = in.readString();
        phone = in.readString();
        address = in.readString();
        city = in.readString();
        count = in.readInt();
        rating = in.readFloat();
        logo = in.readString();
        image = in.readString();
        // Rebuilds the list with CommentItem.CREATOR to match writeTypedList in writeToParcel.
        items = in.createTypedArrayList(CommentItem.CREATOR);
    }

    public static final Creator<RestaurantInfo> CREATOR = new Creator<RestaurantInfo>() {
        @Override
        public RestaurantInfo createFromParcel(Parcel in) {
            return new RestaurantInfo(in);
        }

        @Override
        public RestaurantInfo[] newArray(int size) {
            return new RestaurantInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public float getRating() {
        return rating;
    }

    public ArrayList<CommentItem> getItems() {
        return items;
    }


    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setImage(String image) {

        this.image = image;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setItems(ArrayList<CommentItem> items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(phone);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeInt(count);
        dest.writeFloat(rating);
        dest.writeString(logo);
        dest.writeString(image);
        // Each CommentItem is written through its own writeToParcel and read back through
        // CommentItem.CREATOR.
        dest.writeTypedList(items);
    }
}
