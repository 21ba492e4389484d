// Stand-in for the design library's lift states (R.attr.state_liftable, R.attr.state_lifted).
package unnamed;

public final class ElevationAttrs {
    public static int requiredState = android.support.design.R.attr.state_liftable;
    public static int excludedState = android.support.design.R.attr.state_lifted;
}
