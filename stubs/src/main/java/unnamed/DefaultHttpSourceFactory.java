// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory, not served for the support library.
package unnamed;

public class DefaultHttpSourceFactory implements HttpSources.Factory {

    public final String userAgent;

    public DefaultHttpSourceFactory(String userAgent, Object listener, int connectTimeoutMillis, int readTimeoutMillis,
                                    boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
    }
}
