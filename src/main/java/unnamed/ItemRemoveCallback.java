package unnamed;

/** Result of deleting a saved (source) card. */
public interface ItemRemoveCallback {
    void onCardRemoved(int resultCode, int position);
}
