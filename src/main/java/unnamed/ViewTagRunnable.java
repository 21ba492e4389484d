package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Holds an action for a parent View. The View's tag marks which holder is current;
 * the action is only run if this object is associated with the parent View.
 */
public class ViewTagRunnable {
    public static ViewTagRunnable getHolder(View view) {
        // A tag of another type under holderTag throws ClassCastException here.
        return (ViewTagRunnable) view.getTag(TagKeys.holderTag);
    }

    public static void setHolder(View view, ViewTagRunnable holder) {
        view.setTag(TagKeys.holderTag, holder);
    }

    public ViewGroup parent;
    public Runnable action;

    /**
     * Runs the action only if this object is currently associated with the parent View.
     */
    public void runIfHolder() {
        // Compared by identity. Once a newer holder is set on parent, this one's action becomes a
        // no-op.
        if (getHolder(parent) == this && action != null) {
            action.run();
        }
    }
}
