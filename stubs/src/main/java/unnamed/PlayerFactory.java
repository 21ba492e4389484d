// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.ExoPlayerFactory (newSimpleInstance), not served for the support library.
package unnamed;

import android.content.Context;

public class PlayerFactory {

    public static Player create(Context context, AdaptiveTrackSelector trackSelector) {
        return new Player();
    }
}
