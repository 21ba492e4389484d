package unnamed;

import java.util.Map;

import org.json.JSONObject;

public final class PaymentRequest extends xf {
    public PaymentClient paymentClient;

    public PaymentRequest(PaymentClient paymentClient, String url, JSONObject body, jf.b successListener, jf.a errorListener) {
        super(1, url, body, successListener, errorListener);
        this.paymentClient = paymentClient;
    }

    @Override
    public final String s() {
        return "application/json";
    }

    @Override
    public final Map<String, String> v() {
        Map<String, String> map = new h9<>();
        map.put("appVersion", "1.7");
        return map;
    }
}
