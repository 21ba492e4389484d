/*
 * Process-wide holder created on demand: getInstance makes the one instance on its first call and
 * returns that same instance afterwards, so amount and shopName set through it are shared by every
 * caller.
 */
package unnamed;

/** Amount and shop name of the current PaymentClient session. */
public final class SessionStore {
    /**
     * The field is public, so it can also be replaced directly; setting it to null makes the next
     * getInstance build a new, empty store.
     */
    public static SessionStore instance;
    public String amount;
    public String shopName;

    public static SessionStore getInstance() {
        if (instance == null) {
            instance = new SessionStore();
        }
        return instance;
    }

    public final void setAmount(String amount) {
        this.amount = amount;
    }

    public final void setShopName(String shopName) {
        this.shopName = shopName;
    }
}
