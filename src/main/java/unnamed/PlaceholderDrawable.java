/*
 * Drawable that paints nothing and ignores alpha and colour filter changes, useful where an empty
 * drawable is required.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class PlaceholderDrawable extends Drawable implements Tintable {
    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // UNKNOWN opacity, since nothing is ever drawn.
        return PixelFormat.UNKNOWN;
    }
}
