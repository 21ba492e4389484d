package unnamed;

/** What CartDatabase.addOrder stores of a market product: its restaurant, its menu group and its id. */
public interface Product {
    int getRestaurantId();

    int getMenuId();

    int getFoodId();
}
