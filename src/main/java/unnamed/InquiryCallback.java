/*
 * Receives an inquiry result together with a result code and an error message.
 */
package unnamed;

public interface InquiryCallback {
    void onInquiryResult(InquiryResult result, int resultCode, String errorMsg);
}
