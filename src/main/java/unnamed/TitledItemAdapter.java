/*
 * RecyclerView adapter that shows each item's title in the android.R.id.text1 view of a given
 * layout. It can highlight a search string and send clicks to a listener. onCreateViewHolder
 * inflates the layout, and onBindViewHolder passes the item to bindItem. bindItem runs the
 * optional BindListener, then sets the title and the click handler. setDecorator and
 * setHighlightText return the adapter so calls can be chained, and setItems swaps the list and
 * refreshes every row.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TitledItemAdapter<T extends TitledItem> extends RecyclerView.Adapter<TitledItemAdapter.ItemViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    public List<T> items = new ArrayList<>();
    public int layoutRes;
    public DialogHandle decorator;
    public ItemSelectListener clickListener;
    public String highlightText;
    /**
     * Highlighting happens only when this is true and highlightText is non-null.
     */
    public boolean highlightEnabled = true;
    /**
     * Parsed by Color.parseColor on every bind, so it must stay in a format that method accepts,
     * such as "#AARRGGBB".
     */
    public String highlightColor = "#FFED2E47";
    public BindListener<T> bindListener;

    public TitledItemAdapter(Context context, int layoutRes, BindListener<T> bindListener,
                             List<T> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutRes = layoutRes;
        this.bindListener = bindListener;
    }

    public TitledItemAdapter(Context context, int layoutRes,
                             List<T> items) {
        this(context, layoutRes, null, items);
    }

    public static DialogHandle getDecorator(TitledItemAdapter adapter) {
        return adapter.decorator;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public static ItemSelectListener getClickListener(TitledItemAdapter adapter) {
        return adapter.clickListener;
    }

    public String getHighlightText() {
        return highlightText;
    }

    /**
     * The BindListener runs first, so any text it puts into text1 is then replaced by the title;
     * it can still change other views in the row.
     */
    public final void bindItem(final T item, final ItemViewHolder holder, final int position) {
        if (bindListener != null) {
            bindListener.onBind(holder, item, position);
        }

        TextView textView = holder.findView(android.R.id.text1);
        CharSequence text = item.getTitle();

        if (highlightText != null && highlightEnabled) {
            text = HighlightHelper.highlightMatches(
                    item.getTitle(), getHighlightText(), Color.parseColor(highlightColor));
        }

        textView.setText(text);
        // Titles are limited to one line and cut off with an ellipsis at the end.
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        // A handler is attached only if a listener is set when the row is bound. It looks up the
        // listener and decorator at click time, so a later setDecorator still reaches rows that
        // were already bound.
        if (clickListener != null) {
            holder.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getClickListener(TitledItemAdapter.this).onItemSelected(
                            getDecorator(TitledItemAdapter.this), item, position);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItem(getItem(position), holder, position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(layoutRes, parent, false);
        // The holder is also stored as the view's tag, so code holding only the view can get it
        // back.
        view.setTag(new ItemViewHolder(view));
        return (ItemViewHolder) view.getTag();
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the adapter shows no rows instead of failing.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    public TitledItemAdapter setDecorator(DialogHandle dialog) {
        this.decorator = dialog;
        return this;
    }

    public TitledItemAdapter setHighlightText(String highlight) {
        this.highlightText = highlight;
        return this;
    }

    /**
     * Replaces the list without copying it and redraws every row, since notifyDataSetChanged gives
     * no finer detail.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setClickListener(ItemSelectListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface BindListener<T> {
        void onBind(ItemViewHolder holder, T item, int position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public ItemViewHolder(View itemView) {
            super(itemView);
            view = itemView;
        }

        public View getView() {
            return view;
        }

        /**
         * The cast is unchecked; the return type is inferred from the caller, so a wrong type
         * fails at the caller's assignment.
         */
        public <T> T findView(int id) {
            return (T) view.findViewById(id);
        }
    }
}
