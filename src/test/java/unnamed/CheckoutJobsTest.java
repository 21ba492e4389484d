/*
 * Drives the bag and payment screens under Robolectric against a server stub, with the cart filled
 * directly through CartDatabase. The bag tests put items in, open ShoppingBag, run the queued
 * price request and then read the totals or press checkout. Each refusal rule is checked twice: by
 * its toast or snackbar, and by no activity having been started. The payment tests open imi24Pay
 * with the extras a successful checkout sends, press a pay option, run the queued server calls,
 * and then inspect the stub's orders, the cart and the next started activity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.telnono.lib.mpl.view.CardToCardInitiator;

import java.util.List;

import foodserver.BackendStub;
import ir.evlerix.rest.zytoon.AppTestSupport;
import ir.evlerix.rest.zytoon.R;
import ir.evlerix.rest.zytoon.activity.Login;
import ir.evlerix.rest.zytoon.activity.ShoppingBag;
import ir.evlerix.rest.zytoon.activity.factorNaghdi;
import ir.evlerix.rest.zytoon.activity.imi24Pay;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The bag (totals, market prices, reservation, checkout rules) and the payment screen. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {
    /**
     * The stub backend, which answers the app's requests and exposes the orders it has saved per
     * phone number.
     */
    private BackendStub server;
    private CartDatabase db;

    @Before
    public void setUp() throws Exception {
        // Server work is queued by holdTasks and only runs when a test calls runTasks, so every
        // assertion that needs a server answer comes after such a call.
        server = AppTestSupport.server();
        AppTestSupport.holdTasks();
        AppTestSupport.freshSnackbars();
        // Each test opens its own handle on the application's cart database; the screens under
        // test read the same store.
        db = new CartDatabase(RuntimeEnvironment.getApplication());
    }

    /** Puts count units of a restaurant item into the restaurant cart (buy_status 1). */
    private void put(int restaurantId, int categoryId, int itemId, int count) {
        // The one-item group from RestaurantJobsTest.group carries the restaurant and category
        // ids, so the row lands under the right restaurant before its count is set.
        db.addToCart(RestaurantJobsTest.group(restaurantId, categoryId, itemId), 0);
        db.updateCart(itemId, count);
    }

    /**
     * The market flag decides which cart the bag shows and whether it fetches current market
     * prices; runTasks answers that fetch and frames lets the list lay out its rows.
     */
    private ShoppingBag openBag(boolean market) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingBag.class).putExtra("market", market);
        ShoppingBag bag = Robolectric.buildActivity(ShoppingBag.class, intent).setup().get();
        AppTestSupport.runTasks(); // GetPriceMenuMarket
        AppTestSupport.frames();
        return bag;
    }

    private String snackbar(Activity activity) {
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        // Returns null when no snackbar is on screen, so a missing message fails the equality
        // check instead of throwing.
        return text == null ? null : text.getText().toString();
    }

    private void checkout(ShoppingBag bag) {
        AppTestSupport.click(bag.findViewById(R.id.checkout_layout));
    }

    @Test
    public void bagListsTheCartWithDiscountedTotal() {
        put(1, 1, 101, 2); // 85000 - 10% = 76500, twice
        put(1, 1, 102, 1); // 75000
        ShoppingBag bag = openBag(false);
        assertEquals("رستوران شاندیز", bag.titleText.getText().toString());
        // Two units of item 101 at 76500 make 153000; adding one unit of 102 at 75000 gives
        // 228000.
        assertEquals("228,000 تومان", bag.totalText.getText().toString());
        assertEquals(20000, bag.minBuy);

        CartAdapter2.LineHolder joojeh = (CartAdapter2.LineHolder) AppTestSupport.holder(bag.itemsList, 1);
        // The plus button on row 1 (item 102) adds 75000: 228000 + 75000 = 303000.
        AppTestSupport.click(joojeh.plus);
        assertEquals("303,000 تومان", bag.totalText.getText().toString());
        // Removing row 0 drops both units of item 101, 153000, leaving 303000 - 153000 = 150000
        // and a single cart line.
        AppTestSupport.click(((CartAdapter2.LineHolder) AppTestSupport.holder(bag.itemsList, 0)).remove);
        assertEquals("150,000 تومان", bag.totalText.getText().toString());
        assertEquals(1, db.getSelectedBuys().size());
    }

    @Test
    public void marketBagTakesTheCurrentPrices() {
        // The product gets no price here, so the 14,000 total can only come from the server's
        // current market price fetched while the bag opens.
        MenuItem2 milk = new MenuItem2();
        milk.setId(5001);
        milk.setRestaurantId(100);
        milk.setCategoryId(11);
        db.addOrder(milk);
        ShoppingBag bag = openBag(true);
        assertEquals("سوپرمارکت زیتون", bag.titleText.getText().toString());
        assertEquals("14,000 تومان", bag.totalText.getText().toString());
    }

    @Test
    public void checkoutWithATimeOpensThePaymentScreen() throws Exception {
        AppTestSupport.logIn("ali@example.com", "123456", 1);
        put(1, 1, 102, 1);
        ShoppingBag bag = openBag(false);
        // The click and the explicit setChecked together make sure the time option ends up
        // selected whatever the click does to it.
        AppTestSupport.click(bag.timeRadio);
        bag.timeRadio.setChecked(true);
        // A selected time option with an empty time field is refused with a toast, before any
        // restaurant-hours check.
        checkout(bag); // no time chosen
        assertEquals("ساعت حضور را انتخاب نمایید.", ShadowToast.getTextOfLatestToast());

        bag.timeText.setText("13:30"); // Shandiz works one shift, 00:00-23:59
        bag.selectedRestaurant.setStartPm(new java.util.Date()); // as if the server sent an evening start alone
        checkout(bag);
        // A successful checkout stores the reservation type, the chosen time and the restaurant
        // address in preferences before starting the payment screen.
        assertEquals("1", PreferenceStore.getString(bag, "Type_Reserv"));
        assertEquals("13:30", PreferenceStore.getString(bag, "Clock_Reserv"));
        assertEquals("تهران، ونک، خیابان ملاصدرا", PreferenceStore.getString(bag, "RestaurantAddress"));
        Intent pay = shadowOf(bag).getNextStartedActivity();
        assertEquals(imi24Pay.class.getName(), pay.getComponent().getClassName());
        assertEquals("75,000 تومان", pay.getStringExtra("sum_buy"));
        // The value is -1 rather than the default 0, so the assertion shows the bag set this extra
        // explicitly.
        assertEquals(-1, pay.getIntExtra("pos_in_array", 0));
        assertFalse(pay.getExtras().getBoolean("market"));
        assertEquals(1, ((RestaurantModel) pay.getSerializableExtra("allItem")).getId());
    }

    @Test
    public void timeOutsideTheHoursIsRefused() throws Exception {
        AppTestSupport.logIn("ali@example.com", "123456", 1);
        // 14:00 falls in the gap between the two shifts, so it is outside both and the order is
        // refused.
        put(3, 5, 301, 1); // Cafe Naderi: 08:00-12:00 and 16:00-22:00
        ShoppingBag bag = openBag(false);
        bag.timeRadio.setChecked(true);
        bag.timeText.setText("14:00");
        checkout(bag);
        assertEquals("خطا: خارج از ساعت کاری!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bag).getNextStartedActivity());
    }

    @Test
    public void loggedOutGoesToLogin() {
        // Nobody is logged in here, so checkout shows its message and sends the user to Login
        // instead of the payment screen.
        put(1, 1, 102, 1);
        ShoppingBag bag = openBag(false);
        checkout(bag);
        assertEquals(bag.getString(R.string.message2), ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), shadowOf(bag).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inactiveRestaurantIsRefused() throws Exception {
        AppTestSupport.logIn("ali@example.com", "123456", 1);
        put(4, 6, 401, 1); // Akbar Mashti is inactive
        ShoppingBag bag = openBag(false);
        checkout(bag);
        assertEquals(bag.getString(R.string.restaurantClosedMessage), snackbar(bag));
        assertNull(shadowOf(bag).getNextStartedActivity());
    }

    @Test
    public void totalUnderTheMinimumIsRefused() throws Exception {
        AppTestSupport.logIn("ali@example.com", "123456", 1);
        put(1, 2, 103, 1); // 15000 < 20000
        ShoppingBag bag = openBag(false);
        checkout(bag);
        // The snackbar joins the minimum-buy text, the restaurant's minimum of 20000 and the
        // currency word, separated by spaces.
        assertEquals(bag.getString(R.string.minBuyMessage) + " 20000 " + bag.getString(R.string.toman_pay), snackbar(bag));
        assertNull(shadowOf(bag).getNextStartedActivity());
    }

    /**
     * Opens the payment screen with the same extras a successful checkout sends. The address is
     * stored in preferences because the receipt's address extra is expected to match it.
     */
    private imi24Pay openPay() {
        RestaurantModel shandiz = new RestaurantModel();
        shandiz.setId(1);
        shandiz.setName("رستوران شاندیز");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), imi24Pay.class)
                .putExtra("sum_buy", "150,000 تومان").putExtra("pos_in_array", -1).putExtra("allItem", shandiz).putExtra("market", false);
        PreferenceStore.putString(RuntimeEnvironment.getApplication(), "RestaurantAddress", "تهران، ونک، خیابان ملاصدرا");
        return Robolectric.buildActivity(imi24Pay.class, intent).setup().get();
    }

    @Test
    public void payOnDeliverySavesTheOrderAndShowsTheReceipt() throws Exception {
        AppTestSupport.logIn("ali@example.com", "123456", 1);
        put(1, 1, 102, 2);
        // The count is taken first, so the assertion below shows exactly one new order rather than
        // relying on the stub starting empty.
        int before = server.orderIds("09121234567").size();
        imi24Pay pay = openPay();
        assertEquals("150,000 تومان", ((TextView) pay.findViewById(R.id.pay_total)).getText().toString());

        AppTestSupport.click(pay.findViewById(R.id.pay_cash)); // SaveOrder
        AppTestSupport.runTasks();
        List<Integer> orders = server.orderIds("09121234567");
        assertEquals(before + 1, orders.size());
        // Cash payment clears the sent items from the cart once the order is saved.
        assertEquals(0, db.getSelectedBuys().size()); // the sent items left the cart
        Intent receipt = shadowOf(pay).getNextStartedActivity();
        assertEquals(factorNaghdi.class.getName(), receipt.getComponent().getClassName());
        assertEquals("رستوران شاندیز", receipt.getStringExtra("rest_id"));
        assertEquals("تهران، ونک، خیابان ملاصدرا", receipt.getStringExtra("address"));
        // The default here is true, so the assertion proves cash payment sends false explicitly.
        assertFalse(receipt.getBooleanExtra("flag_all_pay", true));
    }

    @Test
    public void payOnlineStartsTheCardPaymentAndShowsItsRefusal() throws Exception {
        AppTestSupport.logIn("ali@example.com", "123456", 1);
        put(1, 1, 102, 2);
        imi24Pay pay = openPay();
        AppTestSupport.click(pay.findViewById(R.id.pay_online));
        AppTestSupport.runTasks();
        Intent card = shadowOf(pay).getNextStartedActivity();
        assertEquals(CardToCardInitiator.class.getName(), card.getComponent().getClassName());
        // 150000 is the cart's value, two units at 75000, sent as a plain integer rather than the
        // formatted total text.
        assertEquals(150000, card.getIntExtra("amount", 0));
        // The order is saved before the card screen starts, and its id is sent with the request.
        assertEquals((int) server.orderIds("09121234567").get(0), card.getIntExtra("OrderID", 0));
        assertFalse(card.getStringExtra("Token").isEmpty());

        // the library answers with its refusal
        shadowOf(pay).receiveResult(card, 1, new Intent().putExtra("status", 201).putExtra("message", "تراکنش ناموفق بود"));
        // A non-zero status shows the library's message as a toast and opens no receipt.
        assertEquals("تراکنش ناموفق بود", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pay).getNextStartedActivity());
        // and with a payment: the receipt, paid online
        shadowOf(pay).receiveResult(card, 1, new Intent().putExtra("status", 0));
        // Status 0 means paid, so the receipt opens with the fully-paid flag set.
        assertTrue(shadowOf(pay).getNextStartedActivity().getBooleanExtra("flag_all_pay", false));
    }
}
