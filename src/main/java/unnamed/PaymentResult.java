/*
 * A value object filled once by its constructor; its fields stay public and non-final, so any
 * holder can still change them after creation.
 */
package unnamed;

import java.util.ArrayList;

/** The switch's answer to a payment: status 0 is paid; details are the receipt rows. */
public final class PaymentResult {
    public String message, transactionId;
    public int status;
    /**
     * Holds whatever the constructor was given, including null, so readers of getDetails should
     * check it before iterating.
     */
    public ArrayList<BillItem> details;

    public PaymentResult(int status, String message, String transactionId, ArrayList<BillItem> details) {
        this.status = status;
        this.message = message;
        this.transactionId = transactionId;
        this.details = details;
    }

    public final String getMessage() {
        return message;
    }

    public final ArrayList<BillItem> getDetails() {
        return details;
    }

    public final int getStatus() {
        return status;
    }

    public final String getTransactionId() {
        return transactionId;
    }
}
