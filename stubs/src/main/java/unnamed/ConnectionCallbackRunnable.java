// Stand-in for the Play services runnable that ConnectionListener posts to the owner's handler: it hands
// the connection its result there.
package unnamed;

public final class ConnectionCallbackRunnable implements Runnable {
    public final ConnectionListener listener;

    public ConnectionCallbackRunnable(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ConnectionHandler.Connection.handleResult(listener.connection);
    }
}
