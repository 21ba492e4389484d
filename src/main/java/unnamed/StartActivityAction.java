/*
 * Deferred action that, when executed, starts the stored intent for a result from the stored
 * activity, using the stored request code. A null intent makes execution do nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

public final class StartActivityAction extends PendingAction {
    public final Intent intent;
    public final Activity activity;

    @Override
    public final void execute() {
        Intent target = this.intent;
        if (target != null) {
            this.activity.startActivityForResult(target, this.requestCode);
        }

    }

    public StartActivityAction(Intent intent, Activity activity, int requestCode) {

        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public final int requestCode;
}
