/*
 * Shows a two-page screen, a restaurant list page and a map page, for the category passed in the
 * "type" extra, and holds the static parsers and background tasks that load one restaurant's menu
 * from the server. onCreate builds the pager, the tabs and the cart badge; page changes go through
 * onTabChanged to updateTabStyle, which restyles the two custom tab views and refreshes markers on
 * the map page. MenuFetchTask and RestaurantMenuTask post a form with OkHttp and run the JSON
 * through parseComments, parseWorkPlans, parseRating, parseDiscounts and parseMenu. They store the
 * result on the static selectedRestaurant or on an element of the static restaurantList, then open
 * FlexSpaceImageImi24. Those static fields are shared state that outlives the instance and is
 * saved and restored with the instance state; restaurantList must already hold the entry whose
 * index RestaurantMenuTask is given.
 */
package ir.evlerix.rest.zytoon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.TintContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dmax.dialog.SpotsDialog;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import ir.evlerix.rest.zytoon.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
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
import unnamed.AppUtils.FoodCategory;
import unnamed.AppUtils.TargetType;
import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.BuyRecord;
import unnamed.CartDatabase;
import unnamed.CommentItem;
import io.github.inflationx.viewpump.ViewPump;
import unnamed.LocationMapFragment;
import unnamed.MenuGroup;
import unnamed.MenuItem2;
import unnamed.RatingStats;
import unnamed.RestaurantInfo;
import unnamed.RestaurantListFragment;
import unnamed.RestaurantModel;
import unnamed.ServerConfig;
import unnamed.WorkingHour;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentManager;

public class MainActivity extends BaseActivity {
    /**
     * Set in both onCreate and onResume, so after this screen resumes it refers to this instance.
     */
    public static Activity currentActivity;
    public static boolean enabled = true;
    public static CountDownTimer countDownTimer;
    public static long timestamp;
    /**
     * Restaurant being opened by MenuFetchTask: its onPreExecute replaces it with a new model and
     * doInBackground fills it. onSaveInstanceState and onRestoreInstanceState carry it across
     * recreation under the key allRestaurantModelMinU.
     */
    public static RestaurantModel selectedRestaurant;
    /**
     * Restaurants known to this screen; RestaurantMenuTask reads the entry at its index and caches
     * the fetched menu on it. onCreate resets it to an empty list, and onRestoreInstanceState,
     * which runs after onCreate, may then replace it with the saved copy.
     */
    public static ArrayList<RestaurantModel> restaurantList;
    public boolean pendingFlag = false;
    public ImageView cartButton;
    public TextView cartCountView;
    /**
     * Cart store; getCartTotal(0) drives the badge in onCreate and onResume.
     */
    public CartDatabase database;
    /**
     * Set by the pager adapter whenever it creates the map page and null until then, which
     * updateTabStyle checks before asking it for markers.
     */
    public LocationMapFragment secondFragment;
    public TabLayout tabLayout;
    public TextView secondTabView;
    /**
     * Bottom padding in pixels for both tab views, read from a dimension resource in setupTabs;
     * updateTabStyle reapplies it on every call, so setupTabs must set it before its first
     * updateTabStyle.
     */
    public int tabPaddingBottom;
    public SharedPreferences settings;
    public ViewPager viewPager;
    /**
     * Titles of the two pages, index 0 for the list and index 1 for the map; its size is the
     * adapter's page count.
     */
    public ArrayList<String> tabTitles;
    public MenuPagerAdapter pagerAdapter;
    public RestaurantListFragment firstFragment;
    public TextView firstTabView;
    /**
     * Defaults to Restaurant and is replaced in onCreate by the code in the "type" extra when the
     * intent carries extras.
     */
    public FoodCategory restaurantType;

    /**
     * Turns the "Menu" array into one MenuGroup per run of consecutive items with the same
     * id_category. It does not sort, so items of one category split by another land in separate
     * groups. The inner loop shares the index i with the outer one: it keeps consuming items until
     * the category changes, then steps back one. Example: categories [3, 3, 5] give group 3 with
     * items 0 and 1, then group 5 with item 2. A missing or null "Menu" returns an empty list. A
     * missing required key such as name_food, price_food or id throws JSONException, and a
     * non-numeric id_category throws NumberFormatException.
     */
    public static ArrayList<MenuGroup> parseMenu(JSONObject json, int restaurantId, ArrayList<BuyRecord> categories) throws JSONException {
        ArrayList<MenuGroup> menuItems = new ArrayList<>();

        if (!json.has("Menu") || json.isNull("Menu")) {
            return menuItems;
        }

        JSONArray menuArray = json.getJSONArray("Menu");

        for (int i = 0; i < menuArray.length(); i++) {
            MenuGroup groupItem = new MenuGroup();

            JSONObject object = menuArray.getJSONObject(i);
            // The group's id is kept as text so it can be compared with each item's id_category
            // string below and with the cart records' ids.
            String categoryIdString = object.get("id_category").toString();
            groupItem.setCategoryId(Integer.parseInt(categoryIdString));
            groupItem.setRestaurantId(restaurantId);
            groupItem.setTitle(object.has("name") && !object.isNull("name") ? object.get("name").toString() : "");
            ArrayList<MenuItem2> items = new ArrayList<>();

            // Starts at the same index as the group's first object, so that object is read again
            // here and becomes the group's first item; when the array runs out, i ends at length
            // and the outer loop stops after its increment.
            for (; i < menuArray.length(); i++) {
                JSONObject item = menuArray.getJSONObject(i);
                MenuItem2 menuItem = new MenuItem2();
                if (!categoryIdString.equals(item.getString("id_category"))) {
                    i--; // step back so the outer loop starts the next category at this item
                    break;
                } else {
                    // The item is added before its fields are set; the list holds the same object,
                    // so the setters below still fill the entry in the list.
                    items.add(menuItem);
                }
                menuItem.setName(item.getString("name_food"));
                menuItem.setCombination(item.getString("combination"));
                menuItem.setUrl(item.has("url") && !item.isNull("url") ? item.get("url").toString() : "");
                menuItem.setCategoryId(item.has("id_category") && !item.isNull("id_category") ? Integer.parseInt(item.get("id_category").toString()) : 0);
                menuItem.setRestaurantId(item.has("id_rest") && !item.isNull("id_rest") ? Integer.parseInt(item.get("id_rest").toString()) : 0);
                menuItem.setPrice(item.getInt("price_food"));
                // The discount percentage is read as a string and parsed, so a numeric JSON value
                // works too; absent or null means 0.
                menuItem.setDiscount(item.has("darsad_takhfif") && !item.isNull("darsad_takhfif") ? Integer.parseInt(item.getString("darsad_takhfif")) : 0);
                menuItem.setStartDate(item.has("start_date") && !item.isNull("start_date") ? item.getString("start_date") : "");
                menuItem.setEndDate(item.has("end_date") && !item.isNull("end_date") ? item.getString("end_date") : "");
                menuItem.setPhoto(item.has("photo_food") && !item.isNull("photo_food") ? item.getString("photo_food") : "");
                menuItem.setStatus(item.getInt("status"));
                menuItem.setId(item.getInt("id"));
                menuItem.setStartAm(item.getString("clock_start_am"));
                menuItem.setEndAm(item.getString("clock_end_am"));
                menuItem.setStartPm(item.getString("clock_start_pm"));
                menuItem.setEndPm(item.getString("clock_end_pm"));
                // Attaches a cart image to the item when a saved cart record has both the same
                // category id and the same product id. The scan runs over every record for every
                // item, and a later match overwrites an earlier one.
                for (int j = 0; j < categories.size(); j++) {
                    if (categoryIdString.equals("" + categories.get(j).getCategoryId())) {
                        if (menuItem.getId() == categories.get(j).getProductId()) {
                            menuItem.setImage(categories.get(j).getImage());
                        }
                    }
                }
            }
            groupItem.setItems(items);
            menuItems.add(groupItem);
        }
        return menuItems;
    }

    /**
     * Reads the "Comment" array into RestaurantInfo objects through the setters as written:
     * comment text via setLogo, name via setName, family via setCode, id via setCount, food name
     * via setAddress and rate date via setImage. Missing or null keys fall back to an empty string
     * or 0, and a missing or null "Comment" returns an empty list. rated is parsed from its string
     * form, so "4.5" becomes 4.5f, while a non-numeric value throws NumberFormatException.
     */
    public static ArrayList<RestaurantInfo> parseComments(JSONObject json) throws JSONException {
        ArrayList<RestaurantInfo> comments = new ArrayList<>();

        if (!json.has("Comment") || json.isNull("Comment")) {
            return comments;
        }

        JSONArray commentArray = json.getJSONArray("Comment");

        for (int i = 0; i < commentArray.length(); i++) {
            RestaurantInfo commentItem = new RestaurantInfo();

            JSONObject object = commentArray.getJSONObject(i);
            commentItem.setLogo(object.has("text_comment") && !object.isNull("text_comment") ? object.getString("text_comment") : "");
            commentItem.setName(object.has("name") && !object.isNull("name") ? object.getString("name") : "");
            commentItem.setCode(object.has("family") && !object.isNull("family") ? object.getString("family") : "");
            commentItem.setCount(object.has("id") && !object.isNull("id") ? object.getInt("id") : 0);
            commentItem.setCount(object.has("id") && !object.isNull("id") ? object.getInt("id") : 0);
            commentItem.setAddress(object.has("name_food") && !object.isNull("name_food") ? object.getString("name_food") : "");
            commentItem.setImage(object.has("date_rate") && !object.isNull("date_rate") ? object.getString("date_rate") : "");
            commentItem.setRating(object.has("rated") && !object.isNull("rated") ? Float.parseFloat(object.getString("rated")) : 0);
            ArrayList<CommentItem> children = new ArrayList<>();
            // Replies are read only when "children" is an actual JSONArray; any other value leaves
            // the reply list empty.
            if (object.has("children") && !object.isNull("children") && object.get("children") instanceof JSONArray) {
                JSONArray childArray = object.getJSONArray("children");
                for (int j = 0; j < childArray.length(); j++) {
                    CommentItem childCommentItem = new CommentItem();
                    JSONObject subItem = childArray.getJSONObject(j);
                    // isNull is also true for a missing key, so a reply without a status is still
                    // added as a CommentItem with nothing set. When status is present,
                    // text_comment must exist or get throws JSONException.
                    if (!subItem.isNull("status")) {
                        childCommentItem.setStatus(subItem.get("status").toString());
                        childCommentItem.setText(subItem.get("text_comment").toString());
                    }
                    children.add(childCommentItem);
                }
            }
            commentItem.setItems(children);
            comments.add(commentItem);
        }
        return comments;
    }

    /**
     * Wraps every entry of the "Takhfif" array in a single MenuGroup with category id 0 and the
     * localized discounts title, and returns it as a one-element list. An empty or missing array
     * gives an empty list, so no empty group is produced. Each item is built with the same keys
     * and fallbacks as in parseMenu.
     */
    public static ArrayList<MenuGroup> parseDiscounts(JSONObject json, Context context, int restaurantId, ArrayList<BuyRecord> categories) throws JSONException {
        ArrayList<MenuGroup> discountItems = new ArrayList<>();

        if (!json.has("Takhfif") || json.isNull("Takhfif")) {
            return discountItems;
        }

        JSONArray discountArray = json.getJSONArray("Takhfif");
        if (discountArray.length() > 0) {
            MenuGroup group = new MenuGroup();
            group.setCategoryId(0);
            group.setRestaurantId(restaurantId);
            group.setTitle(context.getString(R.string.lable_discounts));
            ArrayList<MenuItem2> items = new ArrayList<>();
            for (int j = 0; j < discountArray.length(); j++) {
                JSONObject discountObject = discountArray.getJSONObject(j);
                MenuItem2 discountItem = new MenuItem2();
                items.add(discountItem);
                discountItem.setName(discountObject.getString("name_food"));
                discountItem.setCombination(discountObject.getString("combination"));
                discountItem.setUrl(discountObject.has("url") && !discountObject.isNull("url") ? discountObject.get("url").toString() : "");
                discountItem.setCategoryId(discountObject.has("id_category") && !discountObject.isNull("id_category") ? Integer.parseInt(discountObject.get("id_category").toString()) : 0);
                discountItem.setRestaurantId(discountObject.has("id_rest") && !discountObject.isNull("id_rest") ? Integer.parseInt(discountObject.get("id_rest").toString()) : 0);
                discountItem.setDiscount(discountObject.has("darsad_takhfif") && !discountObject.isNull("darsad_takhfif") ? Integer.parseInt(discountObject.getString("darsad_takhfif")) : 0);
                discountItem.setStartDate(discountObject.has("start_date") && !discountObject.isNull("start_date") ? discountObject.getString("start_date") : "");
                discountItem.setEndDate(discountObject.has("end_date") && !discountObject.isNull("end_date") ? discountObject.getString("end_date") : "");
                discountItem.setPrice(discountObject.getInt("price_food"));
                discountItem.setPhoto(discountObject.has("photo_food") && !discountObject.isNull("photo_food") ? discountObject.getString("photo_food") : "");
                discountItem.setStatus(discountObject.getInt("status"));
                discountItem.setId(discountObject.getInt("id"));
                discountItem.setStartAm(discountObject.getString("clock_start_am"));
                discountItem.setEndAm(discountObject.getString("clock_end_am"));
                discountItem.setStartPm(discountObject.getString("clock_start_pm"));
                discountItem.setEndPm(discountObject.getString("clock_end_pm"));

                // Discount items take cart images only from records stored under category 0, the
                // group's id, not from the item's own id_category.
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).getCategoryId() == 0) {
                        if (discountItem.getId() == categories.get(i).getProductId()) {
                            discountItem.setImage(categories.get(i).getImage());
                        }
                    }
                }
                // Sets the same list on every pass; because the list object is shared, the group
                // ends up holding all items either way.
                group.setItems(items);
            }
            discountItems.add(group);
        }

        return discountItems;
    }

    /**
     * Maps each "WorkPlan" entry to a WorkingHour with its four clock strings and its day number,
     * using an empty string or 0 for missing or null keys; a missing or null "WorkPlan" gives an
     * empty list. Days are neither ordered nor de-duplicated.
     */
    public static ArrayList<WorkingHour> parseWorkPlans(JSONObject json) throws JSONException {
        ArrayList<WorkingHour> workPlans = new ArrayList<>();

        if (!json.has("WorkPlan") || json.isNull("WorkPlan")) {
            return workPlans;
        }

        JSONArray workPlanArray = json.getJSONArray("WorkPlan");

        for (int i = 0; i < workPlanArray.length(); i++) {
            WorkingHour workPlanItem = new WorkingHour();

            JSONObject workPlanObject = workPlanArray.getJSONObject(i);
            workPlanItem.setStartAm(workPlanObject.has("clock_start_am") && !workPlanObject.isNull("clock_start_am") ? workPlanObject.getString("clock_start_am") : "");
            workPlanItem.setEndAm(workPlanObject.has("clock_end_am") && !workPlanObject.isNull("clock_end_am") ? workPlanObject.getString("clock_end_am") : "");
            workPlanItem.setStartPm(workPlanObject.has("clock_start_pm") && !workPlanObject.isNull("clock_start_pm") ? workPlanObject.getString("clock_start_pm") : "");
            workPlanItem.setEndPm(workPlanObject.has("clock_end_pm") && !workPlanObject.isNull("clock_end_pm") ? workPlanObject.getString("clock_end_pm") : "");
            workPlanItem.setDay(workPlanObject.has("day") && !workPlanObject.isNull("day") ? workPlanObject.getInt("day") : 0);
            workPlans.add(workPlanItem);
        }
        return workPlans;
    }

    /**
     * Copies the five counts from the "rated" object, and a missing or null count becomes 0. A
     * missing or null "rated" returns a RatingStats that was only constructed, and getJSONObject
     * throws if "rated" is present but not an object.
     */
    public static RatingStats parseRating(JSONObject json) throws JSONException {
        RatingStats ratingStats = new RatingStats();

        if (!json.has("rated") || json.isNull("rated")) {
            return ratingStats;
        }

        JSONObject ratingObject = json.getJSONObject("rated");

        ratingStats.setRate1(ratingObject.has("rate1") && !ratingObject.isNull("rate1") ? ratingObject.getInt("rate1") : 0);
        ratingStats.setRate2(ratingObject.has("rate2") && !ratingObject.isNull("rate2") ? ratingObject.getInt("rate2") : 0);
        ratingStats.setRate3(ratingObject.has("rate3") && !ratingObject.isNull("rate3") ? ratingObject.getInt("rate3") : 0);
        ratingStats.setRate4(ratingObject.has("rate4") && !ratingObject.isNull("rate4") ? ratingObject.getInt("rate4") : 0);
        ratingStats.setRate5(ratingObject.has("rate5") && !ratingObject.isNull("rate5") ? ratingObject.getInt("rate5") : 0);

        return ratingStats;
    }

    /**
     * Static entry point used by the pager's page-change listener; it only forwards to
     * updateTabStyle on the given instance.
     */
    public static void onTabChanged(MainActivity activity, int position) {
        activity.updateTabStyle(position);
    }

    /**
     * TabLayout's first child is the strip that holds one view per tab; this clears the padding of
     * each of those wrappers so the custom tab views set in setupTabs fill them. It needs the tabs
     * to exist, so in onCreate it runs after setupWithViewPager and setupTabs.
     */
    public final void resetTabPadding() {
        ViewGroup tabViewLayout = (ViewGroup) tabLayout.getChildAt(0);
        int count = tabViewLayout.getChildCount();

        for (int i = 0; i < count; i++) {
            ((ViewGroup) tabViewLayout.getChildAt(i)).setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Builds the two custom tab labels from tabTitles in the Shabnam font and puts them into tabs
     * 0 and 1. It needs at least two titles and two tabs, so it must follow setupWithViewPager;
     * getTabAt returns null for a tab that does not exist. The selected index only picks the
     * initial active or inactive look through updateTabStyle.
     */
    public final void setupTabs(int selected) {
        // Loads the font from assets on each call; createFromAsset throws if the asset is missing.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Shabnam.ttf");

        firstTabView = (TextView) LayoutInflater.from(this).inflate(R.layout.view_tab_item, null);
        secondTabView = (TextView) LayoutInflater.from(this).inflate(R.layout.view_tab_item, null);

        firstTabView.setText(tabTitles.get(0));
        secondTabView.setText(tabTitles.get(1));

        firstTabView.setTypeface(font);
        secondTabView.setTypeface(font);

        // getDimension returns pixels as a float, and the cast drops the fraction, e.g. 6.75
        // becomes 6. It is set before updateTabStyle, which applies it.
        tabPaddingBottom = (int) getResources().getDimension(R.dimen.tab_padding_bottom);
        updateTabStyle(selected);

        tabLayout.getTabAt(0).setCustomView(firstTabView);
        tabLayout.getTabAt(1).setCustomView(secondTabView);

        // The horizontal padding of 20 is in raw pixels, not dp, so its visible size depends on
        // screen density.
        firstTabView.setPadding(20, 0, 20, tabPaddingBottom);
        secondTabView.setPadding(20, 0, 20, tabPaddingBottom);
    }

    /**
     * Position 1 marks the map tab active and, if the map page has been created, adds its markers
     * on its googleMap and moves the camera to the current location; position 0 marks the list tab
     * active. The active tab gets grey text and the inactive one white. Any other position changes
     * only the padding, which is reapplied at the end because setBackgroundResource can replace a
     * view's padding with the drawable's own.
     */
    public final void updateTabStyle(int position) {
        if (position == 1) {
            firstTabView.setBackgroundResource(R.drawable.tab_left_inactive);
            secondTabView.setBackgroundResource(R.drawable.tab_right_active);
            firstTabView.setTextColor(getResources().getColor(R.color.colorWhite));
            secondTabView.setTextColor(getResources().getColor(R.color.colorGrey));
            if (secondFragment != null) {
                secondFragment.addMarkers(secondFragment.googleMap);
                secondFragment.moveCameraToCurrentLocation(this);
            }
        } else if (position == 0) {
            firstTabView.setBackgroundResource(R.drawable.tab_left_active);
            secondTabView.setBackgroundResource(R.drawable.tab_right_inactive);
            firstTabView.setTextColor(getResources().getColor(R.color.colorGrey));
            secondTabView.setTextColor(getResources().getColor(R.color.colorWhite));
        }

        firstTabView.setPadding(20, 0, 20, tabPaddingBottom);
        secondTabView.setPadding(20, 0, 20, tabPaddingBottom);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Passes the new base context through TintContextWrapper.wrap before the framework
        // attaches it to the activity.
        super.attachBaseContext(TintContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a process-wide ViewPump with a Calligraphy interceptor whose default font is
        // Shabnam and whose per-view font attribute is fontPath; it is rebuilt on every onCreate.
        ViewPump.init(
                ViewPump.builder()
                        .addInterceptor(new CalligraphyInterceptor(
                                new CalligraphyConfig.Builder()
                                        .setDefaultFontPath("fonts/Shabnam.ttf")
                                        .setFontAttrId(R.attr.fontPath)
                                        .build()))
                        .build());
        // setNavigationBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorNavigationBar));
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        restaurantType = FoodCategory.Restaurant;
        // fromCode is called only when the intent has extras, and whatever "type" holds, including
        // null, is passed to it as is.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            restaurantType = restaurantType.fromCode(extras.getString("type"));
        }
        setContentView(R.layout.activity_main);
        tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.tab_food_list));
        tabTitles.add(getString(R.string.tab_map));
        ImageView backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        currentActivity = this;
        restaurantList = new ArrayList<>();
        settings = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
        cartButton = (ImageView) findViewById(R.id.cart);
        cartCountView = (TextView) findViewById(R.id.cartcount);
        database = new CartDatabase(this);
        // The badge shows the cart total for key 0 only when it is positive; getCartTotal is
        // called once for the test and again for the text.
        if (database.getCartTotal(0) > 0) {
            cartCountView.setVisibility(View.VISIBLE);
            cartCountView.setText("" + database.getCartTotal(0));
        } else {
            cartCountView.setVisibility(View.GONE);
        }
        // The order matters: setupWithViewPager creates the tabs from the adapter's titles,
        // setupTabs then fills them with custom views, and resetTabPadding clears their wrappers
        // last.
        pagerAdapter = new MenuPagerAdapter(getSupportFragmentManager(), tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        setupTabs(0);
        // Only page selection is handled, and the scroll callbacks are left empty. The listener is
        // added after setupTabs, so the initial look comes from setupTabs(0), not from a callback.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                MainActivity.onTabChanged(MainActivity.this, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        resetTabPadding();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores each static field only when a saved copy exists and otherwise keeps the value
        // left by onCreate. The cast is unchecked and relies on onSaveInstanceState having stored
        // an ArrayList of RestaurantModel under this key.
        if (savedInstanceState.getSerializable("allRestaurantModelMin") != null) {
            restaurantList = (ArrayList<RestaurantModel>) savedInstanceState.getSerializable("allRestaurantModelMin");
        }
        if (savedInstanceState.getSerializable("allRestaurantModelMinU") != null) {
            selectedRestaurant = (RestaurantModel) savedInstanceState.getSerializable("allRestaurantModelMinU");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reclaims the static activity handle for this screen and clears the one held by
        // FlexSpaceImageImi24.
        currentActivity = this;
        FlexSpaceImageImi24.currentActivity = null;
        // The cart click listener is attached only when the cart has items, so on a resume with an
        // empty cart no new listener is set and any listener attached earlier stays.
        if (database.getCartTotal(0) > 0) {
            cartCountView.setVisibility(View.VISIBLE);
            cartCountView.setText("" + database.getCartTotal(0));
            cartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, ShoppingBag.class);
                    intent.putExtra("market", false);
                    startActivity(intent);
                }
            });
        } else {
            cartCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the static list and selection into the instance state; putSerializable requires
        // RestaurantModel to be Serializable, and null values are skipped rather than stored.
        if (restaurantList != null) {
            outState.putSerializable("allRestaurantModelMin", restaurantList);
        }
        if (selectedRestaurant != null) {
            outState.putSerializable("allRestaurantModelMinU", selectedRestaurant);
        }
    }

    /**
     * FragmentStatePagerAdapter over the title list: the page count equals titles.size(), so with
     * the two titles from onCreate it serves the list page and the map page. It may destroy
     * fragments that move out of range, and each recreation goes back through getItem.
     */
    public class MenuPagerAdapter extends FragmentStatePagerAdapter {
        public ArrayList<String> titles;

        public MenuPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Each call creates a new fragment and keeps a reference to it, so updateTabStyle reaches
         * the current map page. Indexes other than 0 and 1 fall back to the list page. Every page
         * receives in "type" the type code that Home passed ("0" for all).
         */
        @Override
        public BaseFragment getItem(int i) {
            BaseFragment fragment;
            switch (i) {
                case 0:
                    firstFragment = new RestaurantListFragment();
                    fragment = firstFragment;
                    break;
                case 1:
                    secondFragment = new LocationMapFragment();
                    fragment = secondFragment;
                    break;
                default:
                    firstFragment = new RestaurantListFragment();
                    fragment = firstFragment;
            }
            Bundle args = new Bundle();
            args.putString("type", getIntent().getStringExtra("type"));
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Loads one restaurant, or one market in SuperMarket mode, identified by a string value, and
     * fills the static selectedRestaurant from the response. The calls follow AsyncTask order:
     * onPreExecute on the UI thread shows a progress dialog and creates a fresh
     * selectedRestaurant, doInBackground does the request and parsing, and onPostExecute dismisses
     * the dialog and either reports an error or opens FlexSpaceImageImi24. Result codes: "#0"
     * success, "#1" no menu groups, "#2" a successful response whose reason phrase is not OK, "#3"
     * any exception including a non-2xx status.
     */
    public static class MenuFetchTask extends AsyncTask<Integer, Void, String> {
        public OkHttpClient httpClient;
        public Request request;
        public ArrayList<MenuGroup> menuItems;
        public ArrayList<RestaurantInfo> comments;
        public RatingStats rating;
        public ArrayList<WorkingHour> workPlans;
        public ArrayList<BuyRecord> categories;
        public Activity activity;
        public TargetType mode;
        public String url;
        public ServerConfig serverConfig = null;
        /**
         * Created in onPreExecute and dismissed in onPostExecute, so onPostExecute relies on
         * onPreExecute having run.
         */
        public AlertDialog progressDialog;

        /**
         * If constructing or loading ServerConfig throws, the error is only logged; with a null
         * field, getBaseUrl then throws inside doInBackground, is caught there, and the base URL
         * stays empty. A null url becomes an empty string, so the form part is sent as "" rather
         * than "null".
         */
        public MenuFetchTask(Activity activity, TargetType mode, String url) {
            this.activity = activity;
            this.mode = mode;
            try {
                serverConfig = new ServerConfig();
                serverConfig.load();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.url = url;
            if (this.url == null)
                this.url = "";
        }

        @Override
        public String doInBackground(Integer... params) {
            String result = "#0";
            String URL = "";
            MultipartBody formBody = null;
            // SuperMarket posts the value as Parent_Id to GetMenuMarket; every other mode posts it
            // as URL_Rest to GetMenuRestaurantUrl. Both endpoint names are appended to the
            // configured base URL.
            if (mode == TargetType.SuperMarket) {
                URL = "GetMenuMarket";
                formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("Parent_Id", "" + url)
                        .build();

            } else {
                URL = "GetMenuRestaurantUrl";
                formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("URL_Rest", "" + url)
                        .build();
            }

            // Each run builds a new client with 10-second connect and write timeouts and a
            // 30-second read timeout; a timeout throws and ends as "#3".
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            String baseUrl = "";
            try {
                baseUrl = serverConfig.getBaseUrl();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The later post(formBody) replaces the empty text/plain body given to method(), so
            // the multipart form is what gets sent; FORCE_NETWORK bypasses any HTTP cache.
            request = new Request.Builder()
                    .url(baseUrl + URL)
                    .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0]))
                    .post(formBody)
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();
            // Cart records are read on the background thread and are used only to attach images to
            // menu and discount items.
            CartDatabase cartDatabase = new CartDatabase(activity);
            categories = cartDatabase.getSelectedBuys();
            try {
                Response response = httpClient.newCall(request).execute();
                // A non-2xx status closes the response and throws, which the outer catch turns
                // into "#3"; "#2" therefore only covers a 2xx response whose reason phrase is
                // something other than OK.
                if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                if (response.message().equalsIgnoreCase("OK")) {
                    String body = response.body().string();
                    try {
                        workPlans = new ArrayList<>();
                        menuItems = new ArrayList<>();
                        comments = new ArrayList<>();
                        JSONObject json = new JSONObject(body);

                        // The sections are parsed in this order. A JSONException in any of them
                        // skips the rest, but whatever was added before it is kept.
                        comments.addAll(parseComments(json));

                        workPlans.addAll(parseWorkPlans(json));

                        rating = parseRating(json);

                        // "Resto" is required: a missing key throws JSONException, which is caught
                        // below and leaves menuItems empty, giving "#1".
                        JSONArray restaurantsArray = json.getJSONArray("Resto");
                        Date theDate = new Date();
                        int restaurantId = 0;
                        // Every entry writes into the same selectedRestaurant, so with several
                        // entries the last one wins, and restaurantId ends as the last entry's id,
                        // which the discount and menu parsers then use. With an empty array
                        // restaurantId stays 0.
                        for (int i = 0; i < restaurantsArray.length(); i++) {
                            JSONObject object = restaurantsArray.getJSONObject(i);
                            restaurantId = Integer.parseInt(object.get("id").toString());
                            selectedRestaurant.setId(restaurantId);
                            selectedRestaurant.setValueAnalyz(Float.parseFloat(object.get("value_analyz").toString()));
                            selectedRestaurant.setName(object.get("name_rest").toString());
                            selectedRestaurant.setAddress(object.get("address_rest").toString());

                            // Clock strings are split on a colon; e.g. "11:30" sets hours 11 and
                            // minutes 30 on a Date that otherwise keeps today's date and the
                            // current seconds. A string without a colon throws
                            // ArrayIndexOutOfBoundsException, which is not a JSONException and
                            // ends as "#3".
                            Date tempStartAm = new Date();
                            String[] parts = object.get("clock_start_am").toString().split(":");
                            tempStartAm.setHours(Integer.parseInt(parts[0]));
                            tempStartAm.setMinutes(Integer.parseInt(parts[1]));
                            selectedRestaurant.setStartAm(tempStartAm);

                            Date tempEndAm = new Date();
                            // A value of "0" leaves the morning end time unset on the model. The
                            // same rule applies to the afternoon start below, while the morning
                            // start and the afternoon end are always parsed.
                            if (!object.get("clock_end_am").toString().equals("0")) {
                                parts = object.get("clock_end_am").toString().split(":");
                                tempEndAm.setHours(Integer.parseInt(parts[0]));
                                tempEndAm.setMinutes(Integer.parseInt(parts[1]));
                                selectedRestaurant.setEndAm(tempEndAm);
                            }

                            Date tempStartPm = new Date();
                            if (!object.get("clock_start_pm").toString().equals("0")) {
                                parts = object.get("clock_start_pm").toString().split(":");
                                tempStartPm.setHours(Integer.parseInt(parts[0]));
                                tempStartPm.setMinutes(Integer.parseInt(parts[1]));
                                selectedRestaurant.setStartPm(tempStartPm);
                            }

                            Date tempEndPm = new Date();
                            parts = object.get("clock_end_pm").toString().split(":");
                            tempEndPm.setHours(Integer.parseInt(parts[0]));
                            tempEndPm.setMinutes(Integer.parseInt(parts[1]));
                            selectedRestaurant.setEndPm(tempEndPm);

                            // Delivery prices, times and the minimum purchase go through toString
                            // and parseInt, so they may arrive as JSON numbers or numeric strings;
                            // a decimal or empty value throws NumberFormatException and ends as
                            // "#3".
                            selectedRestaurant.setDeliveryPrice(Integer.parseInt(object.get("price_delivery").toString()));
                            selectedRestaurant.setMaxDeliveryPrice(Integer.parseInt(object.get("price_delivery_max").toString()));
                            selectedRestaurant.setLunchDeliveryTime(Integer.parseInt(object.get("time_delivery_lunch").toString()));
                            selectedRestaurant.setDinnerDeliveryTime(Integer.parseInt(object.get("time_delivery_dinner").toString()));
                            selectedRestaurant.setMinBuy(Integer.parseInt(object.get("min_buy").toString()));
                            selectedRestaurant.setLogo(object.get("logo").toString());
                            selectedRestaurant.setImageType(object.get("image_type_app").toString());
                            selectedRestaurant.setActive(AppUtils.toBoolean(object.get("active").toString()));
                            // get returns JSONObject.NULL for a JSON null, and NULL.equals(null)
                            // is true, so a null darsad gives 0; a missing key still makes get
                            // throw.
                            selectedRestaurant.setDiscount(object.get("darsad").equals(null) ? 0 : Integer.parseInt(object.get("darsad").toString()));
                            if (!object.get("start_date").equals(null)) {
                                parts = object.get("start_date").toString().split("-");

                                // Dates are split on "-" as year, month and day. The month is
                                // 1-based in the data and 0-based in GregorianCalendar, so a month
                                // part of 3 becomes index 2, March, at midnight local time.
                                GregorianCalendar temp = new GregorianCalendar(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
                                selectedRestaurant.setStartDate(temp.getTime());
                            }
                            if (!object.get("end_date").equals(null)) {
                                parts = object.get("end_date").toString().split("-");

                                GregorianCalendar temp = new GregorianCalendar(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
                                selectedRestaurant.setEndDate(temp.getTime());
                            }

                            selectedRestaurant.setTypeName(object.get("name_type_rest").toString());
                        }

                        // Discounts are added before the regular menu, so the discount group, when
                        // present, comes first in the restaurant's menu.
                        menuItems.addAll(parseDiscounts(json, activity, restaurantId, categories));

                        menuItems.addAll(parseMenu(json, restaurantId, categories));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // With at least one group, the menu, comments, rating and work plans are
                    // stored on selectedRestaurant together. With none, the result is "#1" and
                    // those four are not stored, though the Resto fields set above remain.
                    if (menuItems.size() == 0) {
                        result = "#1";
                    } else {
                        selectedRestaurant.setMenuItems(menuItems);
                        selectedRestaurant.setComments(comments);
                        selectedRestaurant.setRatingStats(rating);
                        selectedRestaurant.setWorkingHours(workPlans);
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
            // Dismisses the dialog created in onPreExecute and clears SplashScreen.menuPath for
            // every outcome before branching on the result code.
            progressDialog.dismiss();
            SplashScreen.menuPath = "";
            if (result.equals("#1") || result.equals("#2") || result.equals("#3") || result.equals("#4")) {
                AppUtils.showSnackbar(activity, activity.getString(R.string.message_server_error), Snackbar.LENGTH_LONG);
            } else if (result.equals("#0")) {
                // On success opens FlexSpaceImageImi24 with pos -1 instead of an index into
                // restaurantList, plus a flag for the market flow; when launched from
                // OldOrderDetailActivity it also passes tabIndex 1.
                Intent intent = new Intent(activity, FlexSpaceImageImi24.class);
                intent.putExtra("market", mode == TargetType.SuperMarket);
                intent.putExtra("pos", -1);
                if (activity instanceof OldOrderDetailActivity)
                    intent.putExtra("tabIndex", 1);
                activity.startActivity(intent);
            }
        }

        @Override
        public void onPreExecute() {
            menuItems = new ArrayList<>();
            comments = new ArrayList<>();

            progressDialog = new SpotsDialog(activity, R.style.ProgressStyle);
            progressDialog.show();

            // A fresh model replaces any earlier selection before doInBackground writes into it,
            // so fields a response omits keep RestaurantModel's defaults rather than the previous
            // restaurant's values.
            selectedRestaurant = new RestaurantModel();
            workPlans = new ArrayList<>();
        }
    }

    /**
     * Loads the menu for the entry of the static restaurantList at restaurantIndex and caches it
     * on that entry, so outside SuperMarket mode later runs for the same entry skip the network.
     * It follows the same AsyncTask order and result codes as MenuFetchTask but leaves
     * selectedRestaurant alone, and on success opens FlexSpaceImageImi24 with pos set to the
     * index. restaurantIndex must be valid for restaurantList when doInBackground runs, because
     * get is called there outside any catch.
     */
    public static class RestaurantMenuTask extends AsyncTask<Integer, Void, String> {
        public OkHttpClient httpClient;
        public int restaurantIndex = 0;
        public Request request;
        public ArrayList<MenuGroup> menuItems;
        public ArrayList<RestaurantInfo> comments;
        public RatingStats rating;
        public ArrayList<WorkingHour> workPlans;
        public ArrayList<BuyRecord> categories;
        public Activity activity;
        public TargetType mode;
        public ServerConfig serverConfig = null;
        public AlertDialog progressDialog;

        /**
         * ServerConfig is handled as in MenuFetchTask: a failure is only logged, and the base URL
         * later falls back to empty.
         */
        public RestaurantMenuTask(Activity activity, TargetType mode, int restaurantIndex) {
            this.activity = activity;
            this.mode = mode;
            this.restaurantIndex = restaurantIndex;
            try {
                serverConfig = new ServerConfig();
                serverConfig.load();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public String doInBackground(Integer... params) {
            String result = "#0";
            String URL = "";
            MultipartBody formBody = null;
            // The form field is Id_Rest in SuperMarket mode and URL_Rest otherwise; in both cases
            // the value sent is the entry's numeric id.
            if (mode == TargetType.SuperMarket) {
                formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("Id_Rest", "" + restaurantList.get(restaurantIndex).getId())
                        .build();
            } else {
                formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("URL_Rest", "" + restaurantList.get(restaurantIndex).getId())
                        .build();
                // menu already loaded for this restaurant
                if (restaurantList.get(restaurantIndex).getMenuItems() != null) {
                    return result;
                }
                URL = "GetMenuRestaurantUrl";
            }

            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            String baseUrl = "";
            try {
                baseUrl = serverConfig.getBaseUrl();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            request = new Request.Builder()
                    .url(baseUrl + URL)
                    .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0]))
                    .post(formBody)
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();
            CartDatabase cartDatabase = new CartDatabase(activity);
            categories = cartDatabase.getSelectedBuys();
            try {
                Response response = httpClient.newCall(request).execute();
                if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                if (response.message().equalsIgnoreCase("OK")) {
                    String body = response.body().string();
                    try {
                        workPlans = new ArrayList<>();
                        menuItems = new ArrayList<>();
                        comments = new ArrayList<>();
                        JSONObject json = new JSONObject(body);

                        // Parses the same sections as MenuFetchTask but without a "Resto" block;
                        // the ids given to the discount and menu parsers come from the list entry
                        // rather than from the response.
                        workPlans.addAll(parseWorkPlans(json));

                        comments.addAll(parseComments(json));

                        rating = parseRating(json);

                        menuItems.addAll(parseDiscounts(json, activity, restaurantList.get(restaurantIndex).getId(), categories));

                        menuItems.addAll(parseMenu(json, restaurantList.get(restaurantIndex).getId(), categories));

                        // All four results are stored on the list entry only after every parse
                        // succeeded; a non-null menu list stored here is what makes the next run
                        // for this entry return early.
                        restaurantList.get(restaurantIndex).setMenuItems(menuItems);
                        restaurantList.get(restaurantIndex).setComments(comments);
                        restaurantList.get(restaurantIndex).setRatingStats(rating);
                        restaurantList.get(restaurantIndex).setWorkingHours(workPlans);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        menuItems.clear();
                    }

                    // Here "#1" is set when a parse failed, or when both the discount group and the
                    // menu parse produced nothing.
                    if (menuItems.size() == 0) {
                        result = "#1";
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
            // Unlike MenuFetchTask, this leaves SplashScreen.menuPath alone; on "#0", including
            // the early cached return, it opens FlexSpaceImageImi24 with the list index as pos.
            progressDialog.dismiss();
            if (result.equals("#1") || result.equals("#2") || result.equals("#3")) {
                AppUtils.showSnackbar(activity, activity.getString(R.string.message_server_error), Snackbar.LENGTH_LONG);
            } else if (result.equals("#0")) {
                Intent intent = new Intent(activity, FlexSpaceImageImi24.class);
                intent.putExtra("pos", restaurantIndex);
                intent.putExtra("market", mode == TargetType.SuperMarket);
                activity.startActivity(intent);
            }
        }

        @Override
        public void onPreExecute() {
            // Resets the result lists and shows the dialog on the UI thread; the early cached
            // return in doInBackground still goes through onPostExecute, which dismisses this
            // dialog.
            workPlans = new ArrayList<>();
            menuItems = new ArrayList<>();
            comments = new ArrayList<>();

            progressDialog = new SpotsDialog(activity, R.style.ProgressStyle);
            progressDialog.show();
        }
    }
}
