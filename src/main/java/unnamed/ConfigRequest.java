package unnamed;

import java.util.Map;

import org.json.JSONObject;

public final class ConfigRequest extends xf {
    public PaymentManager owner;

    public ConfigRequest(PaymentManager owner, String token, JSONObject jsonRequest,
                         jf.b jsnListener,
                         jf.a ErrrListener) {
        super(1, token, jsonRequest, jsnListener, ErrrListener);
        this.owner = owner;
    }


    @Override
    public final String s() {
        return "application/json";
    }


    @Override
    public final Map<String, String> v() {

        Map<String, String> hashMap = new h9<>();
        hashMap.put("appVersion", "1.7");

        return hashMap;

    }
}
