/*
 * Regroups the field's digits by thousands after every edit, writing the new text back while the
 * watcher is detached.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Groups the typed amount in threes with ',' (the dialog strips the commas again). */
public final class AmountWatcher implements TextWatcher {
    public EditText field;

    public AmountWatcher(EditText field) {
        this.field = field;
    }

    /**
     * Strips existing commas, then inserts from the right so earlier indices stay valid: "1234567"
     * gets a comma at 4, then at 1, giving "1,234,567"; three or fewer digits are left as they
     * are.
     */
    public static String group(String text) {
        String digits = text.replace(",", "");
        StringBuilder out = new StringBuilder(digits);
        for (int i = digits.length() - 3; i > 0; i -= 3) {
            out.insert(i, ',');
        }
        return out.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String grouped = group(s.toString());
        // Rewrites only when the grouping differs, which avoids resetting the text and caret on
        // every keystroke.
        if (!grouped.equals(s.toString())) {
            // Detached during setText so the rewrite does not re-enter afterTextChanged.
            field.removeTextChangedListener(this);
            field.setText(grouped);
            // The caret goes to the end even when the edit was made in the middle of the number.
            field.setSelection(grouped.length());
            field.addTextChangedListener(this);
        }
    }
}
