// Stand-in for ExoPlayer 2.8's SimpleExoPlayer (com.google.android.exoplayer2), which is not served for the support library.
// It keeps the player's state and tells its listeners when that state changes; it decodes no media.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class Player {

    public static final int STATE_IDLE = 1, STATE_BUFFERING = 2, STATE_READY = 3;

    private final List<PlayerEvents.Listener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private MediaSource source;

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        changed();
    }

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        source = mediaSource;
        state = STATE_READY;
        changed();
    }

    public void stop() {
        state = STATE_IDLE;
        changed();
    }

    public void release() {
        source = null;
        listeners.clear();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void addListener(PlayerEvents.Listener listener) {
        listeners.add(listener);
    }

    private void changed() {
        for (PlayerEvents.Listener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
