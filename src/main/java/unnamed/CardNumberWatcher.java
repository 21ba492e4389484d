/*
 * Formats a card number field as four-digit groups joined by dashes, up to 19 characters, and
 * shows a bank icon and an unknown-prefix warning once seven characters are typed. onTextChanged
 * classifies each edit, stores the text to write in lastInput and sets one pending flag, then
 * afterTextChanged applies it with setText. Because setText fires the callbacks again,
 * suppressChange stays true through that nested round, whose afterTextChanged clears it.
 * beforeTextChanged keeps a snapshot so input past the full length can be undone.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

public final class CardNumberWatcher implements TextWatcher {

	public AutoCompleteTextView numberField;

	/**
	 * Set before the watcher rewrites the field, so the nested onTextChanged from its own setText
	 * queues no extra dash or trim.
	 */
	public boolean suppressChange;

	public boolean pendingDash;

	public boolean pendingTrim;

	public boolean deletingSeparator;

	/**
	 * Text that afterTextChanged writes back when pendingDash or deletingSeparator is set.
	 */
	public String lastInput;

	/**
	 * Field content captured before an edit at index 19 or later, restored by the trim step.
	 */
	public String previousText;

	public ImageView brandIcon;

	/**
	 * Known six-digit prefixes; a prefix with no entry shows warningLayout.
	 */
	public HashMap<String, Boolean> banks;

	public LinearLayout warningLayout;

	public TextView nextField;

	// Card number prefix (first six digits) to bank icon resource
	public HashMap<String, Integer> bankIcons = new HashMap<>();

	public CardNumberWatcher(AutoCompleteTextView field, ImageView icon, HashMap<String, Boolean> banks, LinearLayout warning, TextView next) {
		numberField = field;
		suppressChange = false;
		pendingDash = false;
		pendingTrim = false;
		deletingSeparator = false;
		brandIcon = icon;
		this.banks = banks;
		warningLayout = warning;
		nextField = next;
		bankIcons.put("603799", BankDrawables.bin603799);
		bankIcons.put("589210", BankDrawables.bin589210);
		bankIcons.put("627648", BankDrawables.bin627648);
		bankIcons.put("207177", BankDrawables.bin627648);
		bankIcons.put("627961", BankDrawables.bin627961);
		bankIcons.put("603770", BankDrawables.bin603770);
		bankIcons.put("639217", BankDrawables.bin603770);
		bankIcons.put("628023", BankDrawables.bin628023);
		bankIcons.put("627760", BankDrawables.bin627760);
		bankIcons.put("502908", BankDrawables.bin502908);
		bankIcons.put("627412", BankDrawables.bin627412);
		bankIcons.put("622106", BankDrawables.bin622106);
		bankIcons.put("627884", BankDrawables.bin622106);
		bankIcons.put("639194", BankDrawables.bin622106);
		bankIcons.put("639347", BankDrawables.bin639347);
		bankIcons.put("502229", BankDrawables.bin639347);
		bankIcons.put("627488", BankDrawables.bin627488);
		bankIcons.put("502910", BankDrawables.bin627488);
		bankIcons.put("621986", BankDrawables.bin621986);
		bankIcons.put("639346", BankDrawables.bin639346);
		bankIcons.put("639607", BankDrawables.bin639607);
		bankIcons.put("636214", BankDrawables.bin636214);
		bankIcons.put("502806", BankDrawables.bin502806);
		bankIcons.put("504706", BankDrawables.bin502806);
		bankIcons.put("502938", BankDrawables.bin502938);
		bankIcons.put("603769", BankDrawables.bin603769);
		bankIcons.put("610433", BankDrawables.bin610433);
		bankIcons.put("991975", BankDrawables.bin610433);
		bankIcons.put("627353", BankDrawables.bin627353);
		bankIcons.put("589463", BankDrawables.bin589463);
		bankIcons.put("627381", BankDrawables.bin627381);
		bankIcons.put("505785", BankDrawables.bin505785);
		bankIcons.put("585983", BankDrawables.bin627353);
		bankIcons.put("636949", BankDrawables.bin636949);
		bankIcons.put("505416", BankDrawables.bin505416);
		bankIcons.put("606373", BankDrawables.bin606373);
		bankIcons.put("628157", BankDrawables.bin628157);
		bankIcons.put("505801", BankDrawables.bin505801);
		bankIcons.put("639370", BankDrawables.bin639370);
		bankIcons.put("639599", BankDrawables.bin639599);
		bankIcons.put("170019", BankDrawables.bin603799);
		bankIcons.put("502937", BankDrawables.bin502938);
		bankIcons.put("504172", BankDrawables.bin504172);
		bankIcons.put("505809", BankDrawables.bin505809);
		bankIcons.put("606256", BankDrawables.bin606256);
		bankIcons.put("672041", BankDrawables.bin621986);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// A full number has indices 0 to 18, so only edits made on a full field are snapshotted.
		if (start >= 19) {
			previousText = s.toString();
		}
	}

	@Override 
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// "1234-56" holds the six digit prefix that identifies the bank
		if (numberField.getText().toString().length() == 7) {
			brandIcon.setVisibility(View.VISIBLE);
			if (warningLayout != null) {
				try {
					// Throws for a prefix that is not all digits, and the ignored exception skips
					// the warning.
					Integer.parseInt(numberField.getText().toString().replace("-", ""));
					if (banks.get(numberField.getText().toString().replace("-", "")) == null) {
						warningLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception ignore) {}
			}
			try {
				// An unknown prefix gives null, whose unboxing to int throws, so the catch falls
				// back to the default icon.
				brandIcon.setImageResource(bankIcons.get(numberField.getText().toString().replace("-", ""))); 
			} catch (Exception ignore) {
				brandIcon.setImageResource(BankDrawables.defaultIcon);
			}
		} else if (numberField.getText().toString().length() < 7) {
			brandIcon.setVisibility(View.INVISIBLE);
			if (warningLayout != null) {
				warningLayout.setVisibility(View.GONE);
			}
		}
		if (before < count && !suppressChange) {
			// Typing the fourth digit of a group, e.g. "123" to "1234" at start 3, queues "1234"
			// so afterTextChanged writes "1234-".
			if (start == 3 || start == 8 || start == 13) {
				lastInput = s.toString();
				pendingDash = true;
			} else if (start >= 19) {
				lastInput = s.toString();
				pendingTrim = true;
			}
		} else if (start == 4 || start == 9 || start == 14) {
			// Drops the digit before the removed dash, so "1234-" becomes "123".
			lastInput = s.subSequence(0, start - 1) + s.toString().substring(start);
			deletingSeparator = true;
		}
	}

	@Override 
	public final void afterTextChanged(Editable s) {
		if (pendingDash) {
			suppressChange = true;
			pendingDash = false;
			// pendingDash is already cleared, so the nested afterTextChanged from setText takes
			// the last branch instead of adding a second dash.
			numberField.setText(lastInput + "-");
		} else if (pendingTrim) {
			pendingTrim = false;
			suppressChange = true;
			numberField.setText(previousText);
		} else if (deletingSeparator) {
			deletingSeparator = false;
			suppressChange = true;
			numberField.setText(lastInput);
		} else {
			// Reached in the nested pass after the watcher's own setText and on ordinary edits; it
			// re-enables edit handling and moves the cursor to the end.
			suppressChange = false;
			numberField.setSelection(numberField.getText().length());
		}
		// Nineteen characters is sixteen digits plus three dashes, a complete number, so focus
		// moves on.
		if (numberField.getText().length() == 19) {
			nextField.requestFocus();
		}
	}
}
