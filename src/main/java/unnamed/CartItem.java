package unnamed;

/** A food id with its count in the cart (CartDatabase.getFoodOrders). */
public class CartItem {
    private int foodId, foodCount;

    public void setFoodId(int foodId) { this.foodId = foodId; }
    public void setFoodCount(int foodCount) { this.foodCount = foodCount; }
}
