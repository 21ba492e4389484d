package ir.evlerix.rest.zytoon.exoplayer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import ir.evlerix.rest.zytoon.R;
import unnamed.ah;
import unnamed.aq;
import unnamed.gs;
import unnamed.is;
import unnamed.kq;
import unnamed.ms;
import unnamed.nh;
import unnamed.nv;
import unnamed.qh;
import unnamed.tt;
import unnamed.us;
import unnamed.xt;
import unnamed.yh;
import unnamed.zg;
import unnamed.zh;
import unnamed.zt;

public class VideoPlayerActivity extends Activity

{
    public us playerView;
    public yh player;
    public is trackSelector;
    public String videoUrl = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";
    public tt.a mediaDataSourceFactory;

    /**
     * Builds a new media source from videoUrl on every call. All callers pass false, so playback
     * waits for the user to start it.
     */
    public final void preparePlayer(Boolean playWhenReady) {
        player.e(playWhenReady);
        aq mediaSource = new aq.b(mediaDataSourceFactory).a(Uri.parse(videoUrl));
        player.p0(mediaSource);
    }

    /**
     * Safe to call repeatedly: after the first call the player is null and later calls do nothing.
     */
    public final void releasePlayer() {
        if (player != null) {
            player.l();
            player.r0();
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
            // The default URL is kept when the extra is absent or null.
            videoUrl = extras.getString("video_url", videoUrl);
        }
        xt bandwidthMeter = new xt();
        mediaDataSourceFactory = new zt(nv.G(this, getPackageName()), null, 8000, 8000, true);
        gs.a videoTrackSelectionFactory =
                new gs.a(bandwidthMeter);
        trackSelector = new is(videoTrackSelectionFactory);
        player = ah.g(this, trackSelector);
        playerView = (us) findViewById(R.id.player_view);
        playerView.setResizeMode(3);
        playerView.requestFocus();
        // Every callback is empty, so player state changes and errors are not acted on here.
        player.w(new qh.a() {
            @Override
            public void c(nh playbackParameters) {

            }

            @Override
            public void d(boolean isLoading, int playbackState) {

            }

            @Override
            public void e(boolean b) {

            }

            @Override
            public void f(int i) {

            }

            @Override
            public void g(int i) {

            }

            @Override
            public void m(zh timeline, Object manifest, int reason) {

            }

            @Override
            public void D(kq trackGroups, ms trackSelections) {

            }

            @Override
            public void n(zg error) {

            }

            @Override
            public void q() {

            }

            @Override
            public void G(boolean b) {

            }
        });
        playerView.setPlayer(player);
    }

    @Override
    public void onPause() {
        super.onPause();
        // When nv.a <= 23, the player is released on pause and rebuilt in onResume. Otherwise the
        // onStart/onStop pair handles it.
        if (nv.a <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (nv.a > 23) {
            preparePlayer(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also prepares when the player is null, whatever the value of nv.a.
        if (nv.a <= 23 || player == null) {
            preparePlayer(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (nv.a > 23) {
            releasePlayer();
        }
    }

}
