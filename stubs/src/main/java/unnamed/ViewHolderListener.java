// Stand-in for the support transition library's ViewGroupOverlayImpl.
package unnamed;

import android.view.View;

public interface ViewHolderListener {
    void add(View view);

    void remove(View view);
}
