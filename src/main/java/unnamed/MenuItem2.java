/*
 * Holds one food or market product with its price, discount data, photo path and cart count, and
 * supports both Parcel and Java serialization. Several method names read or write the same field.
 * setCount, setCartCount, setOrderCount and setImage all store the count, so any one of them
 * changes what getCount returns. The Parcel constructor reads seven ints and then ten strings, in
 * exactly the order writeToParcel writes them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One food or market product of a menu (parsed from "Menu"/"Takhfif" entries), with the count the
 * user has in the cart. Discount dates are "yyyy-MM-dd" strings; the four clocks bound the hours
 * the item is served.
 */
public class MenuItem2 implements Product, Parcelable, Serializable {
    /**
     * count is the only value here that the screens change after parsing, through the adapter's
     * add, plus and minus buttons.
     */
    private int id, restaurantId, categoryId, price, discount, status, count;
    /**
     * Every string starts empty, so a freshly built item returns no null text until a setter
     * stores one.
     */
    private String name = "", combination = "", url = "", startDate = "", endDate = "", photo = "";
    private String startAm = "", endAm = "", startPm = "", endPm = "";

    public MenuItem2() {
    }

    public int getId() { return id; }
    /**
     * Same field as getId: the food id and the item id are one value.
     */
    public int getFoodId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getRestaurantId() { return restaurantId; }
    public void setRestaurantId(int restaurantId) { this.restaurantId = restaurantId; }
    /**
     * Returns the category id that setCategoryId stores.
     */
    public int getMenuId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public String getTitle() { return name; }
    public void setName(String name) { this.name = name; }
    public void setFoodName(String name) { this.name = name; }
    public String getDescription() { return combination; }
    public void setCombination(String combination) { this.combination = combination; }
    public String getSlug() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
    public int getDiscount() { return discount; }
    /**
     * getDiscount and getDiscountPercent return the same number, and both setters below write it.
     */
    public int getDiscountPercent() { return discount; }
    public void setDiscount(int discount) { this.discount = discount; }
    public void setDiscountPercent(int discount) { this.discount = discount; }
    public String getDiscountStart() { return startDate; }
    public String getDiscountStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getDiscountEnd() { return endDate; }
    public String getDiscountEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public String getImage() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public void setStatus(int status) { this.status = status; }
    /**
     * The morning pair (startAm/endAm) backs getRangeStart and getRangeEnd.
     */
    public String getRangeStart() { return startAm; }
    public void setStartAm(String startAm) { this.startAm = startAm; }
    public String getRangeEnd() { return endAm; }
    public void setEndAm(String endAm) { this.endAm = endAm; }
    /**
     * The afternoon pair (startPm/endPm) backs getMainRangeStart and getMainRangeEnd.
     */
    public String getMainRangeStart() { return startPm; }
    public void setStartPm(String startPm) { this.startPm = startPm; }
    public String getMainRangeEnd() { return endPm; }
    public void setEndPm(String endPm) { this.endPm = endPm; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public void setCartCount(int count) { this.count = count; }
    public void setOrderCount(int count) { this.count = count; }
    /** parseMenu's name for copying the cart count (BuyRecord.getImage()) onto the item; the photo is setPhoto. */
    public void setImage(int count) { this.count = count; }

    /**
     * Reads the seven ints (id to count) and then the ten strings (name to endPm). Adding a field
     * means adding it at the same place here and in writeToParcel.
     */
    protected MenuItem2(Parcel in) {
        id = in.readInt(); restaurantId = in.readInt(); categoryId = in.readInt(); price = in.readInt();
        discount = in.readInt(); status = in.readInt(); count = in.readInt();
        name = in.readString(); combination = in.readString(); url = in.readString(); startDate = in.readString();
        endDate = in.readString(); photo = in.readString();
        startAm = in.readString(); endAm = in.readString(); startPm = in.readString(); endPm = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor. A mismatch would shift every later
        // value into the wrong field.
        dest.writeInt(id); dest.writeInt(restaurantId); dest.writeInt(categoryId); dest.writeInt(price);
        dest.writeInt(discount); dest.writeInt(status); dest.writeInt(count);
        dest.writeString(name); dest.writeString(combination); dest.writeString(url); dest.writeString(startDate);
        dest.writeString(endDate); dest.writeString(photo);
        dest.writeString(startAm); dest.writeString(endAm); dest.writeString(startPm); dest.writeString(endPm);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<MenuItem2> CREATOR = new Creator<MenuItem2>() {
        public MenuItem2 createFromParcel(Parcel in) { return new MenuItem2(in); }
        public MenuItem2[] newArray(int size) { return new MenuItem2[size]; }
    };
}
