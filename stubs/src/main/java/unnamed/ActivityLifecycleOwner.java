// Stand-in for the architecture components' LifecycleOwner.
package unnamed;

public interface ActivityLifecycleOwner {
    ActivityLifecycle getLifecycle();
}
