/*
 * Runs the sign-up screen: it loads cities and their areas, lets the user pick one of each, checks
 * the form, and posts it to the server's SignUp endpoint. City data lives in the static
 * SplashScreen.cities list. CheckCitiesTask or setupCityPickers fill it from CartDatabase, and
 * FetchCitiesTask fills it from the server's Home endpoint and saves the result back to the
 * database. The chosen ids travel from the pickers to SubmitSignupTask through the city_id and
 * area_id entries of the setting preferences. Each network task shows a SpotsDialog from
 * onPreExecute, and onPostExecute dismisses it. On a saved response the credentials are written to
 * preferences, and any open Login and LoginOrSingUp screens are closed along with this one.
 */
package ir.evlerix.rest.zytoon.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.TintContextWrapper;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import java.util.regex.Pattern;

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
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.CartDatabase;
import unnamed.CityModel;
import unnamed.DialogHandle;
import io.github.inflationx.viewpump.ViewPump;
import unnamed.ItemSelectListener;
import unnamed.LocationModel;
import unnamed.PreferenceStore;
import unnamed.RestaurantModel;
import unnamed.ServerConfig;

public class Singup
        extends BaseActivity {

    /**
     * Built and loaded in onCreate. If the constructor throws, it stays null. FetchCitiesTask
     * reads its base URL from here; the other tasks build their own ServerConfig.
     */
    public ServerConfig serverConfig;
    public RelativeLayout cityLayout;
    public RelativeLayout areaLayout;
    public TextView cityText;
    public TextView areaText;
    /**
     * userPreferences and settingPreferences both open the same file named setting. The stored
     * username, password and timer entries therefore sit beside city_id and area_id.
     */
    public SharedPreferences userPreferences;
    public SharedPreferences settingPreferences;
    /**
     * Set only in SubmitSignupTask.onPreExecute, from the city_id preference, and then sent as the
     * city form field.
     */
    public String cityId;
    public String selectedCityName;
    public ImageView backButton;
    public MaterialEditText nameField;
    public MaterialEditText familyField;
    public MaterialEditText emailField;
    public MaterialEditText passwordField;
    public MaterialEditText confirmPasswordField;
    public MaterialEditText phoneField;
    public MaterialEditText mobileField;
    public MaterialEditText addressField;
    public LinearLayout loginLayout;
    public Button submitButton;

    public Singup() {
        cityId = "";
        selectedCityName = "";
        serverConfig = null;
    }

    /**
     * Shows a dialog that cannot be cancelled. Retry checks the network again: if it is up, a new
     * FetchCitiesTask starts; if not, this method calls itself to show the same dialog again. The
     * negative button closes the screen.
     */
    public void showRetryDialog(final Context context) {
        new AlertDialog.Builder(context).setTitle(context.getString(R.string.err_lost))
                .setCancelable(false)
                .setMessage(context.getResources().getString(R.string.dialog_no_internet_message))
                .setPositiveButton(context.getString(R.string.dialog_retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (AppUtils.isNetworkAvailable(context)) {
                                    new FetchCitiesTask().execute(new String[0]);
                                } else {
                                    showRetryDialog(context);
                                }
                            }
                        })
                .setNegativeButton(context.getString(R.string.calendar_episode_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    public void setupCityPickers() {
        // Re-reads the areas on the calling thread. This replaces whatever list CheckCitiesTask or
        // a fetch task left in SplashScreen.cities, so the pickers work on database contents.
        SplashScreen.cities = (new CartDatabase(this)).getAreas();
        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built before the emptiness check below, so it takes the list as it
                // stands when the row is tapped.
                AddressPickerDialog cityDialog = new AddressPickerDialog(Singup.this,

                        getString(R.string.choose), getString(R.string.chooseCity), null, SplashScreen.cities,
                        new ItemSelectListener<CityModel>() {
                            @Override
                            public void onItemSelected(DialogHandle dialog, CityModel city, int position) {
                                cityText.setText(city.getName());
                                SharedPreferences.Editor editor = settingPreferences.edit();
                                // Choosing a city resets area_id to "0" and the area label to its
                                // hint. An area left over from a different city cannot be
                                // submitted this way.
                                editor.putString("city_id", city.getId());
                                editor.putString("area_id", "0");
                                areaText.setText(getString(R.string.choose_area));
                                areaText.setTextColor(getResources().getColor(R.color.hint_color));
                                editor.commit();
                                dialog.dismiss();
                            }
                        });
                // With no cities loaded, the tap starts a server fetch instead of opening a
                // dialog. On success, FetchCitiesTask calls this method again to rebind the
                // listeners, and the user taps again.
                if (SplashScreen.cities != null && SplashScreen.cities.size() > 0) {
                    cityDialog.show();
                    return;
                }
                (new FetchCitiesTask()).execute(new String[0]);
            }
        });

        areaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<LocationModel> locationArray;
                int cityIndex = -1;
                // "0" is the default meaning no city has been stored. The stored id can come from
                // an earlier session, which is why the label is also checked further down.
                if (settingPreferences.getString("city_id", "0").equals("0")) {
                    Snackbar.make(view, getString(R.string.pls_choose_city), Snackbar.LENGTH_LONG).show();
                    return;
                }
                // Linear scan for the stored city id; the last match wins. For example, with ids
                // "5" and "7" and city_id "7", cityIndex ends as 1. An id that is missing from the
                // list leaves -1 and the tap does nothing.
                int j = 0;
                while (true) {
                    if (j < SplashScreen.cities.size()) {
                        if (SplashScreen.cities.get(j).getId().equals(settingPreferences.getString("city_id", "0")))
                            cityIndex = j;
                        j++;
                        continue;
                    }
                    if (cityIndex == -1)
                        return;
                    locationArray = SplashScreen.cities.get(cityIndex).getLocations();
                    // the "all" entry is not selectable here
                    if (!locationArray.isEmpty() && locationArray.get(0).getName().equals("همه"))
                        locationArray.remove(0);
                    AddressPickerDialog areaDialog = new AddressPickerDialog(Singup.this, getString(R.string.choose), getString(R.string.chooseArea), null, locationArray, new ItemSelectListener<LocationModel>() {
                        @Override
                        public void onItemSelected(DialogHandle dialog, LocationModel location, int position) {
                            areaText.setText(location.getName());
                            areaText.setTextColor(getResources().getColor(R.color.white));
                            SharedPreferences.Editor editor = settingPreferences.edit();
                            editor.putString("area_id", location.getId());
                            editor.commit();
                            dialog.dismiss();
                        }
                    });
                    // Nothing to pick, for example a city with no areas, ends the tap silently.
                    if (SplashScreen.cities == null || SplashScreen.cities.size() <= 0 || locationArray.size() <= 0)
                        return;
                    // A label still showing the choose_city text means no city was picked on this
                    // screen, even though city_id is set. The loop then breaks out and shows the
                    // snackbar below.
                    if (!cityText.getText().toString().equals(getResources().getString(R.string.choose_city))) {
                        areaDialog.show();
                        return;
                    }
                    break;
                }
                Snackbar.make(view, getString(R.string.pls_choose_city), Snackbar.LENGTH_LONG).show();
                return;
            }
        });
    }

    /**
     * Requires the whole input to match Android's EMAIL_ADDRESS pattern; null is rejected first.
     */
    public boolean isValidEmail(CharSequence email) {
        if (email == null)
            return false;
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isValidPhone(String phone) {
        // The whole string must match: a 0, one digit, then one or more digits. For
        // example "09123456789" matches, and anything shorter than 3 characters fails.
        return Pattern.compile("^[0][0-9][0-9]+").matcher(phone).matches();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(TintContextWrapper.wrap(newBase));
    }

    /**
     * ViewPump.init sets a process-wide configuration. It runs before setContentView, so the
     * default font is in place before the layout is inflated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Shabnam.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_singup);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        (new CheckCitiesTask()).execute(new String[0]);
        userPreferences = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
        settingPreferences = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
        // If ServerConfig construction or load throws, the screen still loads. Later base-URL
        // lookups then fall back to their own catch blocks.
        try {
            this.serverConfig = new ServerConfig();
            this.serverConfig.load();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        this.cityText = (TextView) findViewById(R.id.city_text);
        this.areaText = (TextView) findViewById(R.id.area_text);
        this.nameField = (MaterialEditText) findViewById(R.id.txt_user_name);
        this.familyField = (MaterialEditText) findViewById(R.id.txt_user_family);
        this.loginLayout = (LinearLayout) findViewById(R.id.btn_login);
        this.emailField = (MaterialEditText) findViewById(R.id.txt_email);
        this.passwordField = (MaterialEditText) findViewById(R.id.txt_pwd);
        this.confirmPasswordField = (MaterialEditText) findViewById(R.id.txt_pwdc);
        this.phoneField = (MaterialEditText) findViewById(R.id.txt_tel);
        this.mobileField = (MaterialEditText) findViewById(R.id.txt_mobile);
        // Pre-fills the mobile number from the PreferenceStore key Mobile. If reading it throws,
        // the field stays empty.
        try {
            this.mobileField.setText(PreferenceStore.getString(getApplicationContext(), "Mobile"));
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        this.addressField = (MaterialEditText) findViewById(R.id.txt_address);
        this.submitButton = (Button) findViewById(R.id.btn_signup);
        this.cityLayout = (RelativeLayout) findViewById(R.id.city_picker);
        this.areaLayout = (RelativeLayout) findViewById(R.id.area_picker);
        this.nameField.setGravity(Gravity.CENTER);
        this.familyField.setGravity(Gravity.CENTER);
        this.emailField.setGravity(Gravity.CENTER);
        this.mobileField.setGravity(Gravity.CENTER);
        this.passwordField.setGravity(Gravity.CENTER);
        this.confirmPasswordField.setGravity(Gravity.CENTER);
        this.phoneField.setGravity(Gravity.CENTER);
        this.mobileField.setGravity(Gravity.CENTER);
        this.addressField.setGravity(Gravity.CENTER);

        // Switches to the login screen and closes this one, so back does not return here.
        this.loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Singup.this, Login.class));
                finish();
            }
        });

        // If the database already has areas, the pickers are bound now. If not, FetchCitiesTask
        // binds them once the fetch succeeds. Until then, tapping the picker rows does nothing.
        try {
            if ((new CartDatabase(this)).getAreas().size() == 0) {
                (new FetchCitiesTask()).execute(new String[0]);
            } else {
                setupCityPickers();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Every check runs even after one fails, so all field errors appear together. The submit
        // task starts only if valid is still true at the end.
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean valid = true;
                // Email is optional: an empty field skips the format check.
                if (Singup.this.emailField.getText().toString().length() > 0 && !Singup.this.isValidEmail(Singup.this.emailField.getText().toString())) {
                    Singup.this.emailField.setError(Singup.this.getString(R.string.invalid_email));
                    valid = false;
                }
                // The mobile number must match isValidPhone and be exactly 11 characters.
                // "09123456789" passes; "0912345678" has 10 characters and fails.
                if (!Singup.this.isValidPhone(Singup.this.mobileField.getText().toString()) || Singup.this.mobileField.getText().toString().length() != 11) {
                    Singup.this.mobileField.setError(Singup.this.getString(R.string.wrong_mobilenumber));
                    valid = false;
                }
                if (Singup.this.passwordField.getText().toString().length() < 6 && Singup.this.confirmPasswordField.getText().toString().length() < 6) {
                    Singup.this.confirmPasswordField.setError(Singup.this.getString(R.string.unvalidPass));
                    valid = false;
                }
                if (!Singup.this.passwordField.getText().toString().equals(Singup.this.confirmPasswordField.getText().toString())) {
                    Singup.this.confirmPasswordField.setError(Singup.this.getString(R.string.unmatchPass));
                    valid = false;
                }
                if (Singup.this.nameField.getText().toString().length() == 0 && !Singup.this.nameField.getText().toString().equals(" ") && !Singup.this.nameField.getText().toString().equals("  ") && !Singup.this.nameField.getText().toString().equals("  ") && !Singup.this.nameField.getText().toString().equals("   ")) {
                    Singup.this.nameField.setError("پر کردن فیلد نام الزامی است");
                    valid = false;
                }
                if (Singup.this.familyField.getText().toString().length() == 0 && !Singup.this.familyField.getText().toString().equals(" ") && !Singup.this.familyField.getText().toString().equals("  ") && !Singup.this.familyField.getText().toString().equals("  ") && !Singup.this.familyField.getText().toString().equals("   ")) {
                    Singup.this.familyField.setError("پر کردن فیلد نام خانوادگی الزامی است");
                    valid = false;
                }
                // The address needs at least 21 characters; exactly 20 still fails.
                if (Singup.this.addressField.getText().toString().length() <= 20) {
                    Singup.this.addressField.setError(Singup.this.getString(R.string.shorAddress));
                    valid = false;
                }
                if (Singup.this.phoneField.getText().toString().length() == 0) {
                    Singup.this.phoneField.setError("پر کردن فیلد تلفن ثابت الزامی است.");
                    valid = false;
                }
                // The city and area are checked by their labels still showing the default prompt
                // text. On a TextView, setError shows the error icon beside the label.
                if (Singup.this.cityText.getText().toString().equals(Singup.this.getString(R.string.choose_city))) {
                    Singup.this.cityText.setError(Singup.this.getString(R.string.pls_choose_city));
                    valid = false;
                }
                if (Singup.this.areaText.getText().toString().equals(Singup.this.getString(R.string.choose_area))) {
                    Singup.this.areaText.setError(Singup.this.getString(R.string.pls_choose_area));
                    valid = false;
                }
                if (valid.booleanValue()) {
                    (new Singup.SubmitSignupTask()).execute(new Integer[0]);
                    return;
                }
            }
        });

    }

    /**
     * Puts the static restaurant list and selected restaurant back into MainActivity when the
     * screen is recreated. The keys match those written in onSaveInstanceState.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getSerializable("allRestaurantModelMin") != null)
            MainActivity.restaurantList = (ArrayList) savedInstanceState.getSerializable("allRestaurantModelMin");
        if (savedInstanceState.getSerializable("allRestaurantModelMinU") != null)
            MainActivity.selectedRestaurant = (RestaurantModel) savedInstanceState.getSerializable("allRestaurantModelMinU");
    }

    @Override
    public void onResume() {
        super.onResume();
        nameField.requestFocus();

    }

    /**
     * Saves MainActivity's static restaurant data so that onRestoreInstanceState can restore it.
     * Each entry is written only when it is non-null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (MainActivity.restaurantList != null)
            outState.putSerializable("allRestaurantModelMin", MainActivity.restaurantList);
        if (MainActivity.selectedRestaurant != null)
            outState.putSerializable("allRestaurantModelMinU", MainActivity.selectedRestaurant);
    }

    // Result codes: "#0" success, "#1" empty list, "#2" unexpected response, "#3" request failure
    @SuppressLint({"StaticFieldLeak"})
    public class FetchCitiesFallbackTask
            extends AsyncTask<String, Void, String> {
        // Created and shown in onPreExecute, then dismissed in onPostExecute for both the success
        // and the failure codes.
        public AlertDialog progressDialog;

        public OkHttpClient client;

        public Request request;

        public FetchCitiesFallbackTask() {
        }

        // A non-2xx response throws an IOException, which the outer catch turns into "#3". A 2xx
        // whose reason phrase is not OK gives "#2".
        @Override
        public String doInBackground(String... params) {
            String result;
            Response response;
             try {
                response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                if (response.message().equalsIgnoreCase("OK")) {
                    String responseString = response.body().string();
                    JSONObject citiesObject = null;
                    try {
                        citiesObject = new JSONObject(responseString);

                        JSONArray cityLocations = citiesObject.getJSONArray("Location");
                        JSONArray citiesArray = citiesObject.getJSONArray("City");
                        // Joins the two arrays. For each city, every entry in Location is scanned,
                        // and those whose id_city equals the city id are kept. For example, city
                        // id "3" with location id_city values 3, 4, 3 gets two locations.
                        for (int j = 0; j < citiesArray.length(); j++) {
                            JSONObject cityObject = citiesArray.getJSONObject(j);
                            CityModel city = new CityModel();
                            String cityId = cityObject.get("id").toString();
                            city.setId(cityId);
                            city.setName(cityObject.get("name").toString());
                            ArrayList<LocationModel> cityLocationsArray = new ArrayList();
                            int k = 0;
                            while (true) {
                                if (k < cityLocations.length()) {
                                    JSONObject cityLocation = cityLocations.getJSONObject(k);
                                    if (cityId.equals(cityLocation.get("id_city").toString())) {
                                        LocationModel locationModel = new LocationModel();
                                        locationModel.setId(cityLocation.get("id_location").toString());
                                        locationModel.setName(cityLocation.get("name_location").toString());
                                        cityLocationsArray.add(locationModel);
                                    }
                                    k++;
                                    continue;
                                }
                                city.setLocations(cityLocationsArray);
                                SplashScreen.cities.add(city);
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (SplashScreen.cities.size() != 0) {
                        result = "#0";
                        // Saving runs on the worker thread. The next onCreate then finds a
                        // non-empty table and skips the server fetch.
                        new CartDatabase(Singup.this).saveAreas(SplashScreen.cities);;
                    } else {
                        result = "#1";
                    }
                } else {
                    response.close();
                    result = "#2";
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                result = "#3";
            }
            return result;
        }

        // On failure this variant only shows a toast. It neither offers a retry nor binds the
        // pickers.
        @Override
        public void onPostExecute(String result) {
            if (result.equals("#1") || result.equals("#2") || result.equals("#3") || result.equals("#4")) {
                progressDialog.dismiss();
                Toast.makeText(Singup.this, getString(R.string.err_lost), Toast.LENGTH_SHORT).show();
            } else {

                if (result.equals("#0")){
                    progressDialog.dismiss();
                }
            }
            return;
        }

        @Override
        public void onPreExecute() {
            // Starts the shared list empty, so the parse in doInBackground adds only fresh server
            // data.
            SplashScreen.cities = new ArrayList<>();
            progressDialog = new SpotsDialog(Singup.this, R.style.Custom);
            progressDialog.show();
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("Validate", "CitiesLocations")
                    .build();
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            // Builds its own ServerConfig for the base URL. If that throws, the error is printed
            // and baseUrl stays as set above.
            String baseUrl = "";
            try {
                ServerConfig serverConfig = new ServerConfig();
                serverConfig.load();
                baseUrl = serverConfig.getBaseUrl();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // post(body) replaces the empty body given to method(...), so the multipart form is
            // what is sent. FORCE_NETWORK bypasses any HTTP cache.
            request = new Request.Builder()
                    .url(baseUrl + "Home")
                    .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0]))
                    .post(body)
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();
        }
    }

    /**
     * The main city loader. It uses the activity's serverConfig; on failure it shows the retry
     * dialog, and on success it binds the pickers.
     */
    @SuppressLint({"StaticFieldLeak"})
    public class FetchCitiesTask extends AsyncTask<String, Void, String> {

        public OkHttpClient client;

        public Request request;
        public AlertDialog progressDialog;

        // Requests, parses and saves the same way as FetchCitiesFallbackTask.doInBackground, with
        // the same result codes.
        @Override
        public String doInBackground(String... params) {
            String responseString;
            try {
                Response response = this.client.newCall(this.request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                if (response.message().equalsIgnoreCase("OK")) {
                    responseString = response.body().string();
                    JSONObject citiesObject = null;
                    try {
                        citiesObject = new JSONObject(responseString);
                        JSONArray cityLocations = citiesObject.getJSONArray("Location");
                        JSONArray citiesArray = citiesObject.getJSONArray("City");
                        for (int j = 0; j < citiesArray.length(); j++) {
                            JSONObject cityObject = citiesArray.getJSONObject(j);
                            CityModel city = new CityModel();
                            String cityId = cityObject.get("id").toString();
                            city.setId(cityId);
                            city.setName(cityObject.get("name").toString());
                            ArrayList<LocationModel> cityLocationsArray = new ArrayList();
                            int k = 0;
                            while (true) {
                                if (k < cityLocations.length()) {
                                    JSONObject cityLocation = cityLocations.getJSONObject(k);
                                    if (cityId.equals(cityLocation.get("id_city").toString())) {
                                        LocationModel locationModel = new LocationModel();
                                        locationModel.setId(cityLocation.get("id_location").toString());
                                        locationModel.setName(cityLocation.get("name_location").toString());
                                        cityLocationsArray.add(locationModel);
                                    }
                                    k++;
                                    continue;
                                }
                                city.setLocations(cityLocationsArray);
                                SplashScreen.cities.add(city);
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (SplashScreen.cities.size() != 0) {
                        responseString = "#0";
                        new CartDatabase(Singup.this).saveAreas(SplashScreen.cities);;
                    } else {
                        responseString = "#1";
                    }
                } else {
                    response.close();
                    responseString = "#2";
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                responseString = "#3";
            }
            return responseString;
        }

        // Only "#0" binds the pickers; every failure code dismisses the dialog and asks for a
        // retry.
        @Override
        public void onPostExecute(String result) {
            if (result.equals("#1") || result.equals("#2") || result.equals("#3") || result.equals("#4")) {
                progressDialog.dismiss();
                Singup.this.showRetryDialog(Singup.this);
            } else {
                if (result.equals("#0")) {
                    progressDialog.dismiss();
                    // isAttachedToWindow needs API 19. On older versions, or when the layout is
                    // not attached, binding is attempted below instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (cityLayout != null && cityLayout.isAttachedToWindow()) {
                            setupCityPickers();
                            return;
                        }
                    }
                    // Any exception from binding is dropped here.
                    try {
                        setupCityPickers();
                    } catch (Exception e) {
                    }
                }
            }
            return;
        }

        @Override
        public void onPreExecute() {
            SplashScreen.cities = new ArrayList<>();
            this.progressDialog = new SpotsDialog(Singup.this, R.style.Custom);
            this.progressDialog.show();
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("Validate", "CitiesLocations").build();
            this.client = (new OkHttpClient.Builder()).connectTimeout(10L, TimeUnit.SECONDS).writeTimeout(10L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).build();
            String baseUrl = "";
            try {
                // Relies on the serverConfig loaded in onCreate. If it is null or getBaseUrl
                // throws, the exception is printed and baseUrl stays as set above.
                baseUrl = Singup.this.serverConfig.getBaseUrl();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            this.request = (new Request.Builder()).url(baseUrl + "Home").method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0])).post(body).cacheControl(CacheControl.FORCE_NETWORK).build();
        }
    }

    /**
     * Captures the form on the UI thread in onPreExecute, posts it in doInBackground, and reads
     * the JSON reply in onPostExecute. Its codes differ from the fetch tasks: "#4" is a non-2xx
     * response, "#3" a non-OK reason phrase, and "#2" an exception.
     */
    @SuppressLint({"StaticFieldLeak"})
    public class SubmitSignupTask
            extends AsyncTask<Integer, Void, String> {
        // Read from the area_id preference, which defaults to "0".
        public String areaId;

        public AlertDialog progressDialog;

        public OkHttpClient client;

        public Request request;

        // Created in doInBackground and used again in onPostExecute to encrypt. If construction
        // failed it stays null, and both encrypt calls fall into their catch blocks.
        public ServerConfig serverConfig;

        public String family;

        public String email;

        public String name;

        public String password;

        public String telephone;
        public String mobile;

        public String address;

        public SubmitSignupTask() {
            this.serverConfig = null;
        }

        @Override
        public String doInBackground(Integer... params) {
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("name", this.name)
                    .addFormDataPart("family", this.family)
                    .addFormDataPart("email", this.email)
                    .addFormDataPart("tel", this.telephone)
                    .addFormDataPart("mobile", this.mobile)
                    .addFormDataPart("address", this.address)
                    .addFormDataPart("city", "" + Singup.this.cityId)
                    .addFormDataPart("password", this.password)
                    .addFormDataPart("id_location", this.areaId)
                    .build();
            this.client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
             String baseUrl = "";
            try {
                this.serverConfig = new ServerConfig();
                serverConfig.load();
                baseUrl = serverConfig.getBaseUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String result;
            try {
                // The request is built inside the try, so a failure while building it also yields
                // "#2".
                request = new Request.Builder()
                        .url(baseUrl + "SignUp")
                        .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0]))
                        .post(body)
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build();
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    result = "#4";
                } else if (response.message().equalsIgnoreCase("OK")) {
                    result = response.body().string();
                } else {
                    response.close();
                    result = "#3";
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                result = "#2";
            }

            return result;
        }

        // Any result other than the four codes is treated as the server's JSON body.
        @Override
        public void onPostExecute(String result) {
            if (result.equals("#1") || result.equals("#2") || result.equals("#3") || result.equals("#4")) {
                progressDialog.dismiss();
                Snackbar.make(Singup.this.findViewById(android.R.id.content), Singup.this.getString(R.string.err_lost), Snackbar.LENGTH_LONG).show();
                return;
            }
            progressDialog.dismiss();
            String status = "";
            String userIdValue = "";
            JSONObject statusObject = null;
            try {
                // The status string sits inside an object with the same key, for example
                // {"StatusRegister":{"StatusRegister":"saved","UserId":12}}. If parsing fails,
                // status stays "" and the generic error toast is shown with nothing appended.
                statusObject = new JSONObject(result).getJSONObject("StatusRegister");
                status = statusObject.getString("StatusRegister");
            } catch (JSONException ignored) {
            }
            // Server statuses map to messages: ReRegister means the email is taken, ReMobile means
            // the mobile number is taken, and saved means success. Anything else is shown after an
            // error prefix.
            if (status.equals("ReRegister")) {
                Toast.makeText(Singup.this, getString(R.string.reEmail), Toast.LENGTH_SHORT).show();
            } else if (status.equals("ReMobile")) {
                Toast.makeText(Singup.this, getString(R.string.reMobile), Toast.LENGTH_SHORT).show();
            } else if (status.equals("saved")) {
                // The mobile number is stored as the username.
                SharedPreferences.Editor editor = Singup.this.userPreferences.edit();
                editor.putString("username", this.mobile);
                String encodedPassword;
                try {
                    encodedPassword = this.serverConfig.encrypt(this.password);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    encodedPassword = "";
                }
                // statusObject is non-null here: status can only be saved after that object was
                // parsed. The encrypted UserId goes under the timer key and stays empty if
                // encryption fails.
                try {
                    userIdValue = this.serverConfig.encrypt("" + statusObject
                            .getInt("UserId"));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                editor.putString("password", encodedPassword);
                editor.putString("timer", userIdValue);
                editor.apply();
                Toast.makeText(Singup.this, getString(R.string.signup_success), Toast.LENGTH_SHORT).show();
                // Closes any open login screens, so finishing this one does not return the user to
                // them.
                if (Login.currentActivity != null) {
                    Login.currentActivity.finish();
                }
                if (LoginOrSingUp.activity != null) {
                    LoginOrSingUp.activity.finish();
                }
                if (!isFinishing())
                    finish();
            } else {
                Toast.makeText(Singup.this, "خطا! " + status,
                        Toast.LENGTH_SHORT).show();
            }
        }

        // Reads the views here because onPreExecute runs on the UI thread, while doInBackground
        // must not touch views.
        @Override
        public void onPreExecute() {
            this.progressDialog = new SpotsDialog(Singup.this, R.style.Custom);
            this.progressDialog.show();
            this.name = Singup.this.nameField.getText().toString();
            this.family = Singup.this.familyField.getText().toString();
            this.email = Singup.this.emailField.getText().toString();
            this.password = Singup.this.passwordField.getText().toString();
            String phone = "";
            if (Singup.this.phoneField != null)
                phone = Singup.this.phoneField.getText().toString();
            this.telephone = phone;
            this.mobile = Singup.this.mobileField.getText().toString();
            this.address = Singup.this.addressField.getText().toString();
            this.areaId = Singup.this.settingPreferences.getString("area_id", "0");
            // Writes the activity-level cityId, which doInBackground reads for the city form
            // field. It defaults to "0".
            Singup.this.cityId = Singup.this.settingPreferences.getString("city_id", "0");
        }
    }

    /**
     * Seeds SplashScreen.cities from CartDatabase on a worker thread. An empty table is fetched by
     * onCreate's FetchCitiesTask.
     */
    @SuppressLint({"StaticFieldLeak"})
    public class CheckCitiesTask
            extends AsyncTask<String, Void, String> {
        // Shown in onPreExecute and dismissed in onPostExecute.
        public AlertDialog progressDialog;

        public CheckCitiesTask() {
        }

        @Override
        public String doInBackground(String... params) {
            SplashScreen.cities = (new CartDatabase(Singup.this)).getAreas();
            // Gives "#0" when at least one city was loaded and "#1" otherwise. onPostExecute only
            // dismisses the dialog, whichever code arrives.
            return !SplashScreen.cities.isEmpty() && SplashScreen.cities.size() > 0 ? "#0" : "#1";
        }

        @Override
        public void onPostExecute(String result) {
            this.progressDialog.dismiss();
        }

        @Override
        public void onPreExecute() {
            // Until the worker thread replaces it, SplashScreen.cities is an empty list.
            SplashScreen.cities = new ArrayList<>();
            this.progressDialog = new SpotsDialog(Singup.this, R.style.Custom);
            this.progressDialog.show();
        }
    }
}
