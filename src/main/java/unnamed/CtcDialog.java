/*
 * Builds a dialog in code with no title. A white vertical body holds the message above a row of
 * buttons, and subclasses fill that row through addButton or addCloseButton.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Base of the payment library's small dialogs: a message above a row of buttons. */
public class CtcDialog extends Dialog {
    public LinearLayout body;
    public LinearLayout buttons;
    public TextView messageView;

    public CtcDialog(Context context, String message) {
        super(context);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Turns 16 dp into pixels with truncation: density 2.0 gives 32 px and 0.75 gives 12 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, pad, pad, pad);
        body.setBackgroundColor(Color.WHITE);
        messageView = new TextView(context);
        messageView.setTextColor(Color.parseColor("#212121"));
        messageView.setText(message);
        body.addView(messageView);
        // This LinearLayout keeps the default horizontal orientation, so the buttons sit side by
        // side.
        buttons = new LinearLayout(context);
        body.addView(buttons);
        setContentView(body);
    }

    public final Button addButton(String label, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(listener);
        // Zero width with weight 1 splits the row equally: two buttons each take half.
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    /** A button that only closes the dialog. */
    public final Button addCloseButton(String label) {
        return addButton(label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
