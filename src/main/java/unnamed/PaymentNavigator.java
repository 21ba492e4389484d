package unnamed;

/** Implemented by the host activity: finishes the payment with the result the dialog reports. */
public interface PaymentNavigator {
    void finishWithResult(String enData, String message, int status);
}
