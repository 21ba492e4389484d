package unnamed;

import android.os.Handler;

public final class ConnectionListener implements ConnectionManager.Listener {

    public ConnectionListener(ConnectionHandler.Connection connection) {
        this.connection = connection;
    }

    @Override
    public final void onConnected() {
        final ConnectionHandler owner = this.connection.owner;
        final Handler handler = ConnectionHandler.getHandler(owner);
        // Posting moves the callback onto the handler's looper thread instead of running it on the
        // caller's thread.
        handler.post(new ConnectionCallbackRunnable(this));
    }

    public final ConnectionHandler.Connection connection;

}
