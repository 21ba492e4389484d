/*
 * Shows the restaurant page's menu tab from the RestaurantModel and the market flag passed in the
 * fragment arguments. onCreate reads the arguments. onCreateView then builds an outer list with
 * one row per MenuGroup, and each row gets its own CartAdapter for that group. onCreateView relies
 * on onCreate having set restaurant first, and falls back to an empty menu when it was never set.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ir.evlerix.rest.zytoon.R;

/** The restaurant page's menu tab: each menu group under its title, its items in a CartAdapter. */
public class RestaurantInfoFragment extends BaseFragment {
    public RestaurantModel restaurant;
    /**
     * Read from the "market" argument, which defaults to false, and passed on to every
     * CartAdapter.
     */
    public boolean market;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields keep their defaults, null and false, and the tab shows an
        // empty menu.
        if (getArguments() != null) {
            restaurant = (RestaurantModel) getArguments().getSerializable("restaurant");
            market = getArguments().getBoolean("market", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_restaurant_menu, container, false);
        RecyclerView groups = view.findViewById(R.id.menuGroupsList);
        groups.setLayoutManager(new LinearLayoutManager(getContext()));
        // A null restaurant and a null group list both give an empty list, so the outer list shows
        // no rows instead of failing. The value is final because the anonymous adapter captures
        // it.
        final ArrayList<MenuGroup> menu = restaurant == null || restaurant.getMenuGroups() == null
                ? new ArrayList<MenuGroup>() : restaurant.getMenuGroups();
        groups.setAdapter(new RecyclerView.Adapter<GroupHolder>() {
            public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_group_item, parent, false));
            }

            public void onBindViewHolder(GroupHolder holder, int position) {
                holder.title.setText(menu.get(position).getTitle());
                // A new CartAdapter is made on every bind, so a recycled row always shows the
                // group at its new position and never the one it held before.
                holder.items.setAdapter(new CartAdapter(getContext(), menu.get(position), market));
            }

            public int getItemCount() {
                return menu.size();
            }
        });
        return view;
    }

    public static class GroupHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public RecyclerView items;

        public GroupHolder(View v) {
            super(v);
            title = v.findViewById(R.id.menuGroupTitle);
            items = v.findViewById(R.id.menuGroupItems);
            // The inner list gets its layout manager once, when the row view is created, not on
            // each bind.
            items.setLayoutManager(new LinearLayoutManager(v.getContext()));
            // With nested scrolling off, the outer list does all the scrolling and the inner lists
            // do not take the gesture.
            items.setNestedScrollingEnabled(false);
        }
    }
}
