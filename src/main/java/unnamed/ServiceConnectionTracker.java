/*
 * Lazily created singleton around Context.bindService and unbindService. bind refuses with a
 * warning log and returns false when the intent names a component whose package StoppedPackages
 * reports as stopped. Intents with no explicit component skip that check and are bound directly.
 * getInstance uses double-checked locking on a volatile field, so threads share a single instance.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import java.util.Collections;
import java.util.List;

public  class ServiceConnectionTracker {
    public final List<String> boundServices;
    public final List<String> pendingServices;
    public final List<String> unbindingServices;
    public final List<String> emptyPackages;

    public boolean bind(Context context, Intent intent, ServiceConnection serviceConnection, int flags) {
        return bindWithStoppedCheck(context, context.getClass().getName(), intent, serviceConnection, flags);
    }

    @SuppressLint({"UntrackedBindService"})
    public void unbind(Context context, ServiceConnection serviceConnection) {
        context.unbindService(serviceConnection);
    }

    public final boolean bindWithStoppedCheck(Context context, String className, Intent intent, ServiceConnection serviceConnection, int flags) {
        ComponentName component = intent.getComponent();
        boolean stopped;
        // An implicit intent names no package to check, so it is treated as not stopped.
        if (component == null) {
            stopped = false;
        } else {
            stopped = StoppedPackages.isPackageStopped(context, component.getPackageName());
        }

        if (stopped) {
            Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
            return false;
        } else {
            return context.bindService(intent, serviceConnection, flags);
        }
    }

    public static ServiceConnectionTracker getInstance() {
        // The first check avoids taking the lock once the instance exists. The second check,
        // inside the lock, keeps two threads that both saw null from each creating an instance.
        // Because the field is volatile, other threads see the instance fully constructed.
        if (instance == null) {
            synchronized(lock) {
                if (instance == null) {
                    instance = new ServiceConnectionTracker();
                }
            }
        }

        return instance;
    }

    public ServiceConnectionTracker() {
        // All four lists refer to the same immutable Collections.EMPTY_LIST, so adding to any of
        // them throws UnsupportedOperationException.
        this.emptyPackages = Collections.EMPTY_LIST;
        this.boundServices = this.emptyPackages;
        this.pendingServices = this.boundServices;
        this.unbindingServices = this.pendingServices;
    }

    public static volatile ServiceConnectionTracker instance;
    public static final Object lock = new Object();

}
