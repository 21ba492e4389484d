/*
 * Lets a user ask the server to reset a password by mobile number. The button handler checks the
 * number and, when MainActivity.enabled allows it, starts ResetPasswordTask; otherwise it shows
 * the remaining wait from MainActivity.timestamp as mm:ss. The task shows a spinner in
 * onPreExecute and loads ServerConfig. doInBackground posts the number as a multipart form to the
 * base URL plus "ResetPassword". onPostExecute reads the JSON "ResetPass" field to open
 * ChangePassForget or show an error toast. currentActivity points at the live instance from
 * onCreate to onDestroy, and save/restore carry MainActivity's static restaurant list and
 * selection through the Bundle.
 */
package ir.evlerix.rest.zytoon.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.TintContextWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;

import dmax.dialog.SpotsDialog;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import ir.evlerix.rest.zytoon.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.CacheControl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import io.github.inflationx.viewpump.ViewPump;
import unnamed.RestaurantModel;
import unnamed.ServerConfig;

public class ForgetPass extends BaseActivity {
    /**
     * Set to the newest instance in onCreate. onDestroy clears it only if it still points at the
     * instance being destroyed, so an older instance's teardown never wipes a newer one's
     * reference.
     */
    public static Activity currentActivity = null;
    public MaterialEditText mobileInput;

    /**
     * Accepts only digits, starting with 0 and at least three characters long; the regex sets no
     * upper length, so the caller also requires exactly 11 characters. For example "09123456789"
     * matches, and "9123456789" fails on the leading zero.
     */
    public boolean isValidMobile(String phone) {
        String regex = "^[0][0-9][0-9]+";
        Pattern pt = Pattern.compile(regex);
        return pt.matcher(phone).matches();
    }

    @Override
    public void attachBaseContext(Context newBase){
        // Wraps the incoming context with TintContextWrapper before the activity attaches to it.
        super.attachBaseContext(TintContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a ViewPump interceptor so inflated views default to the Shabnam font, or use
        // the one named by the fontPath attribute; it runs before setContentView so this layout is
        // inflated through it.
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Shabnam.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        this.setContentView(R.layout.activity_forget_pass);
        // setNavigationBarColor exists only from Lollipop, so older devices keep the default bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setNavigationBarColor(this.getResources().getColor(R.color.navigation_bar));
        }
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        currentActivity = this;
        this.mobileInput = this.findViewById(R.id.edt_mobile);
        Button btnResetPass = this.findViewById(R.id.btn_reset_pass);
        btnResetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String timer = "";
                Toast toast;
                // The regex accepts any length from three digits, so the length test narrows input
                // to exactly 11 characters; either failure shows the wrong-number toast.
                if (ForgetPass.this.isValidMobile(ForgetPass.this.mobileInput.getText().toString()) && ForgetPass.this.mobileInput.getText().toString().length() == 11) {
                    // When MainActivity.enabled is false no request is sent and the user sees the
                    // remaining wait instead.
                    if (MainActivity.enabled) {
                        // The number becomes params[0] of doInBackground.
                        new ResetPasswordTask(ForgetPass.this).execute(new String[]{ForgetPass.this.mobileInput.getText().toString()});
                        return;
                    }

                    // Remaining wait time shown as mm:ss
                    timer = timer + String.format("%02d:%02d", new Object[]{TimeUnit.MILLISECONDS.toMinutes(MainActivity.timestamp) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(MainActivity.timestamp)), TimeUnit.MILLISECONDS.toSeconds(MainActivity.timestamp) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(MainActivity.timestamp))});
                    // The mm:ss text comes from MainActivity.timestamp in milliseconds. Minutes
                    // are whole minutes minus whole hours, and seconds are whole seconds minus
                    // whole minutes. For 125000 ms that gives 2 and 5, so "02:05" is put into the
                    // sendSMSAgain format.
                    toast = Toast.makeText(ForgetPass.this, String.format(ForgetPass.this.getString(R.string.sendSMSAgain), new Object[]{timer}), Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(ForgetPass.this, ForgetPass.this.getString(R.string.wrong_mobilenumber), Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        });
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key leaves the current static value as it is; only stored values overwrite
        // MainActivity's list and selection.
        if (savedInstanceState.getSerializable("allRestaurantModelMin") != null) {
            MainActivity.restaurantList = (ArrayList) savedInstanceState.getSerializable("allRestaurantModelMin");
        }

        if (savedInstanceState.getSerializable("allRestaurantModelMinU") != null) {
            MainActivity.selectedRestaurant = (RestaurantModel) savedInstanceState.getSerializable("allRestaurantModelMinU");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null values are not written, so on restore the key is absent rather than mapped to null.
        if (MainActivity.restaurantList != null) {
            outState.putSerializable("allRestaurantModelMin", MainActivity.restaurantList);
        }

        if (MainActivity.selectedRestaurant != null) {
            outState.putSerializable("allRestaurantModelMinU", MainActivity.selectedRestaurant);
        }

    }

    /**
     * Inner, non-static task, so the callbacks can use ForgetPass.this for strings and
     * startActivity. onPreExecute and onPostExecute run on the UI thread, and doInBackground runs
     * on a worker between them; its return value is onPostExecute's argument.
     */
    @SuppressLint({"StaticFieldLeak"})
    public class ResetPasswordTask extends AsyncTask<String, Void, String> {
        // Filled from params[0] in doInBackground and read again in onPostExecute for the "mobile"
        // extra.
        public String mobile = "";
        // Created and loaded in onPreExecute. If that throws, the exception is only printed, and
        // the getBaseUrl call in doInBackground is guarded by its own try.
        public ServerConfig api = null;
        public AlertDialog dialog;
        public Request request;
        public OkHttpClient client;
        public Context context;

        public ResetPasswordTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            // The spinner stays up until onPostExecute dismisses it, whatever the outcome.
            this.dialog = (new SpotsDialog(this.context, R.style.Custom));
            this.dialog.show();

            try {
                this.api = new ServerConfig();
                this.api.load();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public String doInBackground(String... params) {
            String results = null;
            this.mobile = params[0];
            // The number is sent as a form field named "Mobile".
            RequestBody postData = (new MultipartBody.Builder()).setType(MultipartBody.FORM).addFormDataPart("Mobile", this.mobile).build();
            // A new client per request: 10 s to connect and to write, 30 s to read.
            this.client = (new okhttp3.OkHttpClient.Builder()).connectTimeout(10L, TimeUnit.SECONDS).writeTimeout(10L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).build();
            String serviceUrl = "";

            try {
                // On failure the prefix stays "", the URL becomes just "ResetPassword", and
                // building the request throws into the catch that returns "#2".
                serviceUrl = this.api.getBaseUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // post(postData) replaces the empty text/plain body given to method(), so the form
                // is what is sent; FORCE_NETWORK bypasses any cached response.
                this.request = (new okhttp3.Request.Builder()).url(serviceUrl + "ResetPassword").method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0])).post(postData).cacheControl(CacheControl.FORCE_NETWORK).build();
                Response response = this.client.newCall(this.request).execute();
                // A status outside 2xx closes the response and throws, which the catch below turns
                // into "#2".
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                } else {
                    // The body is read only when the reason phrase is "OK"; any other 2xx phrase,
                    // such as "Created" for 201, yields "#1".
                    if (response.message().equalsIgnoreCase("OK")) {
                        results = response.body().string();
                    } else {
                        response.close();
                        results = "#1";
                    }

                    return results;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Network errors, timeouts, URL errors and the thrown IOException all become "#2".
                results = "#2";
                return results;
            }
        }

        @Override
        public void onPostExecute(String result) {
            // Dismissed first, so the spinner closes on every branch.
            this.dialog.dismiss();
            // "#0", "#1" and "#2" mark a failed request
            if (!result.equals("#0") && !result.equals("#1") && !result.equals("#2")) {
                String resetPassFlag = "";

                try {
                    // The body must be a JSON object with a string "ResetPass". If parsing fails
                    // or the key is missing, only the error toast shows and the method returns.
                    resetPassFlag = new JSONObject(result).getString("ResetPass");
                } catch (JSONException e) {
                    Toast.makeText(this.context, ForgetPass.this.getString(R.string.erroe3), Toast.LENGTH_SHORT).show();
                    return;
                }

                // "SendSms" opens ChangePassForget, passing the number as the "mobile" extra.
                if (resetPassFlag.equals("SendSms")) {
                    Intent intent = new Intent(this.context, ChangePassForget.class);
                    intent.putExtra("mobile", this.mobile);
                    ForgetPass.this.startActivity(intent);
                } else if (resetPassFlag.equals("Error_Mobile")) {
                    Toast.makeText(this.context, ForgetPass.this.getString(R.string.errorNumberNot), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this.context, ForgetPass.this.getString(R.string.erroe3), Toast.LENGTH_SHORT).show();
                }

            } else {
                // The "#1" and "#2" markers from doInBackground end here with the err_lost
                // message.
                Toast.makeText(this.context, ForgetPass.this.getString(R.string.err_lost), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only when it still names this instance.
        if (currentActivity == this)
            currentActivity = null;
    }
}
