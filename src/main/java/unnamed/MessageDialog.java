package unnamed;

import android.content.Context;

/** Shows the switch's message (for example the dynamic-password answer). */
public final class MessageDialog extends CtcDialog {
    public MessageDialog(Context context, String message) {
        super(context, message);
        addCloseButton("تایید");
    }
}
