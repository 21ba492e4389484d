package unnamed;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

/**
 * Selects 1 when the remote version is at least the local one, -1 otherwise,
 * and 0 when neither version exists.
 */
public final class ModuleVersionSelector implements com.google.android.gms.dynamite.DynamiteModule.b {
	@Override
	public final DynamiteModule.b.b_2 a(Context context, String moduleId, DynamiteModule.b.a versions) {
		DynamiteModule.b.b_2 result = new DynamiteModule.b.b_2();
		result.a = versions.a(context, moduleId);
		// The flag passed to versions.b is true only when result.a is 0.
		if (result.a != 0) {
			result.b = versions.b(context, moduleId, false);
		} else {
			result.b = versions.b(context, moduleId, true);
		}
		// For example, a=3 and b=5 give 1, a=5 and b=3 give -1, a=0 and b=2 give 1, and a=0 and
		// b=0 give 0.
		if (result.a == 0 && result.b == 0) {
			result.c = 0;
		} else if (result.b >= result.a) {
			result.c = 1;
		} else {
			result.c = -1;
		}
		return result;
	}
}
