/*
 * Collects the fields of a payment config answer through setters: session nonce, method name, RSA
 * public key, URL, amount, shop name, utility type id, the four-factor flag and bins, and the
 * cards. The fields are public and can also be read directly. Both lists start empty, so they are
 * never null until a setter replaces them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Session data of PaymentManager's config answer. */
public final class ConfigBuilder {
    public String nonce, methodName, rsaPublicKey, url, amount, shopName, utilityTypeId;
    public boolean forceFourFactor;
    public List<String> fourFactorBins = new ArrayList<>();
    public ArrayList<Card> cards = new ArrayList<>();

    public final void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public final void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public final void setRsaPublicKey(String rsaPublicKey) {
        this.rsaPublicKey = rsaPublicKey;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setAmount(String amount) {
        this.amount = amount;
    }

    public final void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public final void setUtilityTypeId(String utilityTypeId) {
        this.utilityTypeId = utilityTypeId;
    }

    public final void setForceFourFactor(boolean forceFourFactor) {
        this.forceFourFactor = forceFourFactor;
    }

    public final void setFourFactorBins(List<String> fourFactorBins) {
        // Replaces the whole list instead of adding to it.
        this.fourFactorBins = fourFactorBins;
    }

    public final void addCard(Card card) {
        // Appends, so cards accumulate in the order they are added.
        cards.add(card);
    }
}
