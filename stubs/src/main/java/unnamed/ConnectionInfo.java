// Stand-in for Play services' ConnectionInfo (com.google.android.gms.common.internal.ConnectionInfo):
// the connection's parameters, read from a parcel by GmsCallbacks.
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ConnectionInfo {
    public final Bundle params;

    public ConnectionInfo(Bundle params) {
        this.params = params;
    }

    public static final Parcelable.Creator<ConnectionInfo> CREATOR = new Parcelable.Creator<ConnectionInfo>() {
        @Override
        public ConnectionInfo createFromParcel(Parcel source) {
            // Reads one bare Bundle, not the safe-parcel layout of Play services.
            return new ConnectionInfo(source.readBundle(ConnectionInfo.class.getClassLoader()));
        }

        @Override
        public ConnectionInfo[] newArray(int size) {
            return new ConnectionInfo[size];
        }
    };
}
