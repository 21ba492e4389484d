// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.source.ExtractorMediaSource, not served for the support library:
// the media at one URI, read through a data source factory.
package unnamed;

import android.net.Uri;

public class ProgressiveSource implements MediaSource {

    public final Uri uri;
    public final HttpSources.Factory dataSourceFactory;

    ProgressiveSource(Uri uri, HttpSources.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public static class Factory {
        private final HttpSources.Factory dataSourceFactory;

        public Factory(HttpSources.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public MediaSource createMediaSource(Uri uri) {
            return new ProgressiveSource(uri, dataSourceFactory);
        }
    }
}
