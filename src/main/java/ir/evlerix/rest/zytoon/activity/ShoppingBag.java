/*
 * Shows the shopping-cart screen: it loads cart rows from the local cart store, asks the server
 * for current prices and restaurant data, then fills the list and the total. onCreate chooses
 * ordered or selected buys by the "market" extra and starts PriceFetchTask through fetchPrices.
 * When the task returns "#0", showRestaurant builds the adapter, sums the total and sets minBuy
 * and selectedRestaurant. The checkout handler reads those fields, writes reservation choices to
 * PreferenceStore and opens Login or imi24Pay. Checkout can only pass after showRestaurant has
 * run.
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
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.TintContextWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import dmax.dialog.SpotsDialog;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import ir.evlerix.rest.zytoon.R;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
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

import android.support.v7.app.ActionBar;
import unnamed.SpacingItemDecoration;
import unnamed.PreferenceStore;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.CartAdapter2;
import unnamed.BuyRecord;
import io.github.inflationx.viewpump.ViewPump;
import unnamed.CartDatabase;
import unnamed.MenuGroup;
import unnamed.ServerConfig;
import unnamed.RestaurantModel;

public class ShoppingBag extends BaseActivity {

    /**
     * Holds the most recently created instance; onCreate sets it and nothing here clears it.
     */
    public static Activity currentActivity = null;

    public TimePicker startTimePicker, dialogTimePicker;

    public RadioButton timeRadio, noTimeRadio, typeRadio2, typeRadio1;
    public TextView totalText, timeText;
    public TextView titleText;
    public RecyclerView itemsList;
    /**
     * Cart store opened in onCreate; it supplies cartItems.
     */
    public CartDatabase cartRepo;
    /**
     * Filled in the background by PriceFetchTask. The task's constructor replaces it with an empty
     * model, so until the task ends it holds no server data.
     */
    public RestaurantModel restaurantInfo;
    /**
     * Cart rows from cartRepo, read once in onCreate; fetchPrices and showRestaurant both walk
     * this list.
     */
    public ArrayList<BuyRecord> cartItems;
    /**
     * Null until showRestaurant runs after a "#0" result; the checkout handler treats null as
     * closed.
     */
    public RestaurantModel selectedRestaurant;
    public Dialog timeDialog;
    /**
     * Stays -1 until showRestaurant copies the restaurant's minimum; while it is -1, checkout
     * always shows the minimum-buy message.
     */
    public int minBuy = -1;
    /**
     * Taken from the "market" extra and defaults to false; it selects which cart rows load and is
     * passed on to the adapter and to imi24Pay.
     */
    public Boolean marketMode = false;
    public LinearLayout containerLayout, timeLayout, timeDetailsLayout;
    /**
     * Private "setting" preferences; checkout reads the "timer" key from here to decide whether
     * the user must log in first.
     */
    public SharedPreferences prefs;


    /**
     * Wraps the base context with TintContextWrapper before the activity uses it, so
     * support-library tinting applies to views made from this context.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(TintContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPump works on layout inflation, so it must be set up before setContentView for the
        // default font to reach this screen's views.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Shabnam.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_shopping_bag);
        currentActivity = this;
        prefs = this.getApplicationContext()
                .getSharedPreferences("setting", MODE_PRIVATE);

        // setNavigationBarColor only exists from Lollipop on, so older devices keep their default
        // bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources()
                    .getColor(R.color.colorPrimaryDark2));
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Extras may be absent; marketMode then stays false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            marketMode = bundle.getBoolean("market", false);
        }
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setCustomView(R.layout.toolbar);
        int primary = getResources().getColor(R.color.colorPrimary);
        actionbar.setBackgroundDrawable(new ColorDrawable(primary));
        titleText = findViewById(R.id.title_text);
        ((ImageView) findViewById(R.id.back_image)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        itemsList = findViewById(R.id.itemsList);
        totalText = findViewById(R.id.total_text_bottom);
        LinearLayout checkoutButton = findViewById(R.id.checkout_layout);
        cartRepo = new CartDatabase(this);
        // With marketMode true, ordered buys are loaded; otherwise selected buys.
        cartItems = marketMode ? cartRepo.getOrderedBuys() : cartRepo.getSelectedBuys();
        // The price request only runs for a non-empty cart. For an empty cart, finish() does not
        // end onCreate, so the views and listeners below are still set up before the activity
        // closes.
        if (cartItems.size() > 0) {
            fetchPrices();
        } else {
            Toast.makeText(this, getString(R.string.cart_is_empty), Toast.LENGTH_SHORT).show();
            finish();
        }

        timeDetailsLayout = findViewById(R.id.layout8);
        timeLayout = findViewById(R.id.layout9);
        containerLayout = findViewById(R.id.layout31);
        timeRadio = findViewById(R.id.radio2);
        noTimeRadio = findViewById(R.id.radio3);
        typeRadio2 = findViewById(R.id.radio1);
        typeRadio1 = findViewById(R.id.radio0);
        // The inline picker is set to 24-hour view, the same as the dialog picker.
        startTimePicker = findViewById(R.id.simpleTimePicker2);
        startTimePicker.setIs24HourView(Boolean.TRUE);
        timeText = findViewById(R.id.text8);
        // Tapping the time row opens the picker dialog, which writes the chosen time into
        // timeText.
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog();
            }
        });
        // The two radios show or hide the time rows. Neither handler clears timeText, so a time
        // chosen earlier stays when the rows are hidden.
        timeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeRadio.isChecked()) {
                    timeLayout.setVisibility(View.VISIBLE);
                    timeDetailsLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        noTimeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noTimeRadio.isChecked()) {
                    timeLayout.setVisibility(View.GONE);
                    timeDetailsLayout.setVisibility(View.GONE);
                }
            }
        });
        // Checkout runs in order: store the reservation type and time, check the chosen time,
        // store the address, test opening hours at the current moment and the active flag, then
        // check login and the minimum buy. restaurantInfo and selectedRestaurant must already be
        // loaded.
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isOpen starts false and is set again below from the current time, so the
                // reservation-time result reaches the final test only through isValidTime.
                Boolean isOpen = Boolean.FALSE;
                Boolean isValidTime = Boolean.TRUE;

                // Type "0" means no reserved time; when a time is reserved, "1" or "2" is written
                // below, matching typeRadio1 or typeRadio2.
                if (noTimeRadio.isChecked()) {
                    PreferenceStore.putString(
                            getApplicationContext(),
                            "Type_Reserv",
                            "0");
                }
                if (timeRadio.isChecked()) {

                    // An empty timeText means the dialog was never confirmed; checkout is blocked
                    // through isValidTime.
                    if (timeText.getText().length() < 1) {
                        Toast.makeText(
                                getApplicationContext(),
                                "ساعت حضور را انتخاب نمایید.",
                                Toast.LENGTH_LONG)
                                .show();
                        isValidTime = Boolean.FALSE;
                    } else {
                        // Both shifts are checked against the chosen time, and either one is
                        // enough. Without a split shift both checks cover startAm to endPm.
                        isOpen = PreferenceStore.isTimeBetween(
                                new SimpleDateFormat("HH:mm",
                                        Locale.getDefault())
                                        .format(restaurantInfo.getStartAm()),
                                new SimpleDateFormat("HH:mm",
                                        Locale.getDefault())
                                        .format(restaurantInfo.getEndAm() != null ? restaurantInfo.getEndAm() : restaurantInfo.getEndPm()),
                                timeText.getText().toString());
                        Boolean isOpen2 = PreferenceStore.isTimeBetween(
                                new SimpleDateFormat("HH:mm",
                                        Locale.getDefault())
                                        .format(restaurantInfo.getStartPm() != null ? restaurantInfo.getStartPm() : restaurantInfo.getStartAm()),
                                new SimpleDateFormat("HH:mm",
                                        Locale.getDefault())
                                        .format(restaurantInfo.getEndPm()),
                                timeText.getText().toString());
                        // When the time is within hours, the type and time are stored. Outside
                        // hours, neither key is written and checkout is blocked.
                        if (isOpen || isOpen2) {
                            if (typeRadio1.isChecked()) {
                                PreferenceStore.putString(
                                        getApplicationContext(),
                                        "Type_Reserv",
                                        "1");
                            }
                            if (typeRadio2.isChecked()) {
                                PreferenceStore.putString(
                                        getApplicationContext(),
                                        "Type_Reserv",
                                        "2");
                            }
                            PreferenceStore.putString(
                                    getApplicationContext(),
                                    "Clock_Reserv",
                                    timeText.getText().toString());
                        } else {
                            Toast.makeText(
                                    getApplicationContext(),
                                    "خطا: خارج از ساعت کاری!",
                                    Toast.LENGTH_LONG)
                                    .show();
                            isValidTime = Boolean.FALSE;
                        }
                    }
                } else {
                    // Clears any earlier reserved time when the reserve-time radio is not checked.
                    PreferenceStore.putString(
                            getApplicationContext(),
                            "Clock_Reserv",
                            "");
                }
                // Saved on every tap, even when the later checks stop checkout.
                PreferenceStore.putString(
                        getApplicationContext(),
                        "RestaurantAddress",
                        restaurantInfo.getAddress());
                // selectedRestaurant's times are Dates on the day they were parsed, with hours and
                // minutes from the server, so before and after compare them with the current
                // moment.
                if (selectedRestaurant != null) {
                    Date cDate = new Date();
                    // If both split-shift bounds were sent, the restaurant counts as open inside
                    // either the AM or the PM window. Otherwise the day runs as one span from
                    // startAm to endPm.
                    if (selectedRestaurant.getEndAm() != null && selectedRestaurant.getStartPm() != null) {
                        isOpen = (selectedRestaurant.getStartAm().before(cDate) &&
                                selectedRestaurant.getEndAm()
                                        .after(cDate))
                                ||
                                (selectedRestaurant.getStartPm()
                                        .before(cDate) && selectedRestaurant.getEndPm()
                                        .after(cDate));
                    } else {
                        isOpen = selectedRestaurant.getStartAm().before(cDate) &&
                                selectedRestaurant.getEndPm()
                                        .after(cDate);
                    }
                } else {
                    isOpen = false;
                }
                // Closed now, or not loaded yet, shows the future-order message and stops
                // checkout.
                if (!isOpen) {
                    Snackbar.make(view,
                            getString(R.string.message2_future_order),
                            Snackbar.LENGTH_LONG).show();
                }

                // isOpen can only be true here when selectedRestaurant was non-null above, so
                // isActive is safe to call; an inactive restaurant shows its own message instead.
                if (isOpen && !selectedRestaurant.isActive()) {
                    isOpen = false;
                    Snackbar.make(view,
                            getString(R.string.restaurantClosedMessage),
                            Snackbar.LENGTH_LONG).show();
                }
                // Both the opening-hours test and the reservation-time test must pass before login
                // or payment.
                if (isOpen && isValidTime) {
                    // A "timer" value of "0", which is also the default when the key is missing,
                    // sends the user to Login instead of payment.
                    if (prefs.getString("timer", "0").equals("0")) {
                        Toast.makeText(
                                ShoppingBag.this,
                                ShoppingBag.this.getString(R.string.message2),
                                Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(
                                ShoppingBag.this, Login.class);
                        ShoppingBag.this.startActivity(intent);
                    } else {
                        // The total is read back from the label that showRestaurant set, with
                        // non-digits stripped; for example, "12,500" becomes 12500.
                        int totalAmount = Integer
                                .parseInt(
                                        AppUtils.stripNonDigits(
                                                totalText.getText()
                                                        .toString()));
                        // Example: with minBuy 20000, a total of 15000 shows the message and 25000
                        // goes on to payment. While minBuy is still -1, checkout is always
                        // blocked.
                        if (totalAmount < minBuy || minBuy == -1) {
                            Snackbar.make(view,
                                    getString(R.string.minBuyMessage)+" " + minBuy+" "+getString(R.string.toman_pay),
                                    Snackbar.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(
                                    ShoppingBag.this, imi24Pay.class);
                            intent.putExtra("sum_buy",
                                    totalText.getText()
                                            .toString());
                            // -1 with the full restaurant model under "allItem" tells the payment
                            // screen which order this is; the total goes across as the label text,
                            // not as a number.
                            intent.putExtra("pos_in_array", -1);
                            intent.putExtra("allItem", (Serializable) restaurantInfo);
                            intent.putExtra(
                                    "market", marketMode);
                            ShoppingBag.this.startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Puts MainActivity's static restaurant list and selected restaurant back from the bundle
     * written by onSaveInstanceState, so they survive the process being recreated. Missing keys
     * leave the statics as they are.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getSerializable("allRestaurantModelMin") != null)
            MainActivity.restaurantList = (ArrayList<RestaurantModel>) savedInstanceState.getSerializable("allRestaurantModelMin");
        if (savedInstanceState.getSerializable("allRestaurantModelMinU") != null)
            MainActivity.selectedRestaurant = (RestaurantModel) savedInstanceState.getSerializable("allRestaurantModelMinU");


    }

    /**
     * Saves MainActivity's static restaurant data under the keys that onRestoreInstanceState
     * reads; null values are skipped.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (MainActivity.restaurantList != null)
            outState.putSerializable("allRestaurantModelMin", MainActivity.restaurantList);
        if (MainActivity.selectedRestaurant != null)
            outState.putSerializable("allRestaurantModelMinU", MainActivity.selectedRestaurant);
    }

    /**
     * Static entry point that forwards to showRestaurant on the given instance; onPostExecute uses
     * it.
     */
    public static void showRestaurantOf(ShoppingBag shoppingBag, RestaurantModel restaurant) {
        shoppingBag.showRestaurant(restaurant);
    }

    /**
     * Builds a new dialog on each call and keeps it in timeDialog, so the listeners close the
     * dialog shown most recently.
     */
    public void showTimeDialog() {
        timeDialog = new Dialog(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        timeDialog.setContentView(R.layout.time_picker_dialog);

        // Not cancelable, so back or an outside tap will not close it; only the cancel and enter
        // texts do.
        timeDialog.setCancelable(false);

        timeDialog.getWindow()
                .setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        timeDialog.show();
        dialogTimePicker = timeDialog.findViewById(
                R.id.simpleTimePicker3);
        dialogTimePicker.setIs24HourView(Boolean.TRUE);
        TextView cancel = timeDialog.findViewById(R.id.text2);
        TextView enter = timeDialog.findViewById(R.id.text3);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog.dismiss();
            }
        });
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Hour and minute are joined with no padding; for example, 9 and 5 give "9:5".
                    // Checkout later passes this text to PreferenceStore.isTimeBetween.
                    timeText.setText(
                            dialogTimePicker.getCurrentHour() +
                                    ":" + dialogTimePicker.getCurrentMinute());
                    timeDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Joins the item ids of all cart rows with commas and starts the price request. Its result
     * comes back on the UI thread through onPostExecute.
     */
    public final void fetchPrices() {
        StringBuilder ids = new StringBuilder();
        // A comma goes after every id except the last; for example, ids 3, 7 and 12 give "3,7,12".
        for (int i = 0; i < cartItems.size(); i++) {
            ids.append(cartItems.get(i).getItemId());
            if (cartItems.size() - 1 > i)
                ids.append(",");
        }
        new PriceFetchTask(ids.toString()).execute();
    }

    /**
     * Must run on the UI thread after PriceFetchTask has filled restaurantInfo, because it uses
     * the restaurant's menu groups and sets the fields that checkout reads.
     */
    public final void showRestaurant(RestaurantModel restaurant) {
        titleText.setText(restaurant.getName());
        itemsList.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        itemsList.setHasFixedSize(true);
        itemsList.addItemDecoration(new SpacingItemDecoration(this));
        // The adapter gets totalText too, so it can change the total after this first sum is
        // shown.
        itemsList.setAdapter(
                new CartAdapter2(this, totalText,
                        restaurant.getMenuGroups(), cartItems, marketMode));
        // Sum the cart, applying an item's discount only while its discount period is running
        int total = 0;
        // Each cart row is matched first by group id and then by item id. A row that matches no
        // loaded item adds nothing to the total.
        for (int i = 0; i < cartItems.size(); i++) {
            for (int j = 0; j < restaurant.getMenuGroups().size(); j++) {
                if (restaurant.getMenuGroups()
                        .get(j)
                        .getId() ==
                        cartItems.get(i).getGroupId()) {
                    for (int k = 0; k < restaurant.getMenuGroups().get(j)
                            .getItems().size();
                            k++) {
                        if (cartItems.get(i).getItemId() == restaurant.getMenuGroups()
                                .get(j)
                                .getItems()
                                .get(k)
                                .getId()) {
                            // A discount percent of 0 means the item is charged at full price
                            // without reading any dates.
                            if (restaurant.getMenuGroups()
                                    .get(j)
                                    .getItems()
                                    .get(k)
                                    .getDiscountPercent() !=
                                    0) {
                                Date startDate, expireDate;
                                // startDate holds the value from getDiscountEndDate and expireDate
                                // the value from getDiscountStartDate, so the check below means
                                // "after the start date and before the end date".
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                try {
                                    startDate = sdf.parse(restaurant.getMenuGroups()
                                            .get(j)
                                            .getItems()
                                            .get(k)
                                            .getDiscountEndDate());
                                    expireDate = sdf.parse(restaurant.getMenuGroups()
                                            .get(j)
                                            .getItems()
                                            .get(k)
                                            .getDiscountStartDate());
                                } catch (ParseException e) {
                                    // A bad date makes both fallback Dates equal, and no moment
                                    // can be after and before the same Date, so the item falls
                                    // back to full price.
                                    startDate = new Date();
                                    startDate.setYear(2000);
                                    expireDate = new Date();
                                    expireDate.setYear(2000);
                                }
                                Date currentDate = new Date();
                                // Example: with a start of 2020-01-01 and an end of 2020-02-01, a
                                // current date of 2020-01-15 falls inside the window and the
                                // discount applies.
                                if (currentDate.after(expireDate) &&
                                        currentDate.before(startDate)) {
                                    // The discount is cut to a whole amount per unit. Example: a
                                    // price of 20000 at 15% gives 3000 off, and 2 units add (20000
                                    // - 3000) * 2 = 34000.
                                    int onSale = (int) (((float) restaurant.getMenuGroups()
                                            .get(j)
                                            .getItems()
                                            .get(k)
                                            .getPrice() *
                                            ((float) restaurant.getMenuGroups()
                                                    .get(j)
                                                    .getItems()
                                                    .get(k)
                                                    .getDiscountPercent() /
                                                    100f)));
                                    total += (restaurant.getMenuGroups()
                                            .get(j)
                                            .getItems()
                                            .get(k)
                                            .getPrice() -
                                            onSale) *
                                            cartItems.get(i).getCount();
                                } else {
                                    total += restaurant.getMenuGroups()
                                            .get(j)
                                            .getItems()
                                            .get(k)
                                            .getPrice() *
                                            cartItems.get(i).getCount();
                                }
                            } else {
                                total += restaurant.getMenuGroups()
                                        .get(j)
                                        .getItems()
                                        .get(k)
                                        .getPrice() *
                                        cartItems.get(i).getCount();
                            }
                        }
                    }
                }
            }
        }
        // The sum is formatted and given the currency string. Checkout later strips this back to
        // digits, so the label must hold only this number's digits.
        String finalTotal = AppUtils.formatNumber("" + total) + " " + getString(R.string.res);
        totalText.setText(finalTotal);
        // minBuy and selectedRestaurant are set last, and checkout will not pass until they are.
        minBuy = restaurant.getMinBuy();
        selectedRestaurant = restaurant;
    }

    /**
     * An inner AsyncTask: it posts the joined ids to the price endpoint, parses the restaurant
     * fields into the outer restaurantInfo and the menu groups into menuGroups, and reports a "#n"
     * code that onPostExecute turns into a finish or into showRestaurant.
     */
    @SuppressLint("StaticFieldLeak")
    public class PriceFetchTask extends AsyncTask<Integer, Void, String> {
        /**
         * The comma-joined id list from fetchPrices, sent as the Menu_Id form field.
         */
        public String menuId;
        /**
         * Filled in doInBackground. Its size decides between "#0" and "#1", and it is attached to
         * restaurantInfo only on success.
         */
        public ArrayList<MenuGroup> menuGroups;
        public AlertDialog progressDialog;
        public OkHttpClient client;
        public Request request;
        public ServerConfig api = null;

        /**
         * Runs on the calling thread. It resets the outer restaurantInfo and loads the server
         * settings; if loading fails, api stays null and the request below ends with code 3.
         */
        public PriceFetchTask(String ids) {
            menuId = ids;
            restaurantInfo = new RestaurantModel();
            try {
                api = new ServerConfig();
                api.load();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Result codes: #0 menu loaded, #1 no menu items, #2 unexpected response message, #3 request failed
        @Override
        public String doInBackground(Integer... params) {
            // The codes are formatted into strings such as "#0" that onPostExecute compares.
            int response_code;
            String API_Url = "";
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("Menu_Id", menuId)
                    .build();
            // Sets a 10-second connect timeout, a 10-second write timeout and a 30-second read
            // timeout; a timeout throws and ends as "#3".
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // If api is null, the exception is caught here and API_Url stays "". The URL built
            // below then has no scheme, OkHttp rejects it, and the outer catch returns "#3".
            try {
                API_Url = api.getBaseUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // post(body) is called last, so the multipart form with Menu_Id is the body sent.
                // FORCE_NETWORK skips any cached response.
                request = new Request.Builder()
                        .url(API_Url + "GetPriceMenuMarket")
                        .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0]))
                        .post(body)
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build();
                Response response = client.newCall(request).execute();
                // A non-2xx status throws here, and the outer catch turns it into code 3.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException(
                            "Unexpected code " + response);
                }



                // Only a status message of "OK" is parsed; any other message gives code 2.
                if (response.message().equalsIgnoreCase("OK")) {
                    // string() reads the whole body and closes it.
                    String res =  response.body().string();
                    try {
                        menuGroups = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(res);

                        int menuId = 0;
                        JSONArray jsonArray = jsonObject.getJSONArray("Resto");
                        Date d = new Date();
                        // Every entry in "Resto" writes into the same restaurantInfo, so with more
                        // than one entry the last one's values, and its id in menuId, are kept.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);
                            // Any NumberFormatException from these parses is not a JSONException,
                            // so it goes to the outer catch and gives "#3" rather than "#1".
                            menuId = Integer.parseInt(c.get("id").toString());

                            restaurantInfo.setId(menuId);
                            restaurantInfo.setAnalysisValue(Float.parseFloat(c.get("value_analyz").toString()));
                            restaurantInfo.setName(c.get("name_rest").toString());
                            restaurantInfo.setAddress(c.get("address_rest").toString());

                            // Each opening time is today's date with hour and minute from "HH:mm";
                            // for example, "08:30" gives 8:30 today, with the seconds left at
                            // their current value.
                            Date myDate = new Date();
                            String clockStartAms[] = c.get("clock_start_am").toString().split(":");
                            myDate.setHours(Integer.parseInt(clockStartAms[0]));
                            myDate.setMinutes(Integer.parseInt(clockStartAms[1]));

                            restaurantInfo.setStartAm(myDate);

                            // "0" marks an AM end or PM start that is not sent. The field is then
                            // not set here, and the checkout checks read the null as a single span
                            // from the AM start to the PM end.
                            if (!c.get("clock_end_am").toString().equals("0")) {
                                Date myDate2 = new Date();
                                String clockEndAms[] = c.get("clock_end_am").toString().split(":");
                                myDate2.setHours(Integer.parseInt(clockEndAms[0]));
                                myDate2.setMinutes(Integer.parseInt(clockEndAms[1]));
                                restaurantInfo.setEndAm(myDate2);
                            }
                            if (!c.get("clock_start_pm").toString().equals("0")) {
                                Date myDate3 = new Date();
                                String clockStarPms[] = c.get("clock_start_pm").toString().split(":");
                                myDate3.setHours(Integer.parseInt(clockStarPms[0]));
                                myDate3.setMinutes(Integer.parseInt(clockStarPms[1]));
                                restaurantInfo.setStartPm(myDate3);
                            }


                            // The AM start and the PM end are always parsed, with no "0" check.
                            Date myDate4 = new Date();
                            String clockEndPms[] = c.get("clock_end_pm").toString().split(":");
                            myDate4.setHours(Integer.parseInt(clockEndPms[0]));
                            myDate4.setMinutes(Integer.parseInt(clockEndPms[1]));
                            restaurantInfo.setEndPm(myDate4);

                            restaurantInfo.setDeliveryPrice(Integer.parseInt(c.get("price_delivery").toString()));
                            restaurantInfo.setMaxDeliveryPrice(Integer.parseInt(c.get("price_delivery_max").toString()));
                            restaurantInfo.setLunchDeliveryTime(Integer.parseInt(c.get("time_delivery_lunch").toString()));
                            restaurantInfo.setDinnerDeliveryTime(Integer.parseInt(c.get("time_delivery_dinner").toString()));
                            restaurantInfo.setMinBuy(Integer.parseInt(c.get("min_buy").toString()));
                            restaurantInfo.setLogo(c.get("logo").toString());
                            restaurantInfo.setTypeImage(c.get("image_type_app").toString());
                            // Parsing is left to AppUtils.toBoolean; checkout reads this value
                            // through isActive.
                            Boolean state = AppUtils.toBoolean(c.get("active").toString());
                            restaurantInfo.setActive(state);
                            // With org.json, a JSON null equals null, so a missing percent becomes
                            // 0.
                            if (c.get("darsad").equals(null))
                                restaurantInfo.setDiscountPercent(0);
                            else
                                restaurantInfo.setDiscountPercent(Integer.parseInt(c.get("darsad").toString()));
                            // The dates use "yyyy-MM-dd"; the month is lowered by one because
                            // GregorianCalendar months start at 0, so "2020-03-05" becomes March
                            // 5, 2020.
                            if (!c.get("start_date").equals(null)) {
                                String start[] = c.get("start_date").toString().split("-");
                                restaurantInfo.setStartDate(((new GregorianCalendar(
                                        Integer.parseInt(start[0]),
                                        Integer.parseInt(start[1]) - 1,
                                        Integer.parseInt(start[2]))).getTime()));

                            }

                            if (!c.get("end_date").equals(null)) {
                                String end[] = c.get("end_date").toString().split("-");
                                restaurantInfo.setEndDate(((new GregorianCalendar(
                                        Integer.parseInt(end[0]),
                                        Integer.parseInt(end[1]) - 1,
                                        Integer.parseInt(end[2]))).getTime()));
                            }

                            restaurantInfo.setTypeName(c.get("name_type_rest").toString());

                        }


                        // Runs once after the loop, with the last entry's id and the cart rows; a
                        // JSONException before this leaves menuGroups empty, which gives code 1.
                        menuGroups.addAll(MainActivity.parseMenu(jsonObject, menuId, cartItems));


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An empty menu list means nothing can be priced, so code 1 makes
                    // onPostExecute finish the activity.
                    if (menuGroups.size() != 0) {
                        response_code = 0;
                        restaurantInfo.setMenuGroups(menuGroups);
                    } else
                        response_code = 1;

                } else {
                    response.close();
                    response_code = 2;
                }
            } catch (Exception e) {
                // Network, HTTP status, URL and number-parsing failures all end up here as code 3.
                e.printStackTrace();
                response_code = 3;
            }

            return "#" + response_code;
        }


        /**
         * Runs on the UI thread before the request and shows the progress dialog that
         * onPostExecute dismisses.
         */
        @Override
        public void onPreExecute() {
            progressDialog = new SpotsDialog(ShoppingBag.this, R.style.progressBar);
            progressDialog.show();
        }

        /**
         * Runs on the UI thread. Error codes show a toast and finish the activity unless it is
         * already finishing; "#0" hands the loaded restaurant to showRestaurant.
         */
        @Override
        public void onPostExecute(String result) {

            progressDialog.dismiss();
            if (result.equals("#1") || result.equals("#2") || result.equals("#3")) {
                Toast.makeText(ShoppingBag.this, ShoppingBag.this.getString(R.string.error3),
                        Toast.LENGTH_LONG).show();
                if (ShoppingBag.this.isFinishing()) {
                    return;
                }
                ShoppingBag.this.finish();
            } else if (result.equals("#4")) {
                Toast.makeText(ShoppingBag.this,
                        ShoppingBag.this.getString(R.string.error3),
                        Toast.LENGTH_LONG).show();
                if (ShoppingBag.this.isFinishing()) {
                    return;
                }
                ShoppingBag.this.finish();
            } else if (result.equals("#0")) {
                // Both branches call showRestaurantOf. When the list is not attached, or on
                // devices before KitKat, any exception from building the list is swallowed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && itemsList != null && itemsList.isAttachedToWindow()) {
                    showRestaurantOf(ShoppingBag.this, restaurantInfo);
                } else {
                    try {
                        showRestaurantOf(ShoppingBag.this, restaurantInfo);
                    } catch (Exception ignored) {
                    }
                }

            }

        }
    }
}
