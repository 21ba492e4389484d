package unnamed;

/** Receives the verified session (result 0) or an error code from TransferService.send. */
public interface PaymentResultListener {
    void onVerificationResult(CardDataSource cardData, int result);
}
