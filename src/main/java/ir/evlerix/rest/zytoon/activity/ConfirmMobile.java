/*
 * Registers a mobile number in two server steps before sign-up continues. The send button checks
 * the typed number, stores it, and runs RequestCodeTask. Depending on the server's status, that
 * task either sends the user to Login or opens the code dialog with a two-minute resend countdown.
 * Submitting the dialog runs CheckCodeTask, which opens Singup on a nonzero status. The activity's
 * fields (mobileInput, codeInput, hintView, resendCount) are shared by the dialog, the timer and
 * both tasks. It also saves and restores MainActivity's static restaurant data across
 * instance-state changes.
 */
package ir.evlerix.rest.zytoon.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.TintContextWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.CacheControl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PreferenceStore;
import unnamed.BaseActivity;
import io.github.inflationx.viewpump.ViewPump;
import unnamed.ServerConfig;
import unnamed.RestaurantModel;

public class ConfirmMobile extends BaseActivity {
    /**
     * Static reference to the live instance, assigned in onCreate so other code can reach this
     * activity.
     */
    public static Activity currentActivity;
    public Dialog codeDialog;
    public EditText codeInput;
    public MaterialEditText mobileInput;
    public SharedPreferences settings;
    public CountDownTimer countDownTimer;
    public TextView hintView;
    /**
     * minutes, seconds and millisRemaining are rewritten on every countdown tick from the
     * remaining time.
     */
    public long minutes;
    public long seconds;
    public long millisRemaining;
    /**
     * Raised by each press of the resend button; the countdown's onFinish shows the hint only once
     * this is at least 1.
     */
    public int resendCount = 0;
    /**
     * The whole string must be a 0 followed by at least two more digits, so "09121234567" matches
     * and "9121234567" does not. Length is checked separately by the caller.
     */
    public boolean isValidMobile(String phone) {
        boolean check;
        Pattern p = Pattern.compile("^[0][0-9][0-9]+");
        Matcher m = p.matcher(phone);
        check = m.matches();
        return check;
    }

    /**
     * Builds a new non-cancelable dialog on each call, so the user leaves it only through resend
     * (which dismisses it) or a successful check (which finishes the activity). It assigns
     * codeInput and hintView, which the timer and CheckCodeTask later use.
     */
    public void showCodeDialog() {
        codeDialog = new Dialog(this, R.style.DialogTheme);
        codeDialog.setContentView(R.layout.dialog_checkcode);
        codeDialog.setCancelable(false);
        codeDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        codeDialog.show();
        TextView codeTitle = codeDialog.findViewById(R.id.dialog_code_title);
        codeInput = codeDialog.findViewById(R.id.code_input);
        hintView = codeDialog.findViewById(R.id.dialog_code_hint);
        TextView checkcode_btn = codeDialog.findViewById(R.id.dialog_code_checkcode);
        TextView resendcode_btn = codeDialog.findViewById(R.id.dialog_code_resendcode);
        hintView.setVisibility(View.INVISIBLE);
        codeTitle.setText("کد ارسال شده به " + mobileInput.getText().toString() + " را وارد نمایید.");
        // 120000 ms is two minutes before resend becomes available. This runs after hintView is
        // assigned, because onTick writes to it.
        startCountdown(120000L, resendcode_btn);
        checkcode_btn.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v)  {
                try {
                    // Codes of 0 to 2 characters are rejected locally; 3 or more are sent to the
                    // server together with the number still shown in mobileInput.
                    if (codeInput.getText().toString().length() <= 2)  {
                        codeInput.setError("کد تایید را وارد نمایید.");
                    }  else  {
                        new CheckCodeTask(mobileInput.getText().toString(), codeInput.getText().toString()).execute();
                    }
                }  catch (Exception e)  {
                    e.printStackTrace();
                }
            }
        });

        resendcode_btn.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v)  {
                try {
                    // The dialog is dismissed right away; a new one, with a fresh countdown,
                    // appears only if RequestCodeTask's response leads to showCodeDialog.
                    resendCount++;
                    new RequestCodeTask(mobileInput.getText().toString()).execute();
                    codeDialog.dismiss();
                }  catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Ticks every 1000 ms. Each tick keeps resend disabled and greyed and shows the time left;
     * onFinish enables the button and restores its colour.
     */
    public void startCountdown(long BalanceOfTimes, final TextView resendcode_btn) {
        countDownTimer = new CountDownTimer(BalanceOfTimes, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                hintView.setVisibility(View.INVISIBLE);
                resendcode_btn.setBackgroundColor(getResources().getColor(R.color.textColor_Three));
                resendcode_btn.setEnabled(false);
                millisRemaining = millisUntilFinished;
                minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                // Seconds are what remains after whole minutes: for 95000 ms, minutes is 1 and
                // seconds is 35, giving "(1:35)". Seconds are printed without padding, so 65000 ms
                // shows "1:5".
                seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished - (TimeUnit.MINUTES.toMillis(minutes)));
                resendcode_btn.setText("ارسال مجدد (" + minutes + ":" + seconds + ")");
            }

            @Override
            public void onFinish() {
                if (resendCount >= 1) {hintView.setVisibility(View.VISIBLE);}

                resendcode_btn.setText("ارسال مجدد(0:00)");
                resendcode_btn.setEnabled(true);
                resendcode_btn.setBackgroundColor(getResources().getColor(R.color.bg_one));
            }
        }.start();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with TintContextWrapper before the activity uses it.
        super.attachBaseContext(TintContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up Calligraphy through ViewPump before setContentView, so the layout inflated next
        // picks up the default font.
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Shabnam.ttf").setFontAttrId(R.attr.fontPath).build()
        )).build());
        setContentView(R.layout.activity_confirm_mobile);

        settings = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.setNavigationBarColor(getResources().getColor(R.color.navigation_bar));
        }

        // Portrait is locked here, so rotation does not recreate the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        currentActivity = ConfirmMobile.this;

        mobileInput = (MaterialEditText) findViewById(R.id.activity_confirm_mobile_input);
        ImageView back = (ImageView) findViewById(R.id.activity_confirm_mobile_back);

        back.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v)  {
                finish();
            }
        });

        Button sendmobile_btn = (Button) findViewById(R.id.activity_confirm_mobile_sendmobile);
        sendmobile_btn.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view)  {
                // The number must pass both the regex and an exact length of 11. It is saved under
                // "Mobile" before the request starts.
                if (isValidMobile(mobileInput.getText().toString()) && mobileInput.getText().toString().length() == 11)  {
                    PreferenceStore.putString(getApplicationContext(),"Mobile", mobileInput.getText().toString());
                    new RequestCodeTask(mobileInput.getText().toString()).execute();
                }  else  {
                    Toast.makeText(ConfirmMobile.this, getString(R.string.wrong_mobilenumber), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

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

        // Only non-null values are stored, which is why the restore side checks each key before
        // casting.
        if (MainActivity.restaurantList != null) { outState.putSerializable("allRestaurantModelMin", MainActivity.restaurantList); }

        if (MainActivity.selectedRestaurant != null) { outState.putSerializable("allRestaurantModelMinU", MainActivity.selectedRestaurant); }
    }

    @SuppressLint("StaticFieldLeak")
    public class CheckCodeTask extends AsyncTask<String, Void, String> {
        public AlertDialog progressDialog;
        public Request request;
        public OkHttpClient client;
        public String mobile, code;
        public ServerConfig serverHelper = null;

        public CheckCodeTask(String mobile123, String code123) {
            mobile = mobile123;
            code = code123;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new SpotsDialog(ConfirmMobile.this, R.style.Custom);
            progressDialog.setCancelable(false);
            progressDialog.show();

            SharedPreferences settings = getApplicationContext().getSharedPreferences("all_users", MODE_PRIVATE);
            try{
                SharedPreferences.Editor editor = settings.edit();
                // The number is both key and value in "all_users", so repeated attempts with the
                // same number overwrite one entry.
                editor.putString(mobile, mobile);
                editor.apply();
            }catch (Exception e){e.printStackTrace();}

            try{
                serverHelper = new ServerConfig();
                serverHelper.load();
            }catch (Exception e){e.printStackTrace();}
        }

        @Override
        public String doInBackground(String... params) {
            // Relies on serverHelper having been loaded in onPreExecute, which always finishes
            // before doInBackground starts.
            String url = serverHelper.getBaseUrl() + "CheckPinCode";
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("mobile", mobile)
                    .addFormDataPart("codeactive", code)
                    .build();
            // A new client per task, with 10-second connect and write limits and a 30-second read
            // limit; a timeout throws and ends up as "#2".
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            try{
                serverHelper.getBaseUrl();
            }catch (Exception e){e.printStackTrace();}

            // "#1" marks a response other than OK, "#2" a failed request
            try {
                // post(requestBody) comes after method(...), so the multipart form with mobile and
                // codeactive is the body sent. FORCE_NETWORK skips any cached reply.
                request = new Request.Builder().url(url).method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0])).post(requestBody).cacheControl(CacheControl.FORCE_NETWORK).build();
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    if ( (response.message()).equalsIgnoreCase("OK") ) {
                        return response.body().string();
                    } else { response.close(); return "#1"; }
                } else { response.close(); throw new IOException("Unexpected code " + response); }
            } catch (Exception e) {
                e.printStackTrace();
                return "#2";
            }
        }

        @Override
        public void onPostExecute(String result) {
            int data = 0;
            // Sentinel strings skip JSON parsing and show the slow-internet message; any other
            // text is treated as JSON.
            if ( (!result.equals("#0")) && (!result.equals("#1")) && (!result.equals("#2")) ) {
                try {
                    JSONObject s = new JSONObject(result);
                    // Reads "Status" with a capital S, while RequestCodeTask reads "status";
                    // JSONObject keys are case-sensitive. A missing key or non-JSON body throws
                    // JSONException and shows server_problem.
                    data = s.getInt("Status");
                } catch (JSONException e) {
                    Toast.makeText(ConfirmMobile.this, getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    return;
                }
                progressDialog.dismiss();
                // Status 0 leaves the dialog open and marks codeInput with an error. Any other
                // value opens Singup and finishes this activity.
                if (data == 0) {
                    Toast.makeText(ConfirmMobile.this, "کد تایید اشتباه است.", Toast.LENGTH_SHORT).show();
                    codeInput.setError("کد تایید اشتباه است.");
                } else {
                    startActivity(new Intent(ConfirmMobile.this, Singup.class));
                    finish();
                }
            } else { progressDialog.dismiss(); Toast.makeText(ConfirmMobile.this, getString(R.string.slow_internet), Toast.LENGTH_SHORT).show(); }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class RequestCodeTask extends AsyncTask<String, Void, String> {
        public AlertDialog progressDialog;
        public Request request;
        public OkHttpClient client;
        public String mobile;
        public ServerConfig serverHelper = null;

        public RequestCodeTask(String mobile123) {
            mobile = mobile123;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new SpotsDialog(ConfirmMobile.this, R.style.Custom);
            progressDialog.setCancelable(false);
            progressDialog.show();

            SharedPreferences settings = getApplicationContext().getSharedPreferences("all_users", MODE_PRIVATE);
            try{
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(mobile, mobile);
                editor.apply();
            }catch (Exception e){e.printStackTrace();}

            try{
                serverHelper = new ServerConfig();
                serverHelper.load();
            }catch (Exception e){e.printStackTrace();}
        }

        @Override
        public String doInBackground(String... params) {
            String url = "";
            try{
                // If loading the config failed, url stays empty and the request builder throws
                // below, so the task returns "#2".
                url = serverHelper.getBaseUrl();
            }catch (Exception e){e.printStackTrace();}

            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("mobile", mobile)
                    .build();
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            try {
                // The endpoint name is appended to the base URL here, unlike CheckCodeTask, which
                // builds the full URL before the try.
                request = new Request.Builder().url(url+"ConfrimMobile").method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0])).post(requestBody).cacheControl(CacheControl.FORCE_NETWORK).build();
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    if ( (response.message()).equalsIgnoreCase("OK") ) {
                        return response.body().string();
                    } else { response.close(); return "#1"; }
                } else { response.close(); throw new IOException("Unexpected code " + response); }
            } catch (Exception e) {
                e.printStackTrace();
                return "#2";
            }
        }

        @Override
        public void onPostExecute(String result) {
            int data = 0;
            // Same sentinel handling as CheckCodeTask: "#1" and "#2" show the slow-internet
            // message without parsing.
            if ( (!result.equals("#0")) && (!result.equals("#1")) && (!result.equals("#2")) ) {
                try {
                    JSONObject s = new JSONObject(result);
                    data = s.getInt("status");
                } catch (JSONException e) {
                    Toast.makeText(ConfirmMobile.this, getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    return;
                }
                progressDialog.dismiss();
                // Status 0 shows a message and moves to Login, ending this screen. Any other value
                // opens the code dialog, which starts a new two-minute countdown, including after
                // a resend.
                if (data == 0) {
                    Toast.makeText(ConfirmMobile.this, "شما قبلا ثبت نام کرده اید.", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ConfirmMobile.this, Login.class));
                    finish();
                }else  { showCodeDialog(); }
            } else { progressDialog.dismiss(); Toast.makeText(ConfirmMobile.this, getString(R.string.slow_internet), Toast.LENGTH_SHORT).show(); }
        }
    }
}
