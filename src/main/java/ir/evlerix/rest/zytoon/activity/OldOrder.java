/*
 * Shows the user's past orders in a list that reloads from the server every 15 seconds and opens
 * an order's details when tapped. Both background tasks read credentials from the "setting"
 * preferences, decrypt them with ServerConfig and POST them as a multipart form to an endpoint
 * under the configured base URL. The list task's result code decides whether the adapter is
 * updated or the screen closes with an error toast. The detail task parses its reply with Gson and
 * starts OldOrderDetailActivity. Both tasks check that the RecyclerView is still attached before
 * touching the UI.
 */
package ir.evlerix.rest.zytoon.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.TintContextWrapper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import dmax.dialog.SpotsDialog;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ir.evlerix.rest.zytoon.R;

import android.support.v7.app.ActionBar;
import android.support.v4.view.ViewCompat;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import io.github.inflationx.viewpump.ViewPump;
import unnamed.OrderAdapter;
import unnamed.OrderDetail;
import unnamed.OrderItem;
import unnamed.RestaurantModel;
import unnamed.ServerConfig;

public class OldOrder extends BaseActivity {
    /**
     * True only until the first scheduled load starts. It is passed as the refresh flag, so only
     * the first result hides the shimmer placeholder.
     */
    public Boolean firstLoad = true;

    public SharedPreferences preferences;

    public ShimmerRecyclerView recyclerView;
    /**
     * Created during field initialisation on the UI thread; refreshTask reposts itself through it.
     */
    public Handler handler = new Handler();
    public Runnable refreshTask;
    /** The loading dialog of the last order detail request. */
    public AlertDialog detailDialog;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(TintContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewPump.init(ViewPump
                .builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Shabnam.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_old_order);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.navigation_bar));
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // getSupportActionBar is used without a null check, so the activity theme must provide an
        // action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.custom_actionbar_simple);
        int all = getResources().getColor(R.color.all);
        actionBar.setBackgroundDrawable(new ColorDrawable(all));
        TextView titleTxt = findViewById(R.id.actionbar_custom_simple_text);
        ImageView backImg = findViewById(R.id.actionbar_custom_simple_backImg);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleTxt.setText(getString(R.string.oldDesc));

        preferences = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);

        recyclerView = findViewById(R.id.rvOrders);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Layout used for the placeholder rows shown until the first list result arrives.
        recyclerView.setDemoLayoutReference(R.layout.item_order_shimmer);

        // The adapter starts empty, and each successful OrderListTask replaces its contents
        // through updateOrders.
        ArrayList<OrderItem> orders = new ArrayList<>();
        recyclerView.setAdapter(new OrderAdapter(orders, new OrderAdapter.OnOrderClickListener() {
            @Override
            public void onOrderClick(int position, OrderItem item) {
                // Each tap starts its own detail request for the id of the tapped order.
                new OrderDetailTask(item.getId()).execute();
            }
        }));

        recyclerView.showShimmerAdapter();
        // Reloads the order list every 15 seconds while the list is attached
        refreshTask = new Runnable() {
            @Override
            public void run() {
                // Once the list is detached, the runnable neither loads nor reposts itself, which
                // ends the refresh cycle.
                if (ViewCompat.isAttachedToWindow(recyclerView)) {
                    new OrderListTask(firstLoad).execute();
                    // Cleared after the first run, so later refreshes keep the current rows
                    // visible instead of showing the shimmer again.
                    firstLoad = false;
                    handler.postDelayed(this, 15000);
                }
            }
        };

        // In onCreate the view is not yet attached, so calling refreshTask directly would fail its
        // attachment check and schedule nothing. Posting through the RecyclerView defers the first
        // run until the view is attached.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                refreshTask.run();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Dismisses the latest detail dialog so it does not outlive the window it was shown on.
        if (detailDialog != null)
            detailDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Puts back MainActivity's static restaurant data saved below. Each key is optional
        // because saving skips null values.
        if (savedInstanceState.getSerializable("allRestaurantModelMin") != null) {
            MainActivity.restaurantList = (ArrayList<RestaurantModel>) savedInstanceState.getSerializable("allRestaurantModelMin");
        }
        if (savedInstanceState.getSerializable("allRestaurantModelMinU") != null) {
            MainActivity.selectedRestaurant = (RestaurantModel) savedInstanceState.getSerializable("allRestaurantModelMinU");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the static restaurant list and the selection in the bundle so
        // onRestoreInstanceState can restore them after recreation.
        if (MainActivity.restaurantList != null)
            outState.putSerializable("allRestaurantModelMin", MainActivity.restaurantList);
        if (MainActivity.selectedRestaurant != null)
            outState.putSerializable("allRestaurantModelMinU", MainActivity.selectedRestaurant);
    }

    /**
     * ***********************************************************************************************************
     * ***********************************************************************************************************
     * /ASYNCTASKS
     * ***********************************************************************************************************
     * ************************************************************************************************************
     */
    @SuppressLint("StaticFieldLeak")
    public class OrderListTask extends AsyncTask<Integer, Void, String> {
        /**
         * Whether this run hides the shimmer adapter when it finishes; it is true only for the
         * first load.
         */
        public Boolean refresh;
        /**
         * A fresh list for each run, filled on the background thread and read in onPostExecute.
         */
        public ArrayList<OrderItem> orders;

        public Request request;
        public okhttp3.OkHttpClient client;

        /**
         * Stays null if construction fails. The later calls on it then throw inside their try
         * blocks, leaving the password, Id_User and base URL empty.
         */
        public ServerConfig config = null;

        public OrderListTask(final Boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        public void onPreExecute() {
            // Reset on the UI thread before the background work starts.
            orders = new ArrayList<>();
            try {
                config = new ServerConfig();
                config.load();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reassigns the activity's preferences field, which doInBackground then reads.
            preferences = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
        }

        @Override
        public String doInBackground(Integer... params) {
            // Result codes: "#0" means at least one order was parsed, "#1" none, "#2" a reason
            // phrase other than OK, and "#3" any exception, including a non-2xx status.
            String result = "";
            String password = "";
            try {
                // The stored password is kept encrypted and decrypted here; if decryption throws,
                // an empty string is sent.
                password = config.decrypt(preferences.getString("password", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String idUser = "";
            try {
                // The value under the "timer" key is decrypted and sent as Id_User.
                idUser = config.decrypt(preferences.getString("timer", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("Email", preferences.getString("username", ""))
                    .addFormDataPart("Password", password)
                    .addFormDataPart("Id_User", idUser)
                    .build();

            // 10-second connect and write timeouts and 30 seconds for reading the reply.
            client = new okhttp3.OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            String baseURL = "";
            try {
                baseURL = config.getBaseUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // post(requestBody) replaces the empty body given to method, so the multipart form
                // is what gets sent. FORCE_NETWORK skips any cached reply.
                request = new Request.Builder().url(baseURL + "MyOrders")
                        .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0]))
                        .post(requestBody)
                        .cacheControl(CacheControl.FORCE_NETWORK).build();


                okhttp3.Response response = client.newCall(request).execute();
                // Non-2xx replies are closed and turned into an exception, which the outer catch
                // maps to "#3".
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                // response.message() is the HTTP reason phrase, compared without regard to case,
                // so "OK" and "ok" both pass.
                if (response.message().equalsIgnoreCase("oK")) {
                    String json = response.body().string();

                    try {
                        // Expects a JSON array of objects with name_rest, date_order, seen_status,
                        // logo and an integer id.
                        JSONArray ordersJ = new JSONArray(json);

                        for (int j = 0; j < ordersJ.length(); j++) {
                            OrderItem c = new OrderItem();
                            JSONObject jsonObject = ordersJ.getJSONObject(j);

                            c.setRestaurantName(jsonObject.getString("name_rest"));

                            c.setDateOrder(jsonObject.getString("date_order"));

                            c.setSeenStatus(jsonObject.getString("seen_status"));

                            c.setLogo(jsonObject.getString("logo"));

                            c.setId(jsonObject.getInt("id"));


                            orders.add(c);
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                    // An empty array gives "#1", which onPostExecute treats like a failure.
                    if (orders.size() != 0) {
                        result = "#0";
                    } else {
                        result = "#1";
                    }
                } else {
                    response.close();
                    result = "#2";
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "#3";
            }
            return result;
        }

        @Override
        public void onPostExecute(String param) {
            // Skips all UI work if the screen was left while the request ran.
            if (ViewCompat.isAttachedToWindow(recyclerView)) {
                if (refresh) {
                    recyclerView.hideShimmerAdapter();
                }
                // Any failure, including an empty list, shows the connection error and closes the
                // screen. The isFinishing check avoids a second finish call when another refresh
                // fails too.
                if (param.equals("#1") || param.equals("#2") || param.equals("#3")) {
                    Toast.makeText(OldOrder.this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                    if (isFinishing()) {
                        return;
                    }
                    finish();
                } else if (param.equals("#4")) {
                    Toast.makeText(OldOrder.this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                    if (isFinishing()) {
                        return;
                    }
                    finish();
                } else if (param.equals("#0")) {
                    ((OrderAdapter) recyclerView.getActualAdapter()).updateOrders(orders);
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class OrderDetailTask extends AsyncTask<Integer, Void, String> {
        /**
         * The dialog this run shows; the activity's detailDialog points at the most recent one.
         */
        public AlertDialog dialog;
        public Request request;
        public okhttp3.OkHttpClient client;

        public ServerConfig config = null;

        /**
         * Set only when the reply parses, and onPostExecute opens the detail screen only when it
         * is non-null.
         */
        public OrderDetail detail = null;

        public int orderId = 0;

        public OrderDetailTask(int id) {
            orderId = id;
        }

        @Override
        public void onPreExecute() {
            // The loading dialog is shown on the UI thread before the request starts and is
            // dismissed in onPostExecute, or in onDestroy when the screen closes first.
            dialog = detailDialog = new SpotsDialog(OldOrder.this, R.style.CustomDialogLoading);
            dialog.show();
            try {
                config = new ServerConfig();
                config.load();
            } catch (Exception e) {
                e.printStackTrace();
            }

            preferences = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);


        }

        @Override
        public String doInBackground(Integer... params) {
            String result = "";
            String password = "";
            try {
                // Credentials are decrypted the same way as in the list task, and empty strings
                // are sent on failure.
                password = config.decrypt(preferences.getString("password", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String idUser = "";
            try {
                idUser = config.decrypt(preferences.getString("timer", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The same form as the list request, plus Order_ID holding the id of the tapped order.
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("Email", preferences.getString("username", ""))
                    .addFormDataPart("Password", password)
                    .addFormDataPart("Id_User", idUser)
                    .addFormDataPart("Order_ID", String.valueOf(orderId))
                    .build();

            client = new okhttp3.OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            String baseURL = "";
            try {
                baseURL = config.getBaseUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                request = new Request.Builder().url(baseURL + "GetOrderDetails")
                        .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0]))
                        .post(requestBody)
                        .cacheControl(CacheControl.FORCE_NETWORK).build();


                okhttp3.Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                if (response.message().equalsIgnoreCase("oK")) {

                    String json = response.body().string();
                    // AppUtils' Gson maps the whole reply onto OrderDetail; on this path the
                    // result code stays the empty string.
                    detail = AppUtils.createGson().fromJson(json, OrderDetail.class);
                } else {
                    response.close();
                    result = "#2";
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "#3";
            }
            return result;
        }

        @Override
        public void onPostExecute(String param) {
            Log.e("iiiiiiiiiiiiiiii", "onPostExecute: ");
            // The dialog is dismissed here only while the list is attached; when the screen is
            // already gone, onDestroy dismisses the latest one.
            if (ViewCompat.isAttachedToWindow(recyclerView)) {
                dialog.dismiss();
                if (detail != null) {
                    Intent i = new Intent(recyclerView.getContext(), OldOrderDetailActivity.class);
                    // Passes the parsed detail as a Serializable extra together with the order id.
                    i.putExtra("old_order_d", (Serializable) detail);
                    i.putExtra("Order_ID", orderId);
                    startActivity(i);
                }
            }
        }
    }

}
