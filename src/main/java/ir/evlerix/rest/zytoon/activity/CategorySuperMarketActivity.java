/*
 * Lists supermarket categories fetched from the server, lets the user filter them by name and
 * search the market menu, and keeps a cart badge in sync with the local cart database. onCreate
 * wires the views and calls setupList, whose first run shows a shimmer placeholder and starts
 * CategoryLoadTask. A submitted query filters categories locally and starts MenuSearchTask. Both
 * tasks write into the ParcelableLists that backs CategoryAdapter, and on success they call
 * reloadCategories, which runs setupList again to refresh the adapter, the no-results text and the
 * badge. onResume reconciles the order counts of shown search results with the cart database.
 */
package ir.evlerix.rest.zytoon.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.TintContextWrapper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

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

import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.BuyRecord;
import unnamed.CartDatabase;
import unnamed.CategoryAdapter;
import io.github.inflationx.viewpump.ViewPump;
import unnamed.ItemRecord;
import unnamed.MenuItem2;
import unnamed.ParcelableLists;
import unnamed.RestaurantInfo;
import unnamed.RestaurantModel;
import unnamed.ServerConfig;

public class CategorySuperMarketActivity extends BaseActivity {
    public ShimmerRecyclerView recyclerView;
    /**
     * Static so showCartCount can update the badge without an instance; each onCreate overwrites
     * both fields with the views of the newest instance.
     */
    public static LinearLayout cartLayout;
    public static TextView cartCountText;
    /**
     * Stays null until the first setupList, which reads null as nothing requested yet. Afterwards
     * it holds every category loaded so far; search filters it, and back/close restore it.
     */
    public ArrayList<ItemRecord> categories;
    public ArrayList<MenuItem2> menuItems;
    public TextView emptyText;
    /**
     * Last submitted query. MenuSearchTask's constructor sets it, it is sent as the Search form
     * field, and it is inserted into the no-results message.
     */
    public String searchQuery = "";
    public MaterialSearchView searchView;
    /**
     * Primary items are the categories on screen (all or filtered) and secondary items are menu
     * search results. The adapter reads both, so replacing either list must be followed by
     * notifyDataSetChanged.
     */
    public ParcelableLists dataHolder;
    public CategoryAdapter adapter;
    public SharedPreferences settings;
    public RateDisplay rateDisplay;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(TintContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Installs a process-wide ViewPump with a Calligraphy interceptor that uses the bundled
        // default font and the fontPath attribute, before the layout below is inflated.
        ViewPump.init(

                ViewPump.builder().addInterceptor(

                        new CalligraphyInterceptor(
                                new CalligraphyConfig.Builder()
                                        .setDefaultFontPath("fonts/Shabnam.ttf")
                                        .setFontAttrId(R.attr.fontPath)
                                        .build()
                        )
                ).build()
        );
        setContentView(R.layout.activity_category_super_market);

        // setNavigationBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.navigation_bar));
        }

        // Same preferences file that CategoryLoadTask reads the stored credentials from.
        settings = getSharedPreferences("setting", MODE_PRIVATE);

        // load all views
        emptyText = (TextView) findViewById(R.id.category_noSearchResults);
        cartCountText = (TextView) findViewById(R.id.cart_count);
        cartLayout = (LinearLayout) findViewById(R.id.categoryactivity_cart_layout);
        recyclerView = (ShimmerRecyclerView) findViewById(R.id.LV_Categories);
        TextView title = (TextView) findViewById(R.id.textviewTitle);
        title.setText(getString(R.string.supermarket));

        RecyclerView.LayoutManager mLayoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        // Shimmer placeholder rows use the market item layout, so the loading state has the shape
        // of the real list.
        recyclerView.setDemoLayoutReference(R.layout.inflate_market_item);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        ImageView back = (ImageView) findViewById(R.id.imageback);
        searchView = (MaterialSearchView) findViewById(R.id.searchViewMarket);
        ImageView search = (ImageView) findViewById(R.id.menu_search_btn);
        back.setImageResource(R.drawable.ic_back);
        search.setImageResource(R.drawable.ic_magnifier);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();

            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                searchView.showSearch();

            }
        });

        // The search listeners touch dataHolder and adapter only when they fire, and by then the
        // setupList call below has created them.
        setupSearch();

        setupList();
    }

    /**
     * Builds or refreshes the list and the cart badge. On the first run (categories null) it
     * creates the list, binds a new adapter, shows the shimmer and starts CategoryLoadTask. Later
     * runs, reached through reloadCategories after a task succeeds, only notify the existing
     * adapter. isDataLoad stays true only on that refresh path, so the no-results text can appear
     * only after data has come back and never during the initial load.
     */
    public final void setupList() {
        Boolean isDataLoad = true;
        if (categories == null) {
            categories = new ArrayList<ItemRecord>();
            if (dataHolder == null)
                dataHolder = new ParcelableLists();
            dataHolder.setPrimaryItems(categories);
            dataHolder.setSecondaryItems(new ArrayList<MenuItem2>());
            adapter = new CategoryAdapter(this, dataHolder);
            recyclerView.setAdapter(adapter);
            recyclerView.showShimmerAdapter();
            // The task appends the parsed rows to categories when it completes, and on success
            // reloadCategories refreshes the adapter.
            new CategoryLoadTask().execute();
            isDataLoad = false;
        } else {

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                // Handles categories that already exist without an adapter: it binds one without
                // starting another load.
                if (dataHolder == null)
                    dataHolder = new ParcelableLists();
                dataHolder.setPrimaryItems(categories);
                dataHolder.setSecondaryItems(new ArrayList<MenuItem2>());
                adapter = new CategoryAdapter(this, dataHolder);
                recyclerView.setAdapter(adapter);
                isDataLoad = false;
            }


        }

        // The badge shows the sum of the counts of all ordered buys; for example, records with
        // counts 2 and 3 give "5". This path only makes the layout visible and never hides it,
        // because hiding at zero is left to showCartCount.
        CartDatabase cartDatabase = new CartDatabase(this);
        ArrayList<BuyRecord> buyRecords = cartDatabase.getOrderedBuys();
        if (buyRecords != null && buyRecords.size() > 0) {
            int count = 0;
            for (int i = 0; i < buyRecords.size(); i++) {
                count += buyRecords.get(i).getCount();
            }
            cartCountText.setText(count + "");
            cartLayout.setVisibility(View.VISIBLE);
        }

        // Registered again on every setupList call, and each replacement does the same thing: it
        // opens ShoppingBag with the boolean extra market set to true.
        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategorySuperMarketActivity.this, ShoppingBag.class);
                intent.putExtra("market", true);
                startActivity(intent);
            }
        });

        // Shows the no-results message only on a refresh where both lists are non-null and empty.
        // For example, a submitted query "xyz" matched no category and the menu search returned an
        // empty array. The message is formatted with searchQuery.
        if (isDataLoad && dataHolder.getSecondaryItems() != null && dataHolder.getSecondaryItems().size() == 0 && dataHolder.getPrimaryItems() != null && dataHolder.getPrimaryItems().size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(String.format(getString(R.string.noResultData), searchQuery));
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Back and close both restore the full category list and clear the menu results; close also
     * empties the query text. Results are computed only on submit, not while typing.
     */
    public final void setupSearch() {
        searchView.setHintTextColor(getResources().getColor(R.color.gray_light));
        searchView.setVoiceSearch(true);
        searchView.setTextColor(getResources().getColor(R.color.dark_gray));
        searchView.setAnimationDuration(0);
        searchView.setHint(getString(R.string.searchHint));
        searchView.setBackIcon(R.drawable.ic_back);
        searchView.setCloseIcon(R.drawable.ic_close);
        searchView.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategorySuperMarketActivity.this.searchView.closeSearch();
                dataHolder.setPrimaryItems(categories);
                dataHolder.setSecondaryItems(new ArrayList<MenuItem2>());
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(View.GONE);
            }
        });

        searchView.setCloseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataHolder.setPrimaryItems(categories);
                dataHolder.setSecondaryItems(new ArrayList<MenuItem2>());
                adapter.notifyDataSetChanged();
                CategorySuperMarketActivity.this.searchView.setQuery("", false);
                emptyText.setVisibility(View.GONE);
            }
        });
        searchView.setBackgroundColor(getResources().getColor(R.color.gray));

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // The local filter is a case-sensitive substring match on the name. With
                // categories "Dairy" and "Bakery", the query "ry" keeps both and "dairy" keeps
                // none. The full categories list is left intact so it can be restored.
                ArrayList<ItemRecord> pitems = new ArrayList<ItemRecord>();
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).getName().contains(query)) {
                        pitems.add(categories.get(i));
                    }
                }
                dataHolder.setPrimaryItems(pitems);
                adapter.notifyDataSetChanged();
                // Menu results come only from the server. Offline, only the local category filter
                // applies and a snackbar shows the request error.
                if (AppUtils.isNetworkAvailable(CategorySuperMarketActivity.this))
                    new MenuSearchTask(query).execute();
                else
                    AppUtils.showSnackbar(CategorySuperMarketActivity.this, getString(R.string.error_request), Snackbar.LENGTH_LONG);


                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {

                return false;
            }
        });
    }

    public class RateDisplay {
        public RateDisplay(Context context, RestaurantInfo rate) {

        }

    }

    /**
     * Loads categories, an optional market message and optional rate info in one POST.
     * onPreExecute builds the request on the main thread, doInBackground sends and parses it, and
     * onPostExecute applies the results.
     */
    @SuppressLint("StaticFieldLeak")
    public class CategoryLoadTask extends AsyncTask<String, Void, String> {

        /**
         * Set only when the response has a non-null Rate object with every expected field.
         */
        public RestaurantInfo rate = null;
        // Filled on the worker thread, added to categories on the main thread.
        public ArrayList<ItemRecord> loaded = new ArrayList<>();
        public OkHttpClient httpClient;
        public Request request;
        /**
         * Non-empty when the server's Flag_App is not "1". onPostExecute then shows it in a finish
         * dialog instead of creating the rate display.
         */
        public String message = "";
        public ServerConfig cipher = null;


        // Returns "#0" when categories were loaded, "#1" otherwise
        @Override
        public String doInBackground(String... params) {
            try {
                // A non-success status throws into the outer catch, so it yields "#1" like any
                // network error.
                Response response = httpClient.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                String body;
                // Only a reason phrase of "OK", in any letter case, is parsed; any other phrase
                // closes the response and returns "#1". Reading body().string() consumes the body,
                // so this path needs no separate close.
                if (response.message().equalsIgnoreCase("OK")) {
                    body = response.body().string();
                    JSONObject object;

                    try {
                        object = new JSONObject(body);

                        // Flag parsing runs first, and its result stays even if later parsing
                        // fails, so the dialog can still appear with a "#1" result.
                        if (object.has("Flag_Market") && !object.isNull("Flag_Market")) {
                            JSONObject flagObject = object.getJSONObject("Flag_Market");
                            if (flagObject.get("Flag_App").toString().equals("1")) {
                                message = "";
                            } else {
                                message = flagObject.get("Message_App").toString();
                            }
                        }


                        // If any of the six keys is missing, getString or getInt throws
                        // JSONException, which aborts the whole parse with "#1" before categories
                        // are read. Several JSON keys feed differently named setters: logo to
                        // phone, id to count, family to code, name_food to address and name_rest
                        // to city.
                        if (!object.isNull("Rate") && !object.getJSONObject("Rate").equals(null)) {
                            JSONObject rateobject = object.getJSONObject("Rate");
                            rate = new RestaurantInfo();
                            rate.setPhone(rateobject.getString("logo"));
                            rate.setCount(rateobject.getInt("id"));
                            rate.setName(rateobject.getString("name"));
                            rate.setCode(rateobject.getString("family"));
                            rate.setAddress(rateobject.getString("name_food"));
                            rate.setCity(rateobject.getString("name_rest"));

                        }

                        // A Category value that is absent, null or not an array falls through to
                        // "#1".
                        if (object.has("Category") && !object.isNull("Category")) {
                            if (object.get("Category") instanceof JSONArray) {

                                JSONArray category_json = object.getJSONArray("Category");

                                // Missing or null fields default to id 0, name "" and pic "".
                                // Entries are appended to categories in onPostExecute, which is not
                                // cleared, so each run adds to what is already there.
                                for (int i = 0; i < category_json.length(); i++) {
                                    ItemRecord categoryItem = new ItemRecord();
                                    // getJSONObject throws if an element is not an object. Entries
                                    // added to loaded before that point are still appended in
                                    // onPostExecute, even though the result is "#1".
                                    JSONObject object_category = category_json.getJSONObject(i);
                                    if (object_category.has("id") && !object_category.isNull("id")) {
                                        categoryItem.setId(object_category.getInt("id"));
                                    } else {
                                        categoryItem.setId(0);
                                    }
                                    if (object_category.has("name") && !object_category.isNull("name")) {
                                        categoryItem.setName(object_category.getString("name"));
                                    } else {
                                        categoryItem.setName("");
                                    }
                                    if (object_category.has("pic") && !object_category.isNull("pic")) {
                                        categoryItem.setPic(object_category.getString("pic"));
                                    } else {
                                        categoryItem.setPic("");
                                    }

                                    loaded.add(categoryItem);
                                }
                                // Runs on the worker thread; the new rows are added to categories
                                // only later, in onPostExecute.
                                dataHolder.setPrimaryItems(categories);
                                dataHolder.setSecondaryItems(new ArrayList<MenuItem2>());
                                return "#0";
                            }
                        }
                    } catch (JSONException e) {

                        return "#1";
                    }

                    return "#1";
                }
                response.close();
                return "#1";
            } catch (Exception e) {
                e.printStackTrace();
                return "#1";
            }

        }

        @Override
        public void onPostExecute(String result) {
            // Appended before the attachment check, so the data is kept even when the views are
            // not attached.
            categories.addAll(loaded);
            // Both branches do the same work. When the recycler view is known to be attached
            // (isAttachedToWindow needs API 19), it runs directly. Otherwise the same steps run
            // inside catch blocks that swallow any exception from the dialog or view updates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                    recyclerView != null && recyclerView.isAttachedToWindow()) {
                if (!message.equals("")) {
                    AppUtils.showFinishDialog(CategorySuperMarketActivity.this, message);
                } else {
                    if (rate != null) {
                        rateDisplay = new RateDisplay(CategorySuperMarketActivity.this, rate);
                    }
                }
                recyclerView.hideShimmerAdapter();
                adapter.notifyDataSetChanged();
                // "#0" triggers reloadCategories and so setupList's refresh path, which notifies
                // the adapter again and shows the no-results text if the server returned no
                // categories.
                if (result.equals("#1"))
                    Toast.makeText(CategorySuperMarketActivity.this, getString(R.string.error_request), Toast.LENGTH_SHORT).show();
                else if (result.equals("#0")) {
                    reloadCategories(CategorySuperMarketActivity.this);
                }
                return;
            }
            try {
                if (!message.equals("")) {
                    AppUtils.showFinishDialog(CategorySuperMarketActivity.this, message);
                } else {
                    if (rate != null) {
                        rateDisplay = new RateDisplay(CategorySuperMarketActivity.this, rate);
                    }
                }
                recyclerView.hideShimmerAdapter();
                adapter.notifyDataSetChanged();
                if (result.equals("#1"))
                    Toast.makeText(CategorySuperMarketActivity.this, getString(R.string.error_request), Toast.LENGTH_SHORT).show();
                else if (result.equals("#0")) {
                    reloadCategories(CategorySuperMarketActivity.this);
                }
            } catch (final IllegalArgumentException ignored) {
            } catch (final Exception ignored) {
            }
        }

        /**
         * Runs on the main thread before the request. Each setup step is guarded separately, so a
         * failure leaves its value as an empty string without stopping the rest. For example, if
         * the stored password fails to decrypt, the form is still sent with an empty Password.
         */
        @Override
        public void onPreExecute() {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            try {
                cipher = new ServerConfig();
                cipher.load();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String url = "";
            String pass = "";
            String id = "";
            try {
                url = cipher.getBaseUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Password and user id are stored encrypted under "password" and "timer" and are
                // decrypted with the loaded ServerConfig. The email is sent as stored under
                // "username".
                pass = cipher.decrypt(settings.getString("password", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                id = cipher.decrypt(settings.getString("timer", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            settings = getSharedPreferences("setting", MODE_PRIVATE);
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("Email", settings.getString("username", ""))
                    .addFormDataPart("Password", pass)
                    .addFormDataPart("Id_User", id)
                    .build();
            // The later post(body) overrides method("POST", empty body), so the multipart form is
            // what is sent. FORCE_NETWORK bypasses any HTTP cache.
            request =
                    new Request.Builder().url(url + "GetCAtegory").
                            method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0]))
                            .cacheControl(CacheControl.FORCE_NETWORK)
                            .post(body)
                            .build();
        }
    }

    /**
     * Fetches menu items matching searchQuery from the server and stores them as the secondary
     * list, each marked with how many of it are already in the cart.
     */
    @SuppressLint("StaticFieldLeak")
    public class MenuSearchTask extends AsyncTask<String, Void, String> {

        public OkHttpClient httpClient;
        public Request request;
        public ServerConfig cipher = null;
        public CartDatabase database;

        /**
         * Runs on the main thread when the task is created, so searchQuery is already set when
         * onPreExecute builds the form.
         */
        public MenuSearchTask(String query) {
            searchQuery = query;
            database = new CartDatabase(CategorySuperMarketActivity.this);
        }

        @Override
        public String doInBackground(String... params) {
            // Opened on the worker thread and closed on every return path below, including
            // failures.
            database.openDatabase();
            try {
                Response response = httpClient.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                String body;
                if (response.message().equalsIgnoreCase("OK")) {
                    body = response.body().string();
                    JSONObject object;

                    try {
                        object = new JSONObject(body);
                        if (object.has("Menu") && !object.isNull("Menu")) {
                            if (object.get("Menu") instanceof JSONArray) {

                                JSONArray Menu_json = object.getJSONArray("Menu");
                                // A new list each time, so the results of earlier searches are
                                // discarded rather than merged.
                                menuItems = new ArrayList<>();
                                for (int i = 0; i < Menu_json.length(); i++) {
                                    MenuItem2 item = new MenuItem2();
                                    JSONObject object_Menu = Menu_json.getJSONObject(i);

                                    if (object_Menu.has("id") && !object_Menu.isNull("id")) {
                                        // Integer.parseInt of the value's text accepts numbers and
                                        // numeric strings alike: "12" and 12 both give 12. A
                                        // decimal such as 12.5 or other text throws
                                        // NumberFormatException, which is not a JSONException, so
                                        // it lands in the outer catch and yields "#1". The same
                                        // holds for status, darsad_takhfif and price_food.
                                        item.setId(Integer.parseInt(object_Menu.get("id").toString()));
                                    } else {
                                        item.setId(0);
                                    }
                                    if (object_Menu.has("id_rest") && !object_Menu.isNull("id_rest")) {
                                        item.setRestaurantId(object_Menu.getInt("id_rest"));
                                    } else {
                                        item.setRestaurantId(0);
                                    }
                                    if (object_Menu.has("id_category") && !object_Menu.isNull("id_category")) {
                                        item.setCategoryId(object_Menu.getInt("id_category"));
                                    } else {
                                        item.setCategoryId(0);
                                    }
                                    if (object_Menu.has("name_food") && !object_Menu.isNull("name_food")) {
                                        item.setFoodName(object_Menu.getString("name_food"));
                                    } else {
                                        item.setFoodName("");
                                    }
                                    if (object_Menu.has("combination") && !object_Menu.isNull("combination")) {
                                        item.setCombination(object_Menu.getString("combination"));
                                    } else {
                                        item.setCombination("");
                                    }
                                    if (object_Menu.has("status") && !object_Menu.isNull("status")) {
                                        item.setStatus(Integer.parseInt(object_Menu.get("status").toString()));
                                    } else {
                                        item.setStatus(0);
                                    }
                                    if (object_Menu.has("darsad_takhfif") && !object_Menu.isNull("darsad_takhfif")) {
                                        item.setDiscountPercent(Integer.parseInt(object_Menu.get("darsad_takhfif").toString()));
                                    } else {
                                        item.setDiscountPercent(0);
                                    }
                                    if (object_Menu.has("start_date") && !object_Menu.isNull("start_date")) {
                                        item.setStartDate(object_Menu.getString("start_date"));
                                    } else {
                                        item.setStartDate("");
                                    }
                                    if (object_Menu.has("price_food") && !object_Menu.isNull("price_food")) {
                                        item.setPrice(Integer.parseInt(object_Menu.get("price_food").toString()));
                                    } else {
                                        item.setPrice(0);
                                    }
                                    if (object_Menu.has("end_date") && !object_Menu.isNull("end_date")) {
                                        item.setEndDate(object_Menu.getString("end_date"));
                                    } else {
                                        item.setEndDate("");
                                    }
                                    if (object_Menu.has("photo_food") && !object_Menu.isNull("photo_food")) {
                                        item.setPhoto(object_Menu.getString("photo_food"));
                                    } else {
                                        item.setPhoto("");
                                    }
                                    // Looks up the cart quantity for this product id. Only
                                    // positive counts are written, so items not in the cart keep
                                    // the item's default.
                                    int orderCount = database.getOrderedCount(item.getId());
                                    if (orderCount > 0)
                                        item.setOrderCount(orderCount);
                                    menuItems.add(item);
                                }
                                // Written from the worker thread; the adapter is notified
                                // afterwards in onPostExecute.
                                dataHolder.setSecondaryItems(menuItems);
                            } else {
                                database.close();
                                return "#1";
                            }
                        } else {
                            database.close();
                            return "#1";
                        }
                    } catch (JSONException e) {
                        database.close();
                        return "#1";
                    }
                } else {
                    response.close();
                    database.close();
                    return "#1";
                }
            } catch (Exception e) {
                e.printStackTrace();
                database.close();
                return "#1";
            }
            database.close();
            return "#0";
        }

        @Override
        public void onPostExecute(String result) {
            // Same attached/detached split as the category task. "#0" calls reloadCategories, so
            // an empty menu result together with an empty category filter shows the no-results
            // text for searchQuery.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                    recyclerView != null && recyclerView.isAttachedToWindow()) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (result.equals("#1"))
                    Toast.makeText(CategorySuperMarketActivity.this, getString(R.string.error_request), Toast.LENGTH_SHORT).show();
                else if (result.equals("#0")) {
                    reloadCategories(CategorySuperMarketActivity.this);
                }
                return;
            }
            try {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (result.equals("#1"))
                    Toast.makeText(CategorySuperMarketActivity.this, getString(R.string.error_request), Toast.LENGTH_SHORT).show();
                else if (result.equals("#0")) {
                    reloadCategories(CategorySuperMarketActivity.this);
                }
            } catch (final Exception ignored) {
            }
        }

        /**
         * Only the submitted query is sent, as the Search form field. As in the category task,
         * post(body) replaces the earlier empty-body method call.
         */
        @Override
        public void onPreExecute() {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            try {
                cipher = new ServerConfig();
                cipher.load();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String url = "";
            try {
                url = cipher.getBaseUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }

            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("Search", searchQuery)
                    .build();
            request =
                    new Request.Builder().url(url + "SearcMenuMarket").
                            method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0]))
                            .post(body)
                            .cacheControl(CacheControl.FORCE_NETWORK)
                            .build();
        }
    }

    /**
     * Restores MainActivity's static restaurant list and selected restaurant from the keys written
     * in onSaveInstanceState. Each is restored only when present, so otherwise the value already
     * in memory is kept.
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
     * Refreshes cart-derived state on each resume: it resyncs the order counts of shown search
     * results and updates the badge from getOrderTotal(0).
     */
    @Override
    public void onResume() {
        super.onResume();
        SplashScreen.marketFlag = false;
        CartDatabase database = new CartDatabase(this);
        int orderTotal = database.getOrderTotal(0);
        if (dataHolder != null && dataHolder.getSecondaryItems() != null && dataHolder.getSecondaryItems().size() > 0) {
            ArrayList<BuyRecord> buyRecords = database.getOrderedBuys();
            if (buyRecords.size() > 0) {
                // For each shown item, the inner loop writes 0 for each non-matching record and
                // stops at the first match, so the final value is the matching record's count or
                // 0. For example, buys {product 7: 2} give item 7 a count of 2 and item 9 a count
                // of 0.
                for (int i = 0; i < dataHolder.getSecondaryItems().size(); i++) {
                    for (int j = 0; j < buyRecords.size(); j++) {
                        if (buyRecords.get(j).getProductId() == dataHolder.getSecondaryItems().get(i).getId()) {
                            dataHolder.getSecondaryItems().get(i).setOrderCount(buyRecords.get(j).getCount());
                            break;
                        } else
                            dataHolder.getSecondaryItems().get(i).setOrderCount(0);
                    }

                }
            } else {
                // An empty cart resets every shown item's count to 0.
                for (int i = 0; i < dataHolder.getSecondaryItems().size(); i++) {
                    dataHolder.getSecondaryItems().get(i).setOrderCount(0);
                }
            }
        }
        // Unlike setupList, this path can also hide the badge.
        showCartCount(orderTotal);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /** Shows the market cart's total on the badge, which is hidden at 0. */
    public static void showCartCount(int orderTotal) {
        // The static views belong to the most recently created instance of this activity.
        if (orderTotal == 0) {
            cartLayout.setVisibility(View.GONE);
        } else {
            cartLayout.setVisibility(View.VISIBLE);
            cartCountText.setText(orderTotal + "");
        }
    }

    /**
     * Stores MainActivity's static restaurant list and selection in the bundle so that
     * onRestoreInstanceState can put them back.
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
     * Static accessor for the given instance's last search results.
     */
    public static ArrayList getMenuItems(CategorySuperMarketActivity catactivity) {
        return catactivity.menuItems;
    }

    /**
     * Replaces the instance's search results and returns the list it stored.
     */
    public static ArrayList setMenuItems(CategorySuperMarketActivity catactivity, ArrayList menuItms) {
        catactivity.menuItems = menuItms;
        return catactivity.menuItems;
    }

    /**
     * Entry point that both tasks call after success; on an activity that is already set up, it
     * only takes setupList's refresh path.
     */
    public static void reloadCategories(CategorySuperMarketActivity cat_activity) {
        cat_activity.setupList();
    }
}
