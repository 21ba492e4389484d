/*
 * Lets a signed-in user change their password. The confirm button checks the three fields locally,
 * then ChangePasswordTask posts the stored account details with the old and new passwords to the
 * server's ChangePassword endpoint. The task reads the "setting" preferences and a ServerConfig in
 * onPreExecute, sends the request off the main thread, and reduces the outcome to one string: the
 * response body, "#1" or "#2". When the reply's "Status" is "ok" or "done", the new password is
 * encrypted back into preferences and the screen closes. The two instance-state methods carry
 * MainActivity's shared restaurant data across recreation.
 */
package ir.evlerix.rest.zytoon.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.TintContextWrapper;
import android.view.View;
import android.view.Window;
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

public class ChangePass extends BaseActivity {

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(TintContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font interceptor is installed before setContentView so the views inflated from the
        // layout go through it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Shabnam.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        setContentView(R.layout.change_pass);
        // setNavigationBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.nav_ios));
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        MaterialEditText currentPassword = findViewById(R.id.code);
        MaterialEditText newPassword = findViewById(R.id.pass);
        MaterialEditText newPasswordRe = findViewById(R.id.repass);
        Button bConfirm = findViewById(R.id.confirm);

        bConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks are chained with else-if, so at most one toast shows. For example, a
                // 5-character current password gives unvalidPass even if the new ones differ, and
                // "secret1" against "secret2" (both 7 long) gives unmatchPass.
                Boolean allow = true;
                if (currentPassword.getText().toString().length() < 6 || newPassword.getText().toString().length() < 6 || newPasswordRe.getText().toString().length() < 6) {
                    allow = false;
                    Toast.makeText(ChangePass.this, getString(R.string.unvalidPass), Toast.LENGTH_SHORT).show();
                } else if (!newPassword.getText().toString().equals(newPasswordRe.getText().toString())) {
                    allow = false;
                    Toast.makeText(ChangePass.this, getString(R.string.unmatchPass), Toast.LENGTH_SHORT).show();
                }
                if (allow)
                    new ChangePasswordTask(currentPassword.getText().toString(), newPassword.getText().toString()).execute();
            }
        });


    }

    /**
     * Runs one password change. onPreExecute sets up prefs, cipher and dialog, which
     * doInBackground and onPostExecute then use, relying on AsyncTask running onPreExecute first.
     * The passwords come in through the constructor, not through execute's params.
     */
    @SuppressLint("StaticFieldLeak")
    public class ChangePasswordTask extends AsyncTask<String, Void, String> {
        public AlertDialog dialog;
        public Request request;
        public ServerConfig cipher = null;
        public OkHttpClient httpClient;
        public SharedPreferences prefs;
        public String password, newPassword;

        public ChangePasswordTask(String password, String newPassword) {
            this.password = password;
            this.newPassword = newPassword;
        }

        @Override
        public void onPreExecute() {
            // The "password", "timer" and "username" keys are read from this preferences file, and
            // "password" is written back on success.
            prefs = ChangePass.this.getSharedPreferences("setting",
                    MODE_PRIVATE);
            dialog = new SpotsDialog(ChangePass.this, R.style.loade);
            dialog.show();
            // If creating or loading the config fails, the exception is only printed and the task
            // goes on; each later cipher call in doInBackground sits in its own try block.
            try {
                cipher = new ServerConfig();
                cipher.load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String doInBackground(String... params) {
            String id = "";
            try {
                cipher.decrypt(prefs.getString("password", ""));
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // The decrypted "timer" value becomes the Id_User form field; if decryption throws, id
            // stays "".
            try {
                id = cipher.decrypt(prefs.getString("timer", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The same current password is sent under both Password and OldPassword.
            RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("Email", prefs.getString("username", ""))
                    .addFormDataPart("Password", password)
                    .addFormDataPart("Id_User", id)
                    .addFormDataPart("OldPassword", password)
                    .addFormDataPart("NewPassword", newPassword).build();

            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();


            // Stays "" if getBaseUrl throws, in which case building the request from the relative
            // path fails and the catch below returns "#2".
            String url = "";
            try {
                url = cipher.getBaseUrl();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            try {

                // post(formBody) replaces the empty body that method() set, so the multipart form
                // is what gets sent; FORCE_NETWORK skips any cached reply.
                request = new Request.Builder()
                        .url(url + "ChangePassword")
                        .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[]{}))
                        .post(formBody)
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build();

                Response response = httpClient.newCall(request).execute();
                // A non-2xx status is turned into an IOException so it reaches the same catch as
                // network errors and yields "#2"; a 500 reply, for example, ends in the
                // server_problem toast.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                // The body is returned only when the status line's reason phrase is "OK", in any
                // letter case; any other phrase on a 2xx reply gives "#1".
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
            // "#0", "#1" and "#2" are treated as transport failures; any other string is parsed as
            // the JSON reply.
            if (!result.equals("#0") && !result.equals("#1") && !result.equals("#2")) {

                String vals = "";
                try {
                    JSONObject object = new JSONObject(result);
                    // A body that is not JSON or lacks "Status" leaves vals as "", which falls
                    // through to the default toast.
                    vals = object.getString("Status");
                } catch (JSONException e) {

                }
                // Matching is case-sensitive: "Error" is capitalised here, while "ok" and "done"
                // are lower case.
                switch (vals) {
                    case "Error":

                        Toast.makeText(ChangePass.this, getString(R.string.errorChange), Toast.LENGTH_SHORT).show();
                        break;
                    case "ok":
                    case "done":
                        //prefs change
                        try {
                            // The new password is stored encrypted, like the value decrypted from
                            // "password" at the start of the task. If encrypt throws, the catch
                            // skips the success toast and the screen stays open.
                            prefs.edit().putString("password", cipher.encrypt(newPassword)).apply();
                            Toast.makeText(ChangePass.this, getString(R.string.successCH), Toast.LENGTH_SHORT).show();
                            if (!ChangePass.this.isFinishing()) {
                                ChangePass.this.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        Toast.makeText(ChangePass.this, getString(R.string.erroe3), Toast.LENGTH_SHORT).show();
                        break;

                }

            } else {
                Toast.makeText(ChangePass.this, getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Restores MainActivity's static list and selected restaurant only when the bundle holds them,
     * so an absent key leaves the current static value as it is. The keys must match those written
     * in onSaveInstanceState.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getSerializable("allRestaurantModelMin") != null)
            MainActivity.restaurantList = (ArrayList<RestaurantModel>) savedInstanceState.getSerializable("allRestaurantModelMin");
        if (savedInstanceState.getSerializable("allRestaurantModelMinU") != null)
            MainActivity.selectedRestaurant = (RestaurantModel) savedInstanceState.getSerializable("allRestaurantModelMinU");

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only non-null values are saved, and both are stored as Serializable.
        super.onSaveInstanceState(outState);
        if (MainActivity.restaurantList != null)
            outState.putSerializable("allRestaurantModelMin", MainActivity.restaurantList);
        if (MainActivity.selectedRestaurant != null)
            outState.putSerializable("allRestaurantModelMinU", MainActivity.selectedRestaurant);
    }
}
