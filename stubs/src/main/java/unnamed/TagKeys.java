// Stand-in for the support transition library's view-tag id of the current scene (R.id.transition_current_scene).
package unnamed;

public final class TagKeys {
    public static int holderTag = android.support.transition.R.id.transition_current_scene;
}
