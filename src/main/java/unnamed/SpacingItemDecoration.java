/*
 * Spaces the rows of a RecyclerView by giving every item the same inset on all four sides, a
 * dimension read once in pixels.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ir.evlerix.rest.zytoon.R;

/** Keeps a small gap around each row of a list. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacingItemDecoration(Context context) {
        space = context.getResources().getDimensionPixelSize(R.dimen.list_item_spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring rows each add their own inset, so two rows sit 2 × space apart.
        outRect.set(space, space, space, space);
    }
}
