// Stand-in for the support transition library's ViewOverlayApi14: an overlay of a host view whose
// container holds the views added to it; one overlay per host.
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.util.Map;
import java.util.WeakHashMap;

public class ViewHolderBase {
    private static final Map<ViewGroup, ViewHolderBase> overlays = new WeakHashMap<>();

    public final Container container;

    public ViewHolderBase(Context context, ViewGroup hostView, View requestingView) {
        container = new Container(context);
    }

    public static ViewHolderBase from(ViewGroup host) {
        ViewHolderBase overlay = overlays.get(host);
        if (overlay == null) overlays.put(host, overlay = new GroupViewHolder(host.getContext(), host, host));
        return overlay;
    }

    public static class Container extends FrameLayout {
        public Container(Context context) {
            super(context);
        }

        public void add(View view) {
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            addView(view);
        }

        public void remove(View view) {
            removeView(view);
        }
    }
}
