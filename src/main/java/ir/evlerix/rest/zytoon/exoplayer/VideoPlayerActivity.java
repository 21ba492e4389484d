/*
 * Plays one video over HTTP, taken from the "video_url" intent extra or else the default in
 * videoUrl. onCreate builds the HTTP source factory, the adaptive track selector and the player,
 * and binds the player to the view. The lifecycle methods share the player and trackSelector
 * fields: releasePlayer tears them down and nulls them, and preparePlayer rebuilds them when null
 * and then loads the source. PlayerUtil.SDK_INT decides which pair of callbacks does this:
 * pause/resume at 23 or below, start/stop above it.
 */
package ir.evlerix.rest.zytoon.exoplayer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import ir.evlerix.rest.zytoon.R;
import unnamed.PlayerFactory;
import unnamed.MediaSource;
import unnamed.AdaptiveTrackSelectionFactory;
import unnamed.AdaptiveTrackSelector;
import unnamed.TrackGroupArray;
import unnamed.TrackSelectionArray;
import unnamed.PlaybackParameters;
import unnamed.ProgressiveSource;
import unnamed.PlayerUtil;
import unnamed.PlayerEvents;
import unnamed.HttpSources;
import unnamed.PlayerView;
import unnamed.BandwidthTracker;
import unnamed.Player;
import unnamed.ExoPlaybackException;
import unnamed.Timeline;
import unnamed.DefaultHttpSourceFactory;

public class VideoPlayerActivity extends Activity

{
    public PlayerView playerView;
    public Player player;
    public AdaptiveTrackSelector trackSelector;
    public String videoUrl = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";
    public HttpSources.Factory mediaDataSourceFactory;

    /**
     * Relies on mediaDataSourceFactory having been set in onCreate. Each call builds a fresh
     * progressive source from the current videoUrl and prepares the player with it. Every shown
     * caller passes false, so the player is prepared without starting playback.
     */
    public final void preparePlayer(Boolean playWhenReady) {
        // A player released on pause or stop is built again.
        if (player == null) {
            // A rebuilt player gets a new BandwidthTracker and does not receive the listener
            // attached in onCreate.
            trackSelector = new AdaptiveTrackSelector(new AdaptiveTrackSelectionFactory.Builder(new BandwidthTracker()));
            player = PlayerFactory.create(this, trackSelector);
            playerView.setPlayer(player);
        }
        player.setPlayWhenReady(playWhenReady);
        MediaSource mediaSource = new ProgressiveSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(videoUrl));
        player.prepare(mediaSource);
    }

    public final void releasePlayer() {
        // Nulling both fields after release is what lets preparePlayer detect that it must
        // rebuild; a second call finds player null and does nothing.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If the "video_url" key is missing, the current videoUrl is kept.
            videoUrl = extras.getString("video_url", videoUrl);
        }
        BandwidthTracker bandwidthMeter = new BandwidthTracker();
        // The user agent is built from this context and the package name.
        mediaDataSourceFactory = new DefaultHttpSourceFactory(PlayerUtil.userAgent(this, getPackageName()), null, 8000, 8000, true);
        AdaptiveTrackSelectionFactory.Builder videoTrackSelectionFactory =
                new AdaptiveTrackSelectionFactory.Builder(bandwidthMeter);
        trackSelector = new AdaptiveTrackSelector(videoTrackSelectionFactory);
        player = PlayerFactory.create(this, trackSelector);
        playerView = (PlayerView) findViewById(R.id.player_view);
        playerView.setResizeMode(3);
        playerView.requestFocus();
        // Every callback body is empty, so state changes and errors cause no action here.
        player.addListener(new PlayerEvents.Listener() {
            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onPlayerStateChanged(boolean isLoading, int playbackState) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }
        });
        playerView.setPlayer(player);
    }

    @Override
    public void onPause() {
        super.onPause();
        // When PlayerUtil.SDK_INT <= 23, the player is released on pause and rebuilt in onResume. Otherwise the
        // onStart/onStop pair handles it.
        if (PlayerUtil.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (PlayerUtil.SDK_INT > 23) {
            // On the first start this only prepares the player built in onCreate; after onStop has
            // released it, preparePlayer builds a new one.
            preparePlayer(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also prepares when the player is null, whatever the value of PlayerUtil.SDK_INT.
        if (PlayerUtil.SDK_INT <= 23 || player == null) {
            // Above 23, onStart has normally built the player already, so this branch runs there
            // only when player is still null.
            preparePlayer(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (PlayerUtil.SDK_INT > 23) {
            releasePlayer();
        }
    }

}
