// Stand-in for the Play services owner that DelayedRunnable calls back (performPendingAction).
package unnamed;

public interface SessionController {
    void performPendingAction();
}
