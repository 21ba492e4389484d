/*
 * A horizontal LinearLayoutManager whose programmatic smooth scrolls use a SpeedyScroller instead
 * of the stock scroller. The one-argument constructor fixes a horizontal, non-reversed layout. The
 * four-argument constructor takes orientation and its other settings from XML attributes.
 */
package com.telnono.lib.mpl.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SpeedyLinearLayoutManager extends LinearLayoutManager {

    public SpeedyLinearLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is built for every request and state is not consulted. startSmoothScroll
        // hands the scroller to the attached RecyclerView.
        final SpeedyScroller smoothScroller = new SpeedyScroller(this, recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
