/*
 * Tests the three ways the splash screen can end. With the server reachable it loads the city list
 * and opens Home. With the server unreachable it shows the load-failure dialog. With a server
 * message set it shows that message and does not move on.
 */
package ir.evlerix.rest.zytoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import foodserver.BackendStub;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ir.evlerix.rest.zytoon.activity.HomeActivity;
import ir.evlerix.rest.zytoon.activity.SplashScreen;
import unnamed.ServerConfig;

/** The start: the splash loads the cities and areas from the server and gives way to Home. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    private BackendStub server;

    @Before
    public void setUp() throws Exception {
        // Each test calls runTasks right after building the splash, before checking anything that
        // depends on the server's reply.
        server = AppTestSupport.server();
        AppTestSupport.holdTasks();
    }

    @Test
    public void splashLoadsCitiesAndOpensHome() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AppTestSupport.runTasks();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // cities is a static field on SplashScreen, read directly once loading is done.
        assertFalse(SplashScreen.cities.isEmpty());
        // every city starts with the placeholder area "all", then its own areas from the server
        assertEquals("-1", SplashScreen.cities.get(0).getLocations().get(0).getId());
        assertTrue(SplashScreen.cities.get(0).getLocations().size() > 1);
    }

    @Test
    public void serverDownShowsRetryDialog() {
        // Set before the splash is built; the loopback port 1 is expected to have no listener, so
        // the request fails.
        System.setProperty(ServerConfig.SETTING, "http://127.0.0.1:1/");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AppTestSupport.runTasks();

        // No intent was started, so the user stays on the splash.
        assertNull(shadowOf(splash).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The whole text is read from the dialog's standard message view and compared with the
        // app's own string.
        assertEquals(splash.getString(R.string.message_loaded_data_failed),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void serverMessageShowsInsteadOfHome() {
        server.setMessage("سرویس موقتا در دسترس نیست");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AppTestSupport.runTasks();

        assertNull(shadowOf(splash).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Checked with contains, so extra text around the server's message still passes.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("سرویس موقتا در دسترس نیست"));
    }
}
