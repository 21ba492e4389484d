package unnamed;

/** Called when the user confirms the dynamic-password request in CardInfoDialog. */
public interface DialogListener {
    void onOtpRequested();
}
