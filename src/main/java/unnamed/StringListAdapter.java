/*
 * Shows each string of a list in its own row: a holder inflated from the row layout keeps its text
 * view, and binding copies the string at that position into it.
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

/** Lists lines of text, one a row: the update dialog's "what is new in this version". */
public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.Holder> {

    private final Context context;
    private final ArrayList<String> items;

    public StringListAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_string_list, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.text.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are made and onBindViewHolder is never called on
        // it.
        return items == null ? 0 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View view) {
            super(view);
            // Looked up once per inflated row, so a recycled row is rebound without searching
            // again.
            text = view.findViewById(R.id.item_text);
        }
    }
}
