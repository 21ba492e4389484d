/*
 * A LinearSmoothScroller that sets its own scroll pace and leaves the scroll direction to the base
 * class. SpeedyLinearLayoutManager creates one for each smoothScrollToPosition call.
 */
package com.telnono.lib.mpl.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

public final class SpeedyScroller extends LinearSmoothScroller {

    public SpeedyLinearLayoutManager manager;

    public SpeedyScroller(SpeedyLinearLayoutManager manager, Context context) {
        super(context);
        this.manager = manager;
    }

    @Override
    public final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // This is the time in milliseconds per pixel, which works out to 500 ms per inch of
        // travel. At 480 dpi each pixel takes about 1.04 ms, so a 1000-pixel scroll lasts about
        // 1.04 seconds.
        return 500F / displayMetrics.densityDpi;
    }

    @Override
    public final PointF computeScrollVectorForPosition(int targetPosition) {
        return super.computeScrollVectorForPosition(targetPosition);
    }
}
