/*
 * Shows the restaurant page's review tab from the RestaurantModel passed under "restaurant" in the
 * fragment arguments. onCreate stores the model, and onCreateView hands its comments and rating
 * counts to a single ReviewAdapter. Either part may be missing, and each is replaced by an empty
 * default.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ir.evlerix.rest.zytoon.R;

/** The restaurant page's review tab: the rating histogram and the comments (ReviewAdapter). */
public class RestaurantReviewFragment extends BaseFragment {
    public RestaurantModel restaurant;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            restaurant = (RestaurantModel) getArguments().getSerializable("restaurant");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_restaurant_review, container, false);
        RecyclerView list = view.findViewById(R.id.reviewList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // A missing restaurant or comment list becomes an empty list, so ReviewAdapter always gets
        // a non-null list.
        ArrayList<RestaurantInfo> comments = restaurant == null || restaurant.getComments() == null
                ? new ArrayList<RestaurantInfo>() : restaurant.getComments();
        // A missing RatingStats is replaced by a new one, so for a restaurant nobody has rated all
        // five counts read as 0.
        RatingStats stats = restaurant == null || restaurant.getRatingStats() == null
                ? new RatingStats() : restaurant.getRatingStats();
        list.setAdapter(new ReviewAdapter(comments, stats));
        return view;
    }
}
