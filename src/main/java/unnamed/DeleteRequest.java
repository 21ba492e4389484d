/*
 * Carries a card delete request: a saved card number or a destination card id, the session key,
 * and the list position of the card. A getter exists for each field except key.
 */
package unnamed;

/** Deletes a saved card (cardNumber) or a destination card (cardId) of the session key. */
public final class DeleteRequest {
    public String cardNumber, cardId, key;
    public int position;

    public final void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public final void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final String getCardNumber() {
        return cardNumber;
    }

    public final String getCardId() {
        return cardId;
    }

    public final int getPosition() {
        return position;
    }
}
