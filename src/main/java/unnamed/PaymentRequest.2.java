package unnamed;

import java.util.Map;

import org.json.JSONObject;

public final class PaymentRequest extends xf {
    public PaymentManager gateway;

    public PaymentInfo paymentInfo;

    public PaymentRequest(PaymentManager gateway, String url, JSONObject jsonRequest,
                          jf.b listener,
                          jf.a errorListener,
                          PaymentInfo paymentInfo) {

        super(1, url, jsonRequest, listener, errorListener);
        this.gateway = gateway;
        this.paymentInfo = paymentInfo;
    }

    @Override
    public final String s() {
        return "application/json";
    }

    @Override
    public final Map<String, String> v() {
        Map<String, String> hashMap = new h9<>();
        hashMap.put("appVersion", "1.7");
        hashMap.put("Token", this.paymentInfo.getToken());
        return hashMap;
    }
}
