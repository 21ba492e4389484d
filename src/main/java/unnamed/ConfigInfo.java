package unnamed;

/** The session token sent with a config request. */
public final class ConfigInfo {
    public String token;

    public final String getToken() {
        return token;
    }
}
