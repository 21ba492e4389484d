/*
 * Runs the app's home screen: the user picks a city, an area and a restaurant, opens food category
 * lists, and sees a per-city advert that is either a picture or a video. Four AsyncTask inner
 * classes send form POSTs through OkHttp and report back on the UI thread. Success leads to
 * setupListeners, setupAdvertising or the free-credit screen, and failure leads to
 * showRetryDialog. State is shared through the private 'setting' preferences (city_id, area_id,
 * rest_id, timer), through static lists in SplashScreen and MainActivity, and through the static
 * advert fields picUrl, videoUrl and bgColor, which CityPicTask writes and setupAdvertising reads.
 * The video player is built in setupAdvertising and torn down by releasePlayer in onPause and
 * onStop, so the start and resume callbacks rebuild it whenever the screen comes back.
 */
package ir.evlerix.rest.zytoon.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.TintContextWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AddressPickerDialog;
import unnamed.AdaptiveTrackSelector;
import unnamed.AdaptiveTrackSelectionFactory;
import unnamed.AppUtils;
import unnamed.BandwidthTracker;
import unnamed.BaseActivity;
import unnamed.CartDatabase;
import unnamed.CityModel;
import android.support.customtabs.CustomTabsIntent;
import unnamed.DefaultHttpSourceFactory;
import unnamed.DialogHandle;
import io.github.inflationx.viewpump.ViewPump;
import unnamed.HttpSources;
import com.squareup.picasso.Picasso;
import unnamed.ItemSelectListener;
import unnamed.LocationMapFragment;
import unnamed.LocationModel;
import unnamed.MediaSource;
import unnamed.PlaybackParameters;
import unnamed.Player;
import unnamed.PlayerEvents;
import unnamed.PlayerFactory;
import unnamed.PlayerUtil;
import unnamed.PlayerView;
import unnamed.PreferenceStore;
import unnamed.ProgressiveSource;
import unnamed.RestaurantEntry;
import unnamed.RestaurantModel;
import unnamed.ServerConfig;
import unnamed.StringListAdapter;
import unnamed.Timeline;
import unnamed.TrackGroupArray;
import unnamed.TrackSelectionArray;
import unnamed.ExoPlaybackException;

/**
 * Acts as the listener for its own navigation drawer, so drawer taps arrive in
 * onNavigationItemSelected; every open and close of that drawer in this class uses the end edge.
 */
public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    public LinearLayout cityButton;
    public Button searchButton;
    /**
     * Handle on the private 'setting' preferences, assigned in onCreate before any task is
     * started; the tasks read city_id and area_id from it on worker threads, so it has to be set
     * before the first execute.
     */
    public SharedPreferences settings;
    /**
     * Filled from the package info in onCreate; stays empty when the package lookup fails.
     */
    public String versionName = "";
    public TextView cityText, areaText, restaurantText;
    public LinearLayout fastFoodButton, restaurantPicker, cafeButton, restaurantButton, cakeButton, kitchenButton, iceCreamButton, advertisingLayout;

    public DrawerLayout drawer;
    public NavigationView navigationView;
    public ImageView menuButton, adImage;
    public CardView adCard;
    /**
     * Target of an advert tap, read from the launching intent: 0 makes the tap do nothing, -1
     * opens the supermarket category screen, and any other value loads that restaurant's menu.
     */
    public int advRestaurantId = 0;
    /**
     * Replaced and reloaded in onCreate and again in the onPreExecute of CityPicTask and
     * SearchRestTask; every request URL in this class starts with its base URL.
     */
    public ServerConfig serverConfig = null;
    public Player player;
    public HttpSources.Factory dataSourceFactory;
    public AdaptiveTrackSelector trackSelector;
    /**
     * Static, so values written by one CityPicTask run outlive this instance. videoUrl already
     * carries picBaseUrl as its prefix, while picUrl is stored bare and only gets the prefix when
     * Picasso loads it.
     */
    public static String picUrl = "", videoUrl = "", bgColor = "";
    public FrameLayout progressLayout;
    public ProgressBar progressBar;
    public MediaSource mediaSource;
    public EditText searchText;
    /**
     * Image base URL from serverConfig, or empty if reading it threw; it is the prefix for both
     * the advert image and the advert video paths.
     */
    public String picBaseUrl = "";
    /**
     * Options for the restaurant picker. After a successful SearchRestTask the list always starts
     * with a fixed entry of id 0, followed by the server's entries, so a size of 1 means the
     * server returned none.
     */
    public ArrayList<RestaurantEntry> restaurants = new ArrayList<>();

    @SuppressLint("RestrictedApi")
    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context with TintContextWrapper lets support-library tinting apply to
        // views inflated from this context; the lint suppression is there because that wrapper is
        // a restricted support API.
        super.attachBaseContext(TintContextWrapper.wrap(newBase));
    }

    public PlayerView playerView;
    /**
     * Static flag that limits the promo dialog to one showing per process, since any later
     * onCreate finds it already true.
     */
    public static Boolean promoShown = false;

    @SuppressLint("StaticFieldLeak")
    public class CitiesLocationsTask extends AsyncTask<String, Void, String> {
        public AlertDialog progressDialog;
        public OkHttpClient client;
        public Request request;

        @Override
        public void onPreExecute() {
            // The list starts empty for this run, so a city-button tap made while the download is
            // in progress finds no cities and starts another request instead of opening the picker
            // with old data.
            SplashScreen.cities = new ArrayList<>();
            progressDialog = new SpotsDialog(HomeActivity.this, R.style.Custom_pg);
            progressDialog.show();
            RequestBody requestBody;
            String url, result = "";
            // The request is only built here on the UI thread; nothing goes over the network until
            // doInBackground executes it.
            requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("Validate", "CitiesLocations")
                    .build();
            // Every task in this class uses the same client limits: 10 s to connect and to write,
            // 30 s to read. A timeout surfaces as an exception inside doInBackground.
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            // A failure to get the base URL is only logged, and result stays empty.
            try {
                result = serverConfig.getBaseUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            url = result + "Home";
            // The empty text/plain body given to method() is replaced by the multipart body in the
            // following post() call, and that multipart body is what gets sent; FORCE_NETWORK
            // makes OkHttp skip any cached response. The other tasks build their requests the same
            // way.
            request = new Request.Builder()
                    .url(url)
                    .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0]))
                    .post(requestBody)
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();
        }

        @Override
        public String doInBackground(String... params) {
            // Every path below overwrites this value, so '#0' comes back only when at least one
            // city was parsed and saved.
            String result = "#0";
            try {
                Response response = client.newCall(request).execute();
                // A non-2xx status is turned into an exception so that it lands in the outer catch
                // and yields '#3'.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                // Besides a 2xx code, the status reason phrase has to equal 'OK' in any letter
                // case; otherwise the body is not read and '#2' is returned.
                if (response.message().equalsIgnoreCase("OK")) {
                    String responseBody = response.body().string();
                    try {
                        // Expects an object with a 'City' array of {id, name} and a 'Location'
                        // array of {id_city, id_location, name_location}. A parse error is only
                        // logged. If it happens midway, the cities already added stay in the list
                        // and are still saved below.
                        JSONObject object = new JSONObject(responseBody);
                        JSONArray area = object.getJSONArray("Location");
                        JSONArray city = object.getJSONArray("City");
                        SplashScreen.cities.clear();

                        // Each city scans the whole Location array and keeps the entries whose
                        // id_city equals its id as a string. Example: cities 3 and 4 with
                        // locations (id_city 3, id_location 12) and (id_city 4, id_location 15)
                        // give city 3 the single area 12 and city 4 the single area 15. A location
                        // whose id_city matches no city is dropped.
                        for (int i = 0; i < city.length(); i++) {
                            CityModel customModelA = new CityModel();
                            JSONObject JO = city.getJSONObject(i);
                            String id_city = JO.get("id").toString();
                            customModelA.setId(id_city);
                            customModelA.setName(JO.get("name").toString());
                            ArrayList<LocationModel> lm = new ArrayList<>();
                            for (int j = 0; j < area.length(); j++) {
                                JSONObject JO_area = area.getJSONObject(j);
                                if (id_city.equals(JO_area.get("id_city").toString())) {
                                    LocationModel location = new LocationModel();
                                    location.setId(JO_area.get("id_location").toString());
                                    location.setName(JO_area.get("name_location").toString());
                                    lm.add(location);
                                }
                            }
                            customModelA.setLocations(lm);
                            SplashScreen.cities.add(customModelA);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An empty result is reported as '#1' and leaves the database untouched, so
                    // areas cached earlier survive a bad response.
                    if (SplashScreen.cities.size() == 0) {
                        result = "#1";
                    } else {
                        result = "#0";
                        // The database work runs on the worker thread. The stored areas are what
                        // setupListeners and onCreate read back later.
                        CartDatabase ds = new CartDatabase(HomeActivity.this);
                        ds.openDatabase();
                        ds.clearAreas();
                        ds.saveAreas(SplashScreen.cities);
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
        public void onPostExecute(String result) {
            if (result.equals("#1") || result.equals("#2") || result.equals("#3") || result.equals("#4")) {
                progressDialog.dismiss();
                showRetryDialog(HomeActivity.this);
            } else if (result.equals("#0")) {
                progressDialog.dismiss();
                // When the city button is attached on KitKat or later, setupListeners runs
                // normally. In every other case (older platform, missing view, or detached view)
                // it runs inside a try that drops any exception.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && cityButton != null && cityButton.isAttachedToWindow()) {
                    setupListeners();
                } else {
                    try {
                        setupListeners();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class CityPicTask extends AsyncTask<String, Void, String> {
        public AlertDialog progressDialog;
        public OkHttpClient client;
        public Request request;

        @Override
        public void onPreExecute() {
            progressDialog = new SpotsDialog(HomeActivity.this, R.style.Custom_pg);
            progressDialog.show();
            try {
                // A fresh ServerConfig is loaded before each run, and doInBackground builds its
                // URL from it.
                serverConfig = new ServerConfig();
                serverConfig.load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String doInBackground(String... params) {
            String result = "#0";
            String city = settings.getString("city_id", "0");
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("ID_City", settings.getString("city_id", "0"))
                    .build();
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            try {
                serverConfig.getBaseUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = serverConfig.getBaseUrl() + "getPicCity";
            request = new Request.Builder()
                    .url(url)
                    .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0]))
                    .post(requestBody)
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                if (response.message().equalsIgnoreCase("OK")) {
                    String responseBody = response.body().string();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseBody);
                        // The kind of advert is chosen by searching the raw body text, in this
                        // order: jpg, png or jpeg makes it an image, otherwise mp4 makes it a
                        // video. Example: {"pic":"a.mp4"} sets videoUrl to picBaseUrl + "a.mp4"
                        // and clears picUrl, while {"pic":"b.png"} sets picUrl to "b.png" and
                        // clears videoUrl. A body that mentions both kinds counts as an image.
                        if (responseBody.contains("jpg") || responseBody.contains("png") || responseBody.contains("jpeg")) {
                            // The file name is also kept in PreferenceStore, under 'pic' for
                            // images and 'video' for videos; this code never clears either key.
                            PreferenceStore.putString(getApplicationContext(), "pic", jsonObject.optString("pic"));
                            picUrl = jsonObject.optString("pic");
                            videoUrl = "";
                            result = jsonObject.optString("pic");
                        } else if (responseBody.contains("mp4")) {
                            PreferenceStore.putString(getApplicationContext(), "video", jsonObject.optString("pic"));
                            videoUrl = picBaseUrl + jsonObject.optString("pic");
                            picUrl = "";
                            result = jsonObject.optString("pic");
                        } else {
                            videoUrl = "";
                            picUrl = "";
                            result = "";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    response.close();
                }
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            // On success, setupAdvertising chooses video or image from the static fields that were
            // just written.
            if (result.equals("#0")) {
                progressDialog.dismiss();
                showRetryDialog(HomeActivity.this);
            } else {
                progressDialog.dismiss();
                setupAdvertising();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class SearchRestTask extends AsyncTask<String, Void, String> {
        public AlertDialog progressDialog;
        public OkHttpClient client;
        public Request request;

        @Override
        public void onPreExecute() {
            progressDialog = new SpotsDialog(HomeActivity.this, R.style.Custom_pg);
            progressDialog.show();
            try {
                serverConfig = new ServerConfig();
                serverConfig.load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String doInBackground(String... params) {
            String result = "#0";
            RequestBody requestBody;
            String url;
            requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("ID_City", settings.getString("city_id", "0"))
                    .addFormDataPart("ID_Location", settings.getString("area_id", "0"))
                    .build();
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            try {
                serverConfig.getBaseUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            url = serverConfig.getBaseUrl() + "SearchRest";
            request = new Request.Builder()
                    .url(url)
                    .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0]))
                    .post(requestBody)
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                if (response.message().equalsIgnoreCase("OK")) {
                    String responseBody = response.body().string();
                    JSONArray jsonArray = null;
                    JSONObject jsonObject = null;
                    try {
                        // Expects a JSON array of objects with 'id' and 'name_rest'. optInt and
                        // optString give 0 and an empty string for missing fields instead of
                        // throwing.
                        jsonArray = new JSONArray(responseBody);
                        // The list is rebuilt from scratch with the fixed id-0 entry first, so
                        // picking that entry stores rest_id '0'.
                        restaurants.clear();
                        restaurants.add(new RestaurantEntry(0, "\u0647\u0645\u0647"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            RestaurantEntry val = new RestaurantEntry();
                            val.setId(jsonObject.optInt("id"));
                            val.setName(jsonObject.optString("name_rest"));
                            restaurants.add(val);
                        }
                        // Any value other than '#0' tells onPostExecute to keep the new list.
                        result = "";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    response.close();
                }
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            if (result.equals("#0")) {
                progressDialog.dismiss();
                showRetryDialog(HomeActivity.this);
            } else {
                progressDialog.dismiss();
                // A size of 1 means only the fixed first entry is present, i.e. the server sent an
                // empty array. The list then becomes a single entry labelled with the
                // get_area_name string, a label the search button also treats as "no restaurant
                // chosen".
                if (restaurants.size() <= 1) {
                    Snackbar.make(findViewById(android.R.id.content), HomeActivity.this.getResources().getString(R.string.get_area_name), Snackbar.LENGTH_LONG).show();
                    restaurants.clear();
                    restaurants.add(new RestaurantEntry(0, HomeActivity.this.getResources().getString(R.string.get_area_name)));
                }
            }
        }
    }

    /**
     * Failure dialog shared by all four tasks; back presses and outside taps can't dismiss it. The
     * positive button reruns CitiesLocationsTask when the network is available and otherwise
     * reopens this same dialog, and the negative button finishes the activity. The retry restarts
     * the city download whichever task failed.
     */
    public void showRetryDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.error))
                .setCancelable(false)
                .setMessage(context.getResources().getString(R.string.sadEr))
                .setPositiveButton(context.getString(R.string.again), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (AppUtils.isNetworkAvailable(HomeActivity.this)) {
                            new CitiesLocationsTask().execute();
                        } else {
                            showRetryDialog(HomeActivity.this);
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Its constructor builds and shows at once a titleless, cancelable dialog that lists the given
     * import strings through a StringListAdapter. onCreate creates it when the stored server
     * version exceeds the value in the code.
     */
    public class UpdateDialog {
        public Dialog dialog;

        public UpdateDialog(final Context context, ArrayList<String> imports, String picPath, String videoPath, String color, int restaurantId) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_update);
            RoundedImageView imageView = dialog.findViewById(R.id.pic_advertising);
            TextView title = dialog.findViewById(R.id.title);
            RecyclerView imports_rec = dialog.findViewById(R.id.imports_rec);
            final ImageView exit = dialog.findViewById(R.id.close_update);
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            StringListAdapter adapter;
            adapter = new StringListAdapter(context, imports);
            imports_rec.setAdapter(adapter);
            imports_rec.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            LinearLayout next = dialog.findViewById(R.id.update_app);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The update button only acts when a specific store app's package is
                    // installed. It then opens the app page with a view intent aimed at another
                    // package, falls back to a second view intent if no activity handles the
                    // first, and otherwise shows a toast.
                    if (AppUtils.isPackageInstalled(HomeActivity.this, "com.farsitel.bazaar")) {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=ir.evlerix.rest.zytoon");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setPackage("ir.mservices.market");
                        try {
                            startActivity(intent);

                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("com.android.vending")));
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.set_Bazaar), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Wires the city, area and restaurant pickers and the six category buttons. It runs only once
     * areas exist in CartDatabase, either straight from onCreate or after CitiesLocationsTask
     * succeeds; until then these views have no click handling. Choosing a city or an area commits
     * the ids and starts the tasks that refresh the restaurant list and the advert.
     */
    public final void setupListeners() {

        // Reloads the cities from the database, so the pickers show what was last saved even if
        // SplashScreen.cities has been replaced in the meantime.
        SplashScreen.cities = new CartDatabase(this).getAreas();
        cityButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A city choice stores city_id, resets area_id to '0', and puts the area
                        // and restaurant labels back to their default texts and colours. It then
                        // refreshes both the restaurant list and the advert for the new city.
                        AddressPickerDialog picker = new AddressPickerDialog(HomeActivity.this, HomeActivity.this.getString(R.string.myAdr), HomeActivity.this.getString(R.string.chose_city), null, SplashScreen.cities, new ItemSelectListener<CityModel>() {
                            @Override
                            public void onItemSelected(DialogHandle dialogHandle, CityModel city, int i) {
                                cityText.setText(city.getName());
                                SharedPreferences.Editor edit = settings.edit();
                                edit.putString("city_id", city.getId());
                                edit.putString("area_id", "0");
                                areaText.setText(HomeActivity.this.getString(R.string.all));
                                areaText.setTextColor(HomeActivity.this.getResources().getColor(R.color.dark_gray2));
                                restaurantText.setText(HomeActivity.this.getString(R.string.Food));
                                restaurantText.setTextColor(HomeActivity.this.getResources().getColor(R.color.dark_gray2));
                                // commit writes synchronously, so the preferences hold the new ids
                                // before the two tasks below read them on their worker threads.
                                edit.commit();
                                dialogHandle.dismiss();
                                new SearchRestTask().execute();
                                new CityPicTask().execute();
                            }
                        });
                        // With no cached cities, the tap downloads them instead, and that tap
                        // shows no picker.
                        if (SplashScreen.cities != null && SplashScreen.cities.size() > 0) {
                            picker.show();
                        } else {
                            new CitiesLocationsTask().execute();
                        }
                    }
                });

        areaText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A stored city id of '0' leaves no area list to offer, so only a hint is
                        // shown.
                        if (settings.getString("city_id", "0").equals("0")) {
                            Snackbar.make(v, HomeActivity.this.getString(R.string.advice_choseCity), Snackbar.LENGTH_LONG).show();
                        } else {
                            int indexForSpinerA = -1;
                            // Finds the position of the stored city by id. If several cities
                            // match, the last one wins; if none match, nothing is shown.
                            for (int k = 0; k < SplashScreen.cities.size(); k++) {
                                if (SplashScreen.cities.get(k).getId().equals(settings.getString("city_id", "0")))
                                    indexForSpinerA = k;
                            }
                            if (indexForSpinerA != -1) {
                                ArrayList<LocationModel> CustomModelBSelectedArray = SplashScreen.cities.get(indexForSpinerA).getLocations();
                                AddressPickerDialog picker = new AddressPickerDialog(HomeActivity.this, HomeActivity.this.getString(R.string.myAdr), HomeActivity.this.getString(R.string.chose_area), null,
                                        CustomModelBSelectedArray, new ItemSelectListener<LocationModel>() {
                                    @Override
                                    public void onItemSelected(DialogHandle dialogHandle, LocationModel location, int i) {
                                        areaText.setText(location.getName());
                                        areaText.setTextColor(HomeActivity.this.getResources().getColor(R.color.light));
                                        SharedPreferences.Editor edit = settings.edit();
                                        edit.putString("area_id", location.getId());
                                        restaurantText.setText(HomeActivity.this.getString(R.string.Food));
                                        restaurantText.setTextColor(HomeActivity.this.getResources().getColor(R.color.dark_gray2));
                                        edit.commit();
                                        dialogHandle.dismiss();
                                        new SearchRestTask().execute();
                                    }
                                });
                                // The picker only opens when the chosen city has at least one
                                // area; otherwise the tap does nothing.
                                if (SplashScreen.cities != null && SplashScreen.cities.size() > 0 && CustomModelBSelectedArray != null && CustomModelBSelectedArray.size() > 0) {
                                    picker.show();
                                }
                            }
                        }
                    }
                });
        restaurantPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A restaurant choice stores rest_id as text (id 42 becomes "42") and updates
                    // the label; the search button reads that id later.
                    AddressPickerDialog picker = new AddressPickerDialog(HomeActivity.this, HomeActivity.this.getString(R.string.myAdr), HomeActivity.this.getString(R.string.Food), null, restaurants, new ItemSelectListener<RestaurantEntry>() {
                        @Override
                        public void onItemSelected(DialogHandle dialogHandle, RestaurantEntry restaurantEntry, int i) {
                            restaurantText.setText(restaurantEntry.getName());
                            restaurantText.setTextColor(HomeActivity.this.getResources().getColor(R.color.light));
                            SharedPreferences.Editor edit = settings.edit();
                            edit.putString("rest_id", "" + restaurantEntry.getId());
                            edit.commit();
                            dialogHandle.dismiss();
                        }
                    });
                    // An empty list triggers a download instead of a picker. After any successful
                    // download the list holds at least one entry.
                    if (restaurants != null && restaurants.size() > 0) {
                        picker.show();
                    } else {
                        new SearchRestTask().execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        // Each category button opens MainActivity with the category's code in the 'type' extra;
        // the six handlers differ only in the FoodCategory constant they pass.
        restaurantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gt = new Intent(HomeActivity.this, MainActivity.class);
                Bundle b = new Bundle();
                b.putString("type", AppUtils.FoodCategory.Restaurant.getCode());
                gt.putExtras(b);
                HomeActivity.this.startActivity(gt);
            }
        });

        cakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gt = new Intent(HomeActivity.this, MainActivity.class);
                Bundle b = new Bundle();
                b.putString("type", AppUtils.FoodCategory.Cake.getCode());
                gt.putExtras(b);
                HomeActivity.this.startActivity(gt);
            }
        });
        iceCreamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gt = new Intent(HomeActivity.this, MainActivity.class);
                Bundle b = new Bundle();
                b.putString("type", AppUtils.FoodCategory.IceCream.getCode());
                gt.putExtras(b);
                HomeActivity.this.startActivity(gt);
            }
        });
        cafeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gt = new Intent(HomeActivity.this, MainActivity.class);
                Bundle b = new Bundle();
                b.putString("type", AppUtils.FoodCategory.CoffeeShop.getCode());
                gt.putExtras(b);
                HomeActivity.this.startActivity(gt);
            }
        });
        kitchenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gt = new Intent(HomeActivity.this, MainActivity.class);
                Bundle b = new Bundle();
                b.putString("type", AppUtils.FoodCategory.Kitchen.getCode());
                gt.putExtras(b);
                HomeActivity.this.startActivity(gt);
            }
        });
        fastFoodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gt = new Intent(HomeActivity.this, MainActivity.class);
                Bundle b = new Bundle();
                b.putString("type", AppUtils.FoodCategory.FastFood.getCode());
                gt.putExtras(b);
                HomeActivity.this.startActivity(gt);
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    public class SignupLinkTask extends AsyncTask<String, Void, String> {
        public AlertDialog progressDialog;
        public OkHttpClient client;
        public Request request;

        @Override
        public void onPreExecute() {
            progressDialog = new SpotsDialog(HomeActivity.this, R.style.Custom_pg);
            progressDialog.show();
            MultipartBody requestBody;
            String url, result = "";
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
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
            requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("Id_User", timer)
                    .addFormDataPart("Email", preferences.getString("username", ""))
                    .addFormDataPart("Password", password)
                    .build();
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            try {
                result = serverConfig.getBaseUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The endpoint path is 'User/Link', appended to the base URL.
            url = result + "User" + "/" + "Link";
            request = new Request.Builder()
                    .url(url)
                    .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0]))
                    .post(requestBody)
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();
        }

        @Override
        public String doInBackground(String... params) {
            String result = "#0";
            try {
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                if (response.message().equalsIgnoreCase("OK")) {
                    String responseBody = response.body().string();
                    try {
                        JSONObject object = new JSONObject(responseBody);
                        // Example: a Link of 'abc' with signup base B gives B + 'singup/abc',
                        // which is the page FreeCredit receives.
                        if (object.has("Link") && !object.isNull("Link")) {
                            String link = object.getString("Link");
                            String signupBase = "";
                            try {
                                signupBase = serverConfig.getSignupBase();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            result = signupBase + "singup/" + link;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    response.close();
                }
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            if (result.equals("#0")) {
                progressDialog.dismiss();
                showRetryDialog(HomeActivity.this);
            } else {
                progressDialog.dismiss();
                // Same guard as in CitiesLocationsTask: exceptions from starting FreeCredit are
                // swallowed unless the city button is attached on KitKat or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && cityButton != null && cityButton.isAttachedToWindow()) {
                    openFreeCredit(result);
                } else {
                    try {
                        openFreeCredit(result);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Does nothing without a video URL or a player. The media source is built from videoUrl and
     * handed to the player only when none exists yet, so later calls just switch play-when-ready.
     * releasePlayer clears the source so that the next setup builds a fresh one.
     */
    public final void preparePlayer(Boolean start) {
        if (videoUrl != null && !videoUrl.equals("")) {
            if (player != null) {
                player.setPlayWhenReady(start);
                if (mediaSource == null) {
                    mediaSource = new ProgressiveSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl));
                    player.prepare(mediaSource, true, true);
                }
            }
        }
    }

    /**
     * Stops and releases the player, then drops the player, track selector and media source, so
     * setupAdvertising has to run again before video can show. It acts only while videoUrl is
     * non-empty and a player exists; a repeated call finds the player null and does nothing.
     */
    public final void releasePlayer() {
        if (videoUrl != null && !videoUrl.equals("")) {
            if (player != null) {
                player.setPlayWhenReady(false);
                player.stop();
                player.release();
                player = null;
                trackSelector = null;
                mediaSource = null;
            }
        }
    }

    /**
     * Passes the full signup URL to FreeCredit as the 'link' extra.
     */
    public final void openFreeCredit(final String result) {
        startActivity(new Intent(this, FreeCredit.class).putExtra("link", result));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Shabnam.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        setContentView(R.layout.activity_home);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The advert colour and tap target come from the launching intent; without extras, the
        // static bgColor and the field defaults stay as they are.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bgColor = extras.getString("bg_color", "");
            advRestaurantId = extras.getInt("rest_id_adv", 0);
        }
        // A non-empty SplashScreen.menuPath sends the user straight on to MainActivity, with this
        // screen left below it.
        if (!SplashScreen.menuPath.equals("")) {
            startActivity(new Intent(this, MainActivity.class));
        }
        settings = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
        try {
            serverConfig = new ServerConfig();
            serverConfig.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the image base URL can't be read it falls back to empty, and advert paths are then
        // used as given.
        try {
            picBaseUrl = serverConfig.getImageUrl();
        } catch (Exception e) {
            e.printStackTrace();
            picBaseUrl = "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        }
        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pinfo != null) {
            versionName = pinfo.versionName;
        }
        searchButton = findViewById(R.id.load_et);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The restaurant label showing one of three texts means no specific restaurant is
                // chosen: the default Food label, a fixed literal, or the get_area_name
                // placeholder. In that case the typed search text is saved under 'Food' and
                // MainActivity opens for all categories; otherwise the menu for the stored rest_id
                // is fetched.
                if (restaurantText.getText().toString().equals(getResources().getString(R.string.Food))
                        || restaurantText.getText().toString().equals("همه")
                        || restaurantText.getText().toString().equals(getResources().getString(R.string.get_area_name))) {
                    SharedPreferences.Editor e = settings.edit();
                    e.putString("Food", searchText.getText().toString());
                    e.commit();
                    Intent gt = new Intent(HomeActivity.this, MainActivity.class);
                    Bundle b = new Bundle();
                    b.putString("type", AppUtils.FoodCategory.All.getCode());
                    gt.putExtras(b);
                    HomeActivity.this.startActivity(gt);
                } else {
                    try {
                        new MainActivity.MenuFetchTask(HomeActivity.this, AppUtils.TargetType.Restaurant, settings.getString("rest_id", "0")).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        restaurantText = findViewById(R.id.food_btn);
        restaurantPicker = findViewById(R.id.search_btn);
        searchText = findViewById(R.id.tv_search);
        cityText = findViewById(R.id.add_adr);
        areaText = findViewById(R.id.city_txt);
        cityButton = findViewById(R.id.latLng_btn);
        cakeButton = findViewById(R.id.cake_home);
        restaurantButton = findViewById(R.id.rest_home);
        cafeButton = findViewById(R.id.cafe_home);
        playerView = findViewById(R.id.pub_player);
        kitchenButton = findViewById(R.id.kitchen_home);
        iceCreamButton = findViewById(R.id.ice_home);
        fastFoodButton = findViewById(R.id.fastfood_home);
        progressLayout = findViewById(R.id.progress_layout);
        progressBar = findViewById(R.id.progressBar);
        // Tints the spinner white: -1 is the int form of opaque white, applied with MULTIPLY.
        progressBar.getIndeterminateDrawable().setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
        advertisingLayout = findViewById(R.id.advertising);
        adImage = findViewById(R.id.pub_pic);
        adCard = findViewById(R.id.adv);
        menuButton = findViewById(R.id.show_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the drawer on its end edge, the same edge that onBackPressed and
                // onNavigationItemSelected close.
                if (getDrawer(HomeActivity.this).isDrawerOpen(GravityCompat.END)) {
                    getDrawer(HomeActivity.this).closeDrawer(GravityCompat.END);
                } else {
                    getDrawer(HomeActivity.this).openDrawer(GravityCompat.END);
                }
            }
        });
        // The listeners need cached areas. With none cached, CitiesLocationsTask downloads them
        // and calls setupListeners itself when it succeeds.
        CartDatabase ds = new CartDatabase(this);
        if (ds.getAreas().size() == 0) {
            new CitiesLocationsTask().execute();
        } else {
            setupListeners();
        }
        // A missing city_id is treated like '1': the default city label is shown and '1' is
        // written, so later reads find a stored value.
        if (settings.getString("city_id", "1").equals("1")) {
            cityText.setText(this.getString(R.string.city_name));
            SharedPreferences.Editor edit = settings.edit();
            edit.putString("city_id", "1");
            edit.apply();
        } else {
            // Other cities take their label from the database by id; getAreaName is used for both
            // the city id and the area id.
            cityText.setText(ds.getAreaName(settings.getString("city_id", "0")));
        }
        if (settings.getString("area_id", "0").equals("0")) {
            areaText.setText(getString(R.string.all));
            areaText.setTextColor(HomeActivity.this.getResources().getColor(R.color.dark_gray2));
        } else {
            areaText.setText(ds.getAreaName(settings.getString("area_id", "0")));
            areaText.setTextColor(HomeActivity.this.getResources().getColor(R.color.light));
        }
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        navigationView = (NavigationView) findViewById(R.id.nv);
        navigationView.setNavigationItemSelectedListener(this);
        // The promo dialog needs both Title and Body in SplashScreen.extras, and the static flag
        // keeps it to one showing per process.
        if (promoShown != null) {
            if (SplashScreen.extras != null && SplashScreen.extras.size() > 0)
                if (promoShown != true)
                    if (SplashScreen.extras.get("Title") != null)
                        if (SplashScreen.extras.get("Body") != null) {
                            AppUtils.showPromoDialog(this);
                            promoShown = true;
                        }
        }
        // On first launch without a stored user id ('timer' of '0'), ConfirmMobile opens.
        // first_open is cleared before the launch, so the screen is not offered again even if the
        // user backs out of it.
        if (settings.getBoolean("first_open", true) && settings.getString("timer", "0").equals("0")) {
            SharedPreferences.Editor e = settings.edit();
            e.putBoolean("first_open", false);
            e.apply();
            startActivity(new Intent(this, ConfirmMobile.class));
        }
        // Runs on every creation; when it succeeds it calls setupAdvertising with the new advert.
        new CityPicTask().execute();
        try {
            // Shows the update dialog when the stored server_version parses to more than 19.0, for
            // example '20.1'. A value that can't be parsed throws and is only logged, so no dialog
            // appears.
            if (Float.parseFloat("19.0") < Float.parseFloat(PreferenceStore.getString(getApplicationContext(), "server_version"))) {
                new UpdateDialog(this, SplashScreen.importList, picUrl, videoUrl, bgColor, advRestaurantId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent = null;
        if (id == R.id.login) {
            intent = new Intent(this, ConfirmMobile.class);
        } else if (id == R.id.chageinfo) {
            if (settings.getString("timer", "0").equals("0")) {
                intent = new Intent(this, Login.class);
                Toast.makeText(this, this.getString(R.string.avice_change_info), Toast.LENGTH_LONG).show();
            } else {
                intent = new Intent(this, ChangeInfo.class);
            }
        } else if (id == R.id.add_credit) {
            if (settings.getString("timer", "0").equals("0")) {
                intent = new Intent(this, Login.class);
                Toast.makeText(this, this.getString(R.string.avice_change_info), Toast.LENGTH_LONG).show();
            } else {
                intent = new Intent(this, ChargeCredit.class);
            }
        } else if (id == R.id.old_order) {
            if (settings.getString("timer", "0").equals("0")) {
                intent = new Intent(this, Login.class);
                Toast.makeText(this, this.getString(R.string.avice_change_info), Toast.LENGTH_LONG).show();
            } else {
                intent = new Intent(this, OldOrder.class);
            }
        } else if (id == R.id.exit) {
            this.finish();
        } else if (id == R.id.share_credit) {
            if (settings.getString("timer", "0").equals("0")) {
                intent = new Intent(this, Login.class);
                Toast.makeText(this, this.getString(R.string.avice_change_info), Toast.LENGTH_LONG).show();
            } else {
                new SignupLinkTask().execute();
            }
        } else if (id == R.id.contact) {
            Uri uri = Uri.parse("tel:00000000000");
            startActivity(new Intent(Intent.ACTION_DIAL, uri));
        } else if (id == R.id.telegram) {
            final Uri uri = Uri.parse("https://t.me/example_channel");
            final Intent intent_tel = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent_tel);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.telegram_setup), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.privacy) {
            final CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .setToolbarColor(getResources().getColor(R.color.toolbar_bg))
                    .setShowTitle(true)
                    .addDefaultShareMenuItem()
                    .build();
            // If the custom tab can't be launched, a plain view intent for the same page is set
            // here and started below.
            try {
                customTabsIntent.launchUrl(this, Uri.parse("http://app.example/page/privacy-policy"));
            } catch (Exception e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/page/privacy-policy"));
            }
        } else if (id == R.id.instagram) {
            final Uri uri = Uri.parse("https://www.instagram.com/example_account/");
            final Intent intent_insta = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent_insta);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.telegram_setup), Toast.LENGTH_SHORT).show();
            }
        }
        if (intent != null) {
            startActivity(intent);
        }
        DrawerLayout myDrawer = findViewById(R.id.drawer);
        myDrawer.closeDrawer(GravityCompat.END);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Static accessor that the menu button uses to reach this instance's drawer.
     */
    public static DrawerLayout getDrawer(HomeActivity act) {
        return act.drawer;
    }

    /**
     * Returns the field as currently assigned; setupAdvertising reassigns it from the layout
     * before the player listener uses it.
     */
    public static PlayerView getPlayerView(HomeActivity act) {
        return act.playerView;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        if (savedState.getSerializable("allRestaurantModelMin") != null) {
            MainActivity.restaurantList = (ArrayList<RestaurantModel>) savedState.getSerializable("allRestaurantModelMin");
        }
        if (savedState.getSerializable("allRestaurantModelMinU") != null) {
            MainActivity.selectedRestaurant = (RestaurantModel) savedState.getSerializable("allRestaurantModelMinU");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (MainActivity.restaurantList != null) {
            outState.putSerializable("allRestaurantModelMin", MainActivity.restaurantList);
        }
        if (MainActivity.selectedRestaurant != null) {
            outState.putSerializable("allRestaurantModelMinU", MainActivity.selectedRestaurant);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a stop, onStart has already rebuilt the video player by the time this runs, so
        // this check rebuilds it only after a pause without a stop. With an image advert the
        // player stays null, so the image branch runs again on every resume.
        if (player == null) setupAdvertising();
        LocationMapFragment.lastSelectedMarker = null;
        navigationView = (NavigationView) findViewById(R.id.nv);
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
        Menu nav_Menu = navigationView.getMenu();
        MenuItem item_login = nav_Menu.findItem(R.id.login);
        MenuItem item_chageinfo = nav_Menu.findItem(R.id.chageinfo);
        MenuItem item_add_credit = nav_Menu.findItem(R.id.add_credit);
        MenuItem item_share_credit = nav_Menu.findItem(R.id.share_credit);
        MenuItem item_old_order = nav_Menu.findItem(R.id.old_order);
        if (preferences.getString("timer", "0").equals("0")) {
            item_login.setVisible(true);
            item_chageinfo.setVisible(false);
            item_share_credit.setVisible(false);
            item_add_credit.setVisible(false);
            item_old_order.setVisible(false);
        } else {
            item_login.setVisible(false);
            item_chageinfo.setVisible(true);
            item_share_credit.setVisible(true);
            item_add_credit.setVisible(true);
            item_old_order.setVisible(true);
        }
        // While SplashScreen.marketFlag is set, every resume opens the supermarket category
        // screen.
        if (SplashScreen.marketFlag) {
            startActivity(new Intent(this, CategorySuperMarketActivity.class));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs before onResume, so on a return from stopped the player already exists when
        // onResume checks it.
        setupAdvertising();
    }

    /**
     * Shows the advert described by the static fields. With a video URL it builds a new player,
     * binds it to the player view and hides the image. Otherwise it hides the player view, colours
     * the card, loads picBaseUrl + picUrl with Picasso and makes the advert clickable according to
     * advRestaurantId.
     */
    public void setupAdvertising() {
        if (videoUrl != null && !videoUrl.equals("")) {
            // Releasing first keeps a single player alive when this runs again from onStart or
            // onResume.
            releasePlayer();
            BandwidthTracker bt = new BandwidthTracker();
            this.dataSourceFactory = new DefaultHttpSourceFactory(PlayerUtil.userAgent(this, getPackageName()), null
                    , 8000,
                    8000, true);
            AdaptiveTrackSelectionFactory.Builder videoTrackSelectionFactory =
                    new AdaptiveTrackSelectionFactory.Builder(bt);
            trackSelector = new AdaptiveTrackSelector(videoTrackSelectionFactory);
            player = PlayerFactory.create(this, trackSelector);
            playerView = findViewById(R.id.pub_player);
            playerView.setResizeMode(3);
            playerView.requestFocus();
            // Prepared with play-when-ready false, so the video loads but does not start on its
            // own.
            preparePlayer(false);
            player.addListener(new PlayerEvents.Listener() {
                @Override
                public void onLoadingChanged(boolean isLoading) {}

                @Override
                public void onPlayerError(ExoPlaybackException error) {}

                @Override
                public void onRepeatModeChanged(int repeatMode) {}

                @Override
                public void onPositionDiscontinuity(int reason) {}

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {}

                @Override
                public void onSeekProcessed() {}

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // state 2 is buffering: keep the loader and the controller visible
                    if (playbackState == Player.STATE_BUFFERING) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.VISIBLE);
                        getPlayerView(HomeActivity.this).showController();
                        // 99999 ms keeps the controller up for the whole time the player is
                        // buffering; every other state returns to a 2-second timeout.
                        getPlayerView(HomeActivity.this).setControllerShowTimeoutMs(99999);
                    } else {
                        progressBar.setVisibility(View.INVISIBLE);
                        progressLayout.setVisibility(View.INVISIBLE);
                        getPlayerView(HomeActivity.this).setControllerShowTimeoutMs(2000);
                    }
                }

            });
            playerView.setPlayer(player);
            playerView.setVisibility(View.VISIBLE);
            adImage.setVisibility(View.GONE);
        } else {
            playerView.setVisibility(View.GONE);
            adImage.setVisibility(View.VISIBLE);
            // bgColor holds hex digits without '#', so 'ff8800' becomes '#ff8800';
            // Color.parseColor throws IllegalArgumentException for text it can't parse.
            if (!bgColor.equals(""))
                adCard.setCardBackgroundColor(Color.parseColor("#" + bgColor));
            Picasso.get()
                    .load(this.picBaseUrl + picUrl)
                    .placeholder(R.drawable.place_holder)
                    .error(R.drawable.debug_icon)
                    .fit()
                    .centerCrop()
                    .into(adImage);
            // The click listener is set again each time the image branch runs, replacing the
            // previous one.
            advertisingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (advRestaurantId != 0) {
                        if (advRestaurantId == -1) {
                            Intent intent = new Intent(HomeActivity.this, CategorySuperMarketActivity.class);
                            HomeActivity.this.startActivity(intent);
                        } else {
                            MainActivity.MenuFetchTask ft = new MainActivity.MenuFetchTask(HomeActivity.this, AppUtils.TargetType.Restaurant, advRestaurantId + "");
                            ft.execute();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing again after onPause does nothing, since the player is already null by then.
        releasePlayer();
    }
}
