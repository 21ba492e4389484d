package unnamed;

import com.google.android.gms.maps.model.Marker;

/**
 * Holds one map marker with its restaurant details. The constructor accepts nulls unchecked.
 */
public class ReviewWrapper {

    public Marker item;
    public RestaurantModel details;

    public ReviewWrapper(Marker item, RestaurantModel details) {
        this.item = item;
        this.details = details;
    }

    public Marker getItem() {
        return item;
    }

    public RestaurantModel getDetails() {
        return details;
    }
}
