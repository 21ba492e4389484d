// Stand-in for Play services' DialogRedirect (com.google.android.gms.common.internal.DialogRedirect):
// an action that a dialog button runs.
package unnamed;

public abstract class PendingAction {
    public abstract void execute();
}
