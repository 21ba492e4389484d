// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.source.MediaSource, not served for the support library.
package unnamed;

public interface MediaSource {
}
