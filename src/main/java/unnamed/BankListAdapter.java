/*
 * Shows each bank logo resource as a square ImageView 40dp on a side.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/** The supported banks' logos in a row (few banks: no carousel). */
public class BankListAdapter extends RecyclerView.Adapter<BankListAdapter.LogoHolder> {
    public ArrayList<Integer> icons;

    public BankListAdapter(ArrayList<Integer> icons) {
        this.icons = icons;
    }

    public static final class LogoHolder extends RecyclerView.ViewHolder {
        public LogoHolder(ImageView view) {
            super(view);
        }
    }

    @Override
    public LogoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        // Converts 40dp to pixels: at density 2.0 this gives 80px, and the padding below is 10px
        // on every side.
        int size = (int) (40 * parent.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setPadding(size / 8, size / 8, size / 8, size / 8);
        return new LogoHolder(view);
    }

    /**
     * The position is taken modulo the icon count, so a subclass that reports more items than
     * icons cycles through the logos.
     */
    @Override
    public void onBindViewHolder(LogoHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(icons.get(position % icons.size()));
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }
}
