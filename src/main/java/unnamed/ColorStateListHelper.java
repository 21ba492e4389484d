package unnamed;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.StateSet;

/**
 * Utility class to change the color states
 */
public class ColorStateListHelper {

    // Whether the device runs Lollipop or later
    public static final boolean LOLLIPOP_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    // State sets used to build the lists
    public static final int[] STATE_PRESSED = new int[] {
            android.R.attr.state_pressed
    };

    /**
     * ColorStateList takes the first state set whose states are all present. The combined sets
     * must therefore come before their single-state parts in the lists below.
     */
    public static final int[] STATE_HOVERED_FOCUSED = new int[] {
            android.R.attr.state_hovered,
            android.R.attr.state_focused
    };

    public static final int[] STATE_FOCUSED = new int[] {
            android.R.attr.state_focused
    };

    public static final int[] STATE_HOVERED = new int[] {
            android.R.attr.state_hovered
    };

    public static final int[] STATE_SELECTED_PRESSED = new int[] {
            android.R.attr.state_selected,
            android.R.attr.state_pressed
    };

    public static final int[] STATE_SELECTED_HOVERED_FOCUSED = new int[] {
            android.R.attr.state_selected,
            android.R.attr.state_hovered,
            android.R.attr.state_focused
    };

    public static final int[] STATE_SELECTED_FOCUSED = new int[] {
            android.R.attr.state_selected,
            android.R.attr.state_focused
    };

    public static final int[] STATE_SELECTED_HOVERED = new int[] {
            android.R.attr.state_selected,
            android.R.attr.state_hovered
    };

    public static final int[] STATE_SELECTED = new int[] {
            android.R.attr.state_selected
    };

    /**
     * Builds a ColorStateList given a color for the `selected` and `pressed` state.
     * For non-lollipop or later devices, the selected state just uses no background
     *
     * @param color color for the `selected` and `pressed` state
     * @return created {@link ColorStateList}
     */
    public static ColorStateList buildColorStateList(ColorStateList color) {
        ColorStateList activeBackgroundStateList;
        // On Lollipop or later, only two entries are used. The selected entry takes the
        // selected+pressed color and the fallback takes the pressed color, both with doubled
        // alpha.
        if (LOLLIPOP_OR_LATER) {
            // Only the selected and default states; their colors get a boosted alpha
            activeBackgroundStateList =
                    new ColorStateList(
                            new int[][]{
                                    STATE_SELECTED,
                                    StateSet.NOTHING
                            },
                            new int[]{
                                    getStateColor(color, STATE_SELECTED_PRESSED),
                                    getStateColor(color, STATE_PRESSED)
                            });
        } else {
            // Pre-lollipop: one entry for each combination of states
            activeBackgroundStateList =
                    new ColorStateList(
                            new int[][] {
                                    STATE_SELECTED_PRESSED,
                                    STATE_SELECTED_HOVERED_FOCUSED,
                                    STATE_SELECTED_FOCUSED,
                                    STATE_SELECTED_HOVERED,
                                    STATE_SELECTED,
                                    STATE_PRESSED,
                                    STATE_HOVERED_FOCUSED,
                                    STATE_FOCUSED,
                                    STATE_HOVERED,
                                    StateSet.NOTHING
                            },
                            new int[] {
                                    getStateColor(color, STATE_SELECTED_PRESSED),
                                    getStateColor(color, STATE_SELECTED_HOVERED_FOCUSED),
                                    getStateColor(color, STATE_SELECTED_FOCUSED),
                                    getStateColor(color, STATE_SELECTED_HOVERED),
                                    Color.TRANSPARENT,
                                    getStateColor(color, STATE_PRESSED),
                                    getStateColor(color, STATE_HOVERED_FOCUSED),
                                    getStateColor(color, STATE_FOCUSED),
                                    getStateColor(color, STATE_HOVERED),
                                    Color.TRANSPARENT
                            });
        }
        // In the pre-Lollipop list, a plain selected view and the fallback StateSet.NOTHING are
        // both transparent. StateSet.NOTHING is empty and matches every state, so it must stay
        // last.
        return activeBackgroundStateList;
    }

    // Doubles the alpha of the color, capped at 255
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int boostAlpha(int color) {
        int alpha = Color.alpha(color);
        // For example, alpha 100 becomes 200, alpha 200 is capped at 255, and alpha 0 stays 0.
        alpha = Math.min((alpha * 2), 255);
        return ColorAlphaHelper.setAlpha(color, alpha);
    }

    /**
     * Returns the color for the given states, with a boosted alpha on Lollipop or later.
     * If no ColorStateList is given, then color will be fully transparent
     *
     * @param color color state source to take the color from
     * @param stateSet set of states to get the color
     *
     * @return color for the corresponding states
     */
    public static int getStateColor(ColorStateList color, int[] stateSet) {
        // getColorForState returns the default color when no entry matches stateSet. A null list
        // yields transparent, and boosting alpha 0 keeps it transparent.
        int stateColor = color == null ? Color.TRANSPARENT : color.getColorForState(stateSet, color.getDefaultColor());
        return LOLLIPOP_OR_LATER ? boostAlpha(stateColor) : stateColor;
    }

}
