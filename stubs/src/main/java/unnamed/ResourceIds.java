// Stand-in for the design library's R.integer.app_bar_elevation_anim_duration.
package unnamed;

public final class ResourceIds {
    public static int elevationAnimationDuration = android.support.design.R.integer.app_bar_elevation_anim_duration;
}
