/*
 * Mutable holder that PaymentClient's card-list answer is filled into through the setters and
 * addCard; the fields are public, so they can also be read or written directly.
 */
package unnamed;

import java.util.ArrayList;

/** Session data of PaymentClient's card-list answer. */
public final class PaymentDetails {
    public String nonce, methodName, publicKey, paymentUrl, shopName;
    /**
     * Starts as an empty list, not null, so addCard works at once and an answer with no cards
     * leaves the list empty.
     */
    public ArrayList<Card> cards = new ArrayList<>();

    public final void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public final void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public final void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public final void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    public final void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public final void addCard(Card card) {
        cards.add(card);
    }
}
