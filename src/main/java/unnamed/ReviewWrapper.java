package unnamed;

/**
 * Holds one review with its restaurant details. The constructor accepts nulls unchecked.
 */
public class ReviewWrapper {

    public ReviewData item;
    public RestaurantModel details;

    public ReviewWrapper(ReviewData item, RestaurantModel details) {
        this.item = item;
        this.details = details;
    }

    public ReviewData getItem() {
        return item;
    }

    public RestaurantModel getDetails() {
        return details;
    }
}
