// Stand-in for the search-dialog library's BaseSearchDialogCompat (ir.mirrajabi.searchdialog.core, not served):
// the search dialog as its listener sees it (the listener dismisses it).
package unnamed;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;

public abstract class DialogHandle extends AppCompatDialog {
    protected DialogHandle(Context context) {
        super(context);
    }
}
