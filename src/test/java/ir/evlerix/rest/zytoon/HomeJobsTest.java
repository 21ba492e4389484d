/*
 * Runs the app from its splash screen under Robolectric against a local backend started fresh for
 * each test, with background tasks held and run through AppTestSupport. launch goes from splash to
 * Home; each test then taps views or drawer items and reads the next started intent with next(),
 * or the preferences and statics the screens write. Statics of HomeActivity and SplashScreen are
 * reset in setUp because they outlive an activity and would carry one test's picks into the next.
 * Later sections cover the promo dialog built from push extras, the smaller screens, and two data
 * rules.
 */
package ir.evlerix.rest.zytoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import foodserver.BackendStub;
import ir.evlerix.rest.zytoon.activity.CategorySuperMarketActivity;
import ir.evlerix.rest.zytoon.activity.ChangeInfo;
import ir.evlerix.rest.zytoon.activity.ChargeCredit;
import ir.evlerix.rest.zytoon.activity.ConfirmMobile;
import ir.evlerix.rest.zytoon.activity.FlexSpaceImageImi24;
import ir.evlerix.rest.zytoon.activity.FreeCredit;
import ir.evlerix.rest.zytoon.activity.HomeActivity;
import ir.evlerix.rest.zytoon.activity.Login;
import ir.evlerix.rest.zytoon.activity.LoginOrSingUp;
import ir.evlerix.rest.zytoon.activity.MainActivity;
import ir.evlerix.rest.zytoon.activity.OldOrder;
import ir.evlerix.rest.zytoon.activity.Singup;
import ir.evlerix.rest.zytoon.activity.SplashScreen;
import ir.evlerix.rest.zytoon.activity.WebViewActivity;
import ir.evlerix.rest.zytoon.exoplayer.VideoPlayerActivity;
import ir.evlerix.rest.zytoon.notif.FirebaseIDService;
import ir.evlerix.rest.zytoon.notif.MyFirebaseMessagingService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import unnamed.CartDatabase;
import unnamed.Player;
import unnamed.ProgressiveSource;

/** The home screen's jobs, the promo dialog, and the web, video, free-credit, choice and push screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Started anew by AppTestSupport.server in setUp, which also points the app's server setting
     * at it.
     */
    private BackendStub server;
    private SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        // A fresh backend per test with its seed data, so a change made on it, such as the
        // version, can't reach the next test.
        server = AppTestSupport.server();
        // Must come before any activity starts, so the screens' AsyncTasks queue until runTasks
        // instead of running at once.
        AppTestSupport.holdTasks();
        // Left set, a promo already shown or a link path from the last test would change this
        // launch.
        HomeActivity.promoShown = false;
        HomeActivity.picUrl = "";
        HomeActivity.videoUrl = "";
        SplashScreen.extras = new HashMap<>();
        SplashScreen.menuPath = "";
        SplashScreen.marketFlag = false;
        SplashScreen.importList.clear();
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Written before launch, since the screens read the preferences as they start.
        settings.edit().putBoolean("first_open", false).commit();
    }

    // ---------------------------------------------------------------- home screen jobs

    @Test
    public void pickCityAreaAndRestaurant() {
        HomeActivity home = launch();
        home.cityButton.performClick();
        EditText search = AppTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        // Three characters narrow the city list to one row.
        search.setText("شیر");
        List<TextView> rows = AppTestSupport.rows(ShadowDialog.getLatestDialog());
        assertEquals(1, rows.size());
        assertEquals("شیراز", rows.get(0).getText().toString());
        // The matched first three characters carry a span, so the typed text is marked in the
        // result.
        assertTrue(((Spanned) rows.get(0).getText()).getSpans(0, 3, CharacterStyle.class).length > 0);
        AppTestSupport.pick(ShadowDialog.getLatestDialog(), "شیراز");
        // The pick starts background work; runTasks lets it finish before the saved ids and labels
        // are checked.
        AppTestSupport.runTasks();
        assertEquals("2", settings.getString("city_id", ""));
        assertEquals("شیراز", home.cityText.getText().toString());
        // A new city resets the area label to the all-areas text.
        assertEquals(home.getString(R.string.all), home.areaText.getText().toString());

        home.areaText.performClick();
        AppTestSupport.pick(ShadowDialog.getLatestDialog(), "زرهی");
        AppTestSupport.runTasks();
        assertEquals("15", settings.getString("area_id", ""));
        assertEquals("زرهی", home.areaText.getText().toString());

        home.restaurantPicker.performClick();
        AppTestSupport.pick(ShadowDialog.getLatestDialog(), "رستوران هفت خوان");
        // Choosing a restaurant writes its id at once, with no background work to run.
        assertEquals("5", settings.getString("rest_id", ""));
        assertEquals("رستوران هفت خوان", home.restaurantText.getText().toString());

        // reopened with no extras (no colour, no ad video), Home names the saved city and area (their ids differ)
        HomeActivity.bgColor = "";
        HomeActivity.videoUrl = "";
        // A second Home built without extras still shows the saved city and area, read back by id
        // from the preferences.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("شیراز", again.cityText.getText().toString());
        assertEquals("زرهی", again.areaText.getText().toString());
    }

    @Test
    public void refetchedCitiesAreSavedOnce() {
        HomeActivity home = launch();
        // A second fetch of the same cities and areas, as an inner task of this Home.
        home.new CitiesLocationsTask().execute();
        AppTestSupport.runTasks();
        // Still two areas and two city rows, so the refetch replaces rather than appends.
        assertEquals(2, new CartDatabase(home).getAreas().size());
        home.cityButton.performClick();
        assertEquals(2, AppTestSupport.rows(ShadowDialog.getLatestDialog()).size());
    }

    @Test
    public void areaNeedsACityFirst() {
        HomeActivity home = launch();
        // With city_id set to 0 the area picker refuses, and the advice text appears somewhere in
        // Home's window.
        settings.edit().putString("city_id", "0").commit();
        home.areaText.performClick();
        AppTestSupport.runTasks();
        assertNotNull(findText(home.getWindow().getDecorView(), home.getString(R.string.advice_choseCity)));
    }

    @Test
    public void categoryButtonsOpenTheirCategory() {
        HomeActivity home = launch();
        int[] buttons = {R.id.rest_home, R.id.cake_home, R.id.ice_home, R.id.cafe_home, R.id.kitchen_home, R.id.fastfood_home};
        // Codes pair with buttons by index: the restaurant button sends 12, the fast-food button
        // 13.
        String[] codes = {"12", "17", "15", "16", "14", "13"};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // next() removes each started intent from the queue, so the loop checks the starts one
            // by one.
            Intent next = next();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(codes[i], next.getStringExtra("type"));
        }
    }

    @Test
    public void searchWithoutRestaurantOpensTheListForTheFood() {
        HomeActivity home = launch();
        home.searchText.setText("پیتزا");
        home.searchButton.performClick();
        Intent next = next();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A search with no restaurant chosen sends type 0 and keeps the query in the Food
        // preference for MainActivity to read.
        assertEquals("0", next.getStringExtra("type"));
        assertEquals("پیتزا", settings.getString("Food", ""));
        // every category of the city: the fast food that serves it
        Robolectric.buildActivity(MainActivity.class, next).setup();
        // frames lets the new screen attach before its tasks run; the list then holds the one
        // restaurant whose menu matches.
        AppTestSupport.frames();
        AppTestSupport.runTasks();
        assertEquals(1, MainActivity.restaurantList.size());
        assertEquals("پیتزا رما", MainActivity.restaurantList.get(0).getName());
    }

    @Test
    public void searchWithRestaurantOpensItsMenu() {
        HomeActivity home = launch();
        home.restaurantPicker.performClick();   // no list yet: it is fetched first
        AppTestSupport.runTasks();
        // The second tap, with the list now loaded, opens the picker.
        home.restaurantPicker.performClick();
        AppTestSupport.pick(ShadowDialog.getLatestDialog(), "رستوران شاندیز");
        home.searchButton.performClick();
        AppTestSupport.runTasks();
        Intent next = next();
        assertEquals(FlexSpaceImageImi24.class.getName(), next.getComponent().getClassName());
        // Opening the menu this way sends pos -1 and leaves restaurant 1 in
        // MainActivity.selectedRestaurant.
        assertEquals(-1, next.getIntExtra("pos", 0));
        assertEquals(1, MainActivity.selectedRestaurant.getId());
    }

    @Test
    public void bannerPictureOpensTheRestaurant() {
        HomeActivity home = launch();
        // For the default city the backend offers a picture, so the image shows and the video
        // player stays hidden.
        assertEquals("city_tehran.png", HomeActivity.picUrl);
        assertEquals(View.VISIBLE, home.adImage.getVisibility());
        assertEquals(View.GONE, home.playerView.getVisibility());
        home.advertisingLayout.performClick();
        AppTestSupport.runTasks();
        assertEquals(FlexSpaceImageImi24.class.getName(), next().getComponent().getClassName());
        assertEquals(1, MainActivity.selectedRestaurant.getId());
    }

    @Test
    public void bannerOfTheMarketOpensTheSupermarket() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("bg_color", "FFFFFF").putExtra("rest_id_adv", -1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        AppTestSupport.runTasks();
        home.advertisingLayout.performClick();
        assertEquals(CategorySuperMarketActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void bannerVideoPlaysInThePlayer() {
        HomeActivity home = launch();
        home.cityButton.performClick();
        AppTestSupport.pick(ShadowDialog.getLatestDialog(), "شیراز");
        AppTestSupport.runTasks();
        // This city offers a video instead, so the player view replaces the image, holds Home's
        // player and reaches the ready state.
        assertEquals(server.url() + "Images/city_shiraz.mp4", HomeActivity.videoUrl);
        assertEquals(View.VISIBLE, home.playerView.getVisibility());
        assertEquals(View.GONE, home.adImage.getVisibility());
        assertSame(home.player, home.playerView.getPlayer());
        assertEquals(Player.STATE_READY, home.player.getPlaybackState());
        // The media source is built from the same address as videoUrl.
        assertEquals(Uri.parse(HomeActivity.videoUrl), ((ProgressiveSource) home.mediaSource).uri);
    }

    @Test
    public void drawerWhenLoggedOut() {
        HomeActivity home = launch();
        Menu menu = home.navigationView.getMenu();
        assertTrue(menu.findItem(R.id.login).isVisible());
        // Account items are hidden when logged out, yet performing one still sends the user to
        // Login with an advice toast.
        for (int id : new int[]{R.id.chageinfo, R.id.add_credit, R.id.old_order, R.id.share_credit}) {
            assertFalse(menu.findItem(id).isVisible());
            menu.performIdentifierAction(id, 0);
            assertEquals(Login.class.getName(), next().getComponent().getClassName());
            assertEquals(home.getString(R.string.avice_change_info), ShadowToast.getTextOfLatestToast());
        }
        menu.performIdentifierAction(R.id.login, 0);
        // The visible login item leads to mobile confirmation instead.
        assertEquals(ConfirmMobile.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void drawerWhenLoggedIn() throws Exception {
        // Writes the preferences Login would leave, so Home opens as user 1.
        AppTestSupport.logIn("ali@example.com", "123456", 1);
        HomeActivity home = launch();
        Menu menu = home.navigationView.getMenu();
        assertFalse(menu.findItem(R.id.login).isVisible());
        menu.performIdentifierAction(R.id.chageinfo, 0);
        assertEquals(ChangeInfo.class.getName(), next().getComponent().getClassName());
        menu.performIdentifierAction(R.id.add_credit, 0);
        assertEquals(ChargeCredit.class.getName(), next().getComponent().getClassName());
        menu.performIdentifierAction(R.id.old_order, 0);
        assertEquals(OldOrder.class.getName(), next().getComponent().getClassName());
        menu.performIdentifierAction(R.id.share_credit, 0);
        // Share credit fetches the invite link first, so the FreeCredit start appears only after
        // runTasks.
        AppTestSupport.runTasks();
        Intent free = next();
        assertEquals(FreeCredit.class.getName(), free.getComponent().getClassName());
        assertEquals(server.url() + "singup/ali1", free.getStringExtra("link"));
        // That fetch leaves the splash's city list intact.
        assertEquals(2, SplashScreen.cities.size());   // the city picker still has its cities
    }

    @Test
    public void drawerLinksFireTheirIntents() {
        HomeActivity home = launch();
        Menu menu = home.navigationView.getMenu();
        menu.performIdentifierAction(R.id.contact, 0);
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Contact dials a fixed number; the social and privacy items open their pages as view
        // intents, and exit finishes Home.
        assertEquals("tel:00000000000", dial.getDataString());
        menu.performIdentifierAction(R.id.telegram, 0);
        assertEquals("https://t.me/example_channel", next().getDataString());
        menu.performIdentifierAction(R.id.instagram, 0);
        assertEquals("https://www.instagram.com/example_account/", next().getDataString());
        menu.performIdentifierAction(R.id.privacy, 0);
        assertEquals("http://app.example/page/privacy-policy", next().getDataString());
        menu.performIdentifierAction(R.id.exit, 0);
        assertTrue(home.isFinishing());
    }

    @Test
    public void deepLinkToAMenuOpensThatRestaurant() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://foodapp.example/menu/shandiz"));
        HomeActivity home = launch(link);
        // The last path segment of a menu link is kept in SplashScreen.menuPath.
        assertEquals("shandiz", SplashScreen.menuPath);
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity uses the path to open that restaurant's menu and then clears it, so the
        // link is followed once.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        AppTestSupport.runTasks();
        assertEquals(FlexSpaceImageImi24.class.getName(), next().getComponent().getClassName());
        assertEquals(1, MainActivity.selectedRestaurant.getId());
        assertEquals("", SplashScreen.menuPath);
    }

    @Test
    public void deepLinkToTheMarketOpensTheSupermarket() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://foodapp.example/market")));
        // A market link sets marketFlag and goes straight to the supermarket.
        assertTrue(SplashScreen.marketFlag);
        assertEquals(CategorySuperMarketActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialog() {
        // Version 20 from the backend is newer than the app's, which brings up the update dialog.
        server.setVersion("20");
        launch();
        Dialog update = dialogWith(R.id.imports_rec);
        RecyclerView list = update.findViewById(R.id.imports_rec);
        // Its list shows the two new-feature lines sent with that version, one a row.
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows exist only after layout, so the list is measured before its first child is read.
        AppTestSupport.layout(list);
        assertEquals("سفارش از سوپرمارکت", ((TextView) list.getChildAt(0)).getText().toString());
    }

    // ---------------------------------------------------------------- promo dialog

    @Test
    public void promoDialogOpensWebPageAndTelegram() {
        // Push extras reach the splash and then Home: a title, a body and two buttons, each with a
        // label and an action with its own argument.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class)
                .putExtra("Title", "جشنواره").putExtra("Body", "تخفیف ویژه")
                .putExtra("green_btn_text", "ببین").putExtra("green_click_btn", "go_web_view")
                .putExtra("green_web_view_url", "http://foodapp.example/festival")
                .putExtra("blue_btn_text", "تلگرام").putExtra("blue_click_btn", "go_telegram")
                .putExtra("blue_telegram_id", "zytoon");
        HomeActivity home = launch(push);
        Dialog promo = dialogWith(R.id.tv_title_promo);
        assertEquals("جشنواره", ((TextView) promo.findViewById(R.id.tv_title_promo)).getText().toString());
        assertEquals("تخفیف ویژه", ((TextView) promo.findViewById(R.id.text_notif)).getText().toString());
        // The right button carries the green action, here a web page opened in WebViewActivity.
        promo.findViewById(R.id.dialog_right_btn).performClick();
        Intent web = next();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://foodapp.example/festival", web.getStringExtra("url"));
        assertEquals(View.VISIBLE, promo.findViewById(R.id.dialog_middle_btn).getVisibility());
        promo.findViewById(R.id.dialog_middle_btn).performClick();
        assertEquals("tg://resolve?domain=zytoon", next().getDataString());
        // promoShown records that the dialog was shown in this run.
        assertTrue(HomeActivity.promoShown);
    }

    @Test
    public void promoDialogOpensRestaurantAndMarket() {
        // No green label this time; the green action opens a restaurant by its menu path and the
        // blue one the supermarket.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class)
                .putExtra("Title", "رستوران تازه").putExtra("Body", "منوی تازه")
                .putExtra("green_click_btn", "go_resturan").putExtra("green_resturan_id", "shandiz")
                .putExtra("blue_btn_text", "سوپرمارکت").putExtra("blue_click_btn", "go_market");
        launch(push);
        Dialog promo = dialogWith(R.id.tv_title_promo);
        promo.findViewById(R.id.dialog_right_btn).performClick();
        // Opening the restaurant fetches its menu first, so the start shows only after runTasks.
        AppTestSupport.runTasks();
        assertEquals(FlexSpaceImageImi24.class.getName(), next().getComponent().getClassName());
        assertEquals(1, MainActivity.selectedRestaurant.getId());
        promo.findViewById(R.id.dialog_middle_btn).performClick();
        assertEquals(CategorySuperMarketActivity.class.getName(), next().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- other screens

    @Test
    public void webPageLoadsItsUrlAndGoesBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "http://foodapp.example/festival");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The URL from the intent is the first page loaded.
        assertEquals("http://foodapp.example/festival", shadowOf(web.webView).getLastLoadedUrl());
        // two pages visited in the web view
        shadowOf(web.webView).pushEntryToHistory("http://foodapp.example/festival");
        shadowOf(web.webView).pushEntryToHistory("http://foodapp.example/festival/2");
        // A key other than back leaves the screen open.
        web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(web.isFinishing());
        // With history behind it, back steps the web view back once instead of closing.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(web.isFinishing());
        assertEquals(1, shadowOf(web.webView).getGoBackInvocations());
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());
    }

    @Test
    public void freeCreditShowsAndSharesItsLink() {
        // The upper-case part of the link shows whether the copied text is changed.
        String link = server.url() + "singup/ALI1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeCredit.class).putExtra("link", link);
        FreeCredit screen = Robolectric.buildActivity(FreeCredit.class, intent).setup().get();
        TextView shown = screen.findViewById(R.id.txtLink);
        assertEquals(link, shown.getText().toString());
        screen.findViewById(R.id.btnShare).performClick();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing wraps a SEND intent in a chooser and puts the link in its text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(link));
        shown.performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the link copies it lower-cased to the clipboard.
        assertEquals(link.toLowerCase(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void videoPlayerPlaysItsUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("video_url", server.url() + "Images/city_shiraz.mp4");
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity> screen =
                Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoPlayerActivity video = screen.get();
        assertEquals(server.url() + "Images/city_shiraz.mp4", video.videoUrl);
        // left and shown again: the released player is built anew
        screen.pause().stop().start().resume();
        // The player view must hold the rebuilt player, prepared but not playing.
        assertSame(video.player, video.playerView.getPlayer());
        assertEquals(Player.STATE_READY, video.player.getPlaybackState());
        assertFalse(video.player.getPlayWhenReady());
    }

    @Test
    public void loginOrSignUpOffersLaterLoginAndSignUp() {
        org.robolectric.android.controller.ActivityController<LoginOrSingUp> screen = Robolectric.buildActivity(LoginOrSingUp.class).setup();
        LoginOrSingUp choice = screen.get();
        choice.findViewById(R.id.newLogin).performClick();
        assertEquals(Login.class.getName(), next().getComponent().getClassName());
        choice.findViewById(R.id.singUp).performClick();
        assertEquals(Singup.class.getName(), next().getComponent().getClassName());
        choice.findViewById(R.id.laterLogin).performClick();
        assertTrue(choice.isFinishing());
        screen.destroy();
        // Destroying the screen clears the static LoginOrSingUp.activity.
        assertNull(LoginOrSingUp.activity);
    }

    @Test
    public void pushServicesRunOnTheirStandIns() {
        FirebaseIDService ids = Robolectric.buildService(FirebaseIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1).get();
        assertFalse(ShadowLog.getLogsForTag("IMI24-FirebaseIDService").isEmpty());
        assertTrue(shadowOf(ids).isStoppedBySelf());
        MyFirebaseMessagingService messages = Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("Title", "x")).create().startCommand(0, 1).get();
        // The messaging service, given a message with only a title, also stops itself.
        assertTrue(shadowOf(messages).isStoppedBySelf());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void emptyAreaTableIsRefilledWithEveryCity() {
        // Home is started directly, skipping the splash, so it must fetch the cities and areas
        // itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("bg_color", "FFFFFF");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        AppTestSupport.runTasks();
        assertEquals(2, SplashScreen.cities.size());
        // Afterwards the splash's city list and the area table both hold two entries.
        assertEquals(2, new CartDatabase(home).getAreas().size());
    }

    @Test
    public void menuDatesKeepTheirYearAndMonth() {
        // The menu task runs directly for a restaurant menu path.
        new MainActivity.MenuFetchTask(launch(), unnamed.AppUtils.TargetType.Restaurant, "shandiz").execute();
        AppTestSupport.runTasks();
        // GregorianCalendar counts months from 0, so (2020, 0, 1) is 1 January 2020 and (2099, 11,
        // 31) is 31 December 2099; parsing must keep both year and month.
        assertEquals(new GregorianCalendar(2020, 0, 1).getTime(), MainActivity.selectedRestaurant.getStartDate());
        assertEquals(new GregorianCalendar(2099, 11, 31).getTime(), MainActivity.selectedRestaurant.getEndDate());
    }

    // ---------------------------------------------------------------- helpers

    private HomeActivity launch() {
        // The plain launcher intent, with no extras.
        return launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
    }

    /** Starts the app from the launcher (with the given intent), lets the splash open Home, and starts Home. */
    private HomeActivity launch(Intent start) {
        // Forces the splash as target, so a VIEW intent carrying only a URL also starts the
        // splash.
        start.setClass(RuntimeEnvironment.getApplication(), SplashScreen.class);
        Activity splash = Robolectric.buildActivity(SplashScreen.class, start).setup().get();
        // The splash's fetches must finish before it starts Home.
        AppTestSupport.runTasks();
        Intent home = shadowOf(splash).getNextStartedActivity();
        // The first activity the splash started must be Home.
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Home's own fetches run before the test looks at its views.
        AppTestSupport.runTasks();
        return activity;
    }

    private static Dialog dialogWith(int viewId) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Keeps the last match, so of several shown dialogs the latest one holding the view
            // wins.
            if (d.findViewById(viewId) != null) found = d;
        }
        assertNotNull(found);
        return found;
    }

    private static Intent next() {
        // Reads the application's queue of started activities; each call takes one, and an empty
        // queue fails the test.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    private static TextView findText(View root, String text) {
        // Depth-first search for a text view whose whole text equals the given string.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
