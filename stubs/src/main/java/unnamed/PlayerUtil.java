// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.util.Util, not served for the support library.
package unnamed;

import android.content.Context;
import android.os.Build;

public class PlayerUtil {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    public static String userAgent(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.8.4";
    }
}
