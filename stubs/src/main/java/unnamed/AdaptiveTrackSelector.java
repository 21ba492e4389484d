// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.trackselection.DefaultTrackSelector, not served for the support library.
package unnamed;

public class AdaptiveTrackSelector {

    public AdaptiveTrackSelector(AdaptiveTrackSelectionFactory.Builder trackSelectionFactory) {
    }
}
