// Stand-in for the architecture components' LifecycleRegistryOwner.
package unnamed;

public interface ActivityLifecycleRegistryOwner extends ActivityLifecycleOwner {
    ActivityLifecycleRegistry getLifecycleRegistry();
}
