/*
 * Binds each CommentItem's text into a comment_item row. The adapter keeps the list it was given,
 * so getItemCount follows that list's current size. Changes to the list appear only after the
 * adapter is notified.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ir.evlerix.rest.zytoon.R;

/** The replies under a review. */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {
    public ArrayList<CommentItem> items;

    public CommentAdapter(ArrayList<CommentItem> items) {
        this.items = items;
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        // Only the text is shown. The reply's status is not used here.
        holder.text.setText(items.get(position).getText());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class CommentHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public CommentHolder(View v) {
            super(v);
            text = v.findViewById(R.id.comment_text);
        }
    }
}
