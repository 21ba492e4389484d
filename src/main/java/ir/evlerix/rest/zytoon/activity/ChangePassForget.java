/*
 * Completes a password reset for the phone number passed in the "mobile" extra. The user types a
 * pin and a new password, and ChangePasswordForgetTask posts Mobile, pass and pincode to the
 * ResetPass endpoint. A two-minute resend countdown runs meanwhile; its timer and remaining time
 * live in MainActivity's static fields, so reopening the screen resumes it. When the countdown
 * ends, tapping the resend area runs ResetPasswordTask, which posts Mobile to ResetPassword and,
 * on "SendSms", restarts the countdown through check. On success both this screen and
 * ForgetPass.currentActivity are closed.
 */
package ir.evlerix.rest.zytoon.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.TintContextWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;

import dmax.dialog.SpotsDialog;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import ir.evlerix.rest.zytoon.R;

import java.io.IOException;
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

import unnamed.BaseActivity;
import io.github.inflationx.viewpump.ViewPump;
import unnamed.ServerConfig;
import unnamed.RestaurantModel;

public class ChangePassForget extends BaseActivity {
    /**
     * The click listener on this area is swapped between a no-op while counting down and the
     * resend action once the countdown ends.
     */
    public LinearLayout resendLayout;
    /**
     * Checked for null and for window attachment before each update, because the timer is held in
     * a static field and can keep ticking after this screen's views are gone.
     */
    public TextView timerText;
    public String mobile = "";


    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(TintContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font interceptor is installed before setContentView so the inflated layout goes
        // through it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Shabnam.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        setContentView(R.layout.change_pass_forget);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.nav_ios));
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobile = bundle.getString("mobile");
        } else {
            finish();
        }

        MaterialEditText pin = findViewById(R.id.code);
        MaterialEditText newPassword = findViewById(R.id.pass);
        MaterialEditText newPasswordRe = findViewById(R.id.repass);
        Button bConfirm = findViewById(R.id.confirm);

        bConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three checks are not chained, so one tap can raise more than one toast; for
                // example, an empty pin with differing passwords shows unmatchPass and then
                // pinMust.
                Boolean allow = true;
                if (newPassword.getText().toString().length() < 6 && newPasswordRe.getText().toString().length() < 6) {
                    allow = false;
                    Toast.makeText(ChangePassForget.this, getString(R.string.unvalidPass), Toast.LENGTH_SHORT).show();
                }

                if (!newPassword.getText().toString().equals(newPasswordRe.getText().toString())) {
                    allow = false;
                    Toast.makeText(ChangePassForget.this, getString(R.string.unmatchPass), Toast.LENGTH_SHORT).show();
                }
                if (pin.getText().toString().equals("")) {
                    Toast.makeText(ChangePassForget.this, getString(R.string.pinMust), Toast.LENGTH_SHORT).show();
                    allow = false;
                }
                if (allow)
                    new ChangePasswordForgetTask().execute(pin.getText().toString(), newPassword.getText().toString());
            }
        });

        LinearLayout back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        resendLayout = findViewById(R.id.resend);
        // Resending is only enabled once the countdown finishes
        resendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        timerText = findViewById(R.id.timerText);
        // Two minutes is 2 × 60 × 1000 = 120000 ms, the full length. A stored timestamp of 45000,
        // for example, instead resumes from 45 seconds.
        long aLong = 2 * 60 * 1000;
        // MainActivity.timestamp holds the time left at the last tick, so reopening this screen
        // resumes the countdown. A value of 0 means the previous countdown finished.
        // The running timer of the earlier screen is stopped; this screen's timer goes on from there.
        if (MainActivity.countDownTimer != null && MainActivity.timestamp != 0) {
            aLong = MainActivity.timestamp;
            MainActivity.countDownTimer.cancel();
        }
        // startCountdown only builds the timer, so it is started here.
        startCountdown(aLong);
        MainActivity.countDownTimer.start();

    }

    /**
     * Asks the server again for the reset of the number it was given, and is started only from the
     * listener set in onFinish. Its own mobile field shadows the activity's but is filled from it.
     * Its dialog is dismissed inside check.
     */
    @SuppressLint("StaticFieldLeak")
    public class ResetPasswordTask extends AsyncTask<String, Void, String> {
        public OkHttpClient httpClient;
        public Request request;
        public AlertDialog dialog;
        public String mobile = "";
        public ServerConfig cipher = null;

        public ResetPasswordTask(String mobile) {
            this.mobile = mobile;
        }

        @Override
        public void onPreExecute() {

            dialog = new SpotsDialog(ChangePassForget.this, R.style.loade);
            dialog.show();
            try {
                cipher = new ServerConfig();
                cipher.load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String doInBackground(String... params) {
            // Only the phone number is sent; check reads the reply's "ResetPass" field.
            RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("Mobile", mobile).build();

            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();


            // If getBaseUrl throws, url stays "" and building the request below fails inside the
            // try, giving "#2".
            String url = "";
            try {
                url = cipher.getBaseUrl();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            try {

                // post(formBody) replaces the empty body set by method(), and FORCE_NETWORK
                // bypasses the cache.
                request = new Request.Builder()
                        .url(url + "ResetPassword")
                        .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[]{}))
                        .post(formBody)
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build();

                Response response = httpClient.newCall(request).execute();
                // Non-2xx statuses are rethrown to the catch, so they and network errors both give
                // "#2"; a 2xx with a reason phrase other than "OK" gives "#1".
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                if (response.message().equalsIgnoreCase("OK")) {

                    return response.body().string();

                } else {
                    response.close();
                    return "#1";
                }

            } catch (Exception e) {
                e.printStackTrace();
                return "#2";
            }

        }

        @Override
        public void onPostExecute(String result) {
            // isAttachedToWindow exists only from API 19. On those devices check runs directly
            // while the view is shown; otherwise it runs inside a try that drops any exception, so
            // a result arriving after the screen is gone does not crash the app.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                if (timerText != null && timerText.isAttachedToWindow()) {
                    check(dialog, result);
                    return;
                }
            }
            try {
                check(dialog, result);
            } catch (Exception e) {

            }

        }

    }

    /**
     * Submits the pin and the new password for the activity's mobile. Like the other task, it
     * creates its dialog and cipher in onPreExecute before doInBackground reads them.
     */
    @SuppressLint("StaticFieldLeak")
    public class ChangePasswordForgetTask extends AsyncTask<String, Void, String> {
        public OkHttpClient httpClient;
        public Request request;
        public AlertDialog dialog;
        public ServerConfig cipher = null;

        public ChangePasswordForgetTask() {

        }

        @Override
        public void onPreExecute() {

            dialog = new SpotsDialog(ChangePassForget.this, R.style.loade);
            dialog.show();
            try {
                cipher = new ServerConfig();
                cipher.load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String doInBackground(String... params) {
            // params comes from execute(pin, newPassword), so index 1 is the new password and index
            // 0 is the pin.
            RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("Mobile", mobile)
                    .addFormDataPart("pass", params[1])
                    .addFormDataPart("pincode", params[0]).build();

            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();


            // Same fallback as the other task: an empty url makes the request build fail, and the
            // task returns "#2".
            String url = "";
            try {
                url = cipher.getBaseUrl();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            try {

                request = new Request.Builder()
                        .url(url + "ResetPass")
                        .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[]{}))
                        .post(formBody)
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build();

                // Same status handling: non-2xx gives "#2", a 2xx whose reason phrase is not "OK"
                // gives "#1", and otherwise the body is returned.
                Response response = httpClient.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                if (response.message().equalsIgnoreCase("OK")) {

                    return response.body().string();

                } else {
                    response.close();
                    return "#1";
                }

            } catch (Exception e) {
                e.printStackTrace();
                return "#2";
            }

        }

        @Override
        public void onPostExecute(String result) {
            dialog.dismiss();
            // "#0" to "#2" are failure codes; anything else is parsed as the JSON reply.
            if (!result.equals("#0") && !result.equals("#1") && !result.equals("#2")) {

                String vals = "";
                try {
                    JSONObject object = new JSONObject(result);
                    // This endpoint uses the lower-case key "status", with values "error" and
                    // "ok", matched case-sensitively. A parse failure shows its toast and ends here.
                    vals = object.getString("status");
                } catch (JSONException e) {
                    Toast.makeText(ChangePassForget.this, getString(R.string.erroe3), Toast.LENGTH_SHORT).show();
                    return;
                }
                switch (vals) {
                    case "error":

                        Toast.makeText(ChangePassForget.this, getString(R.string.wrong_pin), Toast.LENGTH_SHORT).show();
                        break;
                    case "ok":

                        Toast.makeText(ChangePassForget.this, getString(R.string.successCH), Toast.LENGTH_SHORT).show();
                        // The screen held in ForgetPass.currentActivity is closed along with this
                        // one after a successful reset.
                        if (ForgetPass.currentActivity != null)
                            ForgetPass.currentActivity.finish();
                        if (!ChangePassForget.this.isFinishing()) {
                            ChangePassForget.this.finish();
                        }
                        break;
                    default:
                        Toast.makeText(ChangePassForget.this, getString(R.string.erroe3), Toast.LENGTH_SHORT).show();
                        break;

                }

            } else {
                Toast.makeText(ChangePassForget.this, getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the ResetPasswordTask reply on the main thread: it dismisses that task's dialog,
     * then reads "ResetPass". "SendSms" starts a fresh 120000 ms countdown, recolours the timer
     * text and makes the resend area a no-op again until the new countdown's onFinish re-arms it.
     * "Error_Mobile", other values, a JSON parse failure and the "#" failure codes each end in a
     * toast.
     */
    public final void check(AlertDialog dialog, String result) {
        dialog.dismiss();
        if (!result.equals("#0") && !result.equals("#1") && !result.equals("#2")) {
            String vals = "";
            try {
                JSONObject object = new JSONObject(result);
                vals = object.getString("ResetPass");
            } catch (JSONException e) {

                Toast.makeText(ChangePassForget.this, getString(R.string.erroe3), Toast.LENGTH_SHORT).show();
                return;
            }
            if (vals.equals("SendSms")) {

                // startCountdown only builds the timer, so start must follow; the new timer
                // replaces the one held in MainActivity.countDownTimer.
                startCountdown(2 * 60 * 1000);
                MainActivity.countDownTimer.start();
                timerText.setTextColor(getResources().getColor(R.color.md_material_blue_600));
                resendLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else if (vals.equals("Error_Mobile")) {
                Toast.makeText(ChangePassForget.this, getString(R.string.errorNumberNot), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ChangePassForget.this, getString(R.string.erroe3), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ChangePassForget.this, getString(R.string.server_problem), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Builds, but does not start, a CountDownTimer of milis ms that ticks every second, and stores
     * it in MainActivity.countDownTimer, where onCreate and check start it and onCreate may cancel
     * it. Each tick records the time left in MainActivity.timestamp and clears
     * MainActivity.enabled. onFinish sets enabled and resets timestamp to 0.
     */
    public final void startCountdown(long milis) {
        MainActivity.countDownTimer = new CountDownTimer(milis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                MainActivity.enabled = false;
                MainActivity.timestamp = millisUntilFinished;
                // Minutes and seconds are taken modulo an hour and a minute. For 95000 ms,
                // toMinutes is 1 and toHours is 0, giving 1 minute, and 95 − 60 = 35 seconds, so
                // "01:35" goes into the sendSMSAgain text.
                String hms = "" + String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                // Before API 19 the attachment check is unavailable, so a failed write is
                // swallowed instead.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    if (timerText != null && timerText.isAttachedToWindow()) {
                        timerText.setText(String.format(getString(R.string.sendSMSAgain), hms));
                    }
                } else {
                    try {
                        timerText.setText(String.format(getString(R.string.sendSMSAgain), hms));
                    } catch (Exception e) {

                    }
                }


            }

            @Override
            public void onFinish() {
                MainActivity.enabled = true;
                MainActivity.timestamp = 0;
                // Swaps in the listener that runs ResetPasswordTask for this screen's mobile and
                // shows tryAgain in the primary colour; this is skipped if either view field is
                // null.
                if (resendLayout != null && timerText != null) {
                    timerText.setText(getString(R.string.tryAgain));
                    timerText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    resendLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new ResetPasswordTask(mobile).execute();
                        }
                    });
                }
            }
        };
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The static restaurant data is restored only when present in the bundle, using the same
        // keys onSaveInstanceState writes.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getSerializable("allRestaurantModelMin") != null)
            MainActivity.restaurantList = (ArrayList<RestaurantModel>) savedInstanceState.getSerializable("allRestaurantModelMin");
        if (savedInstanceState.getSerializable("allRestaurantModelMinU") != null)
            MainActivity.selectedRestaurant = (RestaurantModel) savedInstanceState.getSerializable("allRestaurantModelMinU");

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only non-null values are saved, both as Serializable.
        super.onSaveInstanceState(outState);
        if (MainActivity.restaurantList != null)
            outState.putSerializable("allRestaurantModelMin", MainActivity.restaurantList);
        if (MainActivity.selectedRestaurant != null)
            outState.putSerializable("allRestaurantModelMinU", MainActivity.selectedRestaurant);
    }
}
