package unnamed;

import ir.evlerix.rest.zytoon.R;

/** Page-dot colours, one per wizard page. */
public final class ArrayIds {
    public static int dotActiveColors = R.array.ctc_dot_active;
    public static int dotInactiveColors = R.array.ctc_dot_inactive;
}
