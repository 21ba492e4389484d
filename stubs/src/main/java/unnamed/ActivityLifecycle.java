// Stand-in for the architecture components' Lifecycle (android.arch.lifecycle.Lifecycle) as LifecycleFragment names it.
package unnamed;

public abstract class ActivityLifecycle {
    public enum Event {
        ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY
    }
}
