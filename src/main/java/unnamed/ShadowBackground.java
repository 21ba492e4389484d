package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Exposes shadow state and accepts the background and padding to apply.
 */
public interface ShadowBackground {

    boolean isShadowEnabled();

    float getElevation();

    void setBackgroundDrawable(Drawable drawable);

    void setShadowPadding(int i, int i2, int i3, int i4);
}
