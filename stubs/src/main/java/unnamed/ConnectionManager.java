// Stand-in for Play services' connection callback type (GoogleApiManager's sign-out/connected callbacks).
package unnamed;

public final class ConnectionManager {
    public interface Listener {
        void onConnected();
    }
}
