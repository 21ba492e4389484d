package unnamed;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

/**
 * Both methods pass their arguments unchanged to DynamiteModule and return its result.
 */
public final class DynamiteVersionSelector implements DynamiteModule.b.a {
    @Override
    public final int a(Context context, String str) {
        return DynamiteModule.a(context, str);
    }

    @Override
    public final int b(Context context, String str, boolean z) {
        return DynamiteModule.e(context, str, z);
    }
}
