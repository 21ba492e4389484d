/*
 * Runnable that passes its owning Connection to Connection.handleResult when it runs.
 */
package unnamed;

public final class ResultRunnable implements Runnable {
    public final ConnectionHandler.Connection owner;

    public ResultRunnable(ConnectionHandler.Connection owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ConnectionHandler.Connection.handleResult(this.owner);
    }
}
