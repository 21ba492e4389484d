package ir.evlerix.rest.zytoon;

import android.content.Context;

import unnamed.BaseApplication;
import unnamed.ContextInitializer;

public class GlobalApplication extends BaseApplication {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs after super.attachBaseContext so that the base context is already attached when
        // ContextInitializer receives this application.
        ContextInitializer.initialize(this);
    }

    // Called when the application is starting, before any other application objects have been created.
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
