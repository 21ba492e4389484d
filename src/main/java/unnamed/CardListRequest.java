/*
 * Volley JSON POST request used by PaymentClient.requestCardList; it sends its body as
 * application/json and replaces the request headers with a single fixed appVersion entry.
 */
package unnamed;

import android.support.v4.util.ArrayMap;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

public final class CardListRequest extends JsonObjectRequest {
    public PaymentClient paymentClient;

    public CardListRequest(PaymentClient paymentClient, String url, JSONObject body, Response.Listener successListener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, body, successListener, errorListener);
        this.paymentClient = paymentClient;
    }

    @Override
    public final String getBodyContentType() {
        return "application/json";
    }

    @Override
    public final Map<String, String> getHeaders() {
        // A new map on each call, holding only appVersion, so this request sends no other headers.
        Map<String, String> headers = new ArrayMap<>();
        headers.put("appVersion", "1.7");
        return headers;
    }
}
