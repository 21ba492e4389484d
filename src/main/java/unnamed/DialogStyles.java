package unnamed;

import ir.evlerix.rest.zytoon.R;

/** Dialog themes of the card-to-card payment library. Not final: AppStyles shares these. */
public class DialogStyles {
    public static int THEME = R.style.CtcDialogTheme;
    public static int alertTheme = R.style.CtcDialogTheme;
    public static int alert = R.style.CtcDialogTheme;
    public static int dialogTheme = R.style.CtcDialogTheme;
}
