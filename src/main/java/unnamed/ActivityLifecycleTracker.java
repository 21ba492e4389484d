/*
 * Lets callers observe the activity lifecycle events of the whole application through an abstract
 * callback class in which only created, started and resumed must be implemented. The tracker gets
 * the Application from any context and, on API level 14 (ICE_CREAM_SANDWICH) and above, creates a
 * registry. register wraps each ActivityCallbacks in a platform ActivityLifecycleCallbacks,
 * registers it with the Application and records it in a set, so that unregister can later remove
 * every recorded wrapper. Below API 14 the registry stays null, so register returns false and
 * unregister does nothing.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ActivityLifecycleTracker {
    public final Application application;
    /**
     * Null below API 14, so register and unregister both check it before they use it.
     */
    public LifecycleCallbackRegistry callbackRegistry;

    /**
     * Returns true only when a registry exists and it accepted the callback. The short-circuit
     * keeps registerIn from ever being called with a null registry.
     */
    public boolean register(ActivityCallbacks callback) {
        return callbackRegistry != null
                && LifecycleCallbackRegistry.registerIn(callbackRegistry, callback);
    }

    /**
     * Asks the registry to unregister each wrapper it has recorded. Does nothing when no registry
     * was created.
     */
    public void unregister() {
        if (callbackRegistry != null) {
            LifecycleCallbackRegistry.unregisterIn(callbackRegistry);
        }
    }

    public ActivityLifecycleTracker(Context context) {
        // The application context is used so that callbacks see every activity, not only the
        // passed context. The cast requires getApplicationContext to return an Application.
        application = (Application) context.getApplicationContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            callbackRegistry = new LifecycleCallbackRegistry(application);
        }
    }

    /**
     * Destroyed, paused, stopped and save-state have empty default bodies, so subclasses override
     * only the events they need beyond the three abstract ones.
     */
    public static abstract class ActivityCallbacks {
        public void onActivityDestroyed(Activity activity) {
        }

        public abstract void onActivityCreated(Activity activity, Bundle savedInstanceState);

        public abstract void onActivityResumed(Activity activity);

        public void onActivityPaused(Activity activity) {
        }

        public abstract void onActivityStarted(Activity activity);

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }

    public static class LifecycleCallbackRegistry {
        public final Application application;
        /**
         * Stores the platform wrappers rather than the ActivityCallbacks, because
         * unregisterActivityLifecycleCallbacks needs the exact wrapper object that was registered.
         */
        public final Set callbacks = new HashSet();

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public final boolean registerCallback(final ActivityCallbacks callback) {
            if (application != null) {
                // Forwards each of the seven platform events, unchanged, to the method of the same
                // name on callback.
                Application.ActivityLifecycleCallbacks wrapper = new Application.ActivityLifecycleCallbacks() {
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        callback.onActivityCreated(activity, savedInstanceState);
                    }

                    public void onActivityPaused(Activity activity) {
                        callback.onActivityPaused(activity);
                    }

                    public void onActivityStopped(Activity activity) {
                        callback.onActivityStopped(activity);
                    }

                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                        callback.onActivitySaveInstanceState(activity, outState);
                    }

                    public void onActivityStarted(Activity activity) {
                        callback.onActivityStarted(activity);
                    }

                    public void onActivityResumed(Activity activity) {
                        callback.onActivityResumed(activity);
                    }

                    public void onActivityDestroyed(Activity activity) {
                        callback.onActivityDestroyed(activity);
                    }
                };
                application.registerActivityLifecycleCallbacks(wrapper);
                // Each call builds a new wrapper, so registering the same callback twice adds two
                // entries and delivers every event to it twice.
                callbacks.add(wrapper);
                return true;
            } else return false;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public final void unregisterAll() {
            // Walks every recorded wrapper and unregisters each one from the same Application it
            // was registered with.
            Iterator iterator = callbacks.iterator();

            while (iterator.hasNext()) {
                Application.ActivityLifecycleCallbacks callback = (Application.ActivityLifecycleCallbacks) iterator.next();
                application.unregisterActivityLifecycleCallbacks(callback);
            }
        }

        public LifecycleCallbackRegistry(Application application) {
            this.application = application;
        }

        /**
         * Static helper. registry must be non-null; the tracker checks for that before calling.
         */
        public static final boolean registerIn(ActivityLifecycleTracker.LifecycleCallbackRegistry registry, ActivityCallbacks callback) {
            return registry.registerCallback(callback);
        }

        public static final void unregisterIn(ActivityLifecycleTracker.LifecycleCallbackRegistry registry) {
            registry.unregisterAll();
        }
    }
}
