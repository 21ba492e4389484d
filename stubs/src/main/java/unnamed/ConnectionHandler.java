// Stand-in for Play services' GoogleApiManager as StateForwarder, ConnectionListener and ResultRunnable
// use it: the owner of a Handler, and its per-API Connection.
package unnamed;

import android.os.Handler;

public class ConnectionHandler {
    public final Handler handler;

    public ConnectionHandler(Handler handler) {
        this.handler = handler;
    }

    public static Handler getHandler(ConnectionHandler owner) {
        return owner.handler;
    }

    public static class Connection {
        public final ConnectionHandler owner;

        public Connection(ConnectionHandler owner) {
            this.owner = owner;
        }

        /** What the connection does when its result arrives on the owner's handler. */
        protected void onResult() {
        }

        public static void handleResult(Connection connection) {
            connection.onResult();
        }
    }
}
