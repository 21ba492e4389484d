// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.upstream.DataSource (its Factory), not served for the support library.
package unnamed;

public interface HttpSources {

    interface Factory {
    }
}
