package unnamed;

import android.support.v4.util.ArrayMap;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

public final class ConfigRequest extends JsonObjectRequest {
    public PaymentManager owner;

    public ConfigRequest(PaymentManager owner, String token, JSONObject jsonRequest,
                         Response.Listener jsnListener,
                         Response.ErrorListener ErrrListener) {
        super(Request.Method.POST, token, jsonRequest, jsnListener, ErrrListener);
        this.owner = owner;
    }


    @Override
    public final String getBodyContentType() {
        return "application/json";
    }


    @Override
    public final Map<String, String> getHeaders() {

        Map<String, String> hashMap = new ArrayMap<>();
        hashMap.put("appVersion", "1.7");

        return hashMap;

    }
}
