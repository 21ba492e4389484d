/*
 * Shows one supermarket list built from two lists in a ParcelableLists: the categories come first
 * and the searched products follow. getItemViewType tells the two apart by position, and
 * onCreateViewHolder and onBindViewHolder pick the holder and layout from that type. A category
 * tap starts MainActivity.MenuFetchTask. Product buttons change the row only after CartDatabase
 * accepts the change, and then update the activity's cart badge. The item's count drives
 * ProductHolder.show, which switches between the add button and the counter.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.evlerix.rest.zytoon.R;
import ir.evlerix.rest.zytoon.activity.CategorySuperMarketActivity;
import ir.evlerix.rest.zytoon.activity.MainActivity;

/**
 * The supermarket list: the categories (primary items; a tap opens the category's products in the
 * restaurant page in market mode) followed by the products found by a search (secondary items;
 * they go into the market cart, buy_status -1, with add and +/-).
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This must be an Activity, because the category click listener casts it to Activity before
     * starting the fetch task.
     */
    public Context context;
    public ParcelableLists data;
    public CartDatabase cartDatabase;
    public String imageBaseUrl = "";

    public CategoryAdapter(Context context, ParcelableLists data) {
        this.context = context;
        this.data = data;
        // Each adapter opens its own CartDatabase, and the product buttons and the badge count use
        // it.
        cartDatabase = new CartDatabase(context);
        // If the config fails to load, the error is only printed and imageBaseUrl keeps its
        // initial value.
        try {
            ServerConfig config = new ServerConfig();
            config.load();
            imageBaseUrl = config.getImageUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null category list counts as zero, so the adapter works when it has only products.
     */
    private int categoryCount() {
        return data.getPrimaryItems() == null ? 0 : data.getPrimaryItems().size();
    }

    @Override
    public int getItemCount() {
        // The total is categories plus products, and a null product list adds nothing. For
        // example, 3 categories and 5 products give 8 rows.
        return categoryCount() + (data.getSecondaryItems() == null ? 0 : data.getSecondaryItems().size());
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 means a category row and type 1 a product row. With 3 categories, positions 0 to
        // 2 are type 0 and positions 3 and up are type 1.
        return position < categoryCount() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return viewType == 0 ? new CategoryHolder(inflater.inflate(R.layout.category_item, parent, false))
                : new ProductHolder(inflater.inflate(R.layout.market_product_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CategoryHolder) {
            final ItemRecord category = data.getPrimaryItems().get(position);
            CategoryHolder h = (CategoryHolder) holder;
            h.name.setText(category.getName());
            // A picture is requested only for a non-empty pic path, with no_image_available shown
            // while it loads and if it fails.
            if (!category.getPic().equals(""))
                Picasso.get().load(imageBaseUrl + category.getPic()).placeholder(R.drawable.no_image_available)
                        .error(R.drawable.no_image_available).into(h.image);
            h.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Passes the SuperMarket target and the category id as text. The cast needs
                    // the adapter's context to be an Activity.
                    new MainActivity.MenuFetchTask((Activity) context, AppUtils.TargetType.SuperMarket, "" + category.getId()).execute();
                }
            });
        } else {
            // Product indices start after the categories: with 3 categories, position 4 binds
            // product 1.
            final MenuItem2 item = data.getSecondaryItems().get(position - categoryCount());
            final ProductHolder h = (ProductHolder) holder;
            h.title.setText(item.getTitle());
            h.price.setText(AppUtils.formatNumber("" + AppUtils.getDiscountedPrice(item)) + " " + context.getString(R.string.res));
            // The count stored on the item decides whether the add button or the counter is shown.
            h.show(item.getCount());
            h.add.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The item, the row and the badge change only when addOrder returns true.
                    // After that, removeOtherOrders gets this item's restaurant id and the count
                    // starts at 1.
                    if (cartDatabase.addOrder(item)) {
                        cartDatabase.removeOtherOrders(item.getRestaurantId());
                        item.setCount(1);
                        h.show(1);
                        showCartCount();
                    }
                }
            });
            h.plus.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The database is updated first. The in-memory count and the view follow only
                    // on success, so they stay in step with the stored count.
                    if (cartDatabase.updateOrder(item.getId(), item.getCount() + 1)) {
                        item.setCount(item.getCount() + 1);
                        h.show(item.getCount());
                        showCartCount();
                    }
                }
            });
            h.minus.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // When the count falls to 0, show(0) hides the counter and brings the add
                    // button back.
                    if (cartDatabase.updateOrder(item.getId(), item.getCount() - 1)) {
                        item.setCount(item.getCount() - 1);
                        h.show(item.getCount());
                        showCartCount();
                    }
                }
            });
        }
    }

    /** The badge follows the market cart at once, as the activity's onResume sets it. */
    private void showCartCount() {
        CategorySuperMarketActivity.showCartCount(cartDatabase.getOrderTotal(0));
    }

    public static class CategoryHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView image;

        public CategoryHolder(View v) {
            super(v);
            name = v.findViewById(R.id.category_name);
            image = v.findViewById(R.id.category_image);
        }
    }

    public static class ProductHolder extends RecyclerView.ViewHolder {
        public TextView title, price, count;
        public View add, plus, minus, counter;

        public ProductHolder(View v) {
            super(v);
            title = v.findViewById(R.id.product_title);
            price = v.findViewById(R.id.product_price);
            count = v.findViewById(R.id.product_count);
            add = v.findViewById(R.id.product_add);
            plus = v.findViewById(R.id.product_plus);
            minus = v.findViewById(R.id.product_minus);
            counter = v.findViewById(R.id.product_counter);
        }

        /**
         * Zero shows only the add button. Any other value hides it and shows the counter with that
         * number.
         */
        void show(int n) {
            add.setVisibility(n == 0 ? View.VISIBLE : View.GONE);
            counter.setVisibility(n == 0 ? View.GONE : View.VISIBLE);
            count.setText(String.valueOf(n));
        }
    }
}
