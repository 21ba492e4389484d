/*
 * Lazily created holder of the amount and the shop name, both as strings.
 */
package unnamed;

/** Amount and shop name of the current PaymentManager session. */
public final class BankInfoStore {
    public static BankInfoStore instance;
    public String amount;
    public String shopName;

    /**
     * The first call creates the instance; later calls return that same object, so values set by
     * one caller are seen by every caller.
     */
    public static BankInfoStore getInstance() {
        if (instance == null) {
            instance = new BankInfoStore();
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
