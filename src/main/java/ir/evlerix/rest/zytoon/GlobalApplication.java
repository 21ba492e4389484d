package ir.evlerix.rest.zytoon;

import android.content.Context;

import android.support.multidex.MultiDexApplication;
import android.support.multidex.MultiDex;

public class GlobalApplication extends MultiDexApplication {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs after super.attachBaseContext so that the base context is already attached when
        // MultiDex receives this application.
        MultiDex.install(this);
    }

    // Called when the application is starting, before any other application objects have been created.
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
