package unnamed;

/** Result of deleting a destination card. */
public interface ListChangeCallback {
    void onAccountRemoved(int resultCode, int position);
}
