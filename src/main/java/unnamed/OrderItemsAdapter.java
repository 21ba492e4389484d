/*
 * Binds the lines of one order into a RecyclerView. onCreateViewHolder inflates item_order_detail,
 * Holder looks up the three TextViews once per row view, and onBindViewHolder fills them from the
 * item at that position. The adapter keeps a reference to the caller's list, so later changes to
 * that list appear only after the adapter is notified.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ir.evlerix.rest.zytoon.R;

/** The lines of one order: name, count and price. */
public class OrderItemsAdapter extends RecyclerView.Adapter<OrderItemsAdapter.Holder> {
    private final List<OrderDetail.Item> items;

    public OrderItemsAdapter(List<OrderDetail.Item> items) {
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        OrderDetail.Item item = items.get(position);
        holder.name.setText(item.getName());
        // The count follows a multiplication sign, e.g. a count of 3 shows "× 3".
        holder.count.setText("× " + item.getCount());
        // The price goes through AppUtils.formatNumber and is then placed into the coustom_toman
        // resource string, so the currency text comes from resources.
        holder.price.setText(holder.price.getContext().getString(R.string.coustom_toman,
                AppUtils.formatNumber(String.valueOf(item.getPrice()))));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        /**
         * Keeping the views in final fields means a row's findViewById calls happen once, not on
         * every bind.
         */
        final TextView name, count, price;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.order_item_name);
            count = view.findViewById(R.id.order_item_count);
            price = view.findViewById(R.id.order_item_price);
        }
    }
}
