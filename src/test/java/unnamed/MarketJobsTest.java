/*
 * Exercises the supermarket screen under Robolectric against the server stub: loading categories,
 * opening a category's products, searching, the cart badge and the server's market switch.
 * openMarket keeps its ActivityController in a field so a test can pause and resume the screen.
 * The market cart is read back through CartDatabase.getOrderedBuys, separately from the restaurant
 * cart. The badge views are static fields of CategorySuperMarketActivity, so the tests read them
 * from the class rather than from the instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;


import java.util.ArrayList;

import foodserver.BackendStub;
import ir.evlerix.rest.zytoon.AppTestSupport;
import ir.evlerix.rest.zytoon.R;
import ir.evlerix.rest.zytoon.activity.CategorySuperMarketActivity;
import ir.evlerix.rest.zytoon.activity.FlexSpaceImageImi24;
import ir.evlerix.rest.zytoon.activity.ShoppingBag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The supermarket's categories, product search, market cart and its server switch. */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {
    private BackendStub server;
    /**
     * Kept so cartBadgeAndBagButton can pause and resume the same screen after changing the cart
     * behind its back.
     */
    private ActivityController<CategorySuperMarketActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        AppTestSupport.holdTasks();
    }

    private CategorySuperMarketActivity openMarket() {
        // setup creates the screen and queues its category request; runTasks answers it and frames
        // lets the list lay out its rows.
        controller = Robolectric.buildActivity(CategorySuperMarketActivity.class).setup();
        AppTestSupport.runTasks();
        AppTestSupport.frames();
        return controller.get();
    }

    /**
     * Market products go in through addOrder and are read back with getOrderedBuys, not through
     * the restaurant cart's getSelectedBuys.
     */
    private ArrayList<BuyRecord> marketCart(CategorySuperMarketActivity market) {
        return new CartDatabase(market).getOrderedBuys();
    }

    @Test
    public void categoryOpensItsProductsForTheMarketCart() {
        CategorySuperMarketActivity market = openMarket();
        assertEquals(3, market.categories.size());
        RecyclerView.ViewHolder dairy = AppTestSupport.holder(market.recyclerView, 0);
        assertEquals("لبنیات", ((CategoryAdapter.CategoryHolder) dairy).name.getText().toString());

        AppTestSupport.click(dairy.itemView); // GetMenuMarket, Parent_Id 1
        AppTestSupport.runTasks();
        Intent next = shadowOf(market).getNextStartedActivity();
        assertEquals(FlexSpaceImageImi24.class.getName(), next.getComponent().getClassName());
        // The market flag travels with the intent, so the product page adds to the market cart
        // instead of a restaurant cart.
        assertTrue(next.getBooleanExtra("market", false));

        FlexSpaceImageImi24 page = Robolectric.buildActivity(FlexSpaceImageImi24.class, next).setup().get();
        // The menu tab is selected explicitly and frames run before its fragment's views are
        // looked up.
        page.mViewPager.setCurrentItem(0);
        AppTestSupport.frames();
        RecyclerView groups = AppTestSupport.fragment(page, RestaurantInfoFragment.class).getView().findViewById(R.id.menuGroupsList);
        RestaurantInfoFragment.GroupHolder milk = (RestaurantInfoFragment.GroupHolder) AppTestSupport.holder(groups, 0);
        assertEquals("شیر", milk.title.getText().toString());
        AppTestSupport.click(((CartAdapter.CartViewHolder) AppTestSupport.holder(milk.items, 0)).addLayout);

        ArrayList<BuyRecord> cart = marketCart(market);
        assertEquals(1, cart.size());
        // 5001 is the first product of the first group in the dairy category.
        assertEquals(5001, cart.get(0).getItemId());
    }

    @Test
    public void searchFindsProductsAndBackRestoresTheCategories() {
        CategorySuperMarketActivity market = openMarket();
        AppTestSupport.click(market.findViewById(R.id.menu_search_btn));
        assertTrue(market.searchView.isSearchOpen());

        market.searchView.setQuery("شیر", true); // SearcMenuMarket
        AppTestSupport.runTasks();
        // While results are shown, the category list is emptied and the adapter holds only the 2
        // matching products.
        assertEquals(0, market.dataHolder.getPrimaryItems().size());
        assertEquals(2, market.adapter.getItemCount());
        CategoryAdapter.ProductHolder milk = (CategoryAdapter.ProductHolder) AppTestSupport.holder(market.recyclerView, 0);
        assertEquals("شیر کم چرب یک لیتری", milk.title.getText().toString());
        AppTestSupport.click(milk.add);
        // Adding from the search results shows the badge immediately, without waiting for a pause
        // and resume.
        assertEquals(View.VISIBLE, CategorySuperMarketActivity.cartLayout.getVisibility()); // the badge follows at once
        AppTestSupport.click(milk.plus);
        // Plus and minus change the stored count of the same cart line, and the badge text follows
        // each change.
        assertEquals(2, marketCart(market).get(0).getCount());
        assertEquals("2", CategorySuperMarketActivity.cartCountText.getText().toString());
        AppTestSupport.click(milk.minus);
        assertEquals("1", CategorySuperMarketActivity.cartCountText.getText().toString());

        market.searchView.setQuery("هندوانه", true); // no match
        AppTestSupport.runTasks();
        assertEquals(0, market.adapter.getItemCount());
        assertEquals(View.VISIBLE, market.emptyText.getVisibility());
        // The empty message is the noResultData string formatted with the query.
        assertEquals(market.getString(R.string.noResultData, "هندوانه"), market.emptyText.getText().toString());

        // The search view's back arrow is reached as the first child of its first child, so this
        // depends on that view's internal layout.
        View back = ((ViewGroup) market.searchView.getChildAt(0)).getChildAt(0);
        AppTestSupport.click(back);
        // Closing the search puts back the three categories and hides the empty message.
        assertEquals(3, market.adapter.getItemCount());
        assertEquals(View.GONE, market.emptyText.getVisibility());
    }

    @Test
    public void cartBadgeAndBagButton() {
        CategorySuperMarketActivity market = openMarket();
        // The badge starts hidden because the market cart is empty at the start.
        assertEquals(View.GONE, CategorySuperMarketActivity.cartLayout.getVisibility());
        MenuItem2 water = new MenuItem2();
        water.setId(5005);
        water.setRestaurantId(100);
        water.setCategoryId(21);
        new CartDatabase(market).addOrder(water);
        // Three units of one product are written straight into the database, so the screen only
        // learns of them when it resumes.
        new CartDatabase(market).updateOrder(5005, 3);

        controller.pause().resume();
        assertEquals(View.VISIBLE, CategorySuperMarketActivity.cartLayout.getVisibility());
        // The badge shows 3, the unit count of the single line, not the number of lines.
        assertEquals("3", CategorySuperMarketActivity.cartCountText.getText().toString());
        AppTestSupport.click(CategorySuperMarketActivity.cartLayout);
        Intent bag = shadowOf(market).getNextStartedActivity();
        assertEquals(ShoppingBag.class.getName(), bag.getComponent().getClassName());
        assertTrue(bag.getBooleanExtra("market", false));
    }

    @Test
    public void marketSwitchShowsItsMessage() {
        // Set before the screen opens, so the message arrives with the screen's first request.
        server.setMarketMessage("سوپرمارکت تا اطلاع ثانوی تعطیل است");
        CategorySuperMarketActivity market = openMarket();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("سوپرمارکت تا اطلاع ثانوی تعطیل است", shadowOf(dialog).getMessage().toString());
        AppTestSupport.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // Confirming the switch dialog closes the market screen.
        assertTrue(market.isFinishing());
    }
}
