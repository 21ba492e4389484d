/*
 * Callback that receives a PaymentResult together with an int result code.
 */
package unnamed;

public interface PaymentCallback2 {
    void onPaymentResult(PaymentResult result, int resultCode);
}
