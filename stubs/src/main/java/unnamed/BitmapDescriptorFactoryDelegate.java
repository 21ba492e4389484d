// Stand-in for the Maps SDK's IBitmapDescriptorFactoryDelegate interface (no member is called).
package unnamed;

import android.os.IInterface;

public interface BitmapDescriptorFactoryDelegate extends IInterface {
}
