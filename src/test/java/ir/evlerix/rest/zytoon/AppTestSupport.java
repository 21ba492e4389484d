package ir.evlerix.rest.zytoon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.squareup.picasso.PicassoProvider;

import foodserver.BackendStub;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.ServerConfig;

/**
 * What the tests share: the backend stand-in on this machine, the running of the app's background tasks,
 * the "setting" preferences, and finding, laying out and tapping views.
 */
public final class AppTestSupport {

    private static final Duration FRAME = Duration.ofMillis(15);
    private static BackendStub server;
    private static PausedExecutorService tasks;

    private AppTestSupport() {
    }

    /** A backend stand-in fresh from its seed data (the one before stops), with the app's server setting pointing at it. */
    public static synchronized BackendStub server() throws IOException {
        if (server != null) {
            server.stop();
        }
        server = BackendStub.start(0);
        System.setProperty(ServerConfig.SETTING, server.url());
        return server;
    }

    /** Holds the AsyncTasks that screens start until {@link #runTasks()}; keeps SpotsDialog's endless animation from hanging the looper. */
    public static void holdTasks() {
        // Android creates the providers of the merged manifest at the start; Robolectric leaves them to the test
        Robolectric.setupContentProvider(PicassoProvider.class, "ir.evlerix.rest.zytoon.com.squareup.picasso");
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(FRAME);
    }

    /** Whether background work waits to be run. */
    public static boolean tasksWaiting() {
        return tasks.hasQueuedTasks();
    }

    /**
     * Draws a frame (views get attached to their window then), runs the held background work and what
     * it posts to the main thread, until both are quiet.
     */
    public static void runTasks() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(FRAME.multipliedBy(2));
            int ran = tasks.runAll();
            // a window that has just shown holds the main thread's messages until its first frame
            shadowOf(Looper.getMainLooper()).idleFor(FRAME.multipliedBy(2));
            if (ran == 0 && !tasks.hasQueuedTasks()) {
                return;
            }
        }
    }

    /** Lets the paused Choreographer draw a few frames: views get attached and laid out. */
    public static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static void click(View view) {
        view.performClick();
        frames();
    }

    /** Measures and lays out a view as a tall screen would, so that a list makes its rows. */
    public static void layout(View view) {
        frames();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 6000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The holder at a position of a list, once laid out. */
    public static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The first view of a type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return (T) f;
        return null;
    }

    /** The rows that a search dialog lists. */
    public static List<TextView> rows(Dialog dialog) {
        RecyclerView list = find(dialog.getWindow().getDecorView(), RecyclerView.class);
        layout(list);
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            rows.add(child instanceof TextView ? (TextView) child : (TextView) child.findViewById(android.R.id.text1));
        }
        return rows;
    }

    /** Taps the row of a search dialog that shows this title. */
    public static void pick(Dialog dialog, String title) {
        for (TextView row : rows(dialog)) {
            if (row.getText().toString().equals(title)) {
                ((View) row.getParent() instanceof RecyclerView ? row : (View) row.getParent()).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /** Logs a seed user in the way Login leaves the preferences: username, encrypted password and user id. */
    public static void logIn(String username, String password, int userId) throws Exception {
        ServerConfig config = new ServerConfig();
        config.load();
        prefs().edit().putString("username", username).putString("password", config.encrypt(password))
                .putString("timer", config.encrypt("" + userId)).commit();
    }

    /** A form POST to the stand-in, as a test's own call (e.g. to place an order to rate). */
    public static String post(String endpoint, String... fields) throws Exception {
        ServerConfig config = new ServerConfig();
        config.load();
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < fields.length; i += 2) body.addFormDataPart(fields[i], fields[i + 1]);
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build();
        return client.newCall(new Request.Builder().url(config.getBaseUrl() + endpoint).post(body.build()).build())
                .execute().body().string();
    }

    /** The design library keeps one Snackbar queue for the process; a Snackbar of an earlier test would hold the next one back. */
    public static void freshSnackbars() throws Exception {
        java.lang.reflect.Field f = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("snackbarManager");
        f.setAccessible(true);
        f.set(null, null);
    }
}
