/*
 * Walks the app from its splash screen and saves what each screen looks like. The test starts the
 * BackendStub, or uses the server given in the setting, and then builds SplashScreen. Each step
 * runs pending tasks, saves the window and any newly shown dialog as PNG files, and builds the
 * activity the last screen started. The walk ends when no explicit intent is left, or after eight
 * screens.
 */
package ir.evlerix.rest.zytoon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import foodserver.BackendStub;
import ir.evlerix.rest.zytoon.activity.SplashScreen;
import unnamed.ServerConfig;

/**
 * The host's part of running the app: starts the backend stand-in, launches the manifest's launcher
 * activity (with the deep link of -Dapp.uri, if given), lets the app's own flow run, and writes a PNG
 * of each screen that opens to target/screens/. Run: mvn -B -ntp test -Dtest=RunApp [-Dapp.uri=...]
 * [-Dapp.message=... (a server message)] [-Dzytoon.server=... (another server; the stand-in is not started)]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    /**
     * The qualifiers give a 360 by 640 dp window at hdpi, which is 1.5 pixels per dp, so a saved
     * screen is about 540 by 960 pixels; native graphics mode makes draw() produce real pixels.
     */
    @Test
    public void run() throws Exception {
        // The test starts the BackendStub and gives it the optional app.message text only when
        // this setting is absent.
        String given = System.getProperty(ServerConfig.SETTING);
        if (given == null) {
            BackendStub server = AppTestSupport.server();
            server.setMessage(System.getProperty("app.message"));
            System.out.println("backend stand-in at " + server.url());
        } else {
            System.out.println("server at " + given);
        }
        AppTestSupport.holdTasks();
        File screens = new File("target/screens");
        screens.mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class);
        // Empty by default, so without app.uri the intent carries no action or data.
        String uri = System.getProperty("app.uri", "");
        if (!uri.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
        }
        // getLatestDialog keeps returning the same dialog on later steps, so this remembers it and
        // each dialog is saved only once.
        Dialog shown = null;
        Activity screen = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        for (int step = 1; screen != null && step <= 8; step++) {
            AppTestSupport.runTasks();
            for (int wait = 0; wait < 5; wait++) { // pictures arrive on Picasso's own threads
                // Five waits of 200 ms give each screen about one second before its picture is
                // taken.
                Thread.sleep(200);
                AppTestSupport.runTasks();
            }
            // Step 1 on the splash, for example, gives 1-SplashScreen.png, and a dialog over it
            // gives 1-SplashScreen-dialog.png.
            String name = step + "-" + screen.getClass().getSimpleName();
            System.out.println("screen " + name);
            save(screen.getWindow().getDecorView(), new File(screens, name + ".png"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("dialog on " + name);
                save(dialog.getWindow().getDecorView(), new File(screens, name + "-dialog.png"));
            }
            // Takes the next started intent off the application's queue, including one left by an
            // earlier screen.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent without an explicit component can't be built by class name, so it ends the
            // walk.
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
    }

    private static void save(View view, File file) throws Exception {
        // A view that hasn't been laid out has zero size, and Bitmap.createBitmap rejects zero
        // dimensions, so no file is written for it.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
