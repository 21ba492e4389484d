/*
 * Lists orders with the restaurant name, the order date converted through PersianDate, a seen or
 * not-seen label and the logo. updateOrders swaps in a new list and redraws everything. A row tap
 * reports the holder's current position and the item bound to that row.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ir.evlerix.rest.zytoon.R;

/** The user's orders: restaurant, date, seen state and logo; a tap gives the row's position and order. */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.Holder> {
    private ArrayList<OrderItem> orders;
    private final OnOrderClickListener listener;

    public interface OnOrderClickListener {
        void onOrderClick(int position, OrderItem item);
    }

    public OrderAdapter(ArrayList<OrderItem> orders, OnOrderClickListener listener) {
        this.orders = orders;
        this.listener = listener;
    }

    /** Replaces the rows. */
    public void updateOrders(ArrayList<OrderItem> orders) {
        // Replaces the list reference and redraws every row, since no finer change is reported.
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final OrderItem item = orders.get(position);
        holder.name.setText(item.getRestaurantName());
        // Takes the first space-separated part of the order date and splits it on '-' into year,
        // month and day. A date string without three '-' parts would fail here.
        String[] date = item.getDateOrder().split(" ")[0].split("-");
        PersianDate persianDate = new PersianDate();
        // The month is passed as one less than its text: "03" becomes 2.
        persianDate.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
        holder.date.setText(persianDate.format());
        // Only the exact string "1" counts as seen. Any other value, including null, shows not
        // seen.
        holder.seen.setText("1".equals(item.getSeenStatus()) ? R.string.order_seen : R.string.order_not_seen);
        // A new ServerConfig is loaded on every bind to build the logo URL.
        ServerConfig config = new ServerConfig();
        config.load();
        Picasso.get().load(config.getImageUrl() + item.getLogo()).placeholder(R.drawable.default_res_img)
                .error(R.drawable.default_res_img).into(holder.logo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it reflects moves since binding.
                // RecyclerView returns NO_POSITION (-1) once the row is removed. The item is the
                // one captured when the row was bound.
                listener.onOrderClick(holder.getAdapterPosition(), item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView name, date, seen;
        final ImageView logo;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.order_restaurant_name);
            date = view.findViewById(R.id.order_date);
            seen = view.findViewById(R.id.order_seen_status);
            logo = view.findViewById(R.id.order_logo);
        }
    }
}
