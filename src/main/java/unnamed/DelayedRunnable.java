/*
 * Runnable that, when run, calls performPendingAction on the SessionController it was built with.
 */
package unnamed;

public final class DelayedRunnable implements Runnable {
    public final SessionController owner;

    public DelayedRunnable(SessionController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.performPendingAction();
    }
}
