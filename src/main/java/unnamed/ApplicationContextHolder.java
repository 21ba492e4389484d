/*
 * Keeps the application-level context taken from any supplied context, rejecting a null input or a
 * null application context. Both fields and both getters return that same object.
 */
package unnamed;

import android.content.Context;

public final class ApplicationContextHolder {
    public final Context appContext;
    public final Context applicationContext;

    public ApplicationContextHolder(Context context) {
        NullChecks.checkNotNull(context);
        Context applicationContext = context.getApplicationContext();
        NullChecks.checkNotNullWithMessage(applicationContext, "Application context can't be null");
        this.applicationContext = applicationContext;
        this.appContext = this.applicationContext;
    }

    public final Context getApplicationContext() {
        return this.applicationContext;
    }

    public final Context getContext() {
        return this.appContext;
    }

}
