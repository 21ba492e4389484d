// Stand-in for com.willy.ratingbar.ScaleRatingBar (williamyyu/SimpleRatingBar, JitPack): a row of star
// images, filled up to the rating; touch rating only when clickable/scrollable (the app shows it read-only).
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ScaleRatingBar extends LinearLayout {
    private int numStars = 5, starPadding, starWidth = LayoutParams.WRAP_CONTENT, starHeight = LayoutParams.WRAP_CONTENT;
    private int filledRes, emptyRes;
    private float rating, stepSize = 1f;

    public ScaleRatingBar(Context context) {
        super(context);
    }

    /**
     * attrs goes only to LinearLayout here; the library reads its star attributes from the XML, so
     * in this stub the stars come from the setters alone.
     */
    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumStars(int numStars) { this.numStars = numStars; draw(); }
    public void setStarPadding(int starPadding) { this.starPadding = starPadding; draw(); }
    public void setStarWidth(int starWidth) { this.starWidth = starWidth; draw(); }
    public void setStarHeight(int starHeight) { this.starHeight = starHeight; draw(); }
    public void setFilledDrawableRes(int res) { filledRes = res; draw(); }
    public void setEmptyDrawableRes(int res) { emptyRes = res; draw(); }
    public void setStepSize(float stepSize) { this.stepSize = stepSize; }
    /**
     * Empty in this stub, unlike the library, where a scrollable bar lets a drag across the stars
     * change the rating.
     */
    public void setScrollable(boolean scrollable) { }
    public void setRating(float rating) {
        this.rating = stepSize > 0 ? Math.round(rating / stepSize) * stepSize : rating;
        draw();
    }

    private void draw() {
        removeAllViews();
        for (int i = 0; i < numStars; i++) {
            ImageView star = new ImageView(getContext());
            int res = i < Math.round(rating) ? filledRes : emptyRes;
            if (res != 0) star.setImageResource(res);
            star.setPadding(starPadding, starPadding, starPadding, starPadding);
            addView(star, new LayoutParams(starWidth, starHeight));
        }
    }
}
