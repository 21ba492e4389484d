package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentManager {
    public static String logoUrl;
    public static String nonce;
    public static RequestQueue requestQueue;
    // Rolling counters stepped by most calls; on some parities a call throws.
    public static int stepCounter = 0;
    public static int stepIndex = 1;

    public static String billOrgLogoSecondary;
    public static String billOrgLogoPrimary;

    public static char gridSize = '\u0005'; public static char[] gridChars = {};
    public HashSet<ErrorCallback> errorListeners;
    public Context context;
    public ArrayList<BillItem> items;
    public HashSet<CardSelectListener> listeners;
    public HashSet<ResponseCallback> responseListeners;
    public static PaymentManager instance;

    public PaymentManager(Context context) {
        this.items = new ArrayList<>();
        this.listeners = new HashSet<>();
        this.responseListeners = new HashSet<>();
        this.errorListeners = new HashSet<>();
        this.context = context;
    }
    public static PaymentManager getInstance(Context context) {
        PaymentManager manager;
        requestQueue = Volley.newRequestQueue(context);
        ApiClient apiClient = new ApiClient();
        if (instance == null) {
            instance = new PaymentManager(context);
            stepCounter = (stepIndex + 15) % 128;
            boolean z = stepCounter % 2 != 0;
        }
        manager = instance;
        stepIndex = (stepCounter + 85) % 128;
        boolean z2 = stepIndex % 2 != 0;
        return manager;
    }

    public static void init(Context context) {

        requestQueue = Volley.newRequestQueue(context);
        ApiClient apiClient = new ApiClient();

        instance = new PaymentManager(context);
        stepIndex = (stepCounter + 35) % 128;
        if (stepIndex % 2 == 0) {
            int i = 53 / 0;
        }
    }

    public final void fetchConfig(ConfigInfo configInfo) {
        final PaymentManager paymentManager = this;
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("Token", configInfo.getToken());
            jsonBody.put("LibVersion", "2.3.0");
            stepCounter = (stepIndex + 17) % 128;
            boolean z = stepCounter % 2 == 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ConfigRequest configRequest = new ConfigRequest(paymentManager, decryptPairs("").intern(), jsonBody, new Response.Listener() {
            @Override
            public final void onResponse(Object obj) {
                JSONObject response = (JSONObject) obj;
                ApiResponse apiResponse = new ApiResponse();
                ConfigBuilder configBuilder = new ConfigBuilder();
                try {
                    apiResponse.setMessage(response.getString("Message"));
                    apiResponse.setStatus((short) response.getInt("Status"));
                    try {
                        JSONObject data = response.getJSONObject("Data");
                        try {
                            PaymentManager.setNonce(data.getString("Nonce"));
                        } catch (Exception unused) {
                            configBuilder.setNonce("");
                        }
                        configBuilder.setMethodName(data.getString("MethodName"));
                        configBuilder.setRsaPublicKey(data.getString("RsaPublicKey"));
                        configBuilder.setUrl(data.getString("URL"));
                        configBuilder.setAmount(data.getString("Amount"));
                        BankInfoStore bankInfoStore = BankInfoStore.getInstance();
                        bankInfoStore.setAmount(data.getString("Amount"));
                        configBuilder.setShopName(data.getString("EShopName"));
                        BankInfoStore bankInfoStore2 = BankInfoStore.getInstance();
                        bankInfoStore2.setShopName(data.getString("EShopName"));
                        configBuilder.setUtilityTypeId(data.getString("UtilityTypeId"));
                        configBuilder.setForceFourFactor(data.getBoolean("Force4Factor"));
                        try {
                            List<String> bins = new ArrayList<>();
                            JSONArray binArray = new JSONArray(data.getString("FourFactorBins"));
                            int length = (!binArray.toString().equals("[]") ? binArray.length() : 0);
                            for (int i = 0; i < length; i++) {
                                bins.add(binArray.getString(i));
                            }
                            configBuilder.setFourFactorBins(bins);
                        } catch (Exception unused2) {
                        }
                        PaymentManager.logoUrl = data.getString("LogoURL");
                        String[] split = data.getString("BillOrgLogoUrl").split("@@");
                        PaymentManager.billOrgLogoPrimary = split[0];
                        PaymentManager.billOrgLogoSecondary = split[1];
                        try {
                            JSONArray cardList = new JSONArray(data.getString("CardList"));
                            int cardCount = (!cardList.toString().equals("[]") ? cardList.length() : 0);
                            for (int i2 = 0; i2 < cardCount; i2++ ) {
                                JSONObject cardJson = cardList.getJSONObject(i2);
                                if (!"null".equals(cardJson.getString("FormatedCardNo"))) {
                                    Card card = new Card();
                                    card.setCardNumber(cardJson.getString("CardNumber"));
                                    card.setFormattedCardNo(cardJson.getString("FormatedCardNo"));
                                    card.setCardToken(cardJson.getString("CardToken"));
                                    if (!"null".equals(cardJson.getString("ExpireDate"))) {
                                        card.setExpireMonth(cardJson.getString("ExpireDate").substring(0, 2));
                                        card.setExpireYear(cardJson.getString("ExpireDate").substring(2, 4));
                                    }
                                    CardStore.cards.add(card);
                                    configBuilder.addCard(card);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    } catch (JSONException e3) {
                        throw e3;
                    }
                } catch (Exception e4) {
                    e4.printStackTrace();
                    paymentManager.notifyListeners((ApiResponse) null, (String) null, -1, true, 1001);
                    return;
                }
                try {
                    apiResponse.setResult(configBuilder);
                    paymentManager.notifyListeners(apiResponse, apiResponse.getMessage(), apiResponse.getStatus(), false, -1);
                } catch (Exception e5) {
                    e5.printStackTrace();
                    paymentManager.notifyListeners((ApiResponse) null, (String) null, -1, true, 1001);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                int i = 0;
                if (error instanceof TimeoutError) {
                    i = 2;
                } else if (error instanceof NoConnectionError) {
                    i = 1000;
                } else if (error instanceof ServerError) {
                    i = 1001;
                } else if (error instanceof NetworkError) {
                    i = 1002;
                }
                paymentManager.notifyListeners((ApiResponse) null, (String) null, -1, true, i);
            }
        });
        configRequest.setRetryPolicy(new DefaultRetryPolicy(35000, 0, 1.0f));
        requestQueue.add(configRequest);
        stepIndex = (stepCounter + 55) % 128;
        if (stepIndex % 2 == 0) {
            throw new NullPointerException();
        }
    }

    public final void sendPayment(PaymentInfo paymentInfo, String baseUrl, String endpoint, boolean extraFlag) {
        String url = baseUrl + "/" + endpoint;
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("Token", paymentInfo.getToken());
            if (CardActions.useCardToken) {
                jsonBody.put("CardToken", CardActions.cardToken);
                stepCounter = (stepIndex + 95) % 128;
                boolean z2 = stepCounter % 2 != 0;
            }
            if (extraFlag) {
                stepIndex = (stepCounter + 23) % 128;
                jsonBody.put("", extraFlag);
                if (stepIndex % 2 != 0) {
                    throw new NullPointerException();
                }
            }
            jsonBody.put("PayInfo", paymentInfo.getPayInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final PaymentManager paymentManager = this;
        Response.Listener responseListener = new Response.Listener() {
            @Override
            public final void onResponse(Object obj) {
                JSONObject response = (JSONObject) obj;
                ApiResponse apiResponse = new ApiResponse();
                ResponseExtras responseExtras = new ResponseExtras();
                String message;
                try {
                    apiResponse.setMessage(response.getString("Message"));
                } catch (Exception unused) {
                    try {
                        apiResponse.setMessage("Message Null");
                    } catch (Exception e) {
                        e.printStackTrace();
                        paymentManager.dispatchResponse((ApiResponse) null, (String) null, -1, true, 1001, paymentManager.items);
                        return;
                    }
                }
                try {
                    try {
                        apiResponse.setStatus((short) response.getInt("Status"));
                    } catch (Exception unused2) {
                        apiResponse.setStatus((short) -1);
                    }
                    try {
                        apiResponse.setData(response.getString("Data"));
                    } catch (Exception unused3) {
                    }
                    apiResponse.setResult(responseExtras);
                    message = apiResponse.getMessage();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    paymentManager.dispatchResponse((ApiResponse) null, (String) null, -1, true, 1001, paymentManager.items);
                    return;
                }
                try {
                    if (apiResponse.getStatus() != 0) {
                        paymentManager.items.clear();
                        BillItem billItem = new BillItem();
                        billItem.setKey("");
                        billItem.setValue(apiResponse.getMessage());
                        paymentManager.items.add(billItem);
                    } else {
                        CardActions.autoConfirm = response.getJSONObject("Data").getBoolean("AutoConfirm");
                        paymentManager.items.clear();
                        try {
                            JSONArray itemArray = new JSONArray(message);
                            for (int i = 0; i < itemArray.length(); i++) {
                                JSONObject itemJson = itemArray.getJSONObject(i);
                                BillItem billItem2 = new BillItem();
                                billItem2.setKey(itemJson.getString("key"));
                                billItem2.setValue(itemJson.getString("value"));
                                try {
                                    message = itemJson.getString("key").equals("") ? itemJson.getString("value") : message;
                                    if (message == null) {
                                        message = apiResponse.getStatus() != 0 ? " \u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647" : "\u062a\u0631\u0627\u06a9\u0646\u0634 \u0645\u0648\u0641\u0642";
                                    }
                                } catch (Exception unused4) {
                                    if (message == null) {
                                        message = apiResponse.getStatus() != 0 ? " \u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647" : "\u062a\u0631\u0627\u06a9\u0646\u0634 \u0645\u0648\u0641\u0642";
                                    }
                                }
                                paymentManager.items.add(billItem2);
                            }
                        } catch (Exception unused5) {
                            if (apiResponse.getStatus() != 0) {
                                message = "\u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647";
                                BillItem billItem3 = new BillItem();
                                billItem3.setKey("");
                                billItem3.setValue("\u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647");
                                paymentManager.items.add(billItem3);
                            } else {
                                message = "\u062a\u0631\u0627\u06a9\u0646\u0634 \u0645\u0648\u0641\u0642";
                                BillItem billItem4 = new BillItem();
                                billItem4.setKey("");
                                billItem4.setValue("\u062a\u0631\u0627\u06a9\u0646\u0634 \u0645\u0648\u0641\u0642");
                                paymentManager.items.add(billItem4);
                            }
                        }
                    }
                } catch (Exception unused6) {
                }
                try {
                    paymentManager.dispatchResponse(apiResponse, message, apiResponse.getStatus(), false, -1, paymentManager.items);
                } catch (Exception unused7) {
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                int i = 0;

                if (error instanceof TimeoutError) {
                    i = 2;
                } else if (error instanceof NoConnectionError) {
                    i = 1000;
                } else if (error instanceof ServerError) {
                    i = 1001;
                } else if (error instanceof NetworkError) {
                    i = 1002;
                }
                paymentManager.dispatchResponse((ApiResponse) null, (String) null, -1, true, i, paymentManager.items);
            }
        };
        PaymentRequest paymentRequest = new PaymentRequest(this, url, jsonBody, responseListener, errorListener, paymentInfo);
        paymentRequest.setRetryPolicy(new DefaultRetryPolicy(35000, 0, 1.0f));
        requestQueue.add(paymentRequest);
    }

    // Decodes character pairs with a Playfair-like grid of gridSize columns.
    public static String decryptPairs(String encrypted) {
        char[] input = encrypted.toCharArray();
        char[] key = gridChars;
        char size = gridSize;
        char[] output = new char[39];
        int max = 38;

        output[max] = (char) (input[max] - 11);

        for (int i = 0; i < max; i += 2) {
            {
                stepCounter = (stepIndex + 49) % 128;
                boolean z = stepCounter % 2 != 0;
            }
            int a = input[i];
            int b = input[i + 1];
            if (a == b) {
                output[i] = (char) (a - 11);
                output[i + 1] = (char) (b - 11);
            } else {
                int line1 = a / size;
                int b1 = a % size;
                int line2 = b / size;
                int b2 = b % size;

                if (b1 == b2) {
                    line1 = (line1 + size - 1) % size;
                    line2 = (line2 + size - 1) % size;
                    output[i] = key[(line1 * size) + b1];
                    output[i + 1] = key[(line2 * size) + b2];
                } else {
                    if (line1 == line2) {
                        b1 = (b1 + size - 1) % size;
                        b2 = (b2 + size - 1) % size;
                        output[i] = key[(line1 * size) + b1];
                        output[i + 1] = key[(line2 * size) + b2];
                        stepIndex = (stepCounter + 83) % 128;
                        boolean z2 = stepIndex % 2 != 0;
                    } else {
                        output[i] = key[(line1 * size) + b2];
                        output[i + 1] = key[(line2 * size) + b1];
                    }
                }
            }
        }

        return new String(output);
    }

    public final void addErrorListener(ErrorCallback errorCallback) {
        stepIndex = (stepCounter + 45) % 128;
        if (stepIndex % 2 != 0) {
            if (!errorListeners.contains(errorCallback)) {
                errorListeners.add(errorCallback);
                stepIndex = (stepCounter + 121) % 128;
                boolean z = stepIndex % 2 != 0;
                return;
            }
            return;
        }
        boolean contains = errorListeners.contains(errorCallback);
        throw new NullPointerException();
    }

    public final void addListener(CardSelectListener cardSelectListener) {
        stepIndex = (stepCounter + 19) % 128;
        boolean z = stepIndex % 2 == 0;
        listeners.add(cardSelectListener);
        if (z) {
            throw new NullPointerException();
        }
    }

    public final void addResponseListener(ResponseCallback responseCallback) {
        stepIndex = (stepCounter + 125) % 128;
        boolean z = stepIndex % 2 != 0;
        responseListeners.add(responseCallback);
        stepIndex = (stepCounter + 95) % 128;
        boolean z2 = stepIndex % 2 != 0;
    }

    public final void dispatchResponse(ApiResponse apiResponse, String message, int status, boolean failed, int errorCode, ArrayList<BillItem> billItems) {
        if (responseListeners != null) {
            stepIndex = (stepCounter + 33) % 128;
            for (ResponseCallback responseCallback : responseListeners) {
                if (!failed) {
                    stepCounter = (stepIndex + 115) % 128;
                    boolean z2 = stepCounter % 2 != 0;
                    if (responseCallback != null) {
                        responseCallback.onResult(apiResponse, message, status, billItems, failed, errorCode);
                        continue;
                    }
                }
                if (failed) {
                    stepCounter = (stepIndex + 71) % 128;
                    if (stepCounter % 2 == 0) {
                        if (responseCallback != null) {
                            responseCallback.onError(errorCode);
                        }
                    } else {
                        throw new NullPointerException();
                    }
                }
            }
        }
        stepCounter = (stepIndex + 105) % 128;
        boolean z3 = stepCounter % 2 != 0;
    }

    public final void notifyListeners(ApiResponse apiResponse, String message, int status, boolean failed, int errorCode) {
        if (listeners != null) {
            Iterator<CardSelectListener> it = listeners.iterator();
            while (it.hasNext()) {
                stepIndex = (stepCounter + 9) % 128;
                if (stepIndex % 2 == 0) {
                    it.next();
                    throw new NullPointerException();
                }
                CardSelectListener next = it.next();
                if (failed || next == null) {
                    if (failed) {
                        stepIndex = (stepCounter + 43) % 128;
                        if (next != null) {
                            stepCounter = (stepIndex + 11) % 128;
                            next.onError(errorCode);
                        }
                    }
                    stepIndex = (stepCounter + 31) % 128;
                } else {
                    next.onResult(apiResponse, message, status);
                }
            }
        }
    }

    public final void notifyErrorListeners(String message, String data, int status, boolean failed, int errorCode) {
        if (errorListeners != null) {
            Iterator<ErrorCallback> it = errorListeners.iterator();
            while (it.hasNext()) {
                stepIndex = (stepCounter + 99) % 128;
                if (stepIndex % 2 == 0) {
                    it.next();
                    throw new NullPointerException();
                }
                ErrorCallback next = it.next();
                if (failed || next == null) {
                    if (failed && next != null) {
                        stepIndex = (stepCounter + 25) % 128;
                        boolean odd = stepIndex % 2 != 0;
                        next.onError(errorCode);
                        if (!odd) {
                            throw new NullPointerException();
                        }
                        stepIndex = (stepCounter + 27) % 128;
                    }
                } else {
                    next.onResult(message, data, status);
                }
            }
        }
    }

    public final void removeListener(ListenerHandle listenerHandle) {
        stepCounter = (stepIndex + 43) % 128;
        if ((stepCounter % 2 != 0 ? 'V' : 2) != 'V') {
            listeners.remove(listenerHandle);
        } else {
            listeners.remove(listenerHandle);
            int i = 87 / 0;
        }
    }

    public final void removeResponseListener(ResponseCallback responseCallback) {
        stepIndex = (stepCounter + 47) % 128;
        try {
            responseListeners.remove(responseCallback);
        } catch (Exception unused) {
        }
    }

    public static String getLogoUrl() {
        stepCounter = (stepIndex + 115) % 128;
        if (stepCounter % 2 == 0) {
            return logoUrl;
        }
        throw new NullPointerException();
    }

    public static String setNonce(String value) {
        stepCounter = (stepIndex + 117) % 128;
        boolean z = stepCounter % 2 == 0;
        nonce = value;
        stepIndex = (stepCounter + 67) % 128;
        if (stepIndex % 2 != 0) {
            return value;
        }
        throw new NullPointerException();
    }

    public static String getBillOrgLogoPrimary() {
        stepCounter = (stepIndex + 5) % 128;
        if (stepCounter % 2 == 0) {
            return billOrgLogoPrimary;
        }
        throw new NullPointerException();
    }

    public static String getNonce() {
        stepCounter = (stepIndex + 5) % 128;
        boolean z = stepCounter % 2 == 0;
        String value = nonce;
        stepIndex = (stepCounter + 59) % 128;
        boolean z2 = stepIndex % 2 != 0;
        return value;
    }

    public static String getBillOrgLogoSecondary() {
        stepCounter = (stepIndex + 31) % 128;
        if (stepCounter % 2 == 0) {
            String value = billOrgLogoSecondary;
            stepIndex = (stepCounter + 23) % 128;
            if (stepIndex % 2 != 0) {
                return value;
            }
        }
        throw new NullPointerException();
    }
}
