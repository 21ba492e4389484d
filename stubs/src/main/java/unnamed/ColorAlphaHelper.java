// Stand-in for the support library's ColorUtils.setAlphaComponent.
package unnamed;

public final class ColorAlphaHelper {
    public static int setAlpha(int color, int alpha) {
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
