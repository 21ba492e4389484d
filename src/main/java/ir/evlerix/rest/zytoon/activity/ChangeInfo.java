/*
 * Shows and edits the signed-in user's profile and delivery addresses. On creation
 * LoadUserInfoTask posts the stored credentials to the server and fills the form and the address
 * lists. If no cities are cached locally, it first runs ReloadCitiesTask and then loads the
 * profile again. Address edits made in showAddressDialog stay in memory: savedAddresses holds
 * server copies not yet changed, editedAddresses holds changed and new ones, and allAddresses
 * joins the two for the picker. SaveUserInfoTask sends the form fields and editedAddresses as
 * JSON, while the city and area pickers read the shared SplashScreen.cities list, refilled from
 * CartDatabase or, through LoadCitiesTask, from the server.
 */
package ir.evlerix.rest.zytoon.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.TintContextWrapper;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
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
import java.util.regex.Matcher;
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

import unnamed.Address;
import android.support.v7.app.ActionBar;
import unnamed.AddressPickerDialog;
import com.google.gson.Gson;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.CartDatabase;
import unnamed.CityModel;
import unnamed.DialogHandle;
import io.github.inflationx.viewpump.ViewPump;
import unnamed.ItemSelectListener;
import unnamed.LocationModel;
import unnamed.RestaurantModel;
import unnamed.ServerConfig;

/**
 * Network work runs in inner AsyncTask subclasses. Their onPreExecute and onPostExecute touch this
 * activity's views and fields on the main thread, while doInBackground builds and sends the
 * request.
 */
public class ChangeInfo
        extends BaseActivity {
    /**
     * Addresses changed or added in this session, matched by id; this is the list serialized as
     * All_Address when saving. New entries carry the negative ids handed out through
     * newAddressCount.
     */
    public ArrayList<Address> editedAddresses;
    /**
     * Server addresses from the last profile load that have not been edited. An address moves out
     * of here into editedAddresses the first time it is saved from the dialog.
     */
    public ArrayList<Address> savedAddresses = new ArrayList<>();
    /**
     * The "setting" preferences hold the encrypted password, the encrypted user id under "timer"
     * and the username; logout blanks all three.
     */
    public SharedPreferences settingsPrefs;
    public MaterialEditText nameInput;
    public MaterialEditText familyInput;
    public MaterialEditText emailInput;
    public MaterialEditText mobileInput;
    public LinearLayout changePassLayout;
    public LinearLayout addAddressLayout;
    public Button saveButton;
    public RelativeLayout addressLayout;
    public TextView selectedAddressView;
    /**
     * Decremented before each new address is stored, so the first new address gets "-1", the
     * second "-2", and so on; later saves of the same new address find it again by that id.
     */
    public int newAddressCount = 0;
    /**
     * Loaded again each time showAddressDialog opens, and by ReloadCitiesTask. It decrypts the
     * stored user id for a saved address and supplies the base URL to LoadCitiesTask.
     */
    public ServerConfig crypto = null;
    /**
     * Picker source for the selected-address row, rebuilt as savedAddresses followed by
     * editedAddresses after every dialog save.
     */
    public ArrayList<Address> allAddresses;
    /**
     * Opens the same "setting" file as settingsPrefs, so the city_id and area_id picks sit next to
     * the login values.
     */
    public SharedPreferences locationPrefs;
    /**
     * These four views belong to whichever address dialog was opened last; setupLocationPickers
     * and the save checks reach them through these fields.
     */
    public RelativeLayout cityLayout;
    public RelativeLayout areaLayout;
    public TextView cityText;
    public TextView areaText;
    /**
     * Picker results: [0] is the city id and [1] is the area id. An empty string means nothing has
     * been picked in the open address dialog, and saving then falls back to the ids of the address
     * being edited. Each dialog starts with no picks, or with the city of the address it edits.
     */
    public String[] selectedIds = {"", ""};

    @Override
    public void attachBaseContext(Context newBase) {
        // Hands super a TintContextWrapper around the incoming context instead of the context
        // itself.
        super.attachBaseContext(TintContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs ViewPump with a Calligraphy interceptor before setContentView, so views
        // inflated from the layout get the default font applied during inflation.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Shabnam.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());

        allAddresses = new ArrayList<>();
        setContentView(R.layout.toolbar_content);

        // Starts empty for each activity instance, so every visit to this screen begins with no
        // pending address changes.
        editedAddresses = new ArrayList<>();
        settingsPrefs = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
        locationPrefs = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);

        // setNavigationBarColor exists only from Lollipop, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.back_item));
        }

        // Replaces the stock title with the edittitle layout; the title, cart and logout views
        // looked up below live in that custom view.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(R.layout.edittitle);
        int actionBarColor = getResources().getColor(R.color.history_text_color);
        ab.setBackgroundDrawable(new ColorDrawable(actionBarColor));
        TextView titleTV = (TextView) findViewById(R.id.title);
        ImageView cart = (ImageView) findViewById(R.id.cart);

        ImageView logutText = (ImageView) findViewById(R.id.logout);

        // Logging out blanks the stored credentials, sets the user id slot back to "0" and closes
        // the screen. The same reset runs when the server answers ErrorLogin.
        logutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = settingsPrefs.edit();
                editor.putString("username", "");
                editor.putString("password", "");
                editor.putString("timer", "0");
                editor.apply();
                if (!isFinishing())
                    finish();
            }
        });
        // The cart icon in this title bar acts as a back button.
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleTV.setText(getString(R.string.change_info));
        // Started before the form views are looked up. execute runs onPreExecute at once, but
        // onPostExecute is posted to the main thread, so it runs only after onCreate returns, when
        // the fields below are set.
        new ChangeInfo.LoadUserInfoTask().execute(new String[0]);
        settingsPrefs = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
        nameInput = (MaterialEditText) findViewById(R.id.nameInput);
        familyInput = (MaterialEditText) findViewById(R.id.familyInput);
        emailInput = (MaterialEditText) findViewById(R.id.emailInput);
        mobileInput = (MaterialEditText) findViewById(R.id.mobileInput);
        saveButton = (Button) findViewById(R.id.saveBtn);
        addAddressLayout = (LinearLayout) findViewById(R.id.addAddressLayout);
        changePassLayout = (LinearLayout) findViewById(R.id.resetPaswordLayout);
        addressLayout = (RelativeLayout) findViewById(R.id.addressLayout);
        selectedAddressView = (TextView) findViewById(R.id.selectedAddress);
        mobileInput.setHelperText(getString(R.string.mobile_helper)+" "+getString(R.string.mobile_example));

        nameInput.setGravity(Gravity.CENTER);
        familyInput.setGravity(Gravity.CENTER);
        emailInput.setGravity(Gravity.CENTER);
        mobileInput.setGravity(Gravity.CENTER);


        // Passing null opens the address dialog in add mode.
        addAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddressDialog(ChangeInfo.this, null);
            }
        });

        changePassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChangeInfo.this, ChangePass.class));
            }
        });
        // Runs every check before deciding, so all invalid fields are marked at once rather than
        // stopping at the first.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean allRight = true;
                // Email is optional: it is checked only when something was typed.
                if (emailInput.getText().toString().length() > 0 && !ChangeInfo.this.isValidEmail(emailInput.getText().toString())) {
                    allRight = false;
                    emailInput.setError(getString(R.string.invalid_email));
                }
                // Mobile must match isValidMobile and be exactly 11 characters, so "01234567890"
                // passes while "0123456789" (10 characters) is rejected.
                if (!ChangeInfo.this.isValidMobile(mobileInput.getText().toString()) || mobileInput.getText().toString().length() != 11) {
                    allRight = false;
                    mobileInput.setError(getString(R.string.mobileNum_invalid));
                }
                // An empty name marks the form invalid and the field as required.
                if (nameInput.getText().toString().length() == 0 && !nameInput.getText().toString().equals(" ") && !nameInput.getText().toString().equals("  ") && !nameInput.getText().toString().equals("  ") && !nameInput.getText().toString().equals("   ")) {
                    allRight = false;
                    nameInput.setError(getString(R.string.require));
                }
                // Same rule for the family name.
                if (familyInput.getText().toString().length() == 0 && !familyInput.getText().toString().equals(" ") && !familyInput.getText().toString().equals("  ") && !familyInput.getText().toString().equals("  ") && !familyInput.getText().toString().equals("   ")) {
                    allRight = false;
                    familyInput.setError(getString(R.string.require));
                }
                if (allRight) {
                    new SaveUserInfoTask().execute(new String[0]);
                }
            }
        });
        // Choosing a saved or edited address shows its title in the row and reopens it in the
        // address dialog in edit mode; the handle then closes the picker.
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog addressDialog = new AddressPickerDialog<Address>(ChangeInfo.this,
                        getString(R.string.choose), getString(R.string.chooseAddress),
                        null, allAddresses, new ItemSelectListener<Address>() {
                    @Override
                    public void onItemSelected(DialogHandle handle, Address item, int position) {
                        selectedAddressView.setText(item.getTitle());
                        showAddressDialog(ChangeInfo.this, item);
                        handle.dismiss();
                    }
                });
                addressDialog.show();
            }
        });
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Refills the static restaurant list and selection on MainActivity from the bundle written
        // by onSaveInstanceState. Each key is applied only when present, so a missing entry leaves
        // the static as it is.
        if (savedInstanceState.getSerializable("allRestaurantModelMin") != null)
            MainActivity.restaurantList = (ArrayList<RestaurantModel>) savedInstanceState.getSerializable("allRestaurantModelMin");
        if (savedInstanceState.getSerializable("allRestaurantModelMinU") != null)
            MainActivity.selectedRestaurant = (RestaurantModel) savedInstanceState.getSerializable("allRestaurantModelMinU");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-null statics are written, matching the null checks in onRestoreInstanceState.
        if (MainActivity.restaurantList != null)
            outState.putSerializable("allRestaurantModelMin", MainActivity.restaurantList);
        if (MainActivity.selectedRestaurant != null)
            outState.putSerializable("allRestaurantModelMinU", MainActivity.selectedRestaurant);
    }

    /**
     * Not cancelable, so the user must either retry the city download or leave. Retry re-checks
     * connectivity and, while it is still missing, shows this dialog again instead of starting the
     * request.
     */
    public void showRetryDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.err_lost))
                .setCancelable(false)
                .setMessage(context.getResources().getString(R.string.dialog_no_internet_message))
                .setPositiveButton(context.getString(R.string.dialog_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (AppUtils.isNetworkAvailable(context))
                            new ChangeInfo.LoadCitiesTask().execute(new String[0]);
                        else {
                            showRetryDialog(context);
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.calendar_episode_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the whole activity, not only the dialog.
                        finish();
                    }
                })
                .show();
    }

    /**
     * Must run after showAddressDialog has assigned cityLayout and areaLayout, because it binds
     * listeners to those fields. It also runs after LoadCitiesTask succeeds, which reloads the
     * list from the database and rebinds the current dialog's rows.
     */
    public void setupLocationPickers() {
        // Reloads the shared list from the local database on each call, replacing whatever a task
        // left in it.
        SplashScreen.cities = new CartDatabase(this).getAreas();
        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog cityDialog = new AddressPickerDialog<CityModel>(ChangeInfo.this,
                        getString(R.string.choose), getString(R.string.chooseCity),
                        null, SplashScreen.cities, new ItemSelectListener<CityModel>() {
                    @Override
                    public void onItemSelected(DialogHandle handle, CityModel item, int position) {
                        // Choosing a city stores its id, resets the stored area to "0" and returns
                        // the area row to its hint text and color, so an area of the previous city
                        // cannot stay shown.
                        cityText.setText(item.getName());
                        SharedPreferences.Editor nameEditor = locationPrefs.edit();
                        nameEditor.putString("city_id", item.getId());
                        nameEditor.putString("area_id", "0");
                        areaText.setText(getString(R.string.choose_area));
                        areaText.setTextColor(getResources().getColor(R.color.hint_color));
                        selectedIds[0] = item.getId();
                        // commit writes synchronously, so the new city_id is stored before the
                        // picker closes.
                        nameEditor.commit();
                        handle.dismiss();

                    }
                });
                // With no cached cities the picker is not shown. LoadCitiesTask downloads them
                // instead and, on success, rebinds these listeners through setupLocationPickers.
                if (!(SplashScreen.cities == null || SplashScreen.cities.size() <= 0)) {
                    cityDialog.show();
                } else {
                    new ChangeInfo.LoadCitiesTask().execute(new String[0]);
                }

            }
        });
        areaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's own city comes first; a city_id of "0" (the default) means no city
                // has been chosen.
                final String cityId = !selectedIds[0].equals("") ? selectedIds[0] : locationPrefs.getString("city_id", "0");
                if (!cityId.equals("0")) {
                    // Linear scan for the city's index. If ids repeat, the last match wins; -1
                    // means the id is not in the list, and then nothing is shown.
                    int cityIndex = -1;
                    for (int i = 0; i < SplashScreen.cities.size(); i++) {
                        if (SplashScreen.cities.get(i).getId().equals(cityId)) {
                            cityIndex = i;
                        }
                    }
                    if (cityIndex != -1) {
                        final ArrayList<LocationModel> areas = SplashScreen.cities.get(cityIndex).getLocations();
                        // Drops a leading entry carrying that fixed name before listing areas. The
                        // list is the one held in SplashScreen.cities, so the entry stays removed
                        // for later clicks until the list is reloaded.
                        if (!areas.isEmpty() && areas.get(0).getName().equals("همه")) {
                            areas.remove(0);
                        }
                        Dialog areaDialog = new AddressPickerDialog<LocationModel>(ChangeInfo.this,
                                getString(R.string.choose), getString(R.string.chooseArea),
                                null, areas, new ItemSelectListener<LocationModel>() {
                            @Override
                            public void onItemSelected(DialogHandle handle, LocationModel item, int position) {
                                // Picking an area stores its id in preferences and in
                                // selectedIds[1], which is the value a saved address uses.
                                areaText.setText(item.getName());
                                areaText.setTextColor(getResources().getColor(R.color.white));
                                SharedPreferences.Editor nameEditor = locationPrefs.edit();
                                nameEditor.putString("area_id", item.getId());
                                try {
                                    selectedIds[1] = item.getId();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                nameEditor.commit();
                                handle.dismiss();
                            }
                        });
                        // The area dialog opens only when the city has areas and the city row no
                        // longer shows the choose_city text; an empty area list shows nothing at
                        // all.
                        if (!(SplashScreen.cities == null || SplashScreen.cities.size() <= 0)) {
                            if (areas.size() > 0) {
                                if (!cityText.getText().toString().equals(getResources().getString(R.string.choose_city))) {
                                    areaDialog.show();
                                } else {
                                    Snackbar.make(v, getString(R.string.pls_choose_city), Snackbar.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                } else {
                    Snackbar.make(v, getString(R.string.pls_choose_city), Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Returns false for null; otherwise the whole text must match Android's
     * Patterns.EMAIL_ADDRESS.
     */
    public boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public boolean isValidMobile(String mobile) {
        Pattern pattern;
        Matcher matcher;
        // Matched against the whole string: "0", then one digit, then one or more digits.
        // Length is checked by the callers.
        String PHONE_PATTERN = "^[0][0-9][0-9]+";
        pattern = Pattern.compile(PHONE_PATTERN);
        matcher = pattern.matcher(mobile);
        // matches() needs the whole string to fit, so "05" fails because the pattern needs at
        // least three digits, and "0123a" fails on the letter.
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Handles the result of LoadUserInfoTask. "#1" means no cities were cached, and a reload is
     * started, which loads the profile again when it succeeds; "#2" to "#4" are request failures.
     * The ErrorLogin body logs the user out. Anything else is parsed as the profile JSON.
     */
    public final void applyUserInfoResponse(AlertDialog progressDialog, String result) {
        // The progress dialog from LoadUserInfoTask is closed first, whatever the outcome.
        progressDialog.dismiss();
        if (result.equals("#1")) {
            // On success the reload task starts LoadUserInfoTask again, which then finds cities in
            // the database.
            new ReloadCitiesTask().execute(new String[0]);
        } else if (result.equals("#4") || result.equals("#3") || result.equals("#2")) {
            Snackbar.make(findViewById(android.R.id.content),
                    getString(R.string.err_lost), Snackbar.LENGTH_LONG).show();
        } else if (result.equals("{\"status\":\"ErrorLogin\"}")) {
            Snackbar.make(findViewById(android.R.id.content),
                    getString(R.string.invalid_password), Snackbar.LENGTH_LONG).show();
            SharedPreferences.Editor nameEditor = settingsPrefs.edit();
            nameEditor.putString("username", "");
            nameEditor.putString("password", "");
            nameEditor.putString("timer", "0");
            nameEditor.apply();
            if (!isFinishing())
                finish();
        } else {
            try {
                // Expected shape: a UserInfo object holding a UserInfo array, whose first element
                // has name, family, mobile and email, and a Contact array of addresses. A missing
                // key or an empty array throws JSONException, which shows the server error.
                JSONObject jsonObject = new JSONObject(result).getJSONObject("UserInfo");
                JSONArray jsonArray = jsonObject.getJSONArray("UserInfo");
                JSONArray jAddresses = jsonObject.getJSONArray("Contact");
                JSONObject userInfo = jsonArray.getJSONObject(0);          // user
                nameInput.setText(userInfo.getString("name"));
                familyInput.setText(userInfo.getString("family"));
                mobileInput.setText(userInfo.getString("mobile"));
                emailInput.setText(userInfo.getString("email"));
                // savedAddresses is replaced by the server list, while editedAddresses is left as
                // it is.
                savedAddresses = new ArrayList<>();
                for (int i = 0; i < jAddresses.length(); i++) {
                    Address addr = new Address();
                    JSONObject jAddress = jAddresses.getJSONObject(i);
                    // The id arrives as an integer and is stored as its decimal string, which is
                    // how the dialog later matches edits to saved entries.
                    addr.setId("" + jAddress.getInt("id"));
                    addr.setUserId(jAddress.getString("id_user"));
                    addr.setCityId(jAddress.getString("id_city"));
                    for (int ii = 0; ii < SplashScreen.cities.size(); ii++) {
                        if (SplashScreen.cities.get(ii).getId().equals(jAddress.getString("id_city"))) {
                            SplashScreen.cities.get(ii).getName();
                        }
                    }
                    addr.setTel(jAddress.getString("tel"));
                    addr.setAddress(jAddress.getString("address"));
                    addr.setLocationId(jAddress.getString("id_location"));
                    savedAddresses.add(addr);
                }
                // Appended to allAddresses so the address picker can list them.
                allAddresses.addAll(savedAddresses);
            } catch (JSONException e) {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.serverError), Snackbar.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Builds a fresh dialog on each call and points the shared view fields at its rows, so only
     * the last opened dialog is wired to the pickers. With an address it edits that entry, and
     * with null it adds a new one; either way the result lands in editedAddresses and
     * allAddresses, not on the server.
     */
    public void showAddressDialog(Context context, final Address address) {
        final Dialog addressDialog = new Dialog(context);
        addressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addressDialog.setCancelable(true);
        addressDialog.setContentView(R.layout.add_address_dialog);
        // Picks start empty for each dialog, so choices from an earlier dialog do not carry into
        // this one.
        selectedIds = new String[]{"", ""};
        try {
            crypto = new ServerConfig();
            crypto.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Button saveAddr = (Button) addressDialog.findViewById(R.id.saveAddress);
        cityText = (TextView) addressDialog.findViewById(R.id.cityText);
        areaText = (TextView) addressDialog.findViewById(R.id.areaText);
        TextView dialogTitle = (TextView) addressDialog.findViewById(R.id.dialog_title);
        cityLayout = (RelativeLayout) addressDialog.findViewById(R.id.cityLayout);
        areaLayout = (RelativeLayout) addressDialog.findViewById(R.id.areaLayout);
        final MaterialEditText addressInput = (MaterialEditText) addressDialog.findViewById(R.id.addressInput);
        final MaterialEditText phoneInput = (MaterialEditText) addressDialog.findViewById(R.id.phoneInput);
        if (address != null) {
            dialogTitle.setText(getString(R.string.editAddress));
            saveAddr.setText(getString(R.string.change_info));
            // Fills the city name by id, and the area name by searching every city's locations for
            // the address's location id.
            for (int i = 0; i < SplashScreen.cities.size(); i++) {
                if (SplashScreen.cities.get(i).getId().equals(address.getCityId())) {
                    cityText.setText(SplashScreen.cities.get(i).getName());
                }
                for (int ii = 0; ii < SplashScreen.cities.get(i).getLocations().size(); ii++) {
                    if (SplashScreen.cities.get(i).getLocations().get(ii).getId().equals(address.getLocationId())) {
                        areaText.setText(SplashScreen.cities.get(i).getLocations().get(ii).getName());
                    }
                }
            }
            addressInput.setText(address.getAddress());
            phoneInput.setText(address.getTel());
            // Seeding the city pick lets the area picker list this address's city even when
            // city_id in preferences holds another one.
            selectedIds[0] = address.getCityId();
        } else {
            dialogTitle.setText(getString(R.string.add_address));
            saveAddr.setText(getString(R.string.add_cart));
        }
        // Bound only after the city and area rows above are assigned.
        setupLocationPickers();

        saveAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean allRight = true;
                // Validation needs at least 20 characters of address, an 11-character phone
                // passing isValidMobile, and city and area rows that no longer show their
                // placeholder strings.
                if (addressInput.getText().toString().length() < 20) {
                    allRight = false;
                    addressInput.setError(getString(R.string.shorAddress));
                }
                if (!ChangeInfo.this.isValidMobile(phoneInput.getText().toString()) || phoneInput.getText().toString().length() != 11) {
                    allRight = false;
                    phoneInput.setError(getString(R.string.mobileNum_invalid));
                }
                if (ChangeInfo.this.cityText.getText().toString().equals(getString(R.string.choose_city))) {
                    allRight = false;
                    cityText.setError(getString(R.string.pls_choose_city));
                }
                if (ChangeInfo.this.areaText.getText().toString().equals(getString(R.string.choose_area))) {
                    allRight = false;
                    areaText.setError(getString(R.string.pls_choose_area));
                }
                if (allRight) {
                    // The user id comes from decrypting the "timer" preference; if decryption
                    // throws, the empty string is kept.
                    String userId = "";
                    try {
                        userId = crypto.decrypt(ChangeInfo.this.settingsPrefs.getString("timer", ""));
                    } catch (Exception e) {
                    }
                    Address addr = new Address();
                    addr.setUserId(userId);
                    String addrId = "";
                    // Edits keep the server id, while new addresses take the next negative id.
                    if (address != null) {
                        addrId = address.getId();
                    } else {
                        newAddressCount--;
                        addrId = "" + newAddressCount;
                    }
                    addr.setId(addrId);
                    // Empty picks fall back to the edited address's own ids, so changing only the
                    // text keeps its city and area.
                    addr.setCityId(!selectedIds[0].equals("") ? selectedIds[0] : address.getCityId());
                    addr.setLocationId(!selectedIds[1].equals("") ? selectedIds[1] : address.getLocationId());
                    addr.setTel(phoneInput.getText().toString());
                    addr.setAddress(addressInput.getText().toString());
                    int savedEdit = -1;
                    int oldEdit = -1;
                    // Finds where this id already lives. Example: with saved ids 5 and 7, editing
                    // 7 the first time finds it only in savedAddresses, so it moves to
                    // editedAddresses. Editing 7 again finds it in editedAddresses and replaces
                    // that copy. A new address "-1" is found nowhere and is simply added, and
                    // allAddresses then reads 5, 7, -1.
                    for (int i = 0; i < editedAddresses.size(); i++) {
                        if (editedAddresses.get(i).getId().equals(addr.getId())) {
                            savedEdit = i;
                        }
                    }
                    for (int i = 0; i < savedAddresses.size(); i++) {
                        if (savedAddresses.get(i).getId().equals(addr.getId())) {
                            oldEdit = i;
                        }
                    }
                    // An id already in editedAddresses is replaced there and savedAddresses is
                    // left alone. Otherwise the server copy, if any, is removed, so the saved id
                    // ends up in editedAddresses alone.
                    if (savedEdit == -1) {
                        if (oldEdit != -1) {
                            savedAddresses.remove(oldEdit);
                        }
                    } else {
                        editedAddresses.remove(savedEdit);
                    }
                    editedAddresses.add(addr);
                    // Rebuilt from scratch, so the picker lists unedited server copies first and
                    // then the edited ones.
                    allAddresses.clear();
                    allAddresses.addAll(savedAddresses);
                    allAddresses.addAll(editedAddresses);
                    selectedAddressView.setText(addressInput.getText());
                    addressDialog.dismiss();
                }
            }
        });
        addressDialog.show();
    }

    /**
     * Result strings: "#1" when the local city table is empty (no request is made), "#4" for a
     * non-2xx status, "#3" when the status message is not OK, "#2" for any thrown exception, and
     * otherwise the response body.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadUserInfoTask
            extends AsyncTask<String, Void, String> {

        public OkHttpClient client;
        public ServerConfig crypto = null;
        public Response response;
        public AlertDialog progressDialog;
        public Request request;

        @Override
        public void onPreExecute() {
            // The shared city list is emptied at once on the main thread; doInBackground then
            // refills it from the database.
            SplashScreen.cities = new ArrayList<CityModel>();
            progressDialog = new SpotsDialog(ChangeInfo.this, R.style.TransparentSpinsDialog);
            progressDialog.show();
            try {
                crypto = new ServerConfig();
                crypto.load();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public String doInBackground(String... params) {
            String APIURL = "";
            String result = "";
            // Read from the database on the worker thread; the profile request goes out only when
            // at least one city is cached.
            SplashScreen.cities = new CartDatabase(ChangeInfo.this).getAreas();
            if (SplashScreen.cities.size() > 0) {
                String password = "";
                try {
                    // The password and user id are stored encrypted. A failed decryption leaves
                    // the empty string, and the request is still sent.
                    password = crypto.decrypt(ChangeInfo.this.settingsPrefs.getString("password", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String userId = "";
                try {
                    userId = crypto.decrypt(ChangeInfo.this.settingsPrefs.getString("timer", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MultipartBody multipartBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("Email", ChangeInfo.this.settingsPrefs.getString("username", ""))
                        .addFormDataPart("Password", password)
                        .addFormDataPart("Id_User", userId)
                        .build();
                // Connect and write time out after 10 seconds and reads after 30; a timeout throws
                // and becomes "#2".
                client = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
                try {
                    APIURL = crypto.getBaseUrl();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // method() sets an empty text body and the following post() replaces it with
                    // the multipart form, so the form is what is sent; FORCE_NETWORK skips any
                    // cached response.
                    request = new Request.Builder()
                            .url(APIURL + "GetInfoUser")
                            .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0]))
                            .post(multipartBody)
                            .cacheControl(CacheControl.FORCE_NETWORK)
                            .build();
                    response = client.newCall(request).execute();
                    if (!response.isSuccessful()) {
                        response.close();
                        result = "#4";
                        return result;
                    }
                    // A 2xx code is not enough: the status message must also read OK, ignoring
                    // case.
                    if (!response.message().equalsIgnoreCase("OK")) {
                        response.close();
                        result = "#3";
                        return result;
                    }
                    // body().string() reads the whole body and closes the response.
                    result = response.body().string();
                } catch (Exception e) {
                    result = "#2";
                    e.printStackTrace();
                }
            } else
                result = "#1";
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            // isAttachedToWindow exists only from KitKat. When the view is attached the result is
            // applied directly; otherwise the same call runs inside a try that drops any
            // exception, so a failure there does not propagate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && nameInput != null && nameInput.isAttachedToWindow()) {
                applyUserInfoResponse(progressDialog, result);
            } else {
                try {
                    applyUserInfoResponse(progressDialog, result);
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Returns the response body on success, "#1" when the status message is not OK, or "#2" when
     * anything throws, which includes a non-2xx status because that raises an IOException inside
     * the try.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveUserInfoTask
            extends AsyncTask<String, Void, String> {
        public String name;
        public String mobile;
        public String newEmail;
        public String family;
        public AlertDialog progressDialog;
        public OkHttpClient client;
        public ServerConfig crypto = null;
        public Request request;

        @Override
        public void onPreExecute() {
            progressDialog = new SpotsDialog(ChangeInfo.this, R.style.TransparentSpinsDialog);
            progressDialog.show();
            // Form values are copied here on the main thread, so doInBackground does not read the
            // views.
            name = nameInput.getText().toString();
            family = familyInput.getText().toString();
            mobile = mobileInput.getText().toString();
            newEmail = emailInput.getText().toString();
            try {
                crypto = new ServerConfig();
                crypto.load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String doInBackground(String... strings) {
            String password = "";
            try {
                password = crypto.decrypt(ChangeInfo.this.settingsPrefs.getString("password", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String userId = "";
            try {
                userId = crypto.decrypt(ChangeInfo.this.settingsPrefs.getString("timer", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Gson gson = new Gson();
            // Only editedAddresses is sent; addresses not edited in this session are left out of
            // All_Address.
            String parsedEditedAddresses = gson.toJson(editedAddresses);
            MultipartBody multipartBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("Email", ChangeInfo.this.settingsPrefs.getString("username", ""))
                    .addFormDataPart("Password", password)
                    .addFormDataPart("Id_User", userId)
                    .addFormDataPart("Name", name)
                    .addFormDataPart("Family", family)
                    .addFormDataPart("Mobile", mobile)
                    .addFormDataPart("New_Email", newEmail)
                    .addFormDataPart("All_Address", parsedEditedAddresses)
                    .build();
            // Same timeouts as the profile load; a timeout ends in "#2".
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            String APIURL = "";
            try {
                APIURL = crypto.getBaseUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                request = new Request.Builder()
                        .url(APIURL + "EditInfoUser")
                        .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0]))
                        .post(multipartBody)
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build();
                Response response = client.newCall(request).execute();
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
            // Any "#" code shows a generic error. Otherwise StatusRegister is read: ReRegister
            // flags the email, ReMobile flags the mobile and saved stores the new mobile as the
            // username. A body that is not JSON or lacks the key leaves status empty, and then
            // only the progress dialog closes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mobileInput != null && mobileInput.isAttachedToWindow()) {
                if (result.equals("#1") || result.equals("#2") || result.equals("#3") || result.equals("#4")) {
                    progressDialog.dismiss();
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.err_lost), Snackbar.LENGTH_LONG).show();
                } else {
                    progressDialog.dismiss();
                    String status = "";
                    try {
                        status = new JSONObject(result).getString("StatusRegister");
                    } catch (JSONException e) {
                    }

                    if (status.equals("ReRegister")) {
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.reEmail), Snackbar.LENGTH_LONG).show();
                        emailInput.setError(getString(R.string.reEmail));
                    } else if (status.equals("ReMobile")) {
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.reMobile), Snackbar.LENGTH_LONG).show();
                        mobileInput.setError(getString(R.string.reMobile));
                    } else if (status.equals("saved")) {
                        SharedPreferences.Editor nameEditor = settingsPrefs.edit();
                        // The mobile becomes the stored login name, so the next profile load sends
                        // it in the Email field.
                        nameEditor.putString("username", mobile);
                        nameEditor.apply();
                        Toast.makeText(ChangeInfo.this, getString(R.string.ItemAddedToCart), Toast.LENGTH_SHORT).show();
                    } else {
                        return;
                    }
                    return;
                }
            } else {
                // Same handling as above, wrapped so that any exception on a detached or
                // pre-KitKat screen is dropped.
                try {
                    if (result.equals("#1") || result.equals("#2") || result.equals("#3") || result.equals("#4")) {
                        progressDialog.dismiss();
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.err_lost), Snackbar.LENGTH_LONG).show();
                    } else {
                        progressDialog.dismiss();
                        String status = "";
                        try {
                            status = new JSONObject(result).getString("StatusRegister");
                        } catch (JSONException e) {
                        }

                        if (status.equals("ReRegister")) {
                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.reEmail), Snackbar.LENGTH_LONG).show();
                            emailInput.setError(getString(R.string.reEmail));
                        } else if (status.equals("ReMobile")) {
                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.reMobile), Snackbar.LENGTH_LONG).show();
                            mobileInput.setError(getString(R.string.reMobile));
                        } else if (status.equals("saved")) {
                            SharedPreferences.Editor nameEditor = settingsPrefs.edit();
                            nameEditor.putString("username", mobile);
                            nameEditor.apply();
                            Toast.makeText(ChangeInfo.this, getString(R.string.ItemAddedToCart), Toast.LENGTH_SHORT).show();
                        } else {
                            return;
                        }
                        return;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Downloads cities and their areas, caches them in CartDatabase and, on success, rebinds the
     * address dialog's pickers. It is started when the city picker finds no cities, or from the
     * retry dialog.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadCitiesTask
            extends AsyncTask<String, Void, String> {
        public OkHttpClient client;
        public Request request;
        public AlertDialog progressDialog;

        @Override
        public void onPreExecute() {
            SplashScreen.cities = new ArrayList<CityModel>();
            progressDialog = new SpotsDialog(ChangeInfo.this, R.style.TransparentSpinsDialog);
            progressDialog.show();
            // The request is built here on the main thread; the base URL comes from the activity's
            // crypto field, which showAddressDialog loads.
            RequestBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("Validate", "CitiesLocations")
                    .build();
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            String APIURL = "";
            try {
                APIURL = crypto.getBaseUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            request = new Request.Builder()
                    .url(APIURL + "Home")
                    .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0]))
                    .post(formBody)
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();
        }

        @Override
        public String doInBackground(String... strings) {
            String status = "";

            try {
                // Runs the call prepared in onPreExecute, so only the network round trip and the
                // parsing happen off the main thread.
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                if (response.message().equalsIgnoreCase("OK")) {
                    JSONObject jsonObject;
                    String jsonData = response.body().string();
                    try {
                        jsonObject = new JSONObject(jsonData);
                        JSONArray locationsArray = jsonObject.getJSONArray("Location");
                        JSONArray jsonArray = jsonObject.getJSONArray("City");
                        // Each city gets the areas whose id_city equals its id, found by scanning
                        // the whole Location array, so every location is read once per city.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CityModel city = new CityModel();
                            JSONObject jObject = jsonArray.getJSONObject(i);
                            String cityId = jObject.get("id").toString();
                            city.setId(cityId);
                            city.setName(jObject.get("name").toString());
                            ArrayList<LocationModel> locactions = new ArrayList<>();
                            for (int ii = 0; ii < locationsArray.length(); ii++) {

                                JSONObject lObject = locationsArray.getJSONObject(ii);
                                String locationCityId = lObject.get("id_city").toString();
                                if (cityId.equals(locationCityId)) {
                                    LocationModel location = new LocationModel();
                                    location.setId(lObject.get("id_location").toString());
                                    location.setName(lObject.get("name_location").toString());
                                    locactions.add(location);
                                }
                            }
                            city.setLocations(locactions);
                            SplashScreen.cities.add(city);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // "#0" means at least one city was parsed and the list was written to the
                    // database, and a JSON error before the first city gives "#1". Further down,
                    // "#2" is a status message other than OK and "#3" is any exception, including
                    // a non-2xx code.
                    if (SplashScreen.cities.size() != 0) {
                        status = "#0";
                        new CartDatabase(ChangeInfo.this).saveAreas(SplashScreen.cities);
                    } else status = "#1";
                } else {
                    response.close();
                    status = "#2";
                }
            } catch (Exception e) {
                e.printStackTrace();
                status = "#3";
            }

            return status;
        }

        @Override
        public void onPostExecute(String result) {
            // Any failure opens the retry dialog, which can start this task again.
            if (result.equals("#1") || result.equals("#2") || result.equals("#3") || result.equals("#4")) {
                progressDialog.dismiss();
                showRetryDialog(ChangeInfo.this);
            } else if (result.equals("#0")) {
                progressDialog.dismiss();
                // Rebinding follows the same attached-or-try pattern as the profile tasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && addressLayout != null && addressLayout.isAttachedToWindow()) {
                    setupLocationPickers();
                } else {
                    try {
                        setupLocationPickers();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Same download and caching as LoadCitiesTask, but run when the profile load found no cached
     * cities. It loads its own ServerConfig into the activity's crypto field and, on success,
     * restarts LoadUserInfoTask.
     */
    @SuppressLint("StaticFieldLeak")
    public class ReloadCitiesTask
            extends AsyncTask<String, Void, String> {

        public OkHttpClient client;
        public Request request;
        public AlertDialog progressDialog;

        @Override
        public void onPreExecute() {
            // Empties the shared list before the download, as the other loaders do.
            SplashScreen.cities = new ArrayList<CityModel>();
            progressDialog = new SpotsDialog(ChangeInfo.this, R.style.TransparentSpinsDialog);
            progressDialog.show();
            RequestBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("Validate", "CitiesLocations")
                    .build();
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            String APIURL = "";
            try {
                crypto = new ServerConfig();
                crypto.load();
                APIURL = crypto.getBaseUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            request = new Request.Builder()
                    .url(APIURL + "Home")
                    .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0]))
                    .post(formBody)
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();
        }

        @Override
        public String doInBackground(String... strings) {
            String status = "";

            try {
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code ".concat(response.toString()));
                }
                if (response.message().equalsIgnoreCase("OK")) {
                    JSONObject jsonObject;
                    String jsonData = response.body().string();
                    try {
                        jsonObject = new JSONObject(jsonData);
                        JSONArray locationsArray = jsonObject.getJSONArray("Location");
                        JSONArray jsonArray = jsonObject.getJSONArray("City");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CityModel city = new CityModel();
                            JSONObject jObject = jsonArray.getJSONObject(i);
                            String cityId = jObject.get("id").toString();
                            city.setId(cityId);
                            city.setName(jObject.get("name").toString());
                            ArrayList<LocationModel> locactions = new ArrayList<>();
                            for (int ii = 0; ii < locationsArray.length(); ii++) {

                                JSONObject lObject = locationsArray.getJSONObject(ii);
                                String locationCityId = lObject.get("id_city").toString();
                                if (cityId.equals(locationCityId)) {
                                    LocationModel location = new LocationModel();
                                    location.setId(lObject.get("id_location").toString());
                                    location.setName(lObject.get("name_location").toString());
                                    locactions.add(location);
                                }
                            }
                            city.setLocations(locactions);
                            SplashScreen.cities.add(city);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (SplashScreen.cities.size() != 0) {
                        status = "#0";
                        new CartDatabase(ChangeInfo.this).saveAreas(SplashScreen.cities);
                    } else status = "#1";
                } else {
                    response.close();
                    status = "#2";
                }
            } catch (Exception e) {
                e.printStackTrace();
                status = "#3";
            }

            return status;
        }

        @Override
        public void onPostExecute(String result) {
            // "#0" closes the progress dialog and loads the profile again; the refreshed list is
            // picked up the next time the pickers read the database.
            if (result.equals("#1") || result.equals("#2") || result.equals("#3") || result.equals("#4")) {
                progressDialog.dismiss();
                // Failure only shows a toast; the profile stays unloaded and no retry is offered.
                Toast.makeText(ChangeInfo.this, getString(R.string.err_lost), Toast.LENGTH_SHORT).show();
            } else if (result.equals("#0")) {
                progressDialog.dismiss();
                new LoadUserInfoTask().execute(new String[0]);
            }
        }
    }
}
