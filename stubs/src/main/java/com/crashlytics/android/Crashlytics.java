// Stand-in for com.crashlytics.android.Crashlytics (not served; no crash report leaves the machine): the kit that
// SplashScreen and the payment library hand to Fabric.with, and the keys the payment library sets on it.
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final Map<String, String> KEYS = new HashMap<>();

    /** Keeps a key that a crash report would carry. */
    public static synchronized void setString(String key, String value) {
        KEYS.put(key, value);
    }
}
