/*
 * Shows one restaurant's page: a collapsing header with cover image, logo, title, rating and
 * opening status, a three-page tab pager of info, detail and review fragments, and a cart bar with
 * a running total. onCreate picks the restaurant model from MainActivity's static list or
 * selection using the launch extras. It then builds the pager and custom tab views, fills the
 * header and wires the back, share, cart and app bar listeners. Each fragment gets the same
 * restaurant and market flag through its arguments. onResume syncs product counts on that shared
 * model with the cart database and shows or hides the cart bar by the total, while save and
 * restore copy MainActivity's static restaurant data in and out of the instance state bundle.
 */
package ir.evlerix.rest.zytoon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.TintContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import ir.evlerix.rest.zytoon.R;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.BuyRecord;
import unnamed.CartDatabase;
import unnamed.RestaurantDetailFragment;
import unnamed.RestaurantInfoFragment;
import unnamed.RestaurantModel;
import unnamed.RestaurantReviewFragment;
import unnamed.ServerConfig;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import com.squareup.picasso.Picasso;
import android.support.v4.app.FragmentPagerAdapter;
import io.github.inflationx.viewpump.ViewPump;

/**
 * Call order matters: onCreate must set restaurant, cartDB and the static views before onResume
 * reads them. When restaurant is null, onResume skips the count sync but still toggles the cart
 * bar.
 */
public class FlexSpaceImageImi24 extends BaseActivity {
    /**
     * These static views and the height are overwritten by each onCreate, so they point at the
     * most recently created instance; onResume updates them, and other code can reach them without
     * a reference to the activity.
     */
    public static LinearLayout cartBar;
    public static LinearLayout bottomPanel;
    public static TextView cartCountView;
    public static int bottomBarHeight;
    /**
     * Set to this in onCreate, so it holds the latest instance.
     */
    public static Activity currentActivity;
    public SharedPreferences settings;
    public TabLayout tabLayout;
    public TextView firstTab;
    public TextView secondTab;
    public TextView thirdTab;
    public CollapsingToolbarLayout collapsingToolbarLayout;
    public TextView shoppingBag;
    public TextView price;
    public TabPagerAdapter pagerAdapter;
    public ViewPager mViewPager;
    /**
     * Three tab titles in the order info, detail, review; setupTabs reads indices 0 to 2 directly,
     * and the adapter takes its page count from this list's size.
     */
    public ArrayList<String> vTitle;
    public int bTop;
    /**
     * Bottom padding for the custom tab views, read from a dimension in setupTabs; it is 0 until
     * then.
     */
    public int tabPadding = 0;
    public Typeface typeFace;
    public RestaurantModel restaurant;
    public int imgHeight;
    /**
     * Copied from the launch extras; it switches the cart source and the share text, and is passed
     * to every fragment and to the shopping bag screen.
     */
    public Boolean market;
    public CartDatabase cartDB;
    /**
     * Written only by the app bar offset listener, through setToolbarState.
     */
    public ToolbarState state;
    /**
     * Prefix joined with the logo and cover paths; it stays empty if the config lookup fails, and
     * then the raw paths are loaded.
     */
    public String mImageBaseUrl = "";
    /**
     * -1 means no list index was passed; the lookup in onCreate branches on it.
     */
    public int pos = -1;
    /**
     * -1 means no start tab was passed, and the last tab is shown instead.
     */
    public int tabIndex = -1;

    /**
     * Writes val into the given activity's state field and returns it, so the anonymous offset
     * listener can set the state in one call.
     */
    public static ToolbarState setToolbarState(FlexSpaceImageImi24 activity, ToolbarState val) {
        activity.state = val;
        return val;
    }

    public enum ToolbarState {COLLAPSED, EXPANDED, IDLE}

    /**
     * Hands super the context returned by TintContextWrapper.wrap instead of the raw base context.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(TintContextWrapper.wrap(newBase));
    }

    /**
     * Builds pages from the title list: the number of titles sets the page count, and the position
     * picks the fragment type.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public ArrayList<String> titles;

        public TabPagerAdapter(FragmentManager childFragmentManager, ArrayList<String> titles) {
            super(childFragmentManager);
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return this.titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        /**
         * Position modulo 3 chooses the fragment: 0 is info, 1 is detail and 2 is review, so
         * position 4 would give a detail page. Every fragment gets the outer activity's restaurant
         * and market in a fresh arguments bundle. These are read when the page is created, so they
         * must be set before the pager first asks for a page.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment baseFragment;
            switch (position % 3) {
                case 0:
                    baseFragment = new RestaurantInfoFragment();
                    break;
                case 1:
                    baseFragment = new RestaurantDetailFragment();
                    break;
                case 2:
                    baseFragment = new RestaurantReviewFragment();
                    break;
                default:
                    baseFragment = new RestaurantReviewFragment();
                    break;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("restaurant", restaurant);
            bundle.putBoolean("market", market);
            baseFragment.setArguments(bundle);
            return baseFragment;
        }

    }

    /**
     * TabLayout's child 0 is the strip that holds one wrapper view per tab. Each wrapper gets zero
     * padding, so only the custom view's own padding shows. This must run after setupWithViewPager
     * has created the tabs.
     */
    public final void resetTabPadding() {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            vgTab.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Needs the tabs already created by setupWithViewPager and at least three titles, because
     * getTabAt(0..2) and vTitle.get(0..2) are read without checks. It inflates three TextViews
     * from custom_tab, styles them for index through selectTab, then installs them as custom tab
     * views. Padding is applied again after installing: 20 px on each side and tabPadding at the
     * bottom.
     */
    public final void setupTabs(int index) {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Shabnam.ttf");
        tabPadding = (int) getResources().getDimension(R.dimen.tab_padding);

        firstTab = (TextView) LayoutInflater.from(FlexSpaceImageImi24.this).inflate(R.layout.custom_tab, null);
        secondTab = (TextView) LayoutInflater.from(FlexSpaceImageImi24.this).inflate(R.layout.custom_tab, null);
        thirdTab = (TextView) LayoutInflater.from(FlexSpaceImageImi24.this).inflate(R.layout.custom_tab, null);

        firstTab.setText(vTitle.get(0));
        secondTab.setText(vTitle.get(1));
        thirdTab.setText(vTitle.get(2));

        firstTab.setTypeface(typeface);
        secondTab.setTypeface(typeface);
        thirdTab.setTypeface(typeface);

        selectTab(index);

        tabLayout.getTabAt(0).setCustomView(firstTab);
        tabLayout.getTabAt(1).setCustomView(secondTab);
        tabLayout.getTabAt(2).setCustomView(thirdTab);

        firstTab.setPadding(20, 0, 20, tabPadding);
        secondTab.setPadding(20, 0, 20, tabPadding);
        thirdTab.setPadding(20, 0, 20, tabPadding);
    }

    /**
     * Maps the selected index to rounded backgrounds and text colors: the chosen tab gets its
     * selected drawable and white text, and the others get green text. For example, index 1 gives
     * the left tab half-selected, the middle selected and the right half-selected. An index
     * outside 0 to 2 leaves the styles untouched and only reapplies the padding.
     */
    public final void selectTab(int index) {
        if (index == 2) {
            firstTab.setBackgroundResource(R.drawable.tab_rounded_left_halfselected);
            secondTab.setBackgroundResource(R.drawable.tab_rounded_middle_unselected);
            thirdTab.setBackgroundResource(R.drawable.tab_rounded_right_selected);

            firstTab.setTextColor(getResources().getColor(R.color.green));
            secondTab.setTextColor(getResources().getColor(R.color.green));
            thirdTab.setTextColor(getResources().getColor(R.color.white));
        } else if (index == 1) {
            firstTab.setBackgroundResource(R.drawable.tab_rounded_left_halfselected);
            secondTab.setBackgroundResource(R.drawable.tab_rounded_middle_selected);
            thirdTab.setBackgroundResource(R.drawable.tab_rounded_right_halfselected);

            firstTab.setTextColor(getResources().getColor(R.color.green));
            secondTab.setTextColor(getResources().getColor(R.color.white));
            thirdTab.setTextColor(getResources().getColor(R.color.green));
        } else if (index == 0) {
            firstTab.setBackgroundResource(R.drawable.tab_rounded_left_selected);
            secondTab.setBackgroundResource(R.drawable.tab_rounded_middle_unselected);
            thirdTab.setBackgroundResource(R.drawable.tab_rounded_right_halfselected);

            firstTab.setTextColor(getResources().getColor(R.color.white));
            secondTab.setTextColor(getResources().getColor(R.color.green));
            thirdTab.setTextColor(getResources().getColor(R.color.green));
        } else {
            firstTab.setPadding(20, 0, 20, tabPadding);
            secondTab.setPadding(20, 0, 20, tabPadding);
            thirdTab.setPadding(20, 0, 20, tabPadding);
            return;
        }
        firstTab.setPadding(20, 0, 20, tabPadding);
        secondTab.setPadding(20, 0, 20, tabPadding);
        thirdTab.setPadding(20, 0, 20, tabPadding);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the Calligraphy interceptor with Shabnam as the default font. This is done
        // before setContentView, so it is in place when the layout inflates.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Shabnam.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_ui_flex_space_image_imi24);
        currentActivity = this;

        // Used as bottomPanel's bottom padding while the cart bar is visible.
        bottomBarHeight = (int) getResources().getDimension(R.dimen.bottom_bar_height);

        // Extras are optional; when they are absent, pos and tabIndex stay at -1.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pos = extras.getInt("pos", -1);
            tabIndex = extras.getInt("tabIndex", -1);
            market = extras.getBoolean("market", false);
        }

        // pos -1 selects the single model in MainActivity.selectedRestaurant; any other value indexes
        // MainActivity.restaurantList, and a failed lookup closes the activity.
        if (pos == -1)
            restaurant = MainActivity.selectedRestaurant;
        else {
            try {
                restaurant = MainActivity.restaurantList.get(pos);
            } catch (Exception e) {
                if (!isFinishing())
                    finish();
            }
        }

        // finish() only schedules the close; onCreate keeps running, so later code re-checks
        // restaurant before using it.
        if (restaurant == null || restaurant.getMenuGroups().size() == 0)
            if (!isFinishing())
                finish();

        // Target height for the cover image resize below.
        imgHeight = (int) getResources().getDimension(R.dimen.flex_space_image_height);

        // The navigation bar color can only be set from Lollipop on; older versions keep the
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.main_page_bg));
        }

        // Shared Preference
        settings = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/Shabnam.ttf");
        Bundle bundle = getIntent().getExtras();
        final ImageView share = (ImageView) findViewById(R.id.share);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        final ImageView img = (ImageView) findViewById(R.id.coverImage);
        ImageView back = (ImageView) findViewById(R.id.back);
        // Shifts the cover image up by the status bar height in pixels.
        img.setTranslationY(-AppUtils.getStatusBarHeight(this));

        // Cart database that onResume uses to read selected or ordered buys.
        cartDB = new CartDatabase(this);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }

        });

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout = collapsingToolbar;
        // The collapsing toolbar's own title is disabled; the restaurant name goes into the title
        // TextView instead.
        collapsingToolbar.setTitleEnabled(false);
        bTop = AppUtils.getActionBarSize(this);
        final RoundedImageView logo = findViewById(R.id.logo);

        final TextView title = (TextView) findViewById(R.id.title);

        final TextView rate = (TextView) findViewById(R.id.rate);
        final TextView timeItem = (TextView) findViewById(R.id.time);
        final LinearLayout top = (LinearLayout) findViewById(R.id.topLayout);
        final LinearLayout timeParent = (LinearLayout) findViewById(R.id.timeParent);
        bottomPanel = (LinearLayout) findViewById(R.id.bottom_panel);
        cartBar = (LinearLayout) findViewById(R.id.cart_bar);
        shoppingBag = (TextView) findViewById(R.id.shoppingBag);
        cartCountView = (TextView) findViewById(R.id.cartCount);

        price = (TextView) findViewById(R.id.price);

        // The order must match getItem's modulo mapping: 0 info, 1 detail, 2 review.
        vTitle = new ArrayList<>();

        vTitle.add(getString(R.string.tab_info));
        vTitle.add(getString(R.string.tab_detail));
        vTitle.add(getString(R.string.tab_review));

        // config stays null if construction or load throws; the later getImageUrl call then
        // fails inside its own catch and the base URL keeps its initial value.
        ServerConfig config = null;
        try {
            config = new ServerConfig();
            config.load();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Initializing the TablayOut
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), vTitle);
        mViewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(mViewPager);
        int position;
        // With a tabIndex extra, that page opens. Otherwise setCurrentItem(3) is requested, which
        // ViewPager clamps to the last page, 2, matching position = 3 - 1.
        if (tabIndex != -1) {
            mViewPager.setCurrentItem(tabIndex);
            position = tabIndex;
        } else {
            mViewPager.setCurrentItem(vTitle.size());
            position = vTitle.size() - 1;
        }

        setupTabs(position);

        // Restyles the tabs on each page change; the scroll callbacks are left empty.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                selectTab(index);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Runs after setupTabs, so the wrapper padding is cleared once the custom views are in
        // place.
        resetTabPadding();

        try {
            mImageBaseUrl = config.getImageUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This null check guards the header code. finish() does not stop the method, so the else
        // block is what keeps the rest from reading a null restaurant.
        if (restaurant == null) {
            if (!isFinishing())
                finish();
        } else {
            // The logo uses the app logo as both placeholder and error image, and is fitted and
            // center-cropped to the view's size.
            Picasso.get().load(mImageBaseUrl + restaurant.getLogoPath()).placeholder(R.drawable.logo).error(R.drawable.logo).fit().centerCrop().into(logo);

            // Screen width in pixels, so the cover is resized to screen width by imgHeight.
            int width = getWindowManager().getDefaultDisplay().getWidth();

            // onlyScaleDown keeps a cover smaller than the target at its own size instead of
            // enlarging it; larger covers are scaled down and cropped to fill.
            Picasso.get().load(mImageBaseUrl + restaurant.getCoverPath()).
                    placeholder(R.drawable.loading).error(R.drawable.loading).
                    resize(width, imgHeight).
                    centerCrop().
                    onlyScaleDown().
                    into(img);

            // Records whether the current time falls inside working hours; it drives the header
            // styling below.
            Boolean active = false;
            ImageView arrowImg = (ImageView) findViewById(R.id.timellowimg);
            // In market mode, sharing posts fixed market text. Otherwise the share button gets a
            // listener only when the first menu group has at least one product, and that product's
            // slug goes into the shared text; without such a product, tapping share does nothing.
            if (market) {
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_market_content) + "\n" + "http://app.example/market");
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
                    }
                });
            } else {
                if (restaurant.getMenuGroups() != null)
                    if (restaurant.getMenuGroups().size() > 0)
                        if (restaurant.getMenuGroups().get(0).getProducts() != null)
                            if (restaurant.getMenuGroups().get(0).getProducts().size() > 0) {
                                share.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_food_content) + " " + restaurant.getTitle() + "\n" + "http://app.example/menu/" + restaurant.getMenuGroups().get(0).getProducts().get(0).getSlug());
                                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
                                    }
                                });
                            }
            }

            title.setText(restaurant.getTitle());

            // With no break times, one range from open to close is shown. Otherwise two ranges are
            // shown, open to breakStart and breakEnd to close, joined by a conjunction and a line
            // break. Hours and minutes are printed without padding, so 9:05 shows as 9:5.
            if (restaurant.getBreakStart() == null && restaurant.getBreakEnd() == null)
                timeItem.setText(getString(R.string.open_time_item) + ": " +
                        restaurant.getOpenTime().getHours() +
                        ":" +
                        restaurant.getOpenTime().getMinutes() +
                        " " +
                        getString(R.string.until) +
                        " " + restaurant.getCloseTime().getHours() +
                        ":" +
                        restaurant.getCloseTime().getMinutes());
            else
                timeItem.setText(getString(R.string.open_time_item) + ": " +
                        restaurant.getOpenTime().getHours() +
                        ":" +
                        restaurant.getOpenTime().getMinutes() +
                        " " +
                        getString(R.string.until) +
                        " " + restaurant.getBreakStart().getHours() +
                        ":" +
                        restaurant.getBreakStart().getMinutes() + " و\n" +
                        restaurant.getBreakEnd().getHours() +
                        ":" + restaurant.getBreakEnd().getMinutes() +
                        " " +
                        getString(R.string.until) +
                        " " + restaurant.getCloseTime().getHours() +
                        ":" +
                        restaurant.getCloseTime().getMinutes());

            // Formats to at most two decimals with CEILING rounding, so a rating of 4.121 shows as
            // 4.13 and 4.0 shows as 4.
            DecimalFormat df = new DecimalFormat("#.##");

            df.setRoundingMode(RoundingMode.CEILING);

            rate.setText("" + df.format(restaurant.getRating()));
            // Date.before and Date.after compare whole instants, so the dates stored in these
            // times take part in the checks, not only the hours and minutes.
            Date datentime = new Date();
            // active is set when the current time lies inside the working hours
            if (restaurant.getBreakStart() == null && restaurant.getBreakEnd() == null) {
                if (restaurant.getOpenTime().before(datentime) && restaurant.getCloseTime().after(datentime)) {
                    active = true;
                    if (restaurant.isClosed())
                        timeItem.setText(getString(R.string.title_closed_now));
                    else
                        timeItem.setText(getString(R.string.open));
                }
            } else {
                // With a break, active is set when now lies in open-to-breakStart or
                // breakEnd-to-close.
                if ((restaurant.getOpenTime().before(datentime) && restaurant.getBreakStart().after(datentime)) ||
                        (restaurant.getBreakEnd().before(datentime) && restaurant.getCloseTime().after(datentime))) {
                    active = true;
                    if (restaurant.isClosed())
                        timeItem.setText(getString(R.string.title_closed_now));
                    else
                        timeItem.setText(getString(R.string.open));
                }
            }

            // During open hours the time box gets its border, the arrow is hidden and the header
            // gets its color. Outside them the box is transparent, the arrow shows and the text
            // becomes the closed title in white.
            if (active) {
                timeParent.setBackgroundResource(R.drawable.time_border);
                arrowImg.setVisibility(View.GONE);
                timeItem.setTextColor(getResources().getColor(R.color.time_text));
                top.setBackgroundColor(getResources().getColor(R.color.header_bg));
            } else {
                timeParent.setBackgroundColor(Color.TRANSPARENT);
                timeItem.setText(getString(R.string.title_closed));

                arrowImg.setVisibility(View.VISIBLE);
                timeItem.setTextColor(getResources().getColor(R.color.white));
                top.setBackgroundColor(Color.TRANSPARENT);
            }

            // Opens the shopping bag screen and passes on the market flag.
            shoppingBag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FlexSpaceImageImi24.this, ShoppingBag.class);
                    intent.putExtra("market", market);
                    startActivity(intent);
                }
            });

            // Shows the delivery cost as a number formatted by AppUtils.formatNumber.
            price.setText(AppUtils.formatNumber(String.valueOf(restaurant.getDeliveryCost())));

            // verticalOffset is 0 when the bar is fully expanded and goes negative as it scrolls
            // up. With a total scroll range of 300, an offset of -150 gives IDLE and logo alpha
            // 0.5, and -300 gives COLLAPSED and alpha 0; each fade runs 400 ms.
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (verticalOffset == 0) {
                        setToolbarState(FlexSpaceImageImi24.this, ToolbarState.EXPANDED);
                        logo.animate().alpha(1.0f).setDuration(400);
                    } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                        setToolbarState(FlexSpaceImageImi24.this, ToolbarState.COLLAPSED);
                        logo.animate().alpha(0.0f).setDuration(400);
                    } else {
                        setToolbarState(FlexSpaceImageImi24.this, ToolbarState.IDLE);
                        logo.animate().alpha(0.5f).setDuration(400);
                    }
                }
            });
        }
    }

    /**
     * Puts MainActivity's static list and selection back from the keys written in
     * onSaveInstanceState; keys missing from the bundle are skipped, so the existing statics are
     * kept. Android calls this after onStart, so it runs after onCreate has already looked up the
     * restaurant.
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
     * Runs each time the screen returns to the foreground, so product counts pick up cart changes
     * made on other screens. The local int price holds the cart total and shadows the price
     * TextView field.
     */
    @Override
    public void onResume() {
        super.onResume();
        int price = 0;

        if (restaurant != null) {
            ArrayList<BuyRecord> list;
            // Market mode reads ordered buys and shows the bar as soon as any exist; the total
            // check at the end hides it again if the total is 0. Other modes read selected buys.
            if (market) {
                list = cartDB.getOrderedBuys();
                if (list.size() > 0) {
                    cartBar.setVisibility(View.VISIBLE);
                    bottomPanel.setPadding(0, 0, 0, bottomBarHeight);
                }
            } else
                list = cartDB.getSelectedBuys();

            // Each product takes the count of its first buy record with the same id, and unmatched
            // products drop to 0. The total adds count times discounted price, so 2 items at 15000
            // add 30000; a product of the day's discounts stands in its own group too, and its
            // record is added once.
            if (list.size() > 0) {
                // counted is parallel to list, indexed by record. Because of the break after the
                // first match, later records with the same product id are never read.
                boolean[] counted = new boolean[list.size()];
                for (int gind = 0; gind < restaurant.getMenuGroups().size(); gind++) {
                    for (int ind = 0; ind < restaurant.getMenuGroups().get(gind).getProducts().size(); ind++) {
                        boolean find = false;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getProductId() == restaurant.getMenuGroups().get(gind).getProducts().get(ind).getId()) {
                                restaurant.getMenuGroups().get(gind).getProducts().get(ind).setCount(list.get(i).getCount());
                                find = true;
                                if (!counted[i])
                                    price += list.get(i).getCount() * AppUtils.getDiscountedPrice(restaurant.getMenuGroups().get(gind).getProducts().get(ind));
                                counted[i] = true;
                                break;
                            }
                        }
                        if (!find)
                            restaurant.getMenuGroups().get(gind).getProducts().get(ind).setCount(0);
                    }
                }
            } else {
                // With an empty cart, every product on the shared model is set back to 0, so
                // counts from an earlier visit do not remain.
                for (int gind = 0; gind < restaurant.getMenuGroups().size(); gind++)
                    for (int ind = 0; ind < restaurant.getMenuGroups().get(gind).getProducts().size(); ind++) {
                        restaurant.getMenuGroups().get(gind).getProducts().get(ind).setCount(0);
                    }
            }
        }
        // The bar shows only when the total is above 0; then bottomPanel gets bottomBarHeight
        // padding, and the formatted total goes into cartCountView. A total of 0, including the
        // case where restaurant is null, hides the bar and clears the padding.
        if (price == 0) {
            cartBar.setVisibility(View.GONE);
            bottomPanel.setPadding(0, 0, 0, 0);
        } else {
            cartBar.setVisibility(View.VISIBLE);
            bottomPanel.setPadding(0, 0, 0, bottomBarHeight);
            cartCountView.setText(AppUtils.formatNumber(String.valueOf(price)));
        }
    }

    /**
     * Stores MainActivity's static list and selection in the bundle so they survive the activity
     * being recreated. Null statics are skipped, and restore then leaves them as they are.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (MainActivity.restaurantList != null)
            outState.putSerializable("allRestaurantModelMin", MainActivity.restaurantList);
        if (MainActivity.selectedRestaurant != null)
            outState.putSerializable("allRestaurantModelMinU", MainActivity.selectedRestaurant);
    }
}
