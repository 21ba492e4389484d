package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * One restaurant (or the market) as the server lists it (GetRestaurant, GetMenuRestaurantUrl,
 * GetPriceMenuMarket), with its menu, comments, rating counts and working hours once the menu is
 * loaded. Callers name some fields in more than one way; those names return the same field.
 */
public class RestaurantModel implements Serializable {
    private int id, deliveryPrice, maxDeliveryPrice, lunchDeliveryTime, dinnerDeliveryTime, minBuy, discount;
    private float value;
    private String name, address, countRate, logo, imageType, typeName;
    private Date startAm, endAm, startPm, endPm, startDate, endDate;
    private boolean active;
    private Double latitude, longitude; // LatLng itself is not Serializable
    private ArrayList<MenuGroup> menuGroups;
    private ArrayList<RestaurantInfo> comments;
    private RatingStats ratingStats;
    private ArrayList<WorkingHour> workingHours;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    /** value_analyz: the average rating. */
    public float getValue() { return value; }
    public float getRating() { return value; }
    public float getDistance() { return value; }
    public void setValue(float value) { this.value = value; }
    public void setValueAnalyz(float value) { this.value = value; }
    public void setAnalysisValue(float value) { this.value = value; }

    public String getName() { return name; }
    public String getTitle() { return name; }
    public void setName(String name) { this.name = name; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    /** count_rate: how many rated it. */
    public String getCountRate() { return countRate; }
    public String getPhone() { return countRate; }
    public void setCountRate(String countRate) { this.countRate = countRate; }

    /** Opening span(s) of today: startAm..endAm and startPm..endPm; endAm/startPm null = one span. */
    public Date getStartAm() { return startAm; }
    public Date getOpenTime() { return startAm; }
    public void setStartAm(Date startAm) { this.startAm = startAm; }
    public Date getEndAm() { return endAm; }
    public Date getBreakStart() { return endAm; }
    public void setEndAm(Date endAm) { this.endAm = endAm; }
    public Date getStartPm() { return startPm; }
    public Date getBreakEnd() { return startPm; }
    public void setStartPm(Date startPm) { this.startPm = startPm; }
    public Date getEndPm() { return endPm; }
    public Date getCloseTime() { return endPm; }
    /** End of the morning span; without endAm the morning runs to endPm. */
    public Date getMorningEnd() { return endAm != null ? endAm : endPm; }
    /** Start of the evening span; without startPm the evening runs from startAm. */
    public Date getEveningStart() { return startPm != null ? startPm : startAm; }
    public void setEndPm(Date endPm) { this.endPm = endPm; }

    public boolean isActive() { return active; }
    public boolean isClosed() { return !active; }
    public void setActive(boolean active) { this.active = active; }

    public void setLocation(LatLng location) {
        latitude = location == null ? null : location.latitude;
        longitude = location == null ? null : location.longitude;
    }
    public LatLng getLatLng() { return latitude == null ? null : new LatLng(latitude, longitude); }

    public int getDeliveryPrice() { return deliveryPrice; }
    public int getDeliveryCost() { return deliveryPrice; }
    public int getItemCount() { return deliveryPrice; }
    public int getMinCapacity() { return deliveryPrice; }
    public void setDeliveryPrice(int deliveryPrice) { this.deliveryPrice = deliveryPrice; }
    public int getMaxDeliveryPrice() { return maxDeliveryPrice; }
    public int getSeatCount() { return maxDeliveryPrice; }
    public int getMaxCapacity() { return maxDeliveryPrice; }
    public void setMaxDeliveryPrice(int maxDeliveryPrice) { this.maxDeliveryPrice = maxDeliveryPrice; }

    /** Delivery minutes at lunch and at dinner (the details tab shows them as a range). */
    public int getMinDays() { return lunchDeliveryTime; }
    public void setLunchDeliveryTime(int lunchDeliveryTime) { this.lunchDeliveryTime = lunchDeliveryTime; }
    public int getMaxDays() { return dinnerDeliveryTime; }
    public void setDinnerDeliveryTime(int dinnerDeliveryTime) { this.dinnerDeliveryTime = dinnerDeliveryTime; }

    public int getMinBuy() { return minBuy; }
    public int getCapacity() { return minBuy; }
    public void setMinBuy(int minBuy) { this.minBuy = minBuy; }

    public String getLogo() { return logo; }
    public String getLogoPath() { return logo; }
    public String getImagePath() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }

    /** image_type_app: the cover picture. */
    public String getCoverPath() { return imageType; }
    public void setImageType(String imageType) { this.imageType = imageType; }
    public void setTypeImage(String imageType) { this.imageType = imageType; }

    /** darsad: the restaurant's discount percent, shown between startDate and endDate. */
    public int getDiscount() { return discount; }
    public void setDiscount(int discount) { this.discount = discount; }
    public void setDiscountPercent(int discount) { this.discount = discount; }
    public Date getStartDate() { return startDate; }
    public Date getDiscountStart() { return startDate; }
    public void setStartDate(Date startDate) { this.startDate = startDate; }
    public Date getEndDate() { return endDate; }
    public Date getDiscountEnd() { return endDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }

    public String getTypeName() { return typeName; }
    public String getType() { return typeName; }
    public void setTypeName(String typeName) { this.typeName = typeName; }

    public ArrayList<MenuGroup> getMenuGroups() { return menuGroups; }
    public ArrayList<MenuGroup> getMenuItems() { return menuGroups; }
    public void setMenuGroups(ArrayList<MenuGroup> menuGroups) { this.menuGroups = menuGroups; }
    public void setMenuItems(ArrayList<MenuGroup> menuGroups) { this.menuGroups = menuGroups; }

    /** The menu's group titles, or null before the menu is loaded. */
    public String getMenu() {
        if (menuGroups == null || menuGroups.isEmpty()) return null;
        StringBuilder menu = new StringBuilder();
        for (MenuGroup group : menuGroups) menu.append(menu.length() > 0 ? "، " : "").append(group.getTitle());
        return menu.toString();
    }

    public ArrayList<RestaurantInfo> getComments() { return comments; }
    public void setComments(ArrayList<RestaurantInfo> comments) { this.comments = comments; }
    public RatingStats getRatingStats() { return ratingStats; }
    public void setRatingStats(RatingStats ratingStats) { this.ratingStats = ratingStats; }
    public ArrayList<WorkingHour> getWorkingHours() { return workingHours; }
    public void setWorkingHours(ArrayList<WorkingHour> workingHours) { this.workingHours = workingHours; }
}
