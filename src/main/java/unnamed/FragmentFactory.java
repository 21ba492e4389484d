package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Subclasses supply view lookup. instantiate delegates to Fragment.instantiate unless a subclass
 * overrides it.
 */
public abstract class FragmentFactory {

    public abstract boolean hasView();

    public abstract View findViewById(int id);

    /**
     * Instantiate a fragment of the given {@code className} with the given {@code
     * arguments}. The default implementation uses {@link Fragment#instantiate}.
     */
    public Fragment instantiate(Context context, String className, Bundle arguments) {
        return Fragment.instantiate(context, className, arguments);
    }
}
