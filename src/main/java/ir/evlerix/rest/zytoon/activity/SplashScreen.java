/*
 * Runs at app launch. It sets up crash reporting and the default font, logs the Firebase instance
 * token, and copies the launch intent's extras and any deep link into static fields. When
 * PreferenceStore reports ready, it starts HomeDataTask. That task builds the request on the main
 * thread, fetches and parses the home JSON in the background into the static cities list and its
 * own banner fields, and stores the cities in CartDatabase. Back on the main thread, it either
 * offers a retry, shows a blocking server message, or opens HomeActivity with the banner extras
 * and closes the splash.
 */
package ir.evlerix.rest.zytoon.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.TintContextWrapper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import ir.evlerix.rest.zytoon.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.CartDatabase;
import unnamed.CityModel;
import unnamed.LocationModel;
import unnamed.PreferenceStore;
import unnamed.RestaurantModel;
import unnamed.ServerConfig;
import io.fabric.sdk.android.Fabric;
import io.github.inflationx.viewpump.ViewPump;
import android.support.v4.view.ViewCompat;
import com.google.android.gms.tasks.OnSuccessListener;

public class SplashScreen extends BaseActivity {

    /**
     * Static so other screens can read it. onPreExecute replaces it with an empty list on every
     * run, and doInBackground fills it.
     */
    public static ArrayList<CityModel> cities;
    /**
     * Rebuilt on every onCreate from the launch intent. Values are read with getString, so an
     * extra that holds something other than a String is stored as null.
     */
    public static HashMap<String, String> extras;
    /**
     * Media type of the empty body passed to method("POST", ...). The later post(body) call
     * replaces that body, so the form body is what gets sent.
     */
    public static final MediaType textPlainType = MediaType.parse("text/plain; charset=utf-8");
    public SharedPreferences settings;
    /**
     * Holds the second path segment of a /menu/ deep link. It is only assigned in this file and
     * never cleared here, so it keeps its value for the life of the process.
     */
    public static String menuPath = "";
    /**
     * Set to true by a /market deep link. Like menuPath, it is not reset in this file.
     */
    public static Boolean marketFlag = false;
    /**
     * Each successful parse appends the VersionApp.importInThisVersion entries. Nothing in this
     * file clears the list, so every task run adds to it.
     */
    public static ArrayList<String> importList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Crashlytics is started first, so failures in the setup below are reported.
        Fabric.with(this , new Crashlytics());
        // Sets the process-wide ViewPump so that inflated text views use the Shabnam font by
        // default. It runs before setContentView, so the splash layout is inflated after it.
        ViewPump.init(ViewPump
                .builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Shabnam.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        try {
            // The token arrives asynchronously and is only logged. Passing the activity scopes the
            // listener to this activity's lifecycle. The catch only covers exceptions thrown while
            // registering the listener.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    Log.e("newToken", newToken);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            setContentView(R.layout.activity_splash_screen);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Every key is copied, whatever its type, because the value is read with getString.
            extras = new HashMap<>();
            if (getIntent().getExtras() != null) {
                for (String key : getIntent().getExtras().keySet()) {
                    String value = getIntent().getExtras().getString(key);
                    extras.put(key, value);
                }
            }

            Uri uri = getIntent().getData();
            if (uri != null)
                if (uri.getScheme().equalsIgnoreCase("http") ||
                        uri.getScheme().equalsIgnoreCase("https") ||
                        uri.getScheme().equalsIgnoreCase(""))
                    if (uri.getHost().equalsIgnoreCase("foodapp.example") ||
                            uri.getHost().equalsIgnoreCase("www.foodapp.example")) {
                        List<String> pathSegments = uri.getPathSegments();
                        // Only the first segment chooses the case. A bare /menu link leaves
                        // menuPath unchanged.
                        if (pathSegments.size() > 0)
                            if (pathSegments.get(0).equalsIgnoreCase("menu")) {
                                if (pathSegments.size() > 1)
                                    menuPath = pathSegments.get(1);
                            } else if (pathSegments.get(0).equalsIgnoreCase("market")) {
                                marketFlag = true;
                            }
                    }

            settings = getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE);

            // When the store is not ready, no request is started from this method.
            if (PreferenceStore.isReady(this)) {
                new HomeDataTask().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void attachBaseContext(Context newBase) {
        // Wraps the base context in TintContextWrapper. Lint flags this as a restricted API, hence
        // the suppression.
        super.attachBaseContext(TintContextWrapper.wrap(newBase));
    }

    /**
     * Inner (non-static) class so it can call startActivity, finish and findViewById on the
     * enclosing splash. The annotation silences the lint leak warning this causes.
     */
    @SuppressLint ("StaticFieldLeak")
    public class HomeDataTask extends AsyncTask<String, Void, String> {

        // client and request must be built in onPreExecute before doInBackground uses them.
        public OkHttpClient client;
        public Request request;
        // The banner fields keep these defaults when HomeApp or one of its keys is missing, and
        // those defaults are still passed to HomeActivity.
        public int rest_id_adv = 0;
        public String pic_adv = "";
        public String video_url = "";
        public String bgColor = "";
        public String versionCode = "";
        // An empty value means the app may proceed. Any other value is a message that stops
        // navigation.
        public String flagAppMessage = "";

        @Override
        public void onPreExecute() {
            // Cleared on every run, so a retry does not append to the cities from an earlier
            // attempt.
            cities = new ArrayList<>();

            // Multipart form with the single field Validate=CitiesLocations.
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("Validate", "CitiesLocations").build();
            // Connect and write time out after 10 seconds and read after 30. A timeout throws
            // inside doInBackground and ends as "#3".
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            String url = "";

            // If ServerConfig fails to load, url stays empty and the request address is just
            // "Home".
            try {
                ServerConfig serverConfig = new ServerConfig();
                serverConfig.load();
                url = serverConfig.getBaseUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // FORCE_NETWORK skips any cached response, so each launch gets current data.
            request = new Request.Builder().url(url + "Home").method("POST",
                    RequestBody.create(textPlainType, new byte[0])).post(body)
                    .cacheControl(CacheControl.FORCE_NETWORK).build();
        }

        @Override
        public String doInBackground(String... params) {
            // Result codes: "#0" means cities were parsed and saved, "#1" means the reply was OK
            // but yielded no cities, "#2" means the reason phrase was not OK, and "#3" means an
            // exception was caught. "#4" is the starting value. onPostExecute treats every code
            // but "#0" as a failure.
            String result = "#4";

            try {
                Response response = client.newCall(request).execute();
                // A non-2xx status closes the response and throws. The outer catch turns that into
                // "#3".
                if ( ! response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                // The reason phrase is compared, not the status code. A 2xx reply whose phrase is
                // not "OK" gives "#2".
                if (response.message().equalsIgnoreCase("OK")) {
                    String res = response.body().string();

                    try {
                        // Location and City are required: if either is missing, getJSONArray
                        // throws JSONException and cities stays empty, giving "#1". If parsing
                        // fails partway, the cities added so far are kept and still decide the
                        // result.
                        JSONObject jobject = new JSONObject(res);

                        JSONArray locationsArray = jobject.getJSONArray("Location");
                        JSONArray citiesArray = jobject.getJSONArray("City");

                        if (jobject.has("FlagApp")
                                && !jobject.isNull("FlagApp")) {

                            JSONObject flagObject = jobject.getJSONObject("FlagApp");

                            // Flag_App "1" clears the message. Any other value, for example "0",
                            // takes Message_App, which onPostExecute shows instead of opening the
                            // home screen.
                            if (flagObject.get("Flag_App").toString()
                                    .equals("1"))
                                flagAppMessage = "";
                            else
                                flagAppMessage = flagObject.get("Message_App")
                                        .toString();
                        }

                        if (jobject.has("VersionApp")
                                && !jobject.isNull("VersionApp")) {

                            JSONObject versionObject = jobject.getJSONObject("VersionApp");

                            // Kept as a string here; onPostExecute parses it as a float.
                            versionCode = versionObject.get("VersionCode").toString();

                            if (versionObject.has("importInThisVersion")
                                    && ! versionObject.isNull("importInThisVersion")) {

                                JSONArray importArray = versionObject.getJSONArray("importInThisVersion");
                                for (int i = 0 ; i < importArray.length() ; i++) {
                                    importList.add(importArray.getString(i));
                                }
                            }
                        }

                        if (jobject.has("HomeApp")
                                && ! jobject.isNull("HomeApp")) {

                            JSONObject object = jobject.getJSONObject("HomeApp");

                            if (object.has("NewPic") && !object.isNull("NewPic"))
                                pic_adv = object.get("NewPic").toString();

                            if (object.has("Color") && !object.isNull("Color"))
                                bgColor = object.get("Color").toString();

                            // A rest_id that is not an integer throws NumberFormatException, which
                            // the JSONException catch does not handle. The outer catch then turns
                            // it into "#3".
                            if (object.has("rest_id") && !object.isNull("rest_id"))
                                rest_id_adv = Integer.parseInt(object.get("rest_id").toString());

                            if (object.has("video_url") && !object.isNull("video_url"))
                                video_url = object.get("video_url").toString();
                        }

                        // Each city gets a fixed first location with id "-1", followed by every
                        // location whose id_city equals the city id when both are compared as
                        // strings. The full location array is scanned once per city.
                        for (int i = 0; i < citiesArray.length(); i++) {
                            CityModel city = new CityModel();
                            JSONObject object = citiesArray.getJSONObject(i);
                            String cityId = object.get("id").toString();
                            city.setId(cityId);
                            city.setName(object.get("name").toString());
                            ArrayList<LocationModel> locations = new ArrayList<>();
                            locations.add(0, new LocationModel("همه", "-1"));

                            for (int j = 0; j < locationsArray.length(); j++) {
                                JSONObject locationObject = locationsArray.getJSONObject(j);
                                if (cityId.equals(locationObject.get("id_city").toString())) {
                                    LocationModel location = new LocationModel();
                                    location.setId(locationObject.get("id_location").toString());
                                    location.setName(locationObject.get("name_location").toString());
                                    locations.add(location);
                                }
                            }
                            city.setLocations(locations);
                            cities.add(city);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Stored areas are cleared and rewritten only when at least one city parsed,
                    // so a failed parse leaves the earlier saved areas in place.
                    if (!cities.isEmpty()) {
                        result = "#0";

                        CartDatabase db = new CartDatabase ( SplashScreen.this );
                        db.openDatabase ();
                        db.clearAreas ();
                        db.saveAreas ( cities );
                    } else
                        result = "#1";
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
        public void onPostExecute(String result) {
            // Nothing is shown or started unless the splash layout is still attached to a window.
            if ( ViewCompat.isAttachedToWindow (findViewById(R.id.layout_splash)) ) {
                if (result.equals("#1") || result.equals("#2") || result.equals("#3")
                        || result.equals("#4")) {
                    showRetryDialog(SplashScreen.this);
                } else if (result.equals("#0")) {
                    // A non-empty server message blocks navigation and is shown on
                    // the splash.
                    if ( ! flagAppMessage.equals(""))
                        AppUtils.showFinishDialog(SplashScreen.this, flagAppMessage);
                    else {
                        // With no VersionCode, HomeActivity opens directly. Otherwise the code is
                        // compared against the fixed 19.0.
                        if (!versionCode.equals("")) {

                            float vc = 0;
                            float vn = 0;
                            try {
                                vn = Float.parseFloat("19.0");
                                // If VersionCode is not numeric, the exception is swallowed and vc
                                // stays 0.
                                vc = Float.parseFloat(versionCode);
                            } catch (Exception e) {
                                e.toString();
                            }

                            // Stored as a float string: "20" becomes "20.0", and an unparseable
                            // code becomes "0.0".
                            PreferenceStore.putString(getApplicationContext(), "server_version", "" + vc);

                            // Both branches build the same intent with the same extras. For
                            // example, "20" gives 19.0 < 20.0 and takes the first branch.
                            if (vn < vc) {
                                Intent intent = new Intent(SplashScreen.this,
                                        HomeActivity.class);
                                intent.putExtra("pic_adv", pic_adv);
                                intent.putExtra("bg_color", bgColor);
                                intent.putExtra("rest_id_adv", rest_id_adv);
                                intent.putExtra("video_url", video_url);
                                startActivity(intent);
                                // If the activity is already finishing, the method returns before
                                // finish() is called again.
                                if (isFinishing())
                                    return;
                            } else {
                                Intent intent = new Intent(SplashScreen.this,
                                        HomeActivity.class);
                                intent.putExtra("pic_adv", pic_adv);
                                intent.putExtra("bg_color", bgColor);
                                intent.putExtra("rest_id_adv", rest_id_adv);
                                intent.putExtra("video_url", video_url);
                                startActivity(intent);
                                if (isFinishing())
                                    return;
                            }
                        } else {
                            Intent intent = new Intent(SplashScreen.this,
                                    HomeActivity.class);
                            intent.putExtra("pic_adv", pic_adv);
                            intent.putExtra("bg_color", bgColor);
                            intent.putExtra("rest_id_adv", rest_id_adv);
                            intent.putExtra("video_url", video_url);
                            startActivity(intent);
                            if (isFinishing())
                                return;
                        }

                        // Closes the splash so that Back from HomeActivity does not come back
                        // here.
                        finish();

                    }
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed by Back or an outside tap. Retry runs a new task only when a
     * network is available and the store is ready. With no network the dialog is shown again. With
     * a network but the store not ready, the dialog closes and nothing runs. Discard finishes the
     * splash.
     */
    public void showRetryDialog( Context context) {

        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.title_error))
                .setCancelable(false)
                .setMessage(
                        context.getResources().getString(
                                R.string.message_loaded_data_failed))
                .setPositiveButton(context.getString(R.string.retry),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (AppUtils.isNetworkAvailable(SplashScreen.this)) {
                                    if (PreferenceStore.isReady(SplashScreen.this)) {
                                        HomeDataTask task;
                                        task = new HomeDataTask();
                                        task.execute();
                                    }
                                } else
                                    showRetryDialog(SplashScreen.this);
                            }

                        })
                .setNegativeButton(context.getString(R.string.discard_answer),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }

                        }).show();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the static restaurant list and selected restaurant into the bundle, so they can be
        // put back if the process is recreated.
        super.onSaveInstanceState(savedInstanceState);
        if ( MainActivity.restaurantList != null )
            savedInstanceState.putSerializable("allRestaurantModelMin", MainActivity.restaurantList);
        if ( MainActivity.selectedRestaurant != null)
            savedInstanceState.putSerializable("allRestaurantModelMinU", MainActivity.selectedRestaurant);
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each static is restored only when its key holds a non-null value, so an existing value
        // is never overwritten with null. The casts are unchecked.
        if ( savedInstanceState.getSerializable("allRestaurantModelMin") != null )
            MainActivity.restaurantList = (ArrayList<RestaurantModel>) savedInstanceState.getSerializable("allRestaurantModelMin");
        if ( savedInstanceState.getSerializable("allRestaurantModelMinU") != null)
            MainActivity.selectedRestaurant = (RestaurantModel) savedInstanceState.getSerializable("allRestaurantModelMinU");
    }
}
