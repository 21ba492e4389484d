package com.telnono.lib.mpl.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The card-to-card wizard's pager: pages change only by code (no swiping), and all four pages
 * stay bound, since later pages read views of earlier ones.
 */
public class CTCViewPager extends ViewPager {
    public CTCViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOffscreenPageLimit(3);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
