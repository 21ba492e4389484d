/*
 * Binder callback interface with three methods; Stub turns each incoming transaction code into a
 * call on one of them, reading a status int first, then a binder where the method takes one, then
 * a typed Bundle or ConnectionInfo.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface GmsCallbacks extends IInterface {
	void onPostInitComplete(int status, IBinder connectionBinder, Bundle bundle);

	void onStatusBundle(int status, Bundle bundle);

	void onPostInitWithInfo(int status, IBinder connectionBinder, ConnectionInfo connectionInfo);

	public abstract class Stub extends BinderBase implements GmsCallbacks {
		public Stub() {
			super("com.google.android.gms.common.internal.IGmsCallbacks");
		}

		@Override
		public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
			switch (code) {
			case 1: // onPostInitComplete(int, IBinder, Bundle)
				onPostInitComplete(data.readInt(), data.readStrongBinder(), ParcelHelper.readTypedObject(data, Bundle.CREATOR));
				break;
			case 2: // onStatusBundle(int, Bundle)
				onStatusBundle(data.readInt(), ParcelHelper.readTypedObject(data, Bundle.CREATOR));
				break;
			case 3: // onPostInitWithInfo(int, IBinder, ConnectionInfo)
				onPostInitWithInfo(data.readInt(), data.readStrongBinder(), ParcelHelper.readTypedObject(data, ConnectionInfo.CREATOR));
				break;
			// Unknown codes return false and write no reply; handled ones get an empty
			// no-exception reply.
			default: return false;
			}
			reply.writeNoException();
			return true;
		}
	}
}
