/*
 * Base for binder-backed marker delegates. asInterface returns null for a null binder, or the
 * local object when it implements MarkerDelegate under the marker-delegate descriptor; otherwise
 * it returns a MarkerDelegateProxy wrapping the binder.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class MarkerDelegateStub extends BinderBase implements MarkerDelegate {
    public static MarkerDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
            return localInterface instanceof MarkerDelegate ? (MarkerDelegate) localInterface : new MarkerDelegateProxy(binder);
        }
    }

    protected MarkerDelegateStub() {
        super(null);
    }
}
