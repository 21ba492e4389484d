/*
 * Captures a view's current look as an ImageView placed in another ViewGroup's coordinates, and
 * merges animators. createSnapshotView builds a matrix that maps startView into startViews' space,
 * offset by ancestorView's scroll. It maps the view's bounds through it, renders the view with
 * drawToBitmap, and lays the ImageView out at the rounded bounds. drawToBitmap may briefly move a
 * detached view into the parent's overlay to draw it, then puts it back at its old index.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ViewSnapshot {
	/**
	 * API level checks, evaluated once when the class loads.
	 */
	public static final boolean hasApi19 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	public static final boolean hasApi18 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	public static final boolean hasApi28 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

	public static View createSnapshotView(ViewGroup startViews, View startView, View ancestorView) {
		Matrix matrix = new Matrix();
		// The ancestor's scroll is negated so that scrolled content maps to where it appears on
		// screen.
		matrix.setTranslate(-ancestorView.getScrollX(), -ancestorView.getScrollY());
		ViewMatrixUtils.transformMatrixToGlobal(startView, matrix);
		ViewMatrixUtils.transformMatrixToLocal(startViews, matrix);
		RectF bounds = new RectF(0, 0, startView.getWidth(), startView.getHeight());
		matrix.mapRect(bounds);
		int left = Math.round(bounds.left);
		int top = Math.round(bounds.top);
		int right = Math.round(bounds.right);
		int bottom = Math.round(bounds.bottom);

		ImageView snapshot = new ImageView(startView.getContext());
		snapshot.setScaleType(ImageView.ScaleType.CENTER_CROP);

		Bitmap bitmap = drawToBitmap(startView, matrix, bounds, startViews);
		// If no bitmap can be drawn, the ImageView is still sized and laid out but stays empty.
		if (bitmap != null) {
			snapshot.setImageBitmap(bitmap);
		}
		snapshot.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
		  View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY));
		snapshot.layout(left, top, right, bottom);
		return snapshot;
	}

	public static Bitmap drawToBitmap(View view, Matrix matrix, RectF bounds, ViewGroup parent) {
		int index = 0;
		ViewGroup parentParent = null;
		// Below API 19 both flags are false, so the overlay step is skipped and the view is drawn
		// where it is.
		boolean isDetached = hasApi19 && !view.isAttachedToWindow();
		boolean parentAttached = hasApi19 && parent != null && parent.isAttachedToWindow();
		if (hasApi18 && isDetached) {
			if (!parentAttached) {
				// A detached view whose target parent is also detached cannot be drawn, so null is
				// returned.
				return null;
			}
			// View isn't attached and we won't be able to draw its hierarchy. Temporarily
			// parent this View so we can draw it.
			parentParent = (ViewGroup) view.getParent();

			// To make sure that the View is laid out at the correct location,
			// we must add it to a parent that is attached.
			index = parentParent.indexOfChild(view);
			// The child index is recorded before this call, because adding a view to an overlay
			// removes it from its current parent.
			parent.getOverlay().add(view);
		}

		Bitmap bitmap = null;
		int width = Math.round(bounds.width());
		int height = Math.round(bounds.height());
		if (width > 0 && height > 0) {
			// Caps the bitmap at 1048576 pixels while keeping the aspect ratio. For example,
			// 2048x1024 is 2097152 pixels, which gives a scale of 0.5 and a 1024x512 bitmap.
			// Smaller views keep a scale of 1.
			float scale = Math.min(1f, 1048576 / (float) (width * height));

			int bitmapWidth = Math.round(width * scale);
			int bitmapHeight = Math.round(height * scale);

			// Moves the bounds' top-left corner to the origin and then scales, which changes the
			// caller's matrix in place.
			matrix.postTranslate(-bounds.left, -bounds.top);
			matrix.postScale(scale, scale);

			// From API 28 the view is recorded into a Picture that is then turned into a bitmap.
			// Older versions draw straight into an ARGB_8888 bitmap.
			if (hasApi28) {
				Picture picture = new Picture();
				Canvas canvas = picture.beginRecording(bitmapWidth, bitmapHeight);
				canvas.concat(matrix);
				view.draw(canvas);
				picture.endRecording();
				bitmap = Bitmap.createBitmap(picture);
			} else {
				bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvas.concat(matrix);
				view.draw(canvas);
			}
		}

		// Undoes the overlay move, putting the view back into its old parent at its recorded
		// index.
		if (hasApi18 && isDetached) {
			parent.getOverlay().remove(view);
			parentParent.addView(view, index);
		}

		return bitmap;
	}

	/**
	 * Returns the other animator when either is null, returns null when both are null, and
	 * otherwise plays both together in an AnimatorSet.
	 */
	public static Animator mergeAnimators(Animator animator1, Animator animator2) {
		if (animator1 == null) {
			return animator2;
		} else if (animator2 == null) {
			return animator1;
		} else {
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(animator1, animator2);
			return animatorSet;
		}
	}
}
