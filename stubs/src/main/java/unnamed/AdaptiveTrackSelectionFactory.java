// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection (its Factory),
// not served for the support library.
package unnamed;

public class AdaptiveTrackSelectionFactory {

    public static class Builder {
        public Builder(BandwidthTracker bandwidthMeter) {
        }
    }
}
