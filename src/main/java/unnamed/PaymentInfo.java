package unnamed;

/** Token and payment data (a JSON value) of a payment request. */
public final class PaymentInfo {
    public String token;
    public Object payInfo;

    public final String getToken() {
        return token;
    }

    public final Object getPayInfo() {
        return payInfo;
    }
}
