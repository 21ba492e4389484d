// Stand-in for the Maps SDK's marker proxy (IMarkerDelegate.Stub.Proxy): calls a remote MarkerDelegate
// through its binder.
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class MarkerDelegateProxy extends RemoteProxy implements MarkerDelegate {

    public MarkerDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    @Override
    public String getId() throws RemoteException {
        Parcel reply = transact(1, createRequestParcel());
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public boolean isInfoWindowShown() throws RemoteException {
        Parcel reply = transact(2, createRequestParcel());
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public boolean setInfoWindowShown(boolean shown) throws RemoteException {
        Parcel request = createRequestParcel();
        request.writeInt(shown ? 1 : 0);
        Parcel reply = transact(3, request);
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }
}
