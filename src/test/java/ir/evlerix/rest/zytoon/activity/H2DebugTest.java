package ir.evlerix.rest.zytoon.activity;

import static org.robolectric.Shadows.shadowOf;

import android.widget.Toast;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import ir.evlerix.rest.zytoon.AppTestSupport;
import ir.evlerix.rest.zytoon.R;

@RunWith(RobolectricTestRunner.class)
public class H2DebugTest {
    @Test
    public void dbg() throws Exception {
        AppTestSupport.server();
        org.robolectric.android.util.concurrent.PausedExecutorService ex = new org.robolectric.android.util.concurrent.PausedExecutorService();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(ex);
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(15));
        System.out.println("DBG looper mode=" + org.robolectric.annotation.LooperMode.Mode.class + " " + org.robolectric.shadows.ShadowLooper.looperMode());
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.emailInput.setText("09121234567");
        login.passwordInput.setText("123456");
        System.out.println("DBG text=" + login.emailInput.getText() + " valid=" + login.isValidMobile(login.emailInput.getText().toString()));
        login.findViewById(R.id.btnLogin).performClick();
        System.out.println("DBG toasts after click=" + shadowOf(login.getApplication()).getShownToasts().size());
        System.out.println("DBG queued=" + ex.hasQueuedTasks());
        int n = ex.runAll(); System.out.println("DBG ran=" + n);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(3000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Toast t : shadowOf(login.getApplication()).getShownToasts()) System.out.println("DBG toast " + ShadowToast.getTextOfLatestToast());
        Login.LoginTask t2 = login.new LoginTask("09121234567", "123456");
        t2.execute(new String[0]);
        System.out.println("DBG ran2=" + ex.runAll());
        try { System.out.println("DBG get=" + t2.get()); } catch (Throwable e) { e.printStackTrace(System.out); }
        Login.LoginTask t = login.new LoginTask("09121234567", "123456");
        t.api = new unnamed.ServerConfig(); t.api.load();
        System.out.println("DBG url=" + t.api.getBaseUrl());
        try { System.out.println("DBG direct=" + t.doInBackground()); } catch (Throwable e) { e.printStackTrace(System.out); }
        System.out.println("DBG finishing=" + login.isFinishing() + " timer=" + login.getSharedPreferences("setting", 0).getAll());
    }
}
