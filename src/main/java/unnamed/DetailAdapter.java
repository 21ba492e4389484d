/*
 * Fills Android's two-line list row with each BillItem, key on the first line and value on the
 * second.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** Receipt rows: each item's key above its value. */
public final class DetailAdapter extends ArrayAdapter<BillItem> {
    public DetailAdapter(Activity activity, Context context, List<BillItem> items) {
        super(context, android.R.layout.simple_list_item_2, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when there is one, and inflates the same two-line layout
        // otherwise.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        BillItem item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getKey());
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getValue());
        return row;
    }
}
