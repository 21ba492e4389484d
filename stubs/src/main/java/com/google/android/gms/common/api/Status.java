// Stand-in for Play services' com.google.android.gms.common.api.Status, with the four-value constructor
// that StatusCreator calls (package-private in the served library).
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public final class Status {
    private final int versionCode;
    private final int statusCode;
    private final String statusMessage;
    private final PendingIntent resolution;

    public Status(int versionCode, int statusCode, String statusMessage, PendingIntent resolution) {
        this.versionCode = versionCode;
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolution = resolution;
    }
}
