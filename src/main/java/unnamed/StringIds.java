package unnamed;

import ir.evlerix.rest.zytoon.R;

/** Strings of the card-to-card payment library. */
public final class StringIds {
    public static int inquireButton = R.string.ctc_inquire;
    public static int WARNING_MESSAGE = R.string.ctc_root_warning;
    public static int TOAST_MESSAGE = R.string.ctc_old_android;
}
