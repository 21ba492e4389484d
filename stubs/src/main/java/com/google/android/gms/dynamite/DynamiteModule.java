// Stand-in for Play services' com.google.android.gms.dynamite.DynamiteModule under the short names that the
// decompiled ModuleVersionSelector and DynamiteVersionSelector use: b = VersionPolicy, b.a = its
// IVersions, b.b_2 = its SelectionResult, a(..) = getLocalVersion, e(..) = the remote version.
// No Google Play services run on this host, so there is no remote module.
package com.google.android.gms.dynamite;

import android.content.Context;

public final class DynamiteModule {

    public interface b {
        b_2 a(Context context, String moduleId, a versions);

        interface a {
            int a(Context context, String moduleId);

            int b(Context context, String moduleId, boolean forceStaging);
        }

        class b_2 {
            public int a;
            public int b;
            public int c;
        }
    }

    /** The version of the module bundled with the app (its ModuleDescriptor), 0 when none is. */
    public static int a(Context context, String moduleId) {
        try {
            Class<?> descriptor = context.getApplicationContext().getClassLoader()
                    .loadClass("com.google.android.gms.dynamite.descriptors." + moduleId + ".ModuleDescriptor");
            return descriptor.getDeclaredField("MODULE_VERSION").getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    /** The version of the module that Google Play services offers: none on this host. */
    public static int e(Context context, String moduleId, boolean forceStaging) {
        return 0;
    }
}
