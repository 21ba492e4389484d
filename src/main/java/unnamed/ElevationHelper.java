/*
 * Sets up native view elevation in three ways: a bounds-shaped outline, a StateListAnimator built
 * in code, or one loaded from a style's stateListAnimator attribute.
 */
package unnamed;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Helper class for the native View elevation support: outline provider and
 * elevation StateListAnimators.
 */
public class ElevationHelper {

    /**
     * Holds a single attribute, so index 0 of the TypedArray in loadStateListAnimator refers to
     * stateListAnimator.
     */
    public static final int[] stateAttrs = {android.R.attr.stateListAnimator};

    public static void setBoundsOutline(final View view) {
        view.setOutlineProvider(ViewOutlineProvider.BOUNDS);
    }

    public static void setElevationState(final View view, float elevation) {
        // Create state list animators that animate the elevation depending on the view's state
        final Resources res = view.getResources();
        // The same duration is used for both enabled transitions.
        final int duration = res.getInteger(ResourceIds.elevationAnimationDuration);
        final StateListAnimator stateListAnimator = new StateListAnimator();
        // StateListAnimator uses the first state set the view matches, so order matters. An
        // enabled view in requiredState and not in excludedState animates to 0. Any other enabled
        // view animates to the given elevation. The empty set catches disabled views and drops
        // them to 0 at once.
        stateListAnimator.addState(new int[]{
                        android.R.attr.enabled,
                        ElevationAttrs.requiredState,
                        -ElevationAttrs.excludedState
                },
                ObjectAnimator.ofFloat(view, "elevation", 0).setDuration(duration));
        stateListAnimator.addState(new int[]{android.R.attr.enabled},
                ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(duration));
        stateListAnimator.addState(new int[0],
                ObjectAnimator.ofFloat(view, "elevation", 0)
                        .setDuration(0));
        view.setStateListAnimator(stateListAnimator);
    }

    public static void loadStateListAnimator(View view, AttributeSet attrs, int defStyleAttr,
                                      int defStyleRes) {
        final Context context = view.getContext();
        final TypedArray a = ResourceHelper.obtainStyledAttributes(context, attrs, stateAttrs,
                defStyleAttr, defStyleRes);
        try {
            // A view whose attributes give no stateListAnimator keeps the animator it already has.
            if (a.hasValue(0)) {
                view.setStateListAnimator(AnimatorInflater
                        .loadStateListAnimator(context, a.getResourceId(0, 0)));
            }
        } finally {
            // Recycled in finally so the TypedArray is released even when inflation throws.
            a.recycle();
        }
    }
}
