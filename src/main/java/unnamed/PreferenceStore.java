package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The app's "setting" preferences, the network check that the start waits for, and the clock checks of opening hours. */
public class PreferenceStore {

    private static final String FILE = "setting";

    /** True when the device has a connected network, so the start may ask the server. */
    public static boolean isReady(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "");
    }

    /** Whether the clock time {@code time} ("HH:mm") lies from {@code start} to {@code end}; a range past midnight wraps. */
    public static Boolean isTimeBetween(String start, String end, String time) {
        int from = minutes(start), to = minutes(end), at = minutes(time);
        if (from < 0 || to < 0 || at < 0) {
            return Boolean.FALSE;
        }
        return from <= to ? at >= from && at <= to : at >= from || at <= to;
    }

    /** Whether the current clock time lies from {@code start} to {@code end} ("HH:mm"). */
    public static Boolean isInRange(String start, String end) {
        return isTimeBetween(start, end, new SimpleDateFormat("HH:mm", Locale.US).format(new Date()));
    }

    /** Minutes since midnight of an "HH:mm" clock, or -1 when it is no clock. */
    private static int minutes(String clock) {
        try {
            String[] parts = clock.trim().split(":");
            return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
