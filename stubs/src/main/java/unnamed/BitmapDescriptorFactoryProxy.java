// Stand-in for the Maps SDK's IBitmapDescriptorFactoryDelegate proxy: the remote factory behind a binder.
package unnamed;

import android.os.IBinder;

public class BitmapDescriptorFactoryProxy extends RemoteProxy implements BitmapDescriptorFactoryDelegate {
    public BitmapDescriptorFactoryProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }
}
