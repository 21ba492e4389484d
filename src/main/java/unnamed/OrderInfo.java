/*
 * Holds the head of one order as Gson fills it from the server's "info" object. The class has
 * getters only, so its fields are set solely by deserialization. A key missing from the answer
 * leaves its field at the Java default: null for Strings, 0 for ints and 0.0 for doubles.
 */
package unnamed;

import java.io.Serializable;

/** The head of one order (GetOrderDetails' "info"), read by Gson under the server's keys. */
public class OrderInfo implements Serializable {
    private String restaurantName;
    private String imagePath;
    /**
     * When the answer lacks coordinates they stay 0.0, which is a real map point, so a reader
     * cannot tell "no location" from a location at 0,0.
     */
    private double latitude;
    private double longitude;
    private int restaurantId;
    private int itemCount;
    /**
     * Status and payment type are kept as the raw int codes of the answer; nothing here turns them
     * into text.
     */
    private int status;
    private int paymentType;
    private String date;
    private String customerName;
    private String address;
    /**
     * Subtotal, extra cost, discount, tax and delivery fee are separate whole numbers, and no
     * total is derived here, so any sum is up to the caller.
     */
    private int subtotal;
    private int extraCost;
    private int discount;
    private int tax;
    private int deliveryFee;

    public String getRestaurantName() {
        return restaurantName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRestaurantId() {
        return restaurantId;
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getStatus() {
        return status;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public String getDate() {
        return date;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getAddress() {
        return address;
    }

    public int getSubtotal() {
        return subtotal;
    }

    public int getExtraCost() {
        return extraCost;
    }

    public int getDiscount() {
        return discount;
    }

    public int getTax() {
        return tax;
    }

    public int getDeliveryFee() {
        return deliveryFee;
    }
}
