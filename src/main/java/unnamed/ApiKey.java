/*
 * Key for an API and its options: equality compares both, while hashCode returns the stored hash,
 * which must match for keys that are equal.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

public final class ApiKey<O extends Api.ApiOptions> {
	public boolean removed;

	public int hash;

	public Api<O> api;

	public O options;

	public final String getApiName() {
		return api.getName();
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof ApiKey)) {
			return false;
		}
		ApiKey that = (ApiKey) obj;
		// A removed key equals nothing but itself, even when api and options match.
		return !removed && !that.removed && Objects.equal(api, that.api) && Objects.equal(options, that.options);
	}

	@Override
	public final int hashCode() {
		return hash;
	}
}
