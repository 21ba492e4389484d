package unnamed;

/** The switch's answer to an inquiry: the destination holder, a reference, the time and the amount. */
public final class InquiryResult {
    public String recipient, reference, time, amount;

    public InquiryResult(String recipient, String reference, String time, String amount) {
        this.recipient = recipient;
        this.reference = reference;
        this.time = time;
        this.amount = amount;
    }

    public final String getRecipient() {
        return recipient;
    }

    public final String getReference() {
        return reference;
    }

    public final String getTime() {
        return time;
    }

    public final String getAmount() {
        return amount;
    }
}
