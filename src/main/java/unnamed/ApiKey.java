package unnamed;

/**
 * The hash is stored, not computed, so it must be set to agree with api and options.
 */
public final class ApiKey<O extends ApiClient2.ApiOptions> {
	public boolean removed;

	public int hash;

	public ApiClient2<O> api;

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
		// A removed key equals only itself.
		return !removed && !that.removed && ObjectsUtil.equal(api, that.api) && ObjectsUtil.equal(options, that.options);
	}

	@Override
	public final int hashCode() {
		return hash;
	}
}
