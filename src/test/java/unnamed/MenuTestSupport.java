package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.robolectric.RuntimeEnvironment;

/** What the restaurant, market and checkout tests share: the "setting" preferences, log-in, lists. */
final class MenuTestSupport {
    private MenuTestSupport() {
    }

    /** The design library keeps one Snackbar queue for the process; a Snackbar of an earlier test would hold the next one back. */
    static void freshSnackbars() throws Exception {
        java.lang.reflect.Field f = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("snackbarManager");
        f.setAccessible(true);
        f.set(null, null);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0);
    }

    /** Logs a seed user in the way Login leaves the preferences: username, encrypted password and user id. */
    static void logIn(String email, String password, int userId) throws Exception {
        ServerConfig config = new ServerConfig();
        config.load();
        prefs().edit().putString("username", email).putString("password", config.encrypt(password))
                .putString("timer", config.encrypt("" + userId)).apply();
    }

    /** A form POST to the stand-in, as a test's own call (e.g. to place an order to rate). */
    static String post(String endpoint, String... fields) throws Exception {
        ServerConfig config = new ServerConfig();
        config.load();
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < fields.length; i += 2) body.addFormDataPart(fields[i], fields[i + 1]);
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build();
        return client.newCall(new Request.Builder().url(config.getBaseUrl() + endpoint).post(body.build()).build())
                .execute().body().string();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return (T) f;
        return null;
    }

    /** Measures and lays out a list the way a screen of 360x640 would, then returns the holder at a position. */
    static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Lets the paused Choreographer draw a few frames: views get attached and laid out. */
    static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void layout(View view) {
        frames();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 6000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        frames();
    }
}
