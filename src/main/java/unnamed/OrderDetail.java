package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One order as GetOrderDetails returns it, read by Gson: {"info": {...}, "items": [{"name", "count", "price"}, ...]}.
 */
public class OrderDetail implements Serializable {
    private OrderInfo info;
    private ArrayList<Item> items = new ArrayList<>();

    public OrderInfo getInfo() {
        return info;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    /** One line of the order. */
    public static class Item implements Serializable {
        private String name;
        private int count;
        private int price;

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public int getPrice() {
            return price;
        }
    }
}
