package unnamed;

/** The session token sent with a card-list request. */
public final class AuthToken {
    public String token;

    public final String getToken() {
        return token;
    }
}
