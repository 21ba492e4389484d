// Stand-in for Google Play services' com.google.android.gms.common.api.Api (play-services-base, not served):
// only the members ApiKey uses.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
    public interface ApiOptions {
    }

    public final String name;

    public Api(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }
}
