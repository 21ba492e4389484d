// Stand-in for the architecture components' LifecycleRegistry: keeps the last event it was handed.
package unnamed;

public class ActivityLifecycleRegistry extends ActivityLifecycle {
    public Event lastEvent;

    public void handleLifecycleEvent(Event event) {
        lastEvent = event;
    }
}
