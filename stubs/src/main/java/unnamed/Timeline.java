// Stand-in for ExoPlayer 2.8's Timeline (com.google.android.exoplayer2), not served for the support library; a listener parameter type only.
package unnamed;

public class Timeline {
}
