/*
 * Holds a destination card's id, raw number, display number and description as strings.
 */
package unnamed;

/** A destination card from the user's contacts list. */
public final class AccountEntry {
    public String id, title, cardNumber, displayNumber, description;

    public AccountEntry(String id, String cardNumber, String displayNumber, String description) {
        this.id = id;
        this.cardNumber = cardNumber;
        this.displayNumber = displayNumber;
        this.description = description;
        // The title starts as the display number; it changes only when the public field is
        // assigned directly.
        this.title = displayNumber;
    }

    public final String getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final String getCardNumber() {
        return cardNumber;
    }

    public final String getDisplayNumber() {
        return displayNumber;
    }

    public final String getDescription() {
        return description;
    }
}
