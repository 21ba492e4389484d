package unnamed;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

/**
 * Selects 1 when the remote version is at least the local one, -1 otherwise,
 * and 0 when neither version exists.
 */
public final class ModuleVersionSelector implements DynamiteModule.VersionPolicy {
	@Override
	public final DynamiteModule.VersionPolicy.zzb zza(Context context, String moduleId, DynamiteModule.VersionPolicy.zza versions) throws DynamiteModule.LoadingException {
		DynamiteModule.VersionPolicy.zzb result = new DynamiteModule.VersionPolicy.zzb();
		result.zziq = versions.getLocalVersion(context, moduleId);
		// The flag passed to versions.zza is true only when the local version (zziq) is 0.
		if (result.zziq != 0) {
			result.zzir = versions.zza(context, moduleId, false);
		} else {
			result.zzir = versions.zza(context, moduleId, true);
		}
		// For example, local 3 and remote 5 give 1, local 5 and remote 3 give -1, local 0 and
		// remote 2 give 1, and local 0 and remote 0 give 0.
		if (result.zziq == 0 && result.zzir == 0) {
			result.zzis = 0;
		} else if (result.zzir >= result.zziq) {
			result.zzis = 1;
		} else {
			result.zzis = -1;
		}
		return result;
	}
}
