/*
 * Holds a token string and a timestamp. reset zeroes only the timestamp and leaves the token in
 * place.
 */
package unnamed;

public final class TokenHolder {
    public long timestamp;

    public String token;

    public final void setToken(String token) {
        this.token = token;
    }

    public final void reset() {
        this.timestamp = 0L;
    }

    public final String getToken() {
        return token;
    }
}
