/*
 * Lets a signed-in user see their credit and start a credit top-up. It talks to the server through
 * three AsyncTask inner classes, and each one posts a multipart form built from the "setting"
 * SharedPreferences. On create, FetchCreditTask loads the balance into creditView. The submit
 * button runs ChargeRequestTask, and if its reply carries a url, handleResponse opens it. When
 * another activity returns a result, onActivityResult may start ConfirmCreditTask, which finishes
 * this screen when the server answers status 1. Each task's onPreExecute rebuilds the shared
 * serverConfig before its doInBackground reads it, and every task reports network trouble as "#2",
 * "#3" or "#4".
 */
package ir.evlerix.rest.zytoon.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.TintContextWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;

import dmax.dialog.SpotsDialog;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import ir.evlerix.rest.zytoon.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.BaseActivity;
import io.github.inflationx.viewpump.ViewPump;
import android.support.v4.view.ViewCompat;
import unnamed.ServerConfig;
import unnamed.RestaurantModel;

public class ChargeCredit extends BaseActivity {

    /**
     * These views are looked up in onCreate, and the tasks reach them through the enclosing
     * instance, so they are null until setContentView and findViewById have run.
     */
    public MaterialEditText priceInput;
    public TextView titleView, creditView;
    public View submitButton, headerView, backButton;

    /**
     * Wraps the incoming context so support-library tinting applies to views inflated under it;
     * the annotation silences the lint check on this library-restricted class.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(TintContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without an Intent are ignored. Only result codes 0x1, 0x2 and 0x5 can lead to a
        // toast; any other code returns silently.
        if (data != null) {
            String msg = "";
            switch (resultCode) {
                // An absent status extra reads as 0, so the confirm request also runs when the
                // extra is missing. The message extra is toasted whether or not confirmation was
                // started.
                case 0x1: {
                    String enData = data.getStringExtra("enData");
                    int status = data.getIntExtra("status", 0);
                    if (status == 0) {
                        ConfirmCreditTask task = new ConfirmCreditTask(this, enData);
                        task.execute();
                    }
                    msg = data.getStringExtra("message");
                    break;
                }
                // 0x2 and 0x5 take the same path: the errorType extra is mapped by
                // getErrorMessage, and an unmapped code (for example an absent extra, read as 0)
                // yields "" and ends without a toast.
                case 0x2:
                    int id = data.getIntExtra("errorType", 0);
                    msg = getErrorMessage(id);

                    if (msg.equals(""))
                        return;
                    break;
                case 0x5:
                    id = data.getIntExtra("errorType", 0);
                    msg = getErrorMessage(id);

                    if (msg.equals(""))
                        return;

                    break;
                default:
                    return;
            }

            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Written on the UI thread by each task's onPreExecute and read by that task's doInBackground.
     * The field is shared, so readers see whichever instance the most recently started task
     * assigned.
     */
    public ServerConfig serverConfig = null;
    /**
     * Holds the "setting" SharedPreferences. It is set by the onPreExecute of ChargeRequestTask
     * and FetchCreditTask, or by ConfirmCreditTask's doInBackground when still null.
     */
    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a process-wide ViewPump with a Calligraphy interceptor whose default font is
        // the bundled Shabnam file; this runs before setContentView, so the configuration exists
        // when the layout below is inflated.
        ViewPump.init(
                ViewPump.builder()
                        .addInterceptor(new CalligraphyInterceptor(
                                new CalligraphyConfig.Builder()
                                        .setDefaultFontPath("fonts/Shabnam.ttf")
                                        .setFontAttrId(R.attr.fontPath)
                                        .build()
                        ))
                        .build()
        );
        setContentView(R.layout.activity_charge_credit);

        backButton = findViewById(R.id.back_menu);
        headerView = findViewById(R.id.header_panel);
        creditView = findViewById(R.id.text_content);
        submitButton = findViewById(R.id.button_action);
        priceInput = findViewById(R.id.username_text_field);
        titleView = findViewById(R.id.text_title);

        titleView.setText(getString(R.string.text_charge_credit));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each click starts a new ChargeRequestTask with the field text exactly as typed,
        // including an empty string, which becomes the Price part.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChargeRequestTask task = new ChargeRequestTask(priceInput.getText().toString());
                task.execute();
            }
        });

        // The balance is requested once per creation of the activity; nothing else in this class
        // starts FetchCreditTask.
        FetchCreditTask task = new FetchCreditTask();
        task.execute();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keys must match those written in onSaveInstanceState. The single model is stored under
        // "allRestaurantModelMinU".
        if (savedInstanceState.getSerializable("allRestaurantModelMin") != null) {
            // The values go back into MainActivity's static fields, so after recreation those
            // statics are repopulated from this screen's bundle.
            MainActivity.restaurantList = (ArrayList<RestaurantModel>) savedInstanceState.getSerializable("allRestaurantModelMin");
        }
        if (savedInstanceState.getSerializable("allRestaurantModelMinU") != null) {
            MainActivity.selectedRestaurant = (RestaurantModel) savedInstanceState.getSerializable("allRestaurantModelMinU");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each static is saved only when non-null, so a later restore finds that key missing and
        // leaves the matching static untouched.
        if (MainActivity.restaurantList != null) outState.putSerializable("allRestaurantModelMin", MainActivity.restaurantList);
        if (MainActivity.selectedRestaurant != null) outState.putSerializable("allRestaurantModelMinU", MainActivity.selectedRestaurant);
    }

    /**
     * Maps an errorType to a string resource. Any code not listed returns "", which
     * onActivityResult treats as a signal to show nothing.
     */
    public final String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case 1000:
                return getString(R.string.requirment);
            case 1001:
                return getString(R.string.optional_feild);
            case 1002:
                return getString(R.string.service_nu);
            case 2334:
                return getString(R.string.cancel_order);
            case 0x2:
                return getString(R.string.no_order_feild);
        }

        return "";
    }

    @SuppressLint("StaticFieldLeak")
    public class ChargeRequestTask extends AsyncTask<String, Void, String> {
        public AlertDialog progressDialog;
        public OkHttpClient client;
        public Response response;
        public Request request;
        public String price = "";
        /**
         * The "external" default never reaches the server: onPreExecute, which AsyncTask runs
         * before doInBackground, sets it to "internal".
         */
        public String gatewayType = "external";

        public ChargeRequestTask(String price) {
            super();
            this.price = price;
        }

        @Override
        public String doInBackground(String... params) {
            String password = "";
            try {
                // A decrypt failure leaves the field empty and the request is still sent.
                password = serverConfig.decrypt(preferences.getString("password", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The decrypted timer value is what is sent as the Id_User part.
            String timer = "";
            try {
                timer = serverConfig.decrypt(preferences.getString("timer", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Email comes from the stored username unchanged, while password and timer pass
            // through decrypt first.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("Email", preferences.getString("username", ""))
                    .addFormDataPart("Password", password)
                    .addFormDataPart("Price", price)
                    .addFormDataPart("Type_Gateway", gatewayType)
                    .addFormDataPart("Id_User", timer)
                    .build();

            // A new client is built per call, with 10-second connect and write limits and a
            // 30-second read limit; a timeout throws and ends in "#2".
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            CacheControl cacheControl = CacheControl.FORCE_NETWORK;
            // If getBaseUrl throws, the path stays empty and the URL becomes just "ChargeCredit",
            // which Request.Builder rejects; the outer catch then leads to "#2".
            String serverPath = "";
            try {
                serverPath = serverConfig.getBaseUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The method call with an empty text body is overridden by the later post call, so
                // the multipart form is what is actually sent.
                request = new Request.Builder()
                        .url(serverPath + "ChargeCredit")
                        .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0]))
                        .post(requestBody)
                        .cacheControl(cacheControl)
                        .build();

                // A non-2xx code closes the response and returns "#4". A 2xx whose reason phrase
                // is not OK, ignoring case (for example 201 Created), returns "#3". Otherwise the
                // whole body is returned as a string.
                response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    return "#4";
                } else {
                    if (!response.message().equalsIgnoreCase("OK")) {
                        response.close();
                        return "#3";
                    }

                    return response.body().string();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when building or executing the call threw.
            return "#2";
        }

        @Override
        public void onPostExecute(String output) {
            // When the price field is still attached, the result is handled directly; otherwise
            // the same call runs, but any exception it throws is discarded.
            if (priceInput != null && ViewCompat.isAttachedToWindow(priceInput)) {
                showResult(ChargeCredit.this, progressDialog, output);
            } else {
                try {
                    showResult(ChargeCredit.this, progressDialog, output);
                } catch (Exception e) {

                }
            }
        }

        @Override
        public void onPreExecute() {
            // Replaces SplashScreen's shared cities list with a new empty one each time a charge
            // starts.
            SplashScreen.cities = new ArrayList<>();
            progressDialog = new SpotsDialog(ChargeCredit.this, R.style.customProgressDialog);
            progressDialog.show();
            try {
                // serverConfig and preferences are assigned here on the UI thread because
                // doInBackground reads both; a failed load leaves serverConfig unusable, the
                // decrypt calls then fail and fall back to empty strings.
                serverConfig = new ServerConfig();
                serverConfig.load();

            } catch (Exception e) {
                e.printStackTrace();
            }
            gatewayType = "internal";
            preferences = ChargeCredit.this.getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
        }
    }

    /**
     * Static entry used by ChargeRequestTask; it only forwards to the instance method on the given
     * activity.
     */
    public static void showResult(ChargeCredit chargeCredit, AlertDialog progressDialog, String output) {
        chargeCredit.handleResponse(progressDialog, output);
    }

    /**
     * Dismisses the dialog first so it closes on every path, then either reports a connection
     * failure for any of the three sentinels or parses the reply.
     */
    public final void handleResponse(AlertDialog progressDialog, String output) {
        progressDialog.dismiss();
        if (output.equals("#4") || output.equals("#3") || output.equals("#2")) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.conn_fail), Snackbar.LENGTH_LONG).show();
        } else {
            // The JSON payload starts after the first character
            output = output.substring(1);
            try {
                // For a body of 12 characters, only the last 11 are parsed. A parse failure shows
                // the no_payment_validate message instead.
                JSONObject jobj = new JSONObject(output);
                // A JSON reply without a url key does nothing; with one, the URL is handed to
                // ACTION_VIEW for another app to open.
                if (jobj.has("url")) {
                    String url = jobj.getString("url");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            } catch (JSONException e) {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.no_payment_validate), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class FetchCreditTask extends AsyncTask<String, Void, String> {
        public AlertDialog progressDialog;
        public OkHttpClient client;
        public Response response;
        public Request request;

        @Override
        public String doInBackground(String... params) {
            String password = "";
            try {
                password = serverConfig.decrypt(preferences.getString("password", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            String timer = "";
            try {
                timer = serverConfig.decrypt(preferences.getString("timer", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("Email", preferences.getString("username", ""))
                    .addFormDataPart("Password", password)
                    .addFormDataPart("Id_User", timer)
                    .build();

            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            CacheControl cacheControl = CacheControl.FORCE_NETWORK;
            String serverPath = "";
            try {
                serverPath = serverConfig.getBaseUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Status handling matches ChargeRequestTask: "#4" for a non-2xx code, "#3" for a
            // reason phrase other than OK, the body otherwise, and "#2" on any exception.
            try {
                request = new Request.Builder()
                        .url(serverPath + "GetUserCredit")
                        .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0]))
                        .post(requestBody)
                        .cacheControl(cacheControl)
                        .build();

                response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    return "#4";
                } else {
                    if (!response.message().equalsIgnoreCase("OK")) {
                        response.close();
                        return "#3";
                    }

                    return response.body().string();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return "#2";
        }

        @Override
        public void onPostExecute(String output) {
            // Only touches the views while creditView is attached to a window; when it is not,
            // nothing in this method runs, including the dialog dismissal.
            if (creditView != null && ViewCompat.isAttachedToWindow(creditView)) {
                progressDialog.dismiss();
                if (output.equals("#4") || output.equals("#3") || output.equals("#2")) {
                    // Any sentinel shows a zero balance together with the connection-failure
                    // message.
                    creditView.setText(getString(R.string.text_credit_user, AppUtils.formatNumber("0")));
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.conn_fail), Snackbar.LENGTH_LONG).show();
                } else {
                    // Credit stays "0" when the body is not JSON or MyCredit is absent or null;
                    // for example, {"MyCredit":25000} gives "25000", which is then passed to
                    // AppUtils.formatNumber.
                    String credit = "0";
                    try {

                        JSONObject jobj = new JSONObject(output);
                        if (jobj.has("MyCredit") && !jobj.isNull("MyCredit"))
                            credit = jobj.get("MyCredit").toString();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    creditView.setText(getString(R.string.text_credit_user, AppUtils.formatNumber(credit)));
                }
            }
        }

        @Override
        public void onPreExecute() {
            progressDialog = new SpotsDialog(ChargeCredit.this, R.style.customProgressDialog);
            progressDialog.show();
            try {
                serverConfig = new ServerConfig();
                serverConfig.load();
            } catch (Exception e) {
                e.printStackTrace();
            }
            preferences = ChargeCredit.this.getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class ConfirmCreditTask extends AsyncTask<Integer, Void, String> {
        public OkHttpClient client;
        public Request request;
        public AlertDialog progressDialog;
        public Context context;
        public String enData = "";

        /**
         * The context is used only to build the progress dialog; onActivityResult passes the
         * activity itself.
         */
        public ConfirmCreditTask(Context context, String en) {
            super();
            this.context = context;
            enData = en;
        }

        @Override
        public String doInBackground(Integer... params) {
            String serverPath = "";
            // Unlike the other tasks, this one does not load preferences in onPreExecute, so this
            // covers the case where the field is still null.
            if (preferences == null)
                preferences = ChargeCredit.this.getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);

            String password = "";
            try {
                password = serverConfig.decrypt(preferences.getString("password", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            String timer = "";
            try {
                timer = serverConfig.decrypt(preferences.getString("timer", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The part names differ from the other two tasks (UserName_User, Password_User), and
            // token and order_id carry the values stored under token_cc and order_cc.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("Id_User", timer)
                    .addFormDataPart("UserName_User", preferences.getString("username", ""))
                    .addFormDataPart("Password_User", password)
                    .addFormDataPart("token", preferences.getString("token_cc", ""))
                    .addFormDataPart("order_id", preferences.getString("order_cc", ""))
                    .addFormDataPart("enData", enData)
                    .build();

            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            CacheControl cacheControl = CacheControl.FORCE_NETWORK;
            try {
                serverPath = serverConfig.getBaseUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                request = new Request.Builder()
                        .url(serverPath + "ConfrimCredit")
                        .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0]))
                        .post(requestBody)
                        .cacheControl(cacheControl)
                        .build();

                Response response = client.newCall(request).execute();


                if (!response.isSuccessful()) {
                    response.close();
                    return "#4";
                } else {
                    if (!response.message().equalsIgnoreCase("OK")) {
                        response.close();
                        return "#3";
                    }


                    // When the body is JSON with a non-null status, that value replaces the body,
                    // so {"status":1} becomes "1". A missing key counts as null under
                    // JSONObject.isNull, so the raw body is returned instead, as it is for
                    // non-JSON text.
                    String output = response.body().string();
                    try {
                        JSONObject jobj = new JSONObject(output);
                        if (!jobj.isNull("status")) {
                            output = jobj.get("status").toString();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return output;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return "#2";
        }

        @Override
        public void onPostExecute(String output) {
            try {
                // Any sentinel shows the confirmation-failed message, and "1" finishes the
                // activity unless it is already finishing. Every other value shows an indefinite,
                // centered snackbar built from the stored order_ff value.
                if (output.equals("#1")
                        || output.equals("#2")
                        || output.equals("#3")
                        || output.equals("#4")) {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.credit_confirm_failed), Snackbar.LENGTH_LONG).show();
                } else if (output.equals("1")) {
                    if (!ChargeCredit.this.isFinishing())
                        ChargeCredit.this.finish();
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.text_ff, preferences.getString("order_ff", "")), Snackbar.LENGTH_INDEFINITE);
                    TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    // setTextAlignment is used from API 23 upward; older versions center the text
                    // through gravity instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } else {
                        tv.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                    snackbar.show();
                }
                // The whole handler sits in one try block, so an exception from any branch is
                // logged rather than propagated.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            // Only serverConfig is rebuilt here; preferences is handled at the start of
            // doInBackground.
            progressDialog = new SpotsDialog(context, R.style.customProgressDialog);
            progressDialog.show();
            try {
                serverConfig = new ServerConfig();
                serverConfig.load();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
