// Stand-in for Play services' BackgroundDetector listener type (BackgroundStateChangeListener).
package unnamed;

public final class ConnectionMonitor {
    public interface ConnectionListener {
        void onConnectionChanged(boolean connected);
    }
}
