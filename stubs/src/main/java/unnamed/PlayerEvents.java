// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.Player (its EventListener), not served for the support library.
package unnamed;

public interface PlayerEvents {

    interface Listener {
        void onLoadingChanged(boolean isLoading);

        void onPlayerError(ExoPlaybackException error);

        void onRepeatModeChanged(int repeatMode);

        void onPositionDiscontinuity(int reason);

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);

        void onTimelineChanged(Timeline timeline, Object manifest, int reason);

        void onSeekProcessed();

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onShuffleModeEnabledChanged(boolean shuffleModeEnabled);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }
}
