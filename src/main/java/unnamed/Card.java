/*
 * Holds a saved card's id, title, raw and formatted numbers, token and expiry as strings. Setters
 * cover only the number, token and expiry; id and title are set through the public fields.
 */
package unnamed;

/** A saved (source) card. */
public final class Card {
    public String id, title, cardNumber, formattedCardNo, cardToken, expireMonth, expireYear;

    public final String getId() {
        return id;
    }

    /**
     * With no title, the formatted number is shown instead; if both are null, the result is null.
     */
    public final CharSequence getTitle() {
        return title != null ? title : formattedCardNo;
    }

    public final String getCardNumber() {
        return cardNumber;
    }

    /**
     * The display form is the formatted number, not the raw cardNumber.
     */
    public final String getDisplayNumber() {
        return formattedCardNo;
    }

    public final String getExpiryMonth() {
        return expireMonth;
    }

    public final String getExpiryYear() {
        return expireYear;
    }

    public final void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public final void setFormattedCardNo(String formattedCardNo) {
        this.formattedCardNo = formattedCardNo;
    }

    public final void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    public final void setExpireMonth(String expireMonth) {
        this.expireMonth = expireMonth;
    }

    public final void setExpireYear(String expireYear) {
        this.expireYear = expireYear;
    }
}
