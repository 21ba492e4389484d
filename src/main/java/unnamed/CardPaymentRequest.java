package unnamed;

/** A payment: the session key, an optional saved-card id, and the RSA-encrypted card data. */
public final class CardPaymentRequest {
    public String cardId, sessionKey, encryptedData;
    public boolean saveCard;

    public final void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public final void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public final void setSaveCard(boolean saveCard) {
        this.saveCard = saveCard;
    }

    public final void setEncryptedData(String encryptedData) {
        this.encryptedData = encryptedData;
    }

    public final String getEncryptedData() {
        return encryptedData;
    }
}
