/*
 * Reads the order from the launching intent, builds a multipart SaveOrder request on the UI
 * thread, sends it on a background thread and, on success, deletes the sent items from the cart
 * before going to the receipt or to the card-to-card screen. The fields set in onCreate
 * (restaurant, sumBuy, market, settings) are read later by SaveOrderTask and openReceipt, so a
 * task must not start before onCreate has run. The card-to-card screen reports back through
 * onActivityResult under PAYMENT_REQUEST. Only a result with status 0 opens the receipt marked as
 * paid online.
 */
package ir.evlerix.rest.zytoon.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telnono.lib.mpl.view.CardToCardInitiator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import dmax.dialog.SpotsDialog;
import ir.evlerix.rest.zytoon.R;
import okhttp3.CacheControl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.BuyRecord;
import unnamed.CartDatabase;
import unnamed.PreferenceStore;
import unnamed.RestaurantModel;
import unnamed.ServerConfig;

/**
 * The order's payment screen, opened by ShoppingBag with "sum_buy" (the shown total), "pos_in_array"
 * (-1: the restaurant is in "allItem"), "allItem" and "market". It shows the restaurant and the
 * total and offers payment on delivery or online. Either choice first sends the order (SaveOrder)
 * and takes the sent items out of the cart; on delivery then opens the receipt (factorNaghdi),
 * online starts the card-to-card payment with the reply's token and order id.
 */
public class imi24Pay extends BaseActivity {
    /**
     * Request code passed to startActivityForResult; onActivityResult ignores results that carry
     * any other code.
     */
    public static final int PAYMENT_REQUEST = 1;
    public RestaurantModel restaurant;
    public String sumBuy;
    public boolean market;
    public SharedPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imi24_pay);
        settings = getSharedPreferences("setting", MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        // The caller must supply "allItem"; without it restaurant is null and the getName call two
        // lines down throws NullPointerException.
        restaurant = (RestaurantModel) extras.getSerializable("allItem");
        // sumBuy is kept as the shown text; total() reduces it to digits whenever a number is
        // needed.
        sumBuy = extras.getString("sum_buy", "");
        market = extras.getBoolean("market", false);
        ((TextView) findViewById(R.id.pay_restaurant)).setText(restaurant.getName());
        ((TextView) findViewById(R.id.pay_total)).setText(sumBuy);
        // Both buttons start the same task. The online flag only sets Type_Pay and picks the
        // branch taken after a successful save.
        findViewById(R.id.pay_cash).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new SaveOrderTask(false).execute();
            }
        });
        findViewById(R.id.pay_online).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new SaveOrderTask(true).execute();
            }
        });
    }

    /**
     * Keeps only the digits of sumBuy and parses them, so "12,500 T" gives 12500; if no digits
     * remain, or the value exceeds int range, parseInt throws NumberFormatException.
     */
    public int total() {
        return Integer.parseInt(AppUtils.stripNonDigits(sumBuy));
    }

    /**
     * "rest_id" carries the restaurant's name, not its id; finish() takes this screen off the back
     * stack so the user cannot return to the payment choice.
     */
    public void openReceipt(boolean paidOnline) {
        Intent intent = new Intent(this, factorNaghdi.class);
        intent.putExtra("rest_id", restaurant.getName());
        intent.putExtra("address", PreferenceStore.getString(this, "RestaurantAddress"));
        intent.putExtra("flag_all_pay", paidOnline);
        startActivity(intent);
        finish();
    }

    /** The card-to-card result, read as ChargeCredit reads it: result 1 with status 0 is a payment. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other requests, and results with no data Intent, are dropped without any
        // message.
        if (requestCode != PAYMENT_REQUEST || data == null) return;
        String msg;
        // resultCode 1 means the card-to-card screen reported a status: status 0 opens the
        // receipt, and any other status shows the returned message. Codes 2 and 5 show a message
        // built from errorType. Every other code is ignored.
        if (resultCode == 1) {
            if (data.getIntExtra("status", -1) == 0) {
                openReceipt(true);
                return;
            }
            msg = data.getStringExtra("message");
        } else if (resultCode == 2 || resultCode == 5) {
            msg = errorMessage(data.getIntExtra("errorType", 0));
        } else {
            return;
        }
        // errorMessage returns "" for unknown codes, so those codes, and a null message, show no
        // toast.
        if (msg != null && !msg.equals("")) Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unknown codes, including the default 0 used when errorType is absent, map to the empty
     * string.
     */
    public String errorMessage(int errorCode) {
        switch (errorCode) {
            case 1000: return getString(R.string.requirment);
            case 1001: return getString(R.string.optional_feild);
            case 1002: return getString(R.string.service_nu);
            case 2334: return getString(R.string.cancel_order);
            case 2: return getString(R.string.no_order_feild);
        }
        return "";
    }

    /** SaveOrder: "#0" with orderId and token, "#1" refused, "#3" no answer. */
    @SuppressLint("StaticFieldLeak")
    public class SaveOrderTask extends AsyncTask<Void, Void, String> {
        public boolean online;
        /**
         * orderId and token are written in doInBackground and read in onPostExecute, which
         * AsyncTask runs after it.
         */
        public int orderId;
        public String token = "";
        public AlertDialog progressDialog;
        /**
         * Built in onPreExecute on the UI thread and sent in doInBackground.
         */
        public Request request;

        public SaveOrderTask(boolean online) {
            this.online = online;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new SpotsDialog(imi24Pay.this, R.style.progressBar);
            progressDialog.show();
            String url = "", pass = "", id = "";
            // If loading the config or decrypting fails, the stack trace is printed and url, pass
            // and id stay "", and the request is still built from those values.
            try {
                ServerConfig config = new ServerConfig();
                config.load();
                url = config.getBaseUrl();
                pass = config.decrypt(settings.getString("password", ""));
                id = config.decrypt(settings.getString("timer", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            CartDatabase cart = new CartDatabase(imi24Pay.this);
            // The market flag picks which cart rows are sent; onPostExecute passes the same flag
            // to deleteBuys.
            ArrayList<BuyRecord> buys = market ? cart.getOrderedBuys() : cart.getSelectedBuys();
            JSONArray items = new JSONArray();
            try {
                // Each row becomes {"id": itemId, "count": count}; an exception stops the loop and
                // keeps the items already added.
                for (BuyRecord b : buys) items.put(new JSONObject().put("id", b.getItemId()).put("count", b.getCount()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Total is the digits-only value from total(), not the shown text; Type_Pay is "1" for
            // online and "0" for on delivery.
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("Email", settings.getString("username", ""))
                    .addFormDataPart("Password", pass)
                    .addFormDataPart("Id_User", id)
                    .addFormDataPart("Rest_Id", "" + restaurant.getId())
                    .addFormDataPart("Items", items.toString())
                    .addFormDataPart("Total", "" + total())
                    .addFormDataPart("Type_Reserv", PreferenceStore.getString(imi24Pay.this, "Type_Reserv"))
                    .addFormDataPart("Clock_Reserv", PreferenceStore.getString(imi24Pay.this, "Clock_Reserv"))
                    .addFormDataPart("Address", PreferenceStore.getString(imi24Pay.this, "RestaurantAddress"))
                    .addFormDataPart("Type_Pay", online ? "1" : "0")
                    .build();
            // FORCE_NETWORK makes OkHttp skip its cache, so every order submission reaches the
            // server.
            request = new Request.Builder().url(url + "SaveOrder").post(body).cacheControl(CacheControl.FORCE_NETWORK).build();
        }

        @Override
        public String doInBackground(Void... params) {
            // A new client is built for each task, with 10-second connect and write timeouts and a
            // 30-second read timeout.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
            try {
                Response response = client.newCall(request).execute();
                // Requires both a 2xx code and the reason phrase "OK" (case-insensitive);
                // otherwise the thrown IOException leads to "#3".
                if (!response.isSuccessful() || !response.message().equalsIgnoreCase("OK"))
                    throw new IOException("Unexpected code " + response);
                JSONObject reply = new JSONObject(response.body().string());
                // A Status other than "ok" gives "#1"; a reply missing OrderID throws
                // JSONException and gives "#3".
                if (!reply.optString("Status").equalsIgnoreCase("ok")) return "#1";
                orderId = reply.getInt("OrderID");
                token = reply.optString("Token");
                return "#0";
            } catch (Exception e) {
                e.printStackTrace();
                return "#3";
            }
        }

        @Override
        public void onPostExecute(String result) {
            progressDialog.dismiss();
            // "#1" and "#3" show the same toast and leave the cart untouched, so the user can try
            // again.
            if (!result.equals("#0")) {
                Toast.makeText(imi24Pay.this, getString(R.string.order_failed), Toast.LENGTH_LONG).show();
                return;
            }
            // Cart rows are deleted as soon as the order is saved, before any online payment
            // result is known.
            new CartDatabase(imi24Pay.this).deleteBuys(market);
            if (online) {
                Intent intent = new Intent(imi24Pay.this, CardToCardInitiator.class);
                // The amount is sent as an int, the parsed digits of the shown total.
                intent.putExtra("amount", total());
                intent.putExtra("Token", token);
                intent.putExtra("OrderID", orderId);
                startActivityForResult(intent, PAYMENT_REQUEST);
            } else {
                openReceipt(false);
            }
        }
    }
}
