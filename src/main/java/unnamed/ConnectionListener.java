/*
 * Relays onConnected by posting a ConnectionCallbackRunnable for this listener to the handler tied
 * to the connection's owner, so the follow-up runs on that handler's thread.
 */
package unnamed;

public final class ConnectionListener implements ConnectionManager.Listener {

    public ConnectionListener(ConnectionHandler.Connection connection) {
        this.connection = connection;
    }

    @Override
    public final void onConnected() {
        ConnectionHandler.getHandler(this.connection.owner).post(new ConnectionCallbackRunnable(this));
    }

    public final ConnectionHandler.Connection connection;

}
