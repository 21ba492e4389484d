/*
 * Volley JSON POST request for payment calls, sent as application/json with an appVersion header.
 * One constructor records a PaymentClient, and submitPayment uses it. The other records a
 * PaymentManager and a PaymentInfo, whose token is added as a Token header.
 */
package unnamed;

import android.support.v4.util.ArrayMap;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

public final class PaymentRequest extends JsonObjectRequest {
    /**
     * Set only by the first constructor; the second leaves it null.
     */
    public PaymentClient paymentClient;

    public PaymentRequest(PaymentClient paymentClient, String url, JSONObject body, Response.Listener successListener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, body, successListener, errorListener);
        this.paymentClient = paymentClient;
    }

    /**
     * Set only by the second constructor, like paymentInfo.
     */
    public PaymentManager gateway;

    public PaymentInfo paymentInfo;

    public PaymentRequest(PaymentManager gateway, String url, JSONObject jsonRequest,
                          Response.Listener listener,
                          Response.ErrorListener errorListener,
                          PaymentInfo paymentInfo) {

        super(Request.Method.POST, url, jsonRequest, listener, errorListener);
        this.gateway = gateway;
        this.paymentInfo = paymentInfo;
    }

    @Override
    public final String getBodyContentType() {
        return "application/json";
    }

    @Override
    public final Map<String, String> getHeaders() {
        // A new map on each call, so these headers replace any that Volley would otherwise send.
        Map<String, String> map = new ArrayMap<>();
        map.put("appVersion", "1.7");
        // Only PaymentManager's requests carry a PaymentInfo and a Token header.
        if (this.paymentInfo != null)
            map.put("Token", this.paymentInfo.getToken());
        return map;
    }
}
