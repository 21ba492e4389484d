package unnamed;

/** Receives the switch's answer to a dynamic-password request (result 0 = sent). */
public interface OtpListener {
    void onMessageResult(String msg, int result);
}
