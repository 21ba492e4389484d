/*
 * Draws its image clipped to a rounded rectangle covering the whole view. The constructor creates
 * the Path, and each onDraw rebuilds it from the current size and cornerRadius before the
 * superclass draws.
 */
package ir.evlerix.rest.zytoon.general;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RoundRectCornerImageView extends AppCompatImageView {
    public Path path;
    public RectF bounds;
    public float cornerRadius = 6f;

    public RoundRectCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPath();
    }

    public final void initPath() {
        path = new Path();
    }

    @Override
    public void onDraw(Canvas c) {
        // Recomputed on every draw so the clip follows size changes.
        bounds = new RectF(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        c.clipPath(path);
        super.onDraw(c);
    }
}
