/*
 * Listener with two outcomes: onState gets the ApiResponse, a message and a status, and onError
 * gets only an error code.
 */
package unnamed;

public interface PaymentStateListener {
    void onState(ApiResponse response, String message, int status);

    void onError(int errorCode);
}
