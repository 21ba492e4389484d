/*
 * Covers the restaurant list and the restaurant page under Robolectric against the server stub,
 * plus a few rules tested directly on helpers and on CartDatabase. openList builds MainActivity
 * for category 12 in city 1, which setUp saves in preferences, and loaded drives frames and queued
 * server work so the list rows exist. Row 0 of the list is a search header, so restaurants start
 * at position 1. MainActivity.restaurantList is a static list shared across screens, which the
 * recreation test depends on. group is package-visible because CheckoutJobsTest.put reuses it to
 * fill the cart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dd.CircularProgressButton;

import java.util.Date;
import java.util.List;

import foodserver.BackendStub;
import ir.evlerix.rest.zytoon.AppTestSupport;
import ir.evlerix.rest.zytoon.R;
import ir.evlerix.rest.zytoon.activity.FlexSpaceImageImi24;
import ir.evlerix.rest.zytoon.activity.FullScreenImageViewActivity;
import ir.evlerix.rest.zytoon.activity.HomeActivity;
import ir.evlerix.rest.zytoon.activity.MainActivity;
import ir.evlerix.rest.zytoon.activity.ShoppingBag;
import ir.evlerix.rest.zytoon.activity.SplashScreen;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The restaurant list (paging, search, rating the last order) and the restaurant page (tabs, cart). */
@RunWith(RobolectricTestRunner.class)
public class RestaurantJobsTest {
    private BackendStub server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        AppTestSupport.holdTasks();
        // The list request is filtered by these saved values: city 1 and area 0.
        AppTestSupport.prefs().edit().putString("city_id", "1").putString("area_id", "0").apply();
    }

    /** MainActivity as Home's restaurant button opens it, with its list loaded. */
    private MainActivity openList() {
        return loaded(Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", "12")).setup());
    }

    /**
     * The first frames lets the pager create its page fragments, which queue their list request;
     * runTasks answers it; the second frames binds the rows that the answer produced.
     */
    private static MainActivity loaded(ActivityController<MainActivity> controller) {
        AppTestSupport.frames(); // the pager makes its pages
        AppTestSupport.runTasks();
        AppTestSupport.frames();
        return controller.get();
    }

    private RestaurantListFragment.RestaurantViewHolder row(RestaurantListFragment list, int position) {
        // Position 0 is the search header, so callers pass 1 for the first restaurant.
        return (RestaurantListFragment.RestaurantViewHolder) AppTestSupport.holder(list.pullToLoadView.getRecyclerView(), position);
    }

    @Test
    public void listShowsTheCityAndCategoryRestaurants() {
        RestaurantListFragment list = AppTestSupport.fragment(openList(), RestaurantListFragment.class);

        assertEquals(1, MainActivity.restaurantList.size()); // city 1, category 12: only Shandiz
        // While loading, the recycler shows a shimmer placeholder; once the answer arrives, the
        // fragment's own adapter replaces it.
        assertSame(list.adapter, list.pullToLoadView.getRecyclerView().getAdapter()); // shimmer gone
        RestaurantListFragment.RestaurantViewHolder row = row(list, 1);
        // The row's addressView holds the restaurant name, and deliveryView holds its discount
        // percentage.
        assertEquals("رستوران شاندیز", row.addressView.getText().toString());
        assertEquals("10%", row.deliveryView.getText().toString());
        assertEquals(View.VISIBLE, row.deliveryView.getVisibility());
        // countView shows the delivery cost range built from the restaurant's minimum and maximum
        // fee.
        assertEquals("هزینه ارسال 5000 تا 10000 تومان", row.countView.getText().toString());
        assertEquals(View.GONE, row.frameView.getVisibility()); // open all day
    }

    /** A recreated screen keeps the shared rows; a pull then loads page 1 in their place, not beside them. */
    @Test
    public void pullAfterRecreationShowsEachRestaurantOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", "12");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, intent).setup();
        loaded(first);
        Bundle state = new Bundle();
        // The saved state is kept before the first screen is destroyed, while the static
        // restaurantList still holds the loaded rows.
        first.saveInstanceState(state).pause().stop().destroy();
        MainActivity again = loaded(Robolectric.buildActivity(MainActivity.class, intent).setup(state));
        RestaurantListFragment list = AppTestSupport.fragment(again, RestaurantListFragment.class);
        // A pull reloads page 1; it must replace the shared rows, otherwise restaurant 1 would
        // appear twice and the count would be 3.
        list.pullToLoadView.initLoad();
        AppTestSupport.runTasks();
        assertEquals(2, list.adapter.getItemCount()); // the header and Shandiz
    }

    @Test
    public void searchHeaderFiltersTheLoadedRows() {
        RestaurantListFragment list = AppTestSupport.fragment(openList(), RestaurantListFragment.class);
        // Binding row 0 creates the header, which sets the static searchField the next lines type
        // into.
        row(list, 0);

        RestaurantListFragment.searchField.setText("پیتزا");
        // Filtering works on the already loaded rows: a query that matches nothing leaves only the
        // header.
        assertEquals(1, list.adapter.getItemCount()); // only the header
        RestaurantListFragment.searchField.setText("شاندیز");
        assertEquals(2, list.adapter.getItemCount());
    }

    @Test
    public void rateTheLastOrder() throws Exception {
        // Sara's order of Shandiz, delivered and not rated yet
        AppTestSupport.post("SaveOrder", "Id_User", "2", "Password", "654321", "Rest_Id", "1",
                "Items", "[{\"id\":102,\"count\":1}]", "Total", "75000", "Type_Pay", "0");
        // Orders are listed by the user's phone number, and the stub holds one order for this
        // user.
        int orderId = server.orderIds("09351234567").get(0);
        // The order's status is changed on the stub so it is treated as delivered and not yet
        // rated when the list opens.
        server.setOrderStatus(orderId, 5);
        AppTestSupport.logIn("sara@example.com", "654321", 2);

        MainActivity main = openList();
        // Opening the list after login shows a rating dialog for the last order, with the
        // restaurant name in its phoneView.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("رستوران شاندیز", ((TextView) dialog.findViewById(R.id.phoneView)).getText().toString());
        CircularProgressButton submit = dialog.findViewById(R.id.submitCircularButton);

        // Without a face chosen, submit only shows a toast and sends nothing.
        AppTestSupport.click(submit); // no face chosen
        assertEquals(main.getString(R.string.selectRate), ShadowToast.getTextOfLatestToast());

        AppTestSupport.click(dialog.findViewById(R.id.goodLayout));
        ((TextView) dialog.findViewById(R.id.commentField)).setText("خوب بود");
        AppTestSupport.click(submit);
        AppTestSupport.runTasks();
        // Progress 100 is the button's finished state, reached after the server accepted the
        // rating.
        assertEquals(100, submit.getProgress());

        // the same order again: the server refuses and the dialog says so
        RestaurantInfo again = new RestaurantInfo();
        // The dialog takes the order id from the model's count field, so a second dialog for the
        // same order is built by hand here.
        again.setCount(orderId);
        RestaurantListFragment.RatingDialog second = new RestaurantListFragment.RatingDialog(main, again);
        AppTestSupport.click(second.excellentView);
        AppTestSupport.click(second.submitButton);
        AppTestSupport.runTasks();
        assertEquals("شما قبلا نظر خود را ثبت کرده اید.", ShadowToast.getTextOfLatestToast());
    }

    /** A row opens the restaurant page (GetMenuRestaurantUrl); its tabs; two items into the cart, one out. */
    @Test
    public void restaurantPageTabsAndCart() {
        MainActivity main = openList();
        RestaurantListFragment list = AppTestSupport.fragment(main, RestaurantListFragment.class);
        // Clicking the card of row 1 queues the restaurant menu request; its answer starts the
        // restaurant page.
        AppTestSupport.click(row(list, 1).cardView);
        AppTestSupport.runTasks();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FlexSpaceImageImi24.class.getName(), next.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<FlexSpaceImageImi24> pageScreen =
                Robolectric.buildActivity(FlexSpaceImageImi24.class, next).setup();
        FlexSpaceImageImi24 page = pageScreen.get();
        AppTestSupport.frames();
        AppTestSupport.runTasks();
        // Three tabs: menu, details and reviews.
        assertEquals(3, page.pagerAdapter.getCount());
        // open all day and active: the header says open
        assertEquals(page.getString(R.string.open), ((TextView) page.findViewById(R.id.time)).getText().toString());

        // menu tab (the page opens on the last tab): the groups with their items (CartAdapter)
        page.mViewPager.setCurrentItem(0);
        AppTestSupport.frames();
        RecyclerView groups = AppTestSupport.fragment(page, RestaurantInfoFragment.class).getView().findViewById(R.id.menuGroupsList);
        // group 0 is the day's discounts (Takhfif), then the menu's groups
        RestaurantInfoFragment.GroupHolder kebab = (RestaurantInfoFragment.GroupHolder) AppTestSupport.holder(groups, 1);
        assertEquals("کباب", kebab.title.getText().toString());
        RecyclerView items = kebab.items;
        // The second item of the kebab group and the first drink are the ones added below.
        CartAdapter.CartViewHolder joojeh = (CartAdapter.CartViewHolder) AppTestSupport.holder(items, 1);
        RestaurantInfoFragment.GroupHolder drinks = (RestaurantInfoFragment.GroupHolder) AppTestSupport.holder(groups, 2);
        CartAdapter.CartViewHolder second = (CartAdapter.CartViewHolder) AppTestSupport.holder(drinks.items, 0);

        AppTestSupport.click(joojeh.addLayout);   // 75000
        AppTestSupport.click(second.addLayout);   // 15000
        AppTestSupport.click(second.plusButton);  // 2 x 15000
        AppTestSupport.click(second.minusButton); // back to 1
        assertEquals(View.VISIBLE, FlexSpaceImageImi24.cartBar.getVisibility());
        // 75000 + 15000 = 90000 after the drink's plus and minus cancel out.
        assertEquals("90,000", FlexSpaceImageImi24.cartCountView.getText().toString());
        List<BuyRecord> cart = new CartDatabase(page).getSelectedBuys();
        assertEquals(2, cart.size());
        // Minus at a count of 1 deletes the line instead of leaving a zero count, so only item 102
        // remains.
        AppTestSupport.click(second.minusButton); // removed
        cart = new CartDatabase(page).getSelectedBuys();
        assertEquals(1, cart.size());
        assertEquals(102, cart.get(0).getItemId());
        assertEquals("75,000", FlexSpaceImageImi24.cartCountView.getText().toString());
        // the discounted kebab too (85000 - 10%): shown again, the page counts it once, though it stands in two groups
        AppTestSupport.click(((CartAdapter.CartViewHolder) AppTestSupport.holder(items, 0)).addLayout);
        // Pause and resume make the page recompute its bar from the cart: 75000 + 76500 (85000
        // less 10%) = 151500, with the kebab counted once even though it appears in two groups.
        pageScreen.pause().resume();
        assertEquals("151,500", FlexSpaceImageImi24.cartCountView.getText().toString());

        // the discounted kebab's row, recycled for joojeh (full price, hours not sent): no strike, no badge or button
        CartAdapter.CartViewHolder recycled = (CartAdapter.CartViewHolder) AppTestSupport.holder(items, 0);
        // Row 0 holds the discounted kebab, so its old price is struck through and its action
        // button shows.
        assertTrue((recycled.oldPriceView.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.VISIBLE, recycled.actionButton.getVisibility());
        CartAdapter menu = (CartAdapter) items.getAdapter();
        menu.cart.getItems().get(1).setStartAm("");
        // Binding position 1 onto the same holder checks that bind clears the strike and hides the
        // button instead of keeping the previous item's state.
        menu.onBindViewHolder(recycled, 1);
        assertEquals(0, recycled.oldPriceView.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(View.GONE, recycled.actionButton.getVisibility());

        // the food picture opens full screen
        AppTestSupport.click(joojeh.imageView);
        Intent picture = shadowOf(page).getNextStartedActivity();
        assertEquals(FullScreenImageViewActivity.class.getName(), picture.getComponent().getClassName());
        // The picture's url extra is the image name from the menu answer.
        assertEquals("food_joojeh.png", picture.getExtras().getString("url"));

        // details tab: delivery times, type, prices, menu, working hours
        RestaurantDetailFragment details = AppTestSupport.fragment(page, RestaurantDetailFragment.class);
        DetailRowAdapter rows = (DetailRowAdapter) ((RecyclerView) details.getView().findViewById(R.id.lvRestaurantDetail)).getAdapter();
        // Row 0 is the delivery time range and row 1 the place type; the working-hours grid is
        // shown because hours were sent.
        assertEquals("30 تا 45 دقیقه", rows.rows.get(0).getValue());
        assertEquals("رستوران", rows.rows.get(1).getValue());
        assertEquals(View.VISIBLE, ((GridView) details.getView().findViewById(R.id.gvWorkingHours)).getVisibility());

        // reviews tab: histogram header + the comments of the menu call
        page.mViewPager.setCurrentItem(2);
        AppTestSupport.frames();
        RecyclerView reviews = AppTestSupport.fragment(page, RestaurantReviewFragment.class).getView().findViewById(R.id.reviewList);
        // Position 0 is the rating histogram header, so three or more items means at least two
        // comments follow it.
        assertTrue(reviews.getAdapter().getItemCount() >= 3);
        ReviewAdapter.ReviewViewHolder first = (ReviewAdapter.ReviewViewHolder) AppTestSupport.holder(reviews, 1);
        assertEquals("غذا خوشمزه و داغ بود", first.titleText.getText().toString());

        // the bag button opens the bag
        AppTestSupport.click(page.shoppingBag);
        assertEquals(ShoppingBag.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void pagingStopsAtTheEmptyPage() {
        RestaurantListFragment list = AppTestSupport.fragment(openList(), RestaurantListFragment.class);
        // After the first page the fragment points at page 2.
        assertEquals(2, list.nextPage);
        // the whole first page is on screen, so the list asks for page 2, which is empty: paging ends
        AppTestSupport.runTasks();
        // Page 2 comes back empty, so canLoadMore turns false and the list keeps its single
        // restaurant.
        assertFalse(list.canLoadMore);
        assertEquals(1, MainActivity.restaurantList.size());
    }

    @Test
    public void closedHoursShowTheClosedOverlay() {
        RestaurantListFragment list = AppTestSupport.fragment(openList(), RestaurantListFragment.class);
        RestaurantModel r = MainActivity.restaurantList.get(0);
        // Hours are set relative to the current time so the open or closed result does not depend
        // on when the test runs.
        long now = System.currentTimeMillis(), hour = 3600_000L;
        r.setStartAm(new Date(now + hour)); // opens in an hour
        r.setEndPm(new Date(now + 2 * hour));
        // The model is changed in place without notifying the adapter, so each case rebinds row 1
        // by hand.
        list.adapter.onBindViewHolder(row(list, 1), 1);
        assertEquals(View.VISIBLE, row(list, 1).frameView.getVisibility());
        // A future opening hour shows the overlay; the status text is the activeAllTime string.
        assertEquals(list.getString(R.string.activeAllTime), row(list, 1).statusView.getText().toString());

        r.setActive(false);
        list.adapter.onBindViewHolder(row(list, 1), 1);
        // An inactive restaurant shows the closed text instead, whatever its hours.
        assertEquals(list.getString(R.string.closed), row(list, 1).statusView.getText().toString());

        // the server sent only the evening start (end of morning "0"), and the discount without a start date
        r.setActive(true);
        r.setStartAm(new Date(now - hour));
        r.setStartPm(new Date(now + hour));
        r.setStartDate(null);
        // With the morning start an hour ago and the evening start an hour ahead, the restaurant
        // counts as open; the discount badge is hidden because it has no start date.
        list.adapter.onBindViewHolder(row(list, 1), 1);
        assertEquals(View.GONE, row(list, 1).frameView.getVisibility()); // open since an hour ago
        assertEquals(View.GONE, row(list, 1).deliveryView.getVisibility());
    }

    /** The start saves the server's areas; Home names no saved area that they lack, and does not stop. */
    @Test
    public void homeWithASavedAreaTheServerNoLongerLists() {
        // Area 99 is not among the areas the stub sends, and first_open false makes the splash
        // screen go on to Home.
        AppTestSupport.prefs().edit().putString("area_id", "99").putBoolean("first_open", false).apply();
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AppTestSupport.runTasks();
        // Home is built from the intent the splash screen started, after the splash's area request
        // has run.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // An unknown saved area leaves the area text empty and Home still opens.
        assertEquals("", home.areaText.getText().toString());
    }

    @Test
    public void discountAppliesOnlyInsideItsWindow() {
        MenuItem2 item = new MenuItem2();
        item.setPrice(85000);
        item.setDiscount(10);
        item.setStartDate("2020-01-01");
        item.setEndDate("2099-12-31");
        // Inside the window the price is 85000 less 10%, which is 76500.
        assertEquals(76500, AppUtils.getDiscountedPrice(item));
        item.setEndDate("2021-01-01"); // over
        // With an end date already passed, the full price applies.
        assertEquals(85000, AppUtils.getDiscountedPrice(item));
    }

    @Test
    public void cartKeepsOneRestaurantAndCountsItsItems() {
        CartDatabase db = new CartDatabase(RuntimeEnvironment.getApplication());
        MenuGroup a = group(1, 1, 101), b = group(2, 5, 501);
        assertTrue(db.addToCart(a, 0));
        assertTrue(db.updateCart(101, 3));
        // getCartTotal adds up the unit counts of one restaurant: 3 units of item 101.
        assertEquals(3, db.getCartTotal(1));
        assertTrue(db.addToCart(b, 0));
        // Only restaurant 2's line survives, so restaurant 1's total falls to 0.
        db.removeOtherRestaurants(2);
        assertEquals(0, db.getCartTotal(1));
        assertEquals(1, db.getSelectedBuys().size());
        // Setting a count of 0 deletes the line, so a later update of the same item finds no row
        // and returns false.
        assertTrue(db.updateCart(501, 0));
        assertEquals(0, db.getSelectedBuys().size());
        assertFalse(db.updateCart(501, 2));
    }

    /**
     * Builds a group holding a single item, with the restaurant and category ids set on both the
     * group and the item.
     */
    static MenuGroup group(int restaurantId, int categoryId, int itemId) {
        MenuItem2 item = new MenuItem2();
        item.setId(itemId);
        item.setRestaurantId(restaurantId);
        item.setCategoryId(categoryId);
        MenuGroup g = new MenuGroup();
        g.setRestaurantId(restaurantId);
        g.setCategoryId(categoryId);
        g.getItems().add(item);
        return g;
    }
}
