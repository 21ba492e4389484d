/*
 * Binds each cart row by finding its menu item in the groups, which supplies the title and
 * discounted price. Count changes go to the database first and reach the in-memory list only when
 * the update succeeds. A row whose item is missing from the menu shows a blank title and price and
 * adds nothing to the total. After each accepted change the total text is recomputed from every
 * row.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ir.evlerix.rest.zytoon.R;

/**
 * The shopping bag's lines: each cart row (BuyRecord) with its menu item's name and price, a
 * counter that the user can raise, lower and remove. Every change goes to CartDatabase (market cart
 * or restaurant cart) and the bag's total is rewritten as "formatted total + space + currency".
 */
public class CartAdapter2 extends RecyclerView.Adapter<CartAdapter2.LineHolder> {
    public Context context;
    public TextView totalText;
    public ArrayList<MenuGroup> groups;
    /**
     * Held by reference and changed in place by change(), so removed rows disappear from the
     * caller's list too.
     */
    public ArrayList<BuyRecord> cartItems;
    public Boolean market;
    public CartDatabase cartDatabase;

    public CartAdapter2(Context context, TextView totalText, ArrayList<MenuGroup> groups, ArrayList<BuyRecord> cartItems, Boolean market) {
        this.context = context;
        this.totalText = totalText;
        this.groups = groups;
        this.cartItems = cartItems;
        this.market = market;
        cartDatabase = new CartDatabase(context);
    }

    /** The menu item of a cart row: same group and same food id; null when the menu lacks it. */
    public MenuItem2 itemOf(BuyRecord record) {
        // Linear search that returns the first item whose group id and food id both match.
        for (MenuGroup group : groups)
            if (group.getId() == record.getGroupId())
                for (MenuItem2 item : group.getItems())
                    if (item.getId() == record.getItemId()) return item;
        return null;
    }

    public int total() {
        int total = 0;
        for (BuyRecord record : cartItems) {
            MenuItem2 item = itemOf(record);
            // Each line adds discounted price times count: a price of 12000 with count 3 adds
            // 36000.
            if (item != null) total += AppUtils.getDiscountedPrice(item) * record.getCount();
        }
        return total;
    }

    @Override
    public LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LineHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_line_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final LineHolder holder, int position) {
        BuyRecord record = cartItems.get(position);
        MenuItem2 item = itemOf(record);
        holder.title.setText(item == null ? "" : item.getTitle());
        // Shows the line total, not the unit price.
        holder.price.setText(item == null ? "" : AppUtils.formatNumber("" + AppUtils.getDiscountedPrice(item) * record.getCount()));
        holder.count.setText(String.valueOf(record.getCount()));
        holder.plus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The position is read when the click happens, because rows can shift after
                // binding; NO_POSITION is rejected in change().
                change(holder.getAdapterPosition(), 1);
            }
        });
        holder.minus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                change(holder.getAdapterPosition(), -1);
            }
        });
        holder.remove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int at = holder.getAdapterPosition();
                // Passing minus the full count brings the count to 0, which deletes the row.
                if (at != RecyclerView.NO_POSITION) change(at, -cartItems.get(at).getCount());
            }
        });
    }

    /** Adds delta to a line's count; a count of 0 removes the line. */
    public void change(int position, int delta) {
        if (position == RecyclerView.NO_POSITION) return;
        BuyRecord record = cartItems.get(position);
        int count = record.getCount() + delta;
        // A decrease below zero is ignored; pressing minus on a count of 1 gives 0 and removes the
        // row.
        if (count < 0) return;
        boolean done = market ? cartDatabase.updateOrder(record.getItemId(), count) : cartDatabase.updateCart(record.getItemId(), count);
        // If the database update fails, the row, its count and the total stay as they were.
        if (!done) return;
        if (count == 0) {
            // The row leaves the list before notifyItemRemoved, so the adapter's count already
            // matches when the view animates.
            cartItems.remove(position);
            notifyItemRemoved(position);
        } else {
            record.setFoodCount(count);
            notifyItemChanged(position);
        }
        // The total is rebuilt from all remaining rows, with the currency string after a space.
        totalText.setText(AppUtils.formatNumber("" + total()) + " " + context.getString(R.string.res));
    }

    @Override
    public int getItemCount() {
        return cartItems.size();
    }

    public static class LineHolder extends RecyclerView.ViewHolder {
        public TextView title, price, count;
        public View plus, minus, remove;

        public LineHolder(View v) {
            super(v);
            title = v.findViewById(R.id.line_title);
            price = v.findViewById(R.id.line_price);
            count = v.findViewById(R.id.line_count);
            plus = v.findViewById(R.id.line_plus);
            minus = v.findViewById(R.id.line_minus);
            remove = v.findViewById(R.id.line_remove);
        }
    }
}
