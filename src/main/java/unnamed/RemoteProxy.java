/*
 * Client-side binder helper. createRequestParcel starts a request stamped with the interface
 * descriptor, and transact sends that parcel and returns the reply after rethrowing any exception
 * the remote side wrote into it.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    public final String descriptor;
    public final IBinder binder;

    public RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    public final Parcel createRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * The request parcel is recycled in every case, so callers must not reuse it afterwards; the
     * returned reply belongs to the caller, who reads and recycles it.
     */
    public final Parcel transact(int methodId, Parcel requestParcel) throws
            RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(methodId, requestParcel, reply, 0);
            // Rethrows an exception written by the remote side before the caller reads any
            // results.
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            requestParcel.recycle();
        }
        return reply;
    }
}
