package unnamed;

import java.util.Map;

import org.json.JSONObject;

public final class CardListRequest extends xf {
    public PaymentClient paymentClient;

    public CardListRequest(PaymentClient paymentClient, String url, JSONObject body, jf.b successListener, jf.a errorListener) {
        super(1, url, body, successListener, errorListener);
        this.paymentClient = paymentClient;
    }

    @Override
    public final String s() {
        return "application/json";
    }

    @Override
    public final Map<String, String> v() {
        Map<String, String> paramMap = new h9<>();
        paramMap.put("appVersion", "1.7");
        return paramMap;
    }
}
