/*
 * Declares a binder interface for a marker's id and info-window state; every call may throw
 * RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface MarkerDelegate extends IInterface {

    String getId() throws RemoteException;

    boolean isInfoWindowShown() throws RemoteException;

    boolean setInfoWindowShown(boolean shown) throws RemoteException;
}
