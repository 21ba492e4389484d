/*
 * Binds each DetailRow's title and value into a detail_row_item row. The adapter keeps the list it
 * was given, so getItemCount follows that list's current size.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ir.evlerix.rest.zytoon.R;

/** The title/value lines of the restaurant details tab. */
public class DetailRowAdapter extends RecyclerView.Adapter<DetailRowAdapter.RowHolder> {
    public ArrayList<DetailRow> rows;
    public RestaurantModel restaurant;

    public DetailRowAdapter(ArrayList<DetailRow> rows, RestaurantModel restaurant) {
        this.rows = rows;
        // The restaurant is stored, but the bind code shown reads only the rows.
        this.restaurant = restaurant;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_row_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        holder.title.setText(rows.get(position).getTitle());
        // Both text views are set on every bind, so a recycled row keeps no text from an earlier
        // row.
        holder.value.setText(rows.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        public TextView title, value;

        public RowHolder(View v) {
            super(v);
            title = v.findViewById(R.id.detail_title);
            value = v.findViewById(R.id.detail_value);
        }
    }
}
