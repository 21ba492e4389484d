/*
 * Holds a restaurant menu category with its id, restaurant id, title and item list. getItems and
 * getProducts return the same list object, and getId and getMenuId both return the category id.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/** One menu category of a restaurant (id_category) with its items. */
public class MenuGroup implements Serializable {
    private int categoryId, restaurantId;
    private String title;
    /**
     * Starts empty, so the getters never return null unless setItems passes null.
     */
    private ArrayList<MenuItem2> items = new ArrayList<>();

    public int getId() { return categoryId; }
    public int getMenuId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public int getRestaurantId() { return restaurantId; }
    public void setRestaurantId(int restaurantId) { this.restaurantId = restaurantId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public ArrayList<MenuItem2> getItems() { return items; }
    public ArrayList<MenuItem2> getProducts() { return items; }
    /**
     * Replaces the list reference. Lists taken from getItems or getProducts before this call keep
     * pointing at the old list.
     */
    public void setItems(ArrayList<MenuItem2> items) { this.items = items; }
}
