package unnamed;

import java.util.ArrayList;

/** Result of a payment request of PaymentClient / PaymentManager. */
public interface ResponseCallback {
    void onResult(ApiResponse response, String message, int status, ArrayList<BillItem> items, boolean failed, int errorCode);

    void onError(int errorCode);
}
