/*
 * Signs a user in with mobile number and password. The login button requires an 11-digit number
 * starting with 0 and a password of at least 6 characters, then runs LoginTask. The task records
 * the number in the "all_users" preferences, loads ServerConfig, and posts Email and Password as a
 * multipart form to the base URL plus "Login". It then reads StatusLogin.StatusLogin from the JSON
 * reply. A non-zero code stores the username, the ServerConfig-encrypted password and the
 * encrypted code in "setting", then finishes this screen and LoginOrSingUp.activity. Other buttons
 * open ForgetPass or ConfirmMobile.
 */
package ir.evlerix.rest.zytoon.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.TintContextWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class Login extends BaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy only when it still names the instance being
     * destroyed.
     */
    public static Activity currentActivity = null;
    public SharedPreferences settings;
    /**
     * Despite its name, it is bound to the mobile field, and its text is validated as a mobile
     * number.
     */
    public MaterialEditText emailInput;
    public MaterialEditText passwordInput;

    /**
     * Accepts only digits, starting with 0 and at least three characters long; the login handler
     * adds the exact 11-character check.
     */
    public boolean isValidMobile(String phone) {
        String regex = "^[0][0-9][0-9]+";
        Pattern pt = Pattern.compile(regex);
        return pt.matcher(phone).matches();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(TintContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before setContentView so this layout is inflated with the Shabnam default
        // font.
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Shabnam.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        this.setContentView(R.layout.activity_login);
        // The "setting" file receives username, password and timer after a successful login.
        this.settings = this.getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setNavigationBarColor(this.getResources().getColor(R.color.navigation_bar));
        }

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        currentActivity = this;
        this.emailInput = this.findViewById(R.id.mobile);
        this.passwordInput = this.findViewById(R.id.password);
        ImageView backImage = this.findViewById(R.id.backImg);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login.this.finish();
            }
        });
        Button loginBut = this.findViewById(R.id.btnLogin);
        LinearLayout signUpBut = this.findViewById(R.id.btnSignUp);
        LinearLayout forgetPassBut = this.findViewById(R.id.btnForgetPass);
        forgetPassBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login.this.startActivity(new Intent(Login.this, ForgetPass.class));
            }
        });
        loginBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The regex has no upper length, so both checks together require exactly 11 digits
                // starting with 0, e.g. "09123456789".
                if (Login.this.isValidMobile(Login.this.emailInput.getText().toString()) && Login.this.emailInput.getText().toString().length() == 11) {
                    // More than 5 means at least 6 characters; a 5-character password gets the
                    // unvalidPass toast and no request.
                    if (Login.this.passwordInput.getText().toString().length() > 5) {
                        (new LoginTask(Login.this.emailInput.getText().toString(), Login.this.passwordInput.getText().toString())).execute(new String[0]);
                    } else {
                        Toast.makeText(Login.this, Login.this.getString(R.string.unvalidPass), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Login.this, Login.this.getString(R.string.wrong_mobilenumber), Toast.LENGTH_SHORT).show();
                }

            }
        });
        signUpBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up opens ConfirmMobile and finishes this screen, so Back does not return
                // here.
                Intent i = new Intent(Login.this, ConfirmMobile.class);
                Login.this.startActivity(i);
                Login.this.finish();
            }
        });
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getSerializable("allRestaurantModelMin") != null) {
            // Each key is restored only if present, leaving MainActivity's current static value
            // otherwise.
            MainActivity.restaurantList = (ArrayList) savedInstanceState.getSerializable("allRestaurantModelMin");
        }

        if (savedInstanceState.getSerializable("allRestaurantModelMinU") != null) {
            MainActivity.selectedRestaurant = (RestaurantModel) savedInstanceState.getSerializable("allRestaurantModelMinU");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null values are not written, so restore finds the key absent.
        if (MainActivity.restaurantList != null) {
            outState.putSerializable("allRestaurantModelMin", MainActivity.restaurantList);
        }

        if (MainActivity.selectedRestaurant != null) {
            outState.putSerializable("allRestaurantModelMinU", MainActivity.selectedRestaurant);
        }

    }

    /**
     * Inner task, so the callbacks can use Login.this for strings, preferences and finishing. The
     * credentials are fixed at construction, and the execute argument array is empty.
     */
    @SuppressLint({"StaticFieldLeak"})
    public class LoginTask extends AsyncTask<String, Void, String> {
        public OkHttpClient client;
        public Request request;
        public AlertDialog dialog;
        public ServerConfig api = null;
        public String email;
        public String password;

        // Holds the number and password for all three stages; password is also what gets encrypted
        // after success.
        public LoginTask(String email, String password) {
            super();
            this.email = email;
            this.password = password;
        }

        @Override
        public void onPreExecute() {
            this.dialog = new SpotsDialog(Login.this, R.style.Custom);
            // Not cancelable, so the user cannot dismiss the spinner while the request runs.
            this.dialog.setCancelable(false);
            this.dialog.show();
            // Stores the number under a key equal to itself in the "all_users" file, so repeated
            // logins with the same number keep a single entry.
            SharedPreferences mPrefs = Login.this.getApplicationContext().getSharedPreferences("all_users", MODE_PRIVATE);

            try {
                SharedPreferences.Editor prefsEditor = mPrefs.edit();
                prefsEditor.putString(this.email, this.email);
                prefsEditor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                this.api = new ServerConfig();
                // If this fails, api stays null, and the later getBaseUrl and encrypt calls throw
                // inside their own try blocks.
                this.api.load();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public String doInBackground(String... params) {
            String results = null;
            // The mobile number is sent in the "Email" field.
            RequestBody postData = (new MultipartBody.Builder()).setType(MultipartBody.FORM).addFormDataPart("Email", this.email).addFormDataPart("Password", this.password).build();
            // A new client per request: 10 s to connect and to write, 30 s to read.
            this.client = (new okhttp3.OkHttpClient.Builder()).connectTimeout(10L, TimeUnit.SECONDS).writeTimeout(10L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).build();
            String serviceUrl = "";

            try {
                serviceUrl = this.api.getBaseUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // post(postData) replaces the empty body given to method(), so the form is sent;
                // FORCE_NETWORK bypasses the cache.
                this.request = (new okhttp3.Request.Builder()).url(serviceUrl + "Login").method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0])).post(postData).cacheControl(CacheControl.FORCE_NETWORK).build();
                Response response = this.client.newCall(this.request).execute();
                // A non-2xx status closes the response and throws into the catch below, which
                // returns "#2".
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                } else {
                    // The body is read only when the reason phrase is "OK"; any other 2xx phrase
                    // yields "#1".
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
                // Every failure in building or running the request becomes "#2".
                results = "#2";
                return results;
            }
        }

        @Override
        public void onPostExecute(String result) {
            String timeStamp = "";
            // "#0", "#1" and "#2" mark a failed request
            if (!result.equals("#0") && !result.equals("#1") && !result.equals("#2")) {
                int code = 0;

                try {
                    // Expects a nested object such as {"StatusLogin":{"StatusLogin":42}}. If
                    // parsing fails, code stays 0 and the rejected-credentials branch below also
                    // runs after the error toast.
                    code = new JSONObject(result).getJSONObject("StatusLogin").getInt("StatusLogin");
                } catch (JSONException e) {
                    Toast.makeText(Login.this, Login.this.getString(R.string.erroe3), Toast.LENGTH_SHORT).show();
                }

                // Dismissed after parsing and before either outcome, so the spinner closes in both
                // branches.
                this.dialog.dismiss();
                // Any non-zero code counts as success; 0 means the server rejected the
                // credentials.
                if (code != 0) {
                    SharedPreferences.Editor editor = Login.this.settings.edit();
                    editor.putString("username", this.email);
                    String encotedPassword = "";

                    try {
                        // If encryption throws, an empty string is stored as the password.
                        encotedPassword = this.api.encrypt(this.password);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The code is turned into text before encryption, e.g. 42 becomes "42",
                        // and the result is stored under "timer".
                        timeStamp = this.api.encrypt(code + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    editor.putString("password", encotedPassword);
                    editor.putString("timer", timeStamp);
                    // apply writes the three entries to disk asynchronously, after they are
                    // already visible in memory.
                    editor.apply();
                    Toast.makeText(Login.this, Login.this.getString(R.string.login_success), Toast.LENGTH_SHORT).show();

                    // Checks isFinishing so finish is not called a second time on a screen that is
                    // already closing.
                    if (!Login.this.isFinishing()) {
                        Login.this.finish();
                    }

                    // Also closes LoginOrSingUp when its static reference is set; any exception
                    // from that finish is ignored.
                    if (LoginOrSingUp.activity != null) {
                        try {
                            LoginOrSingUp.activity.finish();
                        } catch (Exception e) {
                        }
                    }
                } else {
                    Toast.makeText(Login.this, Login.this.getString(R.string.wrong_user_pass), Toast.LENGTH_SHORT).show();
                }

            } else {
                // The "#1" and "#2" markers end here: the spinner is closed and the err_lost
                // message is shown.
                this.dialog.dismiss();
                Toast.makeText(Login.this, Login.this.getString(R.string.err_lost), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still names this instance.
        if (currentActivity == this)
            currentActivity = null;
    }
}
