/*
 * Listener with two outcomes: onResult gets a message, a detail and a status, and onError gets
 * only an error code.
 */
package unnamed;

public interface PaymentErrorListener {
    void onResult(String message, String detail, int status);

    void onError(int errorCode);
}
