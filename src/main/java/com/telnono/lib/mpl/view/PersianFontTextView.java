/*
 * Text view that loads IRANSansMobile.ttf from the app assets and applies it when inflated from
 * layout XML.
 */
package com.telnono.lib.mpl.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class PersianFontTextView extends AppCompatTextView {

    public PersianFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "IRANSansMobile.ttf"));
    }
}
