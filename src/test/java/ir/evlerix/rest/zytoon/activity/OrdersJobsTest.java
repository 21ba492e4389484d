/*
 * Robolectric tests for the order list, order detail, restaurant map, rating, credit balance and
 * top-up screens, run against a local backend stub. setUp logs a user in, and each test calls
 * runTasks after every step that starts loading data, before it asserts on the result. Detail
 * tests reach the detail screen the way a user does, through a tap on a list row. They keep the
 * list's controller in a field so a test can later close both screens. Other tests advance the
 * main looper's clock to check that periodic refreshes get queued and then stop once their screens
 * are destroyed.
 */
package ir.evlerix.rest.zytoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dd.CircularProgressButton;
import com.google.android.gms.maps.model.Marker;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

import foodserver.BackendStub;
import ir.evlerix.rest.zytoon.AppTestSupport;
import ir.evlerix.rest.zytoon.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppUtils;
import unnamed.LocationMapFragment;
import unnamed.OrderAdapter;
import unnamed.PersianDate;
import unnamed.RestaurantModel;

/** Orders and credit: the order list, the order detail with its map, rating and menu link, the balance and the top-up. */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobsTest {

    /**
     * Phone number of the account logged in by setUp; the stub's orderIds and credit lookups are
     * keyed by it, so expected values come from the same account the screens load.
     */
    private static final String MOBILE = "09121234567";
    private BackendStub server;
    private Context app;
    /**
     * Set only by openDetailScreen, so it is null in tests that never open a detail; the detail
     * refresh test destroys it so that no refresh from the list screen stays queued.
     */
    private ActivityController<OldOrder> listScreen;

    /**
     * Runs before each test: fetches the backend stub, calls holdTasks, and logs in MOBILE as
     * account 1, so every screen loads that user's data unless a test logs in again.
     */
    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        AppTestSupport.holdTasks();
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.logIn(MOBILE, "123456", 1);
    }

    /**
     * Returns the item view bound at an adapter position, through the shared holder helper, so a
     * row can be tapped or read even if it is not laid out on screen.
     */
    private static View row(RecyclerView list, int position) {
        return AppTestSupport.holder(list, position).itemView;
    }

    private static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Runs pending tasks before returning, so the list already holds the server's orders when the
     * caller asserts on it.
     */
    private OldOrder openList() {
        OldOrder list = Robolectric.buildActivity(OldOrder.class).setup().get();
        AppTestSupport.runTasks();
        return list;
    }

    /** Opens the order's detail screen the way the user does: the list, then a tap on the order's row. */
    private ActivityController<OldOrderDetailActivity> openDetailScreen(int orderId) {
        listScreen = Robolectric.buildActivity(OldOrder.class).setup();
        AppTestSupport.runTasks();
        OldOrder list = listScreen.get();
        // The row position is the order's index in the server's id list, so this relies on the
        // list showing orders in the server's order; indexOf returns -1 for an unknown id.
        row(list.recyclerView, server.orderIds(MOBILE).indexOf(orderId)).performClick();
        AppTestSupport.runTasks();
        // The detail activity is built from the exact intent the list started, so any extras the
        // list put on it reach the detail screen unchanged.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(OldOrderDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(OldOrderDetailActivity.class, next).setup();
    }

    private OldOrderDetailActivity openDetail(int orderId) {
        return openDetailScreen(orderId).get();
    }

    @Test
    public void orderListShowsTheUsersOrders() {
        OldOrder list = openList();
        List<Integer> ids = server.orderIds(MOBILE);
        OrderAdapter adapter = (OrderAdapter) list.recyclerView.getActualAdapter();
        // At least two orders are required, so the count check below proves the list shows more
        // than one entry.
        assertTrue(ids.size() >= 2);
        assertEquals(ids.size(), adapter.getItemCount());
        // The row is looked up by the position of order id 1, not by position 0, so the check does
        // not depend on sort order.
        View first = row(list.recyclerView, ids.indexOf(1));
        assertEquals("رستوران شاندیز", text(first, R.id.order_restaurant_name));
        assertEquals("12 اردیبهشت 1403", text(first, R.id.order_date));
        assertEquals(app.getString(R.string.order_seen), text(first, R.id.order_seen_status));
    }

    @Test
    public void tappingAnOrderOpensItsDetail() {
        OldOrderDetailActivity detail = openDetail(1);
        assertEquals("رستوران شاندیز", detail.restaurantNameText.getText().toString());
        assertEquals(app.getString(R.string.order_status_send), detail.statusText.getText().toString());
        assertEquals("12 اردیبهشت 1403", detail.dateText.getText().toString());
        assertEquals("3", detail.countText.getText().toString());
        RecyclerView items = detail.itemsList;
        assertEquals(2, items.getAdapter().getItemCount());
        assertEquals("چلو کباب کوبیده", text(row(items, 0), R.id.order_item_name));
    }

    @Test
    public void mapButtonShowsTheRestaurantOnTheMap() {
        OldOrderDetailActivity detail = openDetail(1);
        detail.mapButton.performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        OldOrderDetailLocationActivity map = Robolectric.buildActivity(OldOrderDetailLocationActivity.class, next).setup().get();
        AppTestSupport.runTasks();
        assertEquals(1, map.googleMap.markers.size());
        Marker marker = map.googleMap.markers.get(0);
        assertEquals("رستوران شاندیز", marker.getTitle());
        assertEquals(35.7575, marker.getPosition().latitude, 1e-9);
        assertEquals(51.41, marker.getPosition().longitude, 1e-9);
        assertEquals(16f, map.googleMap.camera.zoom, 0f);
    }

    @Test
    public void deliveredOrderIsRatedOnceWithItsOwnId() {
        // This test treats status 5 as delivered, the only state in which the action button opens
        // the rating dialog.
        server.setOrderStatus(2, 5);
        OldOrderDetailActivity detail = openDetail(2);
        detail.actionButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.excellentLayout).performClick();
        CircularProgressButton submit = (CircularProgressButton) dialog.findViewById(R.id.submitCircularButton);
        submit.performClick();
        AppTestSupport.runTasks();
        // A progress of 100 on the circular button means the first rating submit finished
        // successfully.
        assertEquals(100, submit.getProgress());

        // A second rating with a different choice must be refused with the "already submitted"
        // toast, so each order can be rated only once.
        detail.actionButton.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.goodLayout).performClick();
        again.findViewById(R.id.submitCircularButton).performClick();
        AppTestSupport.runTasks();
        assertEquals("شما قبلا نظر خود را ثبت کرده اید.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void findOpensTheRestaurantMenu() {
        OldOrderDetailActivity detail = openDetail(1);
        detail.trackButton.performClick();
        AppTestSupport.runTasks();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(FlexSpaceImageImi24.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes a missing tabIndex extra fail this check instead of passing by
        // chance.
        assertEquals(1, next.getIntExtra("tabIndex", 0));
    }

    @Test
    public void creditShowsTheBalance() {
        ChargeCredit credit = Robolectric.buildActivity(ChargeCredit.class).setup().get();
        AppTestSupport.runTasks();
        // The expected text is built from the server's balance, formatted by AppUtils.formatNumber
        // and inserted into the credit string resource, so it changes along with the stub.
        assertEquals(app.getString(R.string.text_credit_user, AppUtils.formatNumber(String.valueOf(server.credit(MOBILE)))),
                credit.creditView.getText().toString());
    }

    @Test
    public void topUpOpensTheGatewayWhichAnswersUnpaid() throws Exception {
        int before = server.credit(MOBILE);
        ChargeCredit credit = Robolectric.buildActivity(ChargeCredit.class).setup().get();
        AppTestSupport.runTasks();
        credit.priceInput.setText("20000");
        credit.submitButton.performClick();
        AppTestSupport.runTasks();
        Intent browser = shadowOf(credit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String url = browser.getDataString();
        // The URL is passed as the failure message, so an unexpected gateway address appears in
        // the test report.
        assertTrue(url, url.startsWith(server.url() + "Gateway/"));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = page.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The \A delimiter makes the Scanner return the whole response body as a single token.
            assertTrue(s.useDelimiter("\\A").next().contains("پرداخت انجام نشد"));
        }
        // The gateway answered unpaid, so the balance must be the same as before the top-up.
        assertEquals(before, server.credit(MOBILE));
    }

    @Test
    public void mapTabShowsTheRestaurantsAndAMarkerOpensItsMenu() {
        // commit writes the city and area synchronously, so they are saved before MainActivity is
        // created and reads them.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("city_id", "1").putString("area_id", "11").commit();
        Intent intent = new Intent(app, MainActivity.class).putExtra("type", AppUtils.FoodCategory.Restaurant.getCode());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppTestSupport.runTasks();
        main.viewPager.setCurrentItem(1);
        AppTestSupport.runTasks();
        LocationMapFragment map = main.secondFragment;
        int located = 0;
        // Only restaurants with coordinates should get a marker, so the expected marker count is
        // the number of list entries with a non-null LatLng.
        for (RestaurantModel r : MainActivity.restaurantList) if (r.getLatLng() != null) located++;
        assertTrue(located > 0);
        assertEquals(located, map.googleMap.markers.size());
        Marker marker = map.googleMap.markers.get(0);
        // Under the Google Maps listener contract, returning false lets the map keep its default
        // marker handling after the app's own handling.
        assertFalse(map.googleMap.markerClickListener.onMarkerClick(marker));
        assertEquals(View.VISIBLE, map.directionsButton.getVisibility());
        // This assumes the first marker belongs to the first restaurant in the list.
        assertEquals(MainActivity.restaurantList.get(0).getName(), map.titleText.getText().toString());
        // Drains every intent started so far, so the check below sees only the activity started by
        // the directions button.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        map.directionsButton.performClick();
        AppTestSupport.runTasks();
        assertEquals(FlexSpaceImageImi24.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void listRefreshesEvery15SecondsAndStopsWhenClosed() {
        ActivityController<OldOrder> controller = Robolectric.buildActivity(OldOrder.class).setup();
        AppTestSupport.runTasks();
        // Advancing the clock by 15 seconds should fire the list's refresh timer once, which
        // queues a load task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(AppTestSupport.tasksWaiting());
        AppTestSupport.runTasks();
        // Tapping a row starts loading that order's detail and shows a loading dialog while it
        // loads.
        row(controller.get().recyclerView, 0).performClick();   // closed while an order's detail loads
        Dialog loading = ShadowDialog.getLatestDialog();
        // Destroying the list must also dismiss its loading dialog.
        controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
        AppTestSupport.runTasks();
        // After 45 more seconds, three refresh periods, nothing is queued, which proves the timer
        // stopped when the screen closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertFalse(AppTestSupport.tasksWaiting());
    }

    @Test
    public void detailRefreshShowsNewStatusAndStopsWhenClosed() {
        server.setOrderStatus(1, 5);
        ActivityController<OldOrderDetailActivity> screen = openDetailScreen(1);
        // The status changes only after the screen has opened, so the new on-way text can appear
        // only through the timed refresh.
        server.setOrderStatus(1, 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        AppTestSupport.runTasks();
        assertEquals(app.getString(R.string.order_status_on_way), screen.get().statusText.getText().toString());
        screen.pause().stop().destroy();
        // The list screen opened behind the detail has its own refresh, so it must be destroyed
        // too before checking that no task is waiting.
        listScreen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertFalse(AppTestSupport.tasksWaiting());
    }

    @Test
    public void onlyADeliveredOrderCanBeRated() {
        // Status 2 is not delivered, so the action button shows an explanatory toast instead of
        // the rating dialog.
        server.setOrderStatus(1, 2);
        OldOrderDetailActivity detail = openDetail(1);
        detail.actionButton.performClick();
        assertEquals(app.getString(R.string.order_payment_edit_desc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUserWithoutOrdersGetsTheToastAndTheListCloses() throws Exception {
        // Logs in as a second account that has no orders, replacing the login done in setUp.
        AppTestSupport.logIn("09351234567", "654321", 2);
        OldOrder list = openList();
        assertEquals(app.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
    }

    @Test
    public void persianDateOfAGregorianDay() {
        PersianDate date = new PersianDate();
        // The month is zero-based, so 2 means March: 2024-03-20 is the Persian new year, 1
        // Farvardin 1403, and 2020-03-07 falls 13 days before 1399 began, on 17 Esfand 1398.
        date.set(2024, 2, 20);
        assertEquals("1 فروردین 1403", date.format());
        date.set(2020, 2, 7);
        assertEquals("17 اسفند 1398", date.format());
    }

    @Test
    public void mapWithoutCoordinatesSaysSoAndCloses() {
        // A latitude and longitude of 0.0 count as missing coordinates, which triggers the
        // empty-data toast.
        Intent intent = new Intent(app, OldOrderDetailLocationActivity.class).putExtra("lat", 0.0).putExtra("lng", 0.0).putExtra("name", "x");
        OldOrderDetailLocationActivity map = Robolectric.buildActivity(OldOrderDetailLocationActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.order_map_empty_data), ShadowToast.getTextOfLatestToast());
        assertTrue(map.isFinishing());
        // The map view is still created even though the activity finishes at once.
        assertNotNull(map.mapView);
    }
}
