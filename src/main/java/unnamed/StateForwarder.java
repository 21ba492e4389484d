/*
 * Passes connectivity changes from a ConnectionMonitor to the owner's handler by sending a message
 * with code WHAT (1) that carries the connected flag. The change is then handled wherever that
 * handler runs.
 */
package unnamed;

public final class StateForwarder implements ConnectionMonitor.ConnectionListener {
    public final ConnectionHandler owner;

    @Override
    public final void onConnectionChanged(boolean connected) {
        ConnectionHandler.getHandler(owner).sendMessage(ConnectionHandler.getHandler(owner).obtainMessage(WHAT, connected));
    }

    public StateForwarder(ConnectionHandler owner) {
        this.owner = owner;
    }

    static {
        WHAT = 1;
    }

    private static final int WHAT;
}
