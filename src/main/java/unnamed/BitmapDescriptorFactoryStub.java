/*
 * Turns an IBinder into a BitmapDescriptorFactoryDelegate. asInterface first asks the binder for a
 * local object registered under the delegate's interface descriptor and returns it directly if it
 * implements the delegate; otherwise it wraps the binder in a BitmapDescriptorFactoryProxy that
 * forwards calls across processes.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class BitmapDescriptorFactoryStub extends BinderBase
        implements BitmapDescriptorFactoryDelegate {
    public static final BitmapDescriptorFactoryDelegate asInterface(final IBinder
                                                                            binder) {
        // A null binder yields null rather than a proxy around nothing.
        if (binder == null) {
            return null;
        }
        IInterface
                queryLocalInterface = binder.queryLocalInterface(
                "com.google.android.gms.maps.model" +
                        ".internal.IBitmapDescriptorFactoryDelegate");
        return queryLocalInterface instanceof BitmapDescriptorFactoryDelegate ?
                (BitmapDescriptorFactoryDelegate) queryLocalInterface :
                new BitmapDescriptorFactoryProxy(binder);
    }

    protected BitmapDescriptorFactoryStub() {
        super(null);
    }
}
