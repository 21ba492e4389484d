package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A verified card-to-card session: supported banks (card prefix to flag), saved and destination
 * cards, amount limits by card prefix, the switch's RSA public key (RSAKeyValue XML) and a nonce.
 */
public final class CardDataSource {
    public String data;
    public String publicKey;
    public String nonce;
    public HashMap<String, Boolean> banks = new HashMap<>();
    public List<Card> savedCards = new ArrayList<>();
    public List<AccountEntry> destinationCards = new ArrayList<>();
    public Map<String, Integer> minAmounts = new HashMap<>();
    public Map<String, Integer> maxAmounts = new HashMap<>();

    public final String getData() {
        return data;
    }

    public final HashMap<String, Boolean> getBanks() {
        return banks;
    }

    public final List<Card> getSavedCards() {
        return savedCards;
    }

    public final List<AccountEntry> getDestinationCards() {
        return destinationCards;
    }

    public final Map<String, Integer> getMinAmounts() {
        return minAmounts;
    }

    public final Map<String, Integer> getMaxAmounts() {
        return maxAmounts;
    }

    public final String getPublicKey() {
        return publicKey;
    }

    public final String getNonce() {
        return nonce;
    }

    public final void removeDestinationCard(int position) {
        destinationCards.remove(position);
    }

    public final void removeSavedCard(int position) {
        savedCards.remove(position);
    }
}
