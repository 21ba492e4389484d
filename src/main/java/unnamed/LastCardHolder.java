/*
 * Holds one shared instance that keeps the card number of the last payment.
 */
package unnamed;

/** The card number of the last payment. */
public final class LastCardHolder {
    public static LastCardHolder instance;
    public String cardNumber;

    /**
     * The first call creates the instance and later calls return the same one. The field is
     * public, so code can also replace it directly.
     */
    public static LastCardHolder getInstance() {
        if (instance == null) {
            instance = new LastCardHolder();
        }
        return instance;
    }

    public final void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
