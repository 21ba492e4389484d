/*
 * Attaches a UI-less fragment to an activity and turns the fragment's lifecycle callbacks into
 * lifecycle events for the activity's registry, plus optional create, start and resume hooks.
 * injectIfNeeded must run for an activity before any events flow. After that, each framework
 * callback calls the matching dispatch. For create, start and resume, the LifecycleCallbacks hook
 * fires before the registry event. Pause and stop reach only the registry.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

public class LifecycleFragment extends Fragment {

    public LifecycleCallbacks callbacks;

    /**
     * The fixed tag keeps injection to one fragment per activity, because a second call finds the
     * fragment and adds nothing. executePendingTransactions applies the commit at once, so the
     * fragment is attached and findable before this returns.
     */
    public static void injectIfNeeded(final Activity activity) {
        final FragmentManager fragmentManager = activity.getFragmentManager();
        if (fragmentManager.findFragmentByTag("android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            fragmentManager.beginTransaction().add(new LifecycleFragment(), "android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * An activity that is neither a registry owner nor a lifecycle owner whose lifecycle is a
     * registry gets no event. The registry-owner check is made first.
     */
    public final void dispatch(final ActivityLifecycle.Event event) {
        final Activity activity = getActivity();
        if (activity instanceof ActivityLifecycleRegistryOwner) {
            ((ActivityLifecycleRegistryOwner) activity).getLifecycleRegistry().handleLifecycleEvent(event);
        } else if (activity instanceof ActivityLifecycleOwner) {
            final ActivityLifecycle lifecycle = ((ActivityLifecycleOwner) activity).getLifecycle();
            if (lifecycle instanceof ActivityLifecycleRegistry) {
                ((ActivityLifecycleRegistry) lifecycle).handleLifecycleEvent(event);
            }
        }
    }

    public final void dispatchCreate(final LifecycleCallbacks callback) {
        if (callback != null) {
            callback.onCreate();
        }
    }

    public final void dispatchResume(final LifecycleCallbacks callback) {
        if (callback != null) {
            callback.onResume();
        }
    }

    public final void dispatchStart(final LifecycleCallbacks callback) {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dispatchCreate(callbacks);
        dispatch(ActivityLifecycle.Event.ON_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dispatch(ActivityLifecycle.Event.ON_DESTROY);
        // Cleared after ON_DESTROY is dispatched, so no hook is held or called after destruction.
        callbacks = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatch(ActivityLifecycle.Event.ON_PAUSE);
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchResume(callbacks);
        dispatch(ActivityLifecycle.Event.ON_RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        dispatchStart(callbacks);
        dispatch(ActivityLifecycle.Event.ON_START);
    }

    @Override
    public void onStop() {
        super.onStop();
        dispatch(ActivityLifecycle.Event.ON_STOP);
    }

    public interface LifecycleCallbacks {

        void onResume();

        void onCreate();

        void onStart();
    }
}
