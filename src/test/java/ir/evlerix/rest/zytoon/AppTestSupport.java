package ir.evlerix.rest.zytoon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.time.Duration;

import com.squareup.picasso.PicassoProvider;

import foodserver.BackendStub;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.ServerConfig;

/** What the tests share: the backend stand-in on this machine and the running of the app's background tasks. */
public final class AppTestSupport {

    private static final Duration FRAME = Duration.ofMillis(15);
    private static BackendStub server;
    private static PausedExecutorService tasks;

    private AppTestSupport() {
    }

    /** A backend stand-in fresh from its seed data (the one before stops), with the app's server setting pointing at it. */
    public static synchronized BackendStub server() throws IOException {
        if (server != null) {
            server.stop();
        }
        server = BackendStub.start(0);
        System.setProperty(ServerConfig.SETTING, server.url());
        return server;
    }

    /** Holds the AsyncTasks that screens start until {@link #runTasks()}; keeps SpotsDialog's endless animation from hanging the looper. */
    public static void holdTasks() {
        // Android creates the providers of the merged manifest at the start; Robolectric leaves them to the test
        Robolectric.setupContentProvider(PicassoProvider.class, "ir.evlerix.rest.zytoon.com.squareup.picasso");
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(FRAME);
    }

    /** Whether background work waits to be run. */
    public static boolean tasksWaiting() {
        return tasks.hasQueuedTasks();
    }

    /**
     * Draws a frame (views get attached to their window then), runs the held background work and what
     * it posts to the main thread, until both are quiet.
     */
    public static void runTasks() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(FRAME.multipliedBy(2));
            int ran = tasks.runAll();
            // a window that has just shown holds the main thread's messages until its first frame
            shadowOf(Looper.getMainLooper()).idleFor(FRAME.multipliedBy(2));
            if (ran == 0 && !tasks.hasQueuedTasks()) {
                return;
            }
        }
    }
}
