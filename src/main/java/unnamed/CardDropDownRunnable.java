package unnamed;

/** Opens the saved-card dropdown of the dialog. */
public final class CardDropDownRunnable implements Runnable {
    public CardTransferDialog owner;

    public CardDropDownRunnable(CardTransferDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.cardInput.showDropDown();
    }
}
