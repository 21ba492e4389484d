// Stand-in for the search-dialog library's SimpleSearchDialogCompat (ir.mirrajabi.searchdialog, not served):
// a dialog with a title, a search box and a list of the items' titles (the app's TitledItemAdapter). Typing
// keeps the items whose title contains the text and highlights it; picking one calls the listener.
package unnamed;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AddressPickerDialog<T extends TitledItem> extends DialogHandle {
    private final ArrayList<T> items;
    private final TitledItemAdapter<T> adapter;

    /**
     * The filter argument is ignored: filter() always keeps titles that contain the query,
     * case-insensitively, while the library filters with the Filter it is given.
     */
    public AddressPickerDialog(Context context, String title, String searchHint, Filter filter,
                               ArrayList<T> items, ItemSelectListener<T> listener) {
        super(context);
        this.items = items;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        EditText search = new EditText(context);
        search.setHint(searchHint);
        search.setSingleLine(true);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new TitledItemAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>(items));
        adapter.setDecorator(this);
        adapter.setClickListener(listener);
        list.setAdapter(adapter);
        root.addView(titleView);
        root.addView(search);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (300 * context.getResources().getDisplayMetrics().density)));
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        setContentView(root);
    }

    private void filter(String query) {
        String q = query.trim().toLowerCase();
        ArrayList<T> shown = new ArrayList<>();
        for (T item : items) {
            if (item.getTitle().toLowerCase().contains(q)) {
                shown.add(item);
            }
        }
        adapter.setHighlightText(q.isEmpty() ? null : q);
        adapter.setItems(shown);
    }
}
