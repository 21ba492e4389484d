package unnamed;

import java.io.Serializable;

/** One row of the cart table "buy": a food of a restaurant's menu group with its count. */
public class BuyRecord implements Serializable {
    private int restaurantId, restaurantMenuId, foodId, foodCount, buyStatus;

    public void setRestaurantId(int restaurantId) { this.restaurantId = restaurantId; }
    public int getCategoryId() { return restaurantMenuId; }
    public int getGroupId() { return restaurantMenuId; }
    public void setRestaurantMenuId(int restaurantMenuId) { this.restaurantMenuId = restaurantMenuId; }
    public int getProductId() { return foodId; }
    public int getItemId() { return foodId; }
    public void setFoodId(int foodId) { this.foodId = foodId; }
    public int getCount() { return foodCount; }
    /** MainActivity.parseMenu's name for the count it copies onto the menu item (MenuItem2.setImage(int)). */
    public int getImage() { return foodCount; }
    public void setFoodCount(int foodCount) { this.foodCount = foodCount; }
    public void setBuyStatus(int buyStatus) { this.buyStatus = buyStatus; }
}
