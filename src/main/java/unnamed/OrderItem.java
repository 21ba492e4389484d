/*
 * A plain mutable row of the order list with one getter and one setter per field; nothing is
 * checked, so a null or empty value set here is returned unchanged.
 */
package unnamed;

/** One row of the user's order list (MyOrders). */
public class OrderItem {
    private int id;
    private String restaurantName;
    private String dateOrder;
    /**
     * The seen status is a String, not a flag, and is returned exactly as it was passed to
     * setSeenStatus.
     */
    private String seenStatus;
    private String logo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public String getDateOrder() {
        return dateOrder;
    }

    public void setDateOrder(String dateOrder) {
        this.dateOrder = dateOrder;
    }

    public String getSeenStatus() {
        return seenStatus;
    }

    public void setSeenStatus(String seenStatus) {
        this.seenStatus = seenStatus;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
