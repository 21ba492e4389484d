/*
 * Runs the payment flow's network calls over a shared static Volley queue and passes the parsed
 * results to registered listeners. requestCardList posts the token and library version. It stores
 * the returned nonce, amount, shop name, logo URL and cards in static stores, then reports to
 * state listeners. submitPayment posts payment data, rebuilds the entries list of bill items and
 * reports to result listeners. Both map Volley failures to integer error codes, and getInstance or
 * initialize must run first because they create the queue both requests are added to.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentClient {
    /**
     * Shared instance. getInstance creates it only when it is null, while initialize replaces it
     * on every call.
     */
    public static PaymentClient instance;
    /**
     * Nonce stored by setNonce and read back through getNonce while a card-list response is
     * parsed.
     */
    public static String nonce;
    // Parity counters; on some parities the methods below deliberately throw.
    public static int tickA = 0;
    /**
     * tickA and tickB feed each other: each update sets one to the other plus a constant, modulo
     * 128, so both stay within 0..127; for example, tickA 0 plus 81 gives tickB 81.
     */
    public static int tickB = 1;
    /**
     * Recreated by each getInstance or initialize call; requestCardList and submitPayment add to
     * it, so it is null until one of those two has run.
     */
    public static RequestQueue requestQueue;
    /**
     * Lookup table read by decode, indexed by each byte value plus 127.
     */
    public static char[] decodeTable = {};
    /**
     * Subtracted from every table entry that decode reads.
     */
    public static int decodeOffset = 0x7f;
    public static boolean decodeFallback = true;
    /**
     * decode builds a string only while this is true.
     */
    public static boolean decodeEnabled = true;
    /**
     * Overwritten from the LogoURL field of each card-list response that parses that far.
     */
    public static String logoUrl;
    public Context context;
    /**
     * Bill lines from the latest payment response; submitPayment clears and refills it and hands
     * the same list to result listeners.
     */
    public ArrayList<BillItem> entries = new ArrayList<>();
    /**
     * Listener collections are HashSets, so registering the same listener twice keeps a single
     * entry.
     */
    public HashSet<PaymentStateListener> stateListeners = new HashSet<>();
    public HashSet<ResponseCallback> resultListeners = new HashSet<>();
    public HashSet<PaymentErrorListener> errorListeners = new HashSet<>();

    public PaymentClient(Context context) {
        this.context = context;
    }

    public static String getNonce() {
        tickB = (tickA + 81) % 128;
        String result = nonce;
        if (tickB % 2 == 0) {
            int trap = 10 / 0;
        }
        tickA = (tickB + 21) % 128;
        if (tickA % 2 != 0) {
            throw null;
        }
        return result;
    }

    /**
     * Replaces requestQueue on every call but builds the instance only once, so the context passed
     * on later calls does not reach the instance.
     */
    public static PaymentClient getInstance(Context context) {
        requestQueue = Volley.newRequestQueue(context);
        ApiClient apiClient = new ApiClient();
        if (instance == null) {
            instance = new PaymentClient(context);
        }
        PaymentClient paymentClient = instance;
        tickA = (tickB + 103) % 128;
        if (tickA % 2 != 0) {
            throw null;
        }
        return paymentClient;
    }

    /**
     * Unlike getInstance, it always builds a new instance, so listeners registered on the previous
     * instance no longer receive notifications.
     */
    public static void initialize(Context context) {
        requestQueue = Volley.newRequestQueue(context);
        ApiClient apiClient = new ApiClient();
        instance = new PaymentClient(context);
        tickB = (tickA + 55) % 128;
    }

    /**
     * Stores the nonce statically so that getNonce can return it, and returns the argument.
     */
    public static String setNonce(String nonce) {
        tickA = (tickB + 93) % 128;
        PaymentClient.nonce = nonce;
        tickB = (tickA + 89) % 128;
        if (tickB % 2 == 0) {
            throw null;
        }
        return nonce;
    }

    /**
     * Posts Token and LibVersion, then parses the reply into an ApiResponse carrying a
     * PaymentDetails. It also fills SessionStore, CardStore and logoUrl, and reports the outcome
     * only to state listeners.
     */
    public final void requestCardList(AuthToken token) {
        JSONObject data = new JSONObject();
        try {
            // Only JSONException is caught, so a null token throws out of this method before any
            // request is built or queued.
            data.put("Token", token.getToken());
            data.put("LibVersion", "2.3.0");
            tickB = (tickA + 83) % 128;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new CardListRequest(this,
                (decode("")).intern(),
                data,
                new Response.Listener() {
                    @Override
                    public final void onResponse(Object response) {
                        JSONObject jsonObject = (JSONObject) response;
                        ApiResponse generalResponse = new ApiResponse();
                        PaymentDetails cardDataPaymentDetails = new PaymentDetails();
                        try {
                            // Message and Status are required: either one missing jumps to the
                            // outer catch, which reports error 11001 to state listeners.
                            generalResponse.setMessage(jsonObject.getString("Message"));
                            generalResponse.setStatus((short) jsonObject.getInt("Status"));
                            try {
                                JSONObject dataObject = jsonObject.getJSONObject("Data");
                                try {
                                    // If Nonce cannot be read, the details get an empty nonce, but
                                    // the later setNonce(getNonce()) call overwrites that with
                                    // whatever nonce was stored before.
                                    setNonce(dataObject.getString("Nonce"));
                                } catch (Exception exception) {
                                    cardDataPaymentDetails.setNonce("");
                                }
                                // MethodName through LogoURL are required; any missing field
                                // aborts with 11001 before any card is read.
                                cardDataPaymentDetails.setMethodName(dataObject.getString("MethodName"));
                                cardDataPaymentDetails.setPublicKey(dataObject.getString("RsaPublicKey"));
                                cardDataPaymentDetails.setPaymentUrl(dataObject.getString("PaymentURL"));
                                cardDataPaymentDetails.setNonce(getNonce());
                                // Amount and shop name go into the SessionStore singleton as well
                                // as the details object.
                                SessionStore.getInstance().setAmount(dataObject.getString("Amount"));
                                cardDataPaymentDetails.setShopName(dataObject.getString("EShopName"));
                                SessionStore.getInstance().setShopName(dataObject.getString("EShopName"));
                                logoUrl = dataObject.getString("LogoURL");
                                // A card list that fails to parse keeps the cards read so far.
                                try {
                                    JSONArray cardList = new JSONArray(dataObject.getString("CardList"));
                                    // The text "[]" yields a count of 0; otherwise the array
                                    // length is used, so three cards give 3 iterations.
                                    int cardCount = !cardList.toString().equals("[]") ? cardList.length() : 0;
                                    for (int index = 0; index < cardCount; index++) {
                                        JSONObject cardItem = cardList.getJSONObject(index);
                                        // Cards whose FormatedCardNo reads as the literal text
                                        // "null" are skipped entirely.
                                        if (!"null".equals(cardItem.getString("FormatedCardNo"))) {
                                            Card cardData = new Card();
                                            cardData.setCardNumber(cardItem.getString("CardNumber"));
                                            cardData.setFormattedCardNo(cardItem.getString("FormatedCardNo"));
                                            cardData.setCardToken(cardItem.getString("CardToken"));
                                            // Expiry is split into two-digit month and year:
                                            // "0927" gives month "09" and year "27". Text shorter
                                            // than four characters throws, ending the loop with
                                            // earlier cards kept.
                                            if (!"null".equals(cardItem.getString("ExpireDate"))) {
                                                cardData.setExpireMonth(cardItem.getString("ExpireDate").substring(0, 2));
                                                cardData.setExpireYear(cardItem.getString("ExpireDate").substring(2, 4));
                                            }
                                            // Each card goes both into the static CardStore.cards
                                            // list and onto the details; CardStore.cards is not
                                            // cleared here, so repeated calls append to it.
                                            CardStore.cards.add(cardData);
                                            cardDataPaymentDetails.addCard(cardData);
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            } catch (JSONException e) {
                                throw e;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyStateListeners(null, null, -1, true, 11001);
                            return;
                        }
                        try {
                            // A failure attaching the details also reports 11001, and no success
                            // notification follows.
                            generalResponse.setExtras(cardDataPaymentDetails);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            notifyStateListeners(null, null, -1, true, 11001);
                            return;
                        }
                        try {
                            // On success, state listeners get the response, its getData value and
                            // its Status. Anything a listener throws is swallowed.
                            notifyStateListeners(generalResponse, generalResponse.getData(), generalResponse.getStatus(), false, -1);
                        } catch (Exception e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        // Maps the Volley error to a code: timeout 2, no connection 1000, server
                        // error 10101, other network error 1002, anything else 0.
                        // NoConnectionError is tested before NetworkError because it is a subclass
                        // of it; the reverse order would turn every no-connection case into 1002.
                        notifyStateListeners(null, null, -1, true, error instanceof TimeoutError ? 2 : (
                                error instanceof NoConnectionError ? 1000 :
                                        (error instanceof ServerError ? 10101 :
                                                (error instanceof NetworkError ? 1002 : 0))
                        ));
                    }
                });
        // 35-second timeout, zero retries and backoff multiplier 1.0, so a slow request fails once
        // instead of being resent.
        request.setRetryPolicy(new DefaultRetryPolicy(35000, 0, 1.0f));
        requestQueue.add(request);
        tickB = (tickA + 33) % 128;
    }

    /**
     * Adds to the result-listener set that notifyResultListeners walks.
     */
    public final void addResultListener(ResponseCallback paymentResultListener) {
        tickB = (tickA + 57) % 128;
        this.resultListeners.add(paymentResultListener);
        if (tickB % 2 == 0) {
            int trap = 12 / 0;
        }
    }

    public final void addStateListener(PaymentStateListener paymentStateListener) {
        tickB = (tickA + 29) % 128;
        this.stateListeners.add(paymentStateListener);
        if (tickB % 2 == 0) {
            throw null;
        }
    }

    public final void addErrorListener(PaymentErrorListener paymentErrorListener) {
        // Duplicates are checked explicitly here, although the HashSet would ignore them anyway.
        if (!this.errorListeners.contains(paymentErrorListener)) {
            tickA = (tickB + 75) % 128;
            this.errorListeners.add(paymentErrorListener);
            if (tickA % 2 != 0) {
                throw null;
            }
        }
        tickB = (tickA + 119) % 128;
        if (tickB % 2 == 0) {
            throw null;
        }
    }

    /**
     * Removing a listener that was never added leaves the set unchanged.
     */
    public final void removeResultListener(ResponseCallback paymentResultListener) {
        tickB = (tickA + 83) % 128;
        try {
            this.resultListeners.remove(paymentResultListener);
        } catch (Exception e) {
            return;
        }
        tickA = (tickB + 89) % 128;
        if (tickA % 2 != 0) {
            throw null;
        }
    }

    public final void removeStateListener(PaymentStateListener paymentStateListener) {
        tickA = (tickB + 69) % 128;
        this.stateListeners.remove(paymentStateListener);
        if (tickA % 2 != 0) {
            throw null;
        }
    }

    /**
     * Posts to paymentMethod + '/' + callbackPayment; "pay" and "verify" give "pay/verify". The
     * reply is turned into bill items and reported only to result listeners.
     */
    public final void submitPayment(PaymentInfo paymentInfo, String paymentMethod, String callbackPayment, boolean callback) {
        String requestUrl = paymentMethod + '/' + callbackPayment;
        JSONObject body = new JSONObject();
        try {
            body.put("Token", paymentInfo.getToken());
            // CardToken is sent only when CardActions has useCardToken set, taking its value from
            // the static CardActions.cardToken.
            if (CardActions.useCardToken) {
                tickB = (tickA + 49) % 128;
                body.put("CardToken", CardActions.cardToken);
            }
            // The callback flag is written into the body only when it is true.
            if (callback) {
                tickB = (tickA + 81) % 128;
                body.put("", callback);
                if (tickB % 2 == 0) {
                    throw null;
                }
            }
            body.put("PayInfo", paymentInfo.getPayInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The five-argument constructor leaves paymentInfo null, so this request sends no Token
        // header; the token travels only in the body.
        Request request = new PaymentRequest(
                this, requestUrl, body,
                new Response.Listener() {
                    @Override
                    public final void onResponse(Object response) {
                        // Default text for the single bill entry when the data is not a JSON
                        // array.
                        String message = "\u062a\u0631\u0627\u06a9\u0646\u0634 \u0645\u0648\u0641\u0642";
                        JSONObject jsonObject = (JSONObject) response;
                        ApiResponse generalResponse = new ApiResponse();
                        ResponseExtras extras = new ResponseExtras();
                        String data;
                        try {
                            // A missing Message falls back to the text "Message Null" rather than
                            // failing.
                            generalResponse.setMessage(jsonObject.getString("Message"));
                        } catch (Exception e) {
                            try {
                                generalResponse.setMessage("Message Null");
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                notifyResultListeners(null, null, -1, true, 1001, entries);
                                return;
                            }
                        }
                        try {
                            try {
                                // A missing Status becomes -1, which the status check below treats
                                // like any other non-zero status.
                                generalResponse.setStatus((short) jsonObject.getInt("Status"));
                            } catch (Exception exception) {
                                generalResponse.setStatus((short) -1);
                            }
                            generalResponse.setExtras(extras);
                            // The raw data string, later replaced by the empty-key item's value
                            // when a bill array is parsed.
                            data = generalResponse.getData();
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyResultListeners(null, null, -1, true, 1001, entries);
                            return;
                        }
                        // On failure the message read so far is kept.
                        try {
                            // Non-zero status: entries become one BillItem with an empty key and
                            // the response data as its value.
                            if (generalResponse.getStatus() != 0) {
                                entries.clear();
                                BillItem billEntry = new BillItem();
                                billEntry.setKey("");
                                billEntry.setValue(generalResponse.getData());
                                entries.add(billEntry);
                            } else {
                                // Status 0: the data is read as a JSON array of objects with key
                                // and value fields, one BillItem each.
                                entries.clear();
                                try {
                                    JSONArray items = new JSONArray(data);
                                    for (int i = 0; i < items.length(); i++) {
                                        JSONObject item = items.getJSONObject(i);
                                        BillItem billEntry = new BillItem();
                                        billEntry.setKey(item.getString("key"));
                                        billEntry.setValue(item.getString("value"));
                                        try {
                                            // The item with an empty key supplies the message
                                            // passed to listeners, replacing the raw array text.
                                            if (item.getString("key").equals("")) {
                                                data = item.getString("value");
                                            }
                                            if (data == null) {
                                                data = generalResponse.getStatus() != 0
                                                        ? " \u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647"
                                                        : "\u062a\u0631\u0627\u06a9\u0646\u0634 \u0645\u0648\u0641\u0642";
                                            }
                                        } catch (Exception e2) {
                                            if (data == null) {
                                                data = generalResponse.getStatus() != 0
                                                        ? " \u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647"
                                                        : "\u062a\u0631\u0627\u06a9\u0646\u0634 \u0645\u0648\u0641\u0642";
                                            }
                                        }
                                        entries.add(billEntry);
                                    }
                                } catch (Exception e4) {
                                    // Items added before the failure stay in entries, followed by
                                    // one empty-key entry holding the message, which also becomes
                                    // the data passed to listeners.
                                    if (generalResponse.getStatus() != 0) {
                                        message = "\u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647";
                                    }
                                    try {
                                        BillItem billEntry = new BillItem();
                                        billEntry.setKey("");
                                        billEntry.setValue(message);
                                        entries.add(billEntry);
                                    } catch (Exception ignored) {
                                    }
                                    data = message;
                                }
                            }
                        } catch (Exception e5) {
                        }
                        try {
                            // A listener exception here only writes a debug log line; the 1001
                            // error report runs only if logging itself throws.
                            notifyResultListeners(generalResponse, data, generalResponse.getStatus(), false, -1, entries);
                        } catch (Exception e4) {
                            try {
                                Log.d("QQQQQQQQQQ", "7");
                            } catch (Exception e5) {
                                e5.printStackTrace();
                                notifyResultListeners(null, null, -1, true, 1001, entries);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        // Same mapping as the card-list request, except that ServerError reports
                        // 1001 instead of 10101; the current entries list is passed along too.
                        notifyResultListeners(null, null, -1, true, error instanceof TimeoutError ? 2 : (
                                error instanceof NoConnectionError ? 1000 :
                                        (error instanceof ServerError ? 1001 :
                                                (error instanceof NetworkError ? 1002 : 0))
                        ), entries);
                    }
                });
        // Same single-attempt, 35-second policy as the card-list request.
        request.setRetryPolicy(new DefaultRetryPolicy(35000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Success calls onResult with every argument; an error calls only onError with errorCode. Null
     * set members are skipped.
     */
    public final void notifyResultListeners(ApiResponse response, String message, int code, boolean isError, int errorCode, ArrayList<BillItem> extras) {
        if (resultListeners != null) {
            Iterator iterator = resultListeners.iterator();
            tickA = (tickB + 69) % 128;
            while (iterator.hasNext()) {
                ResponseCallback resultListener = (ResponseCallback) iterator.next();
                if (!isError) {
                    if (resultListener != null) {
                        resultListener.onResult(response, message, code, extras, isError, errorCode);
                    }
                } else if (resultListener != null) {
                    resultListener.onError(errorCode);
                    tickA = (tickB + 21) % 128;
                }
            }
        }
    }

    /**
     * Success passes message, detail and errorCode to onResult; an error passes only value to
     * onError.
     */
    public final void notifyErrorListeners(String message, String detail, int errorCode, boolean isError, int value) {
        if (errorListeners != null) {
            Iterator iterator = errorListeners.iterator();
            while (iterator.hasNext()) {
                PaymentErrorListener errorListener = (PaymentErrorListener) iterator.next();
                if (!isError && errorListener != null) {
                    tickA = (tickB + 19) % 128;
                    errorListener.onResult(message, detail, errorCode);
                    continue;
                }
                if (isError) {
                    tickA = (tickB + 1) % 128;
                    if (tickA % 2 != 0) {
                        throw null;
                    }
                    if (errorListener != null) {
                        errorListener.onError(value);
                    }
                }
            }
        }
        tickA = (tickB + 49) % 128;
    }

    /**
     * Success calls onState with the response, message and code; an error calls onError with
     * errorCode only. Null set members are skipped.
     */
    public final void notifyStateListeners(ApiResponse response, String message, int code, boolean isError, int errorCode) {
        if (stateListeners != null) {
            Iterator iterator = stateListeners.iterator();
            while (iterator.hasNext()) {
                PaymentStateListener stateListener = (PaymentStateListener) iterator.next();
                if (!isError) {
                    tickB = (tickA + 67) % 128;
                    if (tickB % 2 == 0) {
                        int trap = 4 / 0;
                    }
                    if (stateListener != null) {
                        stateListener.onState(response, message, code);
                    }
                    continue;
                }
                tickB = (tickA + 89) % 128;
                if (stateListener != null) {
                    tickA = (tickB + 111) % 128;
                    stateListener.onError(errorCode);
                }
            }
        }
        tickB = (tickA + 111) % 128;
    }

    // Reverses the bytes and maps each one through decodeTable.
    public static String decode(String encoded) {
        // ISO-8859-1 turns each char into one byte; Java bytes are signed, so 127 is added before
        // indexing the table. The output is written in reverse byte order.
        try {
            byte[] bytes = encoded.getBytes("ISO-8859-1");
            char[] table = decodeTable;
            int offset = decodeOffset;
            if (decodeEnabled) {
                int length = bytes.length;
                char[] chars = new char[length];
                for (int i = 0; i < length; i++) {
                    chars[i] = (char) (table[bytes[length - 1 - i] + 127] - offset);
                }
                return new String(chars);
            }
            if (!decodeFallback) {
                throw null;
            }
            tickA = (tickB + 21) % 128;
            throw null;
        } catch (Throwable t) {
            // Rethrows whatever was raised, checked or not, unchanged, so decode needs no throws
            // clause.
            throw sneakyThrow(t);
        }
    }

    /**
     * The unchecked cast to T lets a checked exception leave undeclared; the RuntimeException
     * return type only lets callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}
