/*
 * Holds a session token and four device details as public strings filled through setters; only the
 * token has a getter.
 */
package unnamed;

/** The token and device data sent to verify a card-to-card session. */
public final class TransferRequest {
    /**
     * All five start null until set, and nothing here checks or trims them.
     */
    public String token, androidId, osVersion, deviceModel, ipAddress;

    public final void setToken(String token) {
        this.token = token;
    }

    public final void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public final void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public final void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public final void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public final String getToken() {
        return token;
    }
}
