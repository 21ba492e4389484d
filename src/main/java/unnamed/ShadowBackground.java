/*
 * Describes a view that reports shadow state and elevation and accepts a background drawable and
 * shadow padding.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface ShadowBackground {

    boolean isShadowEnabled();

    float getElevation();

    void setBackgroundDrawable(Drawable drawable);

    void setShadowPadding(int left, int top, int right, int bottom);
}
