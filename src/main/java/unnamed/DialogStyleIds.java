/*
 * A single fixed integer constant, named as a dialog theme id.
 */
package unnamed;

public final class DialogStyleIds {
    public final static int dialogTheme = 2131689582;
}
